/*
 * Handles the negative button by touching only the activity's deleteDialog, never apkList or
 * selectedCount.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.DialogInterface;

/**
 * "Cancel" of the delete confirmation: closes the dialog and keeps the selection.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {
    private final UnerectedApkActivity activity;

    CancelDeleteListener(UnerectedApkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog field may be unset, so it is checked before dismissing.
        if (activity.deleteDialog != null) {
            activity.deleteDialog.dismiss();
        }
    }
}
