package com.huawei.android.backup.service.logic;

import android.content.Context;

import com.huawei.android.backup.service.utils.BackupUtils;

/**
 * Whether this phone can clone with the protocol of the maker's phones.
 */
public final class CapabilityChecker {
    private CapabilityChecker() {
    }

    public static boolean isSupported(Context context) {
        return BackupUtils.isCloneSupported() && BackupUtils.isCompatibleSystem(context);
    }
}
