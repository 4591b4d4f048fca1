/*
 * Drives the app selection list of a backup. The select-all toggle flips between the adapter's
 * default app selection and an empty one, and the OK action is held back by a warning dialog
 * whenever any app data is checked. onOkClick shows that dialog instead of confirming, and only a
 * positive answer in onButtonClick, matched by dialog id 511, passes the confirmation to the
 * superclass. newInstance stores the module type under key_module_type in the arguments.
 */
package com.huawei.android.backup.base.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.android.backup.base.R;
import com.huawei.android.common.fragment.AbsAppModuleSelectFragment;

import app.backup2.DialogHelper;
import app.log.Logger;

public class BackupAppModuleSelectFragment extends AbsAppModuleSelectFragment {

    public static BackupAppModuleSelectFragment newInstance(int actionType) {
        Bundle args = new Bundle();
        args.putInt("key_module_type", actionType);
        BackupAppModuleSelectFragment fragment = new BackupAppModuleSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleSpecificMessage(Message message) {
    }

    @Override
    public void onSelectAllClick() {
        // allModulesChecked records which state the last tap set, so a second tap undoes the
        // first; in debug builds the data and apk counts are logged after each change.
        if (!allModulesChecked) {
            adapter.selectDefaultApps();
            if (Logger.isDebugEnabled()) {
                Logger.debug("BackupAppModuleSelectFragment", " checkedDta: " + adapter.getAppDataCheckedCount());
                Logger.debug("BackupAppModuleSelectFragment", " checkedapk: " + adapter.getCheckedApkCount());
            }
            allModulesChecked = true;
        } else {
            adapter.clearSelection();
            if (Logger.isDebugEnabled()) {
                Logger.debug("BackupAppModuleSelectFragment", " checkedDta: " + adapter.getAppDataCheckedCount());
                Logger.debug("BackupAppModuleSelectFragment", " checkedapk: " + adapter.getCheckedApkCount());
            }
            allModulesChecked = false;
        }
    }

    public void refreshViews() {
    }


    public void initAdapter(Bundle bundle) {
        setupAdapter();
    }

    // Warns that application data is selected; 511 identifies this dialog.
    private void showDataAlertDialog() {
        // Inflated with no parent, so the layout's root parameters are not taken from a container.
        View alertConentView = LayoutInflater.from(activity).inflate(R.layout.dlg_app_data_alert, null);
        DialogHelper.showViewDialog(activity, getString(R.string.dialog_title),
                alertConentView, this, 511, getString(R.string.btn_ok), getString(R.string.cancel), false, false);
    }

    @Override
    public void onOkClick() {
        // With no app data checked, for example only apks selected, the count is 0 and
        // confirmation goes straight to the superclass without a dialog.
        boolean isAppDataCheckedCount = adapter.getAppDataCheckedCount() > 0;
        if (isAppDataCheckedCount) {
            showDataAlertDialog();
        } else {
            super.onOkClick();
        }
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        if (dialogId == 511) {
            // Cancel or any other button leaves the selection screen as it is.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                super.onOkClick();
            }
        }
    }

    @Override
    public void onDialogDismiss(int dialogId) {
    }
}
