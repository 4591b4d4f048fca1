/*
 * Only closes the dialog and sets the screen's alertDialog to null; the connection and the
 * selection stay as they were.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.DialogInterface;

/**
 * Cancel on "leave the clone?": the data screen stays.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {
    private final DataSelectActivity activity;

    ExitCancelListener(DataSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.alertDialog = null;
    }
}
