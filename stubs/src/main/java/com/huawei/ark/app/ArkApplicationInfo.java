package com.huawei.ark.app;

import android.content.Context;

/**
 * Stand-in for the ark runtime's application info. This system runs no ark apps: every package
 * is an Android one.
 */
public class ArkApplicationInfo {
    public static PackageMode getPackageMode(Context context, String packageName) {
        return PackageMode.ANDROID;
    }
}
