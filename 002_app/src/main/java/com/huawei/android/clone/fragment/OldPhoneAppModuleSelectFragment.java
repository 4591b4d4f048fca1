/*
 * Lets the old device choose which apps to clone, adding to AbsAppModuleSelectFragment a
 * select-all toggle, handling for dialogs 508 and 554, and the rule for showing data sizes.
 */
package com.huawei.android.clone.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.huawei.android.common.fragment.AbsAppModuleSelectFragment;

import app.log.Logger2;

import app.transfer.OldDeviceLogic;

import app.clone2.CloneUiUtil;

/**
 * Fragment for selecting apps to be cloned in old device.
 *
 */
public class OldPhoneAppModuleSelectFragment extends AbsAppModuleSelectFragment {
    /**
     * Stores the module type and whether selection is allowed in the arguments under these two
     * keys.
     */
    public static OldPhoneAppModuleSelectFragment newInstance(int moduleType, boolean supportSelect) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_module_type", moduleType);
        bundle.putBoolean("key_module_check_state", supportSelect);
        OldPhoneAppModuleSelectFragment fragment = new OldPhoneAppModuleSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void handleSpecificMessage(Message message) {
    }

    @Override
    public void onSelectAllClick() {
        // Not all checked selects the default apps, which may not be every app; otherwise the
        // selection is cleared. The flag flips either way.
        if (!allModulesChecked) {
            adapter.selectDefaultApps();
            allModulesChecked = true;
        } else {
            adapter.clearSelection();
            allModulesChecked = false;
        }
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        super.onButtonClick(dialogId, view, which);
        // A positive answer to dialog 508 stops the old device and then closes the activity; a
        // positive answer to dialog 554 calls swapCurrentAndTarget.
        if (dialogId == 508 && which == DialogInterface.BUTTON_POSITIVE) {
            OldDeviceLogic.getInstance().stopOldDevice();
            Activity activity = this.activity;
            if (activity != null) {
                activity.finish();
            }
        }
        if (dialogId == 554 && which == DialogInterface.BUTTON_POSITIVE) {
            swapCurrentAndTarget();
        }
    }

    @Override
    public void updateShowSizeFlag() {
        boolean supportDataFlag = CloneUiUtil.isSingleModuleSupported();
        // Sizes are shown only when the new phone supports app data and single modules are
        // supported.
        showSize = dataSource.isNewPhoneAppDataSupported() && supportDataFlag;
        Logger2.i("OldPhoneAppModuleSelectFragment", "setSupportDataFlag: ", dataSource.isNewPhoneAppDataSupported(), " / ",
                supportDataFlag);
    }

    @Override
    public void refreshView() {
        super.refreshView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
