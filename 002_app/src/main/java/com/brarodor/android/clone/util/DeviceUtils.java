package com.brarodor.android.clone.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What this phone lets the app do.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * Whether received apps are installed by the app itself while the clone runs (which needs the
     * system's install permission); otherwise the user installs them afterwards.
     */
    public static boolean isAppInstallMode(Context context) {
        return context != null
            && context.checkSelfPermission("android.permission.INSTALL_PACKAGES") == PackageManager.PERMISSION_GRANTED;
    }
}
