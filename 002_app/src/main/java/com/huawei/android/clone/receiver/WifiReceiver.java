/*
 * Handles Wi-Fi state broadcasts. When the network is connected, the device runs Android P or
 * later, ClickUtils.isSupported() is true and WifiHotspotManager.isCloneSsid accepts the current
 * SSID, the manager is told to accept the connection without validation. Disconnected states,
 * other actions and null inputs are ignored.
 */
package com.huawei.android.clone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import app.log.Logger2;

import app.ui.UiUtil;

import app.util2.ClickUtils;

import app.util3.IntentHelper;

import app.hotspot.WifiHotspotManager;

public class WifiReceiver extends BroadcastReceiver {
    private static final String TAG = "wifiReceiver";

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null && "android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
            Logger2.info(TAG, "receive wifi state change broadcast");
            NetworkInfo networkInfo = IntentHelper.getParcelableExtra(intent, "networkInfo", null);
            if (networkInfo != null && NetworkInfo.State.CONNECTED.equals(networkInfo.getState()) && UiUtil.isAndroidPOrLater() && ClickUtils.isSupported() && WifiHotspotManager.isCloneSsid(WifiHotspotManager.getInstance().getSsid())) {
                // The SSID is passed through Logger2.anonymize before it is logged.
                Logger2.infoArgs(TAG, "EMUI P, setWifiAcceptUnvalidated, ssid ", Logger2.anonymize(WifiHotspotManager.getInstance().getSsid()));
                WifiHotspotManager.getInstance().setWifiAcceptUnvalidated();
            }
        }
    }
}
