/*
 * Gives the older home screen its hotspot and settings-permission helpers. The instance methods
 * only pass the call to WifiHotspotManager.
 */
package com.huawei.android.clone.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.hotspot.WifiHotspotManager;
import appcontext.AppContext;

/**
 * The hotspot controls of the older home screen, kept on WifiHotspotManager.
 */
public class WifiApManager {
    private static final WifiApManager INSTANCE = new WifiApManager();

    /**
     * Must run before any code that reads AppContext, because it stores the context there.
     */
    public static void init(Context context) {
        AppContext.init(context);
    }

    public static WifiApManager getInstance() {
        return INSTANCE;
    }

    /**
     * Changing the hotspot settings needs the "modify system settings" grant.
     */
    public static boolean canWriteSettings(Context context) {
        // The check is made on each call, because the user can withdraw the grant at any time.
        return Settings.System.canWrite(context);
    }

    public static void requestWriteSettings(Activity activity) {
        // This opens the system page for this package only. No result comes back, so the caller
        // has to check canWriteSettings again when the screen resumes.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
            Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public boolean isApEnabled() {
        return WifiHotspotManager.getInstance().isApEnabled();
    }

    /**
     * This puts back the Wi-Fi state that WifiHotspotManager saved earlier.
     */
    public void restoreWifiState() {
        WifiHotspotManager.getInstance().restoreWifiState();
    }

    public void setApOpened(boolean opened) {
        WifiHotspotManager.getInstance().setApOpen(opened);
    }

    public void resetState() {
        WifiHotspotManager.getInstance().resetState();
    }
}
