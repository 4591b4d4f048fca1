/*
 * Handler that fans each relayed controller message out to every registered remote callback,
 * running on the looper it was created with. For each client, msg.obj is decoded into a module
 * name and an optional reply callback. These are sent along with what, arg1, arg2 and the
 * message's Bundle.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;
import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback;
import com.brarodor.android.clone.filebackup.utils.BackupConstant;
import com.brarodor.android.clone.filebackup.utils.BackupLog;

class ServiceHandler extends Handler {
    final BackupLogicService service;

    ServiceHandler(BackupLogicService service) {
        this.service = service;
    }

    public void handleMessage(Message msg) {
        // beginBroadcast snapshots the registered list; finishBroadcast must be called before the
        // next beginBroadcast, so it sits after the loop.
        int N = this.service.callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                IRemoteClientCallback msgcb = null;
                String logicName = null;
                // A String obj is taken as the module name, and a MsgData supplies both the name
                // and the client callback; any other type sends null for both.
                if (msg.obj != null) {
                    if (msg.obj instanceof String) {
                        logicName = (String) msg.obj;
                    } else if (msg.obj instanceof BackupConstant.MsgData) {
                        BackupConstant.MsgData msgdata = (BackupConstant.MsgData) msg.obj;
                        logicName = msgdata.obj;
                        msgcb = msgdata.msgCb;
                    }
                }
                // describeMessage runs only when info logging is on, so no string is built per
                // client otherwise.
                if (BackupLog.isInfoEnabled()) {
                    BackupLog.logInfo("BackupLogicService", this.service.describeMessage(msg, logicName));
                }
                ((IRemoteServiceCallback) this.service.callbacks.getBroadcastItem(i)).callback(msg.what, msg.arg1, msg.arg2, logicName, msg.getData(), msgcb);
            } catch (RemoteException e) {
            }
        }
        this.service.callbacks.finishBroadcast();
    }
}
