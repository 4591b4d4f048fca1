/*
 * Turns each call from the backup service into a Message on the given handler, so the reports are
 * handled on that handler's thread rather than on the binder thread that delivers them.
 */
package com.brarodor.android.clone.ui.logic;

import android.os.Bundle;
import android.os.Handler;

import com.brarodor.android.clone.backupRemoteService.IRemoteServiceCallback;

/**
 * Callback an older clone screen gives the backup service: each report is posted to the screen's
 * handler as a message (what, arg1, arg2, obj) with the report's bundle as data.
 */
public class ServiceCallbackForwarder extends IRemoteServiceCallback.Stub {
    private final Handler handler;

    public ServiceCallbackForwarder(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void callback(int what, int arg1, int arg2, String obj, Bundle data) {
        // Without a handler, reports are dropped.
        if (handler == null) {
            return;
        }
        android.os.Message message = handler.obtainMessage(what, arg1, arg2, obj);
        // A null bundle leaves the message without data.
        if (data != null) {
            message.setData(data);
        }
        handler.sendMessage(message);
    }
}
