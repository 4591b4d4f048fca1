/*
 * Turns two notification actions into app events. The mobile-network reminder sends message 101 to
 * the handler given to the constructor. The select-all-and-download action sends message 102 when
 * the transfer activity is running; otherwise it starts that activity with the received intent and
 * collapses the status bar. With a null handler, both messages are dropped.
 */
package com.huawei.android.clone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.huawei.android.clone.activity.receiver.IOSTransferActivity;

import app.log.Logger2;

import app.ui.UiUtil;

import app.util2.SafeActivityUtils;

public class NotifyBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NotifyBroadcastReceiver";
    public Handler handler;

    public NotifyBroadcastReceiver(Handler handler2) {
        this.handler = handler2;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // The condition is inverted: the else branch below handles the mobile reminder, and this
        // branch handles the download action.
        if (intent == null || !"ACTION_APPS_MOBILE_REMINDER".equals(intent.getAction())) {
            if (intent != null && "ACTION_APPS_ALL_SELECT_AND_DOWNLOAD".equals(intent.getAction())) {
                Logger2.info(TAG, "from notification, click all select and start to install");
                if (UiUtil.isTransferActivityRunning(context)) {
                    Handler handler2 = this.handler;
                    if (handler2 != null) {
                        handler2.sendEmptyMessage(102);
                        return;
                    }
                    return;
                }
                // The received intent is retargeted and reused, so its action and extras reach
                // IOSTransferActivity unchanged.
                intent.setClassName(context, IOSTransferActivity.class.getName());
                SafeActivityUtils.startActivitySafely(context, intent, TAG);
                UiUtil.collapseStatusBar(context);
            }
        } else {
            Logger2.info(TAG, "from notification, mobile network, click continue download");
            Handler handler3 = this.handler;
            if (handler3 != null) {
                handler3.sendEmptyMessage(101);
            }
        }
    }
}
