package com.huawei.security.deviceauth;

/**
 * Stand-in for the device authentication service's connection callback.
 */
public interface HwDevAuthConnectionCallback {
    void onServiceConnected();

    void onServiceDisconnected();
}
