/*
 * Click listener for the decline button; it closes the dialog before finishing, so the dialog does
 * not outlive its activity's window.
 */
package com.brarodor.android.clone.ui.activity;

import android.content.DialogInterface;

/**
 * Declining the user agreement leaves the app.
 */
class AgreementCancelListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    AgreementCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
