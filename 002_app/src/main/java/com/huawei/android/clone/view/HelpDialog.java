/*
 * Builds and shows a help dialog telling the user to open the clone app on the other phone. The
 * app's name is filled into the tip text.
 */
package com.huawei.android.clone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.brarodor.android.clone.R;

/**
 * Help shown from the connect and search screens when the phones do not find each other: it tells
 * the user to open the clone app on the other phone and follow its steps.
 */
public class HelpDialog {
    private final Context context;

    /**
     * Only the most recent dialog is kept, and dismiss closes that one.
     */
    private AlertDialog dialog;

    public HelpDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows the dialog unless the owning activity is already finishing.
     */
    public void show() {
        // A dialog shown on a finishing activity has no window to attach to, so nothing is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The app name string fills the placeholder in the tip.
        String message = context.getString(R.string.confirm_tips1_new,
            context.getString(R.string.phone_clone_app_name));
        // A new dialog is built on every call, and the button only closes it.
        dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.help)
            .setMessage(message)
            .setPositiveButton(R.string.know_btn, (d, which) -> d.dismiss())
            .create();
        dialog.show();
    }

    public void dismiss() {
        // Calling this before show, or twice, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
