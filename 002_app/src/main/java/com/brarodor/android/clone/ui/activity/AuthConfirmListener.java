/*
 * Writes authShown on MainActivity and its stored preference, then closes the dialog before the
 * update check starts.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * "Got it" on the permission notice. With the box checked the notice is not shown again; the
 * update check follows.
 */
class AuthConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    private final CheckBox dontAskAgain;

    private final Dialog dialog;

    AuthConfirmListener(MainActivity activity, CheckBox dontAskAgain, Dialog dialog) {
        this.activity = activity;
        this.dontAskAgain = dontAskAgain;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Inverted like the agreement flag: a checked box stores false under show_AUTH_dialog, and
        // AgreementAgreeListener reads authShown to decide whether this notice comes next.
        activity.authShown = !dontAskAgain.isChecked();
        activity.deviceInfoPrefs.putBoolean("show_AUTH_dialog", activity.authShown);
        dialog.dismiss();
        activity.checkUpdate();
    }
}
