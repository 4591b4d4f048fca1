/*
 * Stores the hotspot flags in a private preferences file reached through the application context,
 * and reads the blacklist switch from a system property. Opening the hotspot sets both the open
 * and restore flags in one write. Closing it leaves the restore flag for setRestoreFlag to clear.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Flags this phone keeps across a clone session: whether the clone hotspot is open, so that its
 * saved configuration is restored once the hotspot is left, and the test switch that skips the
 * 5 GHz product blacklist.
 */
public class DeviceFlags {
    private static final String PREFS = "device_flags";
    private static final String KEY_AP_OPEN = "ap_open";
    private static final String KEY_RESTORE = "restore_ap_config";

    /**
     * The system property that, when true, lets ConnectDataCache skip its product blacklist.
     */
    public static final String PROP_SKIP_BLACKLIST = "persist.sys.clone.skip_blacklist";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Records that the clone hotspot is open or closed. Opening it also marks the hotspot
     * configuration as one to restore.
     */
    public static void setApState(Context context, boolean open) {
        // A null context is ignored and nothing is stored.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(KEY_AP_OPEN, open);
        if (open) {
            editor.putBoolean(KEY_RESTORE, true);
        }
        // apply writes in the background; a read right after already sees the new values.
        editor.apply();
    }

    public static void setRestoreFlag(Context context, boolean restore) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putBoolean(KEY_RESTORE, restore).apply();
    }

    public static boolean isBlacklistSkipped() {
        // False when the property is unset.
        return SystemProperties.getBoolean(PROP_SKIP_BLACKLIST, false);
    }

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        // A new formatter per call, so none is shared between threads; Locale.ROOT gives the same
        // digits in every device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
