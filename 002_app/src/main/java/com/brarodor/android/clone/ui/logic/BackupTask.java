/*
 * Runs the start screen's update check on its own thread, but performs the check itself on the
 * handler's thread through the activity.
 */
package com.brarodor.android.clone.ui.logic;

import android.app.Activity;
import android.os.Handler;

import app.update.MarketUpdateHelper;

/**
 * Update check of the start screen, run once per start: the handler is told when the check
 * begins (MSG_CHECK_STARTED) and when the app market has been asked (MSG_CHECK_DONE); the market
 * itself offers the update if there is one.
 */
public class BackupTask extends Thread {
    /**
     * Handled before the check runs, because it is queued on the same handler first.
     */
    public static final int MSG_CHECK_STARTED = 1;

    public static final int MSG_CHECK_DONE = 2;

    private final Handler handler;

    private final Activity activity;

    /**
     * A Thread can be started only once, so each check needs a new BackupTask.
     */
    public BackupTask(Handler handler, Activity activity) {
        super("UpdateCheck");
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(MSG_CHECK_STARTED);
        // The check runs on the handler's thread, and is skipped when the activity is already
        // finishing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    new MarketUpdateHelper(activity).checkClientUpdate();
                }
            }
        });
        // Queued after the check runnable on the same handler, so DONE is handled only after
        // checkClientUpdate has returned.
        handler.sendEmptyMessage(MSG_CHECK_DONE);
    }
}
