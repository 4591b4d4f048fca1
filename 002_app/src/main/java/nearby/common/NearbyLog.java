/*
 * Logging facade that writes to Android Log under the single tag "NearbyAar", prefixing each
 * message with the caller's tag. When mLogger is set, it mirrors each message there with process
 * and thread ids. Debug output appears only when mHwDetailLog is true, and that flag is decided
 * once in the static initializer by reading Log fields reflectively. verbose and dumpBytes discard
 * their input.
 */
package nearby.common;

import android.os.Process;
import android.util.Log;

import com.elvishew.xlog.Logger;

import java.lang.reflect.Field;

public class NearbyLog {

    private static final String COMM_TAG = "NearbyAar";

    /**
     * While null, messages go only to Android Log.
     */
    public static Logger mLogger = null;

    public static boolean mHwInfo;
    public static boolean mHwModuleDebug;
    public static boolean mHwDetailLog; // true:info debug warn error / else: info warn error

    static {
        // If Log lacks HWModuleLog or HWINFO, getField throws NoSuchFieldException. The flags then
        // keep their false defaults and debug stays silent.
        try {
            Field moduleLogField = Log.class.getField("HWModuleLog");
            mHwInfo = Log.class.getField("HWINFO").getBoolean(null);
            mHwModuleDebug = moduleLogField.getBoolean(null);
            // Detail logging is on when HWINFO is set, or when HWModuleLog is set
            // and INFO is loggable for the common tag.
            mHwInfo = (mHwInfo || (mHwModuleDebug && Log.isLoggable(COMM_TAG, Log.INFO)));
            mHwDetailLog = mHwInfo;
            // Logged at error level so it appears whatever the detail flag is.
            error(COMM_TAG, "sHwDetailLog:" + mHwDetailLog + " HwModuleDebug:" + mHwModuleDebug);
        } catch (IllegalArgumentException e) {
            error(COMM_TAG, "error:getLogField--IllegalArgumentException" + e.getMessage());
        } catch (IllegalAccessException e) {
            error(COMM_TAG, "error:getLogField--IllegalAccessException" + e.getMessage());
        } catch (NoSuchFieldException e) {
            error(COMM_TAG, "error:getLogField--NoSuchFieldException" + e.getMessage());
        }
    }

    public static void debug(String tag, String msg) {
        if (mHwDetailLog) {
            Log.d(COMM_TAG, tag + ":" + msg);
            if (mLogger != null) {
                mLogger.d(processIds() + " " + tag + ": " + msg);
            }
        }
    }

    public static void error(String tag, String msg) {
        Log.e(COMM_TAG, tag + ":" + msg);
        if (mLogger != null) {
            mLogger.e(processIds() + " " + tag + ": " + msg);
        }
    }

    /**
     * The Throwable reaches Android Log only; mLogger receives just the message.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable e) {
        Log.e(COMM_TAG, tag + ":" + msg, e);
        if (mLogger != null) {
            mLogger.e(processIds() + " " + tag + ": " + msg);
        }
    }

    /**
     * Formats as "[pid tid]", e.g. "[1234 1240]".
     */
    public static String processIds() {
        return "[" + Process.myPid() + " " + Process.myTid() + "]";
    }

    public static void info(String tag, String msg) {
        Log.i(COMM_TAG, tag + ":" + msg);
        if (mLogger != null) {
            mLogger.i(processIds() + " " + tag + ": " + msg);
        }
    }

    public static void verbose(String tag, String msg) {
    }

    public static void warn(String tag, String msg) {
        Log.w(COMM_TAG, tag + ":" + msg);
        if (mLogger != null) {
            mLogger.w(processIds() + " " + tag + ": " + msg);
        }
    }

    public static void dumpBytes(String tag, byte[] bytes) {
    }
}
