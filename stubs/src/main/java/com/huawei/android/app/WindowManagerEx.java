package com.huawei.android.app;

import android.content.res.Resources;

/**
 * Stand-in for the device maker's app.WindowManagerEx: whether the navigation bar shows, from
 * the framework's config_showNavigationBar.
 */
public class WindowManagerEx {
    public static boolean isNavigationBarVisible() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }
}
