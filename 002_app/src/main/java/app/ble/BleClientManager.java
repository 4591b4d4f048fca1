/*
 * Drives the client side of a BLE link: it scans for a device whose name equals targetName,
 * connects over GATT, finds one service and characteristic, turns on notifications and requests a
 * larger MTU. Outgoing data goes through the framing in BleManager, which calls writeBytes once
 * per packet. Incoming notifications go to processData, whose dispatch reaches the overridden
 * on... handlers; these forward results to OldDeviceLogic, BelbeLorAdapter or the Wi-Fi P2P
 * manager. The writing and waitingResponse flags, shared with BleManager, decide when the next
 * task may write, and onCharacteristicWrite resumes split writes or deferred tasks. One shared
 * instance is used through getInstance, and each Bluetooth call first checks the runtime
 * permission and skips the call when it is not granted.
 */
package app.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import app.resources.BackupAppManager;

import app.transfer.OldDeviceLogic;

import app.clone2.DataCache;

import app.belbelor.BelbeLorAdapter;

import app.json2.CharsetUtils;

import app.log.Logger2;

import app.util3.RuntimePermissionUtils;

import clone.wifip2p.CloneClientWifiP2pManager;

public class BleClientManager extends BleManager {
    /**
     * Set as soon as a matching scan result starts a connection, so later results with the same
     * name are ignored. It is cleared by startScan, disconnect and a disconnected state change, so
     * the next match can connect again.
     */
    public boolean connected = false;
    public ScanCallback scanCallback;
    public String targetName;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public BluetoothGattService service;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCallback gattCallback;
    public Context context;

    public static class InstanceHolder {
        /**
         * The single shared instance, created when this holder class is first loaded.
         */
        public static BleClientManager instance = new BleClientManager();

        public static BleClientManager getInstance() {
            return instance;
        }
    }

    /**
     * True only when no write is waiting for its acknowledgment (writing) and no reply from the
     * peer is pending (waitingResponse). writeBytes sets both flags; onCharacteristicWrite clears
     * writing, and incoming single or last packets clear waitingResponse.
     */
    public final boolean isReadyToWrite() {
        Logger2.debugValues("BleClientManage",
                "isWriting value:",
                writing,
                "isWaitingResponse value:", waitingResponse);
        return !writing && !waitingResponse;
    }

    public static BleClientManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public BleClientManager() {
        // The callbacks read context only when they are invoked, so assigning it after they are
        // built is enough.
        initCallbacks();
        context = BackupAppManager.getInstance().getApplication();
    }

    public final void initCallbacks() {
        Logger2.info("BleClientManage", "initCallback start");
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result == null || result.getDevice() == null) {
                    return;
                }
                // The device name is read only after BLUETOOTH_CONNECT is confirmed, because
                // Android requires that permission for getName; results without a device or
                // without a name are dropped.
                if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    Logger2.info("BleClientManage", "no bluetooth connect permission");
                    return;
                }
                String deviceName = result.getDevice().getName();
                if (deviceName == null) {
                    return;
                }
                Logger2.debugValues("BleClientManage", "ScanResult =", deviceName, ",isconnect = ", connected, " ", result.getRssi());
                // Only the first result whose name equals targetName connects. connected is set
                // first, scanning is stopped, and then the device is stored and connected. A null
                // targetName never matches.
                if (targetName!=null && targetName.equals(deviceName) &&!connected) {
                    connected = true;
                    Logger2.info("BleClientManage", "find Ble Server");
                    stopScan2();
                    device = result.getDevice();
                    connect(device);
                }
            }
        };
        gattCallback = new BleGattCallback();
    }

    /**
     * Opens a direct GATT connection (autoConnect false). The outcome arrives asynchronously in
     * BleGattCallback.onConnectionStateChange, and gatt is kept so later writes and disconnect can
     * use it.
     */
    public final void connect(BluetoothDevice device) {
        if (context == null) {
            Logger2.error("BleClientManage", "mContext null!");
            return;
        }
        Logger2.info("BleClientManage", "is connecting...");
        if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            Logger2.info("BleClientManage", "no bluetooth connect permission");
            return;
        }
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * Tears down in order: stop scanning, turn off notifications while the link is still up, then
     * request the disconnect. gatt.close runs later in onConnectionStateChange, when the
     * disconnected state arrives. connected is reset and the auth service is disconnected even
     * when there was no gatt.
     */
    public void disconnect() {
        stopScan2();
        if (gatt != null) {
            if (writeCharacteristic != null) {
                disableNotification(writeCharacteristic);
            }
            Logger2.info("BleClientManage", "is disconnect...");
            if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                gatt.disconnect();
            }
        }
        connected = false;
        BelbeLorAdapter.getSharedInstance().disconnectAuthService();
    }

    /**
     * setCharacteristicNotification changes only local delivery. Writing
     * DISABLE_NOTIFICATION_VALUE to the descriptor at BleUtils.DESCRIPTOR_UUID tells the peer to
     * stop sending. If the descriptor is missing, only the local change is made.
     */
    public final void disableNotification(BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            Logger2.warn("BleClientManage", "set fail");
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUtils.DESCRIPTOR_UUID);
        if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
            Logger2.debugValues("BleClientManage", "characteristic set result:", gatt.setCharacteristicNotification(characteristic, false));
        }
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                Logger2.debugValues("BleClientManage", "descriptor set result:", gatt.writeDescriptor(descriptor));
            }
        }
    }

    /**
     * Mirror of disableNotification. Both the local flag and the peer's descriptor must be set for
     * onCharacteristicChanged to receive data. Completion of the descriptor write reaches
     * onDescriptorWrite, which then requests the larger MTU.
     */
    public final void enableNotification(BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            Logger2.warn("BleClientManage", "set fail");
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUtils.DESCRIPTOR_UUID);
        if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
            Logger2.debugValues("BleClientManage", "characteristic set result:", gatt.setCharacteristicNotification(characteristic, true));
        }

        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                Logger2.debugValues("BleClientManage", "descriptor set result:", gatt.writeDescriptor(descriptor));
            }
        }
    }

    public final void sendBuffer() {
        // The buffer is fixed at 2048 bytes, so only its first dataLength bytes belong to the
        // received message; those are copied out and handed to the Wi-Fi P2P manager.
        byte[] data = new byte[dataLength];
        System.arraycopy(buffer, 0, data, 0, dataLength);
        CloneClientWifiP2pManager.getInstance().sendData(data);
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /**
     * Alias for setTargetName. The name must be set before startScan, or no scan result will
     * connect.
     */
    public void setDeviceName(String deviceName) {
        setTargetName(deviceName);
    }

    /**
     * Scans for the new phone's BLE server; scanCallback connects to the one named targetName.
     */
    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBluetoothLeScanner() == null) {
            Logger2.error("BleClientManage", "startScan error");
            return;
        }
        if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
            Logger2.error("BleClientManage", "no bluetooth scan permission");
            return;
        }
        // The scan is unfiltered and matching is done by name in scanCallback. connected is
        // cleared so the first match after this call can connect.
        connected = false;
        adapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    public final void stopScan2() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBluetoothLeScanner() == null) {
            Logger2.error("BleClientManage", "scanNew error");
            return;
        }
        if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
            Logger2.error("BleClientManage", "no bluetooth scan permission");
            return;
        }
        // Android identifies a running scan by its callback, so this must be the same scanCallback
        // that startScan passed.
        adapter.getBluetoothLeScanner().stopScan(scanCallback);
    }

    @Override
    public void onResponseData(){
        // Task 3: the peer's reply ends the wait, and the first dataLength bytes are decoded as
        // UTF-8 and posted to OldDeviceLogic as the message object.
        waitingResponse = false;
        byte[] data = new byte[dataLength];
        System.arraycopy(buffer, 0, data, 0, dataLength);
        OldDeviceLogic.getInstance().postMessage(2311, 0, 0, CharsetUtils.decodeUtf8(data));
    }

    @Override
    public void onAuthResult(){
        // Task 4. Task 5 (onStatusChanged) does the same, setting root access in DataCache; the
        // two differ only in the message code they post.
        DataCache.getInstance().setRootAccess(true);
        OldDeviceLogic.getInstance().postMessage(2314, 0, 0, null);
    }

    @Override
    public void onTypeReceived(){
        byte[] data = new byte[dataLength];
        System.arraycopy(buffer, 0, data, 0, dataLength);
        // Task 6: the payload must be a decimal integer in text. For example, the bytes "5" post
        // the message with arg 5; anything that does not parse is logged and dropped.
        String typeStr = CharsetUtils.decodeUtf8(data);
        Logger2.debugValues("BleClientManage", "type = ", typeStr);
        try {
            int type = Integer.parseInt(typeStr);
            OldDeviceLogic.getInstance().postMessage(2307, type, 0, null);
        } catch (NumberFormatException e) {
            Logger2.warn("BleClientManage","wring tag.");
        }
    }

    @Override
    public void onBindRequest(){
        // Task 0: ends the reply wait, then binds only if no write is still unacknowledged. If
        // writing is still true, onCharacteristicWrite calls bindPeer once that write completes,
        // because taskType stays 0.
        waitingResponse = false;
        Logger2.info("BleClientManage", "onCharacteristicChanged PROCESS_BLUETOOTH_TASK_TYPE_DEVICE_AUTHID");
        if (isReadyToWrite()) {
            Logger2.info("BleClientManage", "processTask bindpeer");
            BelbeLorAdapter.getSharedInstance().bindPeer();
        }
    }

    @Override
    public void onStatusChanged(){
        DataCache.getInstance().setRootAccess(true);
        OldDeviceLogic.getInstance().postMessage(2313, 0, 0,null);
    }

    @Override
    public void onBufferReady(){
        // Task 2: forwards the received payload over Wi-Fi P2P, then notifies OldDeviceLogic.
        sendBuffer();
        OldDeviceLogic.getInstance().postMessage(2308, 0, 0,null);
    }

    @Override
    public void appendLastChunk(byte[] data) {
        if (data == null) {
            return;
        }
        // A last packet from the peer counts as its reply, so waitingResponse is cleared before
        // the base class dispatches the task; handlers that check isReadyToWrite then see the
        // updated state.
        waitingResponse = false;
        super.appendLastChunk(data);
    }

    @Override
    public void setSingleChunk(byte[] data) {
        if (data == null) {
            return;
        }
        // Cleared before dispatch for the same reason as in appendLastChunk.
        waitingResponse = false;
        super.setSingleChunk(data);
    }

    @Override
    public void writeBytes(byte[] data) {
        if (data == null) {
            return;
        }
        Logger2.verbose("BleClientManage", "writeTotal data length = ", data.length);

        if (gatt == null || writeCharacteristic == null) {
            Logger2.warn("BleClientManage", "write fail");
            return;
        }
        // WRITE_TYPE_DEFAULT requests an acknowledged write, so onCharacteristicWrite fires when
        // it completes. Both flags are raised before the write, so isReadyToWrite stays false
        // until that callback and the peer's reply have both arrived.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        writeCharacteristic.setValue(data);
        writing = true;
        waitingResponse = true;
        if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED){
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    @Override
    public void sendBufferToPeer() {
        // Task 1: forwards the payload to BelbeLorAdapter only when ready. If a write is still
        // pending, onCharacteristicWrite calls this again after the write completes, as long as
        // taskType is still 1.
        if (!isReadyToWrite()) {
            return;
        }
        byte[] data = new byte[dataLength];
        System.arraycopy(buffer, 0, data, 0, dataLength);
        BelbeLorAdapter.getSharedInstance().receiveData(data);
    }

    /**
     * Runs the connection steps in sequence: a connected state starts service discovery, discovery
     * enables notifications, the descriptor write triggers the MTU request, and acknowledged
     * writes drive the send flow.
     */
    public class BleGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt == null) {
                return;
            }
            Logger2.infoValue("BleClientManage", "onConnectionStateChange status:" + status + " newState:", newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger2.info("BleClientManage", "GATT_SUCCESS");
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger2.info("BleClientManage", "STATE_DISCONNECTED");
                // Closing the gatt releases the client, and connected is cleared so a later scan
                // result can reconnect.
                connected = false;
                if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                        == PackageManager.PERMISSION_GRANTED) {
                    gatt.close();
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logger2.info("BleClientManage", "STATE_CONNECTED");
                try {
                    // Waits 300 ms before service discovery; the callback thread is blocked for
                    // that time.
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    Logger2.error("BleClientManage", " wrf exc");
                }
                if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                        == PackageManager.PERMISSION_GRANTED) {
                    gatt.discoverServices();
                }
            } else {
                Logger2.debug("BleClientManage", "not care.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt == null) {
                return;
            }
            Logger2.debugValues("BleClientManage", "onServicesDiscovered status:", status);
            // The service and characteristic are looked up by fixed UUIDs from BleUtils, and this
            // one characteristic is used for both writes and notifications. If either is missing,
            // the link stays up but writeBytes drops every write.
            service = gatt.getService(BleUtils.SERVICE_UUID);
            if (service == null) {
                Logger2.error("BleClientManage", "connect service fail. service is null.");
                return;
            }
            writeCharacteristic = service.getCharacteristic(BleUtils.CHARACTERISTIC_UUID);
            if (writeCharacteristic != null) {
                Logger2.info("BleClientManage", "get mCharacteristicWriteData done");
                enableNotification(writeCharacteristic);
            } else {
                Logger2.error("BleClientManage", "connect service fail. mCharacteristicWriteData is null.");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger2.debugValues("BleClientManage", "onCharacteristicRead status:", status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger2.debugValues("BleClientManage", "onCharacteristicWrite status: ", status);
            // During a split write, each acknowledged chunk triggers the next through
            // processSplitData. splitWriting is cleared when the last chunk is queued, so that
            // chunk's acknowledgment takes the else branch.
            if (splitWriting) {
                Logger2.info("BleClientManage", "onCharacteristicWrite processSplitData");
                processSplitData();
            } else {
                writing = false;
                // If the peer's reply has not arrived yet, its handler will continue the task. If
                // it already arrived while writing was true, that handler skipped its step, so the
                // step runs here by taskType: 0 binds and 1 forwards the buffer.
                if (waitingResponse) {
                    return;
                }
                Logger2.debugValues("BleClientManage", "hasResponce process tasktype = ", taskType);
                if (taskType == 0) {
                    BelbeLorAdapter.getSharedInstance().bindPeer();
                }
                if (taskType == 1) {
                    sendBufferToPeer();
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic == null || characteristic.getValue() == null) {
                return;
            }
            Logger2.debugValues("BleClientManage", "onCharacteristicChanged length:", characteristic.getValue().length);
            // Each notification is one framed packet; processData adds it to the reassembly buffer
            // and dispatches complete messages.
            processData(characteristic.getValue());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger2.debugValues("BleClientManage", "onDescriptorRead status:", status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger2.info("BleClientManage", "onDescriptorWrite status:");
            if (BleClientManager.this.gatt != null && RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                // Requested after every descriptor write. With the 3-byte ATT header, a 512-byte
                // MTU allows 509 bytes per write, enough for the 502-byte full chunks that the
                // receive side expects.
                BleClientManager.this.gatt.requestMtu(512);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Logger2.debugValues("BleClientManage", "onMtuChanged status:", status,", mtu:", mtu);
        }
    }
}
