/*
 * Mirror of the cancel listener for the OK button: the dialog itself goes to onConfirm, which
 * decides whether it closes.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;

import com.brarodor.android.clone.ui.view.DialogActionListener;

/**
 * OK of a confirmation dialog: handed to the screen's listener with the dialog.
 */
class ConfirmPositiveListener implements DialogInterface.OnClickListener {
    private final DialogActionListener listener;

    private final Dialog dialog;

    ConfirmPositiveListener(BaseActivity activity, DialogActionListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        if (listener != null) {
            // With a listener set, nothing here dismisses the dialog; only a null listener closes
            // it directly.
            listener.onConfirm(dialog);
        } else {
            dialog.dismiss();
        }
    }
}
