/*
 * Handles the external-data part of a module's backup and restore, on top of ConfigManager, when
 * the clone crosses devices. Backup on the same device, and restore when the old device is not
 * flagged as other Android, use the superclass. In the other cases, if this kind of external data
 * is supported, backup reads the module's signature and saves its installed version code. Both
 * directions then build an ExternalDataTask with the twin flag, data path and split-tar flag and
 * run it. All other overrides simply defer to the superclass.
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

public class WhatsAppInstallImp extends ConfigManager {
    @Override
    public void updateSession(BackupSession backupSession) {
        super.updateSession(backupSession);
    }

    @Override
    public void backupExternalData(Context context, BackupSession backupSession, Handler.Callback callback,
        Object lock) {
        // Clones on the same device stay on the superclass path; the custom steps apply only
        // between devices.
        if (BackupUtils.isSameDevice(context)) {
            super.backupExternalData(context, backupSession, callback, lock);
            return;
        }
        // Unsupported external data ends the call here, before signature reading and finishBackup.
        if (!BackupObject.isSupportWhatsAppExternalData()) {
            return;
        }
        String moduleName = backupFileModuleInfo.getName();
        SignatureReader.readSignature(moduleName, backupSession);
        // The version code goes into the bundle under "VersionCode" only when the bundle is
        // non-null.
        int versionCode = BackupCleanupUtils.getVersionCode(context, backupFileModuleInfo.getName());
        if (backupFilesBundle != null) {
            backupFilesBundle.putInt("VersionCode", versionCode);
        }

        Logger2.d("BackupInstallWhatsAppImp", "backupExternalData");
        ExternalDataTask task = new ExternalDataTask(context, backupSession, callback, lock, moduleInfo);
        String path = getDataPath();
        // The task takes its twin and split-tar flags from BackupObject for this module, and its
        // path from getDataPath.
        task.configure(BackupObject.isTwinApp(moduleInfo), path, BackupObject.isSplitTarModule(moduleInfo), moduleInfo);
        // The backup result is ignored; finishBackup runs after the task returns.
        new WhatsAppExternalDataNormalTask().backup(task);

        finishBackup(context);
    }

    @Override
    public void restoreExternalData(Context context, BackupSession backupSession, Handler.Callback callback,
        Object lock) {
        // The custom restore applies only when the old device is flagged as other Android.
        if (!BackupObject.isOldDeviceOtherAndroid()) {
            super.restoreExternalData(context, backupSession, callback, lock);
            return;
        }
        if (!BackupObject.isSupportWhatsAppExternalData()) {
            return;
        }

        // Existing data for the module is cleared before restoring; a false result only skips the
        // log line.
        boolean ret =
            cleanOldData(context, backupFileModuleInfo.getName());
        if (ret) {
            Logger2.i("BackupInstallWhatsAppImp", "clean Data Success:", backupFileModuleInfo.getName());
        }
        Logger2.d("BackupInstallWhatsAppImp", "restoreExternalData");
        ExternalDataTask task = new ExternalDataTask(context, backupSession, callback, lock, moduleInfo);
        String path = getDataPath();
        task.configure(BackupObject.isTwinApp(moduleInfo), path, BackupObject.isSplitTarModule(moduleInfo), moduleInfo);
        // The restore result is not checked.
        new WhatsAppExternalDataNormalTask().restore(task);
    }

    /**
     * Every override from here on forwards its arguments unchanged to the superclass.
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
    public int openAndRestore(Context context, BackupSession backupSession, Handler.Callback callback, Object lock,
        String info) {
        return super.openAndRestore(context, backupSession, callback, lock, info);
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
