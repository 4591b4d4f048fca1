/*
 * Clears only the cached hotspot state and keeps the rest of the connection cache.
 */
package com.huawei.android.clone.network.ap;

import device.wifi.ConnectDataCache;

/**
 * Forgets the state of the new phone's last hotspot.
 */
public class ApStateRecorder {
    public static void reset() {
        ConnectDataCache.getInstance().resetState();
    }
}
