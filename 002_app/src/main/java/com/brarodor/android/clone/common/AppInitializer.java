/*
 * Holds no state of its own: init only resets AppInfoManager and clears UiCache's initialized
 * flag, so it is run once at the start of each clone.
 */
package com.brarodor.android.clone.common;

import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.util.UiCache;

/**
 * Start of the older clone screens: a new clone starts with nothing known about data or peer, and
 * the module data is loaded again from the backup service.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init() {
        AppInfoManager.init();
        UiCache.setInitialized(false);
    }
}
