/*
 * Runs the SD-card other-files module through BackupTask using the transfer's execute parameters.
 * Backup always reads with location 3, so the SD root is recorded as root_path. Restore picks the
 * task folder by the action flag and targets the SD card only when it is available.
 */
package app.backup.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;

import app.json2.BundleUtils;
import app.log.Logger2;
import app.store.BackupSession;
import app.util3.StorageUtils;

/**
 * Backup/restore of the other files on the SD card (type 516). The transfer names their task folder
 * "key_other_sd_file_name"; flags 2 and 4 restore under the session's version id instead, and
 * restore falls back to internal storage without an SD card.
 */
public class NormalFileSdBackup extends BackupTask {
    @Override
    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupNormalFileSdImp", "onBackup");
        BackupRequest request = new BackupRequest(context, session, callback, owner,
            BundleUtils.getString(BackupObject.getExecuteParameter(), "key_other_sd_file_name"));
        // Type 516 has no named module in getModuleName, so without a set module name the cache
        // used is "other".
        request.setTypeAndLocation(516, 3);
        return backupFiles(request);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long obj, int code, String string2) {
        // No item-total bundle is given for this module.
        return null;
    }

    @Override
    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupNormalFileSdImp", "onRestore");
        Bundle params = BackupObject.getExecuteParameter();
        int actionFlag = BundleUtils.getIntOrDefault(params, "ActionFlag", 1);
        // A missing ActionFlag reads as 1; flags 2 and 4 use the session's version id, or an empty
        // folder when there is no session.
        boolean incremental = actionFlag == 2 || actionFlag == 4;
        String taskFolder = incremental ? (session != null ? session.getVersionId() : "")
            : BundleUtils.getString(params, "key_other_sd_file_name");
        TaskParams taskParams = new TaskParams(context, callback, owner, fileName,
            taskFolder == null ? "" : taskFolder);
        // The SD card (3) is used only when it is available at restore time, otherwise internal
        // storage (2), whatever location the backup read from.
        taskParams.configure(516, StorageUtils.isStorageAvailable(context, 3) ? 3 : 2, incremental ? 0 : 1, false);
        return restoreMedia(taskParams);
    }
}
