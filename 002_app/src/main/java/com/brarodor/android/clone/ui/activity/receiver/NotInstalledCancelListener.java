package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

/**
 * Cancel on "some apps are not installed, leave anyway?": the user stays to install them.
 */
class NotInstalledCancelListener implements DialogInterface.OnClickListener {
    private final ExecuteActivity activity;

    NotInstalledCancelListener(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.dialog = null;
    }
}
