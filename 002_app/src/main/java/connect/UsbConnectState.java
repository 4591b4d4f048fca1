/*
 * Answers from DeviceSerial on every call and keeps no state itself; the single instance is made
 * when the class loads.
 */
package connect;

import device.wifi.DeviceSerial;

/**
 * Whether the USB cable to the other phone is connected, as the USB receivers record it.
 */
public class UsbConnectState {
    private static final UsbConnectState INSTANCE = new UsbConnectState();

    public static UsbConnectState getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return DeviceSerial.getInstance().isUsbConnected();
    }
}
