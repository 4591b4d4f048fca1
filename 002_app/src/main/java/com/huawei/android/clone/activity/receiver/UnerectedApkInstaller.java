package com.huawei.android.clone.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.brarodor.android.clone.ui.logic.AppInstaller;
import com.huawei.android.backup.base.model.ApkItem;

import app.log.Logger2;
import app.quavalix.QuavaLixManager;

import java.util.Iterator;

/**
 * Installs a package file of the not-installed apps screen through the system installer (the
 * user confirms there), and takes the app's row off the list once its package is installed.
 */
class UnerectedApkInstaller implements AppInstaller {
    private static final String TAG = "UnerectedApkInstaller";

    private final Context context;

    private final UnerectedApkActivity activity;

    private final BroadcastReceiver installedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Uri data = intent.getData();
            if (data != null) {
                onPackageInstalled(data.getSchemeSpecificPart());
            }
        }
    };

    UnerectedApkInstaller(Context context, UnerectedApkActivity activity) {
        this.context = context;
        this.activity = activity;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(installedReceiver, filter);
    }

    @Override
    public void install(String apkPath) {
        new QuavaLixManager.InstallHandler(context).obtainMessage(0, apkPath).sendToTarget();
    }

    final void onPackageInstalled(String packageName) {
        if (packageName == null || activity.apkList == null) {
            return;
        }
        boolean removed = false;
        for (Iterator it = activity.apkList.iterator(); it.hasNext(); ) {
            ApkItem item = (ApkItem) it.next();
            if (packageName.equals(item.getPackageName())) {
                if (item.isSelected()) {
                    activity.selectedCount--;
                }
                it.remove();
                removed = true;
            }
        }
        if (!removed) {
            return;
        }
        Logger2.info(TAG, "installed: ", packageName);
        if (activity.apkList.isEmpty()) {
            activity.showEmptyView();
        } else {
            activity.apkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void release() {
        try {
            context.unregisterReceiver(installedReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.warn(TAG, "receiver was not registered");
        }
    }
}
