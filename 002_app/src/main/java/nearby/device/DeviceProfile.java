/*
 * Holds one nearby device's details behind a single lock: update writes them together and every
 * getter is synchronized on the same object, so a reader never sees a half-written profile.
 */
package nearby.device;

/**
 * What is known of a nearby device: its name, type, address, model, id and whether it is
 * available (flag 1) or not (0). The extra text is kept for the device's callers; it starts
 * empty.
 */
public class DeviceProfile {
    private String deviceName;
    private int deviceType;
    private String deviceAddress;
    private String deviceModel;
    private String deviceId;
    private String deviceExtra = "";
    private int deviceFlags;

    /**
     * Replaces every field in one call except the extra text, which keeps its value.
     */
    public synchronized void update(String name, int type, String address, String model, String id, boolean available) {
        this.deviceName = name;
        this.deviceType = type;
        this.deviceAddress = address;
        this.deviceModel = model;
        this.deviceId = id;
        // The boolean is stored as a number: true gives flags 1, false gives 0.
        this.deviceFlags = available ? 1 : 0;
    }

    public synchronized String getDeviceName() {
        return deviceName;
    }

    public synchronized int getDeviceType() {
        return deviceType;
    }

    public synchronized String getDeviceAddress() {
        return deviceAddress;
    }

    public synchronized String getDeviceModel() {
        return deviceModel;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized String getDeviceExtra() {
        return deviceExtra;
    }

    public synchronized int getDeviceFlags() {
        return deviceFlags;
    }
}
