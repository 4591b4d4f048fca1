package com.brarodor.android.clone.useragreement.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Result of loading a policy: 563079 carries the local file of the policy, which is shown; 563081
 * means it could not be had, and the retry panel shows.
 */
class PolicyHandler extends Handler {
    private static final int MSG_LOADED = 563079;

    private static final int MSG_FAILED = 563081;

    private final WeakReference<PolicyActivity> activityRef;

    PolicyHandler(PolicyActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        PolicyActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == MSG_LOADED && msg.obj != null) {
            activity.loadingLayout.setVisibility(View.GONE);
            activity.retryLayout.setVisibility(View.GONE);
            activity.webViewLayout.setVisibility(View.VISIBLE);
            activity.webView.loadUrl("file:///" + msg.obj);
        } else if (msg.what == MSG_FAILED) {
            activity.loadingLayout.setVisibility(View.GONE);
            activity.webViewLayout.setVisibility(View.GONE);
            activity.retryLayout.setVisibility(View.VISIBLE);
        }
    }
}
