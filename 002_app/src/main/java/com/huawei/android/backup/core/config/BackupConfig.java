/*
 * Keeps the choice in a volatile static field, so a value set on one thread is seen on others.
 */
package com.huawei.android.backup.core.config;

/**
 * Options of the local backup screens: whether the SD card is the chosen source.
 */
public final class BackupConfig {
    private static volatile boolean sdcardSelected;

    private BackupConfig() {
    }

    public static void setSdcardSelected(boolean selected) {
        sdcardSelected = selected;
    }
}
