package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;

/**
 * The receiving screen's callback from the backup service: reports go to its UI handler.
 */
class RemoteServiceCallback extends ServiceCallbackForwarder {
    RemoteServiceCallback(ExecuteActivity activity) {
        super(activity.uiHandler);
    }
}
