/*
 * When the app screen's action callback runs, this asks the bound backup service for the installed
 * apps; the answer comes back through the screen's own callback, not here.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.os.RemoteException;

import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.util.Logger;

/**
 * Once the app screen is connected to the backup service, the installed apps are asked for; the
 * service reports them through the screen's callback.
 */
class SelectLoadCallback implements BaseActivity.ActionCallback {
    private final AppSelectActivity activity;

    SelectLoadCallback(AppSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        // Until the service is bound there is nothing to ask, so the call is skipped.
        if (activity.remoteService == null) {
            return;
        }
        try {
            activity.remoteService.getInstallAppInfo();
        } catch (RemoteException e) {
            // A failed remote call is only logged and is not retried here, so no app list arrives.
            Logger.error("SelectLoadCallback", "apps not asked for: ", e.getMessage());
        }
    }
}
