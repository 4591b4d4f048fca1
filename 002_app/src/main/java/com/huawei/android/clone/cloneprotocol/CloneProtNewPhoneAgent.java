/*
 * Brokers a single clone-protocol client on the receiving phone, turning each public request into
 * a Message whose what is a request id and handing it to mRequestSender. Requests come back
 * through handleMessage: ids 11 to 16 are consumed by preHandleMessage, ids 0 to 4, 9 and 10 by
 * the main switch, and every other id goes to the client's procInnerMsg. The client also queues
 * its own messages through sendInnerMsg, so its messages and caller requests use the same path.
 * Client callbacks reach NewPhoneObserver, which re-numbers them as event ids and dispatches them
 * through ChangeManager; onShutdown clears mClient so that a later createClient can build a new
 * one.
 */
package com.huawei.android.clone.cloneprotocol;

import android.os.Handler;
import android.os.Message;

import app.clone2.CapacityInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhone;
import com.huawei.android.clone.cloneprotocol.protocol.ICloneProtNewPhoneObserver;
import com.huawei.android.clone.cloneprotocol.protocol.IInnerMsgSender;
import app.quavalix.ChangeManager;
import com.huawei.base.common.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that turns caller requests into Messages queued through mRequestSender and applies
 * them to one CloneProtNewPhone in handleMessage. Events from that client are passed on to
 * ChangeManager as Messages.
 */
public class CloneProtNewPhoneAgent implements Handler.Callback, IInnerMsgSender {
    /**
     * Request ids carried in Message.what. The public methods and the switches in handleMessage
     * and preHandleMessage use the same numbers as literals, so a change here must be made in all
     * three places.
     */
    private static final int INNER_REQ_ID_CANCEL_CLONE = 2;
    private static final int INNER_REQ_ID_CREATE_CLIENT = 0;
    private static final int INNER_REQ_ID_FTPSERVER_NOTICE = 9;
    private static final int INNER_REQ_ID_GET_UPGRADE_APK = 4;
    private static final int INNER_REQ_ID_SEND_APP_RISKINFO = 15;
    private static final int INNER_REQ_ID_SEND_CAPACITY_INFO = 1;
    private static final int INNER_REQ_ID_SEND_CONFIRM_START_CLONE_REQ = 13;
    private static final int INNER_REQ_ID_SEND_PWD_CHECKINFO = 14;
    private static final int INNER_REQ_ID_SEND_STORAGE_AVAILABLE_INFO = 12;
    private static final int INNER_REQ_ID_SEND_UNCOMPLETE_TASK = 16;
    private static final int INNER_REQ_ID_SHAKE_HAND_RESULT = 11;
    private static final int INNER_REQ_ID_SHUTDOWN = 3;
    private static final int INNER_REQ_ID_UPGRADE_PROGRESS = 10;
    private static final String TAG = "CloneProtNewPhoneAgent";
    /**
     * Null until a create request is handled and again after onShutdown. Most request handlers
     * check it and silently drop the request while it is null.
     */
    private CloneProtNewPhone mClient;
    /**
     * A pool with one thread, so the client runs on its own worker. A client submitted while an
     * earlier one is still running waits in the pool's queue until that task returns.
     */
    private final ExecutorService mClientThread = Executors.newFixedThreadPool(1);
    private final NewPhoneObserver mObserver = new NewPhoneObserver();
    /**
     * Built with this agent as its callback, which is how queued requests are expected to come
     * back to handleMessage.
     */
    private final RequestSender mRequestSender = new RequestSender(this);

    private CloneProtNewPhoneAgent() {
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily. JVM
     * class initialisation makes the creation happen once.
     */
    public static CloneProtNewPhoneAgent getInstance() {
        return NewPhoneAgentHolder.mInstance;
    }

    /**
     * Both arguments travel in one ParamCreateClient because a Message carries a single obj. The
     * client is only built when the request is handled, and success or failure is reported later
     * through the observer.
     */
    public void createClient(CloneProtDataDefine.ClientInfo clientInfo, CloneProtDataDefine.PhoneCloneAppInfo inPhoneAppInfo) {
        ParamCreateClient param = new ParamCreateClient();
        param.clientInfo = clientInfo;
        param.appInfo = inPhoneAppInfo;
        addInnerReq(0, 0, param);
    }

    public void sendClientCapacityInfo(CapacityInfo clientCapacityInfo) {
        addInnerReq(1, 0, clientCapacityInfo);
    }

    public void cancelClone() {
        addInnerReq(2, 0, null);
    }

    public void shutdown() {
        addInnerReq(3, 0, null);
    }

    /**
     * Reports true while there is no client, so before createClient and after onShutdown a caller
     * sees the socket as shut down.
     */
    public boolean isSocketShutdown() {
        if (this.mClient != null) {
            return this.mClient.isSocketShutdown();
        }
        return true;
    }

    /**
     * The peer's SDK version travels in arg1 rather than obj.
     */
    public void getApkFromAnotherClient(int otherPhoneSdkVersion) {
        addInnerReq(4, otherPhoneSdkVersion, "");
    }

    public void getFTpserverNotice(int otherPhoneSdkVersion) {
        // The SDK version goes in arg1 and is later turned into a decimal string, so 29 is passed
        // on as "29".
        addInnerReq(9, otherPhoneSdkVersion, "");
    }

    public void getFTPClientProgress(String retCode) {
        addInnerReq(10, 0, retCode);
    }

    public void getShakeHandResult(CloneProtDataDefine.ShakehandInfo info) {
        addInnerReq(11, 0, info);
    }

    public void sendPasswdCheckInfo(String checkInfo) {
        addInnerReq(14, 0, checkInfo);
    }

    public void sendUncompleteTask(CloneProtDataDefine.UncompleteTaskInfo uncompleteTaskInfo) {
        addInnerReq(16, 0, uncompleteTaskInfo);
    }

    public void sendStorageAvailableInfo(CloneProtDataDefine.StorageAvailable innerDisk) {
        addInnerReq(12, 0, innerDisk);
    }

    public void sendConfirmStartCloneReq() {
        addInnerReq(13, 0, null);
    }

    /**
     * procSendAppRiskInfo casts obj to ArrayList, so the list passed here must be an ArrayList.
     * Another List implementation would fail with ClassCastException when the request is handled.
     */
    public void sendAppRiskInfo(List<String> targetPkgName) {
        addInnerReq(15, 0, targetPkgName);
    }

    /**
     * Message.obtain takes the Message from Android's shared pool. After the request is handed to
     * mRequestSender, the sender owns it and it must not be reused here.
     */
    private void addInnerReq(int reqId, int arg1, Object obj) {
        Message msg = Message.obtain();
        msg.what = reqId;
        msg.arg1 = arg1;
        msg.obj = obj;
        this.mRequestSender.sendInnerReq(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A null message is logged with id -1.
        LogUtil.info(TAG, "receiver client handleMessage,msgId:" + (msg == null ? -1 : msg.what));
        // Both a null message and one consumed by preHandleMessage end here. handleMessage returns
        // false on every path, including these.
        if (msg == null || preHandleMessage(msg)) {
            return false;
        }
        switch (msg.what) {
            case 0:
                procReqCreatClient(msg);
                break;
            case 1:
                procReqSendCapacityInfo(msg);
                break;
            case 2:
                procReqCancelClone();
                break;
            case 3:
                procReqShutdown();
                break;
            case 4:
                procReqGetUpgradeApk(msg);
                break;
            case 9:
                procFTpServerNotice(msg);
                break;
            case 10:
                procFTpClientProgress(msg);
                break;
            // Any id not listed, for example 5 sent back by the client through sendInnerMsg, is
            // passed to the client's own handler. With no client it is dropped.
            default:
                if (this.mClient != null) {
                    this.mClient.procInnerMsg(msg);
                    break;
                }
                break;
        }
        return false;
    }

    // Returns true when the message was consumed here.
    private boolean preHandleMessage(Message msg) {
        // Null never reaches here from handleMessage, which checks first. The guard returns false,
        // which means the message was not consumed.
        if (msg == null) {
            return false;
        }
        switch (msg.what) {
            case 11:
                procShakeHandResult(msg);
                return true;
            case 12:
                procSendStorageAvailableInfo(msg);
                return true;
            case 13:
                procSendConfirmStartCloneReq();
                return true;
            case 14:
                procSendPwdCheckInfo(msg);
                return true;
            case 15:
                procSendAppRiskInfo(msg);
                return true;
            case 16:
                procSendUncompleteTask(msg);
                return true;
            default:
                return false;
        }
    }

    private void procSendConfirmStartCloneReq() {
        if (this.mClient != null) {
            this.mClient.sendConfirmStartCloneReq();
        }
    }

    private void procFTpServerNotice(Message msg) {
        if (this.mClient != null) {
            // The numeric arg1 is sent as text, so an SDK version of 30 becomes "30".
            this.mClient.ftpserverNotice(String.valueOf(msg.arg1));
        }
    }

    private void procFTpClientProgress(Message msg) {
        if (this.mClient != null) {
            this.mClient.ftpClientProgress((String) msg.obj);
        }
    }

    private void procShakeHandResult(Message msg) {
        if (this.mClient != null) {
            this.mClient.shakeHandResult((CloneProtDataDefine.ShakehandInfo) msg.obj);
        }
    }

    private void procReqGetUpgradeApk(Message msg) {
        if (this.mClient != null) {
            this.mClient.getUpgradeApk(msg.arg1);
        }
    }

    private void procReqShutdown() {
        if (this.mClient != null) {
            this.mClient.shutdown();
        }
    }

    private void procReqCancelClone() {
        if (this.mClient != null) {
            this.mClient.cancelClone();
        }
    }

    private void procReqSendCapacityInfo(Message msg) {
        if (this.mClient != null) {
            this.mClient.sendCapacityInfo((CapacityInfo) msg.obj);
        }
    }

    /**
     * A second create while a client exists is rejected through the observer, which becomes event
     * 1 with arg1 set to -1. A null parameter object is ignored with no event at all.
     */
    private void procReqCreatClient(Message msg) {
        if (this.mClient == null) {
            ParamCreateClient createInfo = (ParamCreateClient) msg.obj;
            if (createInfo != null) {
                // The agent is passed both as the observer owner and as the IInnerMsgSender, so
                // the client's internal messages come back through addInnerReq.
                this.mClient = new CloneProtNewPhone(this.mObserver, this, createInfo.clientInfo, createInfo.appInfo);
                // submit puts the client on the single worker thread. isDone is read right after
                // submit, so the value is logged for information and nothing depends on it.
                LogUtil.debug(TAG, "future is done: " + this.mClientThread.submit(this.mClient).isDone());
            }
            return;
        }
        LogUtil.warn(TAG, "procReqCreatClient failed: mClient != null");
        this.mObserver.onCreateClientFailed();
    }

    private void procSendStorageAvailableInfo(Message msg) {
        if (this.mClient != null) {
            this.mClient.sendStorageAvailableInfo((CloneProtDataDefine.StorageAvailable) msg.obj);
        }
    }

    private void procSendPwdCheckInfo(Message msg) {
        if (this.mClient != null) {
            this.mClient.sendPasswdCheckInfo((String) msg.obj);
        }
    }

    private void procSendAppRiskInfo(Message msg) {
        if (this.mClient != null) {
            // Cast to a raw ArrayList, which holds only when sendAppRiskInfo was given an
            // ArrayList.
            this.mClient.sendAppRiskInfo((ArrayList) msg.obj);
        }
    }

    private void procSendUncompleteTask(Message msg) {
        if (this.mClient != null) {
            this.mClient.sendUncompleteTask((CloneProtDataDefine.UncompleteTaskInfo) msg.obj);
        }
    }

    @Override
    public void sendInnerMsg(int msgId, int arg1, Object obj) {
        addInnerReq(msgId, arg1, obj);
    }

    private static class NewPhoneAgentHolder {
        /**
         * Built during class initialisation of this holder, which happens on the first getInstance
         * call.
         */
        public static final CloneProtNewPhoneAgent mInstance = new CloneProtNewPhoneAgent();
    }

    /**
     * Groups the two createClient arguments into the single object a Message can carry in obj.
     */
    private static class ParamCreateClient {
        public CloneProtDataDefine.PhoneCloneAppInfo appInfo;
        public CloneProtDataDefine.ClientInfo clientInfo;

        private ParamCreateClient() {
        }
    }

    /**
     * Converts client callbacks into dispatcher Messages. The what codes are the event ids that
     * listeners of ChangeManager switch on, so they must stay unchanged. They form a
     * separate numbering from the request ids above.
     */
    private class NewPhoneObserver implements ICloneProtNewPhoneObserver {
        @Override
        public void onCreateClientSuccess() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onCreateClientSuccess notify");
            notify(0, 0, null);
        }

        @Override
        public void onCreateClientFailed() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onCreateClientFailed notify");
            // Failure is the only event sent with arg1 set to -1. Every other event here passes 0
            // or a value.
            notify(1, -1, null);
        }

        @Override
        public void onShakeHand(CloneProtDataDefine.ShakehandInfo info) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onShakeHand notify");
            notify(2, 0, info);
        }

        @Override
        public void onCloneDataConfirmed(CloneProtDataDefine.CloneDataInfo dataResult) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onCloneDataConfirmed notify");
            notify(5, 0, dataResult);
        }

        @Override
        public void onCloneStarted(int portNum, String diskFreeSpace) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onCloneStarted notify");
            // The port number goes in arg1 and the free disk space text in obj.
            notify(6, portNum, diskFreeSpace);
        }

        @Override
        public void onOneFileTransfed(CloneProtDataDefine.OneFileTransfedInfo info) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onOneFileTransfed notify");
            notify(7, 0, info);
        }

        @Override
        public void onOneFileTransfProgress(CloneProtDataDefine.OneFileTransfProgress info) {
            LogUtil.debug(CloneProtNewPhoneAgent.TAG, "onOneFileTransfProgress notify");
            notify(8, 0, info);
        }

        @Override
        public void onRecvCancelClone() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onRecvCancelClone notify");
            notify(10, 0, null);
        }

        @Override
        public void onAllFileTransfed() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onAllFileTransfed notify");
            notify(9, 0, null);
        }

        @Override
        public void onClientDisconnected() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onClientDisconnected notify");
            notify(12, 0, null);
        }

        @Override
        public void onCancelCloneComfired() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onCancelCloneComfired notify");
            notify(11, 0, null);
        }

        @Override
        public void onAckCapacityInfo() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onAckCapacityInfo notify");
            notify(34, 0, null);
        }

        @Override
        public void onShutdown() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onShutdown notify");
            // Clearing the client before the event is dispatched means isSocketShutdown already
            // reports true, and a new createClient is accepted, by the time listeners see event
            // 13.
            CloneProtNewPhoneAgent.this.mClient = null;
            notify(13, 0, null);
        }

        @Override
        public void onOffline() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onOffline notify");
            notify(14, 0, null);
        }

        @Override
        public void procAckOfFtpServerNotice(String retCode) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onStartFTPClient notify");
            // Carries the FTP server acknowledgement code as event 23, separate from the start
            // event 21 below.
            notify(23, 0, retCode);
        }

        @Override
        public void onStartFTPClient(String kindStr) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onStartFTPClient notify");
            notify(21, 0, kindStr);
        }

        @Override
        public void procAckOfFtpClientProgress(String kindStr) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "procAckOfFtpClientProgress notify");
            notify(24, 0, kindStr);
        }

        @Override
        public void procAckoffFinalUpgradeResult(String result) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "procAckoffFinalUpgradeResult notify");
            notify(25, 0, result);
        }

        @Override
        public void onOneDataItemTransfStart(String moduleName) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onOneDataItemTransfStart notify,modulename:" + moduleName);
            notify(18, 0, moduleName);
        }

        @Override
        public void onRecvQueryStorageAvailable() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onRecvQueryStorageAvailable notify");
            notify(19, 0, null);
        }

        @Override
        public void onReconnectStart() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onReconnectStart notify");
            notify(26, 0, null);
        }

        @Override
        public void onReconnectSucceeded() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onReconnectSucceeded notify");
            notify(27, 0, null);
        }

        @Override
        public void onReconnectFailed() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onReconnectFailed notify");
            notify(28, 0, null);
        }

        @Override
        public void onRecvPasswdCheckOK() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onRecvPasswdCheckOK notify");
            notify(30, 0, null);
        }

        @Override
        public void onRecvQueryAppRiskInfo(ArrayList<CloneProtDataDefine.AppRiskInfoQuery> targetPkgList) {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onRecvQueryAppRiskInfo notify");
            // The query list is passed on unchanged as obj for listeners of event 31.
            notify(31, 0, targetPkgList);
        }

        /**
         * The Message has no target Handler. Routing is left to ChangeManager, and arg1
         * is set after obtain because that obtain overload takes no arg1.
         */
        private void notify(int what, int arg1, Object info) {
            // Passing null as the Handler leaves the Message with no target, so it cannot be sent
            // through a Handler directly and only ChangeManager routes it.
            Message msg = Message.obtain(null, what, info);
            msg.arg1 = arg1;
            ChangeManager.getInstance().dispatch(msg);
        }

        @Override
        public void onClientConnected() {
            LogUtil.info(CloneProtNewPhoneAgent.TAG, "onClientConnected notify");
            notify(33, 0, null);
        }
    }
}
