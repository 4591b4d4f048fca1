/*
 * Ends a restored module, judges its success from the counts and passes it to finishModule.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The service finished restoring a module: it succeeded when every item went in. The next waiting
 * module is restored.
 */
class ModuleFinishCallback implements ExecuteActivity.LogicCallback {
    private final ExecuteActivity activity;

    ModuleFinishCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogicResult(LogicDataInfo result) {
        result.setFinished(true);
        // 4 is the finished status; CloneCallbackHandler's file event never lowers it.
        result.setStatus(4);
        // Example: 10 of 10 items gives success, 9 of 10 does not. A total of 0 always counts as
        // success.
        result.setSuccess(result.getSuccessCount() >= result.getTotal());
        activity.adapter.notifyDataSetChanged();
        // The row is refreshed before finishModule moves on.
        activity.finishModule(result);
    }
}
