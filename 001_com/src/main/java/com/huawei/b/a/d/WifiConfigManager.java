/*
 * Wraps the system WifiManager: a manager is held only between open() and close(), and reads
 * outside that window give null.
 */
package com.huawei.b.a.d;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The saved Wi-Fi networks of the device: open() opens the Wi-Fi service, getConfiguredNetworks()
 * lists the networks, close() lets the service go.
 */
public class WifiConfigManager {
    private final Context context;
    private WifiManager wifiManager = null;

    public WifiConfigManager(Context context) {
        this.context = context;
    }

    public void open() {
        // Taken from the application context, whatever Context was passed in.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Null when the service is not open.
     */
    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager == null ? null : wifiManager.getConfiguredNetworks();
    }

    public void close() {
        // Only drops the reference; open() must run again before the next read.
        wifiManager = null;
    }
}
