/*
 * Process-wide holder of send-side backup state: a queue of items whose value text shows
 * per-module progress, and a map from id to an integer progress. addToBackup queues an item,
 * updateProgress rewrites the value of the first item whose id matches, and removeFromBackup drops
 * it. recordProgress and removeProgress manage the map independently. reset discards the
 * singleton, so the next getInstance starts empty.
 */
package app.transfer;

import android.text.TextUtils;

import app.backup2.FormatUtils;
import app.backup2.LocaleUtils;
import app.log.Logger2;

import com.huawei.android.common.model.ProgressModule;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SendStateManager {

    public static SendStateManager instance = null;
    public ConcurrentLinkedQueue<BackupItem> backupQueue = new ConcurrentLinkedQueue<>();
    public ConcurrentHashMap<String, Integer> progressMap = new ConcurrentHashMap<>();

    /**
     * Callers still holding the old instance keep using it; both static methods lock the class, so
     * reset and getInstance can't interleave.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public static synchronized SendStateManager getInstance() {
        if (instance == null) {
            instance = new SendStateManager();
        }
        return instance;
    }

    /**
     * Example: completed 3 and total 10 give the value 3/10, or 10/3 under the ar language code.
     * Nothing changes when the module is null, the name is empty or no item matches.
     */
    public void updateProgress(String logicName, ProgressModule progressModule) {
        if (progressModule == null || TextUtils.isEmpty(logicName)) {
            return;
        }
        BackupItem info = null;
        for (BackupItem obj : backupQueue) {
            if (logicName.equals(BackupItem.getId(obj))) {
                info = obj;
                break;
            }
        }
        if (info == null) {
            return;
        }

        int completed = progressModule.getCompleted();
        int total = progressModule.getTotal();
        // Arabic layout shows the ratio in reversed order
        if ("ar".equals(LocaleUtils.getLanguageCode())) {
            String str = FormatUtils.formatNumber(total) + "/" + FormatUtils.formatNumber(completed);
            BackupItem.setValue(info, str);
        } else {
            String str = FormatUtils.formatNumber(completed) + "/" + FormatUtils.formatNumber(total);
            BackupItem.setValue(info, str);
        }
        Logger2.debugValues("SendStateManager", "info.value:", BackupItem.getValue(info));
    }

    public void addToBackup(String title, String logicName) {
        Logger2.infoValues("SendStateManager", "add to backupQueue: ", title);
        // The item stores title as its id and logicName as its first value, so updateProgress and
        // removeFromBackup find it by the title given here.
        backupQueue.add(new BackupItem(title, logicName));
    }

    public void recordProgress(String id, int progress) {
        // ConcurrentHashMap rejects a null id with NullPointerException; a repeated id overwrites
        // the earlier progress.
        progressMap.put(id, progress);
    }

    public void removeFromBackup(String logicName) {
        Logger2.infoValues("SendStateManager", "remove from backupQueue: ", logicName);
        Logger2.info("SendStateManager", "Delete backup map item.");
        // Only the first matching item is removed; duplicates added under the same id stay queued.
        Iterator<BackupItem> it = backupQueue.iterator();
        while (it.hasNext()) {
            BackupItem item = it.next();
            if (BackupItem.getId(item).equals(logicName)) {
                it.remove();
                break;
            }
        }
    }

    public void removeProgress(String id) {
        progressMap.remove(id);
    }

    public static class BackupItem {
        public String id;
        public String value;

        public BackupItem(String id, String value) {
            this.id = id;
            this.value = value;
        }

        public static String getId(BackupItem item) {
            return item.id;
        }

        public static String getValue(BackupItem item) {
            return item.value;
        }

        public static String setValue(BackupItem item, String value) {
            item.value = value;
            return value;
        }
    }
}
