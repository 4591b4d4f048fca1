/*
 * Reads Intent extras so that a BadParcelableException thrown while unparcelling is caught and
 * logged. A null intent, an empty key or that exception returns the caller's default, or "" for
 * strings.
 */
package nearby.common;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcelable;
import android.text.TextUtils;

public class IntentHelper {

    public static int getIntExtraSafe(Intent intent, String key, int defaultValue) {
        int ret = defaultValue;
        if (intent == null || TextUtils.isEmpty(key)) {
            return ret;
        }
        try {
            ret = intent.getIntExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            NearbyLog.warn("IntentHelper", "getIntExtra error");
        }
        return ret;
    }

    public static long getLongExtraSafe(Intent intent, String key, long defaultValue) {
        long ret = defaultValue;
        if (intent == null || TextUtils.isEmpty(key)) {
            return ret;
        }
        try {
            ret = intent.getLongExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            NearbyLog.warn("IntentHelper", "getLongExtra error");
        }
        return ret;
    }

    /**
     * Unlike the other readers, this one has no empty-key check. A missing or null extra also
     * yields defaultValue.
     */
    public static <T extends Parcelable> T getParcelableExtraSafe(Intent intent, String key,
                                                                  T defaultValue) {
        try {
            if (intent != null) {
                T value = intent.getParcelableExtra(key);
                return value != null ? value : defaultValue;
            }
        } catch (BadParcelableException e) {
            NearbyLog.error("IntentHelper", "getParcelableExtra BadParcelableException");
        }
        return defaultValue;
    }

    /**
     * The "" default covers only a null intent, an empty key and the exception. A missing extra
     * makes getStringExtra return null.
     */
    public static String getStringExtraSafe(Intent intent, String key) {
        String ret = "";
        if (intent == null || TextUtils.isEmpty(key)) {
            return ret;
        }
        try {
            ret = intent.getStringExtra(key);
        } catch (BadParcelableException e) {
            NearbyLog.warn("IntentHelper", "getStringExtra error");
        }
        return ret;
    }
}
