/*
 * Restarts the app from its launcher entry and finishes the current screen.
 */
package com.brarodor.android.clone.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK of the "restart the app" dialog: the app starts over from its launch screen.
 */
class RestartClickListener implements DialogInterface.OnClickListener {
    private final BaseActivity activity;

    RestartClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The launcher intent can be null when the package declares no launch activity; then
        // nothing new is started.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK lets the launch stand apart from this screen's task; CLEAR_TOP removes
            // screens above an existing launch screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        // Runs even without a launch intent, so the current screen always closes.
        activity.finish();
    }
}
