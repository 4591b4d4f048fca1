/*
 * Looks up a DeviceRecord in DeviceStore by a derived string key, creates one when the lookup
 * fails, and refreshes its DeviceProfile from nearby SDK objects. Keys built from a NearbyDevice
 * end in "true" and keys built from a NearbyConfiguration end in "false". A device seen both ways
 * therefore maps to two different keys.
 */
package nearby.control;

import com.huawei.nearbysdk.NearbyConfiguration;
import com.huawei.nearbysdk.NearbyDevice;

import nearby.device.DeviceProfile;

import nearby.common.EventBus;

/**
 * 设备信息-控制中心DeviceRecord
 */

public class DeviceRecord {

    private int type;

    /**
     * Set only through setConfiguration, which fromConfiguration calls; it stays null for records
     * reached only through fromDevice.
     */
    private NearbyConfiguration configuration;

    private DeviceProfile profile;

    DeviceRecord(String address) {
        profile = new DeviceProfile();
    }

    public static DeviceRecord fromDevice(NearbyDevice device) {
        // For example, if normalizeName returns "n" and typeToKey returns "k", the key is
        // "nktrue".
        String deviceKey = EventBus.normalizeName(device.h()) + EventBus.typeToKey(device.g());
        deviceKey += "true";
        DeviceRecord record = DeviceStore.getDevice(deviceKey);
        if (record == null) {
            record = new DeviceRecord(deviceKey);
            DeviceStore.addDevice(record);
        }
        // The profile is refreshed for an existing record too, so the latest device values replace
        // the earlier ones.
        record.profile.update(device.h(), device.g(), device.e(), device.c(), device.f(), device.b());
        return record;
    }

    public static DeviceRecord fromConfiguration(NearbyConfiguration configuration) {
        DeviceRecord deviceRecord = null;
        // Only a configuration whose a() equals 5 produces a record; for any other value null is
        // returned and no lookup happens.
        if (configuration.a() == 5) {
            String deviceKey = EventBus.normalizeName(configuration.h()) + EventBus.typeToKey(configuration.g());
            deviceKey += "false";

            DeviceRecord record = DeviceStore.getDevice(deviceKey);
            if (record == null) {
                record  = new DeviceRecord(deviceKey);
                DeviceStore.addDevice(record);
            }
            // Unlike fromDevice, the last profile argument is fixed to true here.
            record.profile.update(configuration.h(), configuration.g(), configuration.d(),
                configuration.e(), configuration.f(), true);
            record.setConfiguration(configuration);
            deviceRecord = record;
        }
        return deviceRecord;
    }

    /**
     * Uses the key exactly as given, without the "true" or "false" suffix that the factories above
     * append.
     */
    public static DeviceRecord getOrCreate(String deviceKey) {
        DeviceRecord record = DeviceStore.getDevice(deviceKey);
        if (record == null) {
            record = new DeviceRecord(deviceKey);
            DeviceStore.addDevice(record);
        }
        return record;
    }

    public int getType() {
        return type;
    }

    public NearbyConfiguration getConfiguration() {
        return configuration;
    }

    public DeviceProfile getProfile() {
        return profile;
    }

    public boolean accepts(DeviceRecord rhs) {
        return true;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setConfiguration(NearbyConfiguration configuration) {
        this.configuration = configuration;
    }
}
