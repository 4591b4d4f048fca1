package com.huawei.hwid;

/**
 * Stand-in for the account SDK's registry of the app's ids with the account service. This app is
 * registered with no account service here, so it has no client id (null).
 */
public final class ResourceIds {
    private static final ResourceIds INSTANCE = new ResourceIds();

    private ResourceIds() {
    }

    public static ResourceIds getInstance() {
        return INSTANCE;
    }

    public String getClientId() {
        return null;
    }
}
