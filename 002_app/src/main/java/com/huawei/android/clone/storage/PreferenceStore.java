package com.huawei.android.clone.storage;

import android.content.Context;

import prefs.DevicePrefs;

/**
 * The named preferences file of this device's clone facts ("deviceInfo"): another name for
 * {@link DevicePrefs}.
 */
public class PreferenceStore extends DevicePrefs {
    public PreferenceStore(Context context, String name) {
        super(context, name);
    }
}
