package com.huawei.android.clone.storage;

import android.content.Context;

import prefs.DevicePrefs;

/**
 * The named preferences file of this device's clone facts ("deviceInfo"): another name for
 * {@link DevicePrefs}.
 */
public class DeviceInfoPreferences extends DevicePrefs {
    public DeviceInfoPreferences(Context context, String name) {
        super(context, name);
    }
}
