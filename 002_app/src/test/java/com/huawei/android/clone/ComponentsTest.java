/*
 * Drives the app's declared components as the system would, by a broadcast, a service start, a
 * bind or a provider call, and checks the state each one changed. The Wi-Fi, connectivity and
 * activity services are Robolectric shadows from AppHost. Connectivity is extended here to record
 * the network the app accepts without internet. The tests share one Application and singletons
 * such as DeviceSerial, so some reset that state before asserting.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.IBinder;

import app.context.BackupServiceContext;
import app.hotspot.WifiApUtils;
import app.hotspot.WifiHotspotManager;
import app.util2.ClickUtils;
import cache.MediaTarDb;
import device.wifi.DeviceSerial;

import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;
import com.huawei.android.clone.foregroundservice.CloneForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 6: the receivers, services and providers the manifest declares (and those the Application
 * registers) run on their broadcasts, starts, binds and calls: a station leaving the clone hotspot
 * puts the user's own hotspot back; a user switch closes the screens; USB broadcasts set whether the
 * serial over USB is ready; joining the clone hotspot during a clone keeps it without internet; the
 * foreground service posts its notification; the engine answers a bind; the providers answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SystemActivityManager.class, AppHost.DeviceWifi.class, ComponentsTest.CloneNetwork.class})
public class ComponentsTest {
    private final Context app = AppHost.application();

    /** The device's networks, also keeping the network the app accepts without internet. */
    @Implements(ConnectivityManager.class)
    public static class CloneNetwork extends AppHost.DeviceConnectivity {
        /**
         * Static, so the test can read the app's decision after the request; null means it was
         * refused or never asked.
         */
        static Network accepted;

        @Implementation
        protected void setAcceptUnvalidated(Network network, boolean accept, boolean always) {
            // An accept keeps the network and a refusal clears it, so only the latest decision is
            // held.
            accepted = accept ? network : null;
        }
    }

    @Test
    public void stationLeavingTheCloneHotspotRestoresTheOwnHotspot() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration own = new WifiConfiguration();
        own.SSID = "Anna's hotspot";
        own.preSharedKey = "anna-secret";
        wifi.setWifiApConfiguration(own);
        // Saved while the own configuration is still active; saving after the clone one is set
        // would restore the clone network instead.
        WifiApUtils.saveApInfo(app);
        wifi.setWifiApConfiguration(WifiHotspotManager.buildApConfig("robolectric%1234%CloudClone", "clone-secret-16ch"));

        // Sent while the clone configuration is active; idle runs the receiver before the asserts.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STA_LEAVE"));
        AppHost.idle();
        assertEquals("Anna's hotspot", wifi.getWifiApConfiguration().SSID);
        assertEquals("anna-secret", wifi.getWifiApConfiguration().preSharedKey);
    }

    @Test
    public void userSwitchClosesTheScreens() {
        AppHost.makerPhone();
        AppHost.connect(BackupLogicService.class);
        Activity home = AppHost.start(ChooseReceiveSendActivity.class, AppHost.launcherIntent()).get();
        // Sending the user to the background stands for the user switch, and the home screen must
        // be finishing afterwards.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_BACKGROUND));
        AppHost.idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void usbAndWifiBroadcastsReachTheDeclaredReceivers() {
        AppHost.makerPhone();
        // Cleared first, so the assertion after USB_STATE shows that broadcast set the flag rather
        // than an earlier test.
        DeviceSerial.getInstance().setSerialReady(false);
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        AppHost.idle();
        assertTrue(DeviceSerial.getInstance().isSerialReady());
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_DETACHED"));
        AppHost.idle();
        assertFalse(DeviceSerial.getInstance().isSerialReady());

        // This test's Application as the app's context (the class's earlier tests made others); a clone runs.
        BackupServiceContext.context = app;
        // Clears the cached instance field so a manager from an earlier test does not carry over.
        ReflectionHelpers.setStaticField(WifiHotspotManager.class, "instance", null);
        ClickUtils.setClickEnabled(false, app);
        String ssid = "robolectric%1234%CloudClone";
        // The same name and passphrase go into both the network in range and the request, so the
        // request finds it.
        AppHost.hotspotInRange(ssid, "clone-secret-16ch", "127.0.0.1");
        app.getSystemService(ConnectivityManager.class).requestNetwork(new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).setNetworkSpecifier(new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid).setWpa2Passphrase("clone-secret-16ch").build()).build(),
                new ConnectivityManager.NetworkCallback());
        AppHost.idle();
        assertNotNull(CloneNetwork.accepted);
    }

    @Test
    public void foregroundServicePostsItsNotification() {
        Intent start = new Intent(app, CloneForegroundService.class);
        // Starts the service with flags 0 and start id 1, and get returns the service for the
        // shadow checks.
        CloneForegroundService service = Robolectric.buildService(CloneForegroundService.class, start)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("1"));
    }

    @Test
    public void engineAnswersABindAndProvidersAnswerCalls() throws Exception {
        AppHost.connect(BackupLogicService.class);
        // A one-slot array lets the anonymous callback hand the binder back, since a captured
        // local must be effectively final.
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent().setComponent(new ComponentName(app, BackupLogicService.class)),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        bound[0] = service;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        AppHost.idle();
        // asInterface gives null for a null binder, so a non-null result means the bind was
        // answered.
        assertNotNull(IRemoteService.Stub.asInterface(bound[0]));

        Bundle oobe = app.getContentResolver().call(
                Uri.parse("content://com.huawei.android.clone.fileprovider.CloneOobeProvider"), "oobe_query", null, null);
        assertTrue(oobe.getBoolean("isShow"));
        // try-with-resources closes the cursor even when the assertion fails.
        try (Cursor index = app.getContentResolver().query(MediaTarDb.CONTENT_URI, null, null, null, null)) {
            assertNotNull(index);
        }
    }
}
