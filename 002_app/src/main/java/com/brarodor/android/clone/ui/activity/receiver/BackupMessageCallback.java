/*
 * Turns the service's item progress within one module into the overall receiving percent.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The service's progress within the module it restores: the overall percent moves on by the
 * module's share.
 */
class BackupMessageCallback implements ExecuteActivity.LogicCallback {
    private final ExecuteActivity activity;

    BackupMessageCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogicResult(LogicDataInfo result) {
        int modules = activity.transferManager.getTotalCount();
        // No module count gives no percent, and returning here also avoids a division by zero.
        if (modules <= 0) {
            return;
        }
        // Example: 2 of 5 modules done, item 30 of 60: share 0.5, percent (2 + 0.5) * 100 / 5 =
        // 50. min caps share at 1, so an index past the total counts as one whole module. A total
        // of 0 counts as share 0.
        double share = result.getTotal() > 0 ? (double) result.getCurrentIndex() / result.getTotal() : 0d;
        activity.updatePercent((activity.moduleStats.getFinishedCount() + Math.min(1d, share)) * 100d / modules);
    }
}
