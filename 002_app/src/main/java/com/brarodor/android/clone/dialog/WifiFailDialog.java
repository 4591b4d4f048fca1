/*
 * Wraps one fixed help dialog for an activity; show builds a new dialog on each call, with a
 * single button that only closes it.
 */
package com.brarodor.android.clone.dialog;

import android.app.Activity;

import com.brarodor.android.clone.R;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;

/**
 * Help shown when the phones could not be connected over Wi-Fi.
 */
public class WifiFailDialog {
    private final Activity activity;

    public WifiFailDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // A finishing activity is skipped, since a dialog may not be shown on a window that is
        // closing.
        if (activity.isFinishing()) {
            return;
        }
        HwDialogCustom dialog = new HwDialogCustom(activity, R.style.CustomDialogTheme);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.connectwifi_fail_tip);
        dialog.setPositiveButton(R.string.know, null);
        dialog.show();
    }
}
