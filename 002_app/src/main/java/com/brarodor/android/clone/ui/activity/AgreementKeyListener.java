/*
 * Key listener shared by two dialogs of MainActivity; the dialog to close is passed in rather than
 * taken from the callback.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the user agreement dialog or the permission notice declines it: the dialog closes and the
 * app leaves.
 */
class AgreementKeyListener implements DialogInterface.OnKeyListener {
    private final MainActivity activity;

    private final Dialog dialog;

    AgreementKeyListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Both the down and the up of back are consumed, so the default cancel never runs; only
        // the up closes, so one press acts once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            activity.finish();
        }
        return true;
    }
}
