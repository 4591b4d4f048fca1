/*
 * Serves as the new phone's single entry point to the clone protocol. Each public request is
 * wrapped in an android Message holding a request id, an int argument and an object, and is handed
 * to a RequestSender built around this agent. handleMessage routes each message: preHandleMessage
 * claims eight ids, and everything else goes to procOtherMsg and then procThermalMsg. Each handler
 * forwards to the one CloneProtNewPhone client in mClient, or drops the request when there is
 * none. The client runs on a one-thread executor and reports back through NewPhoneObserver, which
 * turns each event into a numbered Message sent through ChangeManager and clears mClient on
 * shutdown.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.AppRiskInfoQuery;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ClientInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfProgress;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfedInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.PhoneCloneAppInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.SendProgressInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ShakehandInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.StorageAvailable;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.UncompleteTaskInfo;

import app.quavalix.ChangeManager;
import app.quavalix.TimeoutFlagTask;
import app.clone2.CapacityInfo;
import app.clone2.FtpServerUtil;
import app.clonelog.CloneLogFiles;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.util3.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * CloneProtNewPhoneAgent
 * 克隆协议新机端代理
 */
public class CloneProtNewPhoneAgent implements Handler.Callback, IInnerMsgSender {

    private static final String TAG = "CloneProtNewPhoneAgent";

    /**
     * Request ids share the Message.what space with ids that procOtherMsg's default branch
     * forwards to the client, so a new id must not equal any id listed here or any id the client
     * handles itself.
     */
    private static final int INNER_REQ_ID_CREATE_CLIENT = 0;

    private static final int INNER_REQ_ID_CANCEL_CLONE = 2;

    private static final int INNER_REQ_ID_SHUTDOWN = 3;

    private static final int INNER_REQ_ID_GET_UPGRADE_APK = 4;

    /**
     * The value 1 is declared out of numeric order, after 4, so check the values themselves rather
     * than the declaration order when picking a free id.
     */
    private static final int INNER_REQ_ID_SEND_CAPACITY_INFO = 1;

    private static final int INNER_REQ_ID_FTP_SERVER_NOTICE = 9;

    private static final int INNER_REQ_ID_UPGRADE_PROGRESS = 10;

    private static final int INNER_REQ_ID_SHAKE_HAND_RESULT = 11;

    private static final int INNER_REQ_ID_SEND_STORAGE_AVAILABLE_INFO = 12;

    private static final int INNER_REQ_ID_SEND_CONFIRM_START_CLONE_REQ = 13;

    private static final int INNER_REQ_ID_SEND_APP_RISK_INFO = 15;

    private static final int INNER_REQ_ID_SEND_UNCOMPLETED_TASK = 16;

    private static final int INNER_REQ_ID_UPGRADE_START_TRAN = 17;

    private static final int INNER_REQ_ID_SEND_CUR_TEMPERATURE = 18;

    private static final int INNER_REQ_ID_RESPONSE_DFTP_CHANNEL = 19;

    private static final int INNER_REQ_ID_RESPONSE_RESTART_DFTP_SERVER = 20;

    private static final int INNER_REQ_ID_DEVICE_AUTH_DATA = 21;

    private static final int INNER_REQ_ONE_MODULE_DONE = 22;

    private static final int INNER_REQ_SEND_MEDIA_CACHE_FILE = 23;

    private static final int INNER_REQ_ID_SEND_NEW_PHONE_VERIFY_RESULT = 24;

    private static final int INNER_REQ_ID_SEND_NEW_PHONE_CERTS = 25;

    private static final int INNER_REQ_ID_SEND_NEW_PHONE_CHECK_RESULT = 26;

    private static final int INNER_REQ_ID_SEND_NEW_PHONE_THERMAL_LEVEL = 27;

    // 发送文件传输百分比的信息
    private static final int MSG_RECV_ONE_FILE_TRANSFER_PROGRESS = 1012;

    /**
     * This one observer is passed to every client that gets created, so all client events funnel
     * through it into ChangeManager.
     */
    private final NewPhoneObserver mObserver = new NewPhoneObserver();

    /**
     * The sender is given this agent, which implements both Handler.Callback and IInnerMsgSender;
     * every public request method queues through it instead of calling the client directly.
     */
    private final RequestSender mRequestSender = new RequestSender(this);

    /**
     * The pool has one thread: a submitted client holds that thread until its run returns, and any
     * later client submitted here waits behind it.
     */
    private final ExecutorService mClientThread = Executors.newFixedThreadPool(1);

    /**
     * Set only by procReqCreateClient when it is null, and cleared by NewPhoneObserver.onShutdown.
     * Every proc method checks it first, so requests made before creation or after shutdown are
     * silently dropped.
     */
    private CloneProtNewPhone mClient;

    // 定时标记，用于限制文件传输进度通知的频率
    private Timer mExecuteTimer;

    /**
     * Stays null until startTimer runs; while it is null, onOneFileTransfProgress passes on only
     * progress updates for completed files.
     */
    private TimeoutFlagTask mExecuteTimerTask;

    /**
     * arg1 carries the int payload and obj carries the object payload. For example,
     * getFtpServerNotice(3) produces what 9, arg1 3 and obj "".
     */
    private void addInnerReq(int msgId, int param, Object obj) {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.arg1 = param;
        msg.obj = obj;
        mRequestSender.sendInnerReq(msg);
    }

    /**
     * Message.obtain returns a cleared message, so arg1 stays 0 and obj stays null; handlers
     * reached this way must not read either field.
     */
    private void addInnerReq(int msgId) {
        Message msg = Message.obtain();
        msg.what = msgId;
        mRequestSender.sendInnerReq(msg);
    }

    /**
     * The nested holder class is initialized only when getInstance first touches it, and JVM class
     * initialization guarantees exactly one instance even when several threads race.
     */
    public static class NewPhoneAgentHolder {
        public static final CloneProtNewPhoneAgent PRO_NEW_PHONE_AGENT = new CloneProtNewPhoneAgent();

        private NewPhoneAgentHolder() {
        }
    }

    public static CloneProtNewPhoneAgent getInstance() {
        return NewPhoneAgentHolder.PRO_NEW_PHONE_AGENT;
    }

    private CloneProtNewPhoneAgent() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Starting at -1 lets the log line below run before the null check without dereferencing a
        // null message.
        int msgId = -1;
        if (msg != null) {
            msgId = msg.what;
        }
        // Logging is skipped for the file-transfer progress id, the upgrade progress id and two
        // further numeric ids, so those frequent messages don't produce a log line each.
        if (msgId != MSG_RECV_ONE_FILE_TRANSFER_PROGRESS
                && msgId != INNER_REQ_ID_UPGRADE_PROGRESS
                && msgId != 1011
                && msgId != 1028) {
            Logger2.infoValue(TAG, "Receiver client handleMessage,msgId:", msgId);
        }
        if (msg == null) {
            return false;
        }
        // Returning false on every path lets the owning Handler also run its own handleMessage.
        // Messages not claimed by preHandleMessage pass through both procOtherMsg and
        // procThermalMsg in that order.
        if (preHandleMessage(msg)) {
            return false;
        }
        procOtherMsg(msg);
        procThermalMsg(msg);
        return false;
    }

    /**
     * Returns true only for the eight ids in the switch, which stops handleMessage from also
     * sending them to procOtherMsg, where the default branch would forward them to the client a
     * second time.
     */
    private boolean preHandleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        switch (msg.what) {
            case INNER_REQ_ID_SHAKE_HAND_RESULT:
                procShakeHandResult(msg);
                break;
            case INNER_REQ_ID_SEND_STORAGE_AVAILABLE_INFO:
                procSendStorageAvailableInfo(msg);
                break;
            case INNER_REQ_ID_SEND_CONFIRM_START_CLONE_REQ:
                procSendConfirmStartCloneReq();
                break;
            case INNER_REQ_ID_SEND_APP_RISK_INFO:
                procSendAppRiskInfo(msg);
                break;
            case INNER_REQ_ID_SEND_UNCOMPLETED_TASK:
                procSendUncompletedTask(msg);
                break;
            case INNER_REQ_ID_SEND_NEW_PHONE_VERIFY_RESULT:
                procsendVerifyResult(msg);
                break;
            case INNER_REQ_ID_SEND_NEW_PHONE_CERTS:
                procsendCerts(msg);
                break;
            case INNER_REQ_ID_SEND_NEW_PHONE_CHECK_RESULT:
                procsendCheckResult(msg);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The client is not built here; it is built later in procReqCreateClient. A second call while
     * a client still exists produces onCreateClientFailed instead of a new client.
     */
    public void createClient(ClientInfo clientInfo, PhoneCloneAppInfo appInfo) {
        ParamCreateClient paramCreateClient = new ParamCreateClient();
        paramCreateClient.clientInfo = clientInfo;
        paramCreateClient.appInfo = appInfo;
        addInnerReq(INNER_REQ_ID_CREATE_CLIENT, 0, paramCreateClient);
    }

    /**
     * The task is scheduled with a 100 ms delay and a 100 ms period. onOneFileTransfProgress asks
     * it through tryConsume whether an intermediate progress update may go out.
     */
    public void startTimer() {
        mExecuteTimer = new Timer();
        mExecuteTimerTask = new TimeoutFlagTask();
        mExecuteTimer.schedule(mExecuteTimerTask, 100L, 100L);
    }

    /**
     * Does nothing when no timer was started. Timer.cancel discards every task still scheduled on
     * that timer.
     */
    public void clearTimer() {
        Timer timer = mExecuteTimer;
        if (timer != null) {
            timer.cancel();
            mExecuteTimer = null;
        }
    }

    /**
     * The request value travels in arg1; procReqGetUpgradeApk never reads the empty string placed
     * in obj.
     */
    public void getApkFromAnotherClient(int req) {
        String temp = "";
        addInnerReq(INNER_REQ_ID_GET_UPGRADE_APK, req, temp);
    }

    /**
     * 获取升级结果.
     */
    public void getFtpServerNotice(int result) {
        // procFtpServerNotice turns arg1 into its decimal string before sending, so a result of 0
        // reaches the client as "0".
        addInnerReq(INNER_REQ_ID_FTP_SERVER_NOTICE, result, "");
    }

    /**
     * 获取进度.
     */
    public void getFtpClientProgress(String percent) {
        // The percent string is forwarded as is; procFtpClientProgress turns any non-String obj
        // into null.
        addInnerReq(INNER_REQ_ID_UPGRADE_PROGRESS, 0, percent);
    }

    /**
     * 获取shakeHand Result 结果.
     */
    public void getShakeHandResult(ShakehandInfo shakehandInfo) {
        addInnerReq(INNER_REQ_ID_SHAKE_HAND_RESULT, 0, shakehandInfo);
    }

    /**
     * sendStorageAvailableInfo.
     */
    public void sendStorageAvailableInfo(StorageAvailable storageAvailableInfo) {
        addInnerReq(INNER_REQ_ID_SEND_STORAGE_AVAILABLE_INFO, 0, storageAvailableInfo);
    }

    /**
     * 开始升级发送文件
     */
    public void getFtpClientStartTran() {
        // There is no payload; procFtpClientStartTran passes msg.what, which is always 17, to the
        // client.
        addInnerReq(INNER_REQ_ID_UPGRADE_START_TRAN);
    }

    /**
     * 向老机发送当前温度
     * @param curTemp 当前温度
     */
    public void sendCurTemperature(int curTemp) {
        // The int is autoboxed into an Integer in obj, which is the exact type
        // procReqSendCurTemperature checks for; arg1 stays 0.
        addInnerReq(INNER_REQ_ID_SEND_CUR_TEMPERATURE, 0, curTemp);
    }

    public void sendClientCapacityInfo(CapacityInfo localCapacity) {
        addInnerReq(INNER_REQ_ID_SEND_CAPACITY_INFO, 0, localCapacity);
    }

    public void sendConfirmStartCloneReq() {
        // procSendConfirmStartCloneReq reads nothing from the message, so a null obj is expected
        // here.
        addInnerReq(INNER_REQ_ID_SEND_CONFIRM_START_CLONE_REQ, 0, null);
    }

    public void sendMediaCacheFileToOld(String path) {
        addInnerReq(INNER_REQ_SEND_MEDIA_CACHE_FILE, 0, path);
    }

    /**
     * procSendAppRiskInfo forwards only an instance of java.util.ArrayList. A list from
     * Arrays.asList or List.of is a different class and is dropped without any log.
     */
    public void sendAppRiskInfo(List<String> appRiskInfoList) {
        addInnerReq(INNER_REQ_ID_SEND_APP_RISK_INFO, 0, appRiskInfoList);
    }


    /**
     * 发送未完成的任务信息
     *
     * @param uncompletedTaskInfo 未完成的任务信息
     */
    public void sendUncompleteTask(UncompleteTaskInfo uncompletedTaskInfo) {
        addInnerReq(INNER_REQ_ID_SEND_UNCOMPLETED_TASK, 0, uncompletedTaskInfo);
    }

    /**
     * 通知老机该模块已完成
     *
     * @param param 已完成的模块
     */
    public void tellOneModuleDone(String param) {
        Logger2.info(TAG, "send id start info to old ! ");
        // The module name reaches the client only if it is a non-null String, because instanceof
        // is false for null.
        addInnerReq(INNER_REQ_ONE_MODULE_DONE, 0, param);
    }

    /**
     * 关闭客户端
     */
    public void shutdown() {
        // The client is not cleared here; mClient becomes null only when the client later reports
        // onShutdown.
        addInnerReq(INNER_REQ_ID_SHUTDOWN, 0, null);
    }

    /**
     * 取消克隆
     */
    public void cancelClone() {
        addInnerReq(INNER_REQ_ID_CANCEL_CLONE, 0, null);
    }

    /**
     * With no client this returns true, so callers treat a client that was never created or has
     * been released as a closed socket.
     */
    public boolean isSocketShutdown() {
        if (mClient != null) {
            return mClient.isSocketShutdown();
        }
        return true;
    }

    /**
     * procResponseDftpChannel casts obj without an instanceof check, so this must stay typed as
     * String, or be null.
     */
    public void responseDftpConnectChannel(String result) {
        addInnerReq(INNER_REQ_ID_RESPONSE_DFTP_CHANNEL, 0, result);
    }

    /**
     * procResponseDftpRestartResult logs the same warning whether the client is missing or obj is
     * not a String.
     */
    public void responseDftpServerRestartResult(String result) {
        addInnerReq(INNER_REQ_ID_RESPONSE_RESTART_DFTP_SERVER, 0, result);
    }

    public void sendDeviceAuthData(String params) {
        addInnerReq(INNER_REQ_ID_DEVICE_AUTH_DATA, 0, params);
    }

    public void sendNewPhoneVerifyResult(String result) {
        addInnerReq(INNER_REQ_ID_SEND_NEW_PHONE_VERIFY_RESULT, 0, result);
    }

    public void sendNewPhoneCerts(String certs) {
        addInnerReq(INNER_REQ_ID_SEND_NEW_PHONE_CERTS, 0, certs);
    }

    public void sendNewPhoneCheckResult(String result) {
        addInnerReq(INNER_REQ_ID_SEND_NEW_PHONE_CHECK_RESULT, 0, result);
    }

    @Override
    public void sendInnerMsg(int what, int arg1, Object obj) {
        addInnerReq(what, arg1, obj);
    }

    public void sendNewPhoneThermalLevel(int thermalLevel) {
        Logger2.infoValue(TAG, "send new phone thermal level to old phone: ", thermalLevel);
        // The level travels in arg1; the empty string in obj is not read by procThermalLevel.
        addInnerReq(INNER_REQ_ID_SEND_NEW_PHONE_THERMAL_LEVEL, thermalLevel, "");
    }

    /**
     * 处理新机温控等级消息
     */
    private void procThermalMsg(Message msg) {
        // This runs for every message preHandleMessage did not claim, after procOtherMsg. The
        // thermal id is not in procOtherMsg's switch, so its default branch has already handed
        // this message to the client's procInnerMsg.
        if (msg.what == INNER_REQ_ID_SEND_NEW_PHONE_THERMAL_LEVEL) {
            procThermalLevel(msg);
        }
    }

    /**
     * 向老机发送新机温控等级
     *
     * @param msg Message
     */
    private void procThermalLevel(Message msg) {
        if (mClient != null) {
            mClient.sendNewPhoneThermalLevel(msg.arg1);
        }
    }

    /**
     * Ids without their own case, including those posted by the client through sendInnerMsg, go to
     * the client's procInnerMsg in the default branch, or are dropped if there is no client.
     */
    private void procOtherMsg(Message msg) {
        switch (msg.what) {
            case INNER_REQ_ID_CREATE_CLIENT:
                procReqCreateClient(msg);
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
            case INNER_REQ_ID_SEND_CAPACITY_INFO:
                procReqSendCapacityInfo(msg);
                break;
            case INNER_REQ_ID_FTP_SERVER_NOTICE:
                procFtpServerNotice(msg);
                break;
            case INNER_REQ_ID_UPGRADE_PROGRESS:
                procFtpClientProgress(msg);
                break;
            case INNER_REQ_ID_UPGRADE_START_TRAN:
                procFtpClientStartTran(msg);
                break;
            case INNER_REQ_ID_SEND_CUR_TEMPERATURE:
                procReqSendCurTemperature(msg);
                break;
            case INNER_REQ_ID_RESPONSE_DFTP_CHANNEL:
                procResponseDftpChannel(msg);
                break;
            case INNER_REQ_ID_RESPONSE_RESTART_DFTP_SERVER:
                procResponseDftpRestartResult(msg);
                break;
            case INNER_REQ_ID_DEVICE_AUTH_DATA:
                procSendDeviceAuth(msg);
                break;
            case INNER_REQ_ONE_MODULE_DONE:
                procOneModuleDone(msg);
                break;
            case INNER_REQ_SEND_MEDIA_CACHE_FILE:
                procSendMediaCacheFile(msg);
                break;
            default:
                if (mClient != null) {
                    mClient.procInnerMsg(msg);
                }
                break;
        }
    }

    private void procReqCancelClone() {
        if (mClient != null) {
            Logger2.info(TAG, "Request cancel clone.");
            mClient.cancelClone();
        }
    }

    private void procReqShutdown() {
        if (mClient != null) {
            mClient.shutdown();
        }
    }

    /**
     * A client is built only when none exists. An obj that is not a ParamCreateClient is ignored
     * with no failure callback. The Future is used only for the debug log.
     */
    private void procReqCreateClient(Message msg) {
        ParamCreateClient paramCreateClient = null;
        if (mClient == null) {
            paramCreateClient = msg.obj instanceof ParamCreateClient ?
                    (ParamCreateClient) msg.obj : null;
            if (paramCreateClient != null) {
                mClient = new CloneProtNewPhone(mObserver, this, paramCreateClient.clientInfo, paramCreateClient.appInfo);
                Future<?> future = mClientThread.submit(mClient);
                Logger2.debugValue(TAG, "future is done: ", future.isDone());
            }
        } else {
            Logger2.warn(TAG, "Process request create client failed: mClient != null");
            // This path is reached only when a client already exists; callers receive notification
            // 1 with arg1 -1.
            mObserver.onCreateClientFailed();
        }
    }

    private void procReqGetUpgradeApk(Message msg) {
        if (mClient != null) {
            int result = msg.arg1;
            mClient.getUpgradeApk(result);
        }
    }

    private void procReqSendCurTemperature(Message msg) {
        // obj must be an Integer; sendCurTemperature's autoboxing guarantees that.
        if (mClient != null && msg.obj instanceof Integer) {
            mClient.sendCurNewPhoneTemperature((Integer) msg.obj);
        }
    }

    private void procResponseDftpChannel(Message msg) {
        if (mClient != null) {
            mClient.responseDftpChannel((String) msg.obj);
        }
    }

    private void procResponseDftpRestartResult(Message msg) {
        if (mClient != null && msg.obj instanceof String) {
            mClient.responseRestartDftpServer((String) msg.obj);
        } else {
            Logger2.warn(TAG, "[DftpState] msg.obj is not String.");
        }
    }

    private void procSendDeviceAuth(Message msg) {
        if (mClient != null && msg.obj instanceof String) {
            mClient.sendDeviceAuthData((String) msg.obj);
        }
    }

    private void procOneModuleDone(Message msg) {
        if (mClient != null && msg.obj instanceof String) {
            mClient.sendOneModuleDone((String) msg.obj);
        }
    }

    private void procSendMediaCacheFile(Message msg) {
        if (mClient != null && msg.obj instanceof String) {
            mClient.sendMediaCacheDb((String) msg.obj);
        }
    }

    private void procReqSendCapacityInfo(Message msg) {
        if (mClient == null) {
            return;
        }
        // A wrong-typed obj becomes null, and that null is still forwarded to the client.
        CapacityInfo capacityInfo = msg.obj instanceof CapacityInfo ? (CapacityInfo) msg.obj : null;
        mClient.sendCapacityInfo(capacityInfo);
    }

    private void procFtpServerNotice(Message msg) {
        if (mClient != null) {
            // For example, arg1 1 becomes the string "1".
            String result = String.valueOf(msg.arg1);
            mClient.ftpServerNotice(result);
        }
    }

    private void procFtpClientProgress(Message msg) {
        if (mClient == null) {
            return;
        }
        String percent = msg.obj instanceof String ? (String) msg.obj : null;
        mClient.ftpClientProgress(percent);
    }

    private void procFtpClientStartTran(Message msg) {
        if (mClient != null) {
            // msg.what, not arg1, is passed on, so the client always receives the value 17.
            mClient.ftpClientStartTran(msg.what);
        }
    }

    private void procShakeHandResult(Message msg) {
        if (mClient == null) {
            Logger2.warn(TAG, "client is null");
            return;
        }
        // An obj of the wrong type becomes null, and null is still passed to shakeHandResult.
        ShakehandInfo result = msg.obj instanceof ShakehandInfo ?
                (ShakehandInfo) msg.obj : null;
        mClient.shakeHandResult(result);
    }

    private void procSendStorageAvailableInfo(Message msg) {
        Logger2.info(TAG, "Send storage available info.");
        if (mClient == null) {
            return;
        }
        StorageAvailable storageAvailable = msg.obj instanceof StorageAvailable ?
                (StorageAvailable) msg.obj : null;
        mClient.sendStorageAvailableInfo(storageAvailable);
    }

    private void procSendConfirmStartCloneReq() {
        if (mClient != null) {
            mClient.sendConfirmStartCloneReq();
        }
    }

    private void procSendAppRiskInfo(Message msg) {
        // The raw ArrayList cast gives no element type check; elements are expected to be strings,
        // as sendAppRiskInfo supplies them.
        if (mClient != null && msg.obj instanceof ArrayList) {
            mClient.sendAppRiskInfo((ArrayList) msg.obj);
        }
    }

    private void procSendUncompletedTask(Message msg) {
        if (mClient != null && msg.obj instanceof UncompleteTaskInfo) {
            mClient.sendUncompletedTask((UncompleteTaskInfo) msg.obj);
        }
    }

    private void procsendVerifyResult(Message msg) {
        if (mClient != null && msg.obj instanceof String) {
            mClient.sendVerifyResult((String) msg.obj);
        }
    }

    private void procsendCheckResult(Message msg) {
        if (mClient != null && msg.obj instanceof String) {
            mClient.sendCheckResult((String) msg.obj);
        }
    }

    private void procsendCerts(Message msg) {
        // A non-String obj is replaced by "" and still sent, whereas the verify and check results
        // are dropped in that case.
        String result = msg.obj instanceof String ? (String) msg.obj : "";
        if (mClient != null) {
            mClient.sendCerts(result);
        }
    }

    /**
     * Both fields are private, but the outer class can read them because the class is nested. The
     * private constructor means only this file can build one.
     */
    public static class ParamCreateClient {
        private PhoneCloneAppInfo appInfo;

        private ClientInfo clientInfo;

        private ParamCreateClient() {
        }
    }

    /**
     * NewPhoneObserver
     *
     */
    public class NewPhoneObserver implements ICloneProtNewPhoneObserver {
        /**
         * The private constructor means mObserver is the only instance in use.
         */
        private NewPhoneObserver() {
        }

        @Override
        public void onCreateClientSuccess() {
            Logger2.info(TAG, "Create Client Success notify");
            // Each callback maps to a fixed numeric Message.what that ChangeManager listeners
            // switch on, so changing any of these numbers breaks those receivers.
            notify(0, 0, null);
        }

        @Override
        public void onCreateClientFailed() {
            Logger2.warn(TAG, "onCreateClientFailed notify");
            // This is the only event sent with a nonzero arg1, -1, marking failure.
            notify(1, -1, null);
        }

        @Override
        public void onClientConnected() {
            Logger2.info(TAG, "onClientConnected notify");
            notify(33, 0, null);
        }

        @Override
        public void onClientDisconnected() {
            Logger2.info(TAG, "onClientDisconnected notify");
            notify(12, 0, null);
        }

        @Override
        public void onOffline() {
            Logger2.info(TAG, "onOffline notify");
            notify(14, 0, null);
        }

        @Override
        public void onReconnectStart() {
            Logger2.info(TAG, "onReconnectStart notify");
            notify(26, 0, null);
        }

        @Override
        public void onReconnectFailed() {
            Logger2.info(TAG, "onReconnectFailed notify");
            notify(28, 0, null);
        }

        @Override
        public void onReconnectSucceeded() {
            Logger2.info(TAG, "onReconnectSucceeded notify");
            notify(27, 0, null);
        }

        @Override
        public void onShakeHand(ShakehandInfo shakeHandInfo) {
            Logger2.info(TAG, "onShakeHand notify");
            notify(2, 0, shakeHandInfo);
        }

        @Override
        public void onRecvPasswordCheckOk(CapacityInfo capacityInfo) {
            Logger2.info(TAG, "onRecvPasswordCheckOk notify");
            notify(30, 0, capacityInfo);
        }

        @Override
        public void onRecvQueryStorageAvailable() {
            Logger2.info(TAG, "onRecvQueryStorageAvailable notify");
            notify(19, 0, null);
        }

        @Override
        public void onCloneDataConfirmed(CloneDataInfo cloneDataInfo) {
            Logger2.info(TAG, "onCloneDataConfirmed notify");
            notify(5, 0, cloneDataInfo);
        }

        @Override
        public void onCloneStarted(int cloneType, String modulesList) {
            Logger2.info(TAG, "onCloneStarted notify");
            // The clone type goes in arg1 and the module list string in obj.
            notify(6, cloneType, modulesList);
        }

        @Override
        public void onAllFileTransfed() {
            Logger2.info(TAG, "onAllFileTransfed notify");
            notify(9, 0, null);
        }

        @Override
        public void onOneDataItemTransfStart(String itemName) {
            Logger2.infoValue(TAG, "onOneDataItemTransfStart notify,modulename:", itemName);
            notify(18, 0, itemName);
        }

        @Override
        public void onShutdown() {
            Logger2.info(TAG, "onShutdown notify");
            // mClient is cleared before dispatching, so a listener that reacts by calling
            // createClient finds no client in procReqCreateClient and gets a new one.
            mClient = null;
            notify(13, 0, null);
        }

        @Override
        public void onOneFileTransfProgress(OneFileTransfProgress fileTransfProgress) {
            Logger2.debug(TAG, "onOneFileTransfProgress notify");
            // The last chunk, where transferred equals total, always goes out. For example, with a
            // total of 1000, 1000/1000 is sent, while 400/1000 is sent only if the timer task
            // grants it below.
            boolean needNotify = fileTransfProgress != null && fileTransfProgress.getByteTransferred()
                    == fileTransfProgress.getByteTotal();
            // tryConsume is called even when needNotify is already true, so a completed file also
            // uses up the current grant. If the task is null, only completed files pass.
            if (mExecuteTimerTask != null && mExecuteTimerTask.tryConsume()) {
                needNotify = true;
            }
            if (needNotify) {
                notify(8, 0, fileTransfProgress);
            }
        }

        @Override
        public void onOneFileTransfed(OneFileTransfedInfo oneFileTransfedInfo) {
            Logger2.debug(TAG, "One file transfer finish.");
            if (oneFileTransfedInfo == null) {
                return;
            }
            // Renaming applies only to small-file modules or entries with a positive versionCode,
            // and only while ftpPath still ends with ".hwtmp".
            if ((BackupObject.isSupportSmallFileModule(oneFileTransfedInfo.module)
                    || oneFileTransfedInfo.versionCode > 0) && oneFileTransfedInfo.ftpPath.endsWith(".hwtmp")) {
                String relativePath = getTrueRelativePath(oneFileTransfedInfo);
                String basePath;
                // pathType 1 selects the internal base path; any other value selects the external
                // path.
                if (oneFileTransfedInfo.getPathType() == 1) {
                    basePath = FtpServerUtil.getInstance().getInternalBasePath();
                } else {
                    basePath = FtpServerUtil.getInstance().getExternalPath(true);
                }
                File src = new File(basePath + oneFileTransfedInfo.ftpPath);
                File dst = new File(basePath + relativePath);
                // Canonical paths catch ".." segments that escape the base directory. The method
                // then returns before notify, so listeners never hear about that file.
                if (!isUnderBase(basePath, src) || !isUnderBase(basePath, dst)) {
                    Logger2.warnValue(TAG, "file path out of base dir: ",
                            FileUtils2.getSafePath(oneFileTransfedInfo.ftpPath));
                    return;
                }

                // On success, ftpPath is rewritten so listeners see the final name. On failure, it
                // keeps its .hwtmp name and the notification is still sent.
                if (src.renameTo(dst)) {
                    oneFileTransfedInfo.ftpPath = relativePath;
                } else {
                    if (!src.exists()) {
                        Logger2.warnValue(TAG, "rename file not exists: ",
                                FileUtils2.getSafePath(oneFileTransfedInfo.ftpPath));
                    }
                    Logger2.warnValue(TAG, "rename file failed: ", FileUtils2.getSafePath(oneFileTransfedInfo.ftpPath));
                }
            }
            // Calling equals on module needs a non-null module. This step runs after the rename,
            // so it sees the updated ftpPath.
            if (oneFileTransfedInfo.module.equals("CloneLogs")) {
                processCloneLogsFile(oneFileTransfedInfo);
            }
            notify(7, 0, oneFileTransfedInfo);
        }

        /**
         * getCanonicalPath resolves ".." and symbolic links. Adding the separator stops a base of
         * "/data/a" from accepting "/data/ab/x". Any IOException counts as outside the base.
         */
        private boolean isUnderBase(String basePath, File file) {
            try {
                String base = new File(String.valueOf(basePath)).getCanonicalPath();
                String target = file.getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.equals(base) || target.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * originalPath wins when it is non-empty. Otherwise the text is cut at the last ".hwtmp",
         * so "a/b.jpg.hwtmp" becomes "a/b.jpg". The caller's endsWith check guarantees the suffix
         * is there.
         */
        private String getTrueRelativePath(OneFileTransfedInfo oneFileTransfedInfo) {
            String relativePath;
            if (!TextUtils.isEmpty(oneFileTransfedInfo.getOriginalPath())) {
                relativePath = oneFileTransfedInfo.getOriginalPath();
            } else {
                relativePath = oneFileTransfedInfo.ftpPath.substring(0, oneFileTransfedInfo.ftpPath.lastIndexOf(".hwtmp"));
            }
            return relativePath;
        }

        @Override
        public void procAckOfFinalUpgradeResult(String upgradeResult) {
            Logger2.info(TAG, "procAckOfFinalUpgradeResult notify");
            notify(25, 0, upgradeResult);
        }

        @Override
        public void onSendProgressInfo(SendProgressInfo progressInfo) {
            notify(37, 0, progressInfo);
        }

        @Override
        public void onStartFtpClient(String params) {
            Logger2.info(TAG, "onStartFtpClient notify.");
            notify(21, 0, params);
        }

        @Override
        public void procAckOfFtpClientProgress(String param) {
            Logger2.info(TAG, "procAckOfFtpClientProgress notify");
            notify(24, 0, param);
        }

        @Override
        public void procAckOfFtpServerNotice(String param) {
            Logger2.info(TAG, "procAckOfFtpServerNotice notify");
            notify(23, 0, param);
        }

        @Override
        public void procAckOfFtpClientStartTran(String param) {
            Logger2.info(TAG, "procAckOfFtpClientStartTran notify");
            notify(38, 0, param);
        }

        @Override
        public void onCancelCloneConfirmed() {
            Logger2.info(TAG, "onCancelCloneConfirmed notify");
            notify(11, 0, null);
        }

        @Override
        public void onRecvCancelClone() {
            Logger2.info(TAG, "onRecvCancelClone notify");
            notify(10, 0, null);
        }

        @Override
        public void onAckCapacityInfo() {
            Logger2.info(TAG, "onAckCapacityInfo notify");
            notify(34, 0, null);
        }

        @Override
        public void onRecvQueryAppRiskInfo(ArrayList<AppRiskInfoQuery> appRiskInfoList) {
            Logger2.info(TAG, "onRecvQueryAppRiskInfo notify");
            notify(31, 0, appRiskInfoList);
        }

        @Override
        public void onRestartDftpServer(String params) {
            Logger2.info(TAG, "[DftpState] onRestartDftpServer notify");
            notify(42, 0, params);
        }

        @Override
        public void onConnectDftpServerChannel(String str) {
            notify(39, 0, str);
        }

        @Override
        public void onStartWifi160() {
            Logger2.info(TAG, "onStartWifi160 notify");
            notify(41, 0, null);
        }

        /**
         * The message is obtained with no target Handler; ChangeManager alone decides where it
         * goes, with arg1 set separately because this obtain overload takes none.
         */
        private void notify(int msgId, int param, Object obj) {
            Message notifyMsg = Message.obtain(null, msgId, obj);
            notifyMsg.arg1 = param;
            ChangeManager.getInstance().dispatch(notifyMsg);
        }

        @Override
        public void onRecvStartNewPhoneVerify() {
            Logger2.info(TAG, "onRecvStartNewPhoneVerify notify");
            notify(46, 0, null);
        }

        @Override
        public void onRecvStartNewPhoneCertChain(String dataJson) {
            Logger2.info(TAG, "onRecvStartNewPhoneCertChain notify");
            notify(48, 0, dataJson);
        }

        /**
         * 老机通知新机检查数据
         *
         * @param dataJson 老机发送消息
         */
        @Override
        public void onRecvStartNewPhoneCheck(String dataJson) {
            Logger2.info(TAG, "onRecvStartNewPhoneCheck notify");
            notify(50, 0, dataJson);
        }

        /**
         * 将传输到新机的cloneLogs文件移动到日志目录
         * @param oneFileTransfedInfo 传输完成的文件信息
         */
        private void processCloneLogsFile(OneFileTransfedInfo oneFileTransfedInfo) {
            // An empty or null path is skipped before any File is built.
            if (TextUtils.isEmpty(oneFileTransfedInfo.ftpPath)) {
                return;
            }
            String basePath = FtpServerUtil.getInstance().getInternalBasePath();
            File cloneLogs = new File(basePath + oneFileTransfedInfo.ftpPath);
            // The source is always looked up under the internal base, whatever pathType the entry
            // has.
            if (!isUnderBase(basePath, cloneLogs)) {
                Logger2.warn(TAG, "processCloneLogsFile, src out of base dir");
                return;
            }
            String targetPath = CloneLogFiles.getDir(BackupAppManager.getInstance().getApplication());
            // The move is skipped when the source file is missing or the log directory cannot be
            // determined.
            if (!cloneLogs.exists() || TextUtils.isEmpty(targetPath)) {
                Logger2.warn(TAG, "processCloneLogsFile, src not exist or old dir is fail");
                return;
            }
            // The file keeps its name in the log directory. If File.renameTo fails, the failure is
            // only logged and the file stays where it was.
            File dst = new File(targetPath, cloneLogs.getName());
            if (!cloneLogs.renameTo(dst)) {
                Logger2.warn(TAG, "processCloneLogsFile, rename fail");
            }
        }
    }
}
