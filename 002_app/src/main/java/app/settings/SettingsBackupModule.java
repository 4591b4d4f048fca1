/*
 * Backs up and restores one settings module through the common-module helpers of its base class.
 * onBackup collects module implementations and checks that there are records or attachments. It
 * then saves media attachments, files and database attachments before recording totals, returning
 * 1 only when every step passes and 2 otherwise. onRestore finds the module's files, replays a
 * copied-file list, and restores data and files. It then runs the implementation's completion
 * hooks and waits for the Wi-Fi restore flag, returning 4 when done or already handled and 5 on
 * failure.
 */
package app.settings;

import android.content.Context;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;

import app.backup.module.TaskParams;
import app.log.Logger2;
import app.util3.EmptyChecks;
import app.util3.FileUtils2;

import app.backup.BaseBackupModule;
import app.backup.base.ModuleRestorer;

import app.store.BackupSession;

import app.backup.common.CommonModule.ModuleCallback;
import app.backup.common.CommonModule.ModuleImp;

import java.util.ArrayList;
import java.util.List;

public class SettingsBackupModule extends BaseBackupModule {
    /**
     * Iterates without a null check, so callers must pass a list; onRestore calls it only inside
     * its null guard.
     */
    public final void deleteCopiedFiles(ArrayList<String> copyFilePathList) {
        for (String item : copyFilePathList) {
            FileUtils2.deleteFile(item);
        }
    }

    @Override
    public int onBackup(Context context, BackupSession cloneFile, Handler.Callback callback, Object object, String moduleType) {
        if (cloneFile == null) {
            return 2;
        }
        // Only module types in the notify set announce the start of their backup.
        if (BackupConstant.getNotifyModules().contains(moduleType)) {
            notifyModuleStart(context, moduleType, "backup");
        }
        List<ModuleImp> commonModuleImpList = getModuleImpList(context, cloneFile, new ModuleCallback(callback, object), moduleType, "backup");
        if (commonModuleImpList.isEmpty()) {
            Logger2.warnAll("BackupSettings", "moduleName =", moduleType, " commonModuleImpList is null");
            return 2;
        }
        if (hasBackupData(commonModuleImpList)) {
            // Attachments and file lists are read from the first implementation only.
            ModuleImp backupModule = commonModuleImpList.get(0);
            if (backupModule == null) {
                Logger2.error("BackupSettings", "backupModule is null");
                return 2;
            }
            ArrayList<String> mediaAttachements = backupModule.getMediaAttachments();
            ArrayList<String> dbAttachements = backupModule.getDbAttachments();
            ArrayList<String> fileList = backupModule.getFileList();
            // True only when EmptyChecks reports all three lists empty.
            boolean isAttachmentEmpty = EmptyChecks.isCollectionEmpty(mediaAttachements)
                    && EmptyChecks.isCollectionEmpty(dbAttachements)
                    && EmptyChecks.isCollectionEmpty(fileList);
            subKeyTotalNum = getSubKeyTotalNum(commonModuleImpList);
            // Goes on when there are sub-keys or any attachment. For example, subKeyTotalNum 0
            // with one media file still continues, while the check below rejects a total of 0 when
            // there are no attachments.
            if (subKeyTotalNum != 0 || !isAttachmentEmpty) {
                int totalNum = getTotalNum(commonModuleImpList);
                if (totalNum == 0 && isAttachmentEmpty) {
                    Logger2.error("BackupSettings", "No data need to backup!");
                    return 2;
                }
                // A failure in media attachments or files ends with 2 before database attachments
                // and backup info are written. The result of backupDbAttachments is not checked.
                if (!backupAttachments(context, cloneFile, mediaAttachements)) {
                    Logger2.error("BackupSettings", "backupAttachments fail");
                    return 2;
                }
                if (!backupFiles(context, fileList, moduleType)) {
                    return 2;
                }
                backupDbAttachments(context, cloneFile, moduleType, dbAttachements);
                // Totals and the attachment flag are written to the session only after all copies
                // are made.
                updateBackupInfo(cloneFile, commonModuleImpList, isAttachmentEmpty, totalNum);
                afterBackup(commonModuleImpList);
                return 1;
            }
            Logger2.error("BackupSettings", "No data need to backup!");
            return 2;
        }
        Logger2.warn("BackupSettings", "onBackup data is null");
        return 2;
    }

    @Override
    public int onRestore(Context context, BackupSession cloneFile, Handler.Callback callback, Object obj, String moduleName) {
        Logger2.info("BackupSettings", "Restore common module.");
        // Having no source files for this module means there is nothing to restore, and that is
        // reported as 5.
        ArrayList<String> fullFilePath = getFullFilePaths(context, moduleName, "restore");
        if (fullFilePath.isEmpty()) {
            Logger2.warn("BackupSettings", "uriList is empty");
            return 5;
        }
        List<ModuleImp> commonModuleList = getRestoreModuleImpList(callback, obj, new RestoreInfo(context, cloneFile, moduleName, "restore"));
        if (commonModuleList == null || commonModuleList.isEmpty()) {
            Logger2.warnAll("BackupSettings", "moduleName = ", moduleName, " impLists is empty ");
            return 5;
        }
        ModuleImp restoreModuleImp = commonModuleList.get(0);
        if (restoreModuleImp == null) {
            Logger2.errorAll("BackupSettings", "moduleName = ", moduleName, " restoreModuleImp is null");
            return 5;
        }
        subKeyTotalNum = restoreModuleImp.getSubKeyTotalNum();
        // The copied-file list is read relative to the first full path, then resolved against the
        // session before use.
        ArrayList<String> copyFilePathList = getCopyFileList(fullFilePath.get(0), "_copy_file_list_info");
        copyFilePathList = BackupUtils.resolveCopyFilePaths(cloneFile, copyFilePathList);
        // When the implementation reports the restore as already handled, this returns 4 without
        // restoring data or files.
        if (isRestoreHandled(copyFilePathList, restoreModuleImp)) {
            return 4;
        }
        if (copyFilePathList != null) {
            // Listed targets are deleted before restoreFiles writes them again.
            deleteCopiedFiles(copyFilePathList);
            ArrayList<String> restoreCompleteList = restoreModuleImp.getRestoreCompleteList();
            ModuleRestorer restorer = new ModuleRestorer();
            TaskParams params = new TaskParams(context, callback, obj, restoreModuleImp.getRestoreParam());
            params.setTag(moduleName);
            params.setFileName(cloneFile.getFileName());
            params.setResultPath(cloneFile.getResultPath());
            restorer.restoreFiles(params, copyFilePathList, restoreCompleteList);
        }
        // A true result from either helper stops the restore with 5 and skips the completion
        // hooks.
        if (restoreModuleData(context, cloneFile, moduleName, restoreModuleImp)) {
            return 5;
        }
        if (restoreModuleFiles(context, cloneFile, moduleName, restoreModuleImp)) {
            return 5;
        }
        restoreModuleImp.onRestoreComplete();
        Logger2.info("BackupSettings", "on restore doAfterRestore");
        restoreModuleImp.doAfterRestore(null);
        // Returns only after the Wi-Fi flag is set or all 15 one-second checks are used.
        waitForWifiRestore();
        return 4;
    }

    // Waits up to 15 seconds for the Wi-Fi settings restore to finish.
    public final void waitForWifiRestore() {
        // The flag is checked before each sleep, so a restore that has already finished returns
        // without delay. An interrupted sleep is logged, and the next check follows at once.
        for (int index = 0; index < 15; index++) {
            if (BackupObject.isRestoreWifiComplete()) {
                Logger2.info("BackupSettings", "settings restore wifi complete.");
                break;
            }
            try {
                Thread.sleep(1000);
                Logger2.infoAll("BackupSettings", "wait settings restore wifi count = ", index);
            } catch (InterruptedException e) {
                Logger2.errorAll("BackupSettings", "waitSettingsRestoreWifi InterruptedException, info = ", e.getMessage());
            }
        }
    }
}
