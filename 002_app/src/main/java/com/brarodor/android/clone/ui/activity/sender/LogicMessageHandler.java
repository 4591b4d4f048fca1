/*
 * Updates the sending screen from the main looper. A per-file transfer report records the module's
 * sent count and refreshes progress and remaining time. EVENT_ALL_SENT shows completion, and an
 * ended-clone code marks the screen stopped and shows failure. Once the screen is stopped, all
 * later messages are dropped.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.logic.SelectScreenHandler;

import java.lang.ref.WeakReference;

/**
 * The sending screen's handler for the sending side's events: a module's files went up, all went
 * up, or the clone ended before.
 */
class LogicMessageHandler extends Handler {
    private final WeakReference<ExecuteBackupActivity> activityRef;

    LogicMessageHandler(ExecuteBackupActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ExecuteBackupActivity activity = activityRef.get();
        // isStopped is checked here, so after an end message nothing more reaches the screen, not
        // even a late completion.
        if (activity == null || activity.isFinishing() || activity.isStopped) {
            return;
        }
        // The obj type is tested before the what code, so a transfer report is handled whatever
        // its what.
        if (msg.obj instanceof CloneProtDataDefine.OneFileTransfedInfo) {
            CloneProtDataDefine.OneFileTransfedInfo info = (CloneProtDataDefine.OneFileTransfedInfo) msg.obj;
            // The sent count adds successes and failures: 7 done and 1 failed records 8 for that
            // module.
            activity.transferState.setSent(info.module, info.successCount + info.failCount);
            ExecuteBackupActivity.access$3000(activity, info);
            ExecuteBackupActivity.access$3600(activity, info);
            activity.updateRemainTime(info);
        } else if (msg.what == BackupManager.EVENT_ALL_SENT) {
            activity.refreshCompleteUI();
        } else if (SelectScreenHandler.isCloneEnded(msg.what)) {
            activity.isStopped = true;
            activity.refreshFailedUI();
        }
    }
}
