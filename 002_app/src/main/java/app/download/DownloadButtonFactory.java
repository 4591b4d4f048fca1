/*
 * Produces the look and label of a download button for a button type and a status.
 * createButtonView picks the base widget style for the type, and createButtonStyles overlays any
 * colors and backgrounds the caller supplies for the normal, processing and waiting states.
 * createStyle resolves the type's dimension resources into a ButtonStyle, and getPromptText turns
 * a status plus progress into the button label, using getIdleText for the idle wording.
 */
package app.download;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.appgallery.agd.api.AgdDownloadButtonStyle;
import com.huawei.appgallery.agd.api.ButtonType;
import com.huawei.appgallery.agd.api.IdleText;
import com.huawei.appgallery.agd.internal.support.log.AgdLog;

import app.agd.util.DefaultButtonStyle;
import app.resources.Dimens;
import app.resources.DrawableIds;
import app.agd.util.EmphasizeButtonStyle;
import app.agd.util.PrimaryButtonStyle;
import app.agd.util.WidgetInfo;
import app.resources.StringResources;

import java.text.NumberFormat;

public class DownloadButtonFactory {
    /**
     * Scales a 0 to 100 progress into a fraction for the locale's percent format, for example 45
     * becomes 0.45f and prints as "45%" in an English locale.
     */
    public static String formatPercent(int progress) {
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(0);
        return percentFormat.format(progress / 100.0f);
    }

    /**
     * Copies only what the caller set: a null style changes nothing, a null background keeps the
     * default, and a text color of 0 counts as unset, so the default color stays.
     */
    public static void applyStyle(WidgetInfo.Style stateStyle, AgdDownloadButtonStyle.Style style) {
        if (style != null) {
            if (style.getBackground() != null) {
                stateStyle.setBackground(style.getBackground());
            }

            int textColor = style.getTextColor();
            if (textColor != 0) {
                stateStyle.setTextColor(textColor);
            }
        }

    }

    /**
     * Starts from the type's default widget styles and overlays each of the three states
     * separately; with a null buttonStyle the defaults are returned unchanged.
     */
    public static WidgetInfo createButtonStyles(Context context, @ButtonType int buttonType,
            AgdDownloadButtonStyle buttonStyle) {
        WidgetInfo styles = createButtonView(context, buttonType);
        if (buttonStyle != null) {
            applyStyle(styles.getNormalStyle(), buttonStyle.getNormalStyle());
            applyStyle(styles.getProcessingStyle(), buttonStyle.getProcessingStyle());
            applyStyle(styles.getWaitingStyle(), buttonStyle.getWaitingStyle());
        }

        return styles;
    }

    // Button type 0 is the emphasized button, 2 the text button, anything else the common button
    public static WidgetInfo createButtonView(Context context, @ButtonType int buttonType) {
        if (buttonType == 0) {
            return new EmphasizeButtonStyle(context);
        } else {
            return 2 == buttonType ? new PrimaryButtonStyle(context) : new DefaultButtonStyle(context);
        }
    }

    /**
     * Values 2 to 7 each pick their own string; any other value, 0, 1 or negative included, falls
     * back to the plain install text.
     */
    public static CharSequence getIdleText(Context context, @IdleText int idleText) {
        int textRes;
        switch (idleText) {
            case 2:
                textRes = StringResources.agd_download_button_install_app;
                break;
            case 3:
                textRes = StringResources.agd_download_button_download_install;
                break;
            case 4:
                textRes = StringResources.agd_download_button_install_now;
                break;
            case 5:
                textRes = StringResources.agd_download_button_instant_install;
                break;
            case 6:
                textRes = StringResources.agd_download_button_install_now_v2;
                break;
            case 7:
                textRes = StringResources.agd_download_button_download_now;
                break;
            default:
                textRes = StringResources.agd_download_button_install;
                break;
        }

        return context.getString(textRes);
    }

    /**
     * A null context gives an empty string instead of a label.
     */
    public static CharSequence getPromptText(Context context, int status, int progress, @IdleText int idleText) {
        if (context == null) {
            return "";
        } else {
            switch (status) {
                case 0:
                case 5:
                case 6:
                case 8:
                    return getIdleText(context, idleText);
                // Only status 1 shows progress, for example progress 30 gives "30%".
                case 1:
                    return formatPercent(progress);
                case 2:
                    return context.getString(StringResources.agd_download_button_resume);
                case 3:
                case 7:
                    return context.getString(StringResources.agd_download_button_installing);
                case 4:
                case 9:
                    return context.getString(StringResources.agd_download_button_open);
                // An unknown status is logged as a warning and shown with the idle text, the same
                // as statuses 0, 5, 6 and 8.
                default:
                    AgdLog.LOG.w("DownloadButtonFactory",
                            "convertPromptText by default status: " + status);
                    return getIdleText(context, idleText);
            }
        }
    }

    /**
     * With no context or no resources the builder's defaults come back: the common selector and
     * every size 0.
     */
    public static ButtonStyle createStyle(Context context, @ButtonType int buttonType) {
        app.download.ButtonStyle.Builder builder = new app.download.ButtonStyle.Builder();
        if (context == null) {
            return builder.build();
        } else {
            Resources resources = context.getResources();
            if (resources == null) {
                return builder.build();
            } else {
                app.download.ButtonStyle.Builder chain;
                int value;
                // From here each branch writes the selector, text size, cancel size, margin and
                // radius in turn; the buttonType parameter is then reused to hold the resolved
                // size in pixels, so it no longer holds the type after this point.
                if (buttonType == 0) {
                    builder.selector(DrawableIds.agddownloadbutton_close_selector_emphasize);
                    chain = builder.textSize(resources.getDimensionPixelSize(
                            Dimens.agd_downloadbutton_emphasize_text_size));
                    value = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_emphasize_cancel_size);
                    chain = chain.cancelSize(value);
                    value = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_emphasize_margin);
                    chain = chain.margin(value);
                    value = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_emphasize_radius);
                    chain = chain.radius(value);
                    buttonType = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_emphasize_size);
                    chain = chain.size(buttonType);
                    // Here value holds a dimension resource id, not pixels; it is resolved at the
                    // shared padding step below. Only the emphasized button uses the big padding.
                    value = Dimens.hwbutton_big_padding_top_or_bottom;
                } else {
                    if (2 == buttonType) {
                        builder.selector(DrawableIds.agddownloadbutton_close_selector_text);
                        chain = builder.textSize(resources.getDimensionPixelSize(Dimens.agd_downloadbutton_text_text_size));
                        value = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_text_cancel_size);
                        chain = chain.cancelSize(value);
                        value = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_text_margin);
                        chain = chain.margin(value);
                        value = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_text_radius);
                        chain = chain.radius(value);
                        // The text button takes its size from the minimum height dimension rather
                        // than a size dimension.
                        buttonType = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_text_height_min);
                    } else {
                        builder.selector(DrawableIds.agddownloadbutton_close_selector_common);
                        chain = builder.textSize(resources.getDimensionPixelSize(Dimens.agd_downloadbutton_common_text_size));
                        value = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_common_cancel_size);
                        chain = chain.cancelSize(value);
                        value = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_common_margin);
                        chain = chain.margin(value);
                        value = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_common_radius);
                        chain = chain.radius(value);
                        buttonType = resources.getDimensionPixelSize(Dimens.agd_downloadbutton_common_size);
                    }

                    // Shared by the text and common branches, which both use the small padding
                    // resource.
                    chain = chain.size(buttonType);
                    value = Dimens.hwbutton_small_padding_top_or_bottom;
                }

                // Resolves whichever padding resource the branch chose, then returns the builder's
                // single instance.
                chain = chain.padding(resources.getDimensionPixelSize(value));
                return chain.build();
            }
        }
    }
}
