/*
 * Binder implementation of IRemoteService that forwards each call to its BackupLogicService.
 * Before starting through the service, backup calls EncryptManager.init(false, null, null) and
 * restore calls EncryptManager.reset(). Abort and parameter calls go straight to BackupController.
 * These methods run on binder threads.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.os.RemoteException;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService;
import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback;
import com.brarodor.android.clone.filebackup.crypto.EncryptManager;

import java.util.Map;

class LogicRemoteService extends IRemoteService.RemoteServiceStub {
    final BackupLogicService service;

    LogicRemoteService(BackupLogicService service) {
        this.service = service;
    }

    public void registerCallback(IRemoteServiceCallback cb) {
        // Null callbacks are ignored. RemoteCallbackList.register refuses a callback that is
        // already registered, so registering again does not duplicate broadcasts.
        if (cb != null) {
            this.service.callbacks.register(cb);
        }
    }

    public void unregisterCallback(IRemoteServiceCallback cb) {
        if (cb != null) {
            this.service.callbacks.unregister(cb);
        }
    }

    public boolean doBackupNew(String txId, String deviceName, String[] fileNames) {
        EncryptManager.init(false, null, null);
        return this.service.startBackup(txId, deviceName, fileNames, false);
    }

    public boolean doRestoreNew(String txId, String deviceName, String[] fileNames) {
        EncryptManager.reset();
        return this.service.startRestore(txId, deviceName, fileNames, false);
    }

    /**
     * A fresh ServiceMessageCallback is passed, so messages from this call also reach registered
     * clients through the service handler.
     */
    public void abortDoing() throws RemoteException {
        BackupController.start(this.service.new ServiceMessageCallback());
    }

    public boolean setParameter(Map param) throws RemoteException {
        return BackupController.sendMapping(param);
    }
}
