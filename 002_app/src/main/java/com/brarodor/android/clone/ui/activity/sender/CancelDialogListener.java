/*
 * Closes the waiting dialog, sets the screen's alertDialog to null so it no longer points at a
 * closed dialog, and hides the progress indicator.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.DialogInterface;

/**
 * Cancel on the data screen's waiting dialog: the dialog closes and sending is not started.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    private final DataSelectActivity activity;

    CancelDialogListener(DataSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.alertDialog = null;
        activity.dismissProgress();
    }
}
