/*
 * Handles OK on the rename dialog: the typed name is checked and the dialog is passed on only when
 * it is accepted.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * OK on the rename dialog: a valid name is stored and the dialog closes; an invalid one leaves
 * the dialog open with its warning.
 */
class RenameConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    private final Dialog dialog;

    RenameConfirmListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Read at click time from the activity's renameInput field.
        String name = activity.renameInput.getText().toString();
        // Only a true result from access$3100 leads to access$3000, the call cancel also makes;
        // false leaves the dialog as it is.
        if (MainActivity.access$3100(activity, name)) {
            MainActivity.access$3000(activity, dialog);
        }
    }
}
