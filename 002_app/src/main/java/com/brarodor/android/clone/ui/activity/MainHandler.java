/*
 * Turns the update check's start and end messages into the start screen's progress dialog. Posts
 * from any thread land on the main looper. Start calls showUpdateDialog; done dismisses
 * progressDialog only if it is still showing.
 */
package com.brarodor.android.clone.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.ui.logic.BackupTask;

import java.lang.ref.WeakReference;

/**
 * Start screen's handler for the update check: a progress dialog while it runs.
 */
class MainHandler extends Handler {
    /**
     * Weak, so a message still queued after the screen is gone does not hold it; a cleared
     * reference drops the message.
     */
    private final WeakReference<MainActivity> activityRef;

    MainHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity activity = activityRef.get();
        // A finishing screen gets no dialog changes, so nothing is shown on a screen that is
        // closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == BackupTask.MSG_CHECK_STARTED) {
            activity.showUpdateDialog();
        } else if (msg.what == BackupTask.MSG_CHECK_DONE) {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }
    }
}
