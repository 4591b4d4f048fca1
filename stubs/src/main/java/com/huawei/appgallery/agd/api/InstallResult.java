package com.huawei.appgallery.agd.api;

/**
 * Stand-in for the app market SDK's install result: a result code and the package.
 */
public class InstallResult {
    private final int result;
    private final String packageName;

    public InstallResult(int result, String packageName) {
        this.result = result;
        this.packageName = packageName;
    }

    public int getResult() {
        return result;
    }

    public String getPackageName() {
        return packageName;
    }
}
