/*
 * Resets the backup logic's shared options and abort flag before a new clone begins.
 */
package com.huawei.android.clone.data;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * Prepares the shared state of the backup logic for a new clone.
 */
public final class CloneDataManager {
    private static final CloneDataManager INSTANCE = new CloneDataManager();

    private CloneDataManager() {
    }

    public static CloneDataManager getInstance() {
        return INSTANCE;
    }

    /** Clears the options and the abort flag a previous clone left behind. */
    public void init() {
        // Locking the parameter object keeps other code that locks it from seeing the options half
        // cleared.
        synchronized (BackupObject.getExecuteParameter()) {
            BackupObject.getExecuteParameter().clear();
        }
        // Without this, an abort left from the last clone would stop the new one at once.
        BackupObject.clearAbort();
    }
}
