/*
 * Builds backup folder paths by appending fixed folder names to the storage root, passing a
 * missing root on as null.
 */
package com.huawei.android.backup.core.util;

import android.content.Context;

import app.util3.StorageUtils;

import java.io.File;

/**
 * Where local backups are kept on a storage.
 */
public final class PathUtil {
    private static final String BACKUP_DIR = "Huawei" + File.separator + "Backup";

    private PathUtil() {
    }

    /** The backup folder on storage type 2 (internal) or 3 (SD card); null when it is absent. */
    public static String getBackupPath(Context context, int type) {
        String root = StorageUtils.getStoragePath(context, type);
        // The result is only a path string; whether the folder exists is not checked.
        return root == null ? null : root + File.separator + BACKUP_DIR;
    }

    /** The folder of encrypted backups inside the backup folder; null when the storage is absent. */
    public static String getEncryptedBackupPath(Context context, int type) {
        String backupPath = getBackupPath(context, type);
        // Appends encrypt inside the same folder, so the two paths are null in the same cases.
        return backupPath == null ? null : backupPath + File.separator + "encrypt";
    }
}
