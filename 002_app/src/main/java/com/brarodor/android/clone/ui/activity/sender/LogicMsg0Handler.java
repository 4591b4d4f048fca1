/*
 * Marks the module finished and starts its upload under the module's own name; setFinished runs
 * first, so startUpload gets info that is already marked finished.
 */
package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The backup service finished a module: its backup goes up.
 */
class LogicMsg0Handler implements ExecuteBackupActivity.LogicHandler {
    private final ExecuteBackupActivity activity;

    LogicMsg0Handler(ExecuteBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(LogicDataInfo logicInfo) {
        logicInfo.setFinished(true);
        activity.startUpload(logicInfo.getLogicName(), logicInfo);
    }
}
