/*
 * Writes one-line timing records to PerformanceLogUtil and keeps a shared map of start times,
 * keyed by a tag, a module name or a phone side. Start methods put an entry and write the moment
 * as a local date and time. End methods remove the entry and write the cost in milliseconds, and
 * for modules and the whole clone also the size and the speed in KB/s. Only recordEnd reads a
 * stored start back, so startTiming must run first for the same side, or the cost and speed are
 * left out of the end line.
 */
package app.log;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timing lines of a clone for the performance log (PerformanceLogUtil): when screens start and
 * end, when each module starts and ends with its size and speed, and the temperatures seen. The
 * step passed with a module is 1 for restore on the new phone and 2 for sending on the old one.
 */
public final class TimingLogger {
    private static final String TAG = "TimingLogger";

    /**
     * Milliseconds per second, the divisor for unit 1 and for the KB/s speed.
     */
    private static final long SECOND = 1000L;

    /**
     * Milliseconds per minute, the divisor for unit 2.
     */
    private static final long MINUTE = 60000L;

    /**
     * Tags, module names and the two side strings all share this one key space, and a concurrent
     * map lets puts and removes come from different threads without a lock.
     */
    private static final Map<String, Long> START_TIMES = new ConcurrentHashMap<>();

    private TimingLogger() {
    }

    /**
     * The returned strings are also the keys that startTiming and recordEnd use in START_TIMES.
     */
    private static String side(boolean isOldPhone) {
        return isOldPhone ? "old phone" : "new phone";
    }

    private static String step(int step) {
        // Any value other than 1 is logged as send.
        return step == 1 ? "restore" : "send";
    }

    /**
     * The time between two moments in a unit: 0 milliseconds, 1 seconds, 2 minutes.
     *
     * @param end the later moment in ms
     * @param start the earlier moment in ms
     * @param unit the unit
     * @return the whole units between them
     */
    public static long calculateDuration(long end, long start, int unit) {
        // Integer division truncates: 125000 ms gives 125 for unit 1 and 2 for unit 2, and any
        // unit other than 1 or 2 returns the raw 125000.
        long millis = end - start;
        if (unit == 1) {
            return millis / SECOND;
        }
        if (unit == 2) {
            return millis / MINUTE;
        }
        return millis;
    }

    public static String formatSize(long size) {
        return Logger2.formatSize(size);
    }

    public static String formatTime(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // uses the default time zone, and Locale.ROOT keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
    }

    /**
     * Speed of a transfer in KB/s; 0 when no time passed.
     */
    private static long speed(long size, long start, long end) {
        long millis = end - start;
        // The bytes per millisecond are scaled to bytes per second and then to KB: 10485760 bytes
        // in 2000 ms gives 10485760 * 1000 / 2000 / 1024 = 5120.
        return millis <= 0 ? 0L : size * SECOND / millis / 1024L;
    }

    public static void start(String tag, long time) {
        START_TIMES.put(tag, time);
        PerformanceLogUtil.writeLog(tag, " start ", formatTime(time));
    }

    public static void record(String tag, long start, long end) {
        START_TIMES.remove(tag);
        PerformanceLogUtil.writeLog(tag, " cost ", end - start, "ms");
    }

    public static void markActivityCreate(long time, boolean isOldPhone) {
        PerformanceLogUtil.writeLog("transfer screen created on ", side(isOldPhone), " at ", formatTime(time));
    }

    public static void startTiming(long time, boolean isOldPhone) {
        START_TIMES.put(side(isOldPhone), time);
        PerformanceLogUtil.writeLog("clone start on ", side(isOldPhone), " at ", formatTime(time));
    }

    public static void setScanTime(long time) {
        PerformanceLogUtil.writeLog("QR code scanned at ", formatTime(time));
    }

    public static void markEnd(long time) {
        PerformanceLogUtil.writeLog("data loaded at ", formatTime(time));
    }

    public static void logModuleStart(String module, int step, long time, Context context) {
        START_TIMES.put(module, time);
        PerformanceLogUtil.writeLog("# ", module, " ", step(step), " start ", formatTime(time));
    }

    public static void logModuleEnd(String module, int step, long start, long end, long size) {
        // Writes the same line as recordModuleTime.
        recordModuleTime(module, step, start, end, size);
    }

    public static void recordModuleTime(String module, int step, long start, long end, long size) {
        START_TIMES.remove(module);
        // The speed is taken over the same start and end as the cost, so a zero or negative span
        // logs speed 0.
        PerformanceLogUtil.writeLog("# ", module, " ", step(step), " cost ", end - start, "ms, size ",
                formatSize(size), ", speed ", speed(size, start, end), "KB/s");
    }

    public static void recordModuleEnd(String module, long start, long end) {
        START_TIMES.remove(module);
        PerformanceLogUtil.writeLog("# ", module, " cost ", end - start, "ms");
    }

    public static void recordModuleStep(String module, int step, Context context) {
        PerformanceLogUtil.writeLog("# ", module, " ", step(step), " step done at ", formatTime(System.currentTimeMillis()));
    }

    public static void recordTemperature(String module, boolean isOldPhone, int temperature) {
        // The temperature goes both to the general log and to the performance log.
        Logger2.info(TAG, "temperature of ", side(isOldPhone), ": ", temperature);
        PerformanceLogUtil.writeLog("# ", module, " temperature on ", side(isOldPhone), " ", temperature);
    }

    public static void recordTime(long time, boolean isOldPhone, long start) {
        // The cost uses the start that the caller passes, and the start-time map is left
        // untouched.
        PerformanceLogUtil.writeLog("transfer on ", side(isOldPhone), " cost ", time - start, "ms");
    }

    public static void recordEnd(long time, boolean isOldPhone, long totalSize) {
        // Removing the entry means a second recordEnd for the same side finds nothing and logs no
        // cost.
        Long start = START_TIMES.remove(side(isOldPhone));
        // With start 1000 and time 61000 the cost is 60000 ms; with no stored start both the cost
        // and the speed are dropped from the line.
        long cost = start == null ? 0L : time - start;
        PerformanceLogUtil.writeLog("clone end on ", side(isOldPhone), " at ", formatTime(time), ", size ",
                formatSize(totalSize), start == null ? "" : ", cost " + cost + "ms, speed "
                        + speed(totalSize, start, time) + "KB/s");
    }
}
