package com.huawei.android.util;

/**
 * Stand-in for the device maker's NoExtAPIException: thrown where a vendor extension API is
 * missing on the running system.
 */
public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
