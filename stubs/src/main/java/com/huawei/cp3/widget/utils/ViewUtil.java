package com.huawei.cp3.widget.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for the cp3 widget kit's view helpers.
 */
public class ViewUtil {
    public static <T extends View> T findViewById(View root, int id) {
        return root == null ? null : root.<T>findViewById(id);
    }

    /** Hides the navigation bar; it comes back for a while on a swipe. */
    public static void hideBottomUiMenu(Window window) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** True while the device is still in its setup wizard (not yet provisioned). */
    public static boolean isOobeActivityEnabled(Context context) {
        return context != null
                && Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1) == 0;
    }
}
