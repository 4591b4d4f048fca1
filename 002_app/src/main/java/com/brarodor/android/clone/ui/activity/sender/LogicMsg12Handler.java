/*
 * Reports a service error to the sending screen, naming the failed module, and leaves the module's
 * data unchanged.
 */
package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The backup service failed on a module: sending stops with an error.
 */
class LogicMsg12Handler implements ExecuteBackupActivity.LogicHandler {
    private final ExecuteBackupActivity activity;

    LogicMsg12Handler(ExecuteBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(LogicDataInfo logicInfo) {
        activity.onServiceError(logicInfo.getLogicName());
    }
}
