/*
 * Runs the old-phone end of a clone session: it connects as a socket client to mServerIp, sends
 * numbered command packets built by the inherited constructPacket and sendData, and turns every
 * socket callback and every decoded command into inner messages through IInnerMsgSender. Those
 * messages come back through procInnerMsg, which routes them through three switch stages to
 * observer callbacks, most of them only while mCurState is STATE_NORMAL. Connection loss drives a
 * small state machine (normal, pre-reconnecting, reconnecting, shutdown) fed by the heartbeat
 * detector, the disconnect and close callbacks and reconnect(). Flags that span the whole session,
 * such as capacity, wallet and account results, are kept in the DataCache and ConnectDataCache
 * singletons, not in this object.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;

import app.quavalix.QuavaLixManager;
import app.quavalix.ChangeManager;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.log.ConfigHelper;
import app.log.Logger;
import config.ConfigPreferences;
import app.context.BackupServiceContext;
import app.crypto.AlgorithmFactory;
import app.crypto.EcdhHandler;
import app.crypto.RandomBytes;
import app.device3.DeviceInfo;
import upper.crypto.UpperEncryptManager;
import app.belbelor.BelbeLorAdapter;
import clone.hwid.HwIdUtil;
import app.json2.JsonUtils;
import app.model.TimedCount;
import app.prefs.NamedPrefs;
import app.reconnect.ReconnectWaiter;
import app.resources.BackupAppManager;
import app.command.data.CmdData;
import app.command.data.SocketBase;
import app.command.data.SocketClient;
import app.data.TemperatureRecorder;
import app.melretec.UsbUtil;
import app.util3.NumberParser;
import util.TimeUtil;
import app.prirafen.WalletCardUtil;
import device.wifi.ConnectDataCache;
import device.wifi.DeviceSerial;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloneProtOldPhone extends CloneProt implements Runnable {
    private static final String TAG = "CloneProtOldPhone";

    /**
     * States held in mCurState: an error disconnect moves NORMAL to PRE_RECONNECTING, the
     * following close event moves it to RECONNECTING, and a failed or refused reconnect ends in
     * SHUTDOWN. Almost every observer callback below fires only in STATE_NORMAL.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PRE_RECONNECTING = 1;
    private static final int STATE_RECONNECTING = 2;
    private static final int STATE_SHUTDOWN = 3;

    /**
     * Inner message ids are posted with mInnerMsgSender.sendInnerMsg and expected back through
     * procInnerMsg. Because procInnerMsg runs every message through both procInnerFirstMsg and
     * procInnerSecondMsg, each id must be unique across all three switch stages, or one message
     * would trigger two handlers.
     */
    private static final int INNER_MSG_SOCKET_CONNECTED = 1000;
    private static final int INNER_MSG_SOCKET_CONNECT_FAILED = 1001;
    private static final int INNER_MSG_SOCKET_DISCONNECTED = 1002;
    private static final int INNER_MSG_SOCKET_CLOSED = 1005;
    private static final String LOCAL_HOST = "127.0.0.1";

    /**
     * Ids for packets received from the new phone; each proc* forwarder posts one of these, with
     * the decoded payload as msg.obj, so the handling runs later in procInnerMsg.
     */
    private static final int INNER_MSG_RECEIVE_SHAKE_HAND = 1007;
    private static final int INNER_MSG_RECEIVE_CAPACITY = 1009;
    private static final int INNER_MSG_RECEIVE_ACK_START_CLONE = 1010;
    private static final int INNER_MSG_RECEIVE_ACK_ALL_FILE_TRANSFERRED = 1013;
    private static final int INNER_MSG_RECEIVE_CANCEL_CLONE = 1014;
    private static final int INNER_MSG_RECEIVE_CANCEL_CLONE_CONFIRMED = 1015;
    private static final int INNER_MSG_RECEIVE_GET_NEW_APK = 1017;
    private static final int INNER_MSG_RECEIVE_FTP_SERVER_NOTICE = 1018;
    private static final int INNER_MSG_RECEIVE_FTP_CLIENT_PROGRESS = 1019;
    private static final int INNER_MSG_HEARTBEAT_TIMEOUT = 1021;
    private static final int INNER_MSG_RECEIVE_STORAGE_AVAILABLE = 1022;
    private static final int INNER_MSG_RECEIVE_PWD_CHECK_INFO = 1023;
    private static final int INNER_MSG_RECEIVE_APP_RISK_INFO = 1024;
    private static final int INNER_MSG_RECEIVE_UNCOMPLETED_TASK = 1025;
    private static final int INNER_MSG_RECEIVE_FTP_CLIENT_START = 1026;
    private static final int INNER_MSG_RECEIVE_RESPONSE_DFTP_CHANNEL = 1027;
    private static final int INNER_MSG_RECEIVE_RESPONSE_RESTART_DFTP_SERVER = 1028;
    private static final int INNER_MSG_RECEIVE_ACK_SWITCH_DH_KEY = 1029;
    private static final int INNER_MSG_RECEIVE_SWITCH_HI_CHAIN_AUTH_ID = 1030;
    private static final int INNER_MSG_RECEIVE_DEVICE_AUTH = 1031;
    private static final int INNER_MSG_ONE_MODULE_RESTORE_DONE = 1032;
    private static final int INNER_MSG_NEW_PHONE_VERIFY_RESULT = 1033;
    private static final int INNER_MSG_VERIFY_NEW_PHONE_CERTS = 1034;
    private static final int INNER_MSG_NEW_PHONE_CHECK_RESULT = 1035;
    private static final int INNER_MSG_NEW_PHONE_THERMAL_LEVEL = 1036;
    private static final int INNER_MSG_NEW_PHONE_MAPPING_APP = 1037;
    private static final int INNER_MSG_NEW_PHONE_HWID_INFO = 1038;
    private static final int INNER_MSG_RECEIVE_HWID = 1039;
    private static final int INNER_MSG_RECEIVE_QRCODE = 1040;
    private static final int INNER_MSG_RESULT_LOGIN_HWID = 1041;
    private static final int INNER_MSG_RETRY_RECEIVE_QRCODE = 1042;
    private static final int INNER_MSG_RESULT_CONNECT_NETWORK = 1043;
    private static final int INNER_MSG_RESULT_PRIVATE_SPACE = 1044;
    private static final int INNER_MSG_NEW_PHONE_DH_APP = 1045;
    private static final int INNER_MSG_RECEIVE_NEW_PHONE_WALLET = 1046;
    private static final int INNER_MSG_RECEIVE_NEW_PHONE_HOTSPOT = 1047;
    private static final int INNER_MSG_NEW_PHONE_DH_ABROAD_APP = 1048;

    /**
     * reconnect() polls the new client at most 20 times with SLEEP_TIME between polls, so a
     * reconnect attempt gives up after about 20 × 3000 ms = 60 seconds.
     */
    private static final int RECONNECT_TIMES = 20;

    /**
     * MESSAGE_DELAY is how long sendAllFileTransferred waits for the peer's ack before finishing
     * locally; SLEEP_TIME is the pause before a reconnect starts and between reconnect polls.
     */
    private static final int MESSAGE_DELAY = 3000;
    private static final int SLEEP_TIME = 3000;

    private static final int INITIAL_CAPACITY = 16;

    /**
     * Length of the random nonce string that shakeHand feeds into both auth hashes.
     */
    private static final int RANDOM_STRING_LENGTH = 32;

    // 心跳检测类对象
    private MyHeartBeatDetector mHeartBeatDetector = new MyHeartBeatDetector();

    /**
     * mObserver is never null because the constructor puts a CloneProtPhoneObserver in its place,
     * so calls on it need no check; mInnerMsgSender may be null and most of its uses test for
     * that.
     */
    private final ICloneProtOldPhoneObserver mObserver;
    private final IInnerMsgSender mInnerMsgSender;
    /**
     * mClientInfo goes into the handshake packet built in shakeHand; mServerIp is the host of
     * every SocketClient created by startClient and reconnect.
     */
    private final CloneProtDataDefine.ClientInfo mClientInfo;
    private final String mServerIp;

    // 当前连接状态
    private int mCurState;

    // 标记是否正在取消
    private boolean mFlagCanceling;

    // 标记是否接收到拷贝大小
    private boolean mFlagReceiveCapacity;

    // 标记是否放弃连接
    private boolean mAbortReconnectingFlag;

    // FlagReconnect为true表示重连
    private boolean mReconnectFlag = true;

    /**
     * TempPwd taken from the last password-check packet; it is the payload of
     * INNER_MSG_RECEIVE_PWD_CHECK_INFO, so the observer sees it only once the chosen key setup
     * path has finished.
     */
    private String mTempKey;
    /**
     * The peer's isPrivateSpace flag, compared in isInSameSpace with the local
     * ConfigHelper.isPrivateSpace().
     */
    private boolean mIsPrivateSpace;

    /**
     * Set true by run() and cleared by startReconnect; shutdown() closes the socket itself only
     * while this is true and otherwise only reports onShutdown to the observer.
     */
    private boolean mIsSocketClientRunning = false;

    /**
     * Set once this cable client has asked the new phone to close its socket (the link went over
     * to Wi-Fi): the end of that socket is no news for the client now in charge.
     */
    private boolean mUsbSocketClosing = false;

    /**
     * Starts in STATE_NORMAL with no socket; nothing connects until run() or startClient() is
     * called.
     */
    public CloneProtOldPhone(ICloneProtOldPhoneObserver observer, IInnerMsgSender sender,
            CloneProtDataDefine.ClientInfo info, String serverIp) {
        mObserver = observer == null ? new CloneProtPhoneObserver() : observer;
        mInnerMsgSender = sender;
        mClientInfo = info;
        mServerIp = serverIp;
        mCurState = STATE_NORMAL;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // 发动给NEW手机命令
    /////////////////////////////////////////////////////////////////////////////////
    /**
     * 取消复制
     */
    public void cancelClone() {
        // mFlagCanceling is never reset inside this class, so after the first cancel, whether sent
        // here or received in procMsgReceiveCancelClone, further calls only log, and heartbeat
        // timeouts and error disconnects no longer start a reconnect.
        if (mFlagCanceling) {
            Logger.info(TAG, "want to send clone data but now status is canceling");
        } else {
            Logger.info(TAG, "send CANCEL_CLONE message to new phone");
            mFlagCanceling = true;
            String cacnelCloneMsg = constructPacket(12002, "");
            sendData(cacnelCloneMsg, true);
        }
    }

    /**
     * A null result is logged and dropped; otherwise the result object itself is handed to
     * constructPacket, not a JSON string as most senders here pass.
     */
    public void finalUpgradeResult(CloneProtDataDefine.QuavaLixFinalResult result) {
        if (result == null) {
            Logger.error(TAG, "finalUpgradeResult result = null.");
            return;
        }

        String cmdData = constructPacket(12023, result);
        sendData(cmdData, true);
    }

    public void sendOneFileTransferProgress(CloneProtDataDefine.OneFileTransfProgress progress) {
        if (progress == null) {
            Logger.error(TAG, "sendOneFileTransferProgress progress = null.");
            return;
        }

        // The progress object serializes itself through convertToJson; the packet is sent with
        // false as sendData's second argument, like the other progress packets.
        String content = progress.convertToJson().toString();
        String cmdData = constructPacket(30003, content);
        sendData(cmdData, false);
    }

    /**
     * 发送单个文件复制完成信息
     *
     * @param info 单个文件复制完成信息
     */
    public void sendOneFileTransferred(CloneProtDataDefine.OneFileTransfedInfo info) {
        String content = CloneProtOldPhoneUtil.packOneFileTransfedInfo(info);
        String cmdData = constructPacket(30001, content);
        sendData(cmdData, false);
    }

    public void sendOneDataItemTransfStart(String module) {
        // A failed put is only logged, and the packet is still sent with whatever the object
        // holds, in the worst case "{}".
        JSONObject json = new JSONObject();
        try {
            json.put("module", module);
        } catch (JSONException ex) {
            Logger.error(TAG, "sendOneDataItemTransfStart JSONException");
        }
        sendData(constructPacket(30004, json.toString()), true);
    }

    public void ftpServerNotice(String content) {
        String cmdData = constructPacket(12021, content);
        sendData(cmdData, true);
    }

    public void ftpClientProgress(String content) {
        String cmdData = constructPacket(12022, content);
        sendData(cmdData, false);
    }

    /**
     * The file count travels as decimal text, so 12 files are sent as the string "12".
     */
    public void ftpClientStartTran(int fileNum) {
        String content = String.valueOf(fileNum);
        String cmdData = constructPacket(12024, content);
        sendData(cmdData, false);
    }

    public void getUpgradeApk(String content) {
        String cmdData = constructPacket(10005, content);
        sendData(cmdData, true);
    }

    /**
     * 准备复制文件
     */
    public void startClone(CloneProtDataDefine.CloneDataInfo info) {
        if (info == null) {
            Logger.error(TAG, "startClone info = null.");
            return;
        }

        String content = CloneProtOldPhoneUtil.packCloneDataInfo(info);
        String cmdData = constructPacket(21001, content);
        sendData(cmdData, true);
    }

    /**
     * An absent CapacityInfo is sent as an empty payload; after sending, the link state of the
     * current client is reset.
     */
    public void sendPasswordCheckOk(CapacityInfo info) {
        Logger.info(TAG, "Send password check ok!");
        sendData(constructPacket(10004, info != null ? info.packToJson() : ""), true);
        // mSocket may be null or another SocketBase type; only a SocketClient has resetLinkState,
        // so in any other case that step is skipped.
        SocketClient socketClient = null;
        if (mSocket instanceof SocketClient) {
            socketClient = (SocketClient) mSocket;
        }
        if (socketClient != null) {
            socketClient.resetLinkState();
        }
    }

    public void sendDeviceAuth(String content) {
        Logger.debug(TAG, "[BelbeLor], sendDeviceAuth");
        sendData(constructPacket(1004, content), false);
    }

    public void sendInnerReceivePwdCheckInfo() {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_PWD_CHECK_INFO, 0, mTempKey);
        }
    }

    /**
     * The incoming capacity JSON is passed as procCapacityInfo's first argument and isReconnnect
     * becomes its isNetRequest, always with an empty account uid. Example: with backup disabled
     * and no Wi-Fi switch, the account-provider and clone-support checks decide isRequestClone and
     * the network status is updated; in any other case isRequestClone is false and the network
     * status is left alone.
     */
    public void processCapabilityInfo(String data, boolean isReconnnect) {
        // The account checks and the network status update are done only when backup is disabled
        // and no Wi-Fi switch is in progress.
        if (!DataCache.getInstance().isBackupEnabled() && !ConnectDataCache.getInstance().isWifiSwitching()) {
            boolean isHwidExist = BackupUtils.isProviderInstalled(BackupServiceContext.getContext(),
                    "content://com.huawei.hwid.backup.provider");
            boolean isSupportCloneHwid = HwIdUtil.isCloneSupported(BackupServiceContext.getContext());
            Logger.infoValues(TAG, "isHwidExist: ", isHwidExist, " isSupportCloneHwid: ", isSupportCloneHwid);
            procCapacityInfo(data, isHwidExist && isSupportCloneHwid, isReconnnect, "", true);
        } else {
            procCapacityInfo(data, false, isReconnnect, "", false);
        }
    }

    /**
     * userName is really the capacity JSON from the new phone. The method caches it, parses it
     * into a CapacityInfo, stores the FTP info, works out the wallet and account flags in
     * DataCache, and finally lets cloneWalletCall choose the next step. A parse failure inside the
     * try block only skips the flag updates; cloneWalletCall still runs.
     */
    private void procCapacityInfo(String userName, boolean isRequestClone, boolean isNetRequest,
                                 String newPhoneAccountUid, boolean isSetNewPhoneNetworkStatus) {
        String json = userName;
        // Cached only the first time, while the stored name is empty; requestContinueStartClone
        // later replays this exact string, so later capacity packets do not replace it.
        if (TextUtils.isEmpty(DataCache.getInstance().getUserName())) {
            DataCache.getInstance().setUserName(json);
        }

        // unpackCapacityInfo returns null only for a null string, so a null packet stops here
        // before any flag or FTP info changes.
        CapacityInfo info = unpackCapacityInfo(json);
        if (info == null) {
            Logger.error(TAG, " info is null.");
            return;
        }

        // setFtpInfo is inherited; it receives the parsed capacity before any branch below.
        setFtpInfo(info);

        Logger.infoValues(TAG, "hwid process: ", isRequestClone, "--", isNewPhoneSingle(json), "--",
                BackupUtils.isBackupAccountSet(BackupServiceContext.getContext()),
                "--", BackupUtils.isSyncEnabled(BackupServiceContext.getContext()),
                "--", isSetNewPhoneNetworkStatus);

        // cloneWalletCall also updates the network status on its net-request path, so a call with
        // both flags set does it twice.
        if (isSetNewPhoneNetworkStatus) {
            setNewPhoneNetworkStatus(json);
        }

        // The same JSON is parsed again here as a JSONObject, independent of the CapacityInfo
        // parse above.
        try {
            JSONObject obj = new JSONObject(json);
            // A uid passed in (from requestContinueStartClone) wins over the packet's
            // newPhoneAccountUid field.
            newPhoneAccountUid = isNewPhoneLoginHwid(obj, newPhoneAccountUid);
            boolean isNewPhoneInstallWallet = JsonUtils.getBoolean(obj, "newPhoneIsInstallWallet");
            boolean isNewPhoneOobe = JsonUtils.getBoolean(obj, "isFromOobeAllClone");
            // The version codes arrive as strings and are turned into ints with parseIntSafely
            // before being stored in DataCache.
            int walletVersionGate = NumberParser.parseIntSafely(
                    JsonUtils.getString(obj, "newPhoneWalletVersionCode"));
            DataCache.getInstance().setVersionGate(walletVersionGate);
            int appCloneVersionCode = NumberParser.parseIntSafely(
                    JsonUtils.getString(obj, "newPhoneCloneVersionCode"));
            DataCache.getInstance().setAppCount(appCloneVersionCode);
            boolean isNewPhoneCloneSupportWallet = JsonUtils.getBoolean(obj, "newPhoneCloneIsSupportWallet");
            boolean isNewPhoneWalletSupport = JsonUtils.getBoolean(obj, "newPhoneWalletIsSupport");
            boolean isSupportStaApCoexist = JsonUtils.getBoolean(obj, "isSupportStaApCoexist");
            boolean isFromOobe = JsonUtils.getBoolean(obj, "isFromOobeAllClone");
            DataCache.getInstance().setTransferNotice(isFromOobe);
            // The flag set through setMusicSync is true only when both phones have the wallet
            // package installed, both support wallet migration, the new phone's clone supports the
            // wallet with shared settings on, and the new phone reports isSingleFrame.
            DataCache.getInstance()
                    .setMusicSync(isPhoneInstallWallet(isNewPhoneInstallWallet)
                            && isPhoneWalletSupport(isNewPhoneWalletSupport)
                            && isCloneSupportWallet(isNewPhoneCloneSupportWallet)
                            && isNewPhoneSingle(json));

            // The uid stored under getTargetPackage is treated as the old phone's account uid and
            // compared with the new phone's in isShowWalletCard.
            String oldPhoneAccountUid = DataCache.getInstance().getTargetPackage();
            Logger.infoValues(TAG, "procCapacityInfo accountUid is ", oldPhoneAccountUid);
            boolean isShowWalletHwidUser = isShowWalletCard(oldPhoneAccountUid, newPhoneAccountUid, isNewPhoneOobe);
            Logger.infoValues(TAG, "showWallet isNewPhoneWalletSupport is ", isNewPhoneWalletSupport);
            Logger.infoValues(TAG, "showWallet isNewPhoneCloneSupportWallet is ", isNewPhoneCloneSupportWallet);
            Logger.infoValues(TAG, "showWallet isNewPhoneOobe is ", isNewPhoneOobe);
            Logger.infoValues(TAG, "showWallet isAgreeWallet is ", DataCache.getInstance().isSharedSettings());
            Logger.infoValues(TAG, "showWallet isNewPhoneSingle is ", isNewPhoneSingle(json));
            Logger.infoValues(TAG, "showWallet isSupportStaApCoexist is ", isSupportStaApCoexist);
            boolean isInPrivacyMode = ConfigHelper.isChildUser()
                    || ConfigHelper.isPrivacyModeOn(BackupServiceContext.getContext());
            Logger.infoValues(TAG, "showWallet isChildUserOrPrivacy is ", isInPrivacyMode);
            // External data support needs the account test from isShowWalletCard, the three wallet
            // pair checks and isSupportPriraFen, where the account result is passed again as
            // isLoginHwid; any false gives false.
            if (isShowWalletHwidUser && isPhoneInstallWallet(isNewPhoneInstallWallet)
                    && isPhoneWalletSupport(isNewPhoneWalletSupport)
                    && isCloneSupportWallet(isNewPhoneCloneSupportWallet) && isSupportPriraFen(json,
                    isSupportStaApCoexist, isInPrivacyMode, isShowWalletHwidUser)) {
                DataCache.getInstance().setExternalDataSupport(true);
            } else {
                DataCache.getInstance().setExternalDataSupport(false);
            }
        } catch (JSONException exp) {
            Logger.error(TAG, "new phone 20001 msg parse error");
        } catch (Exception exp) {
            Logger.error(TAG, "new phone 20001 msg parse error exception");
        }
        // Runs after the try block whatever happened in it, with the CapacityInfo parsed above.
        cloneWalletCall(userName, isRequestClone, isNetRequest, info);
    }

    /**
     * Returns true when the old uid is set, the new phone is not in OOBE and sync is on, and
     * either the new uid is empty with auto update off or both uids match. The second block then
     * overrides: with sync on and two different non-empty uids, e.g. "A" and "B", file sharing is
     * turned off and true is returned even in OOBE. Example: "A" and "A" gives true with file
     * sharing on; an empty old uid gives false.
     */
    private boolean isShowWalletCard(String oldPhoneAccountUid, String newPhoneAccountUid, boolean isNewPhoneOobe) {
        Logger.infoValues(TAG, "procCapacityInfo newPhoneAccountUid is ", newPhoneAccountUid);
        boolean isShowWalletHwidUser = false;
        if (!TextUtils.isEmpty(oldPhoneAccountUid) && !isNewPhoneOobe && BackupUtils
                .isSyncEnabled(BackupServiceContext.getContext())) {
            if (TextUtils.isEmpty(newPhoneAccountUid) && !DataCache.getInstance().isAutoUpdate()) {
                isShowWalletHwidUser = true;
            } else if (oldPhoneAccountUid.equals(newPhoneAccountUid)) {
                isShowWalletHwidUser = true;
            } else {
                isShowWalletHwidUser = false;
            }
        }
        // Reset to true on every call so that a result from an earlier capacity packet does not
        // linger.
        DataCache.getInstance().setFileSharing(true);
        if (BackupUtils.isSyncEnabled(BackupServiceContext.getContext()) && !TextUtils.isEmpty(oldPhoneAccountUid)
                &&
                !TextUtils.isEmpty(newPhoneAccountUid) && !oldPhoneAccountUid.equals(newPhoneAccountUid)) {
            DataCache.getInstance().setFileSharing(false);
            isShowWalletHwidUser = true;
        }

        Logger.infoValues(TAG, "showWallet isShowWalletHwid is ", isShowWalletHwidUser);
        return isShowWalletHwidUser;
    }

    /**
     * Both sides must support wallet migration: the new phone's flag from the packet and the local
     * WalletCardUtil check.
     */
    private boolean isPhoneWalletSupport(boolean isNewPhoneWalletSupport) {
        boolean isOldPhoneWalletSupport = WalletCardUtil.isWalletMigrationSupported();
        Logger.infoValues(TAG, "showWallet isOldPhoneWalletSupport is ", isOldPhoneWalletSupport);
        return isNewPhoneWalletSupport && isOldPhoneWalletSupport;
    }

    /**
     * Both phones must have the wallet package named here installed.
     */
    private boolean isPhoneInstallWallet(boolean isNewPhoneWalletInstalled) {
        boolean isOldPhoneWalletInstalled = BackupUtils
                .isPackageInstalled(BackupServiceContext.getContext().getPackageManager(), "com.huawei.wallet");
        Logger.infoValues(TAG, "showWallet isOldPhoneInstallWallet is ", isOldPhoneWalletInstalled);
        return isOldPhoneWalletInstalled && isNewPhoneWalletInstalled;
    }

    /**
     * Needs the new phone's clone to support the wallet and the shared-settings flag in DataCache.
     */
    private boolean isCloneSupportWallet(boolean isNewPhoneCloneSupportWallet) {
        return isNewPhoneCloneSupportWallet && DataCache.getInstance().isSharedSettings();
    }

    /**
     * True only when the new phone is single frame and supports STA/AP coexistence, the local user
     * is neither a child user nor in privacy mode, and the account test passed.
     */
    private boolean isSupportPriraFen(String json, boolean isSupportStaApCoexist, boolean isChildUsers,
            boolean isLoginHwid) {
        boolean isClone = isNewPhoneSingle(json) && isSupportStaApCoexist && !isChildUsers && isLoginHwid;
        return isClone;
    }

    /**
     * Picks the passed uid if it is non-empty, otherwise the packet's newPhoneAccountUid; either
     * way the bundle flag records whether the chosen uid is non-empty.
     */
    private String isNewPhoneLoginHwid(JSONObject obj, String accountUid) {
        String newPhoneAccountUid = accountUid;
        if (TextUtils.isEmpty(newPhoneAccountUid)) {
            newPhoneAccountUid = JsonUtils.getString(obj, "newPhoneAccountUid");
            DataCache.getInstance().setBundleSupported(!TextUtils.isEmpty(newPhoneAccountUid));
        } else {
            DataCache.getInstance().setBundleSupported(!TextUtils.isEmpty(newPhoneAccountUid));
        }
        return newPhoneAccountUid;
    }

    /**
     * 数据复制完毕
     */
    public void sendAllFileTransferred() {
        // Builds and sends the completion packet with the transfer stats taken from
        // saveAllFileTransInfo.
        String cmdData = saveAllFileTransInfo();
        sendData(cmdData, true);
        // With the new-phone feature on, the data-PMS flag set here makes
        // procMsgSocketDisconnected ignore disconnects and lets completion be reported outside
        // STATE_NORMAL.
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            DataCache.getInstance().setDataPmsSupported(true);
            // The no-argument Handler binds to the calling thread's Looper, so this method has to
            // be called on a thread that has one.
            Handler handler = new Handler();
            // 新机未及时确认时本地处理复制完成
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    if (!DataCache.getInstance().isTwinAppSupported()) {
                        Logger.info(TAG, "sendAllFileTransferred not receive message");
                        procAckOfAllFileTransfed();
                    }
                }
            };
            // After 3000 ms the fallback finishes the transfer locally unless the peer's ack,
            // which sets the twin-app flag in procTransMsg, arrived first.
            handler.postDelayed(run, MESSAGE_DELAY);
        }
    }

    /**
     * Stores the file counter in the deviceInfo preferences first, then reads trans_time and
     * total_size from the same preferences; 120 files give a payload of the form
     * {"trans_time":…,"total_size":…,"file_count":120}.
     */
    private String saveAllFileTransInfo() {
        long counter = DataCache.getInstance().getCounter();
        ConfigPreferences preferences = new NamedPrefs("deviceInfo");
        preferences.putLong("file_count", counter);
        JSONObject json = new JSONObject();
        try {
            json.put("trans_time", preferences.getLong("trans_time"));
            json.put("total_size", preferences.getLong("total_size"));
            json.put("file_count", counter);
        } catch (JSONException ex) {
            Logger.error(TAG, "put done value err.");
        }
        return constructPacket(31001, json.toString());
    }

    /**
     * Parses the JSON afresh on each call; malformed input logs and gives false, so a bad packet
     * counts as not single frame.
     */
    private boolean isNewPhoneSingle(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            return JsonUtils.getBoolean(obj, "isSingleFrame");
        } catch (JSONException exp) {
            Logger.error(TAG, "[parseJsonContent] catch JSONException");
        } catch (NumberFormatException exp) {
            Logger.error(TAG, "[parseJsonContent] catch NumberFormatException");
        }
        return false;
    }

    /**
     * Same pattern for isSupportAccountSync: false on any parse error.
     */
    private boolean isNewPhoneSupportHwid(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Logger.verboseValues(TAG, "isNewPhoneSupportHwid: ", JsonUtils.getBoolean(obj, "isSupportAccountSync"));
            return JsonUtils.getBoolean(obj, "isSupportAccountSync");
        } catch (JSONException exp) {
            Logger.error(TAG, "[parseJsonContent] catch JSONException");
        } catch (NumberFormatException exp) {
            Logger.error(TAG, "[parseJsonContent] catch NumberFormatException");
        }
        return false;
    }

    /**
     * Same pattern for isSupportWalletCardSync: false unless the field parses as true.
     */
    private boolean isNewPhoneSupportWalletCard(String json) {
        boolean isSupport = false;
        try {
            JSONObject obj = new JSONObject(json);
            isSupport = JsonUtils.getBoolean(obj, "isSupportWalletCardSync");
            Logger.verboseValues(TAG, "isNewPhoneSupportWalletCard: ", isSupport);
        } catch (JSONException exp) {
            Logger.error(TAG, "isNewPhoneSupportWalletCard catch JSONException");
        } catch (NumberFormatException exp) {
            Logger.error(TAG, "isNewPhoneSupportWalletCard catch NumberFormatException");
        }
        return isSupport;
    }

    /**
     * Chooses what follows the capacity packet. A net request marks the session archived, updates
     * the network status and posts the HWID request. Otherwise an eligible account clone posts the
     * HWID request; with external data supported, auto update off and compression off, the agent
     * asks for a network connection; failing both, the capacity is acknowledged with 20002 and
     * posted to the observer.
     */
    private void cloneWalletCall(String userName, boolean isRequestClone, boolean isNetRequest, CapacityInfo info) {
        String json = userName;
        // The net-request path returns early, so auto restore is not recomputed there.
        if (isNetRequest) {
            DataCache.getInstance().setArchived(true);
            setNewPhoneNetworkStatus(json);
            Logger.info(TAG, " request hwid page");
            if (mInnerMsgSender != null) {
                mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_HWID, 0, json);
            }
            return;
        }

        // Auto restore needs every account condition: provider installed, clone supported,
        // single-frame new phone, backup account set, sync on and account sync supported by the
        // new phone.
        boolean isHwidExist = BackupUtils.isProviderInstalled(BackupServiceContext.getContext(),
                "content://com.huawei.hwid.backup.provider");
        boolean isSupportCloneHwid = HwIdUtil.isCloneSupported(BackupServiceContext.getContext());
        boolean isHwidInNewPhone = isHwidExist && isSupportCloneHwid
                && isNewPhoneSingle(json) && BackupUtils.isBackupAccountSet(BackupServiceContext.getContext())
                && BackupUtils.isSyncEnabled(BackupServiceContext.getContext())
                && isNewPhoneSupportHwid(json);
        DataCache.getInstance().setAutoRestore(isHwidInNewPhone);
        Logger.infoValues(TAG, "procCapacityInfo hasNetRequest: ", DataCache.getInstance().isCompressEnabled(),
                " isRequestClone: ", isRequestClone);

        // The archived flag set here and above makes procMsgHeartBeatTimeout cancel the account
        // clone on a heartbeat timeout.
        if (isRequestClone && isNewPhoneSingle(json) && BackupUtils
                .isBackupAccountSet(BackupServiceContext.getContext()) && BackupUtils
                .isSyncEnabled(BackupServiceContext
                .getContext()) && isNewPhoneSupportHwid(json)) {
            DataCache.getInstance().setArchived(true);
            Logger.info(TAG, " request hwid page");
            if (mInnerMsgSender != null) {
                mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_HWID, 0, json);
            }
        } else if (DataCache.getInstance().isExternalDataSupport() && !DataCache.getInstance().isAutoUpdate()
                && DataCache.getInstance().isCompressEnabled() == false) {
            // The wallet path hands over to the agent instead of acknowledging the capacity, so in
            // this branch no INNER_MSG_RECEIVE_CAPACITY is posted.
            CloneProtOldPhoneAgent.getInstance().procRequestConnectNetwork("isWallet");
        } else {
            // Only this branch leads to procMsgReceiveCapacity, which sets mFlagReceiveCapacity;
            // until then an error disconnect shuts the link down instead of resuming.
            String cmdData = constructPacket(20002, "");
            sendData(cmdData, false);

            if (mInnerMsgSender != null) {
                mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_CAPACITY, 0, info);
            }
        }
    }

    /**
     * Wraps msgData in a Message with what = msgId and arg1 = errorCode and dispatches it through
     * ChangeManager; every call in this class passes id 40, code 0 and null.
     */
    private void notify(int msgId, int errorCode, Object msgData) {
        Message msg = Message.obtain(null, msgId, msgData);
        msg.arg1 = errorCode;
        ChangeManager.getInstance().dispatch(msg);
    }

    /**
     * Handles the transfer-phase commands and returns false for any other code, so
     * onReceiverCommonPacket moves on to procOtherCmd.
     */
    private boolean procTransMsg(int cmd, String packet) {
        boolean isDone = true;
        switch (cmd) {
            // With the new-phone feature on, the payload is stored as the new phone's self name
            // before the ack is posted; without it the payload is ignored.
            case 21002:
                boolean singleFrame = DataCache.getInstance().isNewPhoneFeatureEnabled();
                Logger.debugValues(TAG, "[isSingleFrame]: newPhoneSingleFrame", singleFrame);
                if (singleFrame) {
                    procAckOfStartClone(packet);
                } else {
                    procAckOfStartClone();
                }
                break;
            case 30002:
                procAckOfOneFileTransferred();
                break;
            case 31002:
                // Setting the twin-app flag first stops the fallback queued by
                // sendAllFileTransferred from finishing a second time.
                DataCache.getInstance().setTwinAppSupported(true);
                procAckOfAllFileTransfed();
                break;
            case 12022:
                procFtpClientProgress(packet);
                break;
            case 12024:
                procFtpClientStartTran(packet);
                break;
            case 20008:
                procSaveNewPhoneTemperature(packet);
                break;

            default:
                isDone = false;
                break;
        }
        return isDone;
    }

    /**
     * The payload must be a plain decimal int: "38" is stored as TimedCount(1, 38), while "38.5"
     * or "" throws NumberFormatException, which is logged only at verbose level.
     */
    private void procSaveNewPhoneTemperature(String value) {
        try {
            int temperature = Integer.parseInt(value);
            Logger.infoValues(TAG, "start procSaveNewPhoneTemperature :", temperature);
            TemperatureRecorder recorder = new TemperatureRecorder(BackupAppManager.getInstance().getApplication());
            recorder.insert(new TimedCount(1, temperature));
            Logger.infoValues(TAG, "procSaveNewPhoneTemperature:", temperature);
        } catch (NumberFormatException e) {
            Logger.verboseValues(TAG, "procSaveNewPhoneTemperature:", e.getMessage());
        }
    }

    /**
     * Second dispatch stage for commands that procTransMsg did not take; codes not listed go on to
     * procSecOtherCmd. A new code must be added to one stage only, because the first match wins.
     */
    private void procOtherCmd(int cmd, String packet, String json) {
        Logger.warnValues(TAG, "onReceiver cmd: ", cmd);
        switch (cmd) {
            case 20006:
                procAppRiskInfo(packet);
                break;
            case 12002:
                procCancelClone();
                break;
            case 12001:
                procAckOfCancelClone();
                break;
            case 10005:
                procAckOfGetNewApk(packet);
                break;
            case 10003:
                procPasswordCheckInfo(packet);
                break;
            case 20001:
                // Passes false as the reconnect flag, so cloneWalletCall takes the normal path and
                // not the net-request branch.
                processCapabilityInfo(packet, false);
                break;
            case 20004:
                procStorageAvailable(packet);
                break;
            case 20018:
                procNewPhoneVerify(packet);
                break;
            case 20020:
                procVerifyNewPhoneCertChain(packet);
                break;
            case 20022:
                procNewPhoneCheck(packet);
                break;
            case 20302:
                procHotspot(packet);
                break;
            case 12021:
                procFtpServerNotice(packet);
                break;
            case 20007:
                procUncompletedTask(packet);
                break;
            default:
                procSecOtherCmd(cmd, packet, json);
                break;
        }
    }

    /**
     * Last dispatch stage; the payloads are mostly forwarded as inner messages unchanged.
     */
    private void procSecOtherCmd(int cmd, String packet, String json) {
        switch (cmd) {
            case 20010:
                procResponseConnectDftpChannel(packet);
                break;
            case 20013:
                procResponseRestartDftpServer(packet);
                break;
            case 20015:
                procOneModuleRestoreDone(packet);
                break;
            case 20023:
                procNewPhoneThermalLevel(packet);
                break;
            case 20102:
                procResultConnectNetwork(packet);
                break;
            case 20106:
                procResultAccountQrcode(packet);
                break;
            case 20108:
                procResultLoginHwid(packet);
                break;
            case 20110:
                procResultRetryAccountQrcode(packet);
                break;
            case 20202:
                procNewPhoneWallet(packet);
                break;
            case 1002:
                procAckSwitchDhKey(packet);
                break;
            case 1003:
                procSwitchBelbeLorId(packet);
                break;
            case 1004:
                procDeviceAuth(packet);
                break;
            // An unknown code still counts as handled by onReceiverCommonPacket, so it is only
            // logged here with the raw packet.
            default:
                Logger.warnValues(TAG, "onReceiverCommonPacket recv unknown data: ", json);
                break;
        }
    }

    /**
     * The order is fixed. The cipher is reset, TempPwd is stored, and the private-space match is
     * checked. Then the flow picks one of three paths: no encryption, BelbeLor, or the low-version
     * or ECDH key setup. A missing TempPwd throws, and nothing is forwarded.
     */
    private void procPasswordCheckInfo(String packet) {
        // The cipher is reset before parsing, so it is reset even when the packet later fails to
        // parse.
        AlgorithmFactory.resetCipher(BackupServiceContext.getContext());
        try {
            JSONObject obj = new JSONObject(packet);
            mTempKey = obj.getString("TempPwd");
            // A private-space mismatch has already been posted by isInSameSpace; the password info
            // is then never forwarded.
            if (!isInSameSpace(obj)) {
                return;
            }
            // With no EncryptType the info is forwarded at once, with socket encryption left
            // untouched.
            if (!obj.has("EncryptType")) {
                sendInnerReceivePwdCheckInfo();
                return;
            }
            int encryptType = obj.getInt("EncryptType");
            // The lowest bit must be set: 3 (binary 11) goes on, while 2 (binary 10) is rejected
            // and nothing is forwarded.
            if ((encryptType & 1) == 0) {
                Logger.error(TAG, "encrypt flag value is wrong");
                return;
            }
            UpperEncryptManager.getInstance().setEncryptSocket(true);
            UpperEncryptManager.getInstance().onPeerFlags(encryptType);
            // With a record count of 5, the key setup is skipped and the info is forwarded
            // directly. shutdown() uses the same test to leave the BelbeLor service connected.
            if (DataCache.getInstance().getRecordCount() == 5) {
                Logger.info(TAG, "go here isBelbeLorReady.");
                sendInnerReceivePwdCheckInfo();
                return;
            }
            // In this path the forward happens later, outside this method, through the BelbeLor
            // exchange of packets 1003 and 1004.
            if (UpperEncryptManager.getInstance().isBelbeLorSwitch()) {
                Logger.info(TAG, "[BelbeLor], use BelbeLor");
                BelbeLorAdapter.getSharedInstance().configureAsNewPhone();
                BelbeLorAdapter.getSharedInstance().setPin(DataCache.getInstance().isMirrorEnabled()
                        ? DeviceSerial.getInstance().getSerialNumber()
                        : ConnectDataCache.getInstance().getDeviceSerial());
                // In the BelbeLor path, nothing is forwarded here. The peer's auth id (1003) and
                // device-auth packets (1004) drive the rest.
                beginSwitchBelbeLorId();
            } else if (UpperEncryptManager.getInstance().isPbkdf2Switch()) {
                // The low-version key is set up at once, so the info can be forwarded right away.
                Logger.info(TAG, "[BelbeLor], use low version type");
                UpperEncryptManager.getInstance().initSocketKeyLowVersion();
                sendInnerReceivePwdCheckInfo();
            } else {
                // The ECDH path forwards only after the peer's 1002 ack reaches receiveAckDhKey
                // and the shared key is installed.
                Logger.info(TAG, "[BelbeLor], use default type");
                beginSwitchKey();
            }
        } catch (JSONException exp) {
            Logger.error(TAG, "procPasswordCheckInfo JSONException");
        }
    }

    /**
     * A packet without isPrivateSpace counts as the same space; otherwise the stored flag must
     * equal the local private-space state.
     */
    private boolean isInSameSpace(JSONObject obj) throws JSONException {
        if (!obj.has("isPrivateSpace")) {
            return true;
        }
        // Stored even when it does not match, so mIsPrivateSpace always holds the last value the
        // peer sent.
        mIsPrivateSpace = obj.getBoolean("isPrivateSpace");
        if (mIsPrivateSpace != ConfigHelper.isPrivateSpace()) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RESULT_PRIVATE_SPACE, 0, null);
            return false;
        }
        return true;
    }

    private void beginSwitchBelbeLorId() {
        Logger.info(TAG, "[BelbeLor], beginSwitchBelbeLorId");
        // NO_WRAP keeps the Base64 text on one line. The peer's id is decoded the same way in
        // receiveSwitchBelbeLorAuthId().
        String authId = Base64.encodeToString(BelbeLorAdapter.getSharedInstance().getSelfId(), Base64.NO_WRAP);
        sendData(constructPacket(1003, authId), false);
    }

    /**
     * Creates a fresh key pair before reading the public key, then sends it wrapped in
     * SwitchKeyContent as command 1001.
     */
    private void beginSwitchKey() {
        Logger.info(TAG, "beginSwitchKey");
        EcdhHandler.getInstance().initDhKey();
        String pubKey = EcdhHandler.getInstance().getMyPublicKey();
        sendData(constructPacket(1001, new SwitchKeyContent(pubKey).convertToString()), false);
    }

    /**
     * The BelbeLor packets and the DH ack are not handled on receipt; they are posted and picked
     * up by receiveDeviceAuth, receiveSwitchBelbeLorAuthId and receiveAckDhKey in procInnerMsg.
     */
    private void procDeviceAuth(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_DEVICE_AUTH, 0, packet);
        }
    }

    private void procSwitchBelbeLorId(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_SWITCH_HI_CHAIN_AUTH_ID, 0, packet);
        }
    }

    private void procAckSwitchDhKey(String packet) {
        Logger.info(TAG, "procAckSwitchDhKey");
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_ACK_SWITCH_DH_KEY, 0, packet);
        }
    }

    /**
     * The task info is filled by parseJsonData and posted to processReceiveUncompletedTask.
     */
    private void procUncompletedTask(String packet) {
        CloneProtDataDefine.UncompleteTaskInfo info = new CloneProtDataDefine.UncompleteTaskInfo();
        info.parseJsonData(packet);
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_UNCOMPLETED_TASK, 0, info);
        }
    }

    /**
     * AppList is required: without it getJSONArray throws and nothing is posted. The mapping, DH
     * and abroad lists are optional and read only with the new-phone feature on. Example:
     * {"AppList":["a","b"]} with the feature off posts only ["a","b"].
     */
    private void procAppRiskInfo(String packet) {
        ArrayList<String> appRiskInfo = new ArrayList<String>(INITIAL_CAPACITY);

        ArrayList<String> appMapping = new ArrayList<String>(INITIAL_CAPACITY);
        ArrayList<String> dhApp = new ArrayList<String>(INITIAL_CAPACITY);

        try {
            JSONObject obj = new JSONObject(packet);
            // A JSONException in a later optional list leaves the risk list already posted, since
            // it is sent before those lists are read.
            JSONArray appArray = obj.getJSONArray("AppList");
            Logger.infoValues(TAG, "new phone app risk list: ", appArray.toString());
            int arrayLen = appArray.length();
            for (int index = 0; index < arrayLen; index++) {
                appRiskInfo.add(appArray.getString(index));
            }
            if (mInnerMsgSender != null) {
                mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_APP_RISK_INFO, 0, appRiskInfo);
            }

            // Without the new-phone feature only the risk list is delivered.
            if (!DataCache.getInstance().isNewPhoneFeatureEnabled()) {
                return;
            }
            if (obj.has("MappingControlList")) {
                appArray = obj.getJSONArray("MappingControlList");
                Logger.verboseValues(TAG, "new phone app mapping: ", appArray.toString());
                arrayLen = appArray.length();
                for (int index = 0; index < arrayLen; index++) {
                    appMapping.add(appArray.getString(index));
                }
                if (mInnerMsgSender != null) {
                    mInnerMsgSender.sendInnerMsg(INNER_MSG_NEW_PHONE_MAPPING_APP, 0, appMapping);
                }
            }

            if (obj.has("EnterDhDirectlyList")) {
                appArray = obj.getJSONArray("EnterDhDirectlyList");
                Logger.verboseValues(TAG, "new phone app donghu: ", appArray.toString());
                arrayLen = appArray.length();
                for (int index = 0; index < arrayLen; index++) {
                    dhApp.add(appArray.getString(index));
                }
                if (mInnerMsgSender != null) {
                    mInnerMsgSender.sendInnerMsg(INNER_MSG_NEW_PHONE_DH_APP, 0, dhApp);
                }
            }

            // The abroad list is read from the same object; its JSONException reaches the catch
            // below.
            procSaveNewPhoneAbroadApp(obj);
        } catch (JSONException e) {
            Logger.error(TAG, "procAppRiskInfo JSONException");
        }
    }

    /**
     * Posts the CjyEnterDhDirectlyList entries only when that key is present; a missing key posts
     * nothing.
     */
    private void procSaveNewPhoneAbroadApp(JSONObject obj) throws JSONException {
        ArrayList<String> abroadApp = new ArrayList<>(INITIAL_CAPACITY);
        if (obj.has("CjyEnterDhDirectlyList")) {
            JSONArray appArray = obj.getJSONArray("CjyEnterDhDirectlyList");
            Logger.verboseValues(TAG, "new phone app abroad app : ", appArray.toString());
            int arrayLen = appArray.length();
            for (int i = 0; i < arrayLen; i++) {
                abroadApp.add(appArray.getString(i));
            }
            if (mInnerMsgSender != null) {
                mInnerMsgSender.sendInnerMsg(INNER_MSG_NEW_PHONE_DH_ABROAD_APP, 0, abroadApp);
            }
        }
    }

    /**
     * Replies 12001 before posting the cancel, so the peer gets its confirmation even if the
     * observer is never told because the state has left NORMAL.
     */
    private void procCancelClone() {
        String cmd = constructPacket(12001, "");
        sendData(cmd, true);
        if (mInnerMsgSender != null) {
            // 发送取消消息
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_CANCEL_CLONE, 0, null);
        }
    }

    /**
     * The handshake codes 80002 and 10002 must be refused by the common parser so that
     * onReceiverShakeHandPacket handles them.
     */
    private boolean checkCmd(int cmd) {
        if (cmd == 80002) {
            return true;
        }
        if (cmd == 10002) {
            return true;
        }

        return false;
    }

    /**
     * Returns false for anything that is not a valid, authenticated command packet, so the caller
     * falls back to the handshake parser. The order matters: handshake commands are rejected
     * first, then the BelbeLor auth check, then decryption and validation. Only a packet that
     * passes all of them is dispatched.
     */
    private boolean onReceiverCommonPacket(String json) {
        CommonPacket packet;
        Gson gson = new Gson();
        try {
            // Gson returns null for an empty document, which is checked next.
            packet = gson.fromJson(json, CommonPacket.class);
            if (packet == null) {
                Logger.error(TAG, " packed is null.");
                return false;
            }

            int cmd = packet.cmd;
            // Returning false hands the raw string to the handshake parser in onSocketRecvData.
            if (checkCmd(cmd) == true) {
                return false;
            }

            // isBelbeLorAuthSuccess is inherited; a refusal here also sends the packet on to the
            // handshake parser, which normally logs it as invalid.
            boolean belbeLorAuthSuccess = isBelbeLorAuthSuccess(packet);
            if (!belbeLorAuthSuccess) {
                Logger.error(TAG, "auth fail, refuse process this message");
                return false;
            }

            // decryptSocketMessage and validSocketMessage are inherited; the decrypted text, not
            // the raw JSON, is what the handlers receive.
            String packetJson = decryptSocketMessage(packet);
            if (!validSocketMessage(packet, packetJson)) {
                return false;
            }
            if (cmd == 30002) {
                Logger.debugValues(TAG, "receiver NewPhone CommonPacket code:", cmd);
            } else {
                Logger.infoValues(TAG, "receiver NewPhone CommonPacket code:", cmd);

            }
            // The transfer-phase commands are tried first; their handlers take the decrypted
            // payload.
            boolean isDone = procTransMsg(cmd, packetJson);
            if (isDone) {
                return true;
            }

            // Returns true even for unknown codes, so a valid but unknown command is never offered
            // to the handshake parser.
            procOtherCmd(cmd, packetJson, json);
            return true;
        } catch (JsonSyntaxException exp) {
            // json解析异常，不做处理。
            Logger.error(TAG, "onReceiverCommonPacket JsonSyntaxException");
            return false;
        }
    }

    /**
     * parseShakeHandPacket is inherited and extracts the handshake JSON; an empty result means the
     * packet is not a handshake.
     */
    private boolean onReceiverShakeHandPacket(String json) {
        // An empty extraction returns false, and onSocketRecvData then logs the packet as invalid.
        String realJson = parseShakeHandPacket(json);
        if (TextUtils.isEmpty(realJson)) {
            return false;
        }

        Gson gson = new Gson();
        ShakeHandPacket shakePacket;
        try {
            shakePacket = gson.fromJson(realJson, ShakeHandPacket.class);
            if (shakePacket == null) {
                Logger.error(TAG, " packet is null.");
                return false;
            }
            // 如果是握手成功信息
            if (shakePacket.checkCmdVal(80002)) {
                // 80002 is the reply to the 80001 packet sent by shakeHand and goes straight to
                // procAckOfShakeHand.
                procAckOfShakeHand(shakePacket);
            } else if (shakePacket.checkCmdVal(10002)) {
                if (shakePacket.checkNameIsNull()) {
                    shakePacket.setClonePackageName();
                    QuavaLixManager.setCancelled(true);
                    procAckOfShakeHand(shakePacket);
                } else {
                    Logger.warn(TAG, "ignore this package data");
                }
            } else {
                Logger.warn(TAG, " recv not shake hand data");
            }
            // Any packet that parsed returns true, even an ignored one, so it is not logged as
            // invalid.
            return true;
        } catch (JsonSyntaxException e) {
            // 转换失败，不做处理。
            Logger.error(TAG, "onReceiverShakeHandPacket exception");
            return false;
        }
    }

    /**
     * First stage of procInnerMsg, covering connection, handshake, key exchange and transfer
     * start; unmatched ids fall through silently because the second stage sees every message too.
     */
    private void procInnerFirstMsg(Message msg) {
        switch (msg.what) {
            case INNER_MSG_SOCKET_CONNECTED:
                procMsgSocketConnected();
                break;
            case INNER_MSG_SOCKET_CONNECT_FAILED:
                socketConnectFailed(msg);
                break;
            case INNER_MSG_SOCKET_CLOSED:
                procMsgSocketClosed();
                break;
            case INNER_MSG_SOCKET_DISCONNECTED:
                procMsgSocketDisconnected(msg.arg1);
                break;
            case INNER_MSG_RECEIVE_SHAKE_HAND:
                receiveShakeHandInfo(msg);
                break;
            case INNER_MSG_RECEIVE_CAPACITY:
                receiveCapacity(msg);
                break;
            case INNER_MSG_RECEIVE_ACK_START_CLONE:
                procMsgReceiveAckStartClone();
                break;
            case INNER_MSG_RECEIVE_GET_NEW_APK:
                receiveNewApk(msg);
                break;
            case INNER_MSG_RECEIVE_FTP_SERVER_NOTICE:
                receiveServerNotice(msg);
                break;
            case INNER_MSG_RECEIVE_FTP_CLIENT_PROGRESS:
                receiveClientProgress(msg);
                break;
            case INNER_MSG_RECEIVE_FTP_CLIENT_START:
                receiveClientStart(msg);
                break;
            case INNER_MSG_RECEIVE_ACK_SWITCH_DH_KEY:
                receiveAckDhKey(msg);
                break;
            case INNER_MSG_RECEIVE_SWITCH_HI_CHAIN_AUTH_ID:
                receiveSwitchBelbeLorAuthId(msg);
                break;
            case INNER_MSG_RECEIVE_DEVICE_AUTH:
                receiveDeviceAuth(msg);
                break;
            case INNER_MSG_RECEIVE_HWID:
                receiveRequestHwid(msg);
                break;
            // No action here; procInnerMsg passes the same message to procInnerSecondMsg next.
            default:
                break;
        }
    }

    /**
     * These wrappers check msg.obj against the expected type and drop a message of any other type
     * without a log.
     */
    private void receiveRequestHwid(Message msg) {
        if (msg.obj instanceof String) {
            procMsgReceiveHwid((String) msg.obj);
        }
    }

    /**
     * Stops when the payload is not a String or Gson returns null; the password-check info is
     * forwarded only after the socket key is installed.
     */
    private void receiveAckDhKey(Message msg) {
        Logger.info(TAG, "receiveAckDhKey");
        if (!(msg.obj instanceof String)) {
            return;
        }
        String packet = (String) msg.obj;

        Gson gson = new Gson();
        SwitchKeyContent switchKeyContent = gson.fromJson(packet, SwitchKeyContent.class);
        if (switchKeyContent == null) {
            Logger.error(TAG, "procAckSwitchDhKey error, switchKeyContent is null");
            return;
        }

        // The peer's public key must be set before generateSecretKey, which derives the shared
        // secret from it.
        EcdhHandler.getInstance().setPeerPublicKey(switchKeyContent.getDhPubKey());
        byte[] secKey = EcdhHandler.getInstance().generateSecretKey();

        // Only the key length is logged, never the key bytes.
        Logger.infoValues(TAG, "dh public size", secKey.length);
        UpperEncryptManager.getInstance().setSocketKey(secKey);
        // This completes the ECDH path begun by beginSwitchKey in procPasswordCheckInfo.
        sendInnerReceivePwdCheckInfo();
    }

    /**
     * BelbeLor messages are acted on only in BelbeLor mode. Bad Base64 is logged and the packet is
     * dropped.
     */
    private void receiveSwitchBelbeLorAuthId(Message msg) {
        Logger.info(TAG, "[BelbeLor], receiveSwitchBelbeLorAuthId");
        if (!UpperEncryptManager.getInstance().isBelbeLorSwitch()) {
            Logger.error(TAG, "wrong message");
            return;
        }

        if (!(msg.obj instanceof String)) {
            return;
        }
        String packet = (String) msg.obj;

        try {
            // Decoded with NO_WRAP, matching beginSwitchBelbeLorId; invalid input throws
            // IllegalArgumentException, which is caught below.
            byte[] authId = Base64.decode(packet, Base64.NO_WRAP);
            BelbeLorAdapter.getSharedInstance().setPeerAuthId(authId);
            // bindPeer runs only after the peer id is set.
            BelbeLorAdapter.getSharedInstance().bindPeer();
        } catch (IllegalArgumentException exp) {
            Logger.error(TAG, "receiveSwitchBelbeLorAuthId error, bad base64");
        }
    }

    /**
     * Same mode and Base64 rules as receiveSwitchBelbeLorAuthId().
     */
    private void receiveDeviceAuth(Message msg) {
        Logger.info(TAG, "[BelbeLor], receiveDeviceAuth");
        if (!UpperEncryptManager.getInstance().isBelbeLorSwitch()) {
            Logger.error(TAG, "wrong message");
            return;
        }

        if (!(msg.obj instanceof String)) {
            return;
        }
        String packet = (String) msg.obj;

        try {
            byte[] authId = Base64.decode(packet, Base64.NO_WRAP);
            // The decoded bytes go to receiveData as they are; the variable name aside, these are
            // the device-auth payload.
            BelbeLorAdapter.getSharedInstance().receiveData(authId);
        } catch (IllegalArgumentException exp) {
            Logger.error(TAG, "receiveDeviceAuth error, bad base64");
        }
    }

    /**
     * The ShakehandInfo was built by procAckOfShakeHand.
     */
    private void receiveShakeHandInfo(Message msg) {
        if (msg.obj instanceof CloneProtDataDefine.ShakehandInfo) {
            procMsgReceiveShakeHand((CloneProtDataDefine.ShakehandInfo) msg.obj);
        }
    }

    private void receiveCapacity(Message msg) {
        if (msg.obj instanceof CapacityInfo) {
            procMsgReceiveCapacity((CapacityInfo) msg.obj);
        }
    }

    private void socketConnectFailed(Message msg) {
        if (msg.obj instanceof String) {
            procMsgSocketConnectFailed((String) msg.obj);
        }
    }

    private void receiveClientStart(Message msg) {
        if (msg.obj instanceof String) {
            procMsgReceiveAckFtpClientStartTran((String) msg.obj);
        }
    }

    private void receiveClientProgress(Message msg) {
        if (msg.obj instanceof String) {
            procMsgReceiveAckFtpClientProgress((String) msg.obj);
        }
    }

    private void receiveServerNotice(Message msg) {
        if (msg.obj instanceof String) {
            procMsgReceiveFtpServerNotice((String) msg.obj);
        }
    }

    private void receiveNewApk(Message msg) {
        if (msg.obj instanceof String) {
            procMsgReceiveGetNewApk((String) msg.obj);
        }
    }

    /**
     * Second stage of procInnerMsg; any id it does not know goes on to procInnerLastMsg, so a
     * first-stage id passes through both without effect.
     */
    private void procInnerSecondMsg(Message msg) {
        switch (msg.what) {
            case INNER_MSG_RECEIVE_ACK_ALL_FILE_TRANSFERRED:
                procMsgReceiveAckAllFileTransferred();
                break;
            case INNER_MSG_RECEIVE_CANCEL_CLONE:
                procMsgReceiveCancelClone();
                break;
            case INNER_MSG_RECEIVE_CANCEL_CLONE_CONFIRMED:
                procMsgReceiveCancelCloneConfirmed();
                break;
            case INNER_MSG_RECEIVE_APP_RISK_INFO:
                processReceiveAppRiskInfo(msg);
                break;
            case INNER_MSG_RECEIVE_PWD_CHECK_INFO:
                processReceivePasswordCheckInfo(msg);
                break;
            case INNER_MSG_RECEIVE_STORAGE_AVAILABLE:
                processReceiveStorageAvailable(msg);
                break;
            case INNER_MSG_RECEIVE_UNCOMPLETED_TASK:
                processReceiveUncompletedTask(msg);
                break;
            case INNER_MSG_HEARTBEAT_TIMEOUT:
                procMsgHeartBeatTimeout();
                break;
            case INNER_MSG_RECEIVE_RESPONSE_DFTP_CHANNEL:
                processReceiveResponseDftpChannel(msg);
                break;
            case INNER_MSG_RECEIVE_RESPONSE_RESTART_DFTP_SERVER:
                processReceiveResponseRestartDftpServer(msg);
                break;
            case INNER_MSG_ONE_MODULE_RESTORE_DONE:
                processOneModuleRestoreDone(msg);
                break;
            case INNER_MSG_NEW_PHONE_VERIFY_RESULT:
                // Cast without a type check; the payload is the String posted by
                // procNewPhoneVerify.
                procMsgNewPhoneVerifyResult((String) msg.obj);
                break;
            case INNER_MSG_NEW_PHONE_MAPPING_APP:
                processReceiveAppMappingInfo(msg);
                break;
            case INNER_MSG_RESULT_PRIVATE_SPACE:
                receiveRequestPrivate(msg);
                break;
            // Everything unmatched, first-stage ids included, is handed on.
            default:
                procInnerLastMsg(msg);
                break;
        }
    }

    /**
     * isInSameSpace posts this message with a null payload, so the observer receives null content.
     */
    private void receiveRequestPrivate(Message msg) {
        Logger.infoValues(TAG, "receiveRequestPrivate, msg.obj: ", msg.obj);
        procMsgReceivePrivate((String) msg.obj);
    }

    /**
     * Forwarded only in STATE_NORMAL, like most results below.
     */
    private void procMsgReceivePrivate(String content) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvRequestPrivate(content);
        }
    }

    /**
     * Reached from receiveRequestHwid when cloneWalletCall posted the capacity JSON.
     */
    private void procMsgReceiveHwid(String content) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvRequestHwid(content);
        }
    }

    /**
     * Last stage, mostly account, wallet, thermal and app-list results; unknown ids end here with
     * no action.
     */
    private void procInnerLastMsg(Message msg) {
        switch (msg.what) {
            case INNER_MSG_VERIFY_NEW_PHONE_CERTS:
                procMsgVerifyNewPhoneCerts(msg);
                break;
            case INNER_MSG_NEW_PHONE_CHECK_RESULT:
                procMsgNewPhoneCheckResult(msg);
                break;
            case INNER_MSG_NEW_PHONE_THERMAL_LEVEL:
                proMsgNewPhoneThermalLevel(msg);
                break;
            case INNER_MSG_RECEIVE_QRCODE:
                proMsgAccountQrcodeResult(msg);
                break;
            case INNER_MSG_RESULT_LOGIN_HWID:
                proMsgResultLoginHwid(msg);
                break;
            case INNER_MSG_RETRY_RECEIVE_QRCODE:
                proMsgRetryAccountQrcodeResult(msg);
                break;
            case INNER_MSG_RESULT_CONNECT_NETWORK:
                proMsgConnectNetworkResult(msg);
                break;
            case INNER_MSG_NEW_PHONE_DH_APP:
                processReceiveAppDhInfo(msg);
                break;
            case INNER_MSG_RECEIVE_NEW_PHONE_WALLET:
                proMsgNewPhoneWalletResult(msg);
                break;
            case INNER_MSG_RECEIVE_NEW_PHONE_HOTSPOT:
                proMsgNewPhoneHotspotResult(msg);
                break;
            case INNER_MSG_NEW_PHONE_DH_ABROAD_APP:
                procMsgReceiveAppAbroadInfo(msg);
                break;
            default:
                break;
        }
    }

    /**
     * These handlers cast msg.obj to String without checking; the payloads are the raw packets
     * posted by the matching proc* forwarder.
     */
    private void proMsgRetryAccountQrcodeResult(Message msg) {
        if (mCurState != STATE_NORMAL) {
            return;
        }

        String qrcode = (String) msg.obj;
        mObserver.onReceiveRetryAccountQrcodeResult(qrcode);
    }

    /**
     * Two overloads: the Message one checks the type, the list one checks the state.
     */
    private void procMsgReceiveAppAbroadInfo(Message msg) {
        if (msg.obj instanceof ArrayList) {
            procMsgReceiveAppAbroadInfo((ArrayList<String>) msg.obj);
        }
    }

    private void procMsgReceiveAppAbroadInfo(ArrayList<String> abroadApp) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvAppAbroadInfo(abroadApp);
        }
    }

    private void processReceiveAppDhInfo(Message msg) {
        if (msg.obj instanceof ArrayList) {
            procMsgReceiveAppDhInfo((ArrayList<String>) msg.obj);
        }
    }

    private void procMsgReceiveAppDhInfo(ArrayList<String> dhApp) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvAppDhInfo(dhApp);
        }
    }

    private void processReceiveAppMappingInfo(Message msg) {
        if (msg.obj instanceof ArrayList) {
            procMsgReceiveAppMappingInfo((ArrayList<String>) msg.obj);
        }
    }

    /**
     * Only in STATE_NORMAL; the raw 20202 payload goes to the observer.
     */
    private void proMsgNewPhoneWalletResult(Message msg) {
        if (mCurState != STATE_NORMAL) {
            return;
        }
        String walletInfo = (String) msg.obj;
        mObserver.onReceiveNewPhoneWalletResult(walletInfo);
    }

    /**
     * Unlike most handlers here, this one is not gated on mCurState, so a hotspot result reaches
     * the observer in any state.
     */
    private void proMsgNewPhoneHotspotResult(Message msg) {
        if (msg.obj instanceof String) {
            mObserver.onReceiveNewPhoneHotspotResult((String) msg.obj);
        }
    }

    /**
     * The content is the TempPwd that sendInnerReceivePwdCheckInfo posted.
     */
    private void procMsgReceivePasswordCheckInfo(String content) {
        Logger.infoValues(TAG, "procMsgReceivePasswordCheckInfo,mCurState:", mCurState);
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvPasswdCheckInfo(content);
        }
    }

    private void processReceivePasswordCheckInfo(Message msg) {
        if ((msg.obj instanceof String)) {
            procMsgReceivePasswordCheckInfo((String) msg.obj);
        }
    }

    /**
     * The payload is the raw 20108 packet, passed on as a uid string.
     */
    private void proMsgResultLoginHwid(Message msg) {
        if (mCurState != STATE_NORMAL) {
            return;
        }

        String uid = (String) msg.obj;
        mObserver.onReceiveHwidLoginResult(uid);
    }

    private void proMsgNewPhoneThermalLevel(Message msg) {
        if (mCurState != STATE_NORMAL) {
            return;
        }

        String thermalLevel = (String) msg.obj;
        mObserver.onReceiveNewPhoneThermalLevel(thermalLevel);
    }

    private void proMsgConnectNetworkResult(Message msg) {
        if (mCurState != STATE_NORMAL) {
            return;
        }

        String isNetAvailable = (String) msg.obj;
        mObserver.onReceiveConnectNetworkResult(isNetAvailable);
    }

    private void proMsgAccountQrcodeResult(Message msg) {
        if (mCurState != STATE_NORMAL) {
            return;
        }

        String accountUid = (String) msg.obj;
        mObserver.onReceiveAccountQrcodeResult(accountUid);
    }

    /**
     * These forwarders post the raw payload unchanged under their inner id; a null sender drops
     * it.
     */
    private void procNewPhoneCheck(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_NEW_PHONE_CHECK_RESULT, 0, packet);
        }
    }

    private void procNewPhoneThermalLevel(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_NEW_PHONE_THERMAL_LEVEL, 0, packet);
        }
    }

    private void procNewPhoneVerify(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_NEW_PHONE_VERIFY_RESULT, 0, packet);
        }
    }

    private void procNewPhoneWallet(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_NEW_PHONE_WALLET, 0, packet);
        }
    }

    private void procHotspot(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_NEW_PHONE_HOTSPOT, 0, packet);
        }
    }

    private void procResultAccountQrcode(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_QRCODE, 0, packet);
        }
    }

    private void procResultConnectNetwork(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RESULT_CONNECT_NETWORK, 0, packet);
        }
    }

    private void procResultLoginHwid(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RESULT_LOGIN_HWID, 0, packet);
        }
    }

    private void procResultRetryAccountQrcode(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RETRY_RECEIVE_QRCODE, 0, packet);
        }
    }

    /**
     * The peer's 12001 confirms our cancelClone; procMsgReceiveCancelCloneConfirmed then aborts
     * any reconnect.
     */
    private void procAckOfCancelClone() {
        if (mInnerMsgSender != null) {
            // 发送取消确认消息
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_CANCEL_CLONE_CONFIRMED, 0, null);
        }
    }

    /**
     * Answers with 10006 before posting the payload that later starts the FTP client through
     * onStartFtpClient.
     */
    private void procAckOfGetNewApk(String packet) {
        String cmdData = constructPacket(10006, "");
        sendData(cmdData, true);

        // 发送数据到FTP客户端。
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_GET_NEW_APK, 0, packet);
        }
    }

    /**
     * The FTP notices and progress reports are forwarded unchanged.
     */
    private void procFtpServerNotice(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_FTP_SERVER_NOTICE, 0, packet);
        }
    }

    private void procResponseConnectDftpChannel(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_RESPONSE_DFTP_CHANNEL, 0, packet);
        }
    }

    private void procResponseRestartDftpServer(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_RESPONSE_RESTART_DFTP_SERVER, 0, packet);
        }
    }

    private void procOneModuleRestoreDone(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_ONE_MODULE_RESTORE_DONE, 0, packet);
        }
    }

    private void procVerifyNewPhoneCertChain(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_VERIFY_NEW_PHONE_CERTS, 0, packet);
        }
    }

    private void procFtpClientProgress(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_FTP_CLIENT_PROGRESS, 0, packet);
        }
    }

    private void procFtpClientStartTran(String packet) {
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_FTP_CLIENT_START, 0, packet);
        }
    }

    /**
     * A null from getStorageAvailable means the payload did not parse, and nothing is posted.
     */
    private void procStorageAvailable(String packet) {
        CloneProtDataDefine.StorageAvailable info = CloneProtOldPhoneUtil.getStorageAvailable(packet);
        if (info == null) {
            return;
        }
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_STORAGE_AVAILABLE, 0, info);
        }
    }

    /**
     * The steps must run in this order: socket-ack support is settled, the peer's device info is
     * stored, and the cipher is set up with the peer's valid type before the handshake info
     * reaches the observer.
     */
    private void procAckOfShakeHand(ShakeHandPacket shakePacket) {
        Logger.info(TAG, "procAckOfShakeHand");
        // setBothSupportSocketAck is inherited and reads the peer's handshake packet.
        setBothSupportSocketAck(shakePacket);

        CloneProtDataDefine.PhoneCloneAppInfo appInfo = DataCache.getInstance().getOldAppInfo();
        DeviceInfo devInfo = shakePacket.createDeviceInfo();
        // The peer's DeviceInfo is kept in DataCache for later use.
        DataCache.getInstance().assignSecondaryInfo(devInfo);
        // The cipher set up here is reset again when the password-check packet arrives.
        AlgorithmFactory.initCipher(BackupAppManager.getInstance().getApplication(), 2,
                shakePacket.getValidType());

        CloneProtDataDefine.ShakehandInfo shakeInfo = shakePacket.createShakehandInfo(appInfo, true);

        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_SHAKE_HAND, 0, shakeInfo);
        }
    }

    /**
     * The raw payload, the new phone's app list, is stored as its self name before the usual ack.
     */
    private void procAckOfStartClone(String packet) {
        Logger.debugValues(TAG, "[isSingleFrame]:receive hmos app list:", packet);
        DataCache.getInstance().setNewPhoneSelfName(packet);
        procAckOfStartClone();
    }

    /**
     * Observer sees onCloneStarted only if the state is still NORMAL when the message is handled.
     */
    private void procAckOfStartClone() {
        if (mInnerMsgSender != null) {
            // 发送开始复制数据消息
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_ACK_START_CLONE, 0, null);
        }
    }

    private void procAckOfOneFileTransferred() {
    }

    /**
     * The heartbeat is stopped first, so no timeout fires once the transfer is complete. This runs
     * either on the peer's 31002 ack or from the fallback in sendAllFileTransferred.
     */
    private void procAckOfAllFileTransfed() {
        // 停止心跳
        mHeartBeatDetector.stop();
        if (mInnerMsgSender != null) {
            // 发送复制完成信息
            mInnerMsgSender.sendInnerMsg(INNER_MSG_RECEIVE_ACK_ALL_FILE_TRANSFERRED, 0, null);
        }
    }

    /**
     * Restore results are forwarded only in STATE_NORMAL.
     */
    private void procMsgOneModuleRestoreDone(String info) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onModuleRestoreDone(info);
        }
    }

    private void processOneModuleRestoreDone(Message msg) {
        if (msg.obj instanceof String) {
            procMsgOneModuleRestoreDone((String) msg.obj);
        }
    }

    private void procMsgNewPhoneVerifyResult(String info) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onNewPhoneVerifyResult(info);
        }
    }

    private void procMsgReceiveResponseDftpChannel(String info) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvResponeDftpChannel(info);
        }
    }

    private void processReceiveResponseDftpChannel(Message msg) {
        if (msg.obj instanceof String) {
            procMsgReceiveResponseDftpChannel((String) msg.obj);
        }
    }

    private void procMsgReceiveResponseRestartDftpServer(String info) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvResponeRestartDftpServer(info);
        }
    }

    private void processReceiveResponseRestartDftpServer(Message msg) {
        if (msg.obj instanceof String) {
            procMsgReceiveResponseRestartDftpServer((String) msg.obj);
        }
    }

    private void processReceiveStorageAvailable(Message msg) {
        if (msg.obj instanceof CloneProtDataDefine.StorageAvailable) {
            procMsgRecvStorageAvailable((CloneProtDataDefine.StorageAvailable) msg.obj);
        }
    }

    private void procMsgRecvStorageAvailable(CloneProtDataDefine.StorageAvailable info) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvStorageAvailable(info);
        }
    }

    private void procMsgReceiveAppRiskInfo(ArrayList<String> appRiskInfo) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvAppRiskInfo(appRiskInfo);
        }
    }

    private void processReceiveAppRiskInfo(Message msg) {
        if (msg.obj instanceof ArrayList) {
            procMsgReceiveAppRiskInfo((ArrayList<String>) msg.obj);
        }
    }

    private void procMsgReceiveAppMappingInfo(ArrayList<String> appMapping) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvAppMappingInfo(appMapping);
        }
    }

    private void procMsgReceiveUncompletedTask(CloneProtDataDefine.UncompleteTaskInfo info) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvUncompleteTask(info);
        }
    }

    private void processReceiveUncompletedTask(Message msg) {
        if (msg.obj instanceof CloneProtDataDefine.UncompleteTaskInfo) {
            procMsgReceiveUncompletedTask((CloneProtDataDefine.UncompleteTaskInfo) msg.obj);
        }
    }

    /**
     * If an account clone is archived it is cancelled first. In NORMAL with a connected socket and
     * no cancel, the method marks reconnecting, tells the observer, sleeps SLEEP_TIME on the
     * calling thread, and then reconnects the socket or asks for Wi-Fi; otherwise it shuts the
     * socket. Outside NORMAL only the cancel step runs.
     */
    private void procMsgHeartBeatTimeout() {
        Logger.infoValues(TAG, "mcurState is ", mCurState, ", FlagCanceling is ", mFlagCanceling);
        // The archived flag comes from cloneWalletCall's HWID branches.
        if (DataCache.getInstance().isArchived()) {
            HwIdUtil.cancelClone(BackupAppManager.getInstance().getApplication());
        }
        // 当前处于正常状态，并且当前socket可用
        if (mCurState == STATE_NORMAL) {
            // isCurSupportReconnect needs the current socket to still report connected; a dead or
            // null socket leads straight to shutdownSocket.
            if (isCurSupportReconnect() && !mFlagCanceling) {
                Logger.info(TAG, "procMsgSocketDisconnected notify MSG_ID_SOCKET_BLOCK");
                notify(40, 0, null);

                // The waiter is begun before the state change, as in procMsgSocketClosed, and
                // ended in procMsgSocketConnected or startReconnect.
                ReconnectWaiter.begin();
                mCurState = STATE_RECONNECTING;
                mObserver.onReconnectStart();
                // This sleep blocks the thread handling the inner message for 3000 ms.
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "InterruptedException");
                }
                // When checkProductKey passes, only the socket is rebuilt; otherwise the observer
                // must restore Wi-Fi first.
                if (ConnectDataCache.getInstance().checkProductKey()) {
                    Logger.info(TAG, "when procMsgHeartBeatTimeout wifi is connected, start reconnect socket");
                    startReconnect();
                } else {
                    Logger.info(TAG, "when procMsgHeartBeatTimeout wifi is unconnected, start reconnect wifi");
                    mObserver.onReconnectWifi();
                }
                return;
            } else {
                // With cancel in progress or no usable socket, the link is closed instead of
                // reconnected.
                shutdownSocket();
            }
        }
    }

    /**
     * A payload that is not a String becomes "", and the observer is still called.
     */
    private void procMsgVerifyNewPhoneCerts(Message msg) {
        String certsVerify = "";
        if (msg.obj instanceof String) {
            certsVerify = (String) msg.obj;
        }
        if (mCurState == STATE_NORMAL) {
            mObserver.onVerifyNewPhoneCerts(certsVerify);
        }
    }

    /**
     * Non-String payloads are dropped.
     */
    private void procMsgNewPhoneCheckResult(Message msg) {
        if (mCurState != STATE_NORMAL) {
            return;
        }

        if (msg.obj instanceof String) {
            mObserver.onNewPhoneCheckResult((String) msg.obj);
        }
    }

    /**
     * Aborting reconnects here means a disconnect after the confirmed cancel leads to shutdown,
     * not to a reconnect.
     */
    private void procMsgReceiveCancelCloneConfirmed() {
        if (mCurState == STATE_NORMAL) {
            abortReconnecting();
            mObserver.onCancelCloneConfirmed();
        }
    }

    /**
     * Setting mFlagCanceling stops later heartbeat timeouts and error disconnects from
     * reconnecting, and makes cancelClone a no-op.
     */
    private void procMsgReceiveCancelClone() {
        if (mCurState == STATE_NORMAL) {
            Logger.info(TAG, "receive cancel Clone and set FlagCanceling to true");
            mFlagCanceling = true;
            mObserver.onRecvCancelClone();
        }
    }

    /**
     * The data-PMS flag set in sendAllFileTransferred lets completion reach the observer even
     * after the state left NORMAL.
     */
    private void procMsgReceiveAckAllFileTransferred() {
        if (mCurState == STATE_NORMAL || DataCache.getInstance().isDataPmsSupported()) {
            mObserver.onAllFileTransfed();
        }
    }

    /**
     * mFtpPort and mFtpSalt are inherited; the salt is the key given to shakeHand.
     */
    private void procMsgReceiveAckStartClone() {
        if (mCurState == STATE_NORMAL) {
            mObserver.onCloneStarted(mFtpPort, mFtpSalt);
        }
    }

    /**
     * mFlagReceiveCapacity is a precondition for procMsgSocketDisconnected to start resuming after
     * an error.
     */
    private void procMsgReceiveCapacity(CapacityInfo info) {
        if (mCurState == STATE_NORMAL) {
            mFlagReceiveCapacity = true;
            mObserver.onRecvClientCapacity(info);
        }
    }

    /**
     * The stored salt is applied to the handshake info; a null info is still passed to the
     * observer.
     */
    private void procMsgReceiveShakeHand(CloneProtDataDefine.ShakehandInfo info) {
        if (mCurState == STATE_NORMAL) {
            if (info != null) {
                info.procRecvShakehand(mFtpSalt);
            }
            mObserver.onShakeHand(info);
        }
    }

    private void procMsgReceiveFtpServerNotice(String packet) {
        if (mCurState == STATE_NORMAL) {
            mObserver.procAckOfFtpServerNotice(packet);
        }
    }

    private void procMsgReceiveAckFtpClientProgress(String item) {
        if (mCurState == STATE_NORMAL) {
            mObserver.procAckOfFtpClientProgress(item);
        }
    }

    private void procMsgReceiveAckFtpClientStartTran(String fileNum) {
        if (mCurState == STATE_NORMAL) {
            mObserver.procAckOfFtpClientStartTran(fileNum);
        }
    }

    private void procMsgReceiveGetNewApk(String content) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onStartFtpClient(content);
        }
    }

    /**
     * In PRE_RECONNECTING the close starts the reconnect. In RECONNECTING the first close while
     * mReconnectFlag is set only clears the flag, and a second close or an abort shuts down.
     * SHUTDOWN ignores closes, and NORMAL shuts down directly.
     */
    private void procMsgSocketClosed() {
        Logger.infoValues(TAG, "procMsgSocketClosed mCurState = ", mCurState);
        // Reached after procMsgSocketDisconnected saw an error code with the capacity received.
        if (mCurState == STATE_PRE_RECONNECTING) {
            mSocket = null;
            ReconnectWaiter.begin();
            mObserver.onReconnectStart();
            mCurState = STATE_RECONNECTING;
            Logger.info(TAG, "procMsgSocketDisconnected notify MSG_ID_SOCKET_BLOCK");
            notify(40, 0, null);
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                Logger.error(TAG, "InterruptedException");
            }

            if (mAbortReconnectingFlag) {
                Logger.info(TAG, "reconnet is abort, return");
                return;
            }

            // Mirror mode stops here with the state left at RECONNECTING and no reconnect
            // scheduled.
            if (DataCache.getInstance().isMirrorEnabled()) {
                return;
            }

            // A socket-only reconnect needs checkProductKey to pass and the new-phone feature to
            // be off; otherwise the observer handles Wi-Fi.
            if (ConnectDataCache.getInstance().checkProductKey()
                    && !DataCache.getInstance().isNewPhoneFeatureEnabled()) {
                Logger.info(TAG, "when procMsgSocketClosed wifi is connected, start reconnect socket");
                startReconnect();
            } else {
                Logger.info(TAG, "when procMsgSocketClosed wifi is unconnected, start reconnect wifi");
                mObserver.onReconnectWifi();
            }
        } else if (mCurState == STATE_RECONNECTING) {
            // Example: a first close while reconnecting sets mReconnectFlag false; the next close
            // ends in SHUTDOWN. startReconnect and a successful connect set the flag back to true.
            if (mAbortReconnectingFlag || !mReconnectFlag) {
                mCurState = STATE_SHUTDOWN;
                mSocket = null;
                mObserver.onShutdown();
            } else {
                mReconnectFlag = false;
            }
        } else if (mCurState == STATE_SHUTDOWN) {
            Logger.debug(TAG, "CurState don't need to do anything.");
        } else {
            // A close in NORMAL, with no disconnect before it, goes straight to shutdown.
            mCurState = STATE_SHUTDOWN;
            mSocket = null;
            mObserver.onShutdown();
        }
    }

    /**
     * Ignored entirely once the data-PMS flag is set, and outside NORMAL.
     */
    private void procMsgSocketDisconnected(int errorCode) {
        Logger.infoValues(TAG, "procMsgSocketDisconnected mCurState = ", mCurState, ",errorCode:", errorCode,
                ",mFlagCanceling:", mFlagCanceling, ",mAbortReconnectingFlag:", mAbortReconnectingFlag);
        // After the 31001 completion packet, disconnects no longer change state here.
        if (DataCache.getInstance().isDataPmsSupported()) {
            Logger.info(TAG, "has sent 31001");
            return;
        }
        if (mCurState != STATE_NORMAL) {
            return;
        }
        // The heartbeat stops for either outcome below.
        mHeartBeatDetector.stop();

        // 此处只有errorCode不为0,才进行断点续传，errorCode为0表示正常关闭，不需要重启
        if (errorCode != 0 && !mFlagCanceling && mFlagReceiveCapacity && !mAbortReconnectingFlag) {
            // Resuming needs a non-zero code, no cancel, received capacity and no abort; the
            // actual reconnect waits for the close event.
            Logger.info(TAG, "procMsgSocketDisconnected notify MSG_ID_SOCKET_BLOCK");

            notify(40, 0, null);
            ReconnectWaiter.begin();
            mCurState = STATE_PRE_RECONNECTING;
        } else {
            // operDataWaitingSend is inherited; it is called with 3 and null here.
            mObserver.onClientDisconnected();
            operDataWaitingSend(3, null);
        }
    }

    private void procMsgSocketConnectFailed(String msg) {
        if (mCurState != STATE_NORMAL) {
            return;
        }

        int status = -1;
        if (msg != null) {
            final String notWIfi = "ECONNREFUSED";
            final String loopBack = "127.0.0.1";
            if (msg.contains(notWIfi)) {
                if (!msg.contains(loopBack)) {
                    status = -2;
                }
            }
        }
        mObserver.onCreateClientFailed(status);
    }

    /**
     * In NORMAL this sends the old handshake; in RECONNECTING it restores NORMAL and resends the
     * queued commands. In every state, including SHUTDOWN, the heartbeat detector is started at
     * the end.
     */
    private void procMsgSocketConnected() {
        if (mCurState == STATE_NORMAL) {
            mObserver.onCreateClientSuccess();
            // In mirror mode keys are derived from the device serial before the first packet, and
            // the USB observer is unregistered.
            if (DataCache.getInstance().isMirrorEnabled()) {
                UsbUtil.unregisterObserver();
                String serialNum = DeviceSerial.getInstance().getSerialNumber();
                UpperEncryptManager.getInstance().generateKeys(serialNum);
                Logger.infoValues(TAG, "generateKey: ", Logger.anonymize(serialNum));
            }
            // Sends the old-style handshake, command 10001.
            String cmdData = constructOldShankeHandPacket(10001);
            sendData(cmdData, false);
            Logger.info(TAG, "send SHAKE_HAND_OLD message");
        } else if (mCurState == STATE_RECONNECTING) {
            SocketClient socketClient = null;
            if (mSocket instanceof SocketClient) {
                socketClient = (SocketClient) mSocket;
            }
            if (socketClient != null) {
                socketClient.resetLinkState();
            }
            mCurState = STATE_NORMAL;
            mReconnectFlag = true;
            ReconnectWaiter.end();
            // Each command kept while the link was down is sent again, taken from the inherited
            // waiting queue's copy.
            for (CmdData cmdData : getDataWaitingSendCopy()) {
                sendData(cmdData);
            }

            mObserver.onReconnectSucceeded();
        } else {
            Logger.debug(TAG, "CurState don't need to do anything");
        }

        // 启动心跳确认
        mHeartBeatDetector.start();
    }

    /**
     * Needs a socket that still reports connected.
     */
    private boolean isCurSupportReconnect() {
        return mSocket != null && mSocket.isConnected();
    }

    /**
     * Builds a new client and polls it; success is when client.isLinkLost() returns true. An
     * abort, checked before and on each poll, gives false.
     */
    private boolean reconnect() {
        if (mAbortReconnectingFlag) {
            return false;
        }

        Logger.warn(TAG, "reconnecting ..... begin");

        boolean status = false;
        SocketClient client;
        // Port 48085 is used during a Wi-Fi switch and 48080 otherwise, the same choice as in
        // startClient.
        int port = 48080;
        if (ConnectDataCache.getInstance().isWifiSwitching()) {
            port = 48085;
        }
        // The new client is stored in mSocket before polling, so run() in STATE_RECONNECTING later
        // runs this client.
        client = new SocketClient(mServerIp, port, this);
        mSocket = client;
        // 最多重试RECONNECT_TIMES次，每次间隔SLEEP_TIME
        int index = 0;
        // At most RECONNECT_TIMES polls with SLEEP_TIME between them, about 60 seconds, all on the
        // calling thread.
        while (index < RECONNECT_TIMES) {
            if (mAbortReconnectingFlag) {
                break;
            }
            if (client.isLinkLost()) {
                status = true;
                break;
            }

            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException ex) {
                Logger.verboseValues(TAG, "reconnect InterruptedException ", ex.getMessage());
            }
            index++;
        }

        Logger.warnValues(TAG, "reconnecting ..... end :", status, ",mAbortReconnectingFlag:",
                mAbortReconnectingFlag);
        // An abort during the last sleep still turns a found link into failure.
        if (status && !mAbortReconnectingFlag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Blocks for up to about 60 seconds in reconnect(). On success the old connection is dropped
     * with disconnectSocket, unless a close event already cleared mReconnectFlag, and the observer
     * is told to rerun; on failure the session is shut down and the observer gets both
     * onReconnectFailed and onShutdown.
     */
    public void startReconnect() {
        mCurState = STATE_RECONNECTING;
        mReconnectFlag = true;
        mIsSocketClientRunning = false;
        // mIsSocketClientRunning was cleared above, so a shutdown() during the wait only reports
        // to the observer.
        if (reconnect()) {
            if (mReconnectFlag) {
                disconnectSocket();
            }
            mObserver.onRerun();
            Logger.info(TAG, "startReconnect success!");
        } else {
            // Timeout or abort: the waiter is ended and the socket shut and cleared before the
            // observer is told.
            Logger.info(TAG, "startReconnect timeout!");
            mCurState = STATE_SHUTDOWN;
            ReconnectWaiter.end();
            shutdownSocket();
            mSocket = null;
            mObserver.onReconnectFailed();
            mObserver.onShutdown();
        }
    }

    /**
     * Returns null only for null input; a malformed string still gives a CapacityInfo filled by
     * parseJsonContent.
     */
    private CapacityInfo unpackCapacityInfo(String packet) {
        if (packet == null) {
            return null;
        }
        CapacityInfo info = new CapacityInfo();

        info.parseJsonContent(packet);
        return info;
    }

    /**
     * A parse failure leaves the auto-update flag unchanged.
     */
    private void setNewPhoneNetworkStatus(String json) {
        boolean isNetworkAvailable = false;
        try {
            JSONObject obj = new JSONObject(json);
            isNetworkAvailable = JsonUtils.getBoolean(obj, "isNetworkAvailable");
            Logger.verboseValues(TAG, "setNewPhoneNetworkStatus: ", isNetworkAvailable);
            // Account info is fetched only when the new phone has network and no old account uid
            // is cached yet.
            if (isNetworkAvailable && TextUtils.isEmpty(DataCache.getInstance().getTargetPackage())) {
                HwIdUtil.fetchAccountInfo(BackupAppManager.getInstance().getApplication(), false);
            }
            // The auto-update flag is the new phone's network availability; isShowWalletCard and
            // cloneWalletCall read it.
            DataCache.getInstance().setAutoUpdate(isNetworkAvailable);
        } catch (JSONException exp) {
            Logger.error(TAG, "[parseJsonContent] catch JSONException");
        } catch (NumberFormatException exp) {
            Logger.error(TAG, "[parseJsonContent] catch NumberFormatException");
        }
    }

    /**
     * The socket itself is closed only when the state is not SHUTDOWN, the reconnect flag is set
     * and the client has been run; otherwise the observer gets onShutdown directly.
     */
    public void shutdown() {
        Logger.infoValues(TAG, "shutdown mCurState = ", mCurState, " , mReconnectFlag = ", mReconnectFlag,
                " , mIsSocketClientRunning = ", mIsSocketClientRunning);
        if (mCurState != STATE_SHUTDOWN && mReconnectFlag && mIsSocketClientRunning) {
            shutdownSocket();
        } else {
            mObserver.onShutdown();
        }

        // A record count of 5 keeps the BelbeLor auth service connected, matching the test in
        // procPasswordCheckInfo.
        if (UpperEncryptManager.getInstance().isBelbeLorSwitch()) {
            if (DataCache.getInstance().getRecordCount() != 5) {
                BelbeLorAdapter.getSharedInstance().disconnectAuthService();
            }
        }
    }

    /**
     * Old向Socket Server发送数据
     */
    public void sendProgressInfo(CloneProtDataDefine.SendProgressInfo info) {
        // A null info is logged and not sent.
        if (info == null) {
            Logger.error(TAG, "sendProgressInfo info = null.");
            return;
        }

        String content = info.convertToJson().toString();
        String cmdData = constructPacket(30005, content);
        sendData(cmdData, false);
    }

    /**
     * Does nothing if a socket already exists; otherwise it creates the client and runs it on the
     * calling thread.
     */
    public void startClient() {
        if (mSocket == null) {
            int port = 48080;
            if (ConnectDataCache.getInstance().isWifiSwitching()) {
                port = 48085;
            }
            mSocket = new SocketClient(mServerIp, port, this);
            // run() is called directly, not on a new thread.
            mSocket.run();
        }
    }

    /**
     * Host given at construction; every client uses it.
     */
    public String getServerIp() {
        return mServerIp;
    }

    /**
     * 终止重连
     */
    public void abortReconnecting() {
        // Read by reconnect() on each poll and by the disconnect and close handlers; it stays set
        // until allowReconnecting.
        mAbortReconnectingFlag = true;
    }

    /**
     * 允许重连
     */
    public void allowReconnecting() {
        mAbortReconnectingFlag = false;
    }

    /**
     * True whenever the state is not NORMAL, reconnecting included, or no socket exists.
     */
    public boolean isDead() {
        if (mCurState != STATE_NORMAL || mSocket == null) {
            return true;
        }

        return false;
    }

    /**
     * 心跳检测
     */
    public class MyHeartBeatDetector extends HeartBeatDetector {
        /**
         * Private, so only the field initializer creates it.
         */
        private MyHeartBeatDetector() {
            super();
        }

        /**
         * mSocket is read once into a local, so the null check and the calls below use the same
         * object; the TCP mode enables the TCP heartbeat, otherwise a SocketClient starts its UDP
         * monitor.
         */
        @Override
        public void askHeadBeat() {
            SocketBase socket = mSocket;
            if (socket == null) {
                return;
            }

            if (socket.isTcpHeartBeat()) {
                Logger.info(TAG, "send heart beat on tcp");
                socket.enableTcpHeartBeat();
            } else {
                Logger.info(TAG, "send heart beat on udp");
                // Only a SocketClient has startMonitor; any other socket type sends no UDP
                // heartbeat.
                if (socket instanceof SocketClient) {
                    ((SocketClient) socket).startMonitor();
                }
            }
        }

        /**
         * Called when UDP beats go missing: the miss count is reset first, then the current socket
         * switches to the TCP heartbeat.
         */
        @Override
        public void switchToTcpHeartDetector() {
            Logger.info(TAG, "udp heart is missing switching to tcp heart");
            resetHeartMissBeat();
            SocketBase socket = mSocket;
            if (socket == null) {
                return;
            }
            socket.enableTcpHeartBeat();
        }

        /**
         * Polling stops before the timeout is posted, so only one INNER_MSG_HEARTBEAT_TIMEOUT
         * comes from each death; procMsgHeartBeatTimeout handles it.
         */
        @Override
        public void onDeath() {
            // 取消心跳轮询。
            stop();
            if (mInnerMsgSender != null) {
                mInnerMsgSender.sendInnerMsg(INNER_MSG_HEARTBEAT_TIMEOUT, 0, null);
            }
        }

        /**
         * Returns 0 when per-uid receive stats are unsupported; otherwise it returns the
         * device-wide transmitted byte count, with the uid value used only as that support test.
         */
        @Override
        public long getTotalBytes() {
            long total = TrafficStats
                    .getUidRxBytes(BackupAppManager.getInstance().getApplication().getApplicationInfo().uid);
            if (total == TrafficStats.UNSUPPORTED) {
                return 0;
            }
            total = TrafficStats.getTotalTxBytes();
            return total;
        }
    }

    /**
     * The result comes back as 20108 and reaches the observer through proMsgResultLoginHwid.
     */
    public void requestLoginHwid(String json) {
        String cmdData = constructPacket(20107, json);
        sendData(cmdData, true);
    }

    /**
     * Replays the capacity JSON cached in procCapacityInfo, with the argument used as the new
     * phone's account uid; since isRequestClone and isNetRequest are false, cloneWalletCall takes
     * the wallet-network or 20002 branch.
     */
    public void requestContinueStartClone(String isNetWork) {
        String userName = DataCache.getInstance().getUserName();
        procCapacityInfo(userName, false, false, isNetWork, false);
    }

    /**
     * The retry answer arrives as 20110, the first request's answer as 20106.
     */
    public void retryRequestAccountQrcode() {
        String cmdData = constructPacket(20109, "");
        sendData(cmdData, true);
    }

    /**
     * The answer, 20106, reaches proMsgAccountQrcodeResult.
     */
    public void requestAccountQrcode() {
        String cmdData = constructPacket(20105, "");
        sendData(cmdData, true);
    }

    /**
     * These notices to the new phone carry empty payloads.
     */
    public void notifyNewPhoneLoginFail() {
        String packet = constructPacket(20116, "");
        sendData(packet, false);
    }

    public void notifyNewPhoneLoginSuccess() {
        String packet = constructPacket(20111, "");
        sendData(packet, false);
    }

    public void notifyNewPhoneBackFromAccount() {
        String packet = constructPacket(20113, "");
        sendData(packet, false);
    }

    public void notifyNewPhoneStartLoginHwid() {
        String packet = constructPacket(20103, "");
        sendData(packet, false);
    }

    public void notifyNewPhoneStartLoginPage() {
        String packet = constructPacket(20115, "");
        sendData(packet, false);
    }

    /**
     * A null list is logged and not sent; the reply is 20006, parsed by procAppRiskInfo.
     */
    public void queryAppRiskInfo(ArrayList<CloneProtDataDefine.AppRiskInfoQuery> appInfoList) {
        if (appInfoList == null) {
            Logger.error(TAG, "queryAppRiskInfo info = null.");
            return;
        }
        String content = CloneProtOldPhoneUtil.packAppRiskQuery(appInfoList);
        String cmdData = constructPacket(20005, content);
        sendData(cmdData, true);
    }

    /**
     * The reply is 20004, parsed by procStorageAvailable.
     */
    public void queryStorageAvailable() {
        String cmdData = constructPacket(20003, "");
        sendData(cmdData, true);
    }

    /**
     * Builds the first handshake, 80001; the peer answers with 80002, which reaches
     * procAckOfShakeHand.
     */
    public void shakeHand(String key) {
        Logger.info(TAG, "shakeHand begin");
        // The key is kept as mFtpSalt, later applied in procMsgReceiveShakeHand and passed to
        // onCloneStarted.
        mFtpSalt = key;
        String nonceTime = TimeUtil.currentTime();
        // Time, a 32-character random string, the device serial and the band count all go into
        // both hashes.
        String nonceStrRandom = RandomBytes.randomString(RANDOM_STRING_LENGTH);
        // 此处获取新机SN需根据复制类型获取
        String nonceStr;
        // The serial source follows the copy type: the mirror device serial or the one cached for
        // the connection.
        if (DataCache.getInstance().isMirrorEnabled()) {
            nonceStr = DeviceSerial.getInstance().getSerialNumber();
        } else {
            nonceStr = ConnectDataCache.getInstance().getDeviceSerial();
        }
        int band = ConnectDataCache.getInstance().getBandCount();
        String authHash = AlgorithmFactory.buildAuthHash(nonceStr, nonceTime, nonceStrRandom, band);
        ShakeHandContent info = new ShakeHandContent("0", nonceTime, key, nonceStrRandom, authHash);
        // A second hash from the same inputs with an extra argument of 10000 is sent beside the
        // first.
        String authHashNew = AlgorithmFactory.buildAuthHashNew(nonceStr, nonceTime, nonceStrRandom,
                band, 10000);
        info.setAuthHashNew(authHashNew);
        // The ShakeHandContent is sent together with mClientInfo.
        String packet = constructShankeHandPacket(80001, mClientInfo, info);
        sendData(packet, false);
    }

    /**
     * The reply is 20010, routed to onRecvResponeDftpChannel.
     */
    public void connectDftpChannel(String content) {
        String packet = constructPacket(20009, content);
        Logger.debug(TAG, "connectDftpChannel sendData start ");
        sendData(packet, false);
    }

    /**
     * The reply is 20013, routed to onRecvResponeRestartDftpServer.
     */
    public void requestRestartDftpServer(String content) {
        String packet = constructPacket(20012, content);
        Logger.debug(TAG, "requestRestartDftpServer sendData start ");
        sendData(packet, false);
    }

    /**
     * The reply, 20202, goes through procNewPhoneWallet.
     */
    public void requestNewPhoneWalletInfo(String content) {
        String cmdData = constructPacket(20201, content);
        sendData(cmdData, true);
    }

    /**
     * The reply is 20020, checked in procMsgVerifyNewPhoneCerts.
     */
    public void requestNewPhoneCertChain(String content) {
        sendData(constructPacket(20019, content), true);
    }

    /**
     * The reply is 20102, forwarded as the connect-network result.
     */
    public void requestConnectNetwork(String content) {
        sendData(constructPacket(20101, content), true);
    }

    /**
     * The reply is 20018, forwarded by procNewPhoneVerify.
     */
    public void requestStartNewPhoneVerify() {
        sendData(constructPacket(20017, ""), true);
    }

    /**
     * The reply is 20022, forwarded by procNewPhoneCheck.
     */
    public void requestStartNewPhoneCheck(String content) {
        sendData(constructPacket(20021, content), true);
    }

    /**
     * info must not be null here; the reply is 20302, handled by procHotspot and passed on in any
     * state.
     */
    public void openWifiHotspot(CloneProtDataDefine.OpenHotSpotInfo info) {
        String content = info.convertToJson().toString();
        sendData(constructPacket(20301, content), false);
    }

    /**
     * The heartbeat stops before the switch packet is sent, so missed beats during the change do
     * not trigger a reconnect.
     */
    public void startWifi160() {
        ConfigPreferences preferences = new NamedPrefs("deviceInfo");
        // String.valueOf turns a missing value into the text "null".
        String timeOut = String.valueOf(preferences.getString("time_160"));
        String packet = constructPacket(20011, timeOut);
        mHeartBeatDetector.stop();
        sendData(packet, true);
    }

    /**
     * Entry point for every inner message; null is ignored and both stages see each message.
     */
    public void procInnerMsg(Message msg) {
        if (msg == null) {
            return;
        }

        Logger.infoValues(TAG, "procInnerMsg msgId(connect and interact):", msg.what);
        // The first stage runs first; the second always runs too and ends in procInnerLastMsg for
        // ids it does not know.
        procInnerFirstMsg(msg);
        procInnerSecondMsg(msg);
    }

    /**
     * Bind results are only logged.
     */
    @Override
    public void onSocketBindFail() {
        Logger.info(TAG, "SocketBindFail...");
    }

    @Override
    public void onSocketBindSuccess() {
        Logger.info(TAG, "SocketBindSuccess...");
    }

    /**
     * The close goes through the inner-message queue so procMsgSocketClosed runs its state machine
     * in procInnerMsg.
     */
    @Override
    public void onSocketClosed() {
        Logger.info(TAG, "SocketClosed...");

        // After disUsbSocket the old cable socket's close is dropped here.
        if (mInnerMsgSender != null && !mUsbSocketClosing) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_CLOSED, 0, null);
        }
    }

    /**
     * The status string is passed on for procMsgSocketConnectFailed to classify.
     */
    @Override
    public void onSocketConnectFailed(String status) {
        Logger.info(TAG, "SocketConnectFailed...");

        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_CONNECT_FAILED, 0, status);
        }
    }

    /**
     * Becomes INNER_MSG_SOCKET_CONNECTED, which sends the handshake or finishes a reconnect.
     */
    @Override
    public void onSocketConnected() {
        Logger.info(TAG, "SocketConnected...");

        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_CONNECTED, 0, null);
        }
    }

    /**
     * The status travels in arg1 and becomes procMsgSocketDisconnected's errorCode.
     */
    @Override
    public void onSocketDisConnected(int status) {
        Logger.info(TAG, "SocketDisconnected...");

        if (mInnerMsgSender != null && !mUsbSocketClosing) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_DISCONNECTED, status, null);
        }
    }

    /**
     * Empty or null data is dropped before it counts as a heartbeat.
     */
    @Override
    public void onSocketRecvData(String packet) {
        if ((packet == null) || packet.isEmpty()) {
            return;
        }

        Logger.info(TAG, "recv data,connect is ok");
        // Any non-empty data counts as a heartbeat, even data that later proves invalid.
        onSocketRecvHeartBeat();

        // The common parser runs first; the handshake parser sees only what it refused.
        boolean isCommonPacket = onReceiverCommonPacket(packet);
        boolean procOk = false;

        // A common packet needs no second parse.
        if (!isCommonPacket) {
            procOk = onReceiverShakeHandPacket(packet);
        }

        // 都不能处理，只记录到日志，不做其它处理。
        if (!isCommonPacket && !procOk) {
            Logger.warn(TAG, " recv invalid data: " + packet);
        }
    }

    /**
     * Clears the miss count and records a beat, keeping the detector from reaching onDeath.
     */
    @Override
    public void onSocketRecvHeartBeat() {
        mHeartBeatDetector.resetHeartMissBeat();
        mHeartBeatDetector.onBeat();
    }

    /**
     * A send timeout is handled exactly like heartbeat death.
     */
    @Override
    public void onSocketOneDataSendTimeout() {
        mHeartBeatDetector.stop();
        if (mInnerMsgSender != null) {
            mInnerMsgSender.sendInnerMsg(INNER_MSG_HEARTBEAT_TIMEOUT, 0, null);
        }
    }

    /**
     * In RECONNECTING it runs the client stored by reconnect(); otherwise startClient, which does
     * nothing if a socket already exists.
     */
    @Override
    public void run() {
        Logger.infoValues(TAG, "CloneProtOldPhone run mCurState = ", mCurState);
        mIsSocketClientRunning = true;
        // mSocket may be null after a failed reconnect, in which case nothing runs.
        if (mCurState == STATE_RECONNECTING) {
            if (mSocket != null) {
                mSocket.run();
            }
        } else {
            // This is the normal first start of the client.
            startClient();
        }
    }

    /**
     * Only the heartbeat is stopped; the socket stays open.
     */
    public void closeUsbHeartBeat() {
        mHeartBeatDetector.stop();
    }

    /**
     * The heartbeat stops and mUsbSocketClosing is set before 20303 is sent, so close and
     * disconnect callbacks from this socket are ignored from then on; the flag is not cleared
     * anywhere in this class.
     */
    public void disUsbSocket() {
        mHeartBeatDetector.stop();
        // Must be set before sendData, so callbacks raised by the peer's close are already
        // filtered.
        mUsbSocketClosing = true;
        String packet = constructPacket(20303, "");
        sendData(packet, false);
    }

    /**
     * Restarts the heartbeat stopped by closeUsbHeartBeat or disUsbSocket and sends 20304 to the
     * new phone.
     */
    public void usbToWifiFailed() {
        mHeartBeatDetector.start();
        sendData(constructPacket(20304, ""), false);
    }
}
