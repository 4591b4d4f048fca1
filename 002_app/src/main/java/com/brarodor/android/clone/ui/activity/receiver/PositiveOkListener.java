/*
 * Closes the waiting screen's error dialog, stops discovery and calls fetchModuleInfo.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

/**
 * OK on the waiting screen's error dialog: the connection attempt is over and the screen closes.
 */
class PositiveOkListener implements DialogInterface.OnClickListener {
    private final WaitConnectActivity activity;

    PositiveOkListener(WaitConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        // Unlike ExitConfirmListener, ConnectionManager is not reset here.
        activity.stopDiscovery();
        activity.fetchModuleInfo();
    }
}
