package com.huawei.android.os.storage.compress;

/**
 * Stand-in for the device maker's storage compression manager. This system compresses no
 * storage: no compress ability is supported.
 */
public class StorageCompressManager {
    public boolean isCompressAbilitySupport(int type) {
        return false;
    }

    public ApplicationCompressManager getApplicationCompressManager() {
        return null;
    }
}
