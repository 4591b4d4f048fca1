/*
 * Animates one of the waiting screen's three rings per message on the main looper, chosen by arg1.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Runs the waiting screen's wave rings on the main thread, one ring per tick in turn.
 */
class EventHandler extends Handler {
    /**
     * Weak, so ticks still queued do not keep a closed screen alive.
     */
    private final WeakReference<WaitConnectActivity> activityRef;

    EventHandler(WaitConnectActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WaitConnectActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // arg1 mod 3 picks the ring: ticks 0, 1, 2, 3 animate rings 1, 2, 3, 1. A negative arg1
        // gives a negative remainder and falls to ring 3.
        switch (msg.arg1 % 3) {
            case 0:
                activity.animateCircle1();
                break;
            case 1:
                activity.animateCircle2();
                break;
            default:
                activity.animateCircle3();
                break;
        }
    }
}
