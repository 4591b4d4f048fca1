/*
 * Backs up and restores the media item type coded 514, reading its file name from the global
 * execute parameters and delegating the work to the MediaBackup base methods. Backup always uses
 * location 3. Restore uses location 3 when StorageUtils.checkStorage accepts it and 2 otherwise.
 * Item-total queries return null.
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

public class VideoSdBackup extends MediaBackup {
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long id, int type, String module) {
        return null;
    }

    @Override
    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object extra, String tag) {
        Logger2.info("BackupVideoSdImp", "onBackup");
        String fileName = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_video_sd_file_name");
        // A missing file-name parameter becomes an empty string, so the request is never built
        // with a null name.
        BackupRequest request = new BackupRequest(context, session, callback, extra, (fileName == null ? "" : fileName));
        request.setTypeAndLocation(514, 3);
        return this.backupMedia(request);
    }

    @Override
    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object extra, String tag) {
        Logger2.info("BackupVideoSdImp", "onRestore");
        int flag = 1;
        int actionFlag = BundleUtils.getInt(BackupObject.getExecuteParameter(), "ActionFlag", flag);
        String fileName = "";
        // An ActionFlag of 2 or 4 sets flag to 0 and takes the session id as the file name,
        // leaving the name empty when the session is null. Any other value, including the default
        // 1 when the key is absent, keeps flag 1 and uses the file-name parameter.
        if((actionFlag == 2) || (actionFlag == 4)) {
            flag = 0;
            if(session != null) {
                fileName = session.getSessionId();
            }
        }
        else {
            String paramFileName = BundleUtils.getString(BackupObject.getExecuteParameter(), "key_video_sd_file_name");
            if(paramFileName != null) {
                fileName = paramFileName;
            }
        }

        TaskParams params = new TaskParams(context, callback, extra, tag, fileName);
        int location = StorageUtils.checkStorage(context, 3) ? 3 : 2;
        params.configure(514, location, flag, false);
        return this.restoreMedia(params);
    }
}
