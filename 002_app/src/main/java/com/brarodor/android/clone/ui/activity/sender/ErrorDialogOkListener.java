/*
 * Closes the dialog, clears isDialogShowing before refreshFailedUI runs, and switches the sending
 * screen to its failed state.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.DialogInterface;

/**
 * OK on the sending screen's error dialog: the failed result is shown.
 */
class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    private final ExecuteBackupActivity activity;

    ErrorDialogOkListener(ExecuteBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.isDialogShowing = false;
        activity.refreshFailedUI();
    }
}
