/*
 * Backs up iOS clone data by laying out each module's file under a two-level directory, getting a
 * storage session from the service locator and binding it to that file for backup or restore. Both
 * store methods build the path through buildFilePath, so a module saved under an id is found under
 * the same id on restore. createBackupObject uses the same "contact" and "calendar" ids that pick
 * the file extensions.
 */
package com.huawei.android.backup.service.logic;

import android.os.Handler;

import app.crypto.ServiceLocator;
import app.log.Logger2;
import app.store.BackupSession;
import com.huawei.android.backup.service.logic.calendar.BackupCalendarIOSImp;

import java.io.File;
import java.io.IOException;

public class ControlBranchCloneIOS extends BackupBranch {
    // Contacts are stored as .vcf and calendars as .ics; other modules get no extension.
    public final String buildFilePath(String backupPath, String bakUserAccount, String bakUserId) {
        // Example: ("/sdcard/b", "acc", "contact") gives "/sdcard/b/acc/contact.vcf" with
        // Android's "/" separator.
        String suffix = "";
        if ("contact".equals(bakUserId)) {
            suffix = ".vcf";
        } else if ("calendar".equals(bakUserId)) {
            suffix = ".ics";
        }
        return backupPath + File.separator + bakUserAccount + File.separator + bakUserId + suffix;
    }

    @Override
    public BackupSession getStoreHandle(String password, String filePath, String bakName, Handler.Callback handler) {
        Logger2.info("ControlBranchCloneIOS", "getStoreHandle IOS start");
        BackupSession storeHandle = ServiceLocator.getService("storHandlerForVFile", null, getContext());
        // With no session, callback code 11 is sent with the module name and null is returned.
        if (storeHandle == null) {
            AesCipherHelper.sendCallbackMessage(handler, 11, 0, 0, bakName);
            return storeHandle;
        }
        String storePath = buildFilePath(password, filePath, bakName);
        try {
            // The file is created before the session binds to it; if creation throws, null is
            // returned and no callback is sent.
            storeHandle.createFile(new File(storePath));
            storeHandle.bindBackupFile(storePath);
            return storeHandle;
        } catch (IOException e) {
            Logger2.error("ControlBranchCloneIOS", "createFile err.");
            return null;
        }
    }

    @Override
    public BackupSession getStoreHandleForRestore(String password, String filePath, String backupID, String bakName, Handler.Callback handler) {
        BackupSession storeHandle = ServiceLocator.getService("storHandlerForVFile", null, getContext());
        String storePath = buildFilePath(password, filePath, backupID);
        Logger2.info("ControlBranchCloneIOS", "getStoreHandleForRestore IOS start");
        File storeFile = new File(storePath);
        // Restore needs an existing, non-empty file and a session; any other case falls through to
        // callback code 1067.
        if (storeFile.exists() && storeFile.length() > 0 && storeHandle != null) {
            storeHandle.bindRestoreFile(storeFile.getPath());
            return storeHandle;
        }
        AesCipherHelper.sendCallbackMessage(handler, 1067, 0, 0, backupID);
        return null;
    }

    @Override
    public BackupObject createBackupObject(String backupID, Handler.Callback handler) {
        if ("contact".equals(backupID)) {
            ContactBackupObject contactObject = new ContactBackupObject();
            contactObject.setModuleName(backupID);
            return contactObject;
        } else if ("calendar".equals(backupID)) {
            BackupCalendarIOSImp calendarObject = new BackupCalendarIOSImp();
            calendarObject.setModuleName(backupID);
            return calendarObject;
        } else {
            // Any other id, null included, gets the default object.
            return createDefaultBackupObject(backupID);
        }
    }
}
