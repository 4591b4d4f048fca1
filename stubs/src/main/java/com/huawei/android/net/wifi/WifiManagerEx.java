package com.huawei.android.net.wifi;

import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Stand-in for the device maker's WifiManagerEx. Listing the stations linked to the hotspot needs
 * the vendor Wi-Fi service, which this system lacks: the call is refused.
 */
public class WifiManagerEx {
    public static List<String> getApLinkedStaList(WifiManager wifiManager) {
        throw new UnsupportedOperationException("getApLinkedStaList is not available on this system");
    }
}
