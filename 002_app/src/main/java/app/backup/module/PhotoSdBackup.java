/*
 * Backs up and restores data of type 512 through MediaBackup, and backup always uses storage
 * location 3. onBackup skips work and returns 0 for ActionFlag 3 or 5, and otherwise hands a
 * BackupRequest to backupFiles. onRestore picks the restore name by ActionFlag, checks whether
 * location 3 is available, and runs restoreMedia with the resulting TaskParams.
 */
package app.backup.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;

import app.log.Logger2;
import app.json2.BundleUtils;
import app.util3.StorageUtils;
import app.store.BackupSession;

/**
 * Backup/restore implementation for photos stored on SD card.
 */
public class PhotoSdBackup extends MediaBackup {

    @Override
    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupPhotoSdImp", "onBackup");
        int actionFlag = BundleUtils.getIntOrDefault(BackupObject.getExecuteParameter(), "ActionFlag", 1);
        if (actionFlag == 3 || actionFlag == 5) {
            return 0;
        }

        String backupRequest = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_pic_sd_file_name");
        BackupRequest backupRequest2 = new BackupRequest(context, session, callback, owner, backupRequest);
        // Location is fixed at 3 instead of being read from key_media_backup_location, as
        // PhotoBackup does.
        backupRequest2.setTypeAndLocation(512, 3);
        return backupFiles(backupRequest2);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long obj, int code, String string2){
        return null;
    }

    @Override
    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupPhotoSdImp", "onRestore");

        Bundle params = BackupObject.getExecuteParameter();

        // Determine the file name based on the action flag
        int actionFlag = BundleUtils.getIntOrDefault(params, "ActionFlag", 1);

        // True by default; an incremental restore (ActionFlag 2 or 4) clears it, so configure gets
        // 0 there and 1 otherwise.
        boolean hasDeletePending = true;
        String fileName2 = "";

        boolean incremental = (actionFlag == 2 || actionFlag == 4);
        if (incremental) {
            // Use the name from the current session
            fileName2 = (session != null) ? session.getVersionId() : "";
            hasDeletePending = false;
        } else {
            fileName2 = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_pic_sd_file_name");
            // A null file name from the parameters becomes an empty name, the same empty name a
            // null session gives.
            if (fileName2 == null) {
                fileName2 = "";
            }
        }

        // Resolve the storage location used to stage media files.
        int location = 3;
        boolean isExistSdCard = StorageUtils.isStorageAvailable(context, location);
        // Example: if isStorageAvailable reports location 3 absent, restore falls back to location
        // 2; backup has no such fallback.
        if (!isExistSdCard) {
            location = 2;
        }

        TaskParams params2 = new TaskParams(context, callback, owner, fileName, fileName2);
        params2.configure(512, location, hasDeletePending ? 1 : 0, false);

        return restoreMedia(params2);
    }
}
