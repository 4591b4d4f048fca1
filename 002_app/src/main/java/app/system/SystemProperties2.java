/*
 * Every reader funnels into two calls on android.os.SystemProperties. The string getters differ
 * only in name, and the one-argument forms pass an empty default, so get(k) and getProperty(k)
 * give the same result. getBoolean passes its default through unchanged.
 */
package app.system;

import android.os.SystemProperties;

/**
 * System properties under the names the code reads them by; an unset property gives the
 * default, or "" when none is given.
 */
public final class SystemProperties2 {
    private SystemProperties2() {
    }

    public static String get(String key) {
        return SystemProperties.get(key, "");
    }

    public static String get(String key, String defValue) {
        return SystemProperties.get(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return get(key, defValue);
    }

    public static String getProperty(String key) {
        return get(key);
    }

    public static String getProperty(String key, String defValue) {
        return get(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return SystemProperties.getBoolean(key, defValue);
    }
}
