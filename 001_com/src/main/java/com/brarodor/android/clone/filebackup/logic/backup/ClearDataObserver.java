/*
 * Binder callback for clearApplicationUserData that stores the outcome on its BackupSocketClient,
 * setting the completion flag that waitForRemoveCompleted polls and the success flag.
 */
package com.brarodor.android.clone.filebackup.logic.backup;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

class ClearDataObserver extends IPackageDataObserver.Stub {

    final BackupSocketClient owner;

    ClearDataObserver(BackupSocketClient client) {
        super();
        owner = client;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
        owner.removeCompleted = true;
        owner.removeSucceeded = succeeded;
    }
}
