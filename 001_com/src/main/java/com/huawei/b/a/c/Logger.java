/*
 * Writes the backup modules' log lines through android.util.Log, with e() appending the cause's
 * stack trace.
 */
package com.huawei.b.a.c;

import android.util.Log;

/**
 * Log lines of the backup modules: d() for debug, e() for errors with their cause.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
