package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;

/**
 * The waiting screen's callback from the backup service: reports go to its status handler.
 */
class ReceiverRemoteCallback extends ServiceCallbackForwarder {
    ReceiverRemoteCallback(WaitConnectActivity activity) {
        super(activity.statusHandler);
    }
}
