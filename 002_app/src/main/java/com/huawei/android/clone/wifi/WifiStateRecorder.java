/*
 * Remembers whether this phone is the sender. When it is, the Wi-Fi state is saved as the role is
 * set.
 */
package com.huawei.android.clone.wifi;

import app.hotspot.WifiHotspotManager;

/**
 * Records the Wi-Fi state of the sending (old) phone before its clone starts, so it can be put
 * back afterwards.
 */
public class WifiStateRecorder {
    /**
     * Volatile so that every thread sees the current role.
     */
    private static volatile boolean sender;

    public static void reset() {
        sender = false;
    }

    public static void setSender(boolean isSender) {
        sender = isSender;
        // Clearing the role saves nothing, and the state saved before is kept.
        if (isSender) {
            WifiHotspotManager.getInstance().saveWifiState();
        }
    }
}
