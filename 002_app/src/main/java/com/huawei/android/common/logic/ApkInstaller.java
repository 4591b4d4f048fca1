/*
 * Implementations get one apk path per install call; release ends their use.
 */
package com.huawei.android.common.logic;

/**
 * Installs an apk that a restore brought back.
 */
public interface ApkInstaller {
    void install(String apkPath);

    void release();
}
