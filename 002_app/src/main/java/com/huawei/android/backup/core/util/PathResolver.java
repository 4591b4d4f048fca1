package com.huawei.android.backup.core.util;

import android.content.Context;

import app.util3.StorageUtils;

/**
 * The storage roots the local backup can read from and write to.
 */
public final class PathResolver {
    private PathResolver() {
    }

    /** [internal root, SD card root]; an entry is null when that storage is absent. */
    public static String[] getStoragePaths(Context context) {
        return StorageUtils.getStorageRoots(context);
    }

    /** The root of storage type 2 (internal) or 3 (SD card). */
    public static String getStoragePath(Context context, int type) {
        return StorageUtils.getStoragePath(context, type);
    }
}
