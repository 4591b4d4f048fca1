/*
 * Prepares Wi-Fi for one role through the shared hotspot manager: prepareReceiver for the new
 * phone and prepareSender for the old one.
 */
package com.huawei.android.clone.network.p2p;

import app.hotspot.WifiHotspotManager;

/**
 * Gets the network ready for the phone's role before pairing starts.
 */
public class ConnectionController {
    private static final ConnectionController INSTANCE = new ConnectionController();

    public static ConnectionController getInstance() {
        return INSTANCE;
    }

    /**
     * The new phone hosts the hotspot and joins no network itself.
     */
    public void prepareReceiver() {
        WifiHotspotManager manager = WifiHotspotManager.getInstance();
        // The Wi-Fi state is saved before connecting is turned off, so the state kept is the
        // user's and not the one set here.
        manager.saveWifiState();
        manager.setConnectEnabled(false);
    }

    /**
     * The old phone joins the new phone's hotspot.
     */
    public void prepareSender() {
        // All of the sender's preparation is left to the hotspot manager.
        WifiHotspotManager.getInstance().prepare();
    }
}
