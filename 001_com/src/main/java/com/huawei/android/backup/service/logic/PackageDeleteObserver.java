/*
 * Logs the package name and return code that the package manager reports once an uninstall of the
 * service's own package ends.
 */
package com.huawei.android.backup.service.logic;

import android.content.pm.IPackageDeleteObserver;

import com.huawei.base.common.log.LogUtil;

/**
 * Hears the result of the service uninstalling its own package.
 */
class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
    @Override
    public void packageDeleted(String packageName, int returnCode) {
        // 1 is PackageManager.DELETE_SUCCEEDED
        LogUtil.info("FBSBackupLogicService", "package " + packageName + " deleted, returnCode=" + returnCode);
    }
}
