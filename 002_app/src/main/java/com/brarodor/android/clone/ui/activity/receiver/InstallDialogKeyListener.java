/*
 * Makes Back close the waiting screen's invite dialog.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the waiting screen's invite dialog.
 */
class InstallDialogKeyListener implements DialogInterface.OnKeyListener {
    private final WaitConnectActivity activity;

    InstallDialogKeyListener(WaitConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Other keys return false, so the dialog handles them as usual.
            return false;
        }
        // Both down and up of Back are consumed, but only the up closes, so one press closes the
        // dialog once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            activity.dismissDialog();
        }
        return true;
    }
}
