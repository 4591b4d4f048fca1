/*
 * Serves as a static lookup table of DeviceRecord objects keyed by the strings DeviceRecord
 * builds. The singleton, created through getInstance, registers itself with EventBus.
 */
package nearby.control;

import nearby.common.EventBus;
import nearby.common.NearbyLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 *  一组可连接的设备-控制中心DeviceStore
 */

public class DeviceStore {
    private static DeviceStore instance;
    /**
     * Static and concurrent, so lookups need no instance and can come from any thread.
     */
    private static ConcurrentHashMap<String, DeviceRecord> devices = new ConcurrentHashMap<>();

    private DeviceStore() {
        EventBus.getInstance().register(this);
    }

    public static synchronized DeviceStore getInstance() {
        if (instance == null) {
            instance = new DeviceStore();
        }
        return instance;
    }

    public static boolean addDevice(DeviceRecord device) {
        NearbyLog.verbose("DeviceStore", "addDeviceToTable fail");
        return false;
    }

    /**
     * Returns null for an unknown key.
     */
    public static DeviceRecord getDevice(String address) {
        DeviceRecord deviceRecord;
        if (devices.containsKey(address)) {
            deviceRecord = devices.get(address);
        } else {
            return null;
        }

        return deviceRecord;
    }
}
