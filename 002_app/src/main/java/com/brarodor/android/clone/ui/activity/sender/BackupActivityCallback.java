/*
 * Starts the backup on the service for all module names the sending screen holds, passing an empty
 * options bundle. A failed remote call is logged and reported as a service error with no module
 * name.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.os.Bundle;
import android.os.RemoteException;

import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.util.Logger;

/**
 * Once the sending screen is connected to the backup service, the chosen modules are backed up;
 * each one is uploaded as the service reports it ready. The phone stays awake meanwhile.
 */
class BackupActivityCallback implements BaseActivity.ActionCallback {
    private final ExecuteBackupActivity activity;

    BackupActivityCallback(ExecuteBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        // If either the service binding or the module list is missing, no wake lock is taken and
        // no backup starts.
        if (activity.remoteService == null || activity.moduleNames == null) {
            return;
        }
        // The wake lock is taken before the remote call, so the phone stays awake from the start
        // of the backup.
        activity.acquireWakeLock();
        try {
            activity.remoteService.doBackup(activity.moduleNames.toArray(new String[0]), new Bundle());
        } catch (RemoteException e) {
            Logger.error("BackupActivityCallback", "backup not started: ", e.getMessage());
            activity.onServiceError(null);
        }
    }
}
