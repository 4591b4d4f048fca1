package com.huawei.android.backup.base.fragment;

import android.os.Bundle;

import com.huawei.android.backup.base.adapter.RestoreAppModuleAdapter;
import com.huawei.android.common.fragment.AbsAppModuleSelectFragment;

/**
 * Application restore select fragment.
 */
public class RestoreAppModuleSelectFragment extends AbsAppModuleSelectFragment {
    @Override
    public void toggleSelectAll() {
        if (!isAllSelected) {
            adapter.selectAll();
            isAllSelected = true;
        } else {
            adapter.unselectAll();
            isAllSelected = false;
        }
    }

    @Override
    public void refreshViews() {
    }

    @Override
    public void initAdapter(Bundle bundle) {
        adapter = new RestoreAppModuleAdapter(bundle, hostActivity);
        adapter.setHandler(handler);
        ((RestoreAppModuleAdapter) adapter).setUninstalledCount(moduleData.getUninstalledAppList().size());
        adapter.setCallback(this);
    }

    @Override
    public void onApkCheckBoxClick() {
        // The checkbox is flipped by hand, and every apk or data entry in the adapter follows it.
        if (apkCheckBox.isChecked()) {
            apkCheckBox.setChecked(false);
            adapter.unselectAllApk();
        } else {
            apkCheckBox.setChecked(true);
            adapter.selectAllApk();
        }
    }

    @Override
    public void onDataCheckBoxClick() {
        if (dataCheckBox.isChecked()) {
            dataCheckBox.setChecked(false);
            adapter.unselectAllData();
        } else {
            dataCheckBox.setChecked(true);
            adapter.selectAllData();
        }
    }

    @Override
    public boolean isAllChecked(int checkedCount) {
        // Compared against uninstalled apps only: with 5 uninstalled apps, 5 checked returns true.
        int uninstalledCount = moduleData.getUninstalledAppList().size();
        return checkedCount == uninstalledCount;
    }
}
