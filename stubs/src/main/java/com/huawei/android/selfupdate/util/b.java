package com.huawei.android.selfupdate.util;

/**
 * Stand-in for the self-update SDK's file hash helper under its shipped short name; hands on to
 * FileHashUtil.
 */
public class b {
    public static String a(String path) {
        return FileHashUtil.getFileHash(path);
    }
}
