package com.huawei.ark.app;

/**
 * Stand-in for the ark runtime's package modes.
 */
public enum PackageMode {
    ANDROID, ARK
}
