/*
 * Sends this phone's capacity to the sending phone at most once per connection session. Every
 * message from the backup service, whatever its what code, leads to a check against the session
 * last served. Only a new session number builds and sends the capacity info.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.cloneprotocol.CloneProtNewPhoneAgent;
import com.brarodor.android.clone.ui.logic.ConnectionManager;
import com.brarodor.android.clone.ui.logic.ReceiverCapacity;

import java.lang.ref.WeakReference;

/**
 * The waiting screen's handler for the backup service's reports. The service answers the request
 * for this phone's data after the handshake; then the sending phone is told what this phone can
 * take (once per connection).
 */
class StatusHandler extends Handler {
    private final WeakReference<WaitConnectActivity> activityRef;

    /**
     * -1 means nothing has been sent yet; any session value other than the last one sent counts as
     * new.
     */
    private int sentForSession = -1;

    StatusHandler(WaitConnectActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WaitConnectActivity activity = activityRef.get();
        // Messages that arrive before connectedFlag is set are ignored and do not use up the
        // session.
        if (activity == null || activity.isFinishing() || !activity.connectedFlag) {
            return;
        }
        int session = ConnectionManager.getInstance().getSession();
        // Example: capacity was sent for session 4, so a later message in session 4 is skipped;
        // after a reconnect with session 5 the capacity is built and sent again.
        if (session == sentForSession) {
            return;
        }
        sentForSession = session;
        CloneProtNewPhoneAgent.getInstance().sendClientCapacityInfo(ReceiverCapacity.build(activity), session);
    }
}
