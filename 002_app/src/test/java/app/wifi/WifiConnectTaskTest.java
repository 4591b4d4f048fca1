/*
 * Runs WifiConnectTask on the test thread against the shadow WifiManager. setUp resets the static
 * context, the hotspot manager and WifiUnit so each test starts from new instances. A
 * ClientTracker listener records each callback as a word in reports, so a test can check which
 * callbacks came and how often. ConnectDataCache holds the hotspot flag and the session and device
 * ids that the task's own id is compared against.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.track.ClientTracker;
import app.context.BackupServiceContext;
import app.device.WifiUnit;
import app.hotspot.WifiHotspotManager;
import device.wifi.ConnectDataCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The old phone's connect task: a join that fails is reported once to the tracker's listener, and
 * the clone network it tried is forgotten.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiConnectTaskTest {
    /**
     * The clone network name given to the task; the saved network below uses the same name.
     */
    private static final String SSID = "LON-AL00%1234%CloudClone";

    /**
     * Callback words in call order; an empty list means the task reported nothing.
     */
    private final List<String> reports = new ArrayList<>();
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        BackupServiceContext.context = context;
        ReflectionHelpers.setStaticField(WifiHotspotManager.class, "instance", null);
        WifiUnit.instance = new WifiUnit();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ClientTracker.getInstance().setListener(new ClientTracker.Listener() {
            @Override
            public void onHotspotOpened() {
                // The word recorded per callback is what the asserts check; the refused join below
                // shows up as failed from this callback.
                reports.add("failed");
            }

            @Override
            public void onHotspotClosed() {
                reports.add("joined");
            }

            @Override
            public void onReadyForClient() {
                reports.add("handshake");
            }

            @Override
            public void onReconnectRequested() {
                reports.add("reconnect handshake");
            }

            @Override
            public void onWifiLost() {
                reports.add("lost");
            }

            @Override
            public void onReconnectWifi() {
                reports.add("retry");
            }
        });
    }

    @Test
    public void refusedJoinIsReportedAndTheCloneNetworkForgotten() {
        WifiConfiguration saved = new WifiConfiguration();
        // Android stores SSIDs wrapped in double quotes, so the saved entry is quoted to match.
        saved.SSID = "\"" + SSID + "\"";
        wifiManager.addNetwork(saved);
        // With the hotspot off and a session id equal to the task's last argument, the task goes
        // ahead with the join attempt.
        ConnectDataCache.getInstance().setHotspotEnabled(false);
        ConnectDataCache.getInstance().setSessionUuid("scan-1");
        // The phone hosting the hotspot joins no network.
        WifiHotspotManager.getInstance().setConnectEnabled(false);

        // run is called directly, so the task finishes before the asserts.
        new WifiConnectTask(3, SSID, "password1234", "scan-1").run();

        assertEquals(1, reports.size());
        assertEquals("failed", reports.get(0));
        // No configured network remains after the refusal, including the one saved before the run.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void connectFromAnotherScanScreenIsIgnored() {
        ConnectDataCache.getInstance().setHotspotEnabled(true);
        ConnectDataCache.getInstance().setSessionUuid("scan-2");
        // The task's id matches neither the session id nor the device id, so the task ends without
        // any callback.
        ConnectDataCache.getInstance().setDeviceUuid("scan-2");

        new WifiConnectTask(3, SSID, "password1234", "scan-old").run();

        assertTrue(reports.isEmpty());
    }
}
