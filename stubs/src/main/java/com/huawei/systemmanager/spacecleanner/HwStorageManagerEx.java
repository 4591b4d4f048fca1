package com.huawei.systemmanager.spacecleanner;

import android.content.Context;

import com.huawei.android.os.storage.compress.StorageCompressManager;

/**
 * Stand-in for the device maker's system manager storage extension; hands out the storage
 * compression manager stand-in.
 */
public class HwStorageManagerEx {
    private final StorageCompressManager compressManager = new StorageCompressManager();

    public HwStorageManagerEx(Context context) {
    }

    public StorageCompressManager getStorageCompressManager() {
        return compressManager;
    }
}
