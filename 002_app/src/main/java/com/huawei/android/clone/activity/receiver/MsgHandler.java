/*
 * A TimerTask posts MSG_WAIT_TIMEOUT to this main-looper handler, which marks pendingWifiFail,
 * stops the connection watcher and exits cloning through protocolAgent. The activity is held
 * weakly so a pending message does not keep a closed screen alive.
 */
package com.huawei.android.clone.activity.receiver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * The waiting screen's handler for its connection watch. When no old phone has connected within
 * the wait time (ten minutes, as on the QR code screen), the hotspot is closed and the network
 * restored; the screen then opens the "cannot connect" page (pendingWifiFail).
 */
class MsgHandler extends Handler {
    static final int MSG_WAIT_TIMEOUT = 1813;

    /**
     * 10 × 60 × 1000 = 600,000 ms; the L suffix makes the product a long.
     */
    static final long WAIT_TIMEOUT_MS = 10 * 60 * 1000L;

    private final WeakReference<WaitConnectActivity> activityRef;

    MsgHandler(WaitConnectActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WaitConnectActivity activity = activityRef.get();
        // Once the screen is gone or finishing, the timeout is dropped; other message codes are
        // ignored.
        if (activity == null || activity.isFinishing() || msg.what != MSG_WAIT_TIMEOUT) {
            return;
        }
        // The flag is set first so it is already true when the watcher stops and cloning exits.
        activity.pendingWifiFail = true;
        activity.stopConnectWatcher();
        if (activity.protocolAgent != null) {
            activity.protocolAgent.exitClone();
        }
    }

    /**
     * Posts the timeout to the handler when the wait time is over.
     */
    static class WaitTimeoutTask extends TimerTask {
        private final Handler handler;

        WaitTimeoutTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // The timer's own thread runs this, so the message hands the work over to the main
            // thread.
            handler.sendEmptyMessage(MSG_WAIT_TIMEOUT);
        }
    }
}
