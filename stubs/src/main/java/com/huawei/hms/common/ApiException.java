package com.huawei.hms.common;

/**
 * Stand-in for the HMS API failure: a status code and its message.
 */
public class ApiException extends Exception {
    /** The HMS services are not on this device. */
    public static final int SERVICE_MISSING = 1;
    /** The user must sign in. */
    public static final int SIGN_IN_REQUIRED = 2001;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
