/*
 * Wraps Android BLE scanning: startScan, stopScan and pauseScan pass this object to TaskExecutor,
 * and resumeScan restarts through startScan. Every result, single or batched, is dropped unless it
 * has a scan record and an RSSI at or above the BleUtil threshold, then posted to a handler on
 * HandlerProvider's looper, which calls the ScanResultCallback. The scanning flag records the
 * wanted state and survives a pause, while paused holds back platform calls until resumeScan.
 * pauseScan blocks for up to 2500 ms until signalScanStopped is called.
 */
package com.huawei.nearby.ble.advstack;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;

import com.huawei.nearby.ble.BleUtil;
import com.huawei.nearby.ble.adapter.AdvDataBuilder;
import com.huawei.nearby.ble.task.TaskExecutor;
import com.huawei.nearby.log.Logger;

import java.util.List;

/**
 * Ble scanner
 */
public class BleScanner extends ScanCallback {
    private static final String TAG = "BleScanner";
    /**
     * scanWindow and scanInterval hold values converted by BleUtil.convertInterval; the raw pair
     * keeps the caller's values, which updateScanParameters compares to skip unchanged updates.
     */
    private int scanWindow = 0xc0;
    private int scanInterval = 0x3c0;
    private int rawScanWindow = 0x78;
    private int rawScanInterval = 0x258;
    private boolean scanning = false;
    private boolean paused = false;
    private boolean waitingForStop = false;
    private List<ScanFilter> scanFilters = null;
    // callback for result
    private ScanResultCallback resultCallback = null;
    /**
     * Fixed at construction, since the field is final.
     */
    private final int rssiThreshold = BleUtil.getRssiThreshold();
    // handler for callback
    private Handler handler = null;

    /**
     * construction
     * @param callback ScanResultCallback
     */
    BleScanner(ScanResultCallback callback) {
        resultCallback = callback;
        handler = new Handler(HandlerProvider.getInstance().getLooper());
    }

    /**
     * dispatch scan result
     * @param scanResult ScanResult
     */
    private void dispatchResult(final ScanResult scanResult) {
        if (scanResult != null) {
            final ScanRecord record = scanResult.getScanRecord();
            // filter out weak signals
            if (record != null && scanResult.getRssi() >= rssiThreshold) {
                final BluetoothDevice device = scanResult.getDevice();
                // Device and record are captured here and delivered later on the handler's looper
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onDeviceFound(device, record);
                    }
                });
            }
        }
    }

    /**
     * update scanning arguments
     * @param scanWindow ScanWindow
     * @param scanInterval ScanInterval
     */
    void updateScanParameters(int scanWindow, int scanInterval) {
        // Comparison is on raw values, so passing the same pair twice causes no platform update.
        if (scanWindow == rawScanWindow && scanInterval == rawScanInterval) {
            return;
        }

        rawScanWindow = scanWindow;
        rawScanInterval = scanInterval;
        synchronized (this) {
            this.scanWindow = BleUtil.convertInterval(scanWindow);
            this.scanInterval = BleUtil.convertInterval(scanInterval);
            // Live parameters are pushed to AdvDataBuilder only while scanning and not paused.
            if (scanning && !paused) {
                AdvDataBuilder.getInstance().updateScanParameters(this, this.scanWindow, this.scanInterval);
            }
        }
    }

    void setScanFilters(List<ScanFilter> scanFilters) {
        this.scanFilters = scanFilters;
    }

    public boolean isScanning() {
        return scanning;
    }

    public int getRawScanWindow() {
        return rawScanWindow;
    }

    public int getRawScanInterval() {
        return rawScanInterval;
    }

    public List<ScanFilter> getScanFilters() {
        return scanFilters;
    }

    /**
     * start scanning unless paused
     */
    synchronized void startScan() {
        Logger.debug(TAG, "startScan");
        // set even when paused, so resumeScan starts scanning later
        scanning = true;
        if (paused) {
            Logger.info(TAG, "is in Pause state, don't need to scan");
        } else {
            TaskExecutor.getInstance().startScan(this);
        }
    }

    /**
     * stop scanning
     */
    synchronized void stopScan() {
        Logger.debug(TAG, "stopScan");
        // Stopping when not scanning does nothing.
        if (!scanning) {
            return;
        }
        scanning = false;
        if (paused) {
            Logger.info(TAG, "is in Pause state, don't need to stopScan");
        } else {
            TaskExecutor.getInstance().stopScan(this);
        }
    }

    /**
     * pause scanning
     */
    protected synchronized void pauseScan() {
        paused = true;
        if (isScanning()) {
            Logger.info(TAG, "stopScan because pauseScan");
            TaskExecutor.getInstance().stopScan(this);
            waitingForStop = true;
            // The loop body runs once: waitingForStop is cleared after the first wake-up, timeout
            // or interrupt; wait releases the monitor so signalScanStopped can run.
            while (waitingForStop) {
                try {
                    wait(2500L);
                } catch (InterruptedException e) {
                    Logger.logException(TAG, "error in wait", e);
                }

                waitingForStop = false;
            }
        }
    }

    /**
     * resume scanning
     */
    protected synchronized void resumeScan() {
        // paused is cleared before startScan, so startScan reaches TaskExecutor.
        paused = false;
        if (isScanning()) {
            Logger.info(TAG, "startScan because resumeScan");
            startScan();
        }
    }

    public synchronized void signalScanStopped() {
        waitingForStop = false;
        notifyAll();
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            dispatchResult(result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        Logger.error(TAG, this.toString() + " onScanFailed reason: " + errorCode);
        // Code 1 leaves state untouched; any other code clears scanning, so resumeScan will not
        // restart, and reports the failure to AdvStackManager.
        if (errorCode != 1) {
            synchronized (this) {
                scanning = false;
            }

            AdvStackManager.getInstance().handleScanFailure();
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult scanResult) {
        dispatchResult(scanResult);
    }
}
