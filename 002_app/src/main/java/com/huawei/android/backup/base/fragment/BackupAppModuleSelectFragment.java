package com.huawei.android.backup.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.adapter.BackupAppModuleAdapter;
import com.huawei.android.common.fragment.AbsAppModuleSelectFragment;
import com.huawei.android.common.util.DialogUtil;
import com.huawei.base.common.log.Logger;

/**
 * Backup app picker; going on with app data selected first needs the user to confirm in a dialog.
 */
public class BackupAppModuleSelectFragment extends AbsAppModuleSelectFragment implements DialogUtil.DialogCallback {

    public static BackupAppModuleSelectFragment newInstance(int actionType) {
        Bundle args = new Bundle();
        args.putInt("key_module_type", actionType);
        BackupAppModuleSelectFragment fragment = new BackupAppModuleSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void toggleSelectAll() {
        // The cached flag decides the direction and is flipped only after the adapter has changed.
        if (!isAllSelected) {
            adapter.selectAll();
            if (Logger.isDebugEnabled()) {
                Logger.debug("BackupAppModuleSelectFragment", " checkedDta: " + adapter.getCheckedDataCount());
                Logger.debug("BackupAppModuleSelectFragment", " checkedapk: " + adapter.getCheckedApkCount());
            }
            isAllSelected = true;
        } else {
            adapter.unselectAll();
            if (Logger.isDebugEnabled()) {
                Logger.debug("BackupAppModuleSelectFragment", " checkedDta: " + adapter.getCheckedDataCount());
                Logger.debug("BackupAppModuleSelectFragment", " checkedapk: " + adapter.getCheckedApkCount());
            }
            isAllSelected = false;
        }
    }

    @Override
    public void refreshViews() {
    }


    @Override
    public void initAdapter(Bundle bundle) {
        adapter = new BackupAppModuleAdapter(bundle, hostActivity);
        adapter.setCallback(this);
        adapter.setHandler(handler);
    }

    // Warns that application data is selected; 511 identifies this dialog.
    private void showDataAlertDialog() {
        // Inflated with no parent, because the dialog supplies the container.
        View alertConentView = LayoutInflater.from(hostActivity).inflate(R.layout.dlg_app_data_alert, null);
        DialogUtil.showCustomDialog(hostActivity, getString(R.string.dialog_title),
                alertConentView, this, 511, 2, false, false);
    }

    @Override
    public void onNextClick() {
        // Any checked app data leads to the alert. The base next step runs directly only when no
        // data is checked.
        boolean isAppDataCheckedCount = adapter.getAppDataCheckedCount() > 0;
        if (isAppDataCheckedCount) {
            showDataAlertDialog();
        } else {
            super.onNextClick();
        }
    }

    @Override
    public void onDialogAction(int dialogId, View view, int which) {
        // Other dialog ids are ignored. Only the data alert's result is passed on.
        if (dialogId == 511) {
            handleDialogResult(view, which);
        }
    }

    @Override
    public void onDialogCancel(int dialogId) {
    }
}
