/*
 * A stateless singleton whose checks pass straight to WifiManager and WifiHotspotManager;
 * isEnabled is static and needs no instance.
 */
package com.brarodor.android.clone.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.hotspot.WifiHotspotManager;

/**
 * Network checks of the older screens: whether Wi-Fi is on, and whether a listed device can be
 * joined without typing a password.
 */
public class NetworkChecker {
    private static final NetworkChecker INSTANCE = new NetworkChecker();

    public static NetworkChecker getInstance() {
        return INSTANCE;
    }

    public static boolean isEnabled(Context context) {
        // The application context is used for the system service, so the caller's activity is not
        // held; a missing service counts as Wi-Fi off.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.isWifiEnabled();
    }

    /**
     * A device listed under a clone hotspot name carries what the join needs.
     */
    public boolean isSupported(String deviceName) {
        return WifiHotspotManager.isCloneSsid(deviceName);
    }

    /**
     * Ends the network work of a clone.
     */
    public void stop() {
        WifiHotspotManager.getInstance().release();
    }
}
