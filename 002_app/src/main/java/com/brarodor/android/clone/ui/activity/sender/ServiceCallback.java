package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;

/**
 * The data screen's callback from the backup service: reports go to the screen's handler.
 */
class ServiceCallback extends ServiceCallbackForwarder {
    ServiceCallback(DataSelectActivity activity) {
        super(activity.handler);
    }
}
