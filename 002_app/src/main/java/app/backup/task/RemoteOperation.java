/*
 * Holds the remote service binder and task id set by attach, and uses them to ask that service to
 * abort the task. A null service counts as disconnected, and abortTask then only logs. A
 * RemoteException from the abort call is logged and not rethrown.
 */
package app.backup.task;

import android.os.RemoteException;

import app.log.Logger2;

import com.huawei.android.backup.backupremoteservice.IRemoteService;

public class RemoteOperation {
    public IRemoteService remoteService;
    public int taskId;

    public void abortTask() {
        try {
            Logger2.info("Operation", "abort service");
            if (remoteService != null) {
                remoteService.abortDoing(taskId);
            } else {
                Logger2.info("Operation", "mService is null");
            }
        } catch (RemoteException e) {
            Logger2.error("Operation", "abortDoing RemoteException.");
        }
    }

    public boolean isDisconnected() {
        return remoteService == null;
    }

    public void attach(int taskId, IRemoteService remoteService) {
        this.remoteService = remoteService;
        this.taskId = taskId;
    }
}
