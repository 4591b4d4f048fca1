/*
 * Static helpers around the package manager. A private lookup returns null for a missing app or
 * null input, and the version and bundle checks build on it. The other helpers delete an app's
 * slice-backup temp tar and open the system screen of an app's details.
 */
package app.cleanup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import app.log.Logger2;

import com.huawei.android.backup.service.logic.SessionUtils;

import java.io.File;

/**
 * Facts about installed apps the backup needs (versions, split packages) and the cleanup of what
 * an app backup leaves behind.
 */
public final class BackupCleanupUtils {
    private static final String TAG = "BackupCleanupUtils";

    private BackupCleanupUtils() {
    }

    /**
     * Flags 0 asks only for basic package information; a missing package gives null instead of an
     * exception.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's version code; -1 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // A missing app gives -1; the cast to int keeps only the low 32 bits of the long version
        // code.
        return info == null ? -1 : (int) info.getLongVersionCode();
    }

    /** The app is installed as a base package with split packages. */
    public static boolean hasBundle(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        ApplicationInfo app = info == null ? null : info.applicationInfo;
        // True only when the app has at least one split source dir; missing app info, or a null or
        // empty array, gives false.
        return app != null && app.splitSourceDirs != null && app.splitSourceDirs.length > 0;
    }

    /** The file name of a path, "/data/app/x/base.apk" gives "base.apk". */
    public static String getBaseName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /** Deletes the temporary tar a slice backup of the app left. */
    public static void cleanup(Context context, String packageName, int userId) {
        // SessionUtils supplies the temp path for the package; userId is used only in the warning.
        File temp = new File(SessionUtils.getTempPath(packageName));
        // A missing file is not treated as an error; only a failed delete of an existing file is
        // logged.
        if (temp.exists() && !temp.delete()) {
            Logger2.warn(TAG, "temp tar not deleted for user " + userId);
        }
    }

    /** Opens the system screen of an app's details. */
    public static void startAppDetailsActivity(Activity activity, String packageName, int requestCode) {
        // The uri has the form package:<name>. The caller learns the outcome through
        // onActivityResult with requestCode, and a missing screen is only logged.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Logger2.error(TAG, "no app details screen");
        }
    }
}
