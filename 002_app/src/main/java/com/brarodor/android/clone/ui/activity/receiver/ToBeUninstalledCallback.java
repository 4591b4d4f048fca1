/*
 * Marks a received app's entry as not installed, sets its status to 3 and redraws the receiving
 * screen's list so the row shows the change.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The service removes an older copy of a received app before installing it.
 */
class ToBeUninstalledCallback implements ExecuteActivity.LogicCallback {
    private final ExecuteActivity activity;

    ToBeUninstalledCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogicResult(LogicDataInfo result) {
        result.setInstalled(false);
        result.setStatus(3);
        activity.adapter.notifyDataSetChanged();
    }
}
