/*
 * A static logging facade over android.util.Log that writes every message under the fixed tag
 * "LogUtil", with the caller's tag in brackets before the text. Each level's on/off state is fixed
 * once, when the class is initialized, from Log.isLoggable for that level combined with the isLog
 * master switch and that level's own switch. Since the five enable flags are final, setting isLog
 * or an isLog_x field afterwards changes nothing. The varargs forms concatenate their parts and
 * pass the result to i, d or e.
 */
package org.slf4j;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";
    public static boolean isLog = true;
    public static boolean isLog_i = true;
    public static boolean isLog_d = true;
    public static boolean isLog_v = true;
    public static boolean isLog_w = true;
    public static boolean isLog_e = true;
    /**
     * Static fields initialize in textual order, so the switches must stay declared above these
     * flags; if declared below, they would still read false here.
     */
    private static final boolean infoLogEnable = (Log.isLoggable(TAG, Log.INFO) && isLog && isLog_i);
    private static final boolean debugLogEnable = (Log.isLoggable(TAG, Log.DEBUG) && isLog && isLog_d);
    private static final boolean verboseLogEnable = (Log.isLoggable(TAG, Log.VERBOSE) && isLog && isLog_v);
    private static final boolean warnLogEnable = (Log.isLoggable(TAG, Log.WARN) && isLog && isLog_w);
    private static final boolean errorLogEnable = (Log.isLoggable(TAG, Log.ERROR) && isLog && isLog_e);

    public static boolean isInfoLogEnable() {
        return infoLogEnable;
    }

    public static boolean isDebugLogEnable() {
        return debugLogEnable;
    }

    public static boolean isVerboseLogEnable() {
        return verboseLogEnable;
    }

    public static boolean isWarnLogEnable() {
        return warnLogEnable;
    }

    public static boolean isErrorLogEnable() {
        return errorLogEnable;
    }


    public static void i(String tag, String msg) {
        if (infoLogEnable) {
            // Tag "Net" and message "ok" log "[Net]: ok"; a null message prints as "null" through
            // %s.
            Log.i(TAG, String.format("[%s]: %s", tag, msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debugLogEnable) {
            Log.d(TAG, String.format("[%s]: %s", tag, msg));
        }
    }

    public static void v(String tag, String msg) {
        if (verboseLogEnable) {
            Log.v(TAG, String.format("[%s]: %s", tag, msg));
        }
    }

    public static void w(String tag, String msg) {
        if (warnLogEnable) {
            Log.w(TAG, String.format("[%s]: %s", tag, msg));
        }
    }

    public static void e(String tag, String msg) {
        if (errorLogEnable) {
            Log.e(TAG, String.format("[%s]: %s", tag, msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (errorLogEnable) {
            // Log.e with a Throwable appends its stack trace to the entry.
            Log.e(TAG, String.format("[%s]: %s", tag, msg), t);
        }
    }

    /**
     * Returns the same flag as isDebugLogEnable.
     */
    public static boolean isDebugEnabled() {
        return debugLogEnable;
    }

    /**
     * The multi-part forms below join their parts (each through String.valueOf, no separator)
     * into the message and write it as i, d or e do.
     */
    public static void info(String tag, Object... parts) {
        // join runs before i checks the flag, so the string is built even when info logging is
        // off.
        i(tag, join(parts));
    }

    public static void infoAppend(String tag, Object... parts) {
        i(tag, join(parts));
    }

    public static void logEvent(String tag, Object... parts) {
        i(tag, join(parts));
    }

    public static void logObjects(String tag, Object... parts) {
        i(tag, join(parts));
    }

    public static void logValues(String tag, Object... parts) {
        i(tag, join(parts));
    }

    public static void debug(String tag, Object... parts) {
        d(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        e(tag, join(parts));
    }

    public static void errorAppend(String tag, Object... parts) {
        e(tag, join(parts));
    }

    /**
     * Parts ("id=", 5) give "id=5"; a null element appends "null", and an empty array gives an
     * empty message.
     */
    private static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
