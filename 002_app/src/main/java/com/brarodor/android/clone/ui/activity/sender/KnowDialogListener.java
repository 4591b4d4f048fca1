/*
 * Closes the notice, commits the app screen's selection and then finishes the screen, so the picks
 * are committed before it closes.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.DialogInterface;

/**
 * "Got it" on the app data notice: the picks are kept and the app screen closes.
 */
class KnowDialogListener implements DialogInterface.OnClickListener {
    private final AppSelectActivity activity;

    KnowDialogListener(AppSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.commitSelection();
        activity.finish();
    }
}
