/*
 * Reports whether local backup is offered by asking BackupUtils.isBackupEnabled, which needs a
 * context, the owner user and a region other than CN.
 */
package com.huawei.android.backup.service.utils;

import android.content.Context;

/**
 * Whether local backup (as opposed to phone clone) is offered on this phone.
 */
public final class BackupConfigUtils {
    private BackupConfigUtils() {
    }

    public static boolean isBackupEnabled(Context context) {
        return BackupUtils.isBackupEnabled(context);
    }
}
