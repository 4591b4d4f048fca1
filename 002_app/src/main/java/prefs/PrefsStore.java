/*
 * Declares typed get and put operations on string keys for String, int, long and boolean values,
 * plus contains and remove. Each getter comes in a form with a caller default and one without; the
 * fallback of the form without is left to the implementing class.
 */
package prefs;

/**
 * A named store of preferences: values kept by key, read back with a default when absent.
 */
public interface PrefsStore {
    boolean contains(String key);

    String getString(String key);

    String getString(String key, String defValue);

    int getInt(String key);

    int getInt(String key, int defValue);

    int getIntWithDefault(String key, int defValue);

    long getLong(String key);

    long getLong(String key, long defValue);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defValue);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void remove(String key);
}
