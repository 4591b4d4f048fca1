/*
 * Marks a module as receiving and scrolls the list to it.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The service reports a module being received: its row shows so and the list follows it.
 */
class ModuleReceiveCallback implements ExecuteActivity.LogicCallback {
    private final ExecuteActivity activity;

    ModuleReceiveCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogicResult(LogicDataInfo result) {
        // 1 equals CloneCallbackHandler's STATUS_RECEIVING.
        result.setStatus(1);
        activity.adapter.notifyDataSetChanged();
        // Same scroll call as CloneCallbackHandler's item-start event.
        activity.scrollToModule(3, result.getLogicName());
    }
}
