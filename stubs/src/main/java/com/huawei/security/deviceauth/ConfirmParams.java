package com.huawei.security.deviceauth;

/**
 * Stand-in for the device authentication service's answer to a peer's request: accept or refuse,
 * the pin and its key length.
 */
public class ConfirmParams {
    public final int confirmation;
    public final String pinCode;
    public final int keyLength;

    public ConfirmParams(int confirmation, String pinCode, int keyLength) {
        this.confirmation = confirmation;
        this.pinCode = pinCode;
        this.keyLength = keyLength;
    }
}
