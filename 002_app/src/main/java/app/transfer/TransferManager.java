/*
 * Keeps a list of progress modules for lookup by logic name and sends upload requests to the
 * client from DftpClientRegistry through a lazily created executor. stop discards that executor,
 * and the next submit creates a new one, so submits after a stop still run. The static tables give
 * three priority directory names and a map from module name to its path.
 */
package app.transfer;

import com.huawei.android.common.model.ProgressModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the progress modules and a single-thread executor that hands module uploads to the
 * sending phone's transfer client one at a time, in the order they were submitted.
 */
public class TransferManager {

    public static final List<String> priorityDirs = new ArrayList<>(3);
    static {
        priorityDirs.add("sns");
        priorityDirs.add("callRecorder");
        priorityDirs.add("soundrecorder");
    }
    /**
     * Each key maps to itself with a leading slash. The 16 entries exceed the 12 that a HashMap of
     * capacity 16 holds at the default 0.75 load factor, so it resizes once while this block runs.
     */
    public static final Map<String, String> directoryPaths = new HashMap<String, String>(16);
    static {
        directoryPaths.put("audio", "/audio");
        directoryPaths.put("photo", "/photo");
        directoryPaths.put("video", "/video");
        directoryPaths.put("doc", "/doc");
        directoryPaths.put("soundrecorder", "/soundrecorder");
        directoryPaths.put("callRecorder", "/callRecorder");
        directoryPaths.put("sns", "/sns");
        directoryPaths.put("otherFile", "/otherFile");

        directoryPaths.put("audio_sd", "/audio_sd");
        directoryPaths.put("photo_sd", "/photo_sd");
        directoryPaths.put("video_sd", "/video_sd");
        directoryPaths.put("doc_sd", "/doc_sd");
        directoryPaths.put("otherFile_sd", "/otherFile_sd");

        directoryPaths.put("wechat_record", "/wechat_record");
        directoryPaths.put("smartcare", "/smartcare");

        directoryPaths.put("chatSms", "/chatSms");
    }
    public List<ProgressModule> modules;
    public ExecutorService executor;

    /**
     * Returns the first module whose logic name equals name, or null when no list was set or
     * nothing matches.
     */
    public ProgressModule findModule(String name) {
        if (modules == null) {
            return null;
        }
        for (ProgressModule pm : modules) {
            if (pm.getLogicName().equals(name)) {
                return pm;
            }
        }
        return null;
    }

    /**
     * The list is kept by reference, so later changes by the caller are seen by findModule.
     */
    public void setModules(List<ProgressModule> modules) {
        this.modules = modules;
    }


    /**
     * shutdownNow interrupts a running upload and drops queued ones; clearing the field lets the
     * next submit start a fresh executor.
     */
    public void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void submit(String path, int completed, int total, String eventId, int code, long ms) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
        // Arguments pass on by position: completed becomes state, total becomes count and eventId
        // becomes title in the task.
        UploadTask task = new UploadTask(path, completed, total, eventId, code, ms);
        executor.execute(task);
    }

    public static class UploadTask implements Runnable {
        public String path;
        public int state;
        public int count;
        public String title;
        public int code;
        public long timestamp;

        public UploadTask(String path, int state, int count, String title, int code, long timestamp) {
            this.path = path;
            this.state = state;
            this.count = count;
            this.title = title;
            this.code = code;
            this.timestamp = timestamp;
        }

        @Override
        public void run() {
            // The client is looked up when the task runs, not when it was submitted.
            DftpClientRegistry.getClient().uploadMultiFiles(path, state, count, title, code, timestamp);
        }
    }
}
