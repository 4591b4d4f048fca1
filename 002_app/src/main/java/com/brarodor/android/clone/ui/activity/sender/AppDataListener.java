package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.activity.RemoteServiceConnection;

/**
 * The app screen's connection to the backup service.
 */
class AppDataListener extends RemoteServiceConnection {
    AppDataListener(AppSelectActivity activity) {
        super(activity);
    }
}
