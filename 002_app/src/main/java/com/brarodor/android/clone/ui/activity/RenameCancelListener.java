/*
 * Handles cancel on the rename or location dialog by passing it to the start screen.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Cancel on the rename or the location dialog closes it (a name stays as it was).
 */
class RenameCancelListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    private final Dialog dialog;

    RenameCancelListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Passes the Dialog stored at construction, not the DialogInterface given here, to
        // MainActivity.access$3000; RenameConfirmListener makes the same call after an accepted
        // name.
        MainActivity.access$3000(activity, dialog);
    }
}
