package com.huawei.hwid.core.util.log;

import android.util.Log;

/**
 * Stand-in for the account SDK's log: writes to the Android log.
 */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
