/*
 * Inherits all of ThermalManager unchanged and adds ThermalCallback, which is ThermalListener
 * under another name.
 */
package monitor;

import app.thermal.ThermalManager;

/**
 * The temperature watch under the name the phone choice screen uses: see ThermalManager.
 */
public final class DateFormatter extends ThermalManager {
    private DateFormatter() {
    }

    /**
     * Hears of high temperatures.
     */
    public interface ThermalCallback extends ThermalListener {
    }
}
