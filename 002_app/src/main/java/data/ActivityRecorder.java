/*
 * Hands the activity and its class's full name to ClickUtils.recordActivity; a null activity
 * throws before that call.
 */
package data;

import android.app.Activity;

import app.util2.ClickUtils;

/**
 * Records a screen of the clone as the last one seen: see ClickUtils.recordActivity.
 */
public final class ActivityRecorder {
    private ActivityRecorder() {
    }

    public static void record(Activity activity) {
        ClickUtils.recordActivity(activity, activity.getClass().getName());
    }
}
