/*
 * Leaves the receiving screen after the not-installed warning is confirmed.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

/**
 * OK on "some apps are not installed, leave anyway?": the receiving screen closes.
 */
class NotInstalledConfirmListener implements DialogInterface.OnClickListener {
    private final ExecuteActivity activity;

    NotInstalledConfirmListener(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // exitAfterRestore runs after the dismissal.
        activity.exitAfterRestore();
    }
}
