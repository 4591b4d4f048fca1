/*
 * Reads build switches from system properties on each call. Help stays shown, and the total count
 * stays shown, unless the property says otherwise.
 */
package com.huawei.android.backup.core.util;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Switches of the product build.
 */
public final class FeatureUtil {
    private FeatureUtil() {
    }

    /** The help entry is hidden on builds without the maker's online help. */
    public static boolean isHelpDisabled(Context context) {
        return SystemProperties.getBoolean("ro.config.hw_hide_help", false);
    }

    /** The selection screen shows the total item count of each module. */
    public static boolean isShowTotalCount() {
        return SystemProperties.getBoolean("ro.config.backup_show_total", true);
    }
}
