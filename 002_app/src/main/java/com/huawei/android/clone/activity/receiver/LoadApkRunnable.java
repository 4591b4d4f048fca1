/*
 * Runs on a worker thread, reading a path-to-package map from the activity's scanApkPackages,
 * skipping installed packages and appending one ApkItem per remaining file to the shared apkList.
 * Labels and icons are read from each archive through the PackageManager, which is cached on the
 * activity on first use. Message 0 to uiHandler closes the run.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.huawei.android.backup.base.model.ApkItem;

import java.util.Map;

/**
 * Fills the not-installed apps screen's list off the main thread: every package file in the
 * received apps folder whose package is not installed becomes one row. The screen's handler is
 * told when the list is complete.
 */
class LoadApkRunnable implements Runnable {
    private final UnerectedApkActivity activity;

    LoadApkRunnable(UnerectedApkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The manager is fetched once and kept on the activity for later runs.
        if (activity.packageManager == null) {
            activity.packageManager = activity.getPackageManager();
        }
        PackageManager pm = activity.packageManager;
        Map packages = activity.scanApkPackages();
        // A null map adds no rows, but the message below is still sent so the screen is still told
        // the load ended.
        if (packages != null) {
            for (Object entry : packages.entrySet()) {
                String path = (String) ((Map.Entry) entry).getKey();
                String packageName = (String) ((Map.Entry) entry).getValue();
                if (isInstalled(pm, packageName)) {
                    continue;
                }
                activity.apkList.add(buildItem(pm, path, packageName));
            }
        }
        activity.uiHandler.sendEmptyMessage(0);
    }

    private ApkItem buildItem(PackageManager pm, String path, String packageName) {
        String name = packageName;
        Drawable icon = null;
        // Flag 0 asks for no extra detail; null means the file could not be parsed, leaving the
        // package name as the label and no icon.
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // The archive's resources are read from the file itself.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            CharSequence label = appInfo.loadLabel(pm);
            if (label != null) {
                name = label.toString();
            }
            icon = appInfo.loadIcon(pm);
        }
        return new ApkItem(name, packageName, path, activity.getFileSizeText(path), icon);
    }

    private static boolean isInstalled(PackageManager pm, String packageName) {
        // A failed lookup is the not-installed signal: the exception means no package of that name
        // is present.
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
