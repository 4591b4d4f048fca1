/*
 * Feeds two Wi-Fi scans to WifiScanReceiverBase through Robolectric's WifiManager shadow and
 * records each list it reports. Each scan is set on the shadow and announced by broadcasting
 * SCAN_RESULTS_AVAILABLE_ACTION, and the main looper is idled so the receiver handles it. Reported
 * entries have the form SSID%BSSID%false.
 */
package app.hotspot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import app.context.BackupServiceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The old phone's scan for clone hotspots: only clone SSIDs are listed, and a hotspot seen again
 * keeps the place its first sighting gave it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloneScanTest {
    private static final String NEW_PHONE = "LON-AL00%1234%CloudClone";
    private static final String OTHER_PHONE = "NOH-AN00%5678%CloudClone";

    /**
     * Every result reports WPA2-PSK, so only the SSID decides whether an entry is listed.
     */
    private static ScanResult result(String ssid, String bssid, long timestamp) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.timestamp = timestamp;
        return result;
    }

    @Test
    public void cloneHotspotsAreListedInFirstSeenOrder() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver code reads this shared static context, so it must be set before the scanner
        // is built.
        BackupServiceContext.context = app;
        List<List<String>> reports = new ArrayList<>();
        WifiScanReceiverBase scanner = new WifiScanReceiverBase(app, false) {
            @Override
            public void onScanResult(List<String> apList, boolean scanMode) {
                // Each call adds one list, so reports.get(0) and reports.get(1) are the results of
                // the first and second scan.
                reports.add(apList);
            }
        };
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        // In the first scan HomeWifi is dropped and only NEW_PHONE is reported.
        shadowOf(wifiManager).setScanResults(Arrays.asList(result("HomeWifi", "aa:aa", 50),
            result(NEW_PHONE, "bb:bb", 100)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Without idling, the broadcast would not reach the receiver before the next scan replaces
        // the results.
        ShadowLooper.idleMainLooper();
        // In the second scan NEW_PHONE has timestamp 300 and OTHER_PHONE 200, but the expected
        // list still puts OTHER_PHONE first and NEW_PHONE second.
        shadowOf(wifiManager).setScanResults(Arrays.asList(result(NEW_PHONE, "bb:bb", 300),
            result(OTHER_PHONE, "cc:cc", 200)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        // Stops the scanner so its receiver does not stay registered.
        scanner.stopScan();

        assertEquals(Arrays.asList(NEW_PHONE + "%bb:bb%false"), reports.get(0));
        assertEquals(Arrays.asList(OTHER_PHONE + "%cc:cc%false", NEW_PHONE + "%bb:bb%false"), reports.get(1));
    }
}
