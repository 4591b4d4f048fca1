/*
 * Accepts clone-protocol requests from any thread and turns each into a Message with a numeric
 * code. It queues the message on RequestSender, so handleMessage later runs it on one request
 * thread in posting order. handleMessage tries the transfer-phase codes in procTransMsg first,
 * then the control codes, and passes any other code to the current CloneProtOldPhone through
 * procInnerMsg. The client runs as a task on a one-thread executor and can post its own messages
 * through sendInnerMsg, which joins the same queue. Until a createClient request has been
 * processed, mClient is null and every queued request except creation is dropped; onShutdown sets
 * it back to null.
 */
package com.huawei.android.clone.cloneprotocol;

import android.os.Handler;
import android.os.Message;

import org.slf4j.LogUtil;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhone;
import com.huawei.android.clone.cloneprotocol.protocol.ICloneProtOldPhoneObserver;
import com.huawei.android.clone.cloneprotocol.protocol.IInnerMsgSender;
import app.quavalix.ChangeManager;
import app.clone2.CapacityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton front end for the old-phone clone client. Public calls only post a Message. The work
 * runs later on the single request thread owned by mRequestSender, one message at a time and in
 * posting order, through handleMessage. Client events go the other way, through OldPhoneObserver
 * to ChangeManager.
 */
public class CloneProtOldPhoneAgent implements Handler.Callback, IInnerMsgSender {
    private static final String TAG = "CloneProtOldPhoneAgent";
    /**
     * Request codes are the what values of queued messages. Any code the client posts through
     * sendInnerMsg that equals one of these is taken by the agent's own switch and never reaches
     * procInnerMsg, so the client's codes must differ from all of them.
     */
    private static final int INNER_REQ_ID_CREATE_CLIENT = 0;
    private static final int INNER_REQ_ID_SHAKEHAND = 1;
    private static final int INNER_REQ_ID_START_CLONE = 2;
    private static final int INNER_REQ_ID_SEND_ONE_FILE_TRANSFED = 3;
    private static final int INNER_REQ_ID_SEND_ALL_FILE_TRANSFED = 4;
    private static final int INNER_REQ_ID_SEND_ONE_FILE_TRANSF_PROGRESS = 5;
    private static final int INNER_REQ_ID_SEND_ONE_DATAITEM_TRANSF_START = 16;
    private static final int INNER_REQ_ID_CANCEL_CLONE = 6;
    private static final int INNER_REQ_ID_SHUTDOWN = 7;
    private static final int INNER_REQ_ID_GET_UPGRADE_APK = 8;
    private static final int INNER_REQ_ID_FTPSERVER_NOTICE = 9;
    private static final int INNER_REQ_ID_UPGRADE_PROGRESS = 10;
    private static final int INNER_REQ_ID_FINAL_UPGRADE_RESULT = 20;
    private static final int INNER_REQ_ID_QUERY_STORAGE_AVAILABE = 21;
    private static final int INNER_REQ_ID_SEND_PWD_CHECKOK = 22;
    private static final int INNER_REQ_ID_QUERY_APP_RISK = 23;

    /**
     * Current client, set on the request thread by procReqCreatClient and cleared by onShutdown.
     * Every forwarding step checks it for null, so requests posted before creation or after
     * shutdown are dropped without notice.
     */
    private CloneProtOldPhone mClient;
    private final OldPhoneObserver mObserver = new OldPhoneObserver();

    private final RequestSender mRequestSender;
    /**
     * One worker thread runs the submitted client. Because the pool has a single thread, a client
     * resubmitted by onRerun, or a new one from a later createClient, waits until the earlier run
     * returns.
     */
    private final ExecutorService mClientThread;

    /**
     * The request thread is not started here; RequestSender starts it when the first request is
     * posted.
     */
    private CloneProtOldPhoneAgent() {
        mRequestSender = new RequestSender(this);
        mClientThread = Executors.newFixedThreadPool(1);
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so only one agent
     * is built even when callers race.
     */
    private static class OldPhoneAgentHolder {
        public static final CloneProtOldPhoneAgent mInstance = new CloneProtOldPhoneAgent();
    }

    public static CloneProtOldPhoneAgent getInstance() {
        return OldPhoneAgentHolder.mInstance;
    }

    /**
     * Only queues the creation; the client is built later on the request thread, and the outcome
     * comes back through onCreateClientSuccess or onCreateClientFailed. Requests posted after this
     * one are processed after it, so they see the new client.
     */
    public void createClient(CloneProtDataDefine.ClientInfo clientInfo, String ipAddr) {
        ParamCreateClient param = new ParamCreateClient();
        param.clientInfo = clientInfo;
        param.serverIp = ipAddr;
        addInnerReq(INNER_REQ_ID_CREATE_CLIENT, param);
    }

    public void shakeHand(String oldKey) {
        addInnerReq(INNER_REQ_ID_SHAKEHAND, oldKey);
    }

    public void startClone(CloneProtDataDefine.CloneDataInfo msg) {
        addInnerReq(INNER_REQ_ID_START_CLONE, msg);
    }

    public void sendOneFileTransfed(CloneProtDataDefine.OneFileTransfedInfo msg) {
        addInnerReq(INNER_REQ_ID_SEND_ONE_FILE_TRANSFED, msg);
    }

    public void sendAllFileTransfed() {
        addInnerReq(INNER_REQ_ID_SEND_ALL_FILE_TRANSFED, null);
    }

    public void sendOneFileTransfProgress(CloneProtDataDefine.OneFileTransfProgress msg) {
        addInnerReq(INNER_REQ_ID_SEND_ONE_FILE_TRANSF_PROGRESS, msg);
    }

    public void sendOneDataItemTransfStart(String dataitemType, int apkCount) {
        // apkCount rides in arg1 and arg2 is fixed at 0; the data item type is the payload.
        addInnerReq(INNER_REQ_ID_SEND_ONE_DATAITEM_TRANSF_START, dataitemType, apkCount, 0);
    }

    public void cancelClone() {
        addInnerReq(INNER_REQ_ID_CANCEL_CLONE, null);
    }


    /**
     * Calls the client directly on the caller's thread instead of queueing, so it is not ordered
     * behind requests already waiting on the request thread. With no client it only logs.
     */
    public void abortReconnecting(){
        if (mClient != null) {
            mClient.abortReconnecting();
        }
        LogUtil.i(TAG, "abortReconnecting()");
    }

    /**
     * The reconnect abort happens at once on the caller's thread, while the client shutdown itself
     * is queued and runs only after every request posted earlier.
     */
    public void shutdown() {

        if (mClient != null) {
            mClient.abortReconnecting();
        }
        addInnerReq(INNER_REQ_ID_SHUTDOWN, null);
    }

    public void getApkFromAnotherClient(String ftpPathNType) {
        addInnerReq(INNER_REQ_ID_GET_UPGRADE_APK, ftpPathNType);
    }


    public void queryStorageAvailable() {addInnerReq(INNER_REQ_ID_QUERY_STORAGE_AVAILABE, null);}

    public void sendPasswdCheckOK() {
        addInnerReq(INNER_REQ_ID_SEND_PWD_CHECKOK, null);
    }

    /**
     * The request thread casts the payload to ArrayList, so the list passed here must be an
     * ArrayList.
     */
    public void queryAppRiskInfo(List<CloneProtDataDefine.AppRiskInfoQuery> list) {
        addInnerReq(INNER_REQ_ID_QUERY_APP_RISK, list);
    }

    /**
     * Message.obtain reuses a pooled message. The first call may block until RequestSender's
     * thread has its handler ready; later calls return once the message is queued.
     */
    private void addInnerReq(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mRequestSender.sendInnerReq(msg);
    }

    /**
     * Variant for messages that also carry integers in arg1 and arg2, used by
     * sendOneDataItemTransfStart and sendInnerMsg.
     */
    private void addInnerReq(int what, Object obj, int args1, int args2) {
        final Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = args1;
        msg.arg2 = args2;
        mRequestSender.sendInnerReq(msg);
    }

    /**
     * Runs on the request thread, one message at a time. If procTransMsg did not claim the code,
     * the control codes are checked, and an unknown code goes to the client. The returned value is
     * ignored by RequestSender's handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        printLog(msg);
        if (!procTransMsg(msg)) {
            switch (msg.what) {
                case INNER_REQ_ID_CREATE_CLIENT:
                    procReqCreatClient(msg);
                    break;
                case INNER_REQ_ID_SHAKEHAND:
                    procReqShakeHand(msg);
                    break;
                case INNER_REQ_ID_CANCEL_CLONE:
                    procReqCancelClone();
                    break;
                case INNER_REQ_ID_SHUTDOWN:
                    procReqShutdown();
                    break;
                case INNER_REQ_ID_GET_UPGRADE_APK:
                    procReqGetUpgradeApk(msg);
                    break;
                case INNER_REQ_ID_FTPSERVER_NOTICE:
                    procFTpServerNotice(msg);
                    break;
                case INNER_REQ_ID_UPGRADE_PROGRESS:
                    procFTpClientProgress(msg);
                    break;
                case INNER_REQ_ID_FINAL_UPGRADE_RESULT:
                    procFinalUpgradeResult(msg);
                    break;
                case INNER_REQ_ID_QUERY_STORAGE_AVAILABE:
                    procQueryStorageAvailable();
                    break;
                case INNER_REQ_ID_SEND_PWD_CHECKOK:
                    procSendPasswdCheckOK();
                    break;
                case INNER_REQ_ID_QUERY_APP_RISK:
                    procQueryAppRiskInfo(msg);
                    break;
                // Codes the agent does not own, such as those the client posts to itself through
                // sendInnerMsg, go back to the client, so its own work also runs on this thread in
                // queue order.
                default:
                    if (mClient != null) {
                        mClient.procInnerMsg(msg);
                    }
                    break;
            }

        }
        return false;
    }

    /**
     * Bundles both createClient arguments into one Message payload.
     */
    private static class ParamCreateClient {
        public CloneProtDataDefine.ClientInfo clientInfo;
        public String serverIp;
    }

    // Progress messages arrive often, so they are not logged.
    private void printLog(Message msg) {
        if (msg.what != INNER_REQ_ID_SEND_ONE_FILE_TRANSF_PROGRESS) {
            LogUtil.i(TAG, "handleMessage msg.what = " + msg.what);
        }
    }

    /**
     * Returns true when the code is one of the file-transfer messages and was handled here, so
     * handleMessage skips its second switch.
     */
    private boolean procTransMsg(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case INNER_REQ_ID_START_CLONE:
                procReqStartClone(msg);
                break;
            case INNER_REQ_ID_SEND_ONE_FILE_TRANSFED:
                procReqSendOneFileTransfed(msg);
                break;
            case INNER_REQ_ID_SEND_ALL_FILE_TRANSFED:
                procReqSendAllFileTransfed();
                break;
            case INNER_REQ_ID_SEND_ONE_FILE_TRANSF_PROGRESS:
                procReqSendOneFileTransfProgress(msg);
                break;
            case INNER_REQ_ID_SEND_ONE_DATAITEM_TRANSF_START:
                procSendOneDataItemTransfStart(msg);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private void procSendOneDataItemTransfStart(Message msg) {
        if (mClient != null) {
            String dataItemType = (String) msg.obj;
            mClient.sendOneDataItemTransfStart(dataItemType);
        }
    }

    private void procReqGetUpgradeApk(Message msg) {
        if (mClient != null) {
            String ftpInfo = (String) msg.obj;
            mClient.getUpgradeApk(ftpInfo);
        }
    }

    private void procFTpServerNotice(Message msg) {
        if (mClient != null) {
            String result = (String) msg.obj;
            mClient.ftpserverNotice(result);
        }
    }

    private void procFTpClientProgress(Message msg) {
        if (mClient != null) {
            String info = (String) msg.obj;
            mClient.ftpClientProgress(info);
        }
    }

    private void procFinalUpgradeResult(Message msg) {
        if (mClient != null) {
            CloneProtDataDefine.QuavaLixFinalResult info = (CloneProtDataDefine.QuavaLixFinalResult) msg.obj;
            mClient.finalUpgradeResult(info);
        }
    }

    private void procReqShutdown() {
        if (mClient != null) {
            mClient.shutdown();
        }
    }

    private void procReqCancelClone() {
        if (mClient != null) {
            mClient.cancelClone();
        }
    }

    private void procReqSendOneFileTransfProgress(Message msg) {
        if (mClient != null) {
            CloneProtDataDefine.OneFileTransfProgress progress = (CloneProtDataDefine.OneFileTransfProgress) msg.obj;
            mClient.sendOneFileTransfProgress(progress);
        }
    }

    private void procReqSendAllFileTransfed() {
        if (mClient != null) {
            mClient.sendAllFileTransfed();
        }
    }

    private void procReqSendOneFileTransfed(Message msg) {
        if (mClient != null) {
            CloneProtDataDefine.OneFileTransfedInfo info = (CloneProtDataDefine.OneFileTransfedInfo) msg.obj;
            mClient.sendOneFileTransfed(info);
        }
    }

    private void procReqStartClone(Message msg) {
        if (mClient != null) {
            CloneProtDataDefine.CloneDataInfo req = (CloneProtDataDefine.CloneDataInfo) msg.obj;
            mClient.startClone(req);
        }
    }

    private void procReqCreatClient(Message msg) {
        // A null payload is ignored and no client is created.
        ParamCreateClient param = (ParamCreateClient) msg.obj;
        if (param != null) {
            // A later create request replaces mClient here; since the executor has one thread, the
            // new client starts only after the earlier run returns.
            mClient = new CloneProtOldPhone(mObserver, this, param.clientInfo, param.serverIp);
            // The client runs on the executor thread, not the request thread. The Future is not
            // kept, and isDone is read right after submit, so the log shows only the state at that
            // instant.
            Future future = mClientThread.submit(mClient);
            LogUtil.d(TAG, "future is done: " + future.isDone());
        }
    }


    private void procQueryStorageAvailable() {
        if (mClient != null) {
            mClient.queryStorageAvailable();
        }
    }

    private void procSendPasswdCheckOK() {
        if (mClient != null) {
            mClient.sendPasswdCheckOK();
        }
    }

    private void procQueryAppRiskInfo(Message msg) {
        if (mClient != null) {
            ArrayList<CloneProtDataDefine.AppRiskInfoQuery> list = (ArrayList<CloneProtDataDefine.AppRiskInfoQuery>) msg.obj;
            mClient.queryAppRiskInfo(list);
        }
    }

    private void procReqShakeHand(Message msg) {
        if (mClient != null) {
            mClient.shakeHand((String) msg.obj);
        }
    }

    /**
     * Joins the two values with a slash, for example "a" and 3 become "a/3", and queues the result
     * under the same code as the one-argument overload.
     */
    public void getApkFromAnotherClient(String ftpPathNType, int req) {
        addInnerReq(INNER_REQ_ID_GET_UPGRADE_APK, ftpPathNType + "/" + req);
    }

    /**
     * The int result is queued as text, for example 0 becomes "0", because procFTpServerNotice
     * reads the payload as a String.
     */
    public void getFTpserverNotice(int serverResult) {
        addInnerReq(INNER_REQ_ID_FTPSERVER_NOTICE, String.valueOf(serverResult));
    }

    public void getFTPClientProgress(String processTpe) {
        addInnerReq(INNER_REQ_ID_UPGRADE_PROGRESS, processTpe);
    }

    public void getFinalUpgradeResult(CloneProtDataDefine.QuavaLixFinalResult info) {
        addInnerReq(INNER_REQ_ID_FINAL_UPGRADE_RESULT, info);
    }

    /**
     * Entry for the client's own messages. They join the same queue as public requests, with arg2
     * fixed at 0, and come back to the client through the default branch of handleMessage unless
     * the code matches an agent code.
     */
    @Override
    public void sendInnerMsg(int what, int arg1, Object obj) {
        addInnerReq(what, obj, arg1, 0);
    }

    /**
     * Turns each client callback into a Message on ChangeManager, with a bus code in what, a
     * value in arg1 and a payload in obj.
     */
    private class OldPhoneObserver implements ICloneProtOldPhoneObserver {
        @Override
        public void onCreateClientSuccess() {
            LogUtil.i(TAG, "onCreateClientSuccess");
            notify(0, 0, null);
        }

        @Override
        public void onCreateClientFailed(int error) {
            LogUtil.i(TAG, "onCreateClientFailed");
            // The error code travels in arg1, with no payload.
            notify(1, error, null);
        }

        @Override
        public void onShakeHand(CloneProtDataDefine.ShakehandInfo info) {
            LogUtil.i(TAG, "onShakeHand");
            notify(2, 0, info);
        }


        @Override
        public void onRecvClientCapacity(CapacityInfo info) {
            LogUtil.i(TAG, "onRecvClientCapacity");
            notify(4, 0, info);
        }

        @Override
        public void onCloneStarted(int argv1, String retObj) {
            LogUtil.i(TAG, "onCloneStarted");
            // Both values are forwarded unchanged, the int as arg1 and the string as payload.
            notify(6, argv1, retObj);

        }

        @Override
        public void onAllFileTransfed() {
            LogUtil.i(TAG, "onAllFileTransfed");
            notify(9, 0, null);
        }

        @Override
        public void onRecvCancelClone() {
            LogUtil.i(TAG, "onRecvCancelClone");
            notify(10, 0, null);
        }

        @Override
        public void onCancelCloneComfired() {
            LogUtil.i(TAG, "onCancelCloneComfired");
            notify(11, 0, null);
        }

        @Override
        public void onClientDisconnected() {
            LogUtil.i(TAG, "onClientDisconnected");
            // Disconnect and offline events are reported only while a client exists, so they are
            // not reported once onShutdown has cleared mClient.
            if (mClient != null) {
                notify(12, 0, null);
            }
        }

        @Override
        public void onShutdown() {
            LogUtil.i(TAG, "onShutdown");
            // Clearing mClient before notifying means a repeated onShutdown sends code 13 only
            // once, and requests still queued find no client.
            if (mClient != null) {
                mClient = null;
                notify(13, 0, null);
            }
        }

        @Override
        public void onOffline() {
            LogUtil.i(TAG, "onOffline");
            if (mClient != null) {
                notify(14, 0, null);
            }
        }

        @Override
        public void onStartFTPClient(String ftpInfo) {
            LogUtil.i(TAG, "onStartFTPClient");
            // Codes 21, 23 and 24 carry the client's string unchanged as payload.
            notify(21, 0, ftpInfo);
        }

        @Override
        public void procAckOfFtpServerNotice(String ftpInfo) {
            LogUtil.i(TAG, "onStartFTPClient");
            notify(23, 0, ftpInfo);
        }

        @Override
        public void procAckOfFtpClientProgress(String ftpInfo) {
            LogUtil.i(TAG, "onStartFTPClient");
            notify(24, 0, ftpInfo);
        }

        /**
         * The message has no target handler; delivery is left to ChangeManager.
         */
        private void notify(int what, int argv1, Object obj) {
            final Message msg = Message.obtain(null, what, obj);
            msg.arg1 = argv1;
            ChangeManager.getInstance().dispatch(msg);
        }

        @Override
        public void onRerun() {
            LogUtil.i(TAG, "onRetry");
            if (mClient != null) {
                // Resubmits the same client object, which runs again on the executor thread once
                // any current run has returned. Nothing is submitted if shutdown has already
                // cleared the client.
                Future future = mClientThread.submit(mClient);
                LogUtil.d(TAG, "future is done: " + future.isDone());
            }
        }

        @Override
        public void onRecvStorageAvailabe(CloneProtDataDefine.StorageAvailable storageAvailable) {
            LogUtil.i(TAG, "onRecvStorageAvailabe");
            notify(20, 0, storageAvailable);
        }

        @Override
        public void onRecvPasswdCheckInfo(String pwd) {
            LogUtil.i(TAG, "onRecvPasswdCheckInfo");
            notify(29, 0, pwd);
        }

        @Override
        public void onRecvUncompleteTask(CloneProtDataDefine.UncompleteTaskInfo info) {
            LogUtil.i(TAG, "onRecvUncompleteTask");
            notify(35, 0, info);
        }

        @Override
        public void onReconnectSucceeded() {
            LogUtil.i(TAG, "onReconnectSucceeded");
            notify(27, 0 , null);
        }

        @Override
        public void onReconnectStart() {
            LogUtil.i(TAG, "onReconnectStart");
            notify(26, 0 , null);
        }

        @Override
        public void onReconnectWifi() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.d(TAG, "onReconnectWifi");
            }
            LogUtil.i(TAG, "onReconnectWifi");
            notify(36, 0 , null);
        }

        @Override
        public void onReconnectFailed() {
            LogUtil.i(TAG, "onReconnectFailed");
            notify(28, 0 , null);
        }

        @Override
        public void onRecvAppRiskInfo(ArrayList<String> appList) {
            LogUtil.i(TAG, "onRecvAppRiskInfo");
            notify(32, 0, appList);
        }
    }

    /**
     * Like abortReconnecting, this calls the client directly on the caller's thread rather than
     * through the request queue, and does nothing when no client exists.
     */
    public void startReconnect() {
        if(mClient!=null){
            mClient.startReconnect();
        }
    }
}
