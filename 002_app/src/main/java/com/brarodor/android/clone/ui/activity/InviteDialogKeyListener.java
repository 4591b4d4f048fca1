/*
 * Key listener that asks MainActivity to close its invite dialog rather than closing it here.
 */
package com.brarodor.android.clone.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the invite dialog.
 */
class InviteDialogKeyListener implements DialogInterface.OnKeyListener {
    private final MainActivity activity;

    InviteDialogKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            activity.dismissInviteDialog();
            return true;
        }
        // The back key's down event is consumed too, so the dialog's own back handling never runs;
        // other keys pass on as usual.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
