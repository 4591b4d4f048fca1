/*
 * Routes everything the data screen receives on the main looper. Bundles are checked first by
 * their content: a nested apkSize key marks the app list, and a nested ModuleCount key marks
 * module counts. Only messages with neither are switched on their what code. The default picks are
 * refreshed only when both the app list and the picture folders are present, so whichever arrives
 * last triggers the refresh. After send, the receiver's free space decides whether startClone2
 * runs or an error is shown.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.ui.logic.SelectScreenHandler;
import com.brarodor.android.clone.ui.logic.TransferEstimator;
import com.brarodor.android.clone.ui.model.AppInfoManager;

import java.lang.ref.WeakReference;

/**
 * The data screen's handler. It gets the backup service's module counts and app list, the end of
 * the media scan, and the protocol's answers: the receiver's free room (after "send"), the start
 * of the clone, and its end.
 */
class DataSelectHandler extends Handler {
    /**
     * Posted by the data screen itself, shortly after the module counts were applied.
     */
    private static final int MSG_MODULES_APPLIED = 1700;

    private static final int MSG_MEDIA_SCANNED = 3202;

    private static final int EVENT_STORAGE_AVAILABLE = 20;

    private static final int EVENT_CLONE_STARTED = 6;

    /**
     * Weak, so a queued message does not hold a closed screen.
     */
    private final WeakReference<DataSelectActivity> activityRef;

    DataSelectHandler(DataSelectActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * True when any value in the bundle is itself a bundle containing the key; values of other
     * types are skipped, and top-level keys are not checked.
     */
    private static boolean hasNested(Bundle data, String key) {
        for (String name : data.keySet()) {
            Object value = data.get(name);
            if (value instanceof Bundle && ((Bundle) value).containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        DataSelectActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle data = msg.peekData();
        // The app-list check comes before the module-count check, so a bundle holding both is
        // treated only as the app list.
        if (data != null && hasNested(data, "apkSize")) {
            activity.applyAppInfo(data);
            // The flag is set after applyAppInfo, so refreshWhenReady sees the new list.
            activity.appListReady = true;
            refreshWhenReady(activity);
            return;
        }
        if (data != null && hasNested(data, "ModuleCount")) {
            activity.applyModuleData(data);
            return;
        }
        switch (msg.what) {
            case MSG_MODULES_APPLIED:
                activity.dismissProgress();
                activity.adapter.notifyDataSetChanged();
                activity.updateSendButton();
                break;
            // The end of the scan only triggers a refresh, which still waits for the app-list
            // flag.
            case MSG_MEDIA_SCANNED:
                refreshWhenReady(activity);
                break;
            case EVENT_STORAGE_AVAILABLE:
                // msg.obj is passed as it is; anything other than a StorageAvailable leaves the
                // room unlimited.
                onStorageAvailable(activity, msg.obj);
                break;
            case EVENT_CLONE_STARTED:
                // Progress is dismissed before the sending screen opens, and this screen finishes
                // so that back does not return to it.
                activity.dismissProgress();
                activity.startActivity(new Intent(activity, ExecuteBackupActivity.class));
                activity.finish();
                break;
            default:
                // Any what code that isCloneEnded accepts shows the disconnect dialog; other
                // unknown codes are ignored.
                if (SelectScreenHandler.isCloneEnded(msg.what)) {
                    activity.dismissProgress();
                    activity.showOkDialog(activity.getString(R.string.dialog_title),
                            activity.getString(R.string.dest_disconnect_content));
                }
                break;
        }
    }

    /**
     * The default picks need both the app list and the media.
     */
    private static void refreshWhenReady(DataSelectActivity activity) {
        // Example: the app list arrives first while the folders are still null, so nothing
        // happens; then the media-scan message arrives, both are present, the picks are refreshed
        // and progress is hidden.
        if (activity.appListReady && AppInfoManager.getInstance().getPictureFolders() != null) {
            activity.refreshData();
            activity.dismissProgress();
        }
    }

    /**
     * The chosen data is sent only if it fits in the larger of the receiver's storages.
     */
    private static void onStorageAvailable(DataSelectActivity activity, Object obj) {
        long needed = TransferEstimator.getTotalSize(activity.itemSelector.getSelectedItems());
        // Long.MAX_VALUE means any size passes when the reply carries no storage data.
        long available = Long.MAX_VALUE;
        if (obj instanceof CloneProtDataDefine.StorageAvailable) {
            CloneProtDataDefine.StorageAvailable storage = (CloneProtDataDefine.StorageAvailable) obj;
            // Only the larger storage counts, not the sum: inSD of 2 GB and exSD of 5 GB allow 5
            // GB, so a 6 GB selection is refused.
            available = Math.max(storage.inSD, storage.exSD);
        }
        // Equal sizes pass, since the comparison is less-or-equal.
        if (needed <= available) {
            activity.startClone2();
        } else {
            activity.dismissProgress();
            activity.showErrorDialog(activity.getString(R.string.has_less_space_tip));
        }
    }
}
