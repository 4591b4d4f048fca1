/*
 * Relays the old phone's clone requests to a CloneProtOldPhone client and turns that client's
 * callbacks into events for ChangeManager. Public request methods pack an id and a payload into a
 * Message and pass it to the RequestSender built around this agent. handleMessage then routes each
 * id through procTransMsg, handleAuthMsg and handleAuthFirstMsg, and any id none of them matches
 * goes to the client's procInnerMsg. A create-client request has to come first, because most
 * handlers do nothing while mClient is null. mClient and mUsbClient are state shared by the USB
 * swap requests and by the observer: the swap requests move a client between the two fields, and
 * onShutdown clears mClient.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;

import app.quavalix.ChangeManager;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util3.EmptyChecks;

/**
 * Singleton agent that serves as the client's IInnerMsgSender and as the Handler.Callback for
 * queued requests. Some proc* methods call the client directly instead of queueing a request.
 */
public class CloneProtOldPhoneAgent implements IInnerMsgSender, Handler.Callback {
    private static final String TAG = "CloneProtOldPhoneAgent";
    /**
     * Request ids used as Message.what inside this agent. They are separate from the event ids
     * that OldPhoneObserver.notify dispatches. Ids with no case in the three switch methods,
     * including any queued through sendInnerMsg, reach the client's procInnerMsg.
     */
    private static final int INNER_REQ_ID_CREATE_CLIENT = 0;
    private static final int INNER_REQ_ID_SHAKE_HAND = 1;
    private static final int INNER_REQ_ID_START_CLONE = 2;
    private static final int INNER_REQ_ID_SEND_ONE_FILE_TRANSFERRED = 3;
    private static final int INNER_REQ_ID_SEND_ALL_FILE_TRANSFERRED = 4;
    private static final int INNER_REQ_ID_SEND_ONE_FILE_TRANSFER_PROGRESS = 5;
    private static final int INNER_REQ_ID_CANCEL_CLONE = 6;
    private static final int INNER_REQ_ID_SHUTDOWN = 7;
    private static final int INNER_REQ_ID_GET_UPGRADE_APK = 8;
    private static final int INNER_REQ_ID_FTP_SERVER_NOTICE = 9;
    private static final int INNER_REQ_ID_UPGRADE_PROGRESS = 10;
    private static final int INNER_REQ_ID_SEND_ONE_DATA_ITEM_TRANSFER_START = 16;
    private static final int INNER_REQ_ID_FINAL_UPGRADE_RESULT = 20;
    private static final int INNER_REQ_ID_QUERY_STORAGE_AVAILABLE = 21;
    private static final int INNER_REQ_ID_SEND_PWD_CHECK_OK = 22;
    private static final int INNER_REQ_ID_QUERY_APP_RISK = 23;
    private static final int INNER_REQ_ID_SEND_PROGRESS_INFO = 24;
    private static final int INNER_REQ_ID_UPGRADE_START = 25;
    private static final int INNER_REQ_CONNECT_DFTP_CHANNEL = 26;
    private static final int INNER_REQ_ID_START_WIFI_160 = 27;
    private static final int INNER_REQ_ID_RESTART_DFTP_SERVER = 28;
    private static final int INNER_REQ_ID_DEVICE_AUTH_DATA = 29;
    private static final int INNER_REQ_ID_NEW_PHONE_VERIFY = 30;
    private static final int INNER_REQ_ID_NEW_PHONE_CERTCHAIN = 31;
    private static final int INNER_REQ_ID_NEW_PHONE_CHECK = 32;
    private static final int INNER_REQ_ID_WALLET_HWID = 33;
    private static final int INNER_REQ_ID_NEW_PHONE_HOTSPOT = 34;
    private static final int INNER_REQ_ID_USB_TO_WIFI = 35;
    private static final int INNER_REQ_ID_DISCONNECTION_USB_CLIENT = 36;
    private static final int INNER_REQ_ID_CONNECTION_USB_CLIENT = 37;

    /**
     * One observer instance is handed to every CloneProtOldPhone the agent creates, so all of
     * their callbacks read and write the same mClient.
     */
    private final OldPhoneObserver mObserver = new OldPhoneObserver();

    private final RequestSender mRequestSender;
    /**
     * Fixed pool of two threads. The client created on a create-client request and any
     * resubmission from onRerun run here, and further submissions wait in the pool's queue while
     * both threads are busy.
     */
    private final ExecutorService mClientThread;
    /**
     * Client that receives all routed requests. When it is null, most requests are dropped without
     * error.
     */
    private CloneProtOldPhone mClient;
    /**
     * Holds the previous client after a replace-client request, so a later connect or disconnect
     * request can still reach it.
     */
    private CloneProtOldPhone mUsbClient;

    /**
     * Private, so the only instance is the one the holder class creates. The sender gets this
     * agent at construction, which ties the queued requests to this agent.
     */
    private CloneProtOldPhoneAgent() {
        mRequestSender = new RequestSender(this);
        mClientThread = Executors.newFixedThreadPool(2);
    }

    /**
     * Holder idiom: the JVM builds the instance once, the first time OldPhoneAgentHolder is
     * initialised, with no explicit locking.
     */
    public static CloneProtOldPhoneAgent getInstance() {
        return OldPhoneAgentHolder.OLD_PHONE_AGENT;
    }

    /**
     * Counts a missing client as dead. This is true before the first create-client request, after
     * onShutdown clears mClient, and after a replace-client request.
     */
    public boolean isDead() {
        return mClient == null || mClient.isDead();
    }

    public void queryStorageAvailable() {
        addInnerReq(INNER_REQ_ID_QUERY_STORAGE_AVAILABLE, null);
    }

    /**
     * Only an ArrayList payload gets through; procQueryAppRiskInfo silently drops a List of any
     * other type.
     */
    public void queryAppRiskInfo(List<CloneProtDataDefine.AppRiskInfoQuery> list) {
        addInnerReq(INNER_REQ_ID_QUERY_APP_RISK, list);
    }

    /**
     * send device auth data
     *
     * @param str str
     */
    public void sendDeviceAuthData(String str) {
        Logger2.info(TAG, "[BelbeLor]" + ", sendDeviceAuthData");
        addInnerReq(INNER_REQ_ID_DEVICE_AUTH_DATA, str);
    }

    public void cancelClone() {
        addInnerReq(INNER_REQ_ID_CANCEL_CLONE);
    }

    /**
     * Sets up the client asynchronously: the handler builds the CloneProtOldPhone from these two
     * values and submits it to the thread pool.
     */
    public void createClient(CloneProtDataDefine.ClientInfo clientInfo, String str) {
        ParamCreateClient param = new ParamCreateClient();
        param.clientInfo = clientInfo;
        param.serverIp = str;
        addInnerReq(INNER_REQ_ID_CREATE_CLIENT, param);
    }

    /**
     * abortReconnecting and closeUsbHeartBeat run at once on the calling thread. Only the shutdown
     * itself is queued, so reconnect attempts and the USB heartbeat stop before the queued request
     * is handled. Reading mClient into a local once keeps the null check and the calls on the same
     * object.
     */
    public void shutdown() {
        CloneProtOldPhone client = mClient;
        if (client != null) {
            client.abortReconnecting();
            client.closeUsbHeartBeat();
        } else {
            Logger2.error(TAG, "client is null");
        }
        addInnerReq(INNER_REQ_ID_SHUTDOWN);
    }

    public void shakeHand(String str) {
        addInnerReq(INNER_REQ_ID_SHAKE_HAND, str);
    }

    /**
     * start clone
     *
     * @param cloneDataInfo cloneDataInfo
     * @param isBreak isBreak
     */
    public void startClone(CloneProtDataDefine.CloneDataInfo cloneDataInfo, boolean isBreak) {
        // The reboot flag is set here, on the calling thread, before the start request is queued.
        isSelectLauncher(cloneDataInfo, isBreak);
        // Records the current wall-clock millis in the cache through setTotalSize before the
        // request is queued.
        DataCache.getInstance().setTotalSize(System.currentTimeMillis());
        addInnerReq(INNER_REQ_ID_START_CLONE, cloneDataInfo);
    }

    /**
     * Sets DataCache's reboot-required flag from whether the module list contains "HWlanucher". It
     * is set to true when a matching item is found. In every other case it ends false.
     */
    private static void isSelectLauncher(CloneProtDataDefine.CloneDataInfo cloneDataInfo, boolean isBreak) {
        // A null info or an empty module list clears the flag and returns.
        if (cloneDataInfo == null) {
            DataCache.getInstance().setRebootRequired(false);
            return;
        }
        List<CloneProtDataDefine.CloneDataItem> list = cloneDataInfo.modulesInfo;
        if (EmptyChecks.isCollectionEmpty(list)) {
            DataCache.getInstance().setRebootRequired(false);
            return;
        }
        for (CloneProtDataDefine.CloneDataItem cloneDataItem : list) {
            // A null item clears the flag, but the loop goes on, so a later match can still set
            // it. For example, with isBreak false, [null, checked "HWlanucher"] writes false and
            // then true.
            if (cloneDataItem == null) {
                DataCache.getInstance().setRebootRequired(false);
                continue;
            }
            // When isBreak is true, the name alone is enough and the checked state is ignored.
            // Otherwise the item must also be checked, so an unchecked "HWlanucher" item leads to
            // false.
            if (isBreak) {
                if ("HWlanucher".equals(cloneDataItem.getDataModuleName())) {
                    DataCache.getInstance().setRebootRequired(true);
                    Logger2.info(TAG, "launcher is selected, break trans");
                    return;
                }
            } else if ("HWlanucher".equals(cloneDataItem.getDataModuleName()) && cloneDataItem.isChecked()) {
                DataCache.getInstance().setRebootRequired(true);
                Logger2.info(TAG, "launcher is selected");
                return;
            }
        }
        Logger2.info(TAG, "launcher is not selected");
        DataCache.getInstance().setRebootRequired(false);
    }

    public void sendOneFileTransfed(CloneProtDataDefine.OneFileTransfedInfo oneFileTransfedInfo) {
        addInnerReq(INNER_REQ_ID_SEND_ONE_FILE_TRANSFERRED, oneFileTransfedInfo);
    }

    public void sendAllFileTransfed() {
        addInnerReq(INNER_REQ_ID_SEND_ALL_FILE_TRANSFERRED);
    }

    public void sendOneFileTransfProgress(CloneProtDataDefine.OneFileTransfProgress oneFileTransfProgress) {
        addInnerReq(INNER_REQ_ID_SEND_ONE_FILE_TRANSFER_PROGRESS, oneFileTransfProgress);
    }

    /**
     * Joins both values into one string payload. For example, ("abc", 3) becomes "abc/3", which
     * procReqGetUpgradeApk passes on to getUpgradeApk.
     */
    public void getApkFromAnotherClient(String str, int i) {
        addInnerReq(INNER_REQ_ID_GET_UPGRADE_APK, (str + "/") + i);
    }

    public void getFtpServerNotice(int i) {
        // The int is sent as its decimal string. For example, 7 becomes "7", because
        // procFtpServerNotice only accepts a String payload.
        addInnerReq(INNER_REQ_ID_FTP_SERVER_NOTICE, String.valueOf(i));
    }

    public void getFtpClientProgress(String str) {
        addInnerReq(INNER_REQ_ID_UPGRADE_PROGRESS, str);
    }

    public void sendOneDataItemTransfStart(String str, int i) {
        // The int travels in arg1 and arg2 is 0. procSendOneDataItemTransferStart forwards only
        // the string in obj, so the int is not passed on.
        addInnerReq(INNER_REQ_ID_SEND_ONE_DATA_ITEM_TRANSFER_START, str, i, 0);
    }

    public void getFinalUpgradeResult(CloneProtDataDefine.QuavaLixFinalResult quavaLixFinalResult) {
        addInnerReq(INNER_REQ_ID_FINAL_UPGRADE_RESULT, quavaLixFinalResult);
    }

    public void sendPasswordCheckOk(CapacityInfo capacityInfo) {
        addInnerReq(INNER_REQ_ID_SEND_PWD_CHECK_OK, capacityInfo);
    }

    public void sendProgressInfo(CloneProtDataDefine.SendProgressInfo sendProgressInfo) {
        addInnerReq(INNER_REQ_ID_SEND_PROGRESS_INFO, sendProgressInfo);
    }

    public void getFtpClientStartTran() {
        addInnerReq(INNER_REQ_ID_UPGRADE_START);
    }

    /**
     * Reads the IP from the live client, not from the value given to createClient. Returns null
     * when there is no client.
     */
    public String getServerIp() {
        CloneProtOldPhone client = mClient;
        if (client != null) {
            return client.getServerIp();
        }
        return null;
    }

    public void connectDftpChannel(String str) {
        addInnerReq(INNER_REQ_CONNECT_DFTP_CHANNEL, str);
    }

    /**
     * Acts at once on the calling thread and does not queue a request.
     */
    public void abortReconnecting() {
        CloneProtOldPhone client = mClient;
        if (client != null) {
            client.abortReconnecting();
        }
        Logger2.info(TAG, "abortReconnecting()");
    }

    public void startWifi160() {
        addInnerReq(INNER_REQ_ID_START_WIFI_160);
    }

    /**
     * Also acts directly on the calling thread. With no client it does nothing.
     */
    public void startReconnect() {
        CloneProtOldPhone client = mClient;
        if (client != null) {
            client.startReconnect();
        }
    }

    public void requestRestartDftpServer() {
        addInnerReq(INNER_REQ_ID_RESTART_DFTP_SERVER, null);
    }

    public void requestStartNewPhoneVerify() {
        addInnerReq(INNER_REQ_ID_NEW_PHONE_VERIFY, null);
    }

    public void requestNewPhoneCertChain() {
        addInnerReq(INNER_REQ_ID_NEW_PHONE_CERTCHAIN, null);
    }

    public void requestStartNewPhoneCheck(String str) {
        addInnerReq(INNER_REQ_ID_NEW_PHONE_CHECK, str);
    }

    public void walletCallHwid(String str) {
        addInnerReq(INNER_REQ_ID_WALLET_HWID, str);
    }

    public void openWifiHotspot(CloneProtDataDefine.OpenHotSpotInfo openHotSpotInfo) {
        addInnerReq(INNER_REQ_ID_NEW_PHONE_HOTSPOT, openHotSpotInfo);
    }

    public void replaceClient() {
        addInnerReq(INNER_REQ_ID_USB_TO_WIFI);
    }

    public void disconnectUsbClient() {
        addInnerReq(INNER_REQ_ID_DISCONNECTION_USB_CLIENT);
    }

    public void connectUsbClient() {
        addInnerReq(INNER_REQ_ID_CONNECTION_USB_CLIENT);
    }

    /**
     * Unlike the queued requests, this and the proc* methods below call the client on the caller's
     * thread. With no client they only log, or do nothing.
     */
    public void procBelbeLorAuthSuccess() {
        Logger2.infoConcat(TAG, "[BelbeLor], procBelbeLorAuthSuccess mclient ", this.mClient != null);
        CloneProtOldPhone client = this.mClient;
        if (client != null) {
            client.sendInnerReceivePwdCheckInfo();
        }
    }

    public void procRequestLoginHwid(String str) {
        if (this.mClient != null) {
            Logger2.info(TAG, "procRequestLoginHwid");
            this.mClient.requestLoginHwid(str);
        }
    }

    public void procNotifyNewPhoneStartLoginHwid() {
        if (this.mClient != null) {
            Logger2.info(TAG, "procNotifyNewPhoneStartLoginHwid");
            this.mClient.notifyNewPhoneStartLoginHwid();
        }
    }

    public void procNotifyNewPhoneLoginSuccess() {
        if (this.mClient != null) {
            Logger2.info(TAG, "procNotifyNewPhoneLoginSuccess");
            this.mClient.notifyNewPhoneLoginSuccess();
        }
    }

    public void procNotifyNewPhoneLoginFail() {
        if (this.mClient != null) {
            Logger2.info(TAG, "procNotifyNewPhoneLoginFail");
            this.mClient.notifyNewPhoneLoginFail();
        }
    }

    public void procNotifyNewPhoneStartLoginPage() {
        if (this.mClient != null) {
            Logger2.info(TAG, "procNotifyNewPhoneStartLoginPage");
            this.mClient.notifyNewPhoneStartLoginPage();
        }
    }

    public void procNotifyNewPhoneBackFromAccount() {
        if (this.mClient != null) {
            Logger2.info(TAG, "procNotifyNewPhoneBackFromAccount");
            this.mClient.notifyNewPhoneBackFromAccount();
        }
    }

    public void procRequestConnectNetwork(String str) {
        if (this.mClient != null) {
            Logger2.infoConcat(TAG, "procRequestConnectNetwork: ", str);
            // The compress flag is set only when a client exists, and before the network request
            // is sent.
            DataCache.getInstance().setCompressEnabled(true);
            this.mClient.requestConnectNetwork(str);
        }
    }

    public void procRequestAccountQrcode() {
        if (this.mClient != null) {
            Logger2.info(TAG, "procRequestAccountQrcode");
            this.mClient.requestAccountQrcode();
        }
    }

    public void procRetryRequestAccountQrcode() {
        if (this.mClient != null) {
            Logger2.info(TAG, "procRetryRequestAccountQrcode");
            this.mClient.retryRequestAccountQrcode();
        }
    }

    public void procStartContinueClone(String str) {
        if (this.mClient != null) {
            Logger2.info(TAG, "procStartContinueClone.");
            this.mClient.requestContinueStartClone(str);
        }
    }

    public void procRequestNewPhoneWalletInfo(String str) {
        if (this.mClient != null) {
            Logger2.info(TAG, "procRequestNewPhoneWalletInfo");
            this.mClient.requestNewPhoneWalletInfo(str);
        }
    }

    /**
     * Lets holders of the IInnerMsgSender interface, which includes every client created here,
     * queue their own ids through the same path as the public methods. Note the order: i becomes
     * what and i2 becomes arg1.
     */
    @Override
    public void sendInnerMsg(int i, int i2, Object obj) {
        addInnerReq(i, obj, i2, 0);
    }

    /**
     * Each overload takes a Message from Android's global pool through obtain. Fields not set here
     * stay at their reset values: obj null and arg1/arg2 0.
     */
    private void addInnerReq(int id) {
        Message message = Message.obtain();
        message.what = id;
        this.mRequestSender.sendInnerReq(message);
    }

    private void addInnerReq(int id, Object obj) {
        Message message = Message.obtain();
        message.what = id;
        message.obj = obj;
        this.mRequestSender.sendInnerReq(message);
    }

    private void addInnerReq(int id, Object obj, int arg1, int arg2) {
        Message dataMsg = Message.obtain();
        dataMsg.what = id;
        dataMsg.obj = obj;
        dataMsg.arg1 = arg1;
        dataMsg.arg2 = arg2;
        this.mRequestSender.sendInnerReq(dataMsg);
    }

    /**
     * Returns false in every case, so under the Handler.Callback contract the owning Handler's own
     * handleMessage still runs after this one.
     */
    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        printLog(msg);
        // Transfer-related ids are handled first. Only when procTransMsg claims nothing does the
        // auth chain run, and that chain passes any remaining id to the client.
        if (procTransMsg(msg)) {
            return false;
        }
        handleAuthMsg(msg);
        return false;
    }

    /**
     * Skips logging for id 5, the per-file progress request, which is otherwise logged every time.
     */
    private void printLog(Message msg) {
        if (msg.what != 5) {
            Logger2.infoConcat(TAG, "handleMessage msg.what = ", msg.what);
        }
    }

    /**
     * Returns true only for the ids it handles, which stops handleMessage from passing them to the
     * auth chain and on to the client's procInnerMsg.
     */
    private boolean procTransMsg(Message msg) {
        switch (msg.what) {
            case INNER_REQ_ID_START_CLONE:
                procReqStartClone(msg);
                return true;

            case INNER_REQ_ID_SEND_ONE_FILE_TRANSFERRED:
                procReqSendOneFileTransferred(msg);
                return true;

            case INNER_REQ_ID_SEND_ALL_FILE_TRANSFERRED:
                procReqSendAllFileTransferred();
                return true;

            case INNER_REQ_ID_SEND_ONE_FILE_TRANSFER_PROGRESS:
                procReqSendOneFileTransferProgress(msg);
                return true;

            case INNER_REQ_ID_FTP_SERVER_NOTICE:
                procFtpServerNotice(msg);
                return true;

            case INNER_REQ_ID_UPGRADE_PROGRESS:
                procFtpClientProgress(msg);
                return true;

            case INNER_REQ_ID_SEND_ONE_DATA_ITEM_TRANSFER_START:
                procSendOneDataItemTransferStart(msg);
                return true;

            case INNER_REQ_ID_SEND_PROGRESS_INFO:
                procReqSendProgressInfo(msg);
                return true;

            case INNER_REQ_ID_UPGRADE_START:
                procFtpClientStartTran(msg);
                return true;

            case INNER_REQ_CONNECT_DFTP_CHANNEL:
                procDftpConnectChannel(msg);
                return true;

            case INNER_REQ_ID_RESTART_DFTP_SERVER:
                procReqRestartDftpServer(msg);
                return true;

            case INNER_REQ_ID_NEW_PHONE_HOTSPOT:
                proCreateWifi(msg);
                return true;

            default:
                return false;
        }
    }

    /**
     * The instanceof check passes null to the client when the payload is missing or of another
     * type. The handlers below follow the same pattern.
     */
    private void proCreateWifi(Message msg) {
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.openWifiHotspot(obj instanceof CloneProtDataDefine.OpenHotSpotInfo
            ? (CloneProtDataDefine.OpenHotSpotInfo) obj : null);
    }

    /**
     * The public requestRestartDftpServer queues a null payload, so through that path the client
     * always receives null here.
     */
    private void procReqRestartDftpServer(Message msg) {
        Logger2.info(TAG, "[DftpState]" + " procRestartDftp start");
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.requestRestartDftpServer(obj instanceof String ? (String) obj : null);
    }

    private void procDftpConnectChannel(Message msg) {
        Logger2.debug(TAG, "procDftpConnectChannel start ");
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.connectDftpChannel(obj instanceof String ? (String) obj : null);
    }

    /**
     * Passes the request id, always 25 for this case, and not msg.obj. getFtpClientStartTran
     * queues no payload.
     */
    private void procFtpClientStartTran(Message msg) {
        CloneProtOldPhone client = this.mClient;
        if (client != null) {
            client.ftpClientStartTran(msg.what);
        }
    }

    private void procReqSendProgressInfo(Message msg) {
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.sendProgressInfo(
            obj instanceof CloneProtDataDefine.SendProgressInfo ? (CloneProtDataDefine.SendProgressInfo) obj : null);
    }

    private void procSendOneDataItemTransferStart(Message msg) {
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.sendOneDataItemTransfStart(obj instanceof String ? (String) obj : null);
    }

    private void procFtpClientProgress(Message msg) {
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.ftpClientProgress(obj instanceof String ? (String) obj : null);
    }

    private void procFtpServerNotice(Message msg) {
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.ftpServerNotice(obj instanceof String ? (String) obj : null);
    }

    private void procReqSendOneFileTransferProgress(Message msg) {
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.sendOneFileTransferProgress(obj instanceof CloneProtDataDefine.OneFileTransfProgress
            ? (CloneProtDataDefine.OneFileTransfProgress) obj : null);
    }

    private void procReqSendAllFileTransferred() {
        CloneProtOldPhone client = this.mClient;
        if (client != null) {
            client.sendAllFileTransferred();
        }
    }

    private void procReqSendOneFileTransferred(Message msg) {
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.sendOneFileTransferred(obj instanceof CloneProtDataDefine.OneFileTransfedInfo
            ? (CloneProtDataDefine.OneFileTransfedInfo) obj : null);
    }

    private void procReqStartClone(Message msg) {
        CloneProtOldPhone client = this.mClient;
        if (client == null) {
            return;
        }
        Object obj = msg.obj;
        client.startClone(
            obj instanceof CloneProtDataDefine.CloneDataInfo ? (CloneProtDataDefine.CloneDataInfo) obj : null);
    }

    /**
     * Second stage of the routing. Ids not matched here go to handleAuthFirstMsg, and ids
     * unmatched there go to the client.
     */
    private void handleAuthMsg(Message msg) {
        switch (msg.what) {
            case INNER_REQ_ID_CREATE_CLIENT:
                procReqCreateClient(msg);
                return;

            case INNER_REQ_ID_SHAKE_HAND:
                procReqShakeHand(msg);
                return;

            case INNER_REQ_ID_CANCEL_CLONE:
                procReqCancelClone();
                return;

            case INNER_REQ_ID_SHUTDOWN:
                procReqShutdown();
                return;

            case INNER_REQ_ID_GET_UPGRADE_APK:
                procReqGetUpgradeApk(msg);
                return;

            case INNER_REQ_ID_FINAL_UPGRADE_RESULT:
                procFinalUpgradeResult(msg);
                return;

            case INNER_REQ_ID_QUERY_STORAGE_AVAILABLE:
                procQueryStorageAvailable();
                return;

            case INNER_REQ_ID_SEND_PWD_CHECK_OK:
                procSendPasswordCheckOk(msg);
                return;

            case INNER_REQ_ID_QUERY_APP_RISK:
                procQueryAppRiskInfo(msg);
                return;

            case INNER_REQ_ID_USB_TO_WIFI:
                procReqReplaceUsbClient();
                return;

            case INNER_REQ_ID_DISCONNECTION_USB_CLIENT:
                procReqDisconnectUsbClient();
                return;

            case INNER_REQ_ID_CONNECTION_USB_CLIENT:
                procReqConnectUsbClient();
                return;

            default:
                break;
        }
        handleAuthFirstMsg(msg);
    }

    private void handleAuthFirstMsg(Message msg) {
        switch (msg.what) {
            case INNER_REQ_ID_DEVICE_AUTH_DATA:
                procSendDeviceAuth(msg);
                return;

            case INNER_REQ_ID_NEW_PHONE_VERIFY:
                procStartNewPhoneVerify();
                return;

            case INNER_REQ_ID_NEW_PHONE_CERTCHAIN:
                procNewPhoneCertChain();
                return;

            case INNER_REQ_ID_NEW_PHONE_CHECK:
                procStartNewPhoneCheck(msg);
                return;

            case INNER_REQ_ID_WALLET_HWID:
                procReqWalletHwid(msg);
                return;

            case INNER_REQ_ID_START_WIFI_160:
                procStartWifi160();
                return;

            default:
                break;
        }
        // Catch-all: any id the three switch methods do not handle reaches the client only if one
        // exists. Otherwise it is dropped.
        if (this.mClient != null) {
            this.mClient.procInnerMsg(msg);
        }
    }

    /**
     * Restores the stashed client as the active one. The current client's heartbeat, socket and
     * session are torn down first, in that order. The stashed one is told the USB-to-Wi-Fi switch
     * failed and is allowed to reconnect.
     */
    private void procReqConnectUsbClient() {
        if (this.mClient != null) {
            this.mClient.closeUsbHeartBeat();
            this.mClient.disconnectSocket();
            this.mClient.shutdown();
        }
        if (this.mUsbClient != null) {
            this.mUsbClient.usbToWifiFailed();
            this.mUsbClient.allowReconnecting();
        }
        // Runs even when no client was stashed, and in that case it leaves mClient null.
        // mUsbClient is always cleared, so a second connect request finds nothing to restore.
        this.mClient = this.mUsbClient;
        this.mUsbClient = null;
    }

    /**
     * Acts only on the stashed client's USB socket. The active client and both fields stay
     * unchanged.
     */
    private void procReqDisconnectUsbClient() {
        if (this.mUsbClient == null) {
            return;
        }
        this.mUsbClient.disUsbSocket();
    }

    /**
     * Moves the active client into the stash and stops its USB heartbeat. Until a new client is
     * created or the stash is restored, requests that need mClient are dropped.
     */
    private void procReqReplaceUsbClient() {
        if (this.mClient != null) {
            this.mClient.closeUsbHeartBeat();
        }
        this.mUsbClient = this.mClient;
        this.mClient = null;
    }

    private void procReqCancelClone() {
        if (this.mClient != null) {
            Logger2.info(TAG, "Request cancel clone.");
            this.mClient.cancelClone();
        }
    }

    private void procQueryStorageAvailable() {
        if (this.mClient != null) {
            Logger2.info(TAG, "Query storage available.");
            this.mClient.queryStorageAvailable();
        }
    }

    /**
     * A missing payload and a payload of the wrong type are both forwarded as null, so the client
     * is still told the check passed.
     */
    private void procSendPasswordCheckOk(Message msg) {
        Logger2.info(TAG, "Send password check ok.");
        if (this.mClient != null) {
            Object obj = msg.obj;
            if (obj == null || !(obj instanceof CapacityInfo)) {
                this.mClient.sendPasswordCheckOk(null);
            } else {
                this.mClient.sendPasswordCheckOk((CapacityInfo) obj);
            }
        }
    }

    private void procFinalUpgradeResult(Message msg) {
        if (this.mClient == null) {
            return;
        }
        Logger2.info(TAG, "Old phone send final upgrade result to new phone.");
        Object obj = msg.obj;
        this.mClient.finalUpgradeResult(
            obj instanceof CloneProtDataDefine.QuavaLixFinalResult ? (CloneProtDataDefine.QuavaLixFinalResult) obj
                : null);
    }

    private void procReqGetUpgradeApk(Message msg) {
        if (this.mClient == null) {
            return;
        }
        Logger2.info(TAG, "Request get upgrade apk.");
        Object obj = msg.obj;
        this.mClient.getUpgradeApk(obj instanceof String ? (String) obj : null);
    }

    private void procReqShutdown() {
        if (this.mClient != null) {
            Logger2.info(TAG, "Request shutdown client.");
            this.mClient.shutdown();
        }
    }

    /**
     * A payload that is not a String is ignored and nothing is sent. The log line is written only
     * after the client call returns.
     */
    private void procReqShakeHand(Message msg) {
        if (this.mClient != null) {
            Object obj = msg.obj;
            if (obj instanceof String) {
                this.mClient.shakeHand((String) obj);
                Logger2.info(TAG, "Request shake hand.");
            }
        }
    }

    /**
     * A missing or mistyped payload stops here without creating a client. The log message at this
     * point does not describe that outcome.
     */
    private void procReqCreateClient(Message msg) {
        Object obj = msg.obj;
        ParamCreateClient param = obj instanceof ParamCreateClient ? (ParamCreateClient) obj : null;

        Logger2.info(TAG, "procReqCreateClient start ");
        if (param == null) {
            Logger2.info(TAG, "Create client.");
            return;
        }
        Logger2.info(TAG, "procReqCreateClient new mClient ");
        // An existing client only triggers a warning. This handler replaces it without shutting it
        // down.
        if (this.mClient != null) {
            Logger2.warn(TAG, "mClient is not null");
        }
        this.mClient = new CloneProtOldPhone(this.mObserver, this, param.clientInfo, param.serverIp);
        // submit does not wait, so isDone usually reports whether the client had already finished
        // at submission time, not how it ended.
        boolean isDone = this.mClientThread.submit(this.mClient).isDone();
        Logger2.infoConcat(TAG, "future is done: ", isDone);
    }

    /**
     * A payload that is not a String becomes an empty string, and the second argument to the
     * client is always true.
     */
    private void procReqWalletHwid(Message msg) {
        if (this.mClient != null) {
            Logger2.info(TAG, "Request wallet hwid.");
            Object obj = msg.obj;
            String str = obj instanceof String ? (String) obj : "";
            this.mClient.processCapabilityInfo(str, true);
        }
    }

    /**
     * Reads the app filter from DataCache when the request is handled, not when it was queued, so
     * later changes to the filter are included.
     */
    private void procNewPhoneCertChain() {
        if (this.mClient != null) {
            Logger2.info(TAG, "Query new phone cert chain.");
            this.mClient.requestNewPhoneCertChain(DataCache.getInstance().getAppFilter());
        }
    }

    private void procStartNewPhoneVerify() {
        if (this.mClient != null) {
            Logger2.info(TAG, "Query storage available.");
            this.mClient.requestStartNewPhoneVerify();
        }
    }

    /**
     * A non-String payload is dropped after the log line. The public requestStartNewPhoneCheck
     * always queues its String argument.
     */
    private void procStartNewPhoneCheck(Message msg) {
        if (this.mClient != null) {
            Logger2.info(TAG, "Query storage available.");
            if (msg.obj instanceof String) {
                this.mClient.requestStartNewPhoneCheck((String) msg.obj);
            }
        }
    }

    /**
     * Both conditions must hold. A missing client or a non-String payload drops the request before
     * anything is logged.
     */
    private void procSendDeviceAuth(Message msg) {
        if (this.mClient == null || !(msg.obj instanceof String)) {
            return;
        }
        Logger2.info(TAG, "[BelbeLor]" + ", procSendDeviceAuth.");
        String str = (String) msg.obj;
        this.mClient.sendDeviceAuth(str);
    }

    private void procStartWifi160() {
        CloneProtOldPhone client = this.mClient;
        if (client != null) {
            client.startWifi160();
        }
    }

    /**
     * Requires an ArrayList, so a List of another type passed to queryAppRiskInfo is dropped
     * silently.
     */
    private void procQueryAppRiskInfo(Message msg) {
        if (this.mClient != null && (msg.obj instanceof ArrayList)) {
            Logger2.info(TAG, "Query App risk info.");
            this.mClient.queryAppRiskInfo((ArrayList) msg.obj);
        }
    }

    /**
     * Turns client callbacks into Messages for ChangeManager. The event id goes in what, the
     * client's return code in arg1 and the payload in obj. The event ids are separate from the
     * agent's request ids.
     */
    public class OldPhoneObserver implements ICloneProtOldPhoneObserver {
        private OldPhoneObserver() {
        }

        private void notify(int eventId, int retCode, Object obj) {
            // obtain with a null target builds a Message that is not bound to any Handler, so
            // ChangeManager alone decides where it goes.
            Message msg = Message.obtain(null, eventId, obj);
            msg.arg1 = retCode;
            ChangeManager.getInstance().dispatch(msg);
        }

        @Override
        public void onCreateClientSuccess() {
            Logger2.info(TAG, "onCreateClientSuccess");
            notify(0, 0, null);
        }

        @Override
        public void onCreateClientFailed(int retCode) {
            Logger2.info(TAG, "onCreateClientFailed");
            notify(1, retCode, null);
        }

        /**
         * Clears mClient and notifies only if a client was set, so a repeated shutdown callback
         * sends a single event. After this, isDead returns true and queued requests are dropped.
         */
        @Override
        public void onShutdown() {
            Logger2.info(TAG, "Shut down client.");
            if (CloneProtOldPhoneAgent.this.mClient != null) {
                CloneProtOldPhoneAgent.this.mClient = null;
                notify(13, 0, null);
            }
        }

        /**
         * Suppressed when mClient is null, for example after shutdown or after a replace-client
         * request moved the client to the stash.
         */
        @Override
        public void onOffline() {
            Logger2.info(TAG, "onOffline");
            if (CloneProtOldPhoneAgent.this.mClient != null) {
                notify(14, 0, null);
            }
        }

        /**
         * Suppressed like onOffline when no client is active.
         */
        @Override
        public void onClientDisconnected() {
            Logger2.info(TAG, "onClientDisconnected");
            if (CloneProtOldPhoneAgent.this.mClient != null) {
                notify(12, 0, null);
            }
        }

        @Override
        public void onStartFtpClient(String str) {
            Logger2.info(TAG, "onStartFtpClient");
            notify(21, 0, str);
        }

        @Override
        public void onRecvClientCapacity(CapacityInfo capacityInfo) {
            Logger2.info(TAG, "onRecvClientCapacity");
            notify(4, 0, capacityInfo);
        }

        @Override
        public void onRecvPasswdCheckInfo(String str) {
            Logger2.info(TAG, "onRecvPasswdCheckInfo");
            notify(29, 0, str);
        }

        @Override
        public void onRecvAppRiskInfo(ArrayList<String> arrayList) {
            Logger2.info(TAG, "onRecvAppRiskInfo");
            notify(32, 0, arrayList);
        }

        @Override
        public void onRecvStorageAvailable(CloneProtDataDefine.StorageAvailable storageAvailable) {
            Logger2.info(TAG, "onRecvStorageAvailable");
            notify(20, 0, storageAvailable);
        }

        @Override
        public void onShakeHand(CloneProtDataDefine.ShakehandInfo shakehandInfo) {
            Logger2.info(TAG, "onShakeHand");
            notify(2, 0, shakehandInfo);
        }

        @Override
        public void onCloneStarted(int retCode, String str) {
            Logger2.info(TAG, "onCloneStarted");
            notify(6, retCode, str);
        }

        /**
         * Resubmits the current client instance to the two-thread pool. It does nothing when
         * mClient is null, and it does not wait for the run to finish.
         */
        @Override
        public void onRerun() {
            Logger2.info(TAG, "onRerun");
            if (CloneProtOldPhoneAgent.this.mClient != null) {
                boolean isDone =
                    CloneProtOldPhoneAgent.this.mClientThread.submit(CloneProtOldPhoneAgent.this.mClient).isDone();
                Logger2.infoConcat(TAG, "onRerun future is done: ", isDone);
            }
        }

        @Override
        public void onAllFileTransfed() {
            Logger2.info(TAG, "onAllFileTransfed");
            notify(9, 0, null);
        }

        @Override
        public void onCancelCloneConfirmed() {
            Logger2.info(TAG, "onCancelCloneConfirmed");
            notify(11, 0, null);
        }

        @Override
        public void onRecvCancelClone() {
            Logger2.info(TAG, "onRecvCancelClone");
            notify(10, 0, null);
        }

        @Override
        public void procAckOfFtpServerNotice(String str) {
            Logger2.info(TAG, "procAckOfFtpServerNotice");
            notify(23, 0, str);
        }

        @Override
        public void procAckOfFtpClientProgress(String str) {
            Logger2.info(TAG, "procAckOfFtpClientProgress.");
            notify(24, 0, str);
        }

        @Override
        public void procAckOfFtpClientStartTran(String str) {
            Logger2.info(TAG, "procAckOfFtpClientStartTran notify");
            notify(38, 0, str);
        }

        @Override
        public void onRecvRequestPrivate(String str) {
            Logger2.info(TAG, "onRecvRequestPrivateSpace");
            notify(59, 0, str);
        }

        @Override
        public void onRecvResponeDftpChannel(String str) {
            Logger2.info(TAG, "Receive response Dfpt channel.");
            notify(39, 0, str);
        }

        @Override
        public void onRecvResponeRestartDftpServer(String str) {
            Logger2.info(TAG, "Receive response restart dftp server.");
            notify(43, 0, str);
        }

        @Override
        public void onReconnectStart() {
            Logger2.info(TAG, "Start reconnect.");
            notify(26, 0, null);
        }

        @Override
        public void onModuleRestoreDone(String str) {
            Logger2.info(TAG, "Receive module done.");
            notify(45, 0, str);
        }

        @Override
        public void onRecvUncompleteTask(CloneProtDataDefine.UncompleteTaskInfo uncompleteTaskInfo) {
            Logger2.info(TAG, "onRecvUncompleteTask");
            notify(35, 0, uncompleteTaskInfo);
        }

        @Override
        public void onRecvAppMappingInfo(ArrayList<String> arrayList) {
            Logger2.info(TAG, "onRecvAppMappingInfo");
            notify(53, 0, arrayList);
        }

        /**
         * Logs at debug level when enabled and always at info level, then dispatches the event.
         */
        @Override
        public void onReconnectWifi() {
            if (Logger2.isDebugEnabled()) {
                Logger2.debug(TAG, "onReconnectWifi");
            }
            Logger2.info(TAG, "onReconnectWifi");
            notify(36, 0, null);
        }

        @Override
        public void onReconnectFailed() {
            Logger2.info(TAG, "onReconnectFailed");
            notify(28, 0, null);
        }

        @Override
        public void onReconnectSucceeded() {
            Logger2.info(TAG, "onReconnectSucceeded");
            notify(27, 0, null);
        }

        @Override
        public void onReceiveRetryAccountQrcodeResult(String str) {
            Logger2.info(TAG, "Receive retry new phone account qrcode");
            notify(57, 0, str);
        }

        @Override
        public void onReceiveHwidLoginResult(String str) {
            Logger2.info(TAG, "Receive new phone hwid login result");
            notify(56, 0, str);
        }

        @Override
        public void onReceiveAccountQrcodeResult(String str) {
            Logger2.info(TAG, "Receive new phone account qrcode");
            notify(55, 0, str);
        }

        @Override
        public void onReceiveConnectNetworkResult(String str) {
            Logger2.infoConcat(TAG, "Receive new phone connect network result:", str);
            notify(58, 0, str);
        }

        @Override
        public void onReceiveNewPhoneThermalLevel(String str) {
            Logger2.info(TAG, "Receive new phone thermal level");
            notify(52, 0, str);
        }

        @Override
        public void onRecvAppDhInfo(ArrayList<String> arrayList) {
            Logger2.info(TAG, "onRecvAppDhInfo");
            notify(60, 0, arrayList);
        }

        @Override
        public void onReceiveNewPhoneWalletResult(String str) {
            Logger2.info(TAG, "Receive new phone wallet data");
            notify(61, 0, str);
        }

        @Override
        public void onRecvAppAbroadInfo(ArrayList<String> arrayList) {
            Logger2.info(TAG, "onRecvAppAbroadInfo");
            notify(63, 0, arrayList);
        }

        @Override
        public void onReceiveNewPhoneHotspotResult(String str) {
            Logger2.info(TAG, "Receive new phone hotspot");
            notify(62, 0, str);
        }

        @Override
        public void onRecvRequestHwid(String str) {
            Logger2.info(TAG, "onRecvRequestHwid");
            notify(54, 0, str);
        }

        @Override
        public void onVerifyNewPhoneCerts(String str) {
            Logger2.info(TAG, "Verify new phone certs notify.");
            notify(49, 0, str);
        }

        @Override
        public void onNewPhoneVerifyResult(String str) {
            Logger2.info(TAG, "New phone verify result notify.");
            notify(47, 0, str);
        }

        @Override
        public void onNewPhoneCheckResult(String str) {
            Logger2.info(TAG, "New phone check result notify.");
            notify(51, 0, str);
        }
    }

    /**
     * Carries the two create-client arguments inside a single Message obj. The outer class reads
     * and writes its private fields directly, and only the outer class can construct it.
     */
    public static class ParamCreateClient {
        private CloneProtDataDefine.ClientInfo clientInfo;
        private String serverIp;

        private ParamCreateClient() {
        }
    }

    /**
     * Holder for the single agent. It is built when this class is first initialised, which
     * getInstance triggers.
     */
    public static class OldPhoneAgentHolder {
        public static final CloneProtOldPhoneAgent OLD_PHONE_AGENT = new CloneProtOldPhoneAgent();

        private OldPhoneAgentHolder() {
        }
    }
}
