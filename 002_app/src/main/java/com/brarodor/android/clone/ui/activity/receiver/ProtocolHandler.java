/*
 * Runs on the main looper and answers the new-phone protocol while the waiting screen is up. It
 * handles the handshake, the sender's storage question and the upgrade steps. It also receives the
 * list of data to come: the list is stored in AppInfoManager and ExecuteActivity is started. Codes
 * it does not list are ignored.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.cloneprotocol.CloneProtNewPhoneAgent;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.logic.ConnectionManager;
import com.brarodor.android.clone.ui.logic.ReceiverCapacity;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.util.Logger;

import java.lang.ref.WeakReference;

/**
 * The waiting screen's handler for the protocol: the handshake with the sending phone, its app
 * update steps, its question for free room, and its list of what it sends, upon which the
 * receiving screen opens.
 */
class ProtocolHandler extends Handler {
    private static final String TAG = "ProtocolHandler";

    /**
     * Weak, so queued protocol messages do not keep a closed screen alive.
     */
    private final WeakReference<WaitConnectActivity> activityRef;

    ProtocolHandler(WaitConnectActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WaitConnectActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            // Shows the same disconnect dialog as CloneCallbackHandler's clone-ended branch.
            case 1:
                activity.showPositiveDialog(activity.getString(R.string.dialog_title),
                        activity.getString(R.string.dest_disconnect_content));
                break;
            case 2:
                onShakeHand(activity, msg);
                break;
            case 5:
                if (msg.obj instanceof CloneProtDataDefine.CloneDataInfo) {
                    // Stored in the shared AppInfoManager before the start, so it is set by the
                    // time ExecuteActivity is created.
                    AppInfoManager.getInstance().setTransferData((CloneProtDataDefine.CloneDataInfo) msg.obj);
                    activity.startActivity(new Intent(activity, ExecuteActivity.class));
                    // The same call the exit and error listeners end with.
                    activity.fetchModuleInfo();
                }
                break;
            // 12 and 14 both close any dialog and take the wake lock again, as CancelClickListener
            // does.
            case 12:
            case 14:
                activity.dismissDialog();
                activity.acquireWakeLock();
                break;
            case 19:
                // Same storage answer as CloneCallbackHandler's code 19.
                CloneProtNewPhoneAgent.getInstance().sendStorageAvailableInfo(ReceiverCapacity.getStorage());
                break;
            case 21:
                // 21, 23, 24 and 25 pass the whole message to the activity's own handlers.
                activity.handleStartClientMsg(msg);
                break;
            case 23:
                activity.handleReturnCode(msg);
                break;
            case 24:
                activity.handleUpgradeProgress(msg);
                break;
            case 25:
                activity.handleUpgradeResult(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the handshake: records the peer and the session, then passes the message on by
     * compatibility. A message without ShakehandInfo is ignored.
     */
    private static void onShakeHand(WaitConnectActivity activity, Message msg) {
        if (!(msg.obj instanceof CloneProtDataDefine.ShakehandInfo)) {
            return;
        }
        CloneProtDataDefine.ShakehandInfo info = (CloneProtDataDefine.ShakehandInfo) msg.obj;
        if (info.anotherClientInfo != null) {
            // The peer's name and type are kept, with null as the second argument; without
            // anotherClientInfo the stored peer is left as it was.
            BackupManager.DeviceInfo peer = new BackupManager.DeviceInfo(info.anotherClientInfo.name, null);
            peer.deviceType = info.anotherClientInfo.deviceType;
            AppInfoManager.getInstance().setPeerDeviceInfo(peer);
        }
        try {
            // session arrives as a string; parseInt rejects a non-number and also null with
            // NumberFormatException.
            ConnectionManager.getInstance().setSession(Integer.parseInt(info.session));
        } catch (NumberFormatException e) {
            // Only logged; the handshake goes on with no session set.
            Logger.warn(TAG, "no session number in the handshake");
        }
        if (info.isCompatible) {
            // A compatible peer gets a new message with the same what and the upgrade result, or
            // "success" when that is null; an incompatible peer's original message goes to
            // handleShakeHandInfo.
            activity.handleShakeResult(Message.obtain(null, msg.what, info.UpgradeResut == null ? "success" : info.UpgradeResut));
        } else {
            activity.handleShakeHandInfo(msg);
        }
    }
}
