package com.brarodor.android.clone.util;

import android.content.Context;

import app.backup2.SpaceCache;

/**
 * Clone options of the older screens: whether app data may be sent along with the apps.
 */
public final class CloneStateHelper {
    private CloneStateHelper() {
    }

    /**
     * 1 when app data may be cloned, else 0.
     */
    public static int getDataCloneMode(Context context) {
        return SpaceCache.getInstance().isAppDataCloneAllowed() ? 1 : 0;
    }
}
