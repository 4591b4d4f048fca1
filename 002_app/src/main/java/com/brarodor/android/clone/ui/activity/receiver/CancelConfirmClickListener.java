/*
 * Confirms stopping the receive: flags the cancel, cancels the clone and reports it through
 * ActionHelper.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

import com.brarodor.android.clone.action.ActionHelper;

/**
 * OK on "stop receiving?": the clone is cancelled.
 */
class CancelConfirmClickListener implements DialogInterface.OnClickListener {
    private final ExecuteActivity activity;

    CancelConfirmClickListener(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Set before cancelClone, so CloseServiceHandler, which checks importCancelled, chooses
        // the failed result.
        activity.importCancelled = true;
        activity.cancelClone();
        ActionHelper.onImportCancelled(activity.getApplicationContext());
    }
}
