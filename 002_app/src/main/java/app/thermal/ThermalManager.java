/*
 * One shared instance registers a receiver for the sticky battery broadcast between start and
 * stop. Each report is turned into whole degrees and handed to onTemperature, which passes it to
 * the listeners when the phone is hot. The receiver field doubles as the started flag, and the
 * listeners live apart from it, so they stay registered across stop and start.
 */
package app.thermal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger2;
import appcontext.AppContext;

/**
 * Watches the phone's temperature through the battery's reports while started, and tells its
 * listeners each time a report reaches the high mark (42 degrees Celsius).
 */
public class ThermalManager {
    /** High mark in degrees Celsius. */
    public static final int HIGH_TEMPERATURE = 42;

    private static final String TAG = "ThermalManager";

    private static final ThermalManager INSTANCE = new ThermalManager();

    /**
     * Copy-on-write, so a listener can add or remove listeners while being notified without
     * disturbing the loop.
     */
    private final List<ThermalListener> listeners = new CopyOnWriteArrayList<>();

    private BroadcastReceiver receiver;

    protected ThermalManager() {
    }

    public static ThermalManager getInstance() {
        return INSTANCE;
    }

    /**
     * A temperature can be read: the phone reports a battery with a temperature.
     *
     * @param context any context
     * @return true when the temperature can be watched
     */
    public static boolean isSupported(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE);
    }

    /**
     * Starts listening to the battery's reports; a second start does nothing.
     */
    public synchronized void start() {
        Context context = AppContext.getContext();
        // No context leaves receiver null, so a later start can still succeed.
        if (receiver != null || context == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // A reading of 425 tenths gives 42 and notifies; 419 gives 41 and does not.
                onTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
            }
        };
        // The broadcast is sticky, so the current report arrives right after registering, without
        // waiting for a change.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public synchronized void stop() {
        Context context = AppContext.getContext();
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
        }
        // Cleared even when no context was found to unregister with, so a later start registers
        // again.
        receiver = null;
    }

    public void release() {
        stop();
    }

    /**
     * Passes one reading on: listeners hear of it when it reaches the high mark.
     *
     * @param temperature degrees Celsius
     */
    public void onTemperature(int temperature) {
        // Every report at or above the mark notifies, not just the first crossing, so listeners
        // hear again each time the battery reports while hot.
        if (temperature < HIGH_TEMPERATURE) {
            return;
        }
        Logger2.info(TAG, "temperature high: ", temperature);
        for (ThermalListener listener : listeners) {
            listener.onThermalHigh(temperature);
        }
    }

    public void registerListener(ThermalListener listener) {
        // The contains check keeps a listener from being added twice; removing an absent one does
        // nothing.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addListener(ThermalListener listener) {
        registerListener(listener);
    }

    public void unregisterListener(ThermalListener listener) {
        listeners.remove(listener);
    }

    public void removeListener(ThermalListener listener) {
        unregisterListener(listener);
    }

    /**
     * Hears of high temperatures.
     */
    public interface ThermalListener {
        void onThermalHigh(int temperature);
    }
}
