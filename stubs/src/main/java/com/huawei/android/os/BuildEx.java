package com.huawei.android.os;

import android.os.Build;
import android.os.SystemProperties;

/**
 * Stand-in for the device maker's BuildEx OS extension. The vendor SDK level and the device id
 * come from system properties; a device that sets none reports level 0 and the build serial.
 */
public class BuildEx {
    public static String getUDID() {
        String udid = SystemProperties.get("ro.vendor.udid", "");
        return udid.isEmpty() ? Build.getSerial() : udid;
    }

    public static class VERSION {
        public static final int EMUI_SDK_INT = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);
    }
}
