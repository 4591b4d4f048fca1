package device.wifi;

import android.os.Build;

public class DeviceSerial {
    public static DeviceSerial instance = new DeviceSerial();
    public boolean serialReady;
    public int serialState;
    public boolean useCustomSerial;
    public String customSerial;
    /**
     * Enabled by default, while the ready and custom-serial flags start false.
     */
    public boolean serialEnabled = true;
    public boolean usbConnected;

    public static DeviceSerial getInstance() {
        return instance;
    }

    public int getSerialState() {
        return serialState;
    }

    public String getCustomSerial() {
        return customSerial;
    }

    /**
     * The custom serial wins whenever the flag is set, and it can be null if it was never
     * assigned. Build.getSerial throws SecurityException when the app lacks the phone-state
     * permission it requires.
     */
    public String getSerialNumber() {
        if (getInstance().isUseCustomSerial()) {
            return getCustomSerial();
        }
        String serialNumString = Build.getSerial();
        return serialNumString;
    }

    public boolean isSerialReady() {
        return serialReady;
    }

    public boolean isUseCustomSerial() {
        return useCustomSerial;
    }

    public boolean isSerialEnabled() {
        return serialEnabled;
    }

    public void setSerialReady(boolean serialReady) {
        this.serialReady = serialReady;
    }

    public void setSerialState(int serialState) {
        this.serialState = serialState;
    }

    public void setUseCustomSerial(boolean useCustomSerial) {
        this.useCustomSerial = useCustomSerial;
    }

    public void setSerialEnabled(boolean serialEnabled) {
        this.serialEnabled = serialEnabled;
    }

    public void setCustomSerial(String customSerial) {
        this.customSerial = customSerial;
    }

    public boolean isUsbConnected() {
        return usbConnected;
    }

    public void setUsbConnected(boolean usbConnected) {
        this.usbConnected = usbConnected;
    }

    /**
     * The custom serial comes from a phone seen as USB host device, which is reached over wwan0
     * instead of ncm0.
     */
    public boolean isWwanMode() {
        return useCustomSerial;
    }

    /**
     * Both phones of a USB clone know the serial of the phone on the device side, so it serves as
     * the connection password.
     */
    public String getUsbPassword() {
        return getSerialNumber();
    }
}
