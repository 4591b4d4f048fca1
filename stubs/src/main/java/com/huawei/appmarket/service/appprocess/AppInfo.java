/*
 * Keeps five strings fixed at construction and returns them unchecked; nulls pass through.
 */
package com.huawei.appmarket.service.appprocess;

/**
 * Stand-in for the app market app-process service's app info.
 */
public class AppInfo {
    private final String pkgName;
    private final String appName;
    private final String appSize;
    private final String iconUrl;
    private final String downloadParam;

    public AppInfo(String pkgName, String appName, String appSize, String iconUrl, String downloadParam) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.appSize = appSize;
        this.iconUrl = iconUrl;
        this.downloadParam = downloadParam;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownloadParam() {
        return downloadParam;
    }
}
