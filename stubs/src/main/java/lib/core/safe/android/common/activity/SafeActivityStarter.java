package lib.core.safe.android.common.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the secure SDK's activity starter: starts a screen for a result, and logs instead of
 * throwing when no screen takes the intent or it may not be started.
 */
public class SafeActivityStarter {
    public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e("SafeActivityStarter", "cannot start activity: " + e.getMessage());
        }
    }
}
