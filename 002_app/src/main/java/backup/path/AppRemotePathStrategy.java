/*
 * Maps a file from an app backup item to its relative path on the receiving side. resolveLabel
 * treats the item's label as the file path and its name as the package. It picks one builder by
 * checking, in order, the first and third storage roots, the .apk, .dm and .hap endings, and the
 * internal and SD card roots, and finally falls back to the last path segment. For .png files the
 * result gets an /AppIcon prefix when the new-phone feature is on. matches claims items with code
 * 507 or 526.
 */
package backup.path;

import android.app.Application;

import app.cleanup.BackupCleanupUtils;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.log.Logger2;
import app.model2.Item;
import app.model2.ItemFilter;
import app.resources.BackupAppManager;
import app.util3.StorageUtils;

import java.io.File;

/**
 * 应用数据相对路径解析策略.
 *
 */
public class AppRemotePathStrategy implements ItemFilter {
    /**
     * A null prefix never matches; the path itself must not be null.
     */
    public static boolean isPathPrefix(String prefix, String path) {
        return prefix != null && path.startsWith(prefix);
    }

    /**
     * 返回APK备份相对路径
     *
     * @param path APK文件路径
     * @param packageName 应用包名
     * @return APK相对路径
     */
    public static String buildApkPath(String path, String packageName) {
        String remotePath;
        // With bundle transfer, each APK goes under /<package>/apk/, keyed by the base name of its
        // source path. Without it, the whole app maps to one file, e.g. package com.a gives
        // /com.a.apk.
        if (DataCache.getInstance().isSupportBundleAppTransfer()) {
            Logger2.infoParts("AppRemotePathStrategy", packageName, " use new remote path: /com.xxx.xxx/apk");
            String slash = File.separator;
            if (path.contains(slash)) {
                remotePath = slash + packageName + slash + "apk" + slash + BackupCleanupUtils.getBaseName(path);
            } else {
                remotePath = slash + packageName + slash + "apk" + slash + path;
            }
        } else {
            remotePath = File.separator + packageName + ".apk";
        }
        return remotePath;
    }

    public static String buildObbPath(String externalDir, String path, String packageName) {
        // Example with externalDir /storage/emulated/0: /storage/emulated/0/Android/data/com.a/f
        // for package com.a becomes /com.a/external/Android/data/com.a/f. A path under
        // Android/obb/ gets /obb instead of /external.
        String obb = path.startsWith(externalDir + "/Android/obb/") ? "/obb" : "/external";
        return File.separator + packageName + path.replaceFirst(externalDir, obb);
    }

    /**
     * 返回HAP备份的相对路径
     *
     * @param path HAP文件路径
     * @param packageName 应用包名
     * @return HAP相对路径
     */
    public static String buildHapPath(String path, String packageName) {
        Logger2.infoParts("AppRemotePathStrategy", packageName, " hap app use new remote path: /com.xxx.xxx/apk");
        String remotePath;
        String slash = File.separator;
        if (path.contains(slash)) {
            remotePath = slash + packageName + slash + "apk" + slash + BackupCleanupUtils.getBaseName(path);
        } else {
            remotePath = slash + packageName + slash + "apk" + slash + path;
        }
        return remotePath;
    }

    public static String buildProfilePath(String packageName) {
        String slash = File.separator;
        return slash + packageName + slash + "profile" + slash + "base.dm";
    }

    public static String buildTwinAppPath(String twinRoot, String path, String packageName) {
        if (path.startsWith(twinRoot)) {
            // With twinRoot /r, the path /r/x/y for package com.a becomes
            // /com.a/external#TwinApp/x/y. A path outside twinRoot gives an empty string.
            return File.separator + packageName + "/external#TwinApp" + path.substring(twinRoot.length());
        }
        Logger2.error("AppRemotePathStrategy", "file path is not invalid");
        return "";
    }

    @Override
    public String resolveLabel(Item item) {
        Logger2.info("AppRemotePathStrategy", "Get app relative path.");

        String path;
        String packageName = item.getLabel();
        String backupModule = item.getName();

        Application app = BackupAppManager.getInstance().getApplication();
        String internalRoot = StorageUtils.getInternalRoot(app);
        String sdcardRoot = StorageUtils.getSdcardRoot(app);
        String[] storageRoots = CloneUiUtil.getStorageRoots(app);

        // Root order matters: a file under the first storage root is handled as OBB or external
        // data even when it ends in .apk. The third root is read only when at least three roots
        // exist.
        if (isPathPrefix(storageRoots[0], packageName)) {
            path = buildObbPath(storageRoots[0], packageName, backupModule);
        } else if (storageRoots.length >= 3 && isPathPrefix(storageRoots[2], packageName)) {
            path = buildTwinAppPath(storageRoots[2], packageName, backupModule);
        } else if (packageName.endsWith(".apk")) {
            path = buildApkPath(packageName, backupModule);
        } else if (packageName.endsWith(".dm")) {
            path = buildProfilePath(backupModule);
        } else if (packageName.endsWith(".hap")) {
            path = buildHapPath(packageName, backupModule);
        } else if (packageName.startsWith(internalRoot)) {
            path = File.separator +  packageName.replaceFirst(internalRoot, "");
        } else if (sdcardRoot != null && packageName.startsWith(sdcardRoot)) {
            path = packageName.replaceFirst(sdcardRoot, "");
        } else {
            // Keeps the last segment with its leading separator, e.g. /x/y.db gives /y.db; a label
            // with no separator gives an empty string.
            path = packageName.lastIndexOf(File.separator) != -1
                ? packageName.substring(packageName.lastIndexOf(File.separator)) : "";
        }

        if (DataCache.getInstance().isNewPhoneFeatureEnabled() && path.endsWith(".png")) {
            return File.separator + "AppIcon" + path;
        }
        return path;
    }

    @Override
    public boolean matches(Item item) {
        return item.getCode() == 507 || item.getCode() == 526;
    }
}
