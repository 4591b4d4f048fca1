/*
 * Runs on the main looper whatever thread builds it, so RefreshTask can send message 1 from its
 * background thread and refreshAccount still runs on the UI thread.
 */
package com.brarodor.android.clone.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Brings the settings page's account check back to the main thread (message 1).
 */
class PrefsHandler extends Handler {
    static final int MSG_REFRESH_ACCOUNT = 1;

    /**
     * Weak, so a message still queued does not keep a closed fragment alive; a collected or
     * detached fragment turns the message into a no-op.
     */
    private final WeakReference<LocalPrefsFragment> fragmentRef;

    PrefsHandler(LocalPrefsFragment fragment) {
        super(Looper.getMainLooper());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        LocalPrefsFragment fragment = fragmentRef.get();
        if (msg.what == MSG_REFRESH_ACCOUNT && fragment != null && fragment.isAdded()) {
            fragment.refreshAccount();
        }
    }
}
