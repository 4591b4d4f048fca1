/*
 * lock blocks the calling thread. It returns once the phone is cool, after thirty waits, or at an
 * interrupt, setting the interrupt flag again in that last case.
 */
package app.temperature;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.log.Logger2;

/**
 * Holds a transfer back while the phone is too hot: lock waits, in steps of a second and for
 * at most half a minute, until the battery reports less than 45 degrees Celsius.
 */
public class TemperatureControl {
    private static final int MAX_TEMPERATURE = 45;

    private static final long STEP_MILLIS = 1000L;

    private static final int MAX_STEPS = 30;

    private final Context context;

    public TemperatureControl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The battery's last reported temperature in degrees Celsius; 0 when none was reported.
     */
    private int readTemperature() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Registering a null receiver only fetches the last sticky battery report. Its temperature
        // is in tenths of a degree and integer division truncates, so 452 gives 45 and waits,
        // while 449 gives 44 and passes.
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }

    public void lock() {
        for (int step = 0; step < MAX_STEPS && readTemperature() >= MAX_TEMPERATURE; step++) {
            Logger2.info("TemperatureControl", "too hot, waiting");
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
