package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;

/**
 * The app screen's callback from the backup service: reports go to the screen's handler.
 */
class RemoteServiceCallback extends ServiceCallbackForwarder {
    RemoteServiceCallback(AppSelectActivity activity) {
        super(activity.handler);
    }
}
