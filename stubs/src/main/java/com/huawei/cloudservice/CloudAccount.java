package com.huawei.cloudservice;

import android.content.Context;

/**
 * Stand-in for the cloud account SDK. No account service is on this system: no one is signed in.
 */
public class CloudAccount {
    public static boolean hasLoginAccount(Context context) {
        return false;
    }
}
