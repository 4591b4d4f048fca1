/*
 * Closes the waiting screen's notice or exit-question dialog and changes nothing else.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

/**
 * "Got it" on the waiting screen's notice, or cancel on its exit question, closes the dialog.
 */
class ConfirmKnowListener implements DialogInterface.OnClickListener {
    private final WaitConnectActivity activity;

    ConfirmKnowListener(WaitConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike CancelClickListener, the wake lock is not taken again.
        activity.dismissDialog();
    }
}
