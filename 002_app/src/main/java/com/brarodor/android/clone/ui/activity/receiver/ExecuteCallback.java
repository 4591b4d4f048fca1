/*
 * Starts the restore of what has already arrived once the screen is bound to the backup service.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.activity.BaseActivity;

/**
 * Once the receiving screen is connected to the backup service, what has already arrived is
 * restored.
 */
class ExecuteCallback implements BaseActivity.ActionCallback {
    private final ExecuteActivity activity;

    ExecuteCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        // As the activity's callback, this runs from RemoteServiceConnection after registration
        // and initUICache.
        activity.startRestore();
    }
}
