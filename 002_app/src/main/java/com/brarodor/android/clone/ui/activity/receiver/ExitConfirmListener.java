/*
 * Leaves the waiting screen after the user confirms exit.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;

import com.brarodor.android.clone.ui.logic.ConnectionManager;

/**
 * OK on "leave?": the hotspot closes, the protocol stops and the waiting screen closes.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final WaitConnectActivity activity;

    ExitConfirmListener(WaitConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        // Order: discovery stops, then the shared ConnectionManager resets, then fetchModuleInfo
        // runs. PositiveOkListener makes the same calls but without the reset.
        activity.stopDiscovery();
        ConnectionManager.getInstance().reset();
        activity.fetchModuleInfo();
    }
}
