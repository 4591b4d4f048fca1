package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The service is installing a received app.
 */
class ToBeInstalledCallback implements ExecuteActivity.LogicCallback {
    private final ExecuteActivity activity;

    ToBeInstalledCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogicResult(LogicDataInfo result) {
        result.setStatus(3);
        activity.adapter.notifyDataSetChanged();
    }
}
