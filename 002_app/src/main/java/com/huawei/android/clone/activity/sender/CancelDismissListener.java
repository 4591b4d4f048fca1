/*
 * Closes only the leave confirmation and clears the activity's reference to it. The search and the
 * progress dialog stay as they are.
 */
package com.huawei.android.clone.activity.sender;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * "Cancel" of the leave confirmation: closes the dialog and the search goes on.
 */
class CancelDismissListener implements DialogInterface.OnClickListener {
    private final OldDeviceActivity activity;

    CancelDismissListener(OldDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing the field lets the next back press build a fresh dialog rather than reuse a
        // dismissed one.
        if (activity.alertDialog != null) {
            activity.dismissDialog((Dialog) activity.alertDialog);
            activity.alertDialog = null;
        }
    }
}
