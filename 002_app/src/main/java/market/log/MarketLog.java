package market.log;

import android.util.Log;

/**
 * 应用市场打印日志类
 *
 */
public class MarketLog {
    /**
     * log tag of MarketLog
     */
    private static final String INSTALL_LOG_TAG = "MarketInstallService";

    /**
     * Send a debug log message 打印调试日志
     *
     * @param tag TAG
     * @param msg message
     * @return int result
     */
    public static int logDebug(String tag, String msg) {
        // Returns -1 when the level is disabled, otherwise the android.util.Log result. All
        // messages share one log tag, with the caller tag prefixed as tag:msg.
        if (!MarketLogConfig.isDebugEnabled()) {
            return -1;
        }
        return Log.d(INSTALL_LOG_TAG, tag + ":" + msg);
    }

    /**
     * 打印带异常信息的ERROR日志
     *
     * @param tag TAG
     * @param msg message
     * @param e Throwable
     * @return int result
     */
    public static int logErrorWithThrowable(String tag, String msg, Throwable e) {
        // Error and warning output share the single isErrorOrWarnEnabled switch.
        if (!MarketLogConfig.isErrorOrWarnEnabled()) {
            return -1;
        }
        return Log.e(INSTALL_LOG_TAG, tag + ":" + msg, e);
    }

    /**
     * 打印ERROR日志
     *
     * @param tag TAG
     * @param msg message
     * @return int result
     */
    public static int logError(String tag, String msg) {
        if (!MarketLogConfig.isErrorOrWarnEnabled()) {
            return -1;
        }
        return Log.e(INSTALL_LOG_TAG, tag + ":" + msg);
    }

    /**
     * Send a info log message 打印信息日志
     *
     * @param tag TAG
     * @param msg message
     * @return int result
     */
    public static int logInfo(String tag, String msg) {
        if (!MarketLogConfig.isInfoEnabled()) {
            return -1;
        }
        return Log.i(INSTALL_LOG_TAG, tag + ":" + msg);
    }

    /**
     * Send a warn log message 打印警告日志
     *
     * @param tag TAG
     * @param msg message
     * @return int result
     */
    public static int logWarn(String tag, String msg) {
        if (!MarketLogConfig.isErrorOrWarnEnabled()) {
            return -1;
        }
        return Log.w(INSTALL_LOG_TAG, tag + ":" + msg);
    }
}
