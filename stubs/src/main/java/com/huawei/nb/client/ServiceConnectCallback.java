package com.huawei.nb.client;

/**
 * Stand-in for the device data service's connection callback.
 */
public interface ServiceConnectCallback {
    void onConnect();

    void onDisconnect();
}
