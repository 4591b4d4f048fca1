/*
 * Appends performance lines to a time-stamped log file and measures how long named modules take.
 * init sets the file path once per session and fills the type-name table. clear resets the path so
 * the next init makes a new file. recordTiming keeps a start entry per module name in timings; on
 * "End" it writes a header line and a times line through writeLog. writeLog drops every line until
 * initLogFile has run. concat builds each line in a StringBuilder kept per thread and reused
 * between calls.
 */
package app.log;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import app.util3.FileUtils2;
import app.util3.IoUtils;
import app.util3.StorageUtils;

/**
 * performance log.
 */
public class PerformanceLogUtil {
    /**
     * Each thread gets its own builder, so threads calling concat at the same time never share
     * one.
     */
    public static final ThreadLocal<StringBuilder> builders = new ThreadLocal<StringBuilder>() {
        @Override
        public StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    /**
     * Guards initLogFile so the path is set only once until clear resets it.
     */
    public static boolean initialized;
    public static String logFilePath;

    /**
     * Keyed by module name; a second "Start" for the same name replaces the earlier entry.
     */
    public static Map<String, TimingEntry> timings = new HashMap<>();
    /**
     * Maps numeric type codes to readable names; initTypeNames fills it.
     */
    public static Map<Integer, String> typeNames = new HashMap<>();

    /**
     * 拼接参数
     *
     * @param objs 数组
     * @return 拼接后字符串
     */
    public static String concat(Object... objs) {
        // 参数为空判定
        if (objs == null || objs.length == 0) {
            // A null or empty argument array gives the text "NULL", so writeLog() with no
            // arguments writes a "NULL" line.
            return "NULL";
        }
        StringBuilder builder = getBuilder();
        builder.append("");
        for (Object obj : objs) {
            // append(Object) goes through String.valueOf, so concat("a", 1, null) gives "a1null".
            builder.append(obj);
        }
        return builder.toString();
    }

    /**
     * clear.
     *
     */
    public static void clear() {
        Logger2.d("ClonePerformanceLogUtil", "clear");
        // Only the file state is reset; timings and typeNames keep their entries.
        initialized = false;
        logFilePath = null;
    }

    public static StringBuilder getBuilder() {
        StringBuilder builder = builders.get();
        // Clears text left over from the previous use of this thread's builder.
        builder.setLength(0);
        return builder;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * init.
     *
     * @param context 上下文信息
     */
    public static void init(Context context) {
        Logger2.d("ClonePerformanceLogUtil", "init start");
        initLogFile(context);
        initTypeNames();
    }

    public static void initLogFile(Context context) {
        if (initialized) {
            // Already set up, so the existing path is kept and only shown in the log.
            Logger2.d("ClonePerformanceLogUtil", "currentLogFilePath = ", FileUtils2.toDisplayPath(logFilePath));
            return;
        }
        String storagePath = StorageUtils.getStorageRoot(context, 2);
        // The yyyyMMdd-HHmmss stamp has one-second resolution and uses the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String time = format.format(now());
        // The path is the storage root plus a fixed logs subdirectory plus
        // ClonePerformanceLog_<stamp>.log, so each session after clear gets its own file.
        logFilePath = new StringBuilder(storagePath)
                .append("/Huawei/CloudClone/logs/performance/")
                .append("ClonePerformanceLog_").append(time).append(".log")
                .toString();
        initialized = true;
    }

    public static void initTypeNames() {
        // put overwrites, so calling init again leaves the same mapping.
        typeNames.put(500, "contact");
        typeNames.put(501, "calllog");
        typeNames.put(502, "sms");
        typeNames.put(503, "photo");
        typeNames.put(504, "audio");
        typeNames.put(505, "video");
        typeNames.put(506, "doc");
        typeNames.put(507, "app");
        typeNames.put(526, "app_non_harmony");
        typeNames.put(528, "WalletCard");
        typeNames.put(508, "setting");
        typeNames.put(517, "wechat_record");
        typeNames.put(521, "calendar");
        typeNames.put(522, "Memo");
        typeNames.put(523, "recorder");
        typeNames.put(524, "gallery");
    }

    /**
     * recordLog.
     *
     * @param strings - strings
     */
    public static void writeLog(Object... strings) {
        // Before init or after clear, the line is dropped with only a warning.
        if (!initialized || TextUtils.isEmpty(logFilePath)) {
            Logger2.w("ClonePerformanceLogUtil", "recordLog not init");
            return;
        }
        File file = new File(logFilePath);
        // Missing parent directories are created first; if that fails the line is dropped.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            Logger2.e("ClonePerformanceLogUtil", "create dir fail.");
            return;
        }
        BufferedWriter bufferedWriter = null;
        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream fileOutputStream = null;
        try {
            // A failed createNewFile only warns; the FileOutputStream below still tries to open
            // the file and throws FileNotFoundException if it cannot.
            if (!file.exists() && !file.createNewFile()) {
                Logger2.w("ClonePerformanceLogUtil", "createNewFile fail");
            }
            // true opens in append mode, so each call adds one line to the end of the file.
            fileOutputStream = new FileOutputStream(file, true);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(concat(strings));
            bufferedWriter.newLine();
            bufferedWriter.flush();
        } catch (FileNotFoundException ignored) {
            Logger2.e("ClonePerformanceLogUtil", "createLogFile err");
        } catch (IOException ignored) {
            Logger2.e("ClonePerformanceLogUtil", "createLogFile Exception err");
        } finally {
            // Closes the writer chain from the outermost wrapper inward, on both success and
            // failure.
            IoUtils.close(bufferedWriter);
            IoUtils.close(outputStreamWriter);
            IoUtils.close(fileOutputStream);
        }
    }

    /**
     * 记录模块开始/结束时间, 结束时写入耗时
     *
     * @param moduleName 模块名
     * @param state "Start" 或 "End"
     */
    public static void recordTiming(String moduleName, String state) {
        // state is matched case-sensitively; values other than "Start" and "End" do nothing.
        if ("Start".equals(state)) {
            TimingEntry entry = new TimingEntry();
            entry.setTag(moduleName);
            entry.setStartTime(now());
            timings.put(moduleName, entry);
        } else if ("End".equals(state)) {
            TimingEntry entry = timings.get(moduleName);
            // An "End" with no earlier "Start" for that name is ignored and nothing is written.
            if (entry == null) {
                return;
            }
            // The entry stays in the map after End, so a second End for it measures again from the
            // same start time.
            entry.setEndTime(now());
            timings.put(moduleName, entry);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
            writeLog("# ", moduleName);
            // Start and end are printed to the second, while the cost is exact in ms; for example,
            // start 1000 and end 1250 give "Time Cost : 250ms".
            writeLog("Start Time : ", format.format(entry.getStartTime()), "   ",
                    "End Time : ", format.format(entry.getEndTime()), "   ",
                    "Time Cost : ", entry.getCost(), "ms");
        }
    }

    /**
     * timing entry.
     *
     */
    public static class TimingEntry {
        /**
         * tag.
         */
        public String tag;

        /**
         * startTime.
         */
        public long startTime;

        /**
         * endTime.
         */
        public long endTime;

        /**
         * setStartTime.
         *
         * @param startTime startTime
         */
        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        /**
         * setEndTime.
         *
         * @param endTime endTime
         */
        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /**
         * setTag.
         *
         * @param tag tag
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * getCost.
         *
         * @return getCost
         */
        public long getCost() {
            // Uses the wall-clock millis set by recordTiming; an entry with no end time yet gives
            // a negative cost.
            return this.endTime - this.startTime;
        }

        /**
         * getEndTime.
         *
         * @return getEndTime
         */
        public long getEndTime() {
            return endTime;
        }

        /**
         * getStartTime.
         *
         * @return getStartTime
         */
        public long getStartTime() {
            return startTime;
        }
    }
}
