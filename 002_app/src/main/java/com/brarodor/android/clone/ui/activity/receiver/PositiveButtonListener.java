/*
 * Closes the receiving screen's error dialog, shows the failed result if none is shown yet, and
 * stops the clone service.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

/**
 * OK on the receiving screen's error dialog: the clone stops and the failed result is shown.
 */
class PositiveButtonListener implements DialogInterface.OnClickListener {
    private final ExecuteActivity activity;

    PositiveButtonListener(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.dialog = null;
        // Skipped when a result is already shown, so the result screen is not replaced.
        if (!activity.resultShown) {
            activity.showFailUI();
        }
        // Runs in both cases, after the failed result appears.
        activity.stopCloneService();
    }
}
