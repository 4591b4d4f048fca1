/*
 * Application class whose only startup work is the base application's onCreate.
 */
package com.brarodor.android.clone;

import com.huawei.android.backup.base.HwBackupBaseApplication;

/**
 * HwBackupApplication.<br>
 * 应用实例
 *
 * <br>
 */
public class HwBackupApplication extends HwBackupBaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
