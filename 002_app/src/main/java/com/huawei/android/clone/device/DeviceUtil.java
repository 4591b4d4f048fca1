/*
 * Supplies this phone's icon code for pairing.
 */
package com.huawei.android.clone.device;

import app.backup.util.RandomCodeUtil;

/**
 * This phone's identity shown to the other phone.
 */
public class DeviceUtil {
    /**
     * The icon code shown beside this phone's name on the other phone: a fresh four digit code.
     */
    public static String getDeviceIcon() {
        // Each call makes a new code, so a caller must keep the value if the same code is to be
        // shown twice.
        return RandomCodeUtil.generateRandomCode();
    }
}
