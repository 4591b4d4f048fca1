/*
 * Writes tagged log lines at debug, info and warning level, one static method per level of
 * android.util.Log.
 */
package com.huawei.base.common.log;

import android.util.Log;

/**
 * Tagged log lines of the backup service, written through android.util.Log.
 */
public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
