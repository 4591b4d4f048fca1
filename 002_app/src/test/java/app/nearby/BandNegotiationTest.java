/*
 * Plays both phones of a band negotiation in one process. NearbyNegotiateManager advertises
 * through the shadow Bluetooth LE advertiser. The test copies the manufacturer data it sent into a
 * raw scan record and feeds that to the shadow scanner. It then starts a scan whose Handler
 * collects what the manager posts. The NegotiationAdapter and NearbyNegotiateManager singletons
 * are reset before each test so no state carries over. The adapter is enabled with multiple
 * advertisement on.
 */
package app.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.context.BackupServiceContext;
import app.negotiation.NegotiationAdapter;
import app.negotiation.NegotiationResult;
import app.resources.BackupAppManager;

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
 * The old phone advertises its Wi-Fi bands over Bluetooth LE; the new phone's scan hands them to
 * its screen (message 1823) and then stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandNegotiationTest {
    /**
     * The default Bluetooth adapter whose shadow advertiser and scanner the test reads from and
     * feeds.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BackupServiceContext.context = app;
        BackupAppManager.getInstance().setApplication(app);
        ReflectionHelpers.setStaticField(NegotiationAdapter.class, "instance", null);
        NearbyNegotiateManager.instance = null;
        // The is5G assertion below relies on this shadow reporting 5 GHz support.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setIs5GHzBandSupported(true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
    }

    @Test
    public void advertisedBandsReachTheScanningPhone() {
        List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original after
                // handleMessage returns.
                received.add(Message.obtain(msg));
            }
        };
        NearbyNegotiateManager manager = NearbyNegotiateManager.getInstance();
        manager.negotiate("session-1");

        AdvertiseData sent = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        byte[] bands = sent.getManufacturerSpecificData().get(NegotiationAdapter.MANUFACTURER_ID);
        // Builds one advertising structure as raw bytes. First comes a length byte counting the
        // type byte, two id bytes and the payload. Then type 0xff for manufacturer data, then the
        // manufacturer id low byte first, then the bands. For a 3-byte payload the record is 7
        // bytes and its length byte is 6.
        byte[] record = new byte[4 + bands.length];
        record[0] = (byte) (3 + bands.length);
        record[1] = (byte) 0xff;
        record[2] = (byte) (NegotiationAdapter.MANUFACTURER_ID & 0xff);
        record[3] = (byte) (NegotiationAdapter.MANUFACTURER_ID >> 8);
        System.arraycopy(bands, 0, record, 4, bands.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
            adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record), -50, 0L));
        manager.startScan(handler, "1.0");
        // Running the main looper delivers the posted messages to the handler before the
        // assertions.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertEquals(1823, received.get(0).what);
        NegotiationResult result = (NegotiationResult) received.get(0).obj;
        assertTrue(result.is5G());
        assertEquals(36, result.getChannel());
        // No scan callback is left registered, which shows the scan was stopped after the result
        // was handed on.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
