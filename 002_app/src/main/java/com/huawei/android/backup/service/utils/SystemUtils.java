/*
 * Reads the flags on this app's own ApplicationInfo; a null context or null info gives false.
 */
package com.huawei.android.backup.service.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether this app runs as part of the system image.
 */
public final class SystemUtils {
    private SystemUtils() {
    }

    public static boolean isSystemApp(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // Including the updated-system flag means a system app replaced by a newer update still
        // counts.
        return info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }
}
