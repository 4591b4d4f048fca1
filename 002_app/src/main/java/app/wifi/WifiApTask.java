/*
 * Runs one hotspot task: type 1 opens the wifi access point and type 2 closes it, with results
 * sent as empty or payload messages to a weakly held Handler. Opening goes one of two ways: when
 * NearbyUtil is unavailable, setWifiApEnabled is called directly and the result is reported at
 * once; otherwise the nearby adapter's startAp is called and ApConnectionCallback reports success,
 * falls back to band 2, or retries the direct call. Once a client connects, a static broadcast
 * receiver watches AP state changes, and a delayed check reports failure if the AP stays off. The
 * static receiver, its flag and nearbyOpen are shared by all task instances.
 */
package app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.crypto.AlgorithmFactory;
import app.log.Logger2;
import appcontext.AppContext;
import app.track.ClientTracker;
import device.DeviceFlags;
import device.RegionUtils;
import device.wifi.ConnectDataCache;
import app.hotspot.MobileDataUtil;
import app.hotspot.NearbyUtil;
import app.hotspot.WifiApUtils;
import app.hotspot.WifiHotspotManager;
import nearby.ConnectionListener;
import prefs.DevicePrefs;
import prefs.PrefsStore;

import java.lang.ref.WeakReference;

/**
 * Opens or closes the wifi hotspot, depending on the task type.
 */
public class WifiApTask implements ConnectTask {
    private static final String TAG_WIFI = "WifiManagerCallable";

    /**
     * Selects the action in run: 1 starts the hotspot, 2 closes it, and any other value is only
     * logged.
     */
    private int type;
    private boolean saveState;
    /**
     * When the handler has been collected, result messages are skipped and only logged.
     */
    private WeakReference<Handler> handlerRef;
    /**
     * Stays 0 unless the second constructor passes a band or checkRegionFor5G sets it to 2;
     * startAp receives this value.
     */
    private int band = 0;
    private int channel;
    /**
     * Set once a client connects; onStateChange reads it on state 3 to skip the fallback when the
     * AP stops after a connection.
     */
    private volatile boolean apConnected=false;

    /**
     * Static, so a receiver registered by one task's callback is unregistered by a later start or
     * close task.
     */
    private static  BroadcastReceiver apStateReceiver;
    private static final IntentFilter apStateFilter =
        new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
    private static boolean receiverRegistered = false;
    /**
     * Set only by the nearby callback on state 0; onOpenSuccess releases the nearby helper when it
     * is false, and the retry path reads it to avoid a second success message.
     */
    private static boolean nearbyOpen = false;


    /**
     * Instantiates a new wifi ap task.
     *
     * @param type      the type
     * @param handler   the handler
     * @param saveState the save state flag
     */
    public WifiApTask(int type, Handler handler, boolean saveState) {
        // Leaves band and channel at 0, so a start task built here uses band 0 unless shouldUse5G
        // sets 2.
        this.type = type;
        this.handlerRef = new WeakReference<Handler>(handler);
        this.saveState = saveState;
    }

    /**
     * Instantiates a new wifi ap task.
     *
     * @param type    the type
     * @param handler the handler
     * @param band    the band
     * @param channel the channel
     */
    public WifiApTask(int type, Handler handler, int band, int channel) {
        // Leaves saveState false, so a close task built here never calls restoreWifiState.
        this.type = type;
        this.handlerRef = new WeakReference<Handler>(handler);
        this.band = band;
        this.channel = channel;
    }


    @Override
    public int getType() {
        return type;
    }

    @Override
    public void run() {
        if (type == 1) {
            startHotWifi();
        } else if (type == 2) {
            closeHotWifi();
        } else {
            Logger2.infoArgs(TAG_WIFI, "other type ", type);
        }
    }

    /**
     * Message 1101 carries no payload; the caller only learns that opening failed.
     */
    private void notifyOpenFailed() {
        Logger2.info(TAG_WIFI, "open ap fail");
        Handler handler = handlerRef.get();
        if (handler != null) {
            handler.sendEmptyMessage(1101);
        } else {
            Logger2.error(TAG_WIFI, "openApFail handler is null");
        }
    }
    /**
     * Synchronized on the class because the receiver and flag are static; the flag is cleared even
     * when no receiver exists, so the next connection registers a new one.
     */
    private static synchronized void stopApStateListening() {
        receiverRegistered = false;
        if (apStateReceiver != null) {
            Logger2.info(TAG_WIFI, "unregister ap state broadcast");
            AppContext.get().unregisterReceiver(apStateReceiver);
            apStateReceiver = null;
        }
    }

    /**
     * There is only one func to control to open hotwifi
     */
    private void startHotWifi() {
        Logger2.infoArgs(TAG_WIFI, "startHotWifi begin, band is ", band);
        // Unregisters any receiver left by an earlier task before state is reset, so no further
        // broadcasts can schedule a close check during this start.
        stopApStateListening();

        // init value
        nearbyOpen = false;
        NearbyUtil.release();
        ConnectDataCache.getInstance().resetState();
        // prepare5G runs only after the release and reset above, and only when shouldUse5G returns
        // true.
        if (shouldUse5G()) {
            NearbyUtil.prepare5G();
        }

        Logger2.infoArgs(TAG_WIFI, "open hotWifi start, mWifiApStateReceiver : ", apStateReceiver,
            ",isWiFiHostReceiverActived : ", receiverRegistered, ", is5Gphone : ",
            ConnectDataCache.isDeviceSupported());

        // hotspot name and password
        String apName = ConnectDataCache.getInstance().getApName();
        String apPassword = ConnectDataCache.getInstance().getApPassword();
        WifiHotspotManager.getInstance().prepareAp();
        ConnectDataCache.getInstance().setApHost(true);
        WifiApUtils.saveApInfo(AppContext.get().getApplicationContext());

        // The direct path decides the result synchronously; on the nearby path startAp returns at
        // once and the result arrives later through ApConnectionCallback.
        if (NearbyUtil.isUnavailable()) {
            Logger2.warn(TAG_WIFI, " nearby registe fail or old phone is iphone");
            if (WifiHotspotManager.getInstance().setWifiApEnabled(true, apName, apPassword, true)) {
                onOpenSuccess(apName, apPassword);
            } else {
                notifyOpenFailed();
            }
        } else {
            try {
                WifiHotspotManager.getInstance().prepareNearbyAp();
                Logger2.info(TAG_WIFI, "nearby connect to open wifi ap host");
                // If there is no adapter, this reports an open failure and returns. After an
                // IllegalArgumentException below, no message is sent to the handler.
                if (NearbyUtil.getInstance().getAdapter() == null) {
                    Logger2.error(TAG_WIFI, "clone adapter is null");
                    notifyOpenFailed();
                    return;
                }
                // Stops any AP the adapter already runs before starting a new one.
                NearbyUtil.getInstance().getAdapter().stopAp();
                Logger2.info(TAG_WIFI, "nearby start to open wifi ap host ");
                ApConnectionCallback callback = new ApConnectionCallback(apName, apPassword);
                NearbyUtil.getInstance().getAdapter().startAp(apName, apPassword, getBand(),
                    channel, 48083, callback,
                    60000);
            } catch (IllegalArgumentException e) {
                Logger2.error(TAG_WIFI, "nearby enableWifiAp error.");
            }
        }
        Logger2.info(TAG_WIFI, "startHotWifi end");
    }

    /**
     * Trace: unsupported device or block-listed phone gives false; same-platform transfer gives
     * true with band unchanged; cross-platform gives true only when isOldIphone5 holds and
     * checkRegionFor5G passes, which also sets band 2.
     */
    private boolean shouldUse5G() {
        if (!ConnectDataCache.isDeviceSupported() || WifiHotspotManager.getInstance().isInBlockList()) {
            Logger2.info(TAG_WIFI, "phone in block list can't use 5G");
            return false;
        }
        if (!ConnectDataCache.getInstance().isCrossPlatform()) {
            return true;
        }
        if (isOldIphone5()) {
            return checkRegionFor5G();
        }
        Logger2.info(TAG_WIFI, "old phone is not iphone5 after, not support 5G");
        return false;
    }

    private boolean checkRegionFor5G() {
        if (!RegionUtils.isDomestic()) {
            Logger2.info(TAG_WIFI, "old phone is iphone5 after, new phone is oversea can't use 5G");
            return false;
        }
        Logger2.info(TAG_WIFI, "old phone is iphone5 after, new phone is support 5G, use 5G band");
        setBand(2);
        return true;
    }

    /**
     * True only when the cached old phone type is 3 and the hotspot manager reports
     * isIphone5OrLater.
     */
    private boolean isOldIphone5() {
        return ConnectDataCache.getInstance().getOldPhoneType()
            == 3
            && WifiHotspotManager.getInstance().isIphone5OrLater();
    }

    /**
     * Closes the hotspot and reports the result to the handler.
     */
    private void closeHotWifi() {
        // Only the direct path can make this false; the nearby branch reports success whatever its
        // steps do.
        boolean isCloseApSuc = true;

        Logger2.infoArgs(TAG_WIFI, "close hotWifi start, mWifiApStateReceiver ->", apStateReceiver,
            ",isWifiHostReceiverActived ->", receiverRegistered);
        // The client is stopped before the receiver is removed.
        ClientTracker.getInstance().getClient().stop();
        // unregister broadcast receiver
        stopApStateListening();

        if (NearbyUtil.isUnavailable()) {
            isCloseApSuc = WifiHotspotManager.getInstance().setWifiApEnabled(false, null, null, saveState);
        } else {
            if (NearbyUtil.getInstance().getAdapter() != null) {
                NearbyUtil.getInstance().getAdapter().stopAp();
            }
            WifiHotspotManager.getInstance().stopNearbyAp();
            NearbyUtil.release();
            // The earlier wifi state is restored only when this task asked to save state and the
            // cache says it was not kept.
            if (saveState && !ConnectDataCache.getInstance().isWifiStateKept()) {
                WifiHotspotManager.getInstance().restoreWifiState();
            }
            WifiHotspotManager.getInstance().setApOpen(false);
            MobileDataUtil.restoreMobileData(AppContext.get().getApplicationContext());
        }
        // sleep for one second
        try {
            // One-second pause before resetApConfig; an interrupt is logged and the close
            // continues.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Logger2.errorArgs(TAG_WIFI, "message : ", e.getMessage());
        }

        WifiHotspotManager.getInstance().resetApConfig();
        DeviceFlags.setApState(AppContext.get().getApplicationContext(), false);
        Logger2.info(TAG_WIFI, "closeHotWifi end");

        Handler handler = handlerRef.get();
        if (handler != null) {
            if (isCloseApSuc) {
                // 1105 reports success and 1106 failure; if the handler is gone, nothing is sent
                // or logged.
                handler.sendEmptyMessage(1105);
            } else {
                handler.sendEmptyMessage(1106);
            }
        }
    }

    /**
     * Runs on every AP state broadcast. If the AP is on at that moment, nothing is scheduled;
     * otherwise a check runs on the main looper 2000 ms later and, if the AP is still off, stops
     * the client, reports an open failure and unregisters the receiver. An AP that comes back
     * within those two seconds triggers nothing.
     */
    private void scheduleApCloseCheck() {
        if (WifiHotspotManager.getInstance().isApEnabled()) {
            return;
        }
        Looper mainLooper = AppContext.get().getApplicationContext().getMainLooper();
        Handler handler = new Handler(mainLooper);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!WifiHotspotManager.getInstance().isApEnabled()) {
                    Logger2.info(TAG_WIFI, "after two second ap is close ");
                    ClientTracker.getInstance().getClient().stop();
                    notifyOpenFailed();
                    stopApStateListening();
                }
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    private int getBand() {
        return band;
    }


    private void setBand(int band) {
        this.band = band;
    }

    /**
     * Clears the 160 flag, then restarts the AP on band 2 with the cached channel and a new
     * callback, so a later state 3 may fall back again if canFallbackTo80 still allows it.
     */
    private void switchTo80Ap(String apName, String apPassword) {
        Logger2.warn(TAG_WIFI, "open wifi 160 ap fail, switch to wifi 80 ap");
        ConnectDataCache.getInstance().setWifi160Enabled(false);
        NearbyUtil.getInstance().getAdapter().stopAp();
        NearbyUtil.getInstance().getAdapter().startAp(apName, apPassword,
            2, ConnectDataCache.getInstance().getApChannel(),
            48083, new ApConnectionCallback(apName, apPassword),
            60000);
    }

    /**
     * Reached from the direct path, from nearby state 0 and from the retry path.
     */
    private void onOpenSuccess(String apName, String apPassword) {
        Logger2.info(TAG_WIFI, "open ap success");
        DeviceFlags.setApState(AppContext.get().getApplicationContext(), true);
        // Nearby available but nearbyOpen false means the AP came up through setWifiApEnabled, so
        // the nearby helper is released.
        if (!NearbyUtil.isUnavailable() && !nearbyOpen) {
            Logger2.info(TAG_WIFI, "nearby open 2.4G ap fail release nearby");
            NearbyUtil.release();
        }
        Handler handler = handlerRef.get();
        if (handler != null) {
            String[] apParams = new String[3];
            apParams[0] = apName;
            apParams[1] = apPassword;
            // A fresh random key is stored in the cache and sent as the third array element of
            // message 1100, after name and password.
            apParams[2] = AlgorithmFactory.randomKey();
            ConnectDataCache.getInstance().setApKey(apParams[2]);
            handler.sendMessage(Message.obtain(handler, 1100, apParams));
        } else {
            Logger2.error(TAG_WIFI, "openApSuc handler is null");
        }
    }

    /**
     * Chooses between the band-2 restart and a plain failure message.
     */
    private void fallbackOrFail(String apName, String apPassword) {
        Logger2.error(TAG_WIFI, "open ap fail");
        if (ConnectDataCache.getInstance().canFallbackTo80()) {
            switchTo80Ap(apName, apPassword);
        } else {
            notifyOpenFailed();
        }
    }

    /**
     * Each broadcast only schedules the delayed check; the intent's contents are not read.
     */
    private class ApStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            scheduleApCloseCheck();
        }
    }

    /**
     * Keeps the name and password so retries and fallbacks reuse the same credentials.
     */
    private class ApConnectionCallback implements ConnectionListener {

        private String ssid;
        private String passphrase;
        ApConnectionCallback(String apName, String apPassword) {
            this.ssid = apName;
            this.passphrase = apPassword;
        }

        @Override
        public void onStateChange(int state) {
            Logger2.infoAll(TAG_WIFI, " onStateChange nearby callback the result sate :", state);
            // State 0 is success, state 3 falls back unless a client already connected, and any
            // other state retries the direct setWifiApEnabled call.
            if (state == 0) {
                WifiHotspotManager.getInstance().setApOpen(true);
                nearbyOpen = true;
                onOpenSuccess(ssid, passphrase);
            } else if (state == 3) {
                WifiHotspotManager.getInstance().setApOpen(false);
                if (!apConnected) {
                    fallbackOrFail(ssid, passphrase);
                }
            } else {
                if (WifiHotspotManager.getInstance().setWifiApEnabled(true, ssid,
                    passphrase, true)) {
                    Logger2.info(TAG_WIFI, "nearby open ap fail, old way try again ，open ap success");
                    WifiHotspotManager.getInstance().setApOpen(true);
                    if (!nearbyOpen) {
                        onOpenSuccess(ssid, passphrase);
                    }
                } else {
                    Logger2.info(TAG_WIFI, "nearby open ap fail,try again ，open ap still fail ");
                    WifiHotspotManager.getInstance().setApOpen(false);
                    notifyOpenFailed();
                }
            }
        }

        @Override
        public void onConnectionChange(int connect, int band, String mac, int channel) {
            Logger2.infoAll(TAG_WIFI, "onConnectionChange ap has been connected connect :", connect,
                "band : ", band);
            // The band is stored on every connection change, not only when connect is 0.
            ConnectDataCache.getInstance().setConnectedBand(band);
            if (connect == 0) {
                WifiHotspotManager.setSingleAnt();
                apConnected = true;
                // The static flag keeps a single receiver registered until stopApStateListening
                // clears it.
                if (!receiverRegistered) {
                    apStateReceiver = new ApStateReceiver();
                    receiverRegistered = true;
                    AppContext.get().getApplicationContext().registerReceiver(
                        apStateReceiver, apStateFilter);
                }
                // record the 160MHz open result
                if (ConnectDataCache.getInstance().isWifi160Usable()) {
                    Logger2.info(TAG_WIFI, "isOpen5G160Wifi success save sp !");
                    ConnectDataCache.getInstance().setWifi160Usable(false);
                    PrefsStore settings = new DevicePrefs("apstatus");
                    long time = System.currentTimeMillis();
                    settings.putBoolean("is_open_success", true);
                    settings.putLong("key_open_time", time);
                    PrefsStore deviceSettings
                        = new DevicePrefs(AppContext.get().getApplicationContext(), "deviceInfo");
                    // Stores now minus the previous time_160 value; with stored 1000 and now 5000
                    // it writes 4000.
                    time = time - deviceSettings.getLong("time_160");
                    deviceSettings.putLong("time_160", time);
                } else {
                    // apConnected is set only on the non-160 path.
                    ConnectDataCache.getInstance().setApConnected(true);
                }
            }
        }
    }
}
