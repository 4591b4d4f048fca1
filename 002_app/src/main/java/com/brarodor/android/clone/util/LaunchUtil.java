package com.brarodor.android.clone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the app runs for the first time: true on the first call only.
 */
public final class LaunchUtil {
    private static final String PREFS = "launch";

    private static final String KEY_LAUNCHED = "launched";

    private LaunchUtil() {
    }

    public static boolean isFirstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean first = !prefs.getBoolean(KEY_LAUNCHED, false);
        if (first) {
            prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();
        }
        return first;
    }
}
