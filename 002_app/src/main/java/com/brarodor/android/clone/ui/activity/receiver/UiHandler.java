/*
 * Passes every message to the receiving screen's handleLogicMessage on the main looper, so restore
 * reports are handled where views may be touched.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The receiving screen's handler for the backup service's restore reports.
 */
class UiHandler extends Handler {
    private final WeakReference<ExecuteActivity> activityRef;

    UiHandler(ExecuteActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ExecuteActivity activity = activityRef.get();
        // The message is dropped if the screen is gone, finishing, or still has a null
        // moduleStates, so handleLogicMessage never runs without its state list.
        if (activity != null && !activity.isFinishing() && activity.moduleStates != null) {
            activity.handleLogicMessage(msg);
        }
    }
}
