/*
 * Reacts to the clone service's close on the receiving screen. It dismisses the progress dialog,
 * then shows the failed result after a cancel or service error, or finishes the screen once a
 * result is shown.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The clone service has been closed (1105) or did not close (1106): after a cancel or an error
 * the failed result is shown, otherwise the receiving screen closes.
 */
class CloseServiceHandler extends Handler {
    private final WeakReference<ExecuteActivity> activityRef;

    CloseServiceHandler(ExecuteActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ExecuteActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Dismissed in every case, before the state flags are read.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // A cancel or error with no result yet shows the failure screen; no finish, so the screen
        // stays open.
        if ((activity.importCancelled || activity.serviceError) && !activity.resultShown) {
            activity.showFailUI();
        } else if (activity.resultShown && !activity.settingsRestoring) {
            activity.finish();
        }
    }
}
