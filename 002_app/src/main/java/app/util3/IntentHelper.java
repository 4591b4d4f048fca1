/*
 * Reads typed extras from an Intent, turning a null intent, an empty key or an exception thrown
 * while reading into a fallback value instead of a crash. Each getSafe method guards its inputs,
 * calls the matching Intent getter inside a try, and on failure logs through Logger2 and returns
 * the default. Most readers log BadParcelableException as a warning and other throwables as
 * errors. The short-named methods at the end only forward to the getSafe methods, so changes to
 * behavior belong in those.
 */
package app.util3;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcelable;
import android.text.TextUtils;

import app.log.Logger2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads intent extras without letting malformed parcels throw; falls back to defaults instead.
 */
public class IntentHelper {
    /**
     * The null-intent and empty-key check runs before the try, so a null or "" key never reaches
     * the intent. An absent key also yields defValue, through getBooleanExtra itself.
     */
    public static boolean getSafeBoolean(Intent intent, String key, boolean defValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defValue;
        } else {
            try {
                return intent.getBooleanExtra(key, defValue);
            } catch (BadParcelableException e) {
                Logger2.warn("IntentHelper", "getBooleanExtra error");
                return defValue;
            } catch (Throwable e) {
                Logger2.error("IntentHelper", "getBooleanExtra error.");
                return defValue;
            }
        }
    }

    public static int getSafeInt(Intent intent, String key, int defValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defValue;
        } else {
            try {
                return intent.getIntExtra(key, defValue);
            } catch (BadParcelableException e) {
                Logger2.warn("IntentHelper", "getIntExtra error");
                return defValue;
            } catch (Throwable e) {
                Logger2.error("IntentHelper", "getIntExtra error.");
                return defValue;
            }
        }
    }

    public static long getSafeLong(Intent intent, String key, long defValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defValue;
        } else {
            try {
                return intent.getLongExtra(key, defValue);
            } catch (BadParcelableException e) {
                Logger2.warn("IntentHelper", "getLongExtra error");
                return defValue;
            } catch (Throwable e) {
                Logger2.error("IntentHelper", "getLongExtra error.");
                return defValue;
            }
        }
    }

    /**
     * Unlike the other readers, this one does not check the key for emptiness. defValue comes back
     * only when intent is null or the read throws; a successful read is returned as is, including
     * null for an absent key.
     */
    public static <T extends Parcelable> T getSafeParcelable(Intent intent, String key, T defValue) {
        if (intent != null) {
            try {
                return intent.getParcelableExtra(key);
            } catch (BadParcelableException e) {
                Logger2.error("IntentHelper", "getParcelableExtra BadParcelableException");
            } catch (Throwable t) {
                Logger2.error("IntentHelper", "getParcelableExtra error.");
            }
        }

        return defValue;
    }

    /**
     * Every failure path returns null, the same value getSerializableExtra gives for an absent
     * key, so callers cannot tell the two apart.
     */
    public static Serializable getSafeSerializable(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return null;
        } else {
            try {
                return intent.getSerializableExtra(key);
            } catch (BadParcelableException e) {
                Logger2.warn("IntentHelper", "getIntExtra error");
                return null;
            } catch (Throwable e) {
                Logger2.error("IntentHelper", "getSerializableExtra error.");
                return null;
            }
        }
    }

    public static String[] getSafeStringArray(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return new String[0];
        } else {
            try {
                String[] list = intent.getStringArrayExtra(key);
                // A null result, as for an absent key, becomes a new empty array, so callers can
                // iterate without a null check.
                return list == null ? new String[0] : list;
            } catch (BadParcelableException | ArrayIndexOutOfBoundsException e) {
                Logger2.warn("IntentHelper", "getStringArrayExtra error");
                return new String[0];
            } catch (Throwable e) {
                Logger2.error("IntentHelper", "getStringArrayExtra error.");
                return new String[0];
            }
        }
    }

    public static List<String> getSafeStringArrayList(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return (new ArrayList<>(0));
        } else {
            try {
                ArrayList<String> list = intent.getStringArrayListExtra(key);
                // Each fallback builds a new empty ArrayList, so the returned list is never null.
                return list == null ? (new ArrayList<>(0)) : list;
            } catch (BadParcelableException | ArrayIndexOutOfBoundsException e) {
                Logger2.error("IntentHelper", "getStringArrayListExtra error");
                return (new ArrayList<>(0));
            } catch (Throwable e) {
                Logger2.error("IntentHelper", "getStringArrayListExtra error.");
                return (new ArrayList<>(0));
            }
        }
    }

    /**
     * "" is returned for a null intent, an empty key or a failed read. A present intent without
     * the key still returns whatever getStringExtra yields, which is null.
     */
    public static String getSafeString(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return "";
        } else {
            try {
                return intent.getStringExtra(key);
            } catch (BadParcelableException e) {
                Logger2.warn("IntentHelper", "getStringExtra error");
                return "";
            } catch (Throwable t) {
                Logger2.error("IntentHelper", "getStringExtra error.");
                return "";
            }
        }
    }

    public static boolean hasExtraSafe(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return false;
        } else {
            try {
                return intent.hasExtra(key);
            } catch (BadParcelableException e) {
                Logger2.error("IntentHelper", "hasExtra BadParcelableException");
            } catch (Exception e) {
                Logger2.error("IntentHelper", "hasExtra Exception");
            }
            return false;
        }
    }

    // Shorter names for the safe reads above.

    public static String getString(Intent intent, String key) {
        return getSafeString(intent, key);
    }

    public static String getStringExtra(Intent intent, String key) {
        return getSafeString(intent, key);
    }

    public static int getInt(Intent intent, String key, int defValue) {
        return getSafeInt(intent, key, defValue);
    }

    public static int getIntExtra(Intent intent, String key, int defValue) {
        return getSafeInt(intent, key, defValue);
    }

    public static boolean getBoolean(Intent intent, String key, boolean defValue) {
        return getSafeBoolean(intent, key, defValue);
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defValue) {
        return getSafeBoolean(intent, key, defValue);
    }

    public static long getLongExtra(Intent intent, String key, long defValue) {
        return getSafeLong(intent, key, defValue);
    }

    /**
     * This forwards unchanged, so the key handling and default rules of getSafeParcelable apply
     * here too.
     */
    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String key, T defValue) {
        return getSafeParcelable(intent, key, defValue);
    }
}
