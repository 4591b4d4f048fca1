/*
 * Ends the clone from the sending side in a fixed order: the dialog is closed and its reference
 * cleared, a cancel is sent to the other phone, BackupManager is reset, and the data screen
 * finishes.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.DialogInterface;

import com.brarodor.android.clone.cloneprotocol.CloneProtOldPhoneAgent;
import com.brarodor.android.clone.ui.logic.BackupManager;

/**
 * OK on "leave the clone?": the other phone is told, the connection is dropped and the data screen
 * closes.
 */
class ExitOkListener implements DialogInterface.OnClickListener {
    private final DataSelectActivity activity;

    ExitOkListener(DataSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.alertDialog = null;
        CloneProtOldPhoneAgent.getInstance().cancelClone();
        BackupManager.getInstance().reset();
        activity.finish();
    }
}
