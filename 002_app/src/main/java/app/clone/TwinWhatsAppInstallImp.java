/*
 * Replaces the external-data step of a module's backup and restore for clones between devices.
 * Same-device backups, and restores whose old device is not flagged as other Android, go to the
 * superclass. Otherwise, when external data of this kind is supported, backup reads the module
 * signature and records the installed version code. Both directions then run an ExternalDataTask
 * configured with the twin flag, the data path and the split-tar flag. The remaining overrides
 * only forward to the superclass.
 */
package app.clone;

import android.content.Context;
import android.os.Handler;

import app.log.Logger2;
import backup.whatsapp.WhatsAppExternalDataNormalTask;
import app.cleanup.BackupCleanupUtils;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupUtils;
import app.clone.ExternalDataTask;
import app.store.BackupSession;

public class TwinWhatsAppInstallImp extends SocketUtil {
    @Override
    public void updateSession(BackupSession backupSession) {
        super.updateSession(backupSession);
    }

    @Override
    public void backupExternalData(Context context, BackupSession backupSession, Handler.Callback callback,
                                   Object lock) {
        // Same-device clones keep the superclass behaviour; the steps below run only between
        // devices.
        if (BackupUtils.isSameDevice(context)) {
            super.backupExternalData(context, backupSession, callback, lock);
            return;
        }
        // When unsupported, it returns without calling finishBackup, so nothing below runs.
        if (!BackupObject.isSupportWhatsAppExternalData()) {
            return;
        }
        String moduleName = backupFileModuleInfo.getName();
        SignatureReader.readSignature(moduleName, backupSession);
        // The version code is stored under "VersionCode" only when the bundle exists; a null
        // bundle skips the record.
        int versionCode = BackupCleanupUtils.getVersionCode(context, backupFileModuleInfo.getName());
        if (backupFilesBundle != null) {
            backupFilesBundle.putInt("VersionCode", versionCode);
        }

        Logger2.d("BackupInstallTwinWhatsAppImp", "backupExternalData");
        ExternalDataTask task = new ExternalDataTask(context, backupSession, callback, lock, moduleInfo);
        String path = getDataPath();
        // The twin flag and split-tar flag come from BackupObject for this module, and the data
        // path comes from getDataPath.
        task.configure(BackupObject.isTwinApp(moduleInfo), path, BackupObject.isSplitTarModule(moduleInfo), moduleInfo);
        // The backup result is not checked; finishBackup follows whatever happens.
        new WhatsAppExternalDataNormalTask().backup(task);

        finishBackup(context);
    }

    @Override
    public void restoreExternalData(Context context, BackupSession backupSession, Handler.Callback callback,
                                    Object lock) {
        // Only restores from an old device flagged as other Android take the custom path below.
        if (!BackupObject.isOldDeviceOtherAndroid()) {
            super.restoreExternalData(context, backupSession, callback, lock);
            return;
        }
        if (!BackupObject.isSupportWhatsAppExternalData()) {
            return;
        }

        // Old data of the module is cleared first; a false result only skips the log line, and the
        // restore still runs.
        boolean ret =
            cleanOldData(context, backupFileModuleInfo.getName());
        if (ret) {
            Logger2.i("BackupInstallTwinWhatsAppImp", "clean Data Success:", backupFileModuleInfo.getName());
        }
        Logger2.d("BackupInstallTwinWhatsAppImp", "restoreExternalData");
        ExternalDataTask task = new ExternalDataTask(context, backupSession, callback, lock, moduleInfo);
        String path = getDataPath();
        task.configure(BackupObject.isTwinApp(moduleInfo), path, BackupObject.isSplitTarModule(moduleInfo), moduleInfo);
        // The restore result is ignored, and no finish step follows.
        new WhatsAppExternalDataNormalTask().restore(task);
    }

    /**
     * These overrides add nothing and pass their arguments unchanged to the superclass.
     */
    @Override
    public String createCloneSecurityInfo(String str) {
        return super.createCloneSecurityInfo(str);
    }

    @Override
    public boolean validateCloneSecurityInfo(String str, String str2) {
        return super.validateCloneSecurityInfo(str, str2);
    }

    @Override
    public int handleModuleInstall(Context context, BackupSession backupSession, Handler.Callback callback, Object obj) {
        return super.handleModuleInstall(context, backupSession, callback, obj);
    }

    @Override
    public int handleModuleBackup(Context context, BackupSession backupSession, Handler.Callback callback, Object obj) {
        return super.handleModuleBackup(context, backupSession, callback, obj);
    }

    @Override
    public int openAndRestore(Context context, BackupSession backupSession, Handler.Callback callback, Object obj,
                              String str) {
        return super.openAndRestore(context, backupSession, callback, obj, str);
    }

    @Override
    public int handleModuleRestore(Context context, BackupSession backupSession, Handler.Callback callback, Object obj) {
        return super.handleModuleRestore(context, backupSession, callback, obj);
    }

    @Override
    public boolean validateSecurityV3Info(Context context, String str) {
        return super.validateSecurityV3Info(context, str);
    }
}
