/*
 * Holds the name, icon id and type of the device being operated on. The name is filled in lazily
 * from a saved preference and then from the build model. The type field also backs getMode, getId,
 * getData and getCloneInfo.
 */
package app.device3;

import android.os.Build;

import app.prefs.NamedPrefs;

import app.resources.BackupAppManager;

/**
 * 被操作设备的设备信息
 */
public class DeviceInfo {

    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * 设备icon id
     */
    public String deviceIconId;
    /**
     * 设备类型
     */
    public int deviceType;

    /**
     * 构造方法
     */
    public DeviceInfo(int deviceType, String deviceName, String deviceIconID) {
        this.deviceType = deviceType;
        this.deviceIconId = deviceIconID;
        this.deviceName = deviceName;
    }

    /**
     * 获取设备名称
     * <p>
     * 如果拿不到保存的device_name，就使用Build.MODEL；
     *
     * @return 当前设备的名字
     */
    public String getDeviceName() {
        // The lookup runs only while the field is null, and its result is cached. A name given to
        // the constructor is returned unchanged, and a later change to the saved preference is not
        // picked up.
        if (deviceName == null) {
            deviceName = new NamedPrefs(
                    BackupAppManager.getInstance().getApplication(), "deviceInfo").getString("device_name", "");
            // An empty string means no name was saved, or an empty one was, so the build model is
            // used instead.
            if ("".equals(deviceName)) {
                deviceName = Build.MODEL;
            }
        }
        return deviceName;
    }

    /**
     * @return @Description:获取设备类型的方法
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * @return @Description:获取描述对象的toString方法
     */
    @Override
    public String toString() {
        // This reads the field directly, so it prints null if getDeviceName has not run yet and no
        // name was given.
        return "deviceName=" + deviceName + ", deviceIconID=" + deviceIconId + ", deviceType=" + deviceType;
    }

    /**
     * This goes through getDeviceName, so it runs the preference and model fallback.
     */
    public String getDisplayName() {
        return getDeviceName();
    }

    /**
     * The device type also serves as its clone mode and operation id.
     */
    public int getMode() {
        return deviceType;
    }

    /**
     * The same deviceType value is returned here and by getData and getCloneInfo.
     */
    public int getId() {
        return deviceType;
    }

    public int getData() {
        return deviceType;
    }

    public int getCloneInfo() {
        return deviceType;
    }
}
