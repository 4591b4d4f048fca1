/*
 * Forwards each level to the matching NearbyLog call, with log as an info alias and the
 * three-argument error passing its Throwable to errorWithThrowable. Nothing is filtered or
 * formatted here; tag and message reach NearbyLog unchanged.
 */
package com.huawei.nearby.util;

import nearby.common.NearbyLog;

/**
 * The log of the nearby services: hands each line on to NearbyLog, so the nearby classes of both
 * packages write to one log.
 */
public class Logger {
    public static void verbose(String tag, String msg) {
        NearbyLog.verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        NearbyLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        NearbyLog.info(tag, msg);
    }

    /**
     * A line of the service's life (creation, connection, end), written at info level.
     */
    public static void log(String tag, String msg) {
        NearbyLog.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        NearbyLog.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        NearbyLog.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        NearbyLog.errorWithThrowable(tag, msg, e);
    }
}
