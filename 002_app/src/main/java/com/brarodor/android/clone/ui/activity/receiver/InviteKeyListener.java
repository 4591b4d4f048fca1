/*
 * Makes Back close the "cannot connect" screen's invite dialog.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the "cannot connect" screen's invite dialog.
 */
class InviteKeyListener implements DialogInterface.OnKeyListener {
    private final WaitConnectWifiFailAcitivty activity;

    InviteKeyListener(WaitConnectWifiFailAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Other keys return false and keep their usual handling.
            return false;
        }
        // Back is consumed on down and up; only the up closes, and only when a dialog exists.
        if (event.getAction() == KeyEvent.ACTION_UP && activity.inviteDialog != null) {
            activity.inviteDialog.dismiss();
        }
        return true;
    }
}
