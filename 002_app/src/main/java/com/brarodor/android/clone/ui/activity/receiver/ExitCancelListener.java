package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

/**
 * Cancel on "leave?": the waiting goes on.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {
    private final WaitConnectActivity activity;

    ExitCancelListener(WaitConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
    }
}
