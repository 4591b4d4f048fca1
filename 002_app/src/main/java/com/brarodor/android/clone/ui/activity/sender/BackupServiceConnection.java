package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.activity.RemoteServiceConnection;

/**
 * The sending screen's connection to the backup service.
 */
class BackupServiceConnection extends RemoteServiceConnection {
    BackupServiceConnection(ExecuteBackupActivity activity) {
        super(activity);
    }
}
