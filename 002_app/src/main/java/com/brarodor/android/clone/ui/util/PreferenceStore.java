package com.brarodor.android.clone.ui.util;

import android.content.Context;

import app.prefs.NamedPrefs;

/**
 * A named preferences file of the older clone screens (such as "deviceInfo").
 */
public class PreferenceStore extends NamedPrefs {
    public PreferenceStore(Context context, String name) {
        super(context, name);
    }

    /**
     * Stores a text value under the key (same as putString).
     */
    public void put(String key, String value) {
        putString(key, value);
    }
}
