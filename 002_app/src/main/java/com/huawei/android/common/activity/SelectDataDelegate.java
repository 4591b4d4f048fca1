/*
 * Redraws the selection grid of its screen on the main thread, once for each message received.
 */
package com.huawei.android.common.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Brings events of the local backup selection onto the UI thread of its screen: each message
 * redraws the grid with the current selection. The screen is held weakly, so queued messages do
 * not keep a finished screen alive.
 */
public class SelectDataDelegate extends Handler {
    private final WeakReference<GridSelectDataActivity> activityRef;

    public SelectDataDelegate(GridSelectDataActivity activity) {
        // Bound to the main looper, so the redraw happens on the UI thread even when the sender is
        // a worker thread.
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<GridSelectDataActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        GridSelectDataActivity activity = activityRef.get();
        // The message's content is ignored, so any message simply means "refresh".
        if (activity != null && !activity.isFinishing()) {
            activity.refreshGridState();
        }
    }
}
