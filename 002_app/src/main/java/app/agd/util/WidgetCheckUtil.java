/*
 * Decides how a widget's text color stands against its background. getBackgroundColor reduces a
 * background Drawable to one color: the first layer of a LayerDrawable, then the default-state
 * drawable of a StateListDrawable on API 29+, then the color of a ColorDrawable or
 * GradientDrawable (API 24+), else transparent. isTextInvisible checks text alpha on a transparent
 * background and color distance otherwise.
 */
package app.agd.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.huawei.appgallery.agd.internal.support.log.AgdLog;

/**
 * widget校验类
 */
public class WidgetCheckUtil {
    /**
     * Inclusive upper bound: a distance of exactly 0.2 still counts as low contrast; the scale is
     * whatever ColorDistance.colorDistance returns.
     */
    private static final double COLOR_CONTRAST_THRESHOLD = 0.2;

    /**
     * Alpha runs 0–255; text alpha 0x09 counts as not visible, 0x0A as visible.
     */
    private static final int MIN_VISIBLE_ALPHA = 10;

    private static final String TAG = "WidgetCheckUtil";

    /**
     * 获取drawable的背景颜色
     *
     * @param drawable 背景
     * @return 背景颜色
     */
    public static int getBackgroundColor(Drawable drawable) {
        // 如果是LayerDrawable则只取第一层
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() > 0) {
            // If reading layer 0 fails, drawable stays the LayerDrawable, matches none of the
            // branches below and yields transparent.
            try {
                drawable = ((LayerDrawable) drawable).getDrawable(0);
            } catch (IndexOutOfBoundsException e) {
                AgdLog.LOG.e(TAG, "parse layerDrawable error.");
            }
        }
        // Only one level is unwrapped, layers first and state list second, so a LayerDrawable
        // nested inside a state list is not opened again.
        if (drawable instanceof StateListDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Looking up an empty state set finds the first entry whose state spec matches a
                // widget with no active states; a result of -1 keeps the StateListDrawable, which
                // then falls through to transparent.
                final int idx = ((StateListDrawable) drawable).findStateDrawableIndex(new int[]{});
                if (idx >= 0) {
                    drawable = ((StateListDrawable) drawable).getStateDrawable(idx);
                }
            } catch (Exception e) {
                AgdLog.LOG.e(TAG, "parse stateListDrawable error: " + e.getMessage());
            }
        }

        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof GradientDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final ColorStateList colorStateList = ((GradientDrawable) drawable).getColor();
            if (colorStateList != null) {
                // A GradientDrawable filled with a gradient has no ColorStateList, so it also ends
                // as transparent.
                return colorStateList.getDefaultColor();
            }
        }
        // Transparent also stands for an unrecognized drawable, so a fully transparent color and
        // an unknown background are handled the same way.
        return Color.TRANSPARENT;
    }

    public static boolean isVisibleAlpha(int color) {
        return Color.alpha(color) >= MIN_VISIBLE_ALPHA;
    }

    /**
     * 判断颜色是否低对比度
     *
     * @param color1 颜色1
     * @param color2 颜色2
     * @return 是否低对比度
     */
    public static boolean isLowContrast(int color1, int color2) {
        // True when the two colors are close, i.e. their distance is at or below the threshold.
        return ColorDistance.colorDistance(color1, color2) <= COLOR_CONTRAST_THRESHOLD;
    }

    /**
     * 检查文字颜色与背景
     *
     * @param widgetInfo 控件信息
     * @return 有背景和文字颜色且文字可与背景区分时为true
     */
    public static boolean isTextInvisible(WidgetInfo widgetInfo) {
        // Null input, a missing background and a transparent text color all return false.
        if (widgetInfo == null) {
            return false;
        }

        Drawable drawable = widgetInfo.getAttributes().getBackground();
        int textColor = widgetInfo.getAttributes().getTextColor();
        if (drawable == null || textColor == Color.TRANSPARENT) {
            return false;
        }

        int bgColor = getBackgroundColor(drawable);
        // With no usable background color, text alpha alone decides, e.g. alpha 0x80 gives true.
        if (bgColor == Color.TRANSPARENT) {
            return isVisibleAlpha(textColor);
        } else {
            // Returns true when background and text are farther apart than the threshold.
            return !isLowContrast(bgColor, textColor);
        }
    }
}
