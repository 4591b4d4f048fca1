/*
 * Decides which installed apps a clone offers and sends, and loads their icons. Bitmaps come from
 * image files through decodeBitmap, which the alias methods call; drawables come from the package
 * manager, falling back to the default icon. The filters build on each other: isSystemApp reads
 * the system flags, isFilteredApp adds the backup black list, isExcludedPackage adds the Google
 * app list in China, and isTransferSupported combines these with caller-given lists. isTargetApp
 * answers the opposite question, where true means the app is left out.
 */
package app.clone;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.android.backup.service.utils.BackupUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Icons and the installed apps: which apps the clone may take and which it leaves out.
 */
public final class IconLoader {
    private IconLoader() {
    }

    /** A bitmap of an image file; null when there is none. */
    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        // Missing paths and directories give null before any decoding; a file that is not a
        // decodable image still gives null from BitmapFactory.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadBitmap(String path, BitmapFactory.Options options) {
        return decodeBitmap(path, options);
    }

    public static Bitmap loadIcon(String path, BitmapFactory.Options options) {
        return decodeBitmap(path, options);
    }

    public static Bitmap loadIconBitmap(String path, BitmapFactory.Options options) {
        return decodeBitmap(path, options);
    }

    /** The icon of an installed app; the default app icon when it is not installed. */
    public static Drawable loadIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Throws NameNotFoundException when the package is not installed, which the catch
            // turns into the generic icon, so a removed app still shows an icon.
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        return loadIcon(context, packageName);
    }

    public static Drawable getIcon(Context context, String packageName) {
        return loadIcon(context, packageName);
    }

    public static Drawable loadAppIcon(Context context, String packageName) {
        return loadIcon(context, packageName);
    }

    /** Package names of the apps installed for this user. */
    public static List<String> getInstalledPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public static List<String> getInstalledPackages(Context context) {
        return getInstalledPackageNames(context);
    }

    /** Part of the system image; with includeUpdated also when updated since. */
    public static boolean isSystemApp(PackageInfo info, boolean includeUpdated) {
        if (info == null || info.applicationInfo == null) {
            return false;
        }
        int flags = info.applicationInfo.flags;
        // With includeUpdated the mask holds both bits, so either one makes the result true;
        // without it only FLAG_SYSTEM counts.
        int mask = includeUpdated ? ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
            : ApplicationInfo.FLAG_SYSTEM;
        return (flags & mask) != 0;
    }

    /** Left off the app lists: no info, a system app never updated, or the clone itself. */
    public static boolean isFilteredApp(ApplicationInfo info) {
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return true;
        }
        // A system app that was updated is kept, because updated is tested; any package on the
        // backup black list is dropped whatever its flags.
        boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        boolean updated = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        return (system && !updated) || BackupUtils.getBlackListPackages().contains(info.packageName);
    }

    /** Never taken: filtered apps, and in China, where Google services do not run, Google apps. */
    public static boolean isExcludedPackage(PackageInfo info, boolean isChinaRegion) {
        if (info == null || isFilteredApp(info.applicationInfo)) {
            return true;
        }
        // The Google app list applies only when isChinaRegion is true; elsewhere a package that
        // passed the filter is never excluded here.
        return isChinaRegion && BackupUtils.getGmsApps().contains(info.packageName);
    }

    /**
     * An app the clone leaves out: black-listed, or (on the maker's phones, whose own apps come
     * with the system) a system app, or one of another user than uid (when uid is 0 or more).
     */
    public static boolean isTargetApp(PackageInfo info, Set<String> blacklist, Set<String> whitelist, int uid,
        boolean isHwPhone) {
        if (info == null) {
            return true;
        }
        // The checks run in a fixed order and the first match wins: the whitelist beats the
        // blacklist, which beats the user check and then the system check.
        if (whitelist != null && whitelist.contains(info.packageName)) {
            return false;
        }
        if (blacklist != null && blacklist.contains(info.packageName)) {
            return true;
        }
        // Compares users, not uids: uids 1010123 and 10123 belong to users 10 and 0, so the app is
        // left out; a negative uid skips this check.
        if (uid >= 0 && info.applicationInfo != null
            && UserHandle.getUserId(info.applicationInfo.uid) != UserHandle.getUserId(uid)) {
            return true;
        }
        // Tests FLAG_SYSTEM alone, so on such phones updated system apps are left out too.
        return isHwPhone && isSystemApp(info, false);
    }

    /**
     * The app can be sent: a system app only when on the allowed system list, any other app unless
     * it is excluded (or, for another user, listed for that user).
     */
    public static boolean isTransferSupported(PackageInfo info, Set<String> systemApps, Set<String> nonSystemApps,
        int uid, boolean isChinaRegion) {
        if (info == null) {
            return false;
        }
        // System apps, updated or not, are decided by the allow list alone and never reach the
        // user or exclusion checks; a null systemApps set lets none through.
        if (isSystemApp(info, true)) {
            return systemApps != null && systemApps.contains(info.packageName);
        }
        // The list applies only when uid is above 0, so uid 0 and negative uids skip it; a null
        // list also skips it.
        if (uid > 0 && nonSystemApps != null && !nonSystemApps.contains(info.packageName)) {
            return false;
        }
        return !isExcludedPackage(info, isChinaRegion);
    }
}
