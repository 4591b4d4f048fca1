/*
 * Each switch calls Log.isLoggable for LOG_TAG when asked, so a changed tag level takes effect
 * without a restart. isErrorOrWarnEnabled tests WARN, which also covers ERROR, because a tag that
 * is loggable at one level is loggable at every higher one.
 */
package market.log;

import android.util.Log;

/**
 * Level switches for {@link MarketLog}. They follow the platform's log level of the market log
 * tag ("MarketInstallService"): the default level is INFO, so info, warning and error lines are
 * written and debug lines only after `setprop log.tag.MarketInstallService DEBUG`.
 */
public final class MarketLogConfig {
    /** The tag whose platform log level decides the switches. */
    public static final String LOG_TAG = "MarketInstallService";

    private MarketLogConfig() {
    }

    /**
     * When the check throws, the fallback answers true for INFO and WARN and false for DEBUG.
     */
    private static boolean isLoggable(int level) {
        try {
            return Log.isLoggable(LOG_TAG, level);
        } catch (RuntimeException e) {
            // tags longer than the platform limit throw on old releases: keep the default level
            return level >= Log.INFO;
        }
    }

    public static boolean isDebugEnabled() {
        return isLoggable(Log.DEBUG);
    }

    public static boolean isInfoEnabled() {
        return isLoggable(Log.INFO);
    }

    public static boolean isErrorOrWarnEnabled() {
        return isLoggable(Log.WARN);
    }
}
