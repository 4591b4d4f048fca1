/*
 * Listens for hotspot station-leave broadcasts. It restores the saved hotspot configuration only
 * when the current access point is a clone AP and ConnectDataCache reports no scan running. Before
 * restoring, it clears the restore flag. Any other case, or a null context or intent, only logs.
 */
package com.huawei.clone.connect.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger2;

import device.wifi.ConnectDataCache;

import app.hotspot.WifiApUtils;

import device.DeviceFlags;

public class RestoreApConfigReceiver extends BroadcastReceiver {
    /**
     * Returns true only when both conditions hold. A running scan yields false, so nothing is
     * restored for this broadcast.
     */
    public final boolean shouldRestoreApConfig(Context context) {
        if (!WifiApUtils.isCloneAp(context)) {
            Logger2.debug("RestoreApConfigReceiver", "it's not clone ap, needn't restore ap config.");
            return false;
        }
        if (!ConnectDataCache.getInstance().isScanning()) {
            return true;
        }
        return false;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("RestoreApConfigReceiver", "onReceive.");
        if (context == null || intent == null) {
            Logger2.debug("RestoreApConfigReceiver", "context or intent is null.");
            return;
        }
        // Two action strings are accepted for the same station-leave event. Any other action falls
        // through without work.
        if ("android.net.wifi.WIFI_AP_STA_LEAVE".equals(intent.getAction()) || "com.huawei.net.wifi.WIFI_AP_STA_LEAVE".equals(intent.getAction())) {
            Logger2.info("RestoreApConfigReceiver", "receive android.net.wifi.WIFI_AP_STA_LEAVE or com.huawei.net.wifi.WIFI_AP_STA_LEAVE successfully.");
            if (shouldRestoreApConfig(context)) {
                Logger2.info("RestoreApConfigReceiver", "Need restore ap config.");
                // The restore flag is cleared before restoreApInfo runs, not after it.
                DeviceFlags.setRestoreFlag(context, false);
                WifiApUtils.restoreApInfo(context);
                return;
            }
            Logger2.info("RestoreApConfigReceiver", "Needn't restore ap config.");
        }
    }
}
