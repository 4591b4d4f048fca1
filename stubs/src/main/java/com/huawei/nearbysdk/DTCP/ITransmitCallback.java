package com.huawei.nearbysdk.DTCP;

import com.huawei.nearbysdk.NearbyDevice;

/**
 * Stand-in for the nearby SDK's file transfer callback.
 */
public interface ITransmitCallback {
    void onStatus(int status);

    void onSuccess(String[] paths);

    void onError(int error);

    void onProgress(int progress);

    void onHwIDHeadImageReceive(NearbyDevice device, byte[] image);
}
