/*
 * Runs the document module through MediaBackup using the transfer's execute parameters. Backup
 * takes its name from "key_doc_file_name" and its location from "key_media_backup_location".
 * Restore builds TaskParams with type 506 and "key_media_restore_location", choosing the task
 * folder by the action flag.
 */
package app.backup.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;

import app.json2.BundleUtils;
import app.log.Logger2;
import app.store.BackupSession;

/**
 * Backup/restore of the documents on internal storage (type 506). The transfer names their task
 * folder "key_doc_file_name"; flags 2 and 4 restore under the session's version id instead.
 */
public class DocumentBackup extends MediaBackup {
    @Override
    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupDocumentImp", "onBackup");
        Bundle params = BackupObject.getExecuteParameter();
        BackupRequest request = new BackupRequest(context, session, callback, owner,
            BundleUtils.getString(params, "key_doc_file_name"));
        request.setTypeAndLocation(506, BundleUtils.getInt(params, "key_media_backup_location"));
        // Documents go through backupFiles only, so unlike VideoBackup no bucket scan follows.
        return backupFiles(request);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long obj, int code, String string2) {
        // No item-total bundle is given for this module.
        return null;
    }

    @Override
    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object owner, String fileName) {
        Logger2.info("BackupDocumentImp", "onRestore");
        Bundle params = BackupObject.getExecuteParameter();
        // A missing ActionFlag reads as 1. Flags 2 and 4 take the session's version id as the task
        // folder, or an empty one when there is no session.
        int actionFlag = BundleUtils.getIntOrDefault(params, "ActionFlag", 1);
        boolean incremental = actionFlag == 2 || actionFlag == 4;
        String taskFolder = incremental ? (session != null ? session.getVersionId() : "")
            : BundleUtils.getString(params, "key_doc_file_name");
        // A null task folder becomes empty, which getRestorePath skips, so files are looked for
        // directly under the receive root.
        TaskParams taskParams = new TaskParams(context, callback, owner, fileName,
            taskFolder == null ? "" : taskFolder);
        // The third argument is 0 for incremental flags and 1 otherwise; the last is true here, as
        // in VideoBackup, and false in the SD modules.
        taskParams.configure(506, BundleUtils.getInt(params, "key_media_restore_location"), incremental ? 0 : 1, true);
        return restoreMedia(taskParams);
    }
}
