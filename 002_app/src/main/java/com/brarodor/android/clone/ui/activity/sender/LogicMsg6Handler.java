/*
 * Only redraws the sending screen's preparing state; unlike LogicMsg2Handler, it leaves
 * currentModuleName as it was and ignores the data passed in.
 */
package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

/**
 * The backup service has backed up every module: only uploads are left.
 */
class LogicMsg6Handler implements ExecuteBackupActivity.LogicHandler {
    private final ExecuteBackupActivity activity;

    LogicMsg6Handler(ExecuteBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(LogicDataInfo logicInfo) {
        activity.refreshPreparingState();
    }
}
