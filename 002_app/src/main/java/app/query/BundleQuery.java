/*
 * Answers two package questions for the rest of the app. The distributed bundle lookup always
 * comes back empty. The system-app test reads the package's flags from the platform package
 * manager through the backup service's context.
 */
package app.query;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.context.BackupServiceContext;

import com.huawei.ohos.localability.base.BundleInfo;

import java.util.Optional;

/**
 * Looks installed apps up as bundles. This system installs plain Android packages only, so no
 * package is a distributed (HarmonyOS) bundle.
 */
public final class BundleQuery {
    private BundleQuery() {
    }

    /** The distributed bundle of a package; none on this system. */
    public static Optional<BundleInfo> getBundleInfo(String packageName, int flags) {
        // The package name and flags are not read.
        return Optional.empty();
    }

    /** The package is part of the system image. */
    public static boolean isSystemApp(String packageName) {
        Context context = BackupServiceContext.getContext();
        if (context == null || packageName == null) {
            // With no context or no package name, the package counts as not a system app, and so
            // does an uninstalled package (caught below).
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
