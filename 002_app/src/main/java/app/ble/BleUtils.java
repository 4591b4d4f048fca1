/*
 * Static helpers for the Bluetooth Low Energy link. They hold the UUIDs of the GATT service,
 * characteristic and notification descriptor that BleServerManager publishes. They also check for
 * LE support, switch the adapter on, build text packets and read the leading characters of UTF-8
 * payloads. A few thin entry points reset the link state, close the server manager or disconnect
 * the client manager.
 */
package app.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import app.json2.CharsetUtils;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.util3.RuntimePermissionUtils;

import com.huawei.android.backup.service.utils.BackupUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class BleUtils {
    private static final String TAG = "BleUtils";

    /**
     * 定义蓝牙service uuid
     */
    public static final UUID SERVICE_UUID = UUID.fromString("356bdb0e-cd09-4d42-8c78-6cd336dc49a5");

    /**
     * 蓝牙DESCRIPTOR
     */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 蓝牙CHARACTERISTIC
     */
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("8c96d909-6416-4674-bb51-179d51d253da");

    /**
     * 判断当前device是否支持BLE
     *
     * @return <tt>true</tt> 是<br><tt>false</tt> 否
     */
    public static boolean isBleSupported() {
        boolean isBleSupported = hasBleFeature();
        return isBleSupported;
    }

    /**
     * Joins the decimal type, the decimal cmd and the decoded data. For example, type 1, cmd 2 and
     * data "{}" give the UTF-8 bytes of "12{}".
     */
    public static byte[] buildPacket(int type, int cmd, byte[] data) {
        String dataStr = CharsetUtils.decodeUtf8(data);
        Logger2.debug("BleUtils", "send dataType ", type, " task ", cmd);
        return ((type + String.valueOf(cmd) + dataStr).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 打开Ble
     */
    public static void enableBle() {
        // 使用蓝牙适配器打开蓝牙
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // enableBLE is looked up by reflection because it is not in the public SDK. Its result
            // is logged, and each failure is only logged.
            Method enableBLEMethod = bluetoothAdapter.getClass().getDeclaredMethod("enableBLE");
            Logger2.warn(TAG, "ble open ", enableBLEMethod.invoke(bluetoothAdapter));
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, " no such method");
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, " IllegalAccessException");
        } catch (InvocationTargetException e) {
            Logger2.error(TAG, " InvocationTargetException ");
        }
    }

    public static String getFirstChar(byte[] bytes) {
        // Returns the first UTF-16 unit of the decoded text; empty input throws
        // StringIndexOutOfBoundsException.
        return CharsetUtils.decodeUtf8(bytes).substring(0, 1);
    }

    public static String getSecondChar(byte[] bytes) {
        // Needs at least two decoded characters, or substring throws.
        return CharsetUtils.decodeUtf8(bytes).substring(1, 2);
    }

    public static boolean hasBleFeature() {
        PackageManager packageManager = BackupAppManager.getInstance()
            .getApplication()
            .getPackageManager();
        boolean isSupportBluetoothLE = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        Logger2.debug(TAG, "[Bluetooth] isSupportBluetoothLE ", isSupportBluetoothLE);
        return isSupportBluetoothLE;
    }

    public static void openBluetooth() {
        Logger2.info(TAG, "[Bluetooth] openBluetooth");
        Context context = BackupAppManager.getInstance()
            .getApplication();
        // Only an explicit PERMISSION_DENIED stops here.
        if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
            == PackageManager.PERMISSION_DENIED) {
            Logger2.info(TAG, "openBluetooth no nearby permission");
            return;
        }
        // The enable runs on a thread named "openBluetooth", so the caller is not blocked. The
        // "already open" line is logged after an enable attempt too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isBleSupported() && BackupUtils.canOpenBluetooth(context)) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (!adapter.isEnabled()) {
                        Logger2.debug(TAG, "enable bluetooth result ", adapter.enable());
                    }
                    Logger2.info(TAG, "Bluetooth already open");
                }
            }
        }, "openBluetooth").start();
    }

    /**
     * Clears the Bluetooth link state of an earlier attempt before the old phone connects.
     */
    public static void prepareConnect(Context context) {
        BleStateUtil.reset();
    }

    /**
     * The new phone closes its Bluetooth server.
     */
    public static void disconnect() {
        BleServerManager.getInstance().closeServer();
    }

    /**
     * The old phone drops its Bluetooth link once every file is sent.
     */
    public static void onTransferFinished() {
        BleClientManager.getInstance().disconnect();
    }
}
