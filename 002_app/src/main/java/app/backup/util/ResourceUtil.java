/*
 * Wraps resource lookups so that a null context, a negative id or a Resources.NotFoundException
 * gives a fallback instead of an exception. The fallback is null for drawables, 0 for colors and
 * an empty string for texts. Each miss is logged with its id under TAG. getForegroundTextColor
 * passes straight through to UiUtil.
 */
package app.backup.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.log.Logger2;
import app.ui.UiUtil;

public class ResourceUtil {
    public static final String TAG = "k";

    /**
     * Uses the getDrawable(int) overload that takes no theme, so theme attributes in the drawable
     * are not resolved against the context's theme.
     */
    public static Drawable getDrawableById(Context context, int id) {
        Drawable drawable = null;
        if (context != null && id >= 0) {
            try {
                drawable = context.getResources().getDrawable(id);
            } catch (Resources.NotFoundException e) {
                Logger2.warnValues(TAG, "Don't find drawable id = ", Integer.valueOf(id));
            }
        }
        return drawable;
    }

    /**
     * Resolves the color against the context's theme. A result of 0 cannot be told apart from a
     * color whose value is 0.
     */
    public static int getColorById(Context context, int id) {
        int color = 0;
        if (context != null && id >= 0) {
            try {
                color = context.getResources().getColor(id, context.getTheme());
            } catch (Resources.NotFoundException e) {
                Logger2.warnValues(TAG, "Don't find drawable id = ", Integer.valueOf(id));
            }
        }
        return color;
    }

    /**
     * quantity picks the plural form and args fill the format placeholders; an id that is not
     * found yields the empty string.
     */
    public static String getQuantityStringById(Context context, int id, int quantity, Object... args) {
        String quantityString = "";
        if (context != null && id >= 0) {
            try {
                quantityString = context.getResources().getQuantityString(id, quantity, args);
            } catch (Resources.NotFoundException e) {
                Logger2.warnValues(TAG, "Don't find resources id = ", Integer.valueOf(id));
            }
        }
        return quantityString;
    }

    public static String getStringById(Context context, int id) {
        String appString = "";
        if (context != null && id >= 0) {
            try {
                appString = context.getResources().getString(id);
            } catch (Resources.NotFoundException e) {
                Logger2.warnValues(TAG, "Don't find resources id = ", Integer.valueOf(id));
            }
        }
        return appString;
    }

    /**
     * Formats the string resource with args as String.format would; a missing resource yields an
     * empty string rather than a partly formatted one.
     */
    public static String getFormattedStringById(Context context, int id, Object... args) {
        String appString = "";
        if (context != null && id >= 0) {
            try {
                appString = context.getResources().getString(id, args);
            } catch (Resources.NotFoundException e) {
                Logger2.warnValues(TAG, "Don't find resources id = ", Integer.valueOf(id));
            }
        }
        return appString;
    }

    /** The text color that reads on the background style (UiUtil's suggestion). */
    public static int getForegroundTextColor(Context context, int style) {
        return UiUtil.getSuggestedTextColor(context, style);
    }
}
