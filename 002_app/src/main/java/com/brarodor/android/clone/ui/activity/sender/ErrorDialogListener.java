/*
 * Closes the dialog stored at construction, not the one passed to onClick, and then recomputes the
 * data screen's send button.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * OK on the data screen's error dialog closes it.
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {
    private final DataSelectActivity activity;

    private final Dialog dialog;

    ErrorDialogListener(DataSelectActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        dialog.dismiss();
        activity.updateSendButton();
    }
}
