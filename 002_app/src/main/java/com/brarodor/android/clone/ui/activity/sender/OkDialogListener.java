/*
 * Closes the dialog, clears the screen's alertDialog, resets BackupManager and finishes the data
 * screen; unlike ExitOkListener, it sends no cancel to the other phone.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.DialogInterface;

import com.brarodor.android.clone.ui.logic.BackupManager;

/**
 * OK on the "connection ended" dialog: the clone is over and the data screen closes.
 */
class OkDialogListener implements DialogInterface.OnClickListener {
    private final DataSelectActivity activity;

    OkDialogListener(DataSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.alertDialog = null;
        BackupManager.getInstance().reset();
        activity.finish();
    }
}
