package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Stand-in for the HMS route service, which tells the server address of a service. Its server
 * cannot be reached from here: no address is known, so callers use their defaults.
 */
public class GrsApi {
    public static int grsSdkInit(Context context, GrsBaseInfo info) {
        return 0;
    }

    /**
     * Always "" here; the SDK resolves a real address.
     */
    public static String synGetGrsUrl(String serviceName, String key) {
        return "";
    }
}
