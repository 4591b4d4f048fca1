/*
 * Turns each message a module sends into one callback per registered client, passing what, arg1,
 * arg2, a String obj and the data Bundle. Since the handler runs on a single looper thread, no two
 * broadcasts overlap.
 */
package com.huawei.android.backup.service.logic;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.backup.service.filebackupRemoteService.IRemoteServiceCallback;
import com.huawei.base.common.log.LogUtil;

/**
 * Runs on the thread that made the service and hands each mapped message to every registered
 * client callback; obj goes out as text when it is a String.
 */
class LogicHandler extends Handler {
    private final BackupLogicService service;

    LogicHandler(BackupLogicService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other obj type goes out as null text; getData gives an empty Bundle when the message
        // carries none.
        String text = msg.obj instanceof String ? (String) msg.obj : null;
        int count = service.callbackList.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                IRemoteServiceCallback callback = service.callbackList.getBroadcastItem(i);
                callback.callback(msg.what, msg.arg1, msg.arg2, text, msg.getData());
            } catch (RemoteException e) {
                // One failing or dead client is only logged, and the loop goes on to the rest.
                LogUtil.warn("FBSBackupLogicService", "callback failed: " + e.getMessage());
            }
        }
        // Must follow every beginBroadcast, or the next message's broadcast cannot begin.
        service.callbackList.finishBroadcast();
    }
}
