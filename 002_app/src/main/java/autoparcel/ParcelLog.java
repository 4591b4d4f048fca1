/*
 * Holds one constant that points the parcel code at AppLog.LOG.
 */
package autoparcel;

import logging.AppLog;

/**
 * The log of the parcel code: the same shared log as the app-market request classes.
 */
public final class ParcelLog {
    public static final AppLog LOG = AppLog.LOG;

    private ParcelLog() {
    }
}
