/*
 * Advances one module's restored-item count by one and redraws the receiving screen's list.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The service restored one more item of a module.
 */
class RestoreFileCompletedCallback implements ExecuteActivity.LogicCallback {
    private final ExecuteActivity activity;

    RestoreFileCompletedCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogicResult(LogicDataInfo result) {
        // The count is capped at the total, or at 1 when the total is 0 or less: with total 3 and
        // count 3 it stays 3, and with total 0 the first report gives 1.
        result.setSuccessCount(Math.min(result.getSuccessCount() + 1, Math.max(result.getTotal(), 1)));
        activity.adapter.notifyDataSetChanged();
    }
}
