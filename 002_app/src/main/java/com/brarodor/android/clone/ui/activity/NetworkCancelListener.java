/*
 * Closes the network dialog and clears the start screen's launching flag.
 */
package com.brarodor.android.clone.ui.activity;

import android.content.DialogInterface;

/**
 * Cancel on the network dialog closes it; the new-phone role is not started.
 */
class NetworkCancelListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    NetworkCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dismissing alone would leave launching true; every cancel resets it.
        activity.launching = false;
    }
}
