package com.huawei.appgallery.agd.api;

/**
 * Stand-in for the app market SDK's install result listener.
 */
public interface InstallResultListener {
    void onResult(InstallResult result);
}
