/*
 * Runs on the main thread and holds its screen only weakly, so a pending message does not keep a
 * closed screen alive. handleMessage drops messages once the screen is gone or finishing. It calls
 * onDataLoaded for the scan message and closes the screen for the ending events. Subclasses
 * override onDataLoaded to show the loaded data.
 */
package com.brarodor.android.clone.ui.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler of a selection screen of the sending side. The scan of the screen's data reports with
 * the screen's module type; the clone ending (the other phone cancelled, went away or shut down)
 * closes the screen with result 2117, which closes the screens below it too.
 */
public class SelectScreenHandler<T extends Activity> extends Handler {
    public static final int RESULT_CLONE_ENDED = 2117;

    private final WeakReference<T> activityRef;

    private final int dataType;

    /**
     * For a screen whose data comes with it: only the end of the clone is handled.
     */
    public SelectScreenHandler(T activity) {
        // Passes -1 as the data type, which the scan task never sends, so only ending events act.
        this(activity, -1);
    }

    protected SelectScreenHandler(T activity, int dataType) {
        // The main looper makes handleMessage run on the UI thread, whichever thread sends.
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
        this.dataType = dataType;
    }

    protected T getActivity() {
        return activityRef.get();
    }

    /**
     * Protocol events that end the clone: cancel received, client disconnected, shut down, offline.
     */
    public static boolean isCloneEnded(int what) {
        return what == 10 || what == 12 || what == 13 || what == 14;
    }

    @Override
    public void handleMessage(Message msg) {
        T activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Messages that are neither the data type nor an ending event are ignored.
        if (msg.what == dataType) {
            onDataLoaded(activity);
        } else if (isCloneEnded(msg.what)) {
            // The screen's own intent goes back as result data with code 2117, for the screen
            // below it to act on.
            activity.setResult(RESULT_CLONE_ENDED, activity.getIntent());
            activity.finish();
        }
    }

    /**
     * The scan of the screen's data is done; its result is in AppInfoManager.
     */
    protected void onDataLoaded(T activity) {
        // By default this only redraws the window; subclasses that bind lists to views override
        // it.
        activity.getWindow().getDecorView().invalidate();
    }
}
