/*
 * Handles the app selection list of a restore, where the select-all toggle flips between the
 * adapter's default apps and no selection. The selection counts as complete when the checked count
 * equals the number of listed apps not installed on this phone.
 */
package com.huawei.android.backup.base.fragment;

import android.os.Bundle;
import android.os.Message;

import com.huawei.android.common.fragment.AbsAppModuleSelectFragment;

import app.model.AppInfo2;

/**
 * Application restore select fragment.
 */
public class RestoreAppModuleSelectFragment extends AbsAppModuleSelectFragment {
    @Override
    public void handleSpecificMessage(Message message) {
    }

    @Override
    public void onSelectAllClick() {
        if (!allModulesChecked) {
            adapter.selectDefaultApps();
            allModulesChecked = true;
        } else {
            adapter.clearSelection();
            allModulesChecked = false;
        }
    }

    public void refreshViews() {
    }

    public void initAdapter(Bundle bundle) {
        setupAdapter();
    }

    @Override
    public boolean isAllChecked(int checkedCount) {
        // For example, 10 listed apps with 4 installed give 6, so 6 checked reads as all checked;
        // a null list gives 0.
        int uninstalledCount = getUninstalledAppCount();
        return checkedCount == uninstalledCount;
    }

    /**
     * The listed apps that this phone does not have installed yet.
     */
    private int getUninstalledAppCount() {
        int count = 0;
        if (appDataList != null) {
            for (AppInfo2 app : appDataList) {
                if (!app.isInstalled()) {
                    count++;
                }
            }
        }
        return count;
    }
}
