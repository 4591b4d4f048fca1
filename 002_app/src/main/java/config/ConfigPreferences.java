/*
 * Wraps one named SharedPreferences file behind BasePrefs; each typed get falls back to its
 * default, and each put, remove or init opens its own editor. Puts and removes apply, so the
 * in-memory values change at once and the disk write follows, while clear blocks on the disk
 * write. containsKey, getStringOrDefault and getIntWithDefault are other names for contains,
 * getString and getInt with a default.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.BasePrefs;

/**
 * One SharedPreferences file of the app, opened by name in private mode. Each put is applied at
 * once (written in the background); commit writes the file before it returns. Reads of an absent
 * key give the default: "" for strings without one, 0 for numbers, false for booleans.
 */
public class ConfigPreferences implements BasePrefs {
    private final SharedPreferences preferences;

    public ConfigPreferences(Context context, String name) {
        // Private mode: only this app can read the file, and another instance opened with the same
        // name shares the same file.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Empties the file, so a new record starts from no values.
     */
    public void init() {
        // Applied in the background, unlike clear, which waits for the write.
        preferences.edit().clear().apply();
    }

    /**
     * Writes the values put so far to the file before returning.
     *
     * @return true if the file was written
     */
    public boolean commit() {
        return preferences.edit().commit();
    }

    /**
     * Empties the file at once, before returning.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }

    public boolean containsKey(String key) {
        return contains(key);
    }

    public String getStringOrDefault(String key, String defValue) {
        return getString(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public String getString(String key) {
        // A key stored with another type throws ClassCastException here and in the other getters,
        // as SharedPreferences does.
        return getString(key, "");
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public int getInt(String key) {
        return getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public int getIntWithDefault(String key, int defValue) {
        return getInt(key, defValue);
    }

    @Override
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        // Each put opens its own editor, so several puts land as separate writes rather than one
        // batch.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void remove(String key) {
        // Afterward contains gives false and each getter its default.
        preferences.edit().remove(key).apply();
    }
}
