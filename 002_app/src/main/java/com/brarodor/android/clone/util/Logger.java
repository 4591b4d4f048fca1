package com.brarodor.android.clone.util;

import app.log.Logger2;

/**
 * The log of the older clone screens and protocol: the app log (Logger2) with the level checks that
 * this code calls. Error, warning and exception lines are always written.
 */
public final class Logger extends Logger2 {
    private Logger() {
    }

    public static boolean isErrorEnabled() {
        return true;
    }

    public static boolean isWarnEnabled() {
        return true;
    }

    public static boolean isExceptionEnabled() {
        return true;
    }
}
