package app.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger2;

/**
 * Safe activity calling util
 *
 */
public class SafeActivityUtils {
    private static final String TAG = "SafeActivityUtils";

    /**
     * Call the startActivityForResult safely
     *
     * @param activity        caller activity
     * @param intent          intent to start Activity
     * @param requestCode     requestCode
     * @param allowedActivity allowed activity
     */
    public static void startActivityForResultSafely(
            Activity activity,
            Intent intent,
            int requestCode,
            String allowedActivity) {
        // Nothing starts if any argument is null or allowedActivity is empty. allowedActivity is
        // used only for this check and the logs.
        if (activity == null || intent == null || TextUtils.isEmpty(allowedActivity)) {
            return;
        }
        try {
            // A missing target or a security rejection is logged and swallowed. The caller gets no
            // signal and no result callback.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Logger2.warn(TAG, "ActivityNotFoundException: ", allowedActivity);
        } catch (SecurityException e) {
            Logger2.warn(TAG, "SecurityException: ", allowedActivity);
        }
    }

    /**
     * Call start activity safety
     *
     * @param context         context
     * @param intent          intent to start Activity
     * @param allowedActivity allowed activity to be start
     */
    public static void startActivitySafely(Context context, Intent intent, String allowedActivity) {
        if (context == null || intent == null || TextUtils.isEmpty(allowedActivity)) {
            // Logs whether the context was the null argument.
            Logger2.warn(TAG, "do not jump! className ", allowedActivity,
                " context ", Boolean.valueOf(context == null));
            return;
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.warn(TAG, "ActivityNotFoundException: ", allowedActivity);
        } catch (SecurityException e) {
            Logger2.warn(TAG, "SecurityException: ", allowedActivity);
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, String allowedActivity) {
        startActivityForResultSafely(activity, intent, requestCode, allowedActivity);
    }
}
