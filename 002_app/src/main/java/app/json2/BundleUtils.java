/*
 * Every read goes through getObject, the only method that touches the Bundle and catches
 * unparcelling errors. The typed getters pass its result through get, which keeps a value only
 * when it is an instance of the wanted class. The many getter names are aliases that differ only
 * in their default value.
 */
package app.json2;

import android.os.BadParcelableException;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

import app.log.Logger2;

/**
 * Reads values from a Bundle that may be null or hold data that does not unparcel, as bundles
 * from other apps and services can: a null bundle, a missing key, a value of another type or a
 * bundle that fails to unparcel all give the default (false, 0, null) and are logged.
 */
public final class BundleUtils {
    private static final String TAG = "BundleUtils";

    private BundleUtils() {
    }

    /**
     * The raw value under the key, or null when it cannot be read.
     *
     * @param bundle the bundle, may be null
     * @param key the key
     * @return the value or null
     */
    public static Object getObject(Bundle bundle, String key) {
        // A null key is turned away here, before the bundle is touched, so it gives null just like
        // a missing entry.
        if (bundle == null || key == null) {
            return null;
        }
        // A bundle from another process unparcels on its first read, so a bad parcel shows up here
        // as one of these exceptions rather than when the bundle arrived.
        try {
            return bundle.get(key);
        } catch (BadParcelableException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            Logger2.error(TAG, "read ", key, " failed: ", e.getClass().getSimpleName());
            return null;
        }
    }

    public static Object getSafeObject(Bundle bundle, String key) {
        return getObject(bundle, key);
    }

    public static Object getValue(Bundle bundle, String key) {
        return getObject(bundle, key);
    }

    private static <T> T get(Bundle bundle, String key, Class<T> type, T defValue) {
        Object value = getObject(bundle, key);
        // isInstance is false for null, so a missing key takes the default; no widening is done,
        // so a Long of 5 read by getInt gives defValue, and an Integer read by getLong gives 0.
        return type.isInstance(value) ? type.cast(value) : defValue;
    }

    public static boolean getBoolean(Bundle bundle, String key) {
        return getBoolean(bundle, key, false);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defValue) {
        return get(bundle, key, Boolean.class, defValue);
    }

    public static boolean getBooleanOr(Bundle bundle, String key, boolean defValue) {
        return getBoolean(bundle, key, defValue);
    }

    public static boolean getBooleanOrDefault(Bundle bundle, String key, boolean defValue) {
        return getBoolean(bundle, key, defValue);
    }

    public static boolean getSafeBoolean(Bundle bundle, String key, boolean defValue) {
        return getBoolean(bundle, key, defValue);
    }

    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    public static int getInt(Bundle bundle, String key, int defValue) {
        return get(bundle, key, Integer.class, defValue);
    }

    public static int getIntOrDefault(Bundle bundle, String key, int defValue) {
        return getInt(bundle, key, defValue);
    }

    public static long getLong(Bundle bundle, String key) {
        return get(bundle, key, Long.class, 0L);
    }

    public static String getString(Bundle bundle, String key) {
        return get(bundle, key, String.class, null);
    }

    public static String getStringOrDefault(Bundle bundle, String key, String defValue) {
        return get(bundle, key, String.class, defValue);
    }

    public static String getStringValue(Bundle bundle, String key) {
        return getString(bundle, key);
    }

    public static String getEncryptInfo(Bundle bundle, String key) {
        return getString(bundle, key);
    }

    public static Bundle getBundle(Bundle bundle, String key) {
        return get(bundle, key, Bundle.class, null);
    }

    public static byte[] getByteArray(Bundle bundle, String key) {
        return get(bundle, key, byte[].class, null);
    }

    public static Serializable getSerializable(Bundle bundle, String key) {
        // Strings, ArrayLists and other serializable classes pass here too, not only values stored
        // with putSerializable.
        return get(bundle, key, Serializable.class, null);
    }

    /**
     * A string list under the key; null when absent or of another type.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        Object value = getObject(bundle, key);
        // Only an ArrayList passes; another List type or an array under the key gives null.
        if (!(value instanceof ArrayList)) {
            return null;
        }
        // Every element is checked because the cast below is unchecked: a list holding one Integer
        // gives null, while null elements and an empty list are accepted.
        for (Object item : (ArrayList<Object>) value) {
            if (item != null && !(item instanceof String)) {
                return null;
            }
        }
        return (ArrayList<String>) value;
    }

    public static ArrayList<String> getStringList(Bundle bundle, String key) {
        return getStringArrayList(bundle, key);
    }
}
