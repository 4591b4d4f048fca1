/*
 * Closes the waiting screen's dialog and takes the wake lock again.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

/**
 * Cancel on the waiting screen's dialog: the dialog closes and the search starts over.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    private final WaitConnectActivity activity;

    CancelClickListener(WaitConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        // The same two steps ProtocolHandler runs for its codes 12 and 14.
        activity.acquireWakeLock();
    }
}
