/*
 * Routes message ids from the connection layer to the old-device transfer logic, mostly by
 * forwarding each one under a new id to OldDeviceLogic.postMessage. handleMessage first tries
 * dispatchBasicMsg, which falls back to dispatchStatusMsg; only if neither claims the id does it
 * run dispatchMsg, handleFtpMsg and handleThermalLevel in turn. The id sets of these methods do
 * not overlap, so at most one branch acts per message. New-device capability data is stored in
 * DataCache and SharedPreferences before the manager is notified.
 */
package app.transfer;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.resources.BackupAppManager;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import com.huawei.android.backup.service.utils.BackupUtils;
import app.log.Logger2;
import device.wifi.ConnectDataCache;

public class LogicHandler extends Handler {
    public LogicHandler(Looper looper) {
        super(looper);
    }

    /**
     * Handles ids not claimed by dispatchBasicMsg; ids outside its cases return without effect.
     */
    public final void dispatchMsg(Message message) {
        switch (message.what) {
            case 4:
                // A null or wrongly typed obj is dropped, so handleNewDeviceInfo is reached here
                // only with a real CapacityInfo.
                if (message.obj instanceof CapacityInfo) {
                    handleNewDeviceInfo((CapacityInfo) message.obj);
                    return;
                }
                return;
            case 6:
                Logger2.i("LogicHandler", "handleMessage :MsgIdDefine.MSG_ID_PROT_CLONE_STARTED");
                // The cancel flag is cleared before the FTP client starts, so an earlier cancel
                // does not stop the new clone; arg1 is passed through unchanged.
                OldDeviceLogic.getInstance().setCancelCloneData(false);
                OldDeviceLogic.getInstance().startFtpClient(message.arg1);
                return;
            case 9:
                OldDeviceLogic.getInstance().onAllFileTransferConfirmed();
                return;
            case 10:
                Logger2.d("LogicHandler", "procMsgRecCancelClone");
                // The cancel flag is set before the manager hears of it (1107), so logic that
                // reads the flag already sees the cancel.
                OldDeviceLogic.getInstance().setCancelCloneData(true);
                forwardToManager(1107, 0, 0, null);
                return;
            case 11:
                Logger2.d("LogicHandler", "procMsgCanceledCloneConfirmed");
                forwardToManager(1106, 0, 0, null);
                return;
            case 12:
                OldDeviceLogic.getInstance().onOldPhoneDisconnected();
                return;
            case 13:
                OldDeviceLogic.getInstance().onOldPhoneShutdown();
                return;
            case 14:
                OldDeviceLogic.getInstance().onOldPhoneOffline();
                return;
            case 20:
                forwardToManager(2146, 0, 0, message.obj);
                return;
            case 21:
                forwardToManager(2134, 0, 0, message.obj);
                return;
            case 36:
                // The update time is stamped before the payload is forwarded as 2300.
                ConnectDataCache.getInstance().markUpdateTime();
                forwardToManager(2300, 0, 0, message.obj);
                return;
            case 54:
                // Cases 54 to 62 forward only String payloads; any other obj, including null, is
                // silently dropped.
                if (message.obj instanceof String) {
                    forwardToManager(2322, 0, 0, message.obj);
                    return;
                }
                return;
            case 55:
                if (message.obj instanceof String) {
                    forwardToManager(2323, 0, 0, message.obj);
                    return;
                }
                return;
            case 56:
                if (message.obj instanceof String) {
                    forwardToManager(2324, 0, 0, message.obj);
                    return;
                }
                return;
            case 57:
                if (message.obj instanceof String) {
                    forwardToManager(2325, 0, 0, message.obj);
                    return;
                }
                return;
            case 58:
                if (message.obj instanceof String) {
                    forwardToManager(2326, 0, 0, message.obj);
                    return;
                }
                return;
            case 61:
                if (message.obj instanceof String) {
                    forwardToManager(2331, 0, 0, message.obj);
                    return;
                }
                return;
            case 62:
                if (message.obj instanceof String) {
                    forwardToManager(2332, 0, 0, message.obj);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns true when this method or dispatchStatusMsg handled the id, which stops handleMessage
     * from trying the remaining dispatchers.
     */
    public final boolean dispatchBasicMsg(Message message) {
        boolean isProcessed = true;
        switch (message.what) {
            case 0:
                OldDeviceLogic.getInstance().onCreateClientSuccess();
                break;
            case 1:
                OldDeviceLogic.getInstance().onCreateClientFailed(message.arg1);
                break;
            case 2:
                OldPhoneHandshake.handleShakeHandMessage(message);
                break;
            case 26:
                forwardToManager(2148, 0, 0, null);
                break;
            case 27:
                forwardToManager(2149, 0, 0, null);
                break;
            case 28:
                forwardToManager(2050, 0, 0, null);
                break;
            case 32:
                forwardToManager(2053, 0, 0, message.obj);
                break;
            case 53:
                forwardToManager(2321, 0, 0, message.obj);
                break;
            case 60:
                forwardToManager(2330, 0, 0, message.obj);
                break;
            case 63:
                forwardToManager(2335, 0, 0, message.obj);
                break;
            default:
                // Ids not listed above get a second chance in dispatchStatusMsg, whose result
                // becomes this method's result.
                isProcessed = dispatchStatusMsg(message);
                break;
        }
        return isProcessed;
    }

    /**
     * Forwards status ids with their payload and reports false for any id it does not know.
     */
    public final boolean dispatchStatusMsg(Message message) {
        boolean isProcessed;
        switch (message.what) {
            case 29:
                forwardToManager(2054, 0, 0, message.obj);
                isProcessed = true;
                break;
            case 35:
                forwardToManager(2056, 0, 0, message.obj);
                isProcessed = true;
                break;
            case 44:
                forwardToManager(2310, 0, 0, message.obj);
                isProcessed = true;
                break;
            case 45:
                forwardToManager(2312, 0, 0, message.obj);
                isProcessed = true;
                break;
            case 47:
                forwardToManager(2316, 0, 0, message.obj);
                isProcessed = true;
                break;
            case 49:
                forwardToManager(2317, 0, 0, message.obj);
                isProcessed = true;
                break;
            case 51:
                forwardToManager(2318, 0, 0, message.obj);
                isProcessed = true;
                break;
            case 59:
                forwardToManager(2329, 0, 0, message.obj);
                isProcessed = true;
                break;
            default:
                isProcessed = false;
                break;
        }
        return isProcessed;
    }

    /**
     * Parses the new phone's thermal level from a String obj and stores it as the transfer mode.
     * For obj "3" the mode becomes 3; for "abc" the parse fails, the level stays 0, and 0 is still
     * stored and 2319 is still sent.
     */
    public final void handleThermalLevel(Message message) {
        if (message.what == 52 && (message.obj instanceof String)) {
            int thermalLevel = 0;
            try {
                thermalLevel = Integer.parseInt(message.obj.toString());
            } catch (NumberFormatException e) {
                Logger2.e("LogicHandler", "thermal level in msg is not a number.");
            }
            Logger2.i("LogicHandler", "new phone thermal level is: ", Integer.valueOf(thermalLevel));
            DataCache.getInstance().setTransferMode(thermalLevel);
            forwardToManager(2319, 0, 0, null);
        }
    }

    /**
     * Forwards FTP client ids 23, 24 and 38 with their payload as 1801, 1802 and 1815.
     */
    public final void handleFtpMsg(Message message) {
        switch (message.what) {
            case 23:
                forwardToManager(1801, 0, 0, message.obj);
                return;
            case 24:
                forwardToManager(1802, 0, 0, message.obj);
                Logger2.i("LogicHandler", "MSG_ID_FTP_CLIENT_PROGRESS");
                return;
            case 38:
                forwardToManager(1815, 0, 0, message.obj);
                return;
            default:
                return;
        }
    }

    /**
     * Records the new phone's capabilities and decides whether to notify the manager. With null
     * info, 2052 is sent only if OldDeviceLogic is busy.
     */
    public final void handleNewDeviceInfo(CapacityInfo capacityInfo) {
        if (capacityInfo == null) {
            if (OldDeviceLogic.getInstance().isBusy()) {
                forwardToManager(2052, 0, 0, null);
            }
            return;
        }
        DataCache.getInstance().setNewPhoneCapacity(capacityInfo);
        // The model field is filled from getFtpSalt, not from a model getter.
        DataCache.getInstance().setModel(capacityInfo.getFtpSalt());
        if (!DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            Logger2.i("LogicHandler", "new phone is not single frame, refreshTrustAppMap");
            BackupUtils.refreshTrustAppMap();
        }
        DataCache.getInstance().setModuleAbilities(capacityInfo.getMediaList());
        DataCache.getInstance().setModuleExtras(capacityInfo.getMediaExtraList());
        // Mode 4 is Context.MODE_MULTI_PROCESS; commit writes synchronously, so the two flags are
        // on disk before any message below is sent.
        SharedPreferences.Editor editor = BackupAppManager.getInstance().getApplication().getSharedPreferences("config_info", 4).edit();
        editor.putBoolean("new_device_support_zip", capacityInfo.isSystemFlagA());
        editor.putBoolean("new_device_support_me", capacityInfo.isSettingsExtra());
        editor.commit();
        if (ConnectDataCache.getInstance().isHotspotEnabled()) {
            forwardToManager(2305, 0, 0, null);
        }
        // When calendar is supported the method ends here; otherwise a busy OldDeviceLogic is sent
        // 2052, the same as for null info.
        if (capacityInfo.isSupportCalendar()) {
            return;
        }
        if (OldDeviceLogic.getInstance().isBusy()) {
            forwardToManager(2052, 0, 0, null);
        }
    }

    /**
     * Every call in this class passes 0 for arg1 and arg2; only what and obj vary.
     */
    public final void forwardToManager(int what, int arg1, int arg2, Object obj) {
        OldDeviceLogic.getInstance().postMessage(what, arg1, arg2, obj);
    }

    @Override
    public void handleMessage(Message message) {
        // Every incoming id is logged, including ids that no dispatcher here handles.
        Logger2.i("LogicHandler", "OldDeviceLogic msg.what = ", Integer.valueOf(message.what));
        boolean processed = dispatchBasicMsg(message);
        if (processed) {
            return;
        }
        dispatchMsg(message);
        handleFtpMsg(message);
        handleThermalLevel(message);
    }
}
