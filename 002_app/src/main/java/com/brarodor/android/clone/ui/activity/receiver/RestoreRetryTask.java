/*
 * Runs a delayed restore retry: when the timer fires, the stored module and transfer info are
 * handed back to the receiving screen's startRestore2.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.ui.model.AppListItem;

import java.util.TimerTask;

/**
 * A restore tried again a moment after the backup service was bound anew, on the main thread.
 */
class RestoreRetryTask extends TimerTask {
    private final ExecuteActivity activity;

    private final AppListItem module;

    private final CloneProtDataDefine.OneFileTransfedInfo info;

    RestoreRetryTask(ExecuteActivity activity, AppListItem module, CloneProtDataDefine.OneFileTransfedInfo info) {
        this.activity = activity;
        this.module = module;
        this.info = info;
    }

    @Override
    public void run() {
        // A TimerTask runs on the timer's own thread, so the retry is posted to the UI thread,
        // where the activity's views and state may be touched.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the screen is closing by the time the timer fires, the retry is dropped.
                if (!activity.isFinishing()) {
                    activity.startRestore2(module, info);
                }
            }
        });
    }
}
