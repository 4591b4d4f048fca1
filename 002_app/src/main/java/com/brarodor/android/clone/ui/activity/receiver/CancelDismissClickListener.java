/*
 * Closes the "stop receiving?" dialog and clears the activity's reference to it.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

/**
 * Cancel on "stop receiving?": receiving goes on.
 */
class CancelDismissClickListener implements DialogInterface.OnClickListener {
    private final ExecuteActivity activity;

    CancelDismissClickListener(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The reference is cleared so the dismissed dialog is not held.
        activity.cancelDialog = null;
    }
}
