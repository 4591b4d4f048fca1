/*
 * Passes the dialog itself to onCancel, so the listener can close it or keep it; with no listener
 * set, the dialog just closes.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;

import com.brarodor.android.clone.ui.view.DialogActionListener;

/**
 * Cancel of a confirmation dialog: handed to the screen's listener with the dialog.
 */
class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    private final DialogActionListener listener;

    private final Dialog dialog;

    ConfirmNegativeListener(BaseActivity activity, DialogActionListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        if (listener != null) {
            // With a listener set, this class never dismisses the dialog; that is left to the
            // listener.
            listener.onCancel(dialog);
        } else {
            dialog.dismiss();
        }
    }
}
