package com.huawei.installdsdk;

/**
 * Stand-in for the device maker's installd native library, which unpacks app data tar files as
 * the system installer. This system's installer has no such call: each request answers -1.
 */
public class InstalldNativeJniLib {
    public int unPackTarOrSplit(String args, int uid) {
        return -1;
    }
}
