/*
 * Posts message 0 to the waiting screen's eventHandler with a rising tick count in arg1, so each
 * run is numbered.
 */
package com.brarodor.android.clone.ui.activity.receiver;

/**
 * One tick of the waiting screen's waves, run off the main thread: the next ring is started on the
 * main thread.
 */
class WaveAnimationTask implements Runnable {
    private final WaitConnectActivity activity;

    private int tick;

    WaveAnimationTask(WaitConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // tick is read before it is incremented: the first run posts 0, the next 1.
        activity.eventHandler.obtainMessage(0, tick++, 0).sendToTarget();
    }
}
