/*
 * Reports whether the device has the Bluetooth LE system feature, and switches the Bluetooth
 * adapter off on a background thread. closeBluetooth checks the connect permission on the caller's
 * thread. It then leaves the feature check, the availability check and the disable call to a new
 * thread named closeBluetooth, so the caller never waits for the adapter.
 */
package app.hotspot;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.android.backup.service.utils.BackupUtils;

import appcontext.AppContext;
import app.log.Logger2;
import app.util3.RuntimePermissionUtils;

/**
 * BLE功能工具类
 *
 */
public class BleUtil {
    /**
     * Gives the same answer as hasBleFeature, because the package manager feature flag is the only
     * test.
     */
    public static boolean isBleSupported() {
        return hasBleFeature();
    }

    /**
     * 关闭蓝牙
     */
    public static void closeBluetooth() {
        Context context = AppContext.getInstance().getApplicationContext();
        // When BLUETOOTH_CONNECT is denied, no thread is started and the adapter is left as it is.
        if (RuntimePermissionUtils.getPermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT)
            == PackageManager.PERMISSION_DENIED) {
            Logger2.info("BleUtil", "closeBluetooth no nearby permission");
            return;
        }
        Logger2.info("BleUtil", "closeBluetooth");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (BleUtil.isBleSupported() && BackupUtils.isAvailable(context)) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter.isEnabled()) {
                        boolean closeResult = adapter.disable();
                        Logger2.infoParts("BleUtil", "disable bluetooth result ", closeResult);
                    }
                    Logger2.info("BleUtil", "Bluetooth already close");
                }
            }
        }, "closeBluetooth");
        thread.start();
    }

    public static boolean hasBleFeature() {
        return AppContext.getInstance().getApplicationContext().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
