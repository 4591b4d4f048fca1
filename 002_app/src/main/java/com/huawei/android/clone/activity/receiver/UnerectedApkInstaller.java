/*
 * Removes an app's row from the not-installed apps list once its package is installed, and keeps
 * the screen's selected count in step with the rows it removes. The constructor starts following
 * installs, so every package that is added while the screen lives reaches onPackageInstalled. That
 * method reads and changes the list, the count and the adapter that the activity owns.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Context;

import com.huawei.android.backup.base.model.ApkItem;
import com.huawei.android.common.activity.ApkInstallerImpl;

import app.log.Logger2;

import java.util.Iterator;

/**
 * Installs a package file of the not-installed apps screen through the system installer (the
 * user confirms there), and takes the app's row off the list once its package is installed.
 */
class UnerectedApkInstaller extends ApkInstallerImpl {
    private static final String TAG = "UnerectedApkInstaller";

    private final UnerectedApkActivity activity;

    UnerectedApkInstaller(Context context, UnerectedApkActivity activity) {
        super(context, activity);
        this.activity = activity;
        // Registering here means no install is missed between creating the installer and showing
        // the list. The inherited release must be called to stop following installs.
        followInstalls();
    }

    @Override
    protected void onPackageInstalled(String packageName) {
        // An install that happens before the list is loaded leaves nothing to remove.
        if (packageName == null || activity.apkList == null) {
            return;
        }
        boolean removed = false;
        // The loop does not stop at the first match, so every row with this package name goes.
        // Removing through the iterator avoids a ConcurrentModificationException.
        for (Iterator it = activity.apkList.iterator(); it.hasNext(); ) {
            ApkItem item = (ApkItem) it.next();
            if (packageName.equals(item.getPackageName())) {
                // A selected row that disappears must also leave the count. Otherwise the count
                // would stay one too high for each selected row removed.
                if (item.isSelected()) {
                    activity.selectedCount--;
                }
                it.remove();
                removed = true;
            }
        }
        // Packages that are not on this list cause no log and no redraw.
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
}
