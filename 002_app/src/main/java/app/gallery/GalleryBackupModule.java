/*
 * Handles the gallery module during backup and clone. On a new-phone single-frame lite device it
 * bypasses the base class in two ways. Clone is always supported there, and when the module info
 * is null or empty the backup copies the installed gallery app's databases plus two hidden album
 * folders. In every other case the work goes to BaseBackupModule. The item-total step loads the
 * file list from the module info bundle, sums counts and sizes between startModule and endModule,
 * decides clone support, and builds the totals bundle.
 */
package app.gallery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.os.SystemPropertiesEx;

import app.log.Logger2;

import app.json2.BundleUtils;

import app.util3.EmptyChecks;

import app.util3.FileUtils;

import app.backup.BaseBackupModule;

import app.store.BackupSession;

import app.task.ModuleTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * gallery的处理
 */
public class GalleryBackupModule extends BaseBackupModule {
    /**
     * When both checks pass, true is returned without looking at the size or the bundle.
     */
    @Override
    public boolean isSupportClone(String moduleName, long totalSize, Bundle bundle) {
        // 新手机并且为单框架版且为lite设备时直接支持
        if (BackupObject.isNewPhoneSingleFrame() && isLiteDevice()) {
            return true;
        }

        return super.isSupportClone(moduleName, totalSize, bundle);
    }

    /**
     * Builds one FileInfo per path, in the same order as the input. The list is sized to match,
     * and an empty input gives an empty list.
     */
    public final List<FileUtils.FileInfo> buildItems(List<String> paths) {
        List<FileUtils.FileInfo> result = new ArrayList<>(paths.size());

        for (String path : paths) {
            // The test is strictly greater than 21, so API level 21 and below build each entry
            // from a File object.
            result.add(Build.VERSION.SDK_INT > 21
                    ? FileUtils.fromPath(path)
                    : FileUtils.fromFile(new File(path)));
        }

        return result;
    }

    public final List<FileUtils.FileInfo> loadBackupItems(Context context, String moduleName) {
        HashMap<String, String> moduleParameters = BackupConstant.getBackupParameters();
        // Stays null when the parameter map is missing or has no entry for this module, and
        // getModuleInfo is then called with null.
        String galleryBackupParameter = moduleParameters != null && moduleParameters.containsKey(moduleName)
                ? moduleParameters.get(moduleName)
                : null;

        Bundle info = getModuleInfo(context, galleryBackupParameter, moduleName, "backup");
        if (info == null) {
            return Collections.emptyList();
        }

        ArrayList<String> paths = null;
        // A malformed bundle is only logged, and paths stays null, so the method returns an empty
        // list rather than throwing.
        try {
            paths = BundleUtils.getStringArrayList(info, "copyfile_path_list");
        } catch (BadParcelableException exception) {
            Logger2.error("BackupGallery", "wrong data.");
        } catch (ArrayIndexOutOfBoundsException exception) {
            Logger2.error("BackupGallery", "ArrayIndexOutOfBoundsException");
        }

        if (EmptyChecks.isCollectionEmpty(paths)) {
            return Collections.emptyList();
        } else {
            return buildItems(paths);
        }
    }

    /**
     * Either system property being true counts as a lite device, and a missing property reads as
     * false.
     */
    public boolean isLiteDevice() {
        return SystemPropertiesEx.getBoolean("ro.build.hw_emui_lite.enable", false)
                || SystemPropertiesEx.getBoolean("hw_sc.platform.lite.enable", false);
    }

    @Override
    public int onBackup(Context context, BackupSession backupSession, Handler.Callback callback, Object v, String moduleName) {
        HashMap<String, String> params = BackupConstant.getBackupParameters();
        String hwgalleryBackupParameter = params.get(moduleName);
        BaseBundle galleryData = getModuleInfo(context, hwgalleryBackupParameter, moduleName, "backup");

        // 新手机并且单框架版并且为lite板的需要做特殊处理
        if (BackupObject.isNewPhoneSingleFrame() && isLiteDevice() && (galleryData == null || galleryData.isEmpty())) {
            Logger2.info("BackupGallery", "Phone is lite and galleryData Bundle is null");
            PackageManager pm = context.getPackageManager();
            ArrayList<String> copyFilesList = new ArrayList<>();

            // 根据已安装的图库应用选择要备份的数据库目录
            if (BackupUtils.isPackageInstalled(pm, "com.huawei.photos")) {
                copyFilesList.add("com.huawei.photos/databases");
            } else if (BackupUtils.isPackageInstalled(pm, "com.android.gallery3d")) {
                copyFilesList.add("com.android.gallery3d/databases");
            } else {
                Logger2.error("BackupGallery", "Not found gallery package name");
                return 2;
            }

            // 数据库备份
            if (!backupAppData(context, copyFilesList, moduleName)) {
                return 2;
            }

            // 直接备份隐藏相册的文件夹
            ArrayList<String> copyFiles = new ArrayList<>();
            copyFiles.add("/storage/emulated/0/Pictures/hiddenAlbum");
            copyFiles.add("/storage/emulated/0/Pictures/.Gallery2");
            // The method returns 1 once this copy of the two fixed folders has been asked for.
            backupFiles(context, backupSession, moduleName, copyFiles);
            return 1;
        }
        return super.onBackup(context, backupSession, callback, v, moduleName);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long dataOffset, int backupSelect, String moduleName) {
        // startModule and endModule bracket the file listing and the space query. The clone check
        // runs after endModule.
        ModuleTaskManager.getInstance().startModule(moduleName);

        notifyModuleStart(context, moduleName, "backup");

        List<FileUtils.FileInfo> items = loadBackupItems(context, moduleName);

        // Example: items with counts 3 and 5 and sizes 100 and 200 give itemNum 8 and totalSize
        // 300.
        int itemNum = 0;
        long totalSize = 0;
        for (FileUtils.FileInfo item : items) {
            itemNum += item.getCount();
            totalSize += item.getSize();
        }

        Bundle moduleSpaceData = getModuleSpaceInfo(context, moduleName);
        ModuleTaskManager.getInstance().endModule(moduleName);

        // 判断是否支持克隆
        boolean isSupportClone = isSupportClone(moduleName, totalSize, moduleSpaceData);

        Logger2.infoMulti("BackupGallery", "moduleName = ", moduleName, ", totalItemNum = ", itemNum, ", isSupportClone = ", isSupportClone);
        // Null is returned only when there are no items and clone is not supported. If clone is
        // supported, a bundle with zero items is still built.
        if (itemNum <= 0 && !isSupportClone) {
            return null;
        }

        // dataOffset is unboxed here, so it must not be null. With totalSize 300 and dataOffset
        // 50, the second argument is 350 and the last is 300.
        return buildItemTotalBundle(itemNum, totalSize + dataOffset, isSupportClone, totalSize);
    }
}
