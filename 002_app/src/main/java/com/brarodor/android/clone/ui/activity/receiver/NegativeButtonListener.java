/*
 * Closes the receiving screen's notice and clears the activity's dialog reference.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

/**
 * Cancel on the receiving screen's notice (or on its not-installed apps question) closes it.
 */
class NegativeButtonListener implements DialogInterface.OnClickListener {
    private final ExecuteActivity activity;

    NegativeButtonListener(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The same field PositiveButtonListener clears.
        activity.dialog = null;
    }
}
