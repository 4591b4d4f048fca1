/*
 * Wraps the shared logger. Every level builds its message by appending the parts to the text with
 * no separator, and the two extra error names log exactly as error does.
 */
package com.huawei.android.backup.filelogic.utils;

import app.log.Logger2;

/**
 * Log calls of the file logic: each call joins its parts into one message.
 */
public final class BackupLog {
    private BackupLog() {
    }

    private static String join(String message, Object... parts) {
        // A null message starts as empty text, and null parts append as the word null. For
        // example, message "size " with parts 3 and "MB" gives "size 3MB".
        StringBuilder builder = new StringBuilder(message == null ? "" : message);
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static void debug(String tag, String message, Object... parts) {
        Logger2.debug(tag, join(message, parts));
    }

    public static void info(String tag, String message, Object... parts) {
        Logger2.info(tag, join(message, parts));
    }

    public static void warn(String tag, String message, Object... parts) {
        Logger2.warn(tag, join(message, parts));
    }

    public static void error(String tag, String message, Object... parts) {
        Logger2.error(tag, join(message, parts));
    }

    public static void errorDetail(String tag, String message, Object... parts) {
        error(tag, message, parts);
    }

    public static void logError(String tag, String message, Object... parts) {
        error(tag, message, parts);
    }
}
