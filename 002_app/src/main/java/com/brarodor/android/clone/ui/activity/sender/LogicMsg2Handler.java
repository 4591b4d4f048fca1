/*
 * Stores the module now being prepared as currentModuleName before redrawing the preparing state,
 * so the refresh reads the new module.
 */
package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The backup service began a module: the state line shows what is being prepared.
 */
class LogicMsg2Handler implements ExecuteBackupActivity.LogicHandler {
    private final ExecuteBackupActivity activity;

    LogicMsg2Handler(ExecuteBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(LogicDataInfo logicInfo) {
        activity.currentModuleName = logicInfo.getLogicName();
        activity.refreshPreparingState();
    }
}
