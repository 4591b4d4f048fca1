/*
 * Reads and writes values in the app's private shared preferences file named save_report, and
 * checks whether MigrateReportDbHelper holds any migrate record. Each method opens the file by
 * name on every call. A null context is treated as having nothing stored: getters return the
 * default, checks return false and writers do nothing. Writes go through commit, so they are
 * stored synchronously before the method returns.
 */
package app.backup.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.db.MigrateReportDbHelper;
import app.util3.EmptyChecks;

public class ReportPrefUtil {
    public static boolean getBooleanPref(Context context, String name, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences("save_report", 0).getBoolean(name, defValue);
    }

    public static long getLongPref(Context context, String name, long defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences("save_report", 0).getLong(name, defValue);
    }

    public static String getStringPref(Context context, String name, String defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences("save_report", 0).getString(name, defValue);
    }

    /**
     * False when context is null or the key is absent; removePref relies on this to skip editing
     * when there is nothing to remove.
     */
    public static boolean containsPref(Context context, String name) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("save_report", 0);
        if (sharedPreferences == null || !sharedPreferences.contains(name)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a new MigrateReportDbHelper on each call and returns true unless EmptyChecks reports
     * its migrate record list as empty.
     */
    public static boolean hasAccountInfo(Context context) {
        if (context == null) {
            return false;
        }
        return !EmptyChecks.isCollectionEmpty(new MigrateReportDbHelper(context).getMigrateRecordList());
    }

    /**
     * Removes the key only after containsPref confirms it, so a missing key triggers no write.
     */
    public static void removePref(Context context, String name) {
        if (context == null) {
            return;
        }
        if (!containsPref(context, name)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("save_report", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.remove(name).commit();
            }
        }
    }

    /**
     * commit blocks until the value is stored, and its boolean result is ignored here, as in the
     * other put methods.
     */
    public static void putBooleanPref(Context context, String name, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("save_report", 0).edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static void putLongPref(Context context, String name, long value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("save_report", 0).edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public static void putStringPref(Context context, String name, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("save_report", 0).edit();
        editor.putString(name, value);
        editor.commit();
    }
}
