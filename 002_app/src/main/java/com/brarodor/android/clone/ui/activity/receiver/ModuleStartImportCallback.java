/*
 * Sets a module's status to 3 and refreshes the list.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The service began restoring a module, or an app of it waits to be installed.
 */
class ModuleStartImportCallback implements ExecuteActivity.LogicCallback {
    private final ExecuteActivity activity;

    ModuleStartImportCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogicResult(LogicDataInfo result) {
        // 3 lies between waiting (2) and finished (4); the file event only raises statuses below
        // 2, so it leaves 3 alone.
        result.setStatus(3);
        activity.adapter.notifyDataSetChanged();
    }
}
