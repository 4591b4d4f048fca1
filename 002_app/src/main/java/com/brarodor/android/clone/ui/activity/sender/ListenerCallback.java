/*
 * Extends the shared service connection for the data screen. After the base class handles the
 * binding, it asks the service for each module's item numbers.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarodor.android.clone.ui.activity.RemoteServiceConnection;
import com.brarodor.android.clone.util.Logger;

/**
 * The data screen's connection to the backup service: once connected, the number and size of the
 * items of each module are asked for.
 */
class ListenerCallback extends RemoteServiceConnection {
    private final DataSelectActivity activity;

    ListenerCallback(DataSelectActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The base call must run first, because remoteService is read right after it; a null there
        // means nothing is asked.
        super.onServiceConnected(name, service);
        if (activity.remoteService == null) {
            return;
        }
        try {
            activity.remoteService.getBackupItemNumber();
        } catch (RemoteException e) {
            Logger.error("ListenerCallback", "module data not asked for: ", e.getMessage());
        }
    }
}
