/*
 * Handles the hotspot controller's two outcomes on the main looper. MSG_OPENED puts the network
 * name carried in the message into the waiting screen's text. MSG_FAILED opens the failure screen
 * and then fetches module info. Other message codes are ignored.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.ui.logic.DiscoveryController;

import java.lang.ref.WeakReference;

/**
 * The waiting screen's handler for its hotspot: once open its name is shown for the sending phone
 * to pick; if it cannot be opened, the "cannot connect" screen takes over.
 */
class SearchHandler extends Handler {
    /**
     * Weak, so a queued message does not keep a closed screen alive; a cleared reference or a
     * finishing screen turns the message into a no-op.
     */
    private final WeakReference<WaitConnectActivity> activityRef;

    SearchHandler(WaitConnectActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WaitConnectActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == DiscoveryController.MSG_OPENED) {
            // String.valueOf turns a null obj into the text "null" instead of throwing.
            activity.currentNetworkText.setText(String.valueOf(msg.obj));
        } else if (msg.what == DiscoveryController.MSG_FAILED) {
            activity.startActivity(new Intent(activity, WaitConnectWifiFailAcitivty.class));
            activity.fetchModuleInfo();
        }
    }
}
