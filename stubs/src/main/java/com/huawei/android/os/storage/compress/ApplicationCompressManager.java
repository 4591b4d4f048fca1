package com.huawei.android.os.storage.compress;

/**
 * Stand-in for the device maker's application compression manager. No application is stored
 * compressed here, so none needs extra room to decompress.
 */
public class ApplicationCompressManager {
    public long getDecompressApplicationSize(String packageName) {
        return 0L;
    }
}
