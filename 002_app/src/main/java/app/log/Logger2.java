/*
 * Settings live in volatile static fields that any thread may change. Every public logging name
 * funnels into print, which checks the level, joins the parts, writes to logcat and then, when
 * logFile is set, appends the line through writeToFile under a shared lock. File logging needs a
 * context, which setFileLogEnabled takes from its argument through init. anonymize, sanitize and
 * formatSize build hidden or readable parts for those lines.
 */
package app.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Each call joins its parts into one line (each part through String.valueOf, with
 * no separator added) and writes it through android.util.Log under the caller's tag. The many
 * method names differ only in their level: info lines and above are always written, debug and
 * verbose lines only while debug mode or the remote log is on, or the tag's level is lowered
 * with log.tag.&lt;tag&gt;. While file logging is on, each written line is also appended to
 * logs/clone.log in the app's external files directory.
 */
public class Logger2 {
    private static final String DEFAULT_TAG = "PhoneClone";

    private static final String LOG_DIR = "logs";

    private static final String LOG_FILE = "clone.log";

    /**
     * Guards the appends so lines written from several threads at once do not interleave inside
     * the file.
     */
    private static final Object FILE_LOCK = new Object();

    /**
     * The divisor between units: 1024 bytes per KB and 1024 KB per MB, binary rather than decimal.
     */
    private static final int SIZE_UNIT = 1024;

    /**
     * Preferably the application context, so holding it does not keep an activity alive.
     */
    private static volatile Context appContext;

    /**
     * Set only through setDebugMode and false until then, so debug lines start off unless another
     * switch is on.
     */
    private static volatile boolean debugMode;

    /**
     * Once set it is never cleared, since no method resets it, so debug lines stay on for the rest
     * of the process.
     */
    private static volatile boolean remoteLog;

    /**
     * Null while file logging is off; print reads it once per line, so each line either goes to
     * the file named here or to no file at all.
     */
    private static volatile File logFile;

    protected Logger2() {
    }

    /**
     * Keeps the application context for file logging. Called once from the Application.
     *
     * @param context the application
     */
    public static void init(Context context) {
        if (context != null) {
            // A context with no application context is kept as it is.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Turns debug and verbose lines on or off.
     *
     * @param isDebug true to write debug lines
     */
    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    /**
     * The remote log asks for every level, so debug lines are written from now on.
     */
    public static void enableRemoteLog() {
        remoteLog = true;
    }

    /**
     * Starts or stops copying each written line to the log file.
     *
     * @param isEnabled true to append lines to logs/clone.log
     * @param context any context of the app; its application context is kept
     */
    public static void setFileLogEnabled(boolean isEnabled, Context context) {
        if (!isEnabled) {
            // Turning file logging off only drops the reference; the file and its lines stay on
            // disk.
            logFile = null;
            return;
        }
        init(context);
        Context ctx = appContext;
        if (ctx == null) {
            return;
        }
        // getExternalFilesDir gives null when shared storage is not available, and internal
        // storage is used then.
        File base = ctx.getExternalFilesDir(null);
        if (base == null) {
            base = ctx.getFilesDir();
        }
        File dir = new File(base, LOG_DIR);
        // If the folder cannot be made, logFile keeps whatever value it had, so an earlier file
        // setting stays in force.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(DEFAULT_TAG, "log dir not created");
            return;
        }
        logFile = new File(dir, LOG_FILE);
    }

    public static boolean isDebugEnabled() {
        // Any one of the three switches enables debug lines; the tag checked is always PhoneClone,
        // not the tag a caller passes to print.
        return debugMode || remoteLog || Log.isLoggable(DEFAULT_TAG, Log.DEBUG);
    }

    public static boolean isInfoEnabled() {
        // Never false while debug is on; otherwise the answer depends on the PhoneClone tag's
        // level.
        return isDebugEnabled() || Log.isLoggable(DEFAULT_TAG, Log.INFO);
    }

    public static boolean isLoggable() {
        // Same as isInfoEnabled: it says whether info lines are on, not debug lines.
        return isInfoEnabled();
    }

    /**
     * Writes one info line under the default tag.
     *
     * @param message the line
     */
    public static void log(String message) {
        // A call such as log("text") picks this overload over the varargs log(tag, parts), so a
        // single string is the message, not a tag.
        print(Log.INFO, DEFAULT_TAG, message);
    }

    // verbose level: every name below writes one verbose line made of its parts.
    public static void verbose(String tag, Object... parts) {
        // Dropped in print unless isDebugEnabled is true.
        print(Log.VERBOSE, tag, parts);
    }

    /**
     * Short alias of verbose; all names in a group behave the same, so choose between them only by
     * readability.
     */
    public static void v(String tag, Object... parts) {
        print(Log.VERBOSE, tag, parts);
    }

    public static void verboseValues(String tag, Object... parts) {
        print(Log.VERBOSE, tag, parts);
    }

    // debug level: every name below writes one debug line made of its parts.
    public static void debug(String tag, Object... parts) {
        // Like every debug name, this writes nothing unless isDebugEnabled, yet its parts are
        // still evaluated by the caller before the call.
        print(Log.DEBUG, tag, parts);
    }

    public static void d(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugArgs(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugDetail(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugFlag(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugJoin(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugMessage(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugParts(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugTag(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugValue(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugValues(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugWith(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugWithValues(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void logDebug(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void trace(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void traceValues(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    // info level: every name below writes one info line made of its parts.
    public static void info(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoAll(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoAlways(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoAppend(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoArgs(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoConcat(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoDetail(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoDetails(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoJoin(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoJoined(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoMessage(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoMulti(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoParts(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoSummary(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoValue(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoValues(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoWith(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoWithArgs(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoWithDetail(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoWithState(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoWithValue(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoWithValues(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    /**
     * Same name as log(String) above; with a tag and at least one part, this varargs form is
     * chosen.
     */
    public static void log(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void logInfo(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void logArgs(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void logParts(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void logValues(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void logWithArg(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void echo(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void note(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void notice(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    /**
     * Nothing is formatted here: the parts are only joined, so a "%d" among them is written as it
     * is.
     */
    public static void printf(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    // warn level: every name below writes one warn line made of its parts.
    public static void warn(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnAll(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnAppend(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnArgs(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnConcat(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnDetails(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnJoin(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnJoined(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnMessage(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnParts(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnValue(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnValues(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnWithArgs(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void warnWithValue(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void logWarn(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    // error level: every name below writes one error line made of its parts.
    public static void error(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorAll(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorArgs(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorCode(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorConcat(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorDetails(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorJoin(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorJoined(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorParts(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorValues(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorWith(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorWithArgs(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void errorWithDetail(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void logError(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    /**
     * Writes at error level like error; an exception passed as a part appears only through its
     * toString, with no stack trace.
     */
    public static void caught(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    /**
     * Masks the middle of a value such as an SSID or a device name, keeping only its first and
     * last character: "PhoneClone" gives "P********e". Values of up to two characters are masked
     * whole; null stays null.
     *
     * @param value the value to hide
     * @return the masked value
     */
    public static String anonymize(String value) {
        // Null and empty strings come back unchanged, since there is nothing to hide.
        if (value == null || value.isEmpty()) {
            return value;
        }
        int length = value.length();
        if (length <= 2) {
            // "ab" gives "**": with two characters or fewer, keeping both ends would reveal the
            // whole value.
            return repeat('*', length);
        }
        // "abc" gives "a*c": the two end characters stay and the single middle one is masked; the
        // char plus the String from repeat concatenates as strings.
        return value.charAt(0) + repeat('*', length - 2) + value.charAt(length - 1);
    }

    public static String mask(String value) {
        return anonymize(value);
    }

    /**
     * Makes a message, such as an exception's, safe for one log line: line breaks become
     * spaces so a message cannot forge further lines. Null gives "null".
     *
     * @param message the message
     * @return the one-line message
     */
    public static String sanitize(String message) {
        if (message == null) {
            return "null";
        }
        // Each break becomes one space, so "a\r\nb" gives "a  b" with two spaces.
        return message.replace('\r', ' ').replace('\n', ' ');
    }

    public static String describe(String message) {
        return sanitize(message);
    }

    /**
     * Formats a byte count for the log with binary units: 512 gives "512 B", 1536 gives
     * "1.50 KB", and so on up to GB. Negative counts are shown as they are, in bytes.
     *
     * @param size the size in bytes
     * @return the readable size
     */
    public static String formatSize(long size) {
        // Negative counts land here too, so -5 gives "-5 B".
        if (size < SIZE_UNIT) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        // Starts at -1 because the loop always divides at least once, size being 1024 or more
        // here.
        int unit = -1;
        // The index stops at GB, so larger sizes stay in GB: 5,242,880 gives "5.00 MB", while 2 TB
        // gives "2048.00 GB".
        while (value >= SIZE_UNIT && unit < units.length - 1) {
            value /= SIZE_UNIT;
            unit++;
        }
        // Locale.ROOT keeps the decimal point a dot whatever the phone's language.
        return String.format(Locale.ROOT, "%.2f %s", value, units[unit]);
    }

    public static String toSizeString(long size) {
        return formatSize(size);
    }

    /**
     * Joins the parts and writes them at the given level, if that level is on.
     *
     * @param priority a level of android.util.Log
     * @param tag the caller's tag
     * @param parts the parts of the line
     */
    protected static void print(int priority, String tag, Object... parts) {
        // VERBOSE and DEBUG are the only levels below INFO, so only they are filtered; the check
        // comes first so a dropped line costs no joining.
        if (priority < Log.INFO && !isDebugEnabled()) {
            return;
        }
        // A null tag falls back to PhoneClone, both in logcat and in the file.
        String safeTag = tag == null ? DEFAULT_TAG : tag;
        String message = join(parts);
        Log.println(priority, safeTag, message);
        // Read once into a local so a concurrent setFileLogEnabled(false) between the check and
        // the write cannot pass null on.
        File file = logFile;
        if (file != null) {
            writeToFile(file, priority, safeTag, message);
        }
    }

    static String join(Object... parts) {
        // Only when the whole array is null, as with info(tag, (Object[]) null); a null part
        // inside the array is appended as "null" by StringBuilder.
        if (parts == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // Parts are joined with no separator, so info(tag, "size=", 3) gives "size=3"; callers
            // add their own spaces.
            builder.append(part);
        }
        return builder.toString();
    }

    private static void writeToFile(File file, int priority, String tag, String message) {
        // A new formatter per line, because SimpleDateFormat is not thread-safe and lines can come
        // from any thread.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        // Android levels run from VERBOSE 2 to ASSERT 7, so priority minus VERBOSE indexes the six
        // letters: DEBUG 3 gives index 1, 'D'.
        char level = priority >= Log.VERBOSE && priority <= Log.ASSERT ? "VDIWEA".charAt(priority - Log.VERBOSE) : '?';
        // Formatting happens outside the lock, so only the append itself is serialized.
        synchronized (FILE_LOCK) {
            // The file is opened in append mode and closed after every line, so no handle stays
            // open between calls.
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(time + " " + level + "/" + tag + ": " + message + "\n");
            } catch (IOException e) {
                // Written with Log.w directly, not through print, so a failing file write cannot
                // lead into another file write.
                Log.w(DEFAULT_TAG, "write log file failed");
            }
        }
    }

    private static String repeat(char ch, int count) {
        // Sized to count up front; callers pass at least 1, the length or the length minus two.
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append(ch);
        }
        return builder.toString();
    }
}
