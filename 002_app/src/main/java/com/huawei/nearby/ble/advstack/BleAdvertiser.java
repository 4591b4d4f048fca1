/*
 * Drives one Android advertising set through AdvertisingSetCallback using three flags. advertising
 * records whether advertising is wanted and survives a pause, paused holds back platform enable
 * and disable calls, and waiting pairs an enable or disable request with its callback. Start,
 * stop, resume and mode changes either reuse the stored AdvertisingSet on TaskExecutor or, when
 * none is stored, pass this object to TaskExecutor.startAdvertising or stopAdvertising.
 * onAdvertisingSetStarted stores a set and onAdvertisingSetStopped drops it. Subclasses fill
 * advData and scanResponseData, which encodeField and concatBytes help build, before calling
 * startAdvertising.
 */
package com.huawei.nearby.ble.advstack;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;

import com.huawei.nearby.ble.BleUtil;
import com.huawei.nearby.ble.adapter.AdvDataBuilder;
import com.huawei.nearby.ble.task.TaskExecutor;
import com.huawei.nearby.log.Logger;

/**
 * Ble advertiser
 */
public abstract class BleAdvertiser extends AdvertisingSetCallback {
    private static final String TAG = "BleAdvertiser";
    /**
     * Null until onAdvertisingSetStarted succeeds, and null again after onAdvertisingSetStopped or
     * releaseAdvertising; most operations branch on it to choose between reusing the set and going
     * through TaskExecutor.
     */
    private AdvertisingSet advertisingSet = null;
    /**
     * setAdvertisingMode derives advertisingInterval from advertiseMode with
     * BleUtil.convertInterval; the two initial values here are set separately.
     */
    private int advertisingInterval = 0x20;
    private int advertiseMode = 20;
    protected final byte[] flagsTypeData = new byte[]{(byte) 0x0e};
    protected final byte[] nameTypeData = new byte[]{(byte) 0x0f};
    /**
     * advertising is the requested state and is kept through a pause, paused blocks platform
     * calls, and waiting is true while a thread blocks in waitForCallback.
     */
    private boolean advertising = false;
    private boolean paused = false;
    private boolean waiting = false;
    protected byte[] advData = null;
    protected byte[] scanResponseData = null;
    private boolean connectable = true;

    /**
     * set adv mode and restart advertising if it is running
     * @param advertiseMode AdvertiseMode
     */
    void setAdvertisingMode(int advertiseMode) {
        // An unchanged mode is ignored, so repeated calls cause no restart; the fields change
        // before the lock is taken, and the restart check happens under it.
        if (advertiseMode != this.advertiseMode) {
            this.advertiseMode = advertiseMode;
            this.advertisingInterval = BleUtil.convertInterval(advertiseMode);
            synchronized (this) {
                if (this.advertising && !this.paused) {
                    if (this.advertisingSet == null) {
                        Logger.warn(TAG, "setAdvertisingParameters but mAdvertisingSet == null");
                    } else {
                        // Queues a disable and then an enable; enableAdvertising rebuilds the
                        // parameters only on enable, so the new interval reaches the set through
                        // this restart.
                        enableAdvertisingAsync(false);
                        enableAdvertisingAsync(true);
                    }
                }
            }
        }
    }

    /**
     * store the started advertising set
     * @param advertisingSet AdvertisingSet
     */
    public synchronized void setAdvertisingSet(AdvertisingSet advertisingSet) {
        this.advertisingSet = advertisingSet;
        Logger.info(TAG, "start advertise success");
    }

    /**
     * @param connectable Connectable
     */
    protected void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    boolean isAdvertising() {
        return advertising;
    }

    /**
     * apply advertise data and scan response data to the advertising set
     * @param advData AdvData
     * @param scanResponseData ScanResponseData
     */
    protected synchronized boolean setAdvertisingData(byte[] advData, byte[] scanResponseData) {
        boolean result = false;
        if (advData == null) {
            Logger.error(TAG, "adv == null, return");
        } else if (advertisingSet == null) {
            Logger.error(TAG, "mAdvertisingSet == null, return");
        } else {
            Logger.info(TAG, "setAdvertisingData adv len:" + advData.length
                + " resp len:" + ((scanResponseData != null) ? scanResponseData.length : 0));
            Logger.dumpBytes(TAG, "adv", advData);
            Logger.dumpBytes(TAG, "resp", scanResponseData);
            AdvertiseData advData0 = null;
            AdvertiseData scanResponse0 = null;
            // Without a scan response the whole payload goes through buildData; with one, the
            // advertising part uses buildAdvertiseData and the response uses buildData.
            if (scanResponseData == null) {
                advData0 = AdvDataBuilder.buildData(advData);
            } else {
                advData0 = AdvDataBuilder.buildAdvertiseData(advData);
                scanResponse0 = AdvDataBuilder.buildData(scanResponseData);
            }

            advertisingSet.setAdvertisingData(advData0);
            advertisingSet.setScanResponseData(scanResponse0);
            result = true;
        }

        return result;
    }

    /**
     * prefix data with a header byte
     * @param type AdvertiseDataType
     * @param data Data
     */
    protected byte[] encodeField(AdvertiseDataType type, byte[] data) {
        byte[] result;
        // Null or empty data yields an empty array, so concatBytes adds nothing for that field.
        if (data != null && data.length != 0) {
            result = new byte[data.length + 1];
            int fieldType = type.ordinal();
            // Only 5 bits hold the length, so lengths above 31 wrap: 33 bytes are stored as 1.
            // Example: NickName (ordinal 2) with 3 bytes gives header 3 | (2 << 5) = 0x43,
            // followed by the 3 bytes.
            int fieldLength = data.length & 31;
            // low 5 bits: length, high 3 bits: type ordinal
            result[0] = (byte) (result[0] | fieldLength);
            result[0] = (byte) (result[0] | ((fieldType << 5) & 0xe0));
            BleUtil.copyArray(data, 0, result, 1, data.length);
        } else {
            result = new byte[0];
        }

        return result;
    }

    /**
     * concatenate byte arrays, null entries are replaced by empty arrays
     * @param bytes Args
     */
    protected byte[] concatBytes(byte[]... bytes) {
        byte[] result;
        if (bytes != null && bytes.length != 0) {
            // A single argument is returned as is, without copying, so a single null comes back as
            // null.
            if (bytes.length == 1) {
                result = bytes[0];
            } else {
                int length = 0;

                int i;
                byte[] src;
                for(i = 0; i < bytes.length; ++i) {
                    // Null entries are replaced inside the caller's array itself; parts of length
                    // 2, null and 3 give a 5-byte result.
                    if (bytes[i] == null) {
                        bytes[i] = new byte[0];
                    }

                    length += bytes[i].length;
                }

                result = new byte[length];
                i = 0;

                for(byte[] bytesi: bytes) {
                    src = bytesi;
                    BleUtil.copyArray(src, 0, result, i, src.length);
                    i += src.length;
                }
            }
        } else {
            result = new byte[0];
        }

        return result;
    }

    /**
     * handles a failed advertising start
     */
    public synchronized void onAdvertisingFailed(int errorCode) {
        Logger.error(TAG, this.toString() + " start advertise failed reason: " + errorCode);
        // Any code other than 3 clears advertising, so a later startAdvertising is no longer
        // ignored; code 3 leaves the flag as it is.
        if (errorCode != 3) {
            advertising = false;
        }
    }

    /**
     * @param enable Enable advertising
     */
    void enableAdvertisingAsync(final boolean enable) {
        // Runs enableAdvertising on TaskExecutor, so the caller does not block in the
        // waitForCallback inside it.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                enableAdvertising(enable);
            }
        });
    }

    public boolean isWaiting() {
        return waiting;
    }

    /**
     * @param enable Enable advertising
     */
    protected synchronized void enableAdvertising(boolean enable) {
        if (advertisingSet == null) {
            Logger.error(TAG, "mAdvertisingSet == null when setAdvEnabled " + enable + this.toString());
            return;
        }

        Logger.info(TAG, "setAdvEnabled: " + enable + this.toString());
        if (enable) {
            // Parameters are rebuilt on enable from the current connectable flag, whether a scan
            // response exists, and the current interval.
            advertisingSet.setAdvertisingParameters(AdvDataBuilder.buildParameters(isConnectable(),
                scanResponseData != null, getAdvertisingInterval()));
        }

        // duration 0 and max events 0: no limit
        advertisingSet.enableAdvertising(enable, 0, 0);
        // Blocks until onAdvertisingEnabled signals or the timeout passes; wait releases the
        // monitor, so that callback can enter its synchronized block meanwhile.
        waitForCallback();
    }

    public boolean isConnectable() {
        return connectable;
    }

    public byte[] getAdvData() {
        // Returns a copy; the queued tasks call this when they run, so they apply the data as it
        // is at that moment.
        return advData != null ? advData.clone() : null;
    }

    public byte[] getScanResponseData() {
        return scanResponseData != null ? scanResponseData.clone() : null;
    }

    public int getAdvertisingInterval() {
        return advertisingInterval;
    }

    public AdvertisingSet getAdvertisingSet() {
        return advertisingSet;
    }

    /**
     * start advertise
     */
    protected synchronized void startAdvertising() {
        // Repeated starts are ignored until stopAdvertising, releaseAdvertising, a failure or a
        // reported disable clears the flag.
        if (advertising) {
            Logger.error(TAG, "sendAdvertise mIsAdvertising, return");
            return;
        }

        // Set even while paused, so resumeAdvertising starts advertising later.
        advertising = true;
        if (paused) {
            Logger.info(TAG, "is in Pause state, should not advertise");
        } else {
            Logger.debug(TAG, "starting advertise " + this.toString());
            Logger.dumpBytes(TAG, "adv_ind", this.advData);
            Logger.dumpBytes(TAG, "scan_resp", this.scanResponseData);
            if (advertisingSet != null) {
                // An existing set is reused: data is reapplied and then enabled, both on
                // TaskExecutor. Without a set, this object, which is also the callback that stores
                // the new set, goes to TaskExecutor.startAdvertising.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        setAdvertisingData(getAdvData(), getScanResponseData());
                        enableAdvertising(true);
                    }
                });
            } else {
                TaskExecutor.getInstance().startAdvertising(this);
            }
        }
    }

    /**
     * stop advertise
     */
    protected synchronized void stopAdvertising() {
        if (!advertising) {
            Logger.info(TAG, "stopAdvertise: not advertising return" + this.toString());
            return;
        }
        // Data is cleared, so a later start needs fresh advData from the subclass; while paused
        // only the flags change, since pauseAdvertising already disabled the set.
        advData = null;
        scanResponseData = null;
        advertising = false;
        if (paused) {
            Logger.info(TAG, "is in Pause state, don't need to stopAdvertise" + this.toString());
        } else {
            Logger.debug(TAG, "stoping advertise " + this.toString());
            if (advertisingSet != null) {
                // A stored set is only disabled and kept for reuse; otherwise
                // TaskExecutor.stopAdvertising gets this object.
                enableAdvertisingAsync(false);
            } else {
                TaskExecutor.getInstance().stopAdvertising(this);
            }
        }
    }

    /**
     * set advertise parameters
     */
    protected synchronized boolean updateAdvertisingParameters() {
        boolean result = false;
        if (advertisingSet == null) {
            Logger.error(TAG, "mAdvertisingSet == null when setAdvertiseParameters " + this.toString());
            return result;
        }

        // Applies parameters without toggling advertising; returns false only when no set is
        // stored.
        advertisingSet.setAdvertisingParameters(AdvDataBuilder.buildParameters(isConnectable(),
            scanResponseData != null, getAdvertisingInterval()));
        result = true;

        return result;
    }

    /**
     * pause advertise
     */
    protected synchronized void pauseAdvertising() {
        Logger.info(TAG, "pauseAdvertise: " + this.toString());
        // paused is set first, so onAdvertisingEnabled leaves the advertising flag untouched when
        // the disable is reported.
        paused = true;
        if (isAdvertising()) {
            Logger.info(TAG, "stopAdvertise because pauseAdvertise");
            enableAdvertisingAsync(false);
            // Blocks the caller for up to 2500 ms; wait releases the monitor so the queued
            // enableAdvertising task can run.
            waitForCallback();
        }
    }

    /**
     * resume advertise
     */
    protected synchronized void resumeAdvertising() {
        Logger.info(TAG, "resumeAdvertise: " + this.toString());
        paused = false;
        // Only advertising that was wanted before or during the pause is restarted; without a set
        // the start goes through TaskExecutor.
        if (isAdvertising()) {
            Logger.info(TAG, "sendAdvertise because resumeAdvertise");
            if (advertisingSet == null) {
                TaskExecutor.getInstance().startAdvertising(this);
                return;
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setAdvertisingData(getAdvData(), getScanResponseData());
                    enableAdvertising(true);
                }
            });
        }
    }

    /**
     * wait up to 2500 ms for the enable callback
     */
    synchronized void waitForCallback() {
        // The loop body runs once: waiting is cleared after the first wake-up, timeout or
        // interrupt, so the wait lasts at most about 2500 ms.
        waiting = true;
        while (waiting) {
            try {
                Logger.info(TAG, "wait");
                wait(2500L);
            } catch (InterruptedException e) {
                Logger.logException(TAG, "Failed to wait", e);
            }

            waiting = false;
            Logger.info(TAG, "exit wait");
        }
    }

    public synchronized void signalWaiters() {
        Logger.info(TAG, "notify");
        waiting = false;
        notifyAll();
    }

    /**
     * re-apply advertise data while advertising
     */
    synchronized boolean updateAdvertiseData() {
        boolean result = false;
        // Returns false when there is no data or no stored set.
        if (getAdvData() == null) {
            Logger.warn(TAG, "setAdvertiseData but AdvertiseData == null");
        } else if (!advertising || paused) {
            Logger.warn(TAG, "skip setAdvertiseData" + ", mIsAdvertising:" + advertising + " ,mInPause:" + paused);
            result = true;
        } else if (advertisingSet == null) {
            Logger.warn(TAG, "setAdvertiseData but mAdvertisingSet == null");
        } else {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setAdvertisingData(getAdvData(), getScanResponseData());
                }
            });
            result = true;
        }

        return result;
    }

    @Override
    public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
        Logger.info(TAG, "onAdvertisingDataSet, mAdvertisingSet:" + advertisingSet + " ,status:" + status);
    }

    @Override
    public void onAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable,
        int status) {
        Logger.info(TAG, "onAdvertisingEnabled, mAdvertisingSet:" + advertisingSet + " enable:" + enable + " status:" + status);
        synchronized (this) {
            // While paused the reported state is ignored, so resume still knows advertising was
            // wanted; otherwise the flag follows enable whatever the status.
            if (!paused) {
                advertising = enable;
            }

            if (waiting) {
                signalWaiters();
            }
        }
    }

    @Override
    public void onAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int txPower, int status) {
        Logger.info(TAG, "onAdvertisingParametersUpdated, mAdvertisingSet:" + advertisingSet + " ,status:" + status);
    }

    @Override
    public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
        Logger.info(TAG, "onAdvertisingSetStarted, status:" + status + "mAdvertisingSet:" + advertisingSet);
        // A failure status or a null set goes to onAdvertisingFailed and nothing is stored.
        if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS && advertisingSet != null) {
            setAdvertisingSet(advertisingSet);
        } else {
            onAdvertisingFailed(status);
        }
    }

    @Override
    public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
        Logger.info(TAG, "onAdvertisingSetStopped, mAdvertisingSet:" + advertisingSet);
        synchronized (this) {
            // Dropping the set makes the next start or resume go through
            // TaskExecutor.startAdvertising.
            this.advertisingSet = null;
        }
    }

    @Override
    public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
        Logger.info(TAG, "onScanResponseDataSet, mAdvertisingSet:" + advertisingSet + " ,status:" + status);
    }

    /**
     * release advertise
     */
    synchronized void releaseAdvertising() {
        // Only an active, unpaused advertiser is stopped through TaskExecutor; all state is then
        // reset so the object can start again.
        if (isAdvertising() && !paused) {
            TaskExecutor.getInstance().stopAdvertising(this);
        }
        advertising = false;
        paused = false;
        advertisingSet = null;
    }

    /**
     * The ordinal is written into the top 3 bits of the encodeField header, so the constant order
     * fixes the encoded values and at most 8 constants fit.
     */
    protected enum AdvertiseDataType {
        DeviceId,
        HwContactID,
        NickName,
        BtName,
        Ability,
        ApMacAddr,
        BuildLink,
    }
}
