/*
 * Backs up and restores data of type 504 through MediaBackup, taking the file name and both
 * storage locations from BackupObject's execute parameters. Unlike the photo modules, onBackup
 * runs for every ActionFlag. onRestore chooses the restore name by ActionFlag and passes it, with
 * the caller's fileName, to restoreMedia through TaskParams configured with the fourth flag true.
 */
package app.backup.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;

import app.log.Logger2;
import app.json2.BundleUtils;
import app.store.BackupSession;

/**
 * Description: the recordings of backup and restore class.
 */

public class RecordingsBackup extends MediaBackup {

    @Override
    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupRecordingsImp", "onBackup");

        String backupRequest = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_audio_file_name");
        // No ActionFlag check comes before the backup, so flags 3 and 5 still reach backupFiles.
        int location = BundleUtils.getInt(BackupObject.getExecuteParameter(), "key_media_backup_location");
        BackupRequest backupRequest2 = new BackupRequest(context, session, callback, owner, backupRequest);
        backupRequest2.setTypeAndLocation(504, location);
        return backupFiles(backupRequest2);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long obj, int code, String string2){
        return null;
    }

    @Override
    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupRecordingsImp", "onRestore");

        Bundle params = BackupObject.getExecuteParameter();

        // Determine the file name based on the action flag
        int actionFlag = BundleUtils.getIntOrDefault(params, "ActionFlag", 1);

        String fileName2 = "";
        boolean hasDeletePending = false;

        boolean incremental = (actionFlag == 2 || actionFlag == 4);
        // ActionFlag 2 or 4 takes the session's version id, or an empty name when the session is
        // null, and leaves hasDeletePending false; other values, including the default 1 for an
        // absent key, read key_audio_file_name and set it true.
        if (incremental) {
            // Use the name from the current session
            fileName2 = (session != null) ? session.getVersionId() : "";
        } else {
            // Use the file name from the execute parameters
            String fileNameTmp = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_audio_file_name");
            // A missing key becomes an empty name.
            fileName2 = (fileNameTmp == null) ? "" : fileNameTmp;
            hasDeletePending = true;
        }

        int location = BundleUtils.getInt(BackupObject.getExecuteParameter(), "key_media_restore_location");
        TaskParams params2 = new TaskParams(context, callback, owner, fileName, fileName2);
        params2.configure(504, location, hasDeletePending ? 1 : 0, true);

        return restoreMedia(params2);
    }
}
