/*
 * Collects failure records keyed by logic name in one shared instance. putFailure stores a
 * module-level record holding a single reason. addFileFailure and addFailureFiles store records
 * that list failed file names with a reason per file. Whichever kind is created first for a name
 * stays, and hasFailedMedia asks whether a name's record lists any files. clear empties the cache.
 */
package app.backup2;

import android.text.TextUtils;

import app.log.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailListCache {
    public static final FailListCache instance = new FailListCache();
    /**
     * getRecords hands out this live map, so callers see later updates and can change its
     * contents.
     */
    public Map<String, FailureRecord> records = new HashMap<>();

    public static FailListCache getInstance() {
        return instance;
    }


    public void putFailure(String logicName, String directory, int reason) {
        Logger2.info("UiFailListCache", "logicName: ", logicName, " ,reason:", reason);
        FailureRecord failureRecord = records.get(logicName);
        // Only the first call for a name creates a record; later reasons for the same name are
        // logged but not stored.
        if (failureRecord == null) {
            failureRecord = new FailureRecord(logicName, directory, reason);
            records.put(logicName, failureRecord);
        }
    }

    public void addFileFailure(String logicName, String directory, String fileName, int reason) {
        Logger2.info("UiFailListCache", "LogicName:", logicName, " ,fileName: ", fileName, " ,reason: ", reason);

        FailureRecord failureRecord = records.get(logicName);
        if (failureRecord == null) {
            // A record created here starts with an empty file list that addFile can fill.
            failureRecord = new FailureRecord(logicName, directory);
            records.put(logicName, failureRecord);
        }

        //判断文件名为否为空，或者已经存在
        // A module's record from putFailure has no file list and stays as it is.
        if (TextUtils.isEmpty(fileName) || failureRecord.getFileNames() == null
            || failureRecord.containsFile(fileName)) {
            return;
        }

        failureRecord.addFile(fileName, reason);
    }

    public void addFailureFiles(String logicName, String directory, List<String> fileNames, int reason) {
        FailureRecord failureRecord = records.get(logicName);
        // Acts only when no record exists yet, so a name already in the cache or a null list
        // leaves everything unchanged. An empty list still adds a record with no files, which
        // hasFailedMedia reports as false.
        if (failureRecord == null && fileNames != null) {
            failureRecord = new FailureRecord(logicName, directory);
            for (String fileName : fileNames) {
                // Empty and repeated names are skipped, so ["a", "", "a"] stores just "a".
                if (TextUtils.isEmpty(fileName) || failureRecord.containsFile(fileName)) {
                    continue;
                }
                failureRecord.addFile(fileName, reason);
            }
            records.put(logicName, failureRecord);
        }
    }

    public void clear() {
        records.clear();
    }

    public FailureRecord getRecord(String logicName) {
        return records.get(logicName);
    }

    public Map<String, FailureRecord> getRecords() {
        return records;
    }

    /**
     * 媒体文件内的子项失败，则判断为失败
     */
    public boolean hasFailedMedia(String moduleName) {
        FailureRecord record = getRecord(moduleName);
        boolean result = false;
        if (record != null && record.getFileNames() != null && !record.getFileNames().isEmpty()) {
            result = true;
        }
        Logger2.debug("UiFailListCache", "isMediaFailItemExist, module : ", moduleName, ", result : " , result);
        return result;
    }

    public void addFailItem(String logicName, String displayName, int reason) {
        putFailure(logicName, displayName, reason);
    }

    public void addMediaFailItem(String logicName, String displayName, String path, int reason) {
        addFileFailure(logicName, displayName, path, reason);
    }
}
