package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * Stand-in for the device maker's SystemPropertiesEx OS extension: hands on to the hidden
 * android.os.SystemProperties.
 */
public class SystemPropertiesEx {
    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
