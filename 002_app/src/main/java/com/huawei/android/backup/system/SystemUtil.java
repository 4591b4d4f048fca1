/*
 * Reads the user-set device name from global settings, falling back to the build model, so a name
 * is returned even without a context.
 */
package com.huawei.android.backup.system;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The name this phone's hotspot is shown under.
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    /** The device name the user set, else the model. */
    public static String getHotspotName(Context context) {
        String name = null;
        if (context != null) {
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        // An empty setting is treated like a missing one.
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }
}
