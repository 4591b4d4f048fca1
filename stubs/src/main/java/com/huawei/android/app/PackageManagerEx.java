package com.huawei.android.app;

import android.os.IBackupSessionCallback;

/**
 * Stand-in for the device maker's PackageManagerEx backup sessions. This system's package manager
 * has no backup session service: no session opens, and each call answers -1.
 */
public class PackageManagerEx {
    public static int startBackupSession(IBackupSessionCallback callback) {
        return -1;
    }

    public static int executeBackupTask(int sessionId, String command) {
        return -1;
    }

    public static int finishBackupSession(int sessionId) {
        return -1;
    }
}
