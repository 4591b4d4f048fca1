package com.huawei.appgallery.agd.api;

/**
 * Stand-in for the app market SDK's connection failure: its status code.
 */
public class ConnectionResult {
    /** The app market service is not on this system. */
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
