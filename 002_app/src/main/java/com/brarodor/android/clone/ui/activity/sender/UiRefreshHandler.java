/*
 * Delivers the backup service's module reports to the sending screen on the main thread.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The sending screen's handler for the backup service's reports on each module.
 */
class UiRefreshHandler extends Handler {
    /**
     * A weak reference, so messages still queued do not keep a closed screen in memory.
     */
    private final WeakReference<ExecuteBackupActivity> activityRef;

    UiRefreshHandler(ExecuteBackupActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ExecuteBackupActivity activity = activityRef.get();
        // Messages that arrive after the screen is collected or finishing are dropped without
        // being handled.
        if (activity != null && !activity.isFinishing()) {
            activity.handleLogicMessage(msg);
        }
    }
}
