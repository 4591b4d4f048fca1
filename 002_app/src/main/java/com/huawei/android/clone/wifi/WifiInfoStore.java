package com.huawei.android.clone.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import device.wifi.ConnectDataCache;

/**
 * The chosen hotspot's info ("name%code..." SSID) and the Wi-Fi switch, for the older screens.
 */
public class WifiInfoStore {
    private static final WifiInfoStore INSTANCE = new WifiInfoStore();

    public static WifiInfoStore getInstance() {
        return INSTANCE;
    }

    public String getWifiInfo() {
        return ConnectDataCache.getInstance().getSsid();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.isWifiEnabled();
    }

    public static boolean enableWifi(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.setWifiEnabled(true);
    }
}
