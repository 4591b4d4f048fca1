/*
 * Starts an upload of the module's files by its name without marking it finished; LogicMsg0Handler
 * does the same after setting the finished flag.
 */
package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The backup service has the files of a module ready: they are uploaded.
 */
class LogicMsg28Handler implements ExecuteBackupActivity.LogicHandler {
    private final ExecuteBackupActivity activity;

    LogicMsg28Handler(ExecuteBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(LogicDataInfo logicInfo) {
        activity.startUpload(logicInfo.getLogicName(), logicInfo);
    }
}
