/*
 * Answers the clients' remote calls: module work runs on a new thread per request and its outcome
 * comes back later as a message, so doBackup and doRestore return true as soon as the thread
 * starts. Every request builds a fresh module from type and a fresh BackupExecutor on the subType
 * path, so runs share only BackupObject's abort state. The same binder also hands out a lazily
 * built clone engine to callers asking for the clone descriptor.
 */
package com.huawei.android.backup.service.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;

import com.brarodor.android.clone.filebackup.utils.FileBackupSocketChecker;
import com.huawei.android.backup.service.filebackupRemoteService.IRemoteService;
import com.huawei.android.backup.service.filebackupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.service.logic.wificonfig.BackupWifiConfigImp;
import com.huawei.base.common.backup.BackupExecutor;

/**
 * The binder of BackupLogicService. type names the module ("wifiConfig"), subType the path of
 * the store file that the module's rows go to. Backup and restore run on a worker thread; their
 * messages reach the clients through the service's LogicMessageCallback, ending with
 * MSG_BACKUP_DONE (arg1 = rows kept) or the restore's result code.
 */
class RemoteServiceBinder extends IRemoteService.RemoteServiceStub {
    /**
     * A query with this descriptor that the stub itself does not answer gets the clone engine.
     */
    private static final String CLONE_DESCRIPTOR = "com.huawei.android.backup.backupremoteservice.IRemoteService";

    private static final String CLONE_ENGINE = "com.huawei.android.backup.service.logic.CloneServiceBinder";

    private final BackupLogicService service;

    /**
     * Built at most once and then kept; guarded by the lock of queryLocalInterface.
     */
    private IInterface cloneEngine;

    RemoteServiceBinder(BackupLogicService service) {
        this.service = service;
    }

    /**
     * The clone screens bind this service for the clone interface too. Its engine is in the clone
     * app, which this module cannot see when compiled, so it is made once by name with the service
     * as its Context; in the file-backup app alone the class is absent and there is none.
     */
    @Override
    public synchronized IInterface queryLocalInterface(String descriptor) {
        // The stub's own descriptor is answered first, so the clone engine never hides the
        // IRemoteService interface.
        IInterface local = super.queryLocalInterface(descriptor);
        if (local != null || !CLONE_DESCRIPTOR.equals(descriptor)) {
            return local;
        }
        if (cloneEngine == null) {
            try {
                cloneEngine = (IInterface) Class.forName(CLONE_ENGINE).getConstructor(Context.class).newInstance(service);
            } catch (ReflectiveOperationException e) {
                // Nothing is cached on failure, so each later query tries the reflection again and
                // also gets null.
                return null;
            }
        }
        return cloneEngine;
    }

    private static BackupObject createModule(String type) {
        // Only "wifiConfig" is known, and every call makes a new module object.
        return "wifiConfig".equals(type) ? new BackupWifiConfigImp() : null;
    }

    /**
     * Puts the module's item count and size ("ModuleCount", "ModuleSize") into extras; false for
     * an unknown module or when its items can not be counted.
     */
    @Override
    public boolean getBackupModuleInfo(String type, Bundle extras) {
        BackupObject module = createModule(type);
        // A missing ModuleSize reads as 0; null extras pass 0 and get nothing merged, while the
        // return value still tells whether info came back.
        Bundle info = module == null ? null : module.onBackupModulesDataItemTotal(service, extras == null ? 0 : extras.getLong("ModuleSize"));
        if (info != null && extras != null) {
            extras.putAll(info);
        }
        return info != null;
    }

    @Override
    public boolean doBackup(final String subType, final String type, Bundle extras) {
        final BackupObject module = createModule(type);
        if (module == null || subType == null) {
            return false;
        }
        // Cleared before the thread starts, so an earlier abortDoing does not stop this run at
        // once.
        BackupObject.clearAbort();
        final Handler.Callback callback = service.new LogicMessageCallback();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The module's own progress messages go through the same callback before the done
                // message below.
                int total = module.onBackupPro(service, new BackupExecutor(subType), type, callback, type);
                module.sendMsg(BackupObject.MSG_BACKUP_DONE, total, 0, callback, type);
            }
        }).start();
        return true;
    }

    @Override
    public boolean doRestore(final String subType, final String type, Bundle extras) {
        final BackupObject module = createModule(type);
        if (module == null || subType == null) {
            return false;
        }
        BackupObject.clearAbort();
        final Handler.Callback callback = service.new LogicMessageCallback();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = module.onRestorePro(service, new BackupExecutor(subType), type, callback, type);
                // The restore's result is sent as the message code itself, with both args 0.
                module.sendMsg(result, 0, 0, callback, type);
            }
        }).start();
        return true;
    }

    @Override
    public boolean checkRemoteSocket() {
        return FileBackupSocketChecker.isSocketAvailable();
    }

    @Override
    public void registerCallback(IRemoteServiceCallback callback) {
        if (callback != null) {
            // Null is ignored; registered clients get every later broadcast from the service.
            service.callbackList.register(callback);
        }
    }

    @Override
    public void unregisterCallback(IRemoteServiceCallback callback) {
        if (callback != null) {
            service.callbackList.unregister(callback);
        }
    }

    @Override
    public void abortDoing() {
        // Affects every module running now, and the next doBackup or doRestore clears it again.
        BackupObject.setAbort();
    }
}
