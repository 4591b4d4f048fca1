/*
 * Stops module work through BackupObject's static setAbort, which doBackup and doRestore undo with
 * clearAbort before they start.
 */
package com.huawei.android.backup.service.logic;

/**
 * Releases the backup work of a service that is going away.
 */
final class BackupLogicCleaner {
    /**
     * Raises the abort flag, which the running modules poll, so no module goes on writing.
     */
    static void release() {
        BackupObject.setAbort();
    }
}
