/*
 * Switches Wi-Fi on from a background thread, then signals the search screen's UI handler.
 */
package com.huawei.android.clone.activity.sender;

import app.hotspot.WifiHotspotManager;
import app.log.Logger;

/**
 * Started when the old-phone search screen opens: switches Wi-Fi on, which the search for the new
 * phone's hotspot needs, then lets the screen show this phone's name (message 2100).
 */
class ConnectThread implements Runnable {
    private final OldDeviceActivity activity;

    ConnectThread(OldDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean isWifiOn = WifiHotspotManager.getInstance().openWifi();
        Logger.info("ConnectThread", "open wifi: ", isWifiOn);
        // Message 2100 is sent even when opening Wi-Fi failed. The result only reaches the log,
        // and the screen goes on either way.
        activity.uiHandler.sendEmptyMessage(2100);
    }
}
