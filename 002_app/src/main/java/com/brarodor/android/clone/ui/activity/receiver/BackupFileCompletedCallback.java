/*
 * Marks the reported module's state completed and refreshes the receiving list.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The service has set aside the phone's own copy of a module's data before restoring over it.
 */
class BackupFileCompletedCallback implements ExecuteActivity.LogicCallback {
    private final ExecuteActivity activity;

    BackupFileCompletedCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogicResult(LogicDataInfo result) {
        // Only the passed state object changes; the adapter is told so its row redraws.
        result.setCompleted(true);
        activity.adapter.notifyDataSetChanged();
    }
}
