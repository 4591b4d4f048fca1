/*
 * Exposes a single shared instance that resets the cached data of the last hotspot connection
 * attempt.
 */
package com.huawei.android.clone.network.ap;

import device.wifi.ConnectDataCache;

/**
 * The old phone's link to the new phone's hotspot, for the older home screen.
 */
public class ApConnectionManager {
    /**
     * Created when the class loads, so every caller shares this one instance.
     */
    private static final ApConnectionManager INSTANCE = new ApConnectionManager();

    public static ApConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears the state of the last connection attempt.
     */
    public void reset() {
        // Clears the whole connection cache.
        ConnectDataCache.getInstance().reset();
    }
}
