/*
 * Runs one Bluetooth LE advertiser and one scanner for a single shared instance, each with its own
 * callback, listener and trace string held in fields. start checks that Bluetooth is on, then
 * advertises for type 0 and scans for any other type. Starting either one first stops the previous
 * run of the same kind, so its listener hears onStop before the new run begins. The advertised
 * payload is this phone's NegotiationResult as bytes, and the scanner turns each matching record
 * back into a NegotiationResult for its listener.
 */
package app.negotiation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import app.log.Logger2;
import band.ExtraInfo;

import java.util.Collections;

/**
 * Band negotiation over Bluetooth LE: one phone advertises its Wi-Fi bands (type 0), the other
 * scans for them (type 1) and hears a NegotiationResult, so the hotspot is opened on a band both
 * can use.
 */
public class NegotiationAdapter {
    /**
     * The manufacturer id the band payload is advertised under.
     */
    public static final int MANUFACTURER_ID = 0x027D;
    private static final String TAG = "NegotiationAdapter";

    private static NegotiationAdapter instance;

    /**
     * Holds the application context, so the singleton does not keep the caller's own context
     * alive.
     */
    private final Context context;
    private AdvertiseCallback advertiseCallback;
    private ScanCallback scanCallback;
    private NegotiationCallback advertiseListener;
    private NegotiationCallback scanListener;
    private String advertiseTrace;
    private String scanTrace;

    private NegotiationAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A null context before the first creation returns null; once the instance exists, later
     * contexts are ignored.
     */
    public static NegotiationAdapter getInstance(Context context) {
        synchronized (NegotiationAdapter.class) {
            if (instance == null && context != null) {
                instance = new NegotiationAdapter(context);
            }
            return instance;
        }
    }

    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * The bands this phone offers, from its Wi-Fi abilities.
     */
    public static NegotiationResult localBands() {
        ExtraInfo info = ExtraInfo.create(true);
        // With 160 MHz support, the first 160 MHz channel is offered, otherwise the first 5 GHz
        // channel, and 0 when the chosen list is empty. 5 GHz is offered only when its channel
        // list is not empty.
        int[] channels = info.isWifi160Supported() ? info.get160Channels() : info.get5GChannels();
        return new NegotiationResult(info.get5GChannels().length > 0, info.isWifi160Supported(),
            channels.length > 0 ? channels[0] : 0);
    }

    public synchronized void start(int type, String traceContext, NegotiationCallback callback) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // Bluetooth that is off or missing fails at once, before any stop, so a run already going
        // keeps going.
        if (adapter == null || !adapter.isEnabled()) {
            Logger2.warn(TAG, "bluetooth is off");
            callback.onFail(type, traceContext);
            return;
        }
        try {
            // Any type other than 0 is treated as scanning.
            if (type == 0) {
                startAdvertising(adapter.getBluetoothLeAdvertiser(), traceContext, callback);
            } else {
                startScanning(adapter.getBluetoothLeScanner(), traceContext, callback);
            }
        } catch (SecurityException e) {
            Logger2.error(TAG, "no bluetooth permission");
            callback.onFail(type, traceContext);
        }
    }

    private void startAdvertising(BluetoothLeAdvertiser advertiser, String trace, NegotiationCallback callback) {
        if (advertiser == null) {
            callback.onFail(0, trace);
            return;
        }
        // Stopping first keeps to one advertisement; the old listener hears onStop with its own
        // trace before the fields are replaced.
        stop(0);
        advertiseListener = callback;
        advertiseTrace = trace;
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(false)
            .build();
        AdvertiseData data = new AdvertiseData.Builder()
            .addManufacturerData(MANUFACTURER_ID, localBands().toBytes())
            .build();
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                callback.onStart(0, trace);
                // onSuccess for advertising carries no bands; only the scanning side receives
                // them.
                callback.onSuccess(0, trace, null);
            }

            @Override
            public void onStartFailure(int errorCode) {
                Logger2.errorArgs(TAG, "advertise fail ", errorCode);
                callback.onFail(0, trace);
            }
        };
        advertiser.startAdvertising(settings, data, advertiseCallback);
    }

    private void startScanning(BluetoothLeScanner scanner, String trace, NegotiationCallback callback) {
        if (scanner == null) {
            callback.onFail(1, trace);
            return;
        }
        stop(1);
        scanListener = callback;
        scanTrace = trace;
        // The mask 0xff on one byte matches only payloads whose first byte equals
        // NegotiationResult.VERSION, so other data under the same manufacturer id is filtered out
        // before the callback.
        ScanFilter filter = new ScanFilter.Builder()
            .setManufacturerData(MANUFACTURER_ID, new byte[] {NegotiationResult.VERSION}, new byte[] {(byte) 0xff})
            .build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Each matching advertisement seen calls onSuccess again, and a record that yields
                // no NegotiationResult is skipped without a report.
                ScanRecord record = result == null ? null : result.getScanRecord();
                NegotiationResult bands = record == null ? null
                    : NegotiationResult.fromBytes(record.getManufacturerSpecificData(MANUFACTURER_ID));
                if (bands != null) {
                    callback.onSuccess(1, trace, bands);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Logger2.errorArgs(TAG, "scan fail ", errorCode);
                callback.onFail(1, trace);
            }
        };
        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
        // Unlike advertising, onStart is called right after the scan request, not when the stack
        // confirms it.
        callback.onStart(1, trace);
    }

    /**
     * Stops advertising (0) or scanning (1); the run's callback hears onStop.
     */
    public synchronized void stop(int type) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        try {
            if (type == 0 && advertiseCallback != null) {
                if (adapter != null && adapter.getBluetoothLeAdvertiser() != null) {
                    adapter.getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);
                }
                // The callback field is cleared before onStop, so a second stop of the same type
                // finds null and does nothing.
                advertiseCallback = null;
                advertiseListener.onStop(0, advertiseTrace);
            } else if (type == 1 && scanCallback != null) {
                if (adapter != null && adapter.getBluetoothLeScanner() != null) {
                    adapter.getBluetoothLeScanner().stopScan(scanCallback);
                }
                scanCallback = null;
                scanListener.onStop(1, scanTrace);
            }
        } catch (SecurityException e) {
            Logger2.error(TAG, "no bluetooth permission to stop");
        }
    }
}
