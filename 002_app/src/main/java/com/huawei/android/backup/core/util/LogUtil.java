package com.huawei.android.backup.core.util;

import app.log.Logger2;

/**
 * Short log calls of the backup widgets.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String message) {
        Logger2.debug(tag, message);
    }
}
