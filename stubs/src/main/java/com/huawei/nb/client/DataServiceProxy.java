package com.huawei.nb.client;

import android.content.Context;

/**
 * Stand-in for the device maker's data service proxy. The data service is not on this system, so
 * it has no API version (null).
 */
public class DataServiceProxy {
    public DataServiceProxy(Context context) {
    }

    public String getApiVersion() {
        return null;
    }
}
