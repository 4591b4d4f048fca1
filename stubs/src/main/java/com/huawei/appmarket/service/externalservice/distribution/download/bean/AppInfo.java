package com.huawei.appmarket.service.externalservice.distribution.download.bean;

/**
 * Stand-in for the app market SDK's description of an app that the store sends: its package,
 * version, size, SHA-256 and download address.
 */
public class AppInfo {
    private String packageName;
    private int versionCode;
    private int size;
    private String sha256;
    private String downUrl;

    public String getPackage() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getSize() {
        return size;
    }

    public String getSha256() {
        return sha256;
    }

    public String getDownUrl() {
        return downUrl;
    }
}
