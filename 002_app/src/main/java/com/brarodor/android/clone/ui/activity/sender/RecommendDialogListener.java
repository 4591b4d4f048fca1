/*
 * Handles OK on the recommendation dialog by closing it and giving up the activity's wake lock.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.DialogInterface;

/**
 * OK on "recommended picks": every app is picked as its version on the other phone suggests.
 */
class RecommendDialogListener implements DialogInterface.OnClickListener {
    private final AppSelectActivity activity;

    RecommendDialogListener(AppSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored; any click closes the dialog before the wake lock is
        // released.
        dialog.dismiss();
        activity.releaseWakeLock();
    }
}
