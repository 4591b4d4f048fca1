/*
 * Backs up and restores data of type 511 through the BackupTask pipeline, reading the file name
 * and storage location from BackupObject's execute parameters. onBackup packs them into a
 * BackupRequest for backupFiles. onRestore picks the restore name from the session or the
 * parameters, depending on ActionFlag, and hands a configured TaskParams to restoreMedia.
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
 * Description: backup/restore implementation for other files.
 */
public class NormalFileBackup extends BackupTask {

    @Override
    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupNormalFileImp", "onBackup begin");
        String backupRequest = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_other_file_name");
        // The backup location comes from key_media_backup_location, while restore reads
        // key_media_restore_location.
        int location = BundleUtils.getInt(BackupObject.getExecuteParameter(), "key_media_backup_location");
        BackupRequest backupRequest2 = new BackupRequest(context, session, callback, owner, backupRequest);
        backupRequest2.setTypeAndLocation(511, location);
        return backupFiles(backupRequest2);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long obj, int code, String string2){
        // Reports no item total and returns null for every input.
        return null;
    }

    @Override
    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupNormalFileImp", "onRestore begin");
        Bundle params = BackupObject.getExecuteParameter();

        int actionFlag = BundleUtils.getIntOrDefault(params, "ActionFlag", 1);

        // Defaults to true and is cleared only for incremental restores; configure receives it as
        // 1 or 0.
        boolean hasDeletePending = true;

        String phase;
        // ActionFlag 2 or 4 selects the session's version id, and a null session gives an empty
        // name; any other value, including the default 1 when the key is absent, uses
        // key_other_file_name.
        boolean incremental = (actionFlag == 2 || actionFlag == 4);
        if ( incremental) {
            // Use the name from the current session
            phase = (session != null) ? session.getVersionId() : "";
            hasDeletePending = false;
        } else {
            // Use the file name from the execute parameters
            String fileNameTmp = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_other_file_name");
            phase = fileNameTmp;
        }

        int location = BundleUtils.getInt(BackupObject.getExecuteParameter(), "key_media_restore_location");
        TaskParams params2 = new TaskParams(context, callback, owner, fileName, phase);
        params2.configure(511, location, hasDeletePending ? 1 : 0, false);
        return restoreMedia(params2);
    }

}
