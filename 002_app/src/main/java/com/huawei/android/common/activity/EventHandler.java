/*
 * Passes the messages of a backup or restore run to its screen on the main thread and drops them
 * once the screen is gone or finishing.
 */
package com.huawei.android.common.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Brings messages of a local backup or restore run onto the UI thread of its screen, which
 * updates its rows from them. The screen is held weakly, so queued messages do not keep a finished
 * screen alive.
 */
public class EventHandler extends Handler {
    private final WeakReference<ExecuteActivity> activityRef;

    public EventHandler(ExecuteActivity activity) {
        // The main looper means the screen is updated on the UI thread, whichever thread sent the
        // message.
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<ExecuteActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ExecuteActivity activity = activityRef.get();
        // Messages that arrive after the screen is collected, or while it is finishing, are
        // dropped.
        if (activity != null && !activity.isFinishing()) {
            activity.dispatchMessage(msg);
        }
    }
}
