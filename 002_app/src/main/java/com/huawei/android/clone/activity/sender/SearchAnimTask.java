/*
 * Advances the search animation by one circle and posts that circle's number to the screen's
 * animation handler.
 */
package com.huawei.android.clone.activity.sender;

/**
 * Tick of the old-phone search animation: each run starts the next of the three ripple circles,
 * in turn (messages 1, 2 and 3 of the screen's animation handler).
 */
class SearchAnimTask implements Runnable {
    private final OldDeviceActivity activity;

    SearchAnimTask(OldDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // An index of 0 posts circle 1 and stores 1, 1 posts 2 and stores 2, and 2 posts 3 and
        // stores 0. The posted values are always 1 to 3.
        int circle = activity.searchIndex % 3 + 1;
        activity.searchIndex = circle % 3;
        activity.animationHandler.sendEmptyMessage(circle);
    }
}
