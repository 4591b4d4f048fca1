package com.huawei.security.deviceauth;

import android.content.Context;

/**
 * Stand-in for the device maker's device authentication service. This system has none: the
 * service never connects, and each operation is refused with -1.
 */
public class HwDeviceAuthManager {
    private static final int NOT_AVAILABLE = -1;

    public static HwDeviceAuthManager getInstance(Context context, HwDevAuthConnectionCallback callback) {
        return new HwDeviceAuthManager();
    }

    public void connectDeviceAuthService() {
    }

    public void disconnectDeviceAuthService() {
    }

    public int registerNewUser(UserInfo userInfo, int flags, String token, String extra) {
        return NOT_AVAILABLE;
    }

    public int bindPeer(OperationParameter parameter, String pinCode, int keyLength) {
        return NOT_AVAILABLE;
    }

    public int unBindPeer(OperationParameter parameter) {
        return NOT_AVAILABLE;
    }

    public int processReceivedData(OperationParameter parameter, byte[] data) {
        return NOT_AVAILABLE;
    }
}
