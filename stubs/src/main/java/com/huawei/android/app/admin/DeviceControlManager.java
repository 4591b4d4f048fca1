package com.huawei.android.app.admin;

import android.content.ComponentName;

/**
 * Stand-in for the device maker's device-admin control manager. Silent activation of a device
 * admin needs the vendor's system service, which this system lacks: the call is refused.
 */
public class DeviceControlManager {
    public boolean setSilentActiveAdmin(ComponentName admin) {
        return false;
    }
}
