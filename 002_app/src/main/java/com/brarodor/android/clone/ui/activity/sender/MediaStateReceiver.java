/*
 * Turns any broadcast it receives into a service error on the sending screen, without checking the
 * intent's action. It passes the path of the intent's data URI, or null when the intent carries
 * none.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The storage being sent from went away (removed, unmounted or shared): sending stops with an
 * error.
 */
class MediaStateReceiver extends BroadcastReceiver {
    private final ExecuteBackupActivity activity;

    MediaStateReceiver(ExecuteBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onServiceError(intent.getData() == null ? null : intent.getData().getPath());
    }
}
