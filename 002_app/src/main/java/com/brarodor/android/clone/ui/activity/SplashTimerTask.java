/*
 * Timer task that moves from the splash screen to MainActivity and finishes the splash.
 */
package com.brarodor.android.clone.ui.activity;

import android.content.Intent;

import java.util.TimerTask;

/**
 * End of the splash time: the start screen opens and the splash closes.
 */
class SplashTimerTask extends TimerTask {
    private final WelcomeActivity activity;

    SplashTimerTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread; a splash already finishing skips the hand-off, so
        // MainActivity is not opened twice.
        if (activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
