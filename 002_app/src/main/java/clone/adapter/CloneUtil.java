/*
 * Static helpers that the clone adapters use to classify progress modules, build placeholder
 * modules and adjust view margins. Two classifications are kept apart: supportedLogicNames decides
 * by logic name whether progress is shown as item counts, while isMigratableModule and isAppType
 * decide by numeric type. Each create method returns a new ProgressModule with a display string,
 * type and drawable, with state 10 when enabled and 14 otherwise. The margin helpers convert dp
 * through dpToPx before changing layout params.
 */
package clone.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.BackupAppManager;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.log.Logger2;
import app.ui.UiUtil;
import app.util2.ClickUtils;

import com.huawei.android.common.model.ProgressModule;

import java.util.HashSet;

/**
 * Utility methods for clone adapters and progress modules.
 */
public class CloneUtil {
    /**
     * Logic names of modules whose progress is shown as item counts.
     */
    public static HashSet<String> supportedLogicNames = new HashSet<>(30);

    static {
        // Contact
        supportedLogicNames.add("contact");

        // Message
        supportedLogicNames.add("sms");
        // The set is public and mutable, so adding or removing a name here changes what every
        // adapter treats as counted.
        supportedLogicNames.add("chatSms");

        // Call log
        supportedLogicNames.add("calllog");

        // Alarm
        supportedLogicNames.add("alarm");

        // Calendar
        supportedLogicNames.add("calendar");

        // Notepad
        supportedLogicNames.add("notepad");
        // Lookup is an exact, case-sensitive match, so each spelling and each _sd variant below
        // has to be listed separately.
        supportedLogicNames.add("Memo");

        supportedLogicNames.add("video");
        supportedLogicNames.add("photo");
        supportedLogicNames.add("audio");
        supportedLogicNames.add("doc");
        supportedLogicNames.add("otherFile");

        // SDcard
        supportedLogicNames.add("video_sd");
        supportedLogicNames.add("photo_sd");
        supportedLogicNames.add("audio_sd");
        supportedLogicNames.add("doc_sd");
        supportedLogicNames.add("otherFile_sd");

        // SystemUI
        supportedLogicNames.add("systemUI");

        // Record.
        supportedLogicNames.add("wechat_record");

        // Control.
        supportedLogicNames.add("parentcontrol");

        supportedLogicNames.add("vdriver");

        // SNS.
        supportedLogicNames.add("sns");
    }

    /**
     * Apply horizontal margins to the FrameLayout or LinearLayout parent of a TextView.
     */
    public static void applyHorizontalMargin(Context context,
                                             TextView textView,
                                             int dp) {
        // A null context or view, or a text view with no parent yet, leaves everything unchanged.
        if (context == null || textView == null) {
            return;
        }

        ViewParent parent = textView.getParent();

        if (parent == null) {
            return;
        }

        // Margins go on the parent's layout params, not the text view's; for example, 16 dp at
        // density 3.0 gives 48 px on the left and right.
        int marginSize = dpToPx(context, dp);

        if (parent instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) parent;
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();

            // The params class must match the parent's own type; a FrameLayout whose params are
            // some other class is left untouched, with no log.
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                frameLayoutParams.setMargins(marginSize, 0, marginSize, 0);
                frameLayout.setLayoutParams(frameLayoutParams);
                // Padding is zeroed so the margin alone sets the horizontal inset.
                frameLayout.setPadding(0, 0, 0, 0);
            }
        } else if (parent instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) parent;
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();

            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.setMargins(marginSize, 0, marginSize, 0);
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setPadding(0, 0, 0, 0);
            }
        } else {
            // Any other parent type is only logged.
            Logger2.w("AdapterUtil", "layout not support");
        }
    }

    /**
     * Create app module.
     */
    public static ProgressModule createAppModule(boolean enabled) {
        // No logic name is set, so isSupportedLogicName gives false for this module and only the
        // type checks count it.
        ProgressModule module = new ProgressModule();
        module.setDisplayNameStrId(ClickUtils.getAppNameStrId(
                BackupAppManager.getInstance().getApplication()));

        if (enabled) {
            module.setState(10);
        } else {
            module.setState(14);
        }

        // This is the same type 510 that createAppsReleasedModule uses, so isAppType and
        // isMigratableModule treat both alike.
        module.setType(510);
        module.setDrawableId(DrawableIds.ic_app_icon);
        return module;
    }

    /**
     * Create contact module.
     */
    public static ProgressModule createContactModule(boolean enabled) {
        ProgressModule module = new ProgressModule();
        module.setDisplayNameStrId(StringResources.contact);
        module.setLogicName("contact");

        if (enabled) {
            module.setState(10);
        } else {
            module.setState(14);
        }

        module.setType(500);
        module.setDrawableId(DrawableIds.ic_list_contacts);
        return module;
    }

    /**
     * Create gallery module.
     */
    public static ProgressModule createGalleryModule(boolean enabled) {
        ProgressModule module = new ProgressModule();
        module.setDisplayNameStrId(StringResources.item_gallery);

        if (enabled) {
            module.setState(10);
        } else {
            module.setState(14);
        }

        module.setType(524);
        module.setDrawableId(DrawableIds.ic_list_pic);
        module.setLogicName("photo");
        return module;
    }

    /**
     * Create photo and video module.
     */
    public static ProgressModule createPhotoVideoModule(boolean enabled) {
        ProgressModule module = new ProgressModule();
        module.setDisplayNameStrId(StringResources.item_photo_and_video);

        if (enabled) {
            module.setState(10);
        } else {
            module.setState(14);
        }

        module.setType(525);
        module.setDrawableId(DrawableIds.ic_list_pic);
        return module;
    }

    /**
     * Create system optimization module.
     */
    public static ProgressModule createOptimizationModule(boolean enabled) {
        ProgressModule module = new ProgressModule();
        module.setDisplayNameStrId(StringResources.clone_system_data_group_optimization);

        if (enabled) {
            module.setState(10);
        } else {
            module.setState(14);
        }

        module.setType(518);
        module.setDrawableId(DrawableIds.ic_list_system_data);
        return module;
    }

    /**
     * Create the apps-will-be-released module.
     */
    public static ProgressModule createAppsReleasedModule() {
        ProgressModule module = new ProgressModule();
        module.setDisplayNameStrId(StringResources.clone_apps_will_released);
        // The state is always 14, with no enabled parameter; createWalletModule does the same.
        module.setState(14);
        module.setType(510);
        module.setDrawableId(DrawableIds.ic_list_app_data);
        return module;
    }

    /**
     * Create record module.
     */
    public static ProgressModule createRecordModule(boolean enabled) {
        ProgressModule module = new ProgressModule();
        module.setDisplayNameStrId(StringResources.record);

        if (enabled) {
            module.setState(10);
        } else {
            module.setState(14);
        }

        module.setType(523);
        module.setDrawableId(DrawableIds.ic_list_audio);
        return module;
    }

    /**
     * Create SMS module.
     */
    public static ProgressModule createSmsModule(boolean enabled) {
        ProgressModule module = new ProgressModule();
        module.setDisplayNameStrId(StringResources.sms);

        if (enabled) {
            module.setState(10);
        } else {
            module.setState(14);
        }

        module.setType(502);
        module.setDrawableId(DrawableIds.ic_list_sms);
        return module;
    }

    /**
     * Create wallet card module.
     */
    public static ProgressModule createWalletModule() {
        ProgressModule module = new ProgressModule();
        module.setDisplayNameStrId(StringResources.clone_wallet_card);
        module.setState(14);
        // Type 528 is not among the types accepted by isMigratableModule.
        module.setType(528);
        module.setDrawableId(DrawableIds.ic_wallet_card);
        return module;
    }

    /**
     * Get the arrow drawable according to current theme.
     */
    public static Drawable getArrowDrawable(Context context, boolean isArrowUp) {
        // A null context gives null; otherwise one of four drawables is returned, depending on
        // arrow direction and dark theme.
        if (context == null) {
            return null;
        }

        Resources resources = context.getResources();

        if (isArrowUp) {
            if (UiUtil.isDarkTheme()) {
                return resources.getDrawable(DrawableIds.ic_arrow_up_white);
            }

            return resources.getDrawable(DrawableIds.ic_arrow_up);
        }

        if (UiUtil.isDarkTheme()) {
            return resources.getDrawable(DrawableIds.ic_arrow_down_white);
        }

        return resources.getDrawable(DrawableIds.ic_arrow_down);
    }

    /**
     * Check whether the type is the app or the system optimization module type.
     */
    public static boolean isAppType(int type) {
        // True only for 510 and 518; every other type, including the other migratable ones, gives
        // false.
        return 510 == type || 518 == type;
    }

    /**
     * Check whether the module has one of the counted module types.
     */
    public static boolean isMigratableModule(ProgressModule module) {
        if (module == null) {
            return false;
        }

        int type = module.getType();
        // Seven types are accepted, matching those set by the create methods except the wallet
        // type.
        return type == 502
            || type == 510
            || type == 518
            || type == 523
            || type == 524
            || type == 500
            || type == 525;
    }

    /**
     * Check whether the logic name is supported.
     */
    public static boolean isSupportedLogicName(String logicName) {
        // Exact match only; a null name gives false because HashSet accepts null lookups.
        return supportedLogicNames.contains(logicName);
    }

    /**
     * Convert dp to px.
     */
    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            Logger2.e("AdapterUtil", "context is null");
            // -1 marks a missing context; the callers in this class check context first, so they
            // never receive it.
            return -1;
        }

        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero; for example, 10 dp at density 2.625 gives 26.25 and
        // returns 26.
        return (int) (dp * scale);
    }

    /**
     * Set start margin for different layout params.
     */
    public static void setStartMargin(Context context, View view, int dp) {
        if (context == null || view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // The two checks are independent, but the two params classes are unrelated, so at most one
        // branch runs; any other params type is left unchanged.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams =
                (RelativeLayout.LayoutParams) layoutParams;
            relativeLayoutParams.setMarginStart(dpToPx(context, dp));
            // Setting the same params object again makes the view request a new layout with the
            // changed margin.
            view.setLayoutParams(layoutParams);
        }

        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams =
                (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.setMarginStart(dpToPx(context, dp));
            view.setLayoutParams(layoutParams);
        }
    }
}
