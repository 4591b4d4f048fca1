package com.huawei.android.app.admin;

import android.content.ComponentName;

/**
 * Stand-in for the device maker's device-admin restriction manager. Charging control needs the
 * vendor's system service, which this system lacks: the call is refused.
 */
public class DeviceRestrictionManager {
    public void setChargingDisabled(ComponentName admin, boolean disabled) {
        throw new UnsupportedOperationException("charging control is not available on this system");
    }
}
