/*
 * Runs one step of the waiting screen's search waves. Each run hops to the UI thread, picks the
 * next wave from the activity's counter and starts it.
 */
package com.huawei.android.clone.activity.receiver;

/**
 * One tick of the waiting screen's search waves: starts the next of the three waves, in turn, on
 * the main thread.
 */
class WaveAnimationRunnable implements Runnable {
    private final WaitConnectActivity activity;

    WaveAnimationRunnable(WaitConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ticks still queued after the screen starts closing are dropped.
                if (activity.isFinishing()) {
                    return;
                }
                // The counter wraps through the three waves. A counter of 0 picks wave 0 and is
                // stored as 1, then 1 picks wave 1, and 2 picks wave 2. A stored 3 gives 3 % 3 =
                // 0, so the cycle starts again with wave 0.
                int wave = activity.counter % 3;
                activity.counter = wave + 1;
                if (wave == 0) {
                    activity.animateCircle1();
                } else if (wave == 1) {
                    activity.animateCircle2();
                } else {
                    activity.animateCircle3();
                }
            }
        });
    }
}
