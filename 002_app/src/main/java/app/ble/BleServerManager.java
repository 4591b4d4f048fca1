/*
 * Runs this phone's side of a Bluetooth Low Energy link as a GATT peripheral, through one shared
 * instance. The constructor fetches the default adapter, its advertiser and the Bluetooth system
 * service, and listens for adapter state changes. startAdvertise begins connectable advertising,
 * and when the advertiser reports success, initServices opens the GATT server and publishes one
 * service with a single read/write/notify characteristic. Incoming characteristic writes are
 * answered and passed to the inherited processData. Outgoing bytes leave through writeBytes as
 * notifications on that characteristic, and each sent notification calls processSplitData. An MTU
 * change stops advertising, and closeServer tears the server down.
 */
package app.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.ParcelUuid;

import app.clone2.DataCache;
import device.wifi.ConnectDataCache;
import app.belbelor.BelbeLorAdapter;
import app.json2.CharsetUtils;
import app.log.Logger2;
import app.progress.OobeFastCloneManager;
import app.resources.BackupAppManager;
import app.util3.IntentHelper;
import app.util3.RuntimePermissionUtils;

import java.util.UUID;

/**
 * Bluetooth Low Energy implementation of {@link BleManager},
 * as the server of this device.
 */
public class BleServerManager extends BleManager {
    private static final String TAG = "BleManager";

    /**
     * A 16-bit UUID in Bluetooth base form that keys the service data in adverts; it differs from
     * BleUtils.SERVICE_UUID, which names the GATT service itself.
     */
    public static final ParcelUuid SERVICE_UUID = new ParcelUuid(
        UUID.fromString("0000FDEE-0000-1000-8000-00805f9b34fb"));

    /**
     * 广播数据（开启）
     */
    public static final byte[] ADV_DATA_ON = new byte[] {0x01, 0x01, 0x01, 0x03, 0x00, 0x01, 0x02};

    /**
     * 广播数据（关闭）
     */
    public static final byte[] ADV_DATA_OFF = new byte[] {0x01, 0x01, 0x00, 0x03, 0x00, 0x01, 0x02};

    public BluetoothAdapter bluetoothAdapter = null;
    public BluetoothLeAdvertiser advertiser = null;
    public BluetoothManager bluetoothManager;
    public BluetoothGattServer gattServer;
    /**
     * Target of every notification sent by writeBytes; onConnectionStateChange sets it.
     */
    public BluetoothDevice connectedDevice;
    public Context context = null;
    /**
     * Set once startAdvertising returns without throwing, before the success callback;
     * onStartFailure and closeServer clear it. startAdvertise returns early while it is true.
     */
    public boolean advertising = false;
    public HandlerThread handlerThread;
    /**
     * Created by initServices and null until then; writeBytes does nothing while it is null.
     */
    public BluetoothGattCharacteristic characteristic;
    public StateReceiver stateReceiver = null;
    public AdvertiseListener advertiseListener;

    /**
     * Every reply below is sent only while BLUETOOTH_CONNECT is granted and the server is open;
     * otherwise the request gets no response at all.
     */
    public BluetoothGattServerCallback gattCallback = new BluetoothGattServerCallback() {
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
            BluetoothGattCharacteristic characteristic) {
            // Null arguments end the request with no response.
            if (characteristic == null || device == null) {
                Logger2.warn(TAG, "eror ! device === null", device == null);
                return;
            }

            Logger2.info(TAG, "onCharacteristicReadRequest");
            if (gattServer != null && RuntimePermissionUtils.getPermissionStatus(
                context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
                // Returns the characteristic's current value, which is the last bytes set by
                // writeBytes. The requested offset is echoed back, but the whole array is
                // returned.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                    characteristic.getValue());
            }
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            super.onExecuteWrite(device, requestId, execute);
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
            BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset,
            byte[] value) {
            if (characteristic == null || value == null || device == null) {
                Logger2.warn(TAG, "eror ! device === null", device == null);
                return;
            }

            Logger2.info(TAG, "onCharacteristicWriteRequest");
            // The reply carries the characteristic's stored value, not the bytes just written. The
            // response goes out before processData handles the payload.
            if (gattServer != null && RuntimePermissionUtils.getPermissionStatus(
                context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
                // This reply goes out whether or not responseNeeded is set.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                    characteristic.getValue());
            }
            processData(value);
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            boolean deviceIsNull = device == null;
            if (deviceIsNull) {
                Logger2.warn(TAG, "onConnectionStateChange eror ! device === null", deviceIsNull);
                return;
            }
            Logger2.verbose(TAG, "onConnectionStateChange status:", status, " newState:", newState);

            super.onConnectionStateChange(device, status, newState);

            // Overwritten on every state change, including a disconnect, so after a disconnect it
            // still names the device that left. With several centrals, the latest one to change
            // state is the one that receives notifications.
            connectedDevice = device; //此处使用一个全局变量暂存并发送数据。
            //实际应用应该去匹配唯一标识
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 连接状态是断开状态
                Logger2.info(TAG, "STATE_DISCONNECTED");
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 这回是连接上了
                Logger2.info(TAG, "STATE_CONNECTED");
            } else {
                // 未知状态
                Logger2.verbose(TAG, "new state ", newState);
            }
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            Logger2.info(TAG, "onMtuChanged");
            super.onMtuChanged(device, mtu);
            // An MTU exchange sends message 1117 to the clone manager, sends the version code and
            // then stops advertising, in that order.
            OobeFastCloneManager.getInstance().sendMessage(1117);
            int versionCode = DataCache.getInstance().getVersionCode();
            // The version code is sent as decimal UTF-8 text, so 120 becomes the three bytes
            // "120". The 6 is passed unchanged to the inherited writeData.
            writeData(CharsetUtils.encodeUtf8("" + versionCode), 6);
            stopAdvertise();
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            Logger2.info(TAG, "onNotificationSent");
            super.onNotificationSent(device, status);
            // Fires once per notification from writeBytes, so the next chunk of a split write goes
            // out only after the previous one was sent.
            processSplitData();
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            Logger2.info(TAG, "onServiceAdded");
            super.onServiceAdded(status, service);
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
            BluetoothGattDescriptor descriptor) {
            if (device == null) {
                Logger2.error(TAG, "onDescriptorReadRequest error.");
                return;
            }
            Logger2.info(TAG, "onDescriptorReadRequest");
            if (gattServer != null && RuntimePermissionUtils.getPermissionStatus(
                context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
                // Descriptor reads get a success status with no value.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
            BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offse, byte[] value) {
            if (device == null) {
                Logger2.error(TAG, "onDescriptorWriteRequest error.");
                return;
            }
            Logger2.info(TAG, "onDescriptorWriteRequest");
            if (gattServer != null && RuntimePermissionUtils.getPermissionStatus(
                context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED) {
                // Echoes the written bytes without storing them in the descriptor. writeBytes
                // notifies connectedDevice without checking any subscription.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offse, value);
            }
        }
    };

    public static BleServerManager getInstance() {
        // The holder class is initialised on the first call, so the constructor runs then, once,
        // under the JVM's class-initialisation lock.
        return InstanceHolder.getInstance();
    }

    /**
     * Fetches the advertiser lazily, because getBluetoothLeAdvertiser returns null while Bluetooth
     * is off.
     */
    public final void ensureAdvertiser() {
        if (advertiser == null && bluetoothAdapter != null) {
            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        }
    }

    public BleServerManager() {
        Logger2.error(TAG, "BleServerManager oncreate!");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returning early leaves context, bluetoothManager, handlerThread and stateReceiver null,
        // and registers no receiver.
        if (bluetoothAdapter == null) {
            Logger2.error(TAG, "this device do not support Bluetooth!");
            return;
        }
        advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        Logger2.warn(TAG, "mBluetoothLeAdvertiser is not null ? ", advertiser);
        context = BackupAppManager.getInstance().getApplication();
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        stateReceiver = new StateReceiver();
        // Registration lets the adapter switching on restart advertising, through StateReceiver.
        registerStateReceiver(context);
    }

    /**
     * AdvertiseListener.onStartSuccess calls this, so the server opens after advertising has
     * started.
     */
    public final void initServices() {
        Logger2.info(TAG, "initServices start");
        if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
            == PackageManager.PERMISSION_GRANTED) {
            // The previous server is closed before a new one opens, so repeated successful starts
            // replace the server instead of stacking services.
            if (gattServer != null) {
                gattServer.close();
            }
            gattServer = bluetoothManager.openGattServer(BackupAppManager.getInstance().getApplication(), gattCallback);
        }

        BluetoothGattService service = new BluetoothGattService(BleUtils.SERVICE_UUID,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // 0x2902 is the standard Client Characteristic Configuration descriptor, which centrals
        // write to enable notifications.
        BluetoothGattDescriptor notifyDescriptor = new BluetoothGattDescriptor(BleUtils.DESCRIPTOR_UUID,
            BluetoothGattDescriptor.PERMISSION_WRITE);
        // Replaces the field on each call, so writeBytes always uses the characteristic of the
        // latest service.
        characteristic = new BluetoothGattCharacteristic(BleUtils.CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(characteristic);

        characteristic.addDescriptor(notifyDescriptor);
        // Without BLUETOOTH_CONNECT the characteristic exists only locally, and nothing is
        // published.
        if (gattServer != null && RuntimePermissionUtils.getPermissionStatus(
            context, Manifest.permission.BLUETOOTH_CONNECT)
            == PackageManager.PERMISSION_GRANTED) {
            gattServer.addService(service);
        }
        Logger2.info(TAG, "initServices ok");
    }

    /**
     * 开启广播蓝牙
     *
     * @return <tt>true</tt> 成功<br><tt>false</tt> 失败
     */
    public boolean startAdvertise() {
        Logger2.info(TAG, "startBleAdvertise");
        if (advertising) return true;
        ensureAdvertiser();
        if (bluetoothAdapter == null) return false;
        if (advertiser == null) {
            Logger2.error(TAG, "mBluetoothLeAdvertiser is null");
            return false;
        }

        try {
            advertiseListener = new AdvertiseListener();
            // Without BLUETOOTH_ADVERTISE, nothing is started and the method returns false.
            if (RuntimePermissionUtils.getPermissionStatus(
                context, Manifest.permission.BLUETOOTH_ADVERTISE)
                == PackageManager.PERMISSION_GRANTED) {
                // The arguments (0, true) select ADV_DATA_ON and include the device name.
                advertiser.startAdvertising(buildAdvertiseSettings(),
                    buildAdvertiseData(0, true),
                    null, advertiseListener);
            } else {
                return false;
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Logger2.error(TAG, "startBleAdvertise error ");
            return false;
        }
        Logger2.info(TAG, "startBleAdvertise end");
        advertising = true;
        return true;
    }

    /**
     * 开启广播蓝牙（不检查是否已在广播）
     *
     * @return <tt>true</tt> 成功<br><tt>false</tt> 失败
     */
    public boolean startAdvertiseChecked() {
        // Unlike startAdvertise, this ignores the advertising flag. It also replaces
        // advertiseListener, so stopAdvertise afterwards stops only the newest start.
        Logger2.info(TAG, "startBleAdvertise");

        ensureAdvertiser();
        if (advertiser == null) {
            Logger2.error(TAG, "mBluetoothLeAdvertiser is null");
            return false;
        }
        if (bluetoothAdapter == null) return false;
        try {
            advertiseListener = new AdvertiseListener();
            if (RuntimePermissionUtils.getPermissionStatus(
                context, Manifest.permission.BLUETOOTH_ADVERTISE)
                == PackageManager.PERMISSION_GRANTED) {
                advertiser.startAdvertising(buildAdvertiseSettings(),
                    buildAdvertiseData(0, true),
                    null, advertiseListener);
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Logger2.error(TAG, "startBleAdvertise error ");
            return false;
        }
        Logger2.info(TAG, "startBleAdvertise end");
        advertising = true;
        return true;
    }

    /**
     * 停止广播蓝牙
     *
     */
    public void stopAdvertise() {
        // The listener is the key that stopAdvertising needs; it is null when no start has been
        // attempted. The advertising flag is not cleared here.
        if (advertiseListener == null) {
            Logger2.error(TAG, "mcloneAdvertiseCallback is null");
            return;
        }
        Logger2.info(TAG, "stopBleAdvertise");

        if (advertiser == null) {
            Logger2.error(TAG, "mBluetoothLeAdvertiser is null");
            return;
        }

        try {
            if (RuntimePermissionUtils.getPermissionStatus(
                context, Manifest.permission.BLUETOOTH_ADVERTISE)
                == PackageManager.PERMISSION_GRANTED) {
                advertiser.stopAdvertising(advertiseListener);
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Logger2.error(TAG, "stopBleAdvertise error ");
        }
        Logger2.info(TAG, "stop ble advertise");
    }

    /**
     * 广播 保持时长 120s
     *
     * @return 蓝牙广播保活
     */
    public final AdvertiseSettings buildAdvertiseSettings() {
        // Connectable mode is what lets a central open the GATT link. After 120000 ms, which is
        // 120 s, the stack ends advertising by itself.
        return new AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(true)
            .setTimeout(120000)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            .build();
    }

    /**
     * An sdkint of 0 picks ADV_DATA_ON, and any other value picks ADV_DATA_OFF. has5GWifi only
     * decides whether the device name is added beside the service data.
     */
    public static AdvertiseData buildAdvertiseData(int sdkint, boolean has5GWifi) {
        AdvertiseData advertiseData;
        byte[] payload = ADV_DATA_OFF;
        if (sdkint == 0) {
            payload = ADV_DATA_ON;
        }
        if (has5GWifi) {
            advertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .addServiceData(SERVICE_UUID, payload)
                .build();
        } else {
            advertiseData = new AdvertiseData.Builder()
                .addServiceData(SERVICE_UUID, payload)
                .build();
        }
        return advertiseData;
    }

    public final void registerStateReceiver(Context context) {
        if (stateReceiver == null || context == null) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, filter);
    }

    public final void unregisterStateReceiver(Context context) {
        if (stateReceiver != null && context != null) {
            // Android throws IllegalArgumentException for a receiver that is not registered. The
            // general catch absorbs it, so repeated calls only log.
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (UnsupportedOperationException e) {
                Logger2.error(TAG, "unRegisterBtStateReceiver UnsupportedOperationException !");
            } catch (Exception e) {
                Logger2.error(TAG, "unRegisterBtStateReceiver error !");
            }
        }
    }

    @Override
    public void onResponseData() {
        // Copies the first dataLength bytes of the inherited buffer; arraycopy throws if
        // dataLength exceeds the buffer's length.
        byte[] data = new byte[dataLength];
        System.arraycopy(buffer, 0, data, 0, dataLength);
        // The boolean that comes back from parsing the JSON text is stored as the compressed flag.
        boolean result = OobeFastCloneManager.getInstance().parseJsonContent(CharsetUtils.decodeUtf8(data));
        DataCache.getInstance().setCompressed(result);
        // The clone link is keyed by the PIN both phones hold, as the old phone's is, not by the
        // P2P group's passphrase.
        ConnectDataCache.getInstance().setDeviceSerial(bluetoothAdapter.getName());
        OobeFastCloneManager.getInstance().notifyListener(1118);
    }

    @Override
    public void onBindRequest() {
        Logger2.info(TAG, "set id here.");
        // The setup wizard names this phone by the PIN its code shows: the old phone binds with it.
        BelbeLorAdapter.getSharedInstance().configureAsNewPhone();
        BelbeLorAdapter.getSharedInstance().setPin(bluetoothAdapter.getName());
        // The empty payload goes out only after the PIN is set.
        writeData(new byte[0], 0);
    }

    @Override
    public void onAuthResult() {
        OobeFastCloneManager.getInstance().notifyListener(1829);
    }

    @Override
    public void writeBytes(byte[] bytes) {
        // Does nothing before initServices has created the characteristic.
        if (characteristic == null || bytes == null) return;
        Logger2.debug(TAG, "writeTotal data length = ", bytes.length);
        // The value is set even when no notification follows, so a later read request returns
        // these bytes.
        characteristic.setValue(bytes);
        if (connectedDevice != null && gattServer != null
            && RuntimePermissionUtils.getPermissionStatus(
            context, Manifest.permission.BLUETOOTH_CONNECT)
            == PackageManager.PERMISSION_GRANTED) {
            // Passing false sends a notification rather than an indication; its onNotificationSent
            // callback then drives processSplitData.
            gattServer.notifyCharacteristicChanged(connectedDevice, characteristic, false);
        }
        Logger2.debug(TAG, "writeCharacteristicWrite length =", bytes.length);
    }

    /**
     * 关闭server
     *
     */
    public void closeServer() {
        Logger2.info(TAG, "closeBleSever");
        if (gattServer != null
            && RuntimePermissionUtils.getPermissionStatus(
            context, Manifest.permission.BLUETOOTH_CONNECT)
            == PackageManager.PERMISSION_GRANTED) {
            // The field keeps the closed server, and initServices closes it again before
            // reopening. The flag and auth-service steps below run even without permission.
            gattServer.close();
        }
        advertising = false;
        BelbeLorAdapter.getSharedInstance().disconnectAuthService();
    }

    public static class InstanceHolder {
        public static BleServerManager INSTANCE = new BleServerManager();

        public static BleServerManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Receives the outcome of startAdvertising. A success publishes the GATT service, and a
     * failure reopens the way for startAdvertise.
     */
    public class AdvertiseListener extends AdvertiseCallback {
        @Override
        public void onStartFailure(int errorCode) {
            Logger2.warn(TAG, "start advertise failed reason: ", errorCode);
            // Cleared for every error code, including ADVERTISE_FAILED_ALREADY_STARTED, which is
            // only logged as well.
            advertising = false;
            if (errorCode == ADVERTISE_FAILED_ALREADY_STARTED) {
                Logger2.info(TAG, "advertise is already start!");
            }
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Logger2.info(TAG, "start advertise success");
            initServices();
        }
    }

    public class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger2.error(TAG, "BTStateReceiver error.");
                return;
            }
            String action = intent.getAction();
            Logger2.warn(TAG, "get action =", action);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra gives -1, which falls into the default branch.
                int state = IntentHelper.getSafeInt(
                    intent, BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger2.info(TAG, "STATE_TURNING_ON !");
                        startAdvertise();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger2.info(TAG, "STATE_TURNING_ON !");
                        // After the first STATE_ON, later adapter state changes no longer reach
                        // this receiver unless registerStateReceiver runs again.
                        unregisterStateReceiver(BleServerManager.this.context);
                        break;
                    default:
                }
            }
        }
    }
}
