package com.brarodor.android.clone.ui.logic;

/**
 * Installs received app packages on the receiving phone.
 */
public interface AppInstaller {
    void install(String apkPath);

    /**
     * The receiving screen is gone: nothing more is followed.
     */
    void release();
}
