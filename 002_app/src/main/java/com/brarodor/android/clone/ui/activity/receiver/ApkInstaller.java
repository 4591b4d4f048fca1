/*
 * Installs received apps through ApkInstallerImpl. It also marks the matching row on
 * ExecuteActivity as installed when the package is reported installed, then refreshes the list.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.Context;

import com.brarodor.android.clone.ui.model.LogicDataInfo;
import com.huawei.android.common.activity.ApkInstallerImpl;

/**
 * Installs a received app through the system installer, which asks the user. When the app is
 * installed its row on the receiving screen shows so.
 */
class ApkInstaller extends ApkInstallerImpl {
    private final ExecuteActivity activity;

    ApkInstaller(Context context, ExecuteActivity activity) {
        super(context, activity);
        this.activity = activity;
        // Called once at construction, after the activity field is set.
        followInstalls();
    }

    @Override
    protected void onPackageInstalled(String packageName) {
        // moduleStates is keyed by name, and the package name is the lookup key. Packages with no
        // entry, and a null map, change nothing.
        LogicDataInfo state = activity.moduleStates == null ? null : activity.moduleStates.get(packageName);
        if (state != null) {
            state.setInstalled(true);
            // Redraws the list so the row shows its installed state.
            activity.adapter.notifyDataSetChanged();
        }
    }
}
