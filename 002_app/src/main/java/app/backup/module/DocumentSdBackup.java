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
 * Backup/restore implementation for documents stored on SD card.
 */
public class DocumentSdBackup extends MediaBackup {

    /**
     * Document backup always targets location 3 with type 515, the same pair restore starts from.
     */
    @Override
    public int onBackup(Context context, BackupSession versionSession, Handler.Callback callback, Object sync, String retryPhaseTag) {
        Logger2.info("BackupDocumentSdImp", "onBackup");
        String phase = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_doc_sd_file_name");

        // Build request for the common backup pipeline
        BackupRequest req = new BackupRequest(context, versionSession, callback, sync, phase);
        req.setTypeAndLocation(515, 3);

        return backupFiles(req);
    }

    @Override
    public int onRestore(Context context, BackupSession versionSession, Handler.Callback callback, Object sync, String retryPhaseTag) {

        Logger2.info("BackupDocumentSdImp", "onRestore");

        Bundle params = BackupObject.getExecuteParameter();

        // Determine the file name based on the action flag
        int actionFlag = BundleUtils.getIntOrDefault(params, "ActionFlag", 1);

        String phase = "";
        boolean hasDeletePending = false;

        // Flags 2 and 4 take the name from the session version id (empty when there is no
        // session). Any other flag, including the default 1 when ActionFlag is absent, reads the
        // file name parameter and sets delete-pending.
        boolean incremental = (actionFlag == 2 || actionFlag == 4);
        if (incremental) {
            // Use the name from the current session
            phase = (versionSession != null) ? versionSession.getVersionId() : "";
        } else {
            // Use the file name from the execute parameters
            phase = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_doc_sd_file_name");
            hasDeletePending = true;
        }

        // Resolve the storage location used to stage media files.
        int location = 3;
        boolean isExistSdCard = StorageUtils.isStorageAvailable(context, location);
        // When location 3 storage is unavailable, restore goes ahead from location 2 instead of
        // failing.
        if (!isExistSdCard) {
            location = 2;
        }

        TaskParams params2 = new TaskParams(context, callback, sync, retryPhaseTag, phase);
        // Delete-pending is passed as 1 or 0. The last argument is false here and for SD photos,
        // but true for internal photos and recordings.
        params2.configure(515, location, hasDeletePending ? 1 : 0, false);

        return restoreMedia(params2);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long obj, int code, String string2){
        // No item totals are reported for this module.
        return null;
    }
}
