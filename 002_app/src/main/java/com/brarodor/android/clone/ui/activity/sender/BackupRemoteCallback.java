package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;

/**
 * The sending screen's callback from the backup service: reports go to its service handler.
 */
class BackupRemoteCallback extends ServiceCallbackForwarder {
    BackupRemoteCallback(ExecuteBackupActivity activity) {
        super(activity.uiHandler);
    }
}
