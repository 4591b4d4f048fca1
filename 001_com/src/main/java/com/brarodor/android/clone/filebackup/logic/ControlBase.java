/*
 * Abstract contract for a run controller: building a module object from a name, running a command,
 * and running one with a forced flag.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.os.Handler;

public abstract class ControlBase {
    protected abstract BackupObject createBackupObject(String logicName, Handler.Callback msgCallback);

    protected abstract void executeTask(BackupController.BackupCommand backupCommand);

    protected abstract void runTaskForced(BackupController.BackupCommand backupCommand, boolean forced);

    public ControlBase() {
    }
}
