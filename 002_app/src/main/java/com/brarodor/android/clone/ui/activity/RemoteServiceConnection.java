/*
 * Links a BaseActivity to the bound backup service. On connect it stores the AIDL proxy on the
 * activity. It then registers the activity's remoteCallback, runs initUICache and fires the
 * activity's optional ActionCallback, in that order. On disconnect it only clears the proxy.
 */
package com.brarodor.android.clone.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarodor.android.clone.backupRemoteService.IRemoteService;
import com.brarodor.android.clone.util.Logger;

/**
 * Connection of an older clone screen to the backup service: once bound, the screen's callback
 * is registered and the module data is loaded.
 */
public class RemoteServiceConnection implements ServiceConnection {
    private static final String TAG = "RemoteServiceConnection";

    private final BaseActivity activity;

    public RemoteServiceConnection(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stored on the activity so its other code calls the service through remoteService.
        activity.remoteService = IRemoteService.Stub.asInterface(service);
        // A null proxy skips registration, the cache and the action alike.
        if (activity.remoteService == null) {
            return;
        }
        try {
            if (activity.remoteCallback != null) {
                activity.remoteService.registerCallback(activity.remoteCallback);
            }
        } catch (RemoteException e) {
            // A failed registration is only logged; the cache and the action still run, but no
            // service callbacks reach the screen.
            Logger.error(TAG, "callback not registered: ", e.getMessage());
        }
        // Runs after registration, and the action runs last, so an action such as
        // ExecuteCallback's restore starts with the cache filled.
        activity.initUICache();
        if (activity.callback != null) {
            activity.callback.onAction();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so code on the activity sees null rather than a dead binder; the callback is not
        // unregistered here.
        activity.remoteService = null;
    }
}
