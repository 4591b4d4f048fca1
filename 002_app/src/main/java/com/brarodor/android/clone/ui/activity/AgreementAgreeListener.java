/*
 * Writes back into MainActivity's fields: agreementShown and its stored preference take the
 * opposite of the box's state, and authShown decides the next step.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Agree on the user agreement dialog. With the box checked the agreement is not shown again. The
 * permission notice follows if it is still due, else the update check.
 */
class AgreementAgreeListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    private final CheckBox dontAskAgain;

    private final Dialog dialog;

    AgreementAgreeListener(MainActivity activity, CheckBox dontAskAgain, Dialog dialog) {
        this.activity = activity;
        this.dontAskAgain = dontAskAgain;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Checked means do not show again, so the stored flag is the inverse: a checked box stores
        // false.
        activity.agreementShown = !dontAskAgain.isChecked();
        activity.deviceInfoPrefs.putBoolean("show_agreement_dialog", activity.agreementShown);
        // The dialog is closed before the next dialog or check starts, so two dialogs are never on
        // screen together.
        dialog.dismiss();
        if (activity.authShown) {
            activity.showAuthDialogForced();
        } else {
            activity.checkUpdate();
        }
    }
}
