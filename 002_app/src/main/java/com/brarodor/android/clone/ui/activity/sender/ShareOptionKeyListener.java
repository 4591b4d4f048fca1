/*
 * Makes the Back key close the invite dialog while leaving every other key to the dialog.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the invite dialog.
 */
class ShareOptionKeyListener implements DialogInterface.OnKeyListener {
    private final SearchWifiFailActivity activity;

    ShareOptionKeyListener(SearchWifiFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false lets the dialog handle all keys other than Back.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Back is consumed on both down and up, but the dialog closes only on up, so one press
        // closes it once.
        if (event.getAction() == KeyEvent.ACTION_UP && activity.dialog != null) {
            activity.dialog.dismiss();
        }
        return true;
    }
}
