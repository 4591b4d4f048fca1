/*
 * Static helpers that look resources up by a built name and fall back to a fixed id when the
 * lookup yields 0. A further routine styles the select-all entry in both of its forms at once.
 * Nothing is cached, so every call repeats the lookup.
 */
package com.huawei.android.backup.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.huawei.android.backup.base.R;

import app.resources.BackupAppManager;

import app.ui.UiUtil;

/**
 * Resource helpers of the selection screens: a layout picked by name with a fallback, and the
 * look of the select-all entry, which is an options-menu item or a custom bottom menu view.
 */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    /**
     * The layout of the given name in the app package, or defaultId when there is none.
     */
    public static int getLayoutId(Context context, String layoutName, int defaultId) {
        int id = UiUtil.getLayoutId(context, layoutName);
        return id != 0 ? id : defaultId;
    }

    /**
     * The text for a failure code of a backup or restore: the clone_app_fail_reason_ string of
     * that code, or the default reason when the code has none.
     */
    public static String getErrorMessage(int errorCode) {
        // Uses the application held by the shared app manager rather than a caller's context, so
        // no context needs to be passed in.
        Context context = BackupAppManager.getInstance().getApplication();
        Resources res = context.getResources();
        // The name is built from the code, so code 5 looks up clone_app_fail_reason_5.
        // getIdentifier returns 0 when no such string exists, which selects the default reason.
        int id = res.getIdentifier("clone_app_fail_reason_" + errorCode, "string", context.getPackageName());
        return res.getString(id != 0 ? id : R.string.clone_app_fail_reason_default);
    }

    /**
     * Sets title and icon of the select-all entry on whichever of the two exists. checked marks
     * the menu item as "all selected"; a textColorId other than 0 colours the custom view's text.
     */
    public static void updateMenuItem(MenuItem menuItem, HwCustomMenuItem customItem, int titleId,
            Drawable icon, boolean checked, int textColorId) {
        // Both targets are updated when both are given; a null one is skipped.
        if (menuItem != null) {
            menuItem.setTitle(titleId);
            menuItem.setIcon(icon);
            menuItem.setChecked(checked);
        }
        if (customItem != null) {
            Context context = customItem.getContext();
            customItem.setText(context.getString(titleId));
            // The custom item is an icon view above a title view.
            for (int i = 0; i < customItem.getChildCount(); i++) {
                // Only direct children are scanned; nested views are not reached.
                View child = customItem.getChildAt(i);
                if (child instanceof ImageView) {
                    // The icon becomes the view's background rather than its image, so it is drawn
                    // scaled to the view's bounds.
                    child.setBackground(icon);
                } else if (child instanceof TextView && textColorId != 0) {
                    ((TextView) child).setTextColor(context.getResources().getColorStateList(textColorId));
                }
            }
        }
    }
}
