/*
 * Leaves the old-phone search screen. It closes the confirmation and progress dialogs, stops the
 * Wi-Fi scan and the old-device logic, and then finishes the activity.
 */
package com.huawei.android.clone.activity.sender;

import android.app.Dialog;
import android.content.DialogInterface;

import app.transfer.OldDeviceLogic;

/**
 * "OK" of the leave confirmation on the old-phone search screen: stops the search and the
 * connection to the new phone, then closes the screen.
 */
class CancelConfirmListener implements DialogInterface.OnClickListener {
    private final OldDeviceActivity activity;

    CancelConfirmListener(OldDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing the field after dismissing keeps a later dismiss from reaching a dialog that is
        // already gone.
        if (activity.alertDialog != null) {
            activity.dismissDialog((Dialog) activity.alertDialog);
            activity.alertDialog = null;
        }
        activity.dismissProgressDialog();
        // Both the scan and the connection logic are stopped before finish, so neither keeps
        // running after the screen has closed.
        OldDeviceLogic.getInstance().shutdownScanWifi();
        OldDeviceLogic.getInstance().stopOldDevice();
        activity.finish();
    }
}
