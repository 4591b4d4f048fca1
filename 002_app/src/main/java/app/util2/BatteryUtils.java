/*
 * Reads the charging state and the charge level from the battery-changed broadcast without keeping
 * a receiver. Each method asks ReceiverRegisterHelper for the ACTION_BATTERY_CHANGED intent,
 * passing a null receiver, and reads extras from the intent it returns. A null context or a null
 * intent gives false or 0.0.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.BatteryManager;

import app.log.Logger2;
import app.util3.IntentHelper;
import app.util3.ReceiverRegisterHelper;

/**
 * 电池信息获取工具类，用来获取当前电池是否充电，电池的电量等。
 *
 */
public class BatteryUtils {
    /**
     * 获取电池状态
     *
     * @param context context
     * @return true for charging, false otherwise.
     */
    public static boolean isCharging(Context context) {
        if (context == null) {
            return false;
        }

        // 注册特定的action，获取电池变化情况
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver, the call serves only to fetch the last battery intent; no receiver
        // object is handed over.
        Intent batteryStatus = ReceiverRegisterHelper.registerSafely(context, null, ifilter);

        boolean isCharging = false;
        if (batteryStatus != null) {
            // 提取电池状态信息
            int status = -1;
            int chargePlug = -1;
            try {
                status = IntentHelper.getSafeInt(batteryStatus, BatteryManager.EXTRA_STATUS, -1);
                chargePlug = IntentHelper.getSafeInt(batteryStatus, BatteryManager.EXTRA_PLUGGED, -1);
            } catch (BadParcelableException e) {
                Logger2.info("BatteryUtils", "get data error");
            }

            // FULL counts as charging too, so a device that is plugged in at 100% still reports
            // true.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;

            // The plug type only feeds the log line; the result depends on status alone.
            boolean isAcCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            boolean isUsbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            boolean isWirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;


            Logger2.infoParts("BatteryUtils", "charge state: ", isCharging, isAcCharge, isUsbCharge, isWirelessCharge);
        }
        return isCharging;
    }

    /**
     * 返回 0.0 ~ 1.0
     *
     * @param context context
     * @return option battery level
     */
    public static float getBatteryLevel(Context context) {
        if (context == null) {
            return 0.0f;
        }

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ReceiverRegisterHelper.registerSafely(context, null, ifilter);
        float option = 0.0f;
        if (batteryStatus != null) {
            int level = IntentHelper.getSafeInt(batteryStatus, BatteryManager.EXTRA_LEVEL, -1);
            int scale = IntentHelper.getSafeInt(batteryStatus, BatteryManager.EXTRA_SCALE, -1);
            // The scale check avoids division by zero. Example: level 57 with scale 100 gives
            // 0.57.
            if (scale != 0) {
                option = level / (float) scale;
            }
        }
        return option;
    }
}
