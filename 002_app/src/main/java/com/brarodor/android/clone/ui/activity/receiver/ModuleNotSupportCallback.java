/*
 * Ends a module as unsupported: result code 68, finished, failed, then handed to finishModule.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The service cannot restore the module's data on this phone (code 68): the module ends as failed
 * and the next one is restored.
 */
class ModuleNotSupportCallback implements ExecuteActivity.LogicCallback {
    private static final int CODE_NOT_SUPPORTED = 68;

    private final ExecuteActivity activity;

    ModuleNotSupportCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogicResult(LogicDataInfo result) {
        // Same end state as ModuleFinishCallback, but success is false whatever the counts, and
        // the code records the reason.
        result.setResultCode(CODE_NOT_SUPPORTED);
        result.setFinished(true);
        result.setStatus(4);
        result.setSuccess(false);
        activity.adapter.notifyDataSetChanged();
        activity.finishModule(result);
    }
}
