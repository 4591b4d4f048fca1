package com.huawei.hwid.core.encrypt;

import android.content.Context;

/**
 * Stand-in for the account SDK's encryption with the account service's device key. This system has
 * no account service and so no such key: nothing is encrypted and the answer is null.
 */
public final class EncryptUtil {
    private EncryptUtil() {
    }

    public static String encrypt(Context context, String text) {
        return null;
    }
}
