/*
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast each time it is asked
 * and keeps no state of its own.
 */
package power;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import appcontext.AppContext;

/**
 * Tells whether the phone is charging, from the sticky battery broadcast.
 */
public class ChargeHelper {
    private static final ChargeHelper INSTANCE = new ChargeHelper();

    public static ChargeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True when the phone reports a battery at all.
     */
    public static boolean isSupported(Context context) {
        Intent battery = readBattery(context);
        // A broadcast without the present extra counts as having a battery.
        return battery != null && battery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    private static Intent readBattery(Context context) {
        if (context == null) {
            return null;
        }
        // A null receiver registers nothing and just returns the last sticky battery intent, or
        // null when there is none.
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public boolean isCharging() {
        Intent battery = readBattery(AppContext.getContext());
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery counts as charging too; an unknown or missing status gives false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
