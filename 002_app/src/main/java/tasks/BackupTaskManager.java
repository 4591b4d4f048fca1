/*
 * A single eagerly created instance. Its stop clears the BackupTaskQueue singleton and then sets
 * the abort flag on BackupObject.
 */
package tasks;

import app.backup.tasks.BackupTaskQueue;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * Runs the restore of the modules a quick transfer receives; stop ends it.
 */
public final class BackupTaskManager {
    private static final BackupTaskManager INSTANCE = new BackupTaskManager();

    private BackupTaskManager() {
    }

    public static BackupTaskManager getInstance() {
        return INSTANCE;
    }

    /** Drops the waiting restores and aborts the running one. */
    public void stop() {
        // The queue is cleared before the abort flag is set, so no queued entry is left by the
        // time the abort is set.
        BackupTaskQueue.getInstance().clear();
        BackupObject.setAbort();
    }
}
