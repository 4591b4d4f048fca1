package com.brarodor.android.clone.filebackup.utils;

import android.util.Log;

import java.lang.reflect.Field;

public class BackupLog {

    /**
     * Reads a static boolean field named HWLog on this class by reflection. Any failure yields
     * false.
     */
    private static final boolean hwLogEnabled = readHwLogFlag();
    /**
     * Also on when Log.isLoggable allows tag "BrarodorFB" at that level. This is checked once at
     * class load, so later log-level changes need a process restart.
     */
    private static final boolean infoEnabled = hwLogEnabled || Log.isLoggable("BrarodorFB", Log.INFO);
    // debug, verbose and warn output only follow the HWLog flag
    private static final boolean debugEnabled = hwLogEnabled;
    private static final boolean verboseEnabled = hwLogEnabled;
    private static final boolean warnEnabled = hwLogEnabled;
    private static final boolean errorEnabled = hwLogEnabled || Log.isLoggable("BrarodorFB", Log.ERROR);

    private static final String TAG = "BrarodorFB";

    /**
     * Runs during static initialization, before errorEnabled is assigned. errorEnabled is still
     * false then, so the logError calls here print nothing.
     */
    private static boolean readHwLogFlag() {
        try {
            Field field = BackupLog.class.getDeclaredField("HWLog");
            return field.getBoolean(null);
        } catch (NoSuchFieldException e) {
            BackupLog.logError(TAG, "[getHWLog]: ", e);
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "[getHWLog]: ", e);
        } catch (IllegalAccessException e) {
            BackupLog.logError(TAG, "[getHWLog]: ", e);
        } catch (Exception e) {
            BackupLog.logError(TAG, "[getHWLog]: ", e);
        }
        return false;
    }

    /**
     * Returns if info log is enabled
     *
     * @return Information Enabler
     */
    public static boolean isInfoEnabled() {
        return infoEnabled;
    }

    /**
     * Log a message with {@link android.util.Log#INFO}
     *
     * @param tag Sub tag where the message logs from
     * @param msg String message log
     */
    public static void logInfo(String tag, String msg) {
        if (infoEnabled) {
            // All output uses one tag. The caller's tag goes into the text, e.g.
            // logInfo("BackupConstant", "Device: Phone.") logs "[BackupConstant]: Device: Phone."
            // under BrarodorFB.
            Log.i(TAG, String.format("[%s]: %s", tag, msg));
        }
    }

    /**
     * Log a message with {@link android.util.Log#DEBUG}
     *
     * @param tag Sub tag where the message logs from
     * @param msg String message log
     */
    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.format("[%s]: %s", tag, msg));
        }
    }

    /**
     * Log a message with {@link android.util.Log#ERROR}
     *
     * @param tag Sub tag where the message logs from
     * @param msg String message log
     */
    public static void logError(String tag, String msg) {
        if (errorEnabled) {
            Log.e(TAG, String.format("[%s]: %s", tag, msg));
        }
    }

    public static void logError(String tag, String msg, Throwable tr) {
        if (errorEnabled) {
            Log.e(TAG, String.format("[%s]: %s", tag, msg), tr);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        logError(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled) {
            Log.w(TAG, String.format("[%s]: %s", tag, msg));
        }
    }
}
