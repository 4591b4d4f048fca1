/*
 * Runs on the main looper and turns new-phone protocol events into ExecuteActivity's state. Each
 * module gets a LogicDataInfo in moduleStates, created on first use by stateOf, and its status
 * rises from receiving (1) to waiting (2). Later callbacks set restoring (3) and finished (4).
 * Byte progress becomes the overall percent. When every file has arrived, allDone is set and
 * restore starts. A clone-ended code before completion or allDone marks the clone interrupted and
 * shows the disconnect dialog.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.cloneprotocol.CloneProtNewPhoneAgent;
import com.brarodor.android.clone.ui.logic.ReceiverCapacity;
import com.brarodor.android.clone.ui.logic.SelectScreenHandler;
import com.brarodor.android.clone.ui.model.LogicDataInfo;

import java.lang.ref.WeakReference;

/**
 * The receiving screen's handler for the protocol: a module starts to arrive, its bytes come in,
 * all of its files have arrived (it then waits to be restored), everything has arrived, or the
 * sending phone went away.
 */
class CloneCallbackHandler extends Handler {
    /**
     * These event codes are compared with msg.what; all other codes go to the default branch.
     */
    private static final int EVENT_FILE_TRANSFERRED = 7;

    private static final int EVENT_PROGRESS = 8;

    private static final int EVENT_ALL_TRANSFERRED = 9;

    private static final int EVENT_ITEM_START = 18;

    private static final int EVENT_STORAGE_QUERY = 19;

    /** Module states: receiving, waiting to be restored. */
    private static final int STATUS_RECEIVING = 1;

    /**
     * Compared with the current status, so a module never moves back to waiting.
     */
    private static final int STATUS_WAITING = 2;

    /**
     * Weak, so queued protocol messages do not keep a closed screen alive.
     */
    private final WeakReference<ExecuteActivity> activityRef;

    CloneCallbackHandler(ExecuteActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Finds or creates a module's state. A new one gets only its name and goes into the map, so
     * later events update the same object. Events for a module not yet listed still get a row this
     * way.
     */
    private static LogicDataInfo stateOf(ExecuteActivity activity, String module) {
        LogicDataInfo info = activity.moduleStates.get(module);
        if (info == null) {
            info = new LogicDataInfo();
            info.setLogicName(module);
            activity.moduleStates.put(module, info);
        }
        return info;
    }

    @Override
    public void handleMessage(Message msg) {
        ExecuteActivity activity = activityRef.get();
        // A null moduleStates means no state map exists, so every event is dropped.
        if (activity == null || activity.isFinishing() || activity.moduleStates == null) {
            return;
        }
        switch (msg.what) {
            case EVENT_ITEM_START:
                if (msg.obj instanceof String) {
                    stateOf(activity, (String) msg.obj).setStatus(STATUS_RECEIVING);
                    activity.adapter.notifyDataSetChanged();
                    // scrollToModule gets 3 as it stands; ModuleReceiveCallback makes the same
                    // call.
                    activity.scrollToModule(3, (String) msg.obj);
                }
                break;
            case EVENT_PROGRESS:
                if (msg.obj instanceof CloneProtDataDefine.OneFileTransfProgress) {
                    onProgress(activity, (CloneProtDataDefine.OneFileTransfProgress) msg.obj);
                }
                break;
            case EVENT_FILE_TRANSFERRED:
                if (msg.obj instanceof CloneProtDataDefine.OneFileTransfedInfo) {
                    CloneProtDataDefine.OneFileTransfedInfo info = (CloneProtDataDefine.OneFileTransfedInfo) msg.obj;
                    LogicDataInfo state = stateOf(activity, info.module);
                    // Only raises the status: a module at 3 or 4 keeps its status, so a late file
                    // event cannot move a row back.
                    if (state.getStatus() < STATUS_WAITING) {
                        state.setStatus(STATUS_WAITING);
                    }
                    // The file is recorded with the transfer manager before onOneFileCompleted, so
                    // that call sees it.
                    activity.transferManager.addTransDoneFile(info);
                    activity.adapter.notifyDataSetChanged();
                    activity.onOneFileCompleted();
                }
                break;
            case EVENT_ALL_TRANSFERRED:
                // Also keeps a later clone-ended code from being reported as a disconnect.
                activity.allDone = true;
                activity.startRestore();
                break;
            case EVENT_STORAGE_QUERY:
                // Answers the sender's storage question at once; ProtocolHandler does the same on
                // the waiting screen.
                CloneProtNewPhoneAgent.getInstance().sendStorageAvailableInfo(ReceiverCapacity.getStorage());
                break;
            default:
                // Other codes go through SelectScreenHandler.isCloneEnded. An end after completed
                // or allDone is normal, so only an earlier end shows the dialog and sets
                // interrupted.
                if (SelectScreenHandler.isCloneEnded(msg.what) && !activity.completed && !activity.allDone) {
                    activity.interrupted = true;
                    activity.showPositiveDialog(activity.getString(R.string.dialog_title),
                            activity.getString(R.string.dest_disconnect_content));
                }
                break;
        }
    }

    private static void onProgress(ExecuteActivity activity, CloneProtDataDefine.OneFileTransfProgress progress) {
        // A progress with no module name still moves the percent but marks no row.
        if (progress.modulename != null) {
            stateOf(activity, progress.modulename).setStatus(STATUS_RECEIVING);
        }
        int total = activity.transferManager.getTotalCount();
        // Example: 1 of 4 modules finished, 25 of 100 bytes: (1 + 0.25) * 100 / 4 = 31.25. Zero
        // totals skip the update. Unlike BackupMessageCallback, the share is not capped at 1.
        if (progress.byteTotal > 0 && total > 0) {
            double moduleShare = (double) progress.byteTrasnfed / progress.byteTotal;
            activity.updatePercent((activity.moduleStats.getFinishedCount() + moduleShare) * 100d / total);
        }
    }
}
