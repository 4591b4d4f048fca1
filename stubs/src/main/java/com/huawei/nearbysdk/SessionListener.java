package com.huawei.nearbysdk;

/**
 * Stand-in for the nearby SDK's session listener: a peer that speaks the old protocol connected.
 */
public interface SessionListener {
    void onOldVerConnect(NearbySocket socket, String peer);
}
