/*
 * Reads and switches Wi-Fi through the system WifiManager.
 */
package com.huawei.android.clone.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi switch, for the older screens.
 */
public class WifiInfoStore {
    public static boolean isWifiEnabled(Context context) {
        // The application context is used, because a WifiManager obtained from an activity context
        // can keep that activity alive.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.isWifiEnabled();
    }

    public static boolean enableWifi(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This is false without a service, and also when the system refuses the request, as it
        // does for apps on newer Android versions.
        return manager != null && manager.setWifiEnabled(true);
    }
}
