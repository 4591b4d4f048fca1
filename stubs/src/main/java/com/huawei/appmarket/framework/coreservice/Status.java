package com.huawei.appmarket.framework.coreservice;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for the app market core service's status: a code, the response and, where the user
 * can resolve the problem, the intent that starts the resolution.
 */
public class Status<R> {
    private final int statusCode;
    private final R response;
    private final PendingIntent resolution;

    public Status(int statusCode, R response) {
        this(statusCode, response, null);
    }

    public Status(int statusCode, R response, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.response = response;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public R getResponse() {
        return response;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
