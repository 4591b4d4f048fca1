package com.huawei.backup.common.log;

import app.log.Logger2;

/**
 * Short log calls of the phone-type screens.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String message) {
        Logger2.debug(tag, message);
    }

    public static void i(String tag, String message) {
        Logger2.info(tag, message);
    }

    public static void w(String tag, String message) {
        Logger2.warn(tag, message);
    }

    public static void e(String tag, String message) {
        Logger2.error(tag, message);
    }
}
