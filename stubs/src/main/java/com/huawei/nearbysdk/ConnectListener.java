package com.huawei.nearbysdk;

/**
 * Stand-in for the nearby SDK's socket connect listener.
 */
public interface ConnectListener {
    void onCreateSuccess(NearbySocket socket);

    void onCreateFail(int error);
}
