/*
 * Click listener that keeps the activity and the dialog it belongs to; on OK it first hands both
 * to MainActivity.access$3000 and then opens the location settings.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * OK on the location dialog: the location settings are shown.
 */
class LocationConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    private final Dialog dialog;

    LocationConfirmListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        MainActivity.access$3000(activity, dialog);
        activity.openLocationSettings();
    }
}
