package com.huawei.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Bundle;

/**
 * Stand-in for the feedback SDK. The feedback service is not on this system: opening it fails.
 */
public class FeedbackApi {
    public static void gotoFeedback(Activity activity, Bundle info) {
        throw new ActivityNotFoundException("feedback service not available");
    }
}
