/*
 * Broadcast receiver that reports the intent's data path to the receiving screen as a service
 * error.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The storage was shared to a computer, so nothing can be restored to it: the restore stops with
 * an error.
 */
class MediaSharedReceiver extends BroadcastReceiver {
    private final ExecuteActivity activity;

    MediaSharedReceiver(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without data in the intent, onServiceError gets null.
        activity.onServiceError(intent.getData() == null ? null : intent.getData().getPath());
    }
}
