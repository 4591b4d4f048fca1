/*
 * Runs the new phone's end of a clone session. startClient opens a socket server on port 48080,
 * and this object, as that server's observer, gets every socket event and every received string.
 * Received data is tried first as a common packet, which is auth-checked, decrypted, validated and
 * dispatched by command number, then as a handshake packet; most commands are parsed here and
 * posted again as inner messages through the IInnerMsgSender. When those messages come back
 * through procInnerMsg, three switch tables hand them to the ICloneProtNewPhoneObserver, most only
 * while mCurState is STATE_NORMAL. mCurState moves among normal, reconnecting, reconnect-timeout
 * and shutdown, driven by socket callbacks, the heartbeat detector and a 90-second reconnect
 * timer, and each public send method wraps its payload with constructPacket under a fixed command
 * number.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import android.net.TrafficStats;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.AppRiskInfoQuery;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ClientInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataAppItem;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataItem;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfProgress;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfedInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.PhoneCloneAppInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.SendProgressInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.ShakehandInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.StorageAvailable;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.UncompleteTaskInfo;
import com.huawei.clone.connect.socket.ISocketServerObserver;

import app.resources.BackupAppManager;
import app.clone2.CapacityInfo;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.clone2.FtpServerUtil;
import config.ConfigPreferences;
import device.wifi.ConnectDataCache;
import app.context.BackupServiceContext;
import app.crypto.AlgorithmFactory;
import app.crypto.EcdhHandler;
import upper.crypto.UpperEncryptManager;
import app.belbelor.BelbeLorAdapter;
import app.hotspot.WifiHotspotManager;
import app.hotspot.WifiManagerExUtil;
import app.json2.JsonUtils;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import app.prefs.NamedPrefs;
import app.clone.report.BiTranUtil;
import app.command.data.CmdData;
import app.command.data.SocketServer;
import app.ui.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class includes data transfer between new phone and old phone.
 */
public class CloneProtNewPhone extends CloneProt implements Runnable, ISocketServerObserver {
    /**
     * Starting size of the query lists built by both app-risk parsers; the lists still grow past
     * 16 entries.
     */
    private static final int INITIAL_CAPACITY = 16;
    private static final String TAG = "CloneProtNewPhone";
    /**
     * Inner message codes travel out through sendInnerMsg and come back as Message.what in
     * procInnerMsg, where procInnerMsg4Trans, procInnerMsg4Update and processInnerMsg (and then
     * handleAuthChain) each claim part of them; a new code needs a case in exactly one of those
     * tables or it is dropped silently.
     */
    private static final int INNER_MSG_SOCKET_CONNECTED = 1000;
    private static final int INNER_MSG_SOCKET_DISCONNECTED = 1002;
    private static final int INNER_MSG_SOCKET_BIND_SUCCESS = 1003;
    private static final int INNER_MSG_SOCKET_BIND_FAIL = 1004;
    private static final int INNER_MSG_SOCKET_CLOSED = 1005;
    private static final int INNER_MSG_SOCKET_RECV_RECONNECT_REQ = 1006;
    private static final int INNER_MSG_RECV_SHAKE_HAND = 1007;
    private static final int INNER_MSG_RECV_CLONE_DATA_LIST = 1009;
    private static final int INNER_MSG_RECV_ONE_FILE_TRANSFERRED = 1011;
    private static final int INNER_MSG_RECV_ONE_FILE_TRANSFER_PROGRESS = 1012;
    private static final int INNER_MSG_RECV_ALL_FILE_TRANSFERRED = 1013;
    private static final int INNER_MSG_RECV_CANCEL_CLONE = 1014;
    private static final int INNER_MSG_RECV_CANCEL_CLONE_CONFIRMED = 1015;
    private static final int INNER_MSG_RECV_GET_NEW_APK = 1017;
    private static final int INNER_MSG_RECV_FTP_SERVER_NOTICE = 1018;
    private static final int INNER_MSG_RECV_FTP_CLIENT_PROGRESS = 1019;
    private static final int INNER_MSG_RECV_ONE_DATA_ITEM_TRANSFER_START = 1020;
    private static final int INNER_MSG_HEARTBEAT_TIMEOUT = 1021;
    private static final int INNER_MSG_RECONNECT_TIMEOUT = 1022;
    private static final int INNER_MSG_RECV_ACK_FINAL_UPGRADE_RESULT = 1023;
    private static final int INNER_MSG_RECV_QUERY_STORAGE_AVAILABLE = 1024;
    private static final int INNER_MSG_RECV_PWD_CHECK_OK = 1025;
    private static final int INNER_MSG_RECV_QUERY_APP_RISK_INFO = 1026;
    private static final int INNER_MSG_RECV_ACK_CAPACITY_INFO = 1027;
    private static final int INNER_MSG_RECV_SEND_PROGRESS_INFO = 1028;
    private static final int INNER_MSG_RECV_FTP_CLIENT_START = 1029;
    private static final int INNER_MSG_CONNECT_DFTP_CHANNEL = 1030;
    private static final int INNER_MSG_START_WIFI_160 = 1031;
    private static final int INNER_MSG_REQUEST_RESTART_DFTP_SERVER = 1032;
    private static final int INNER_MSG_SWITCH_DH_KEY = 1033;
    private static final int INNER_MSG_SWITCH_HI_CHAIN_AUTH_ID = 1034;
    private static final int INNER_MSG_DEVICE_AUTH = 1035;

    /**
     * Values of mCurState. Only STATE_NORMAL lets most inner messages reach the observer;
     * STATE_SHUTDOWN is entered only in procMsgSocketClosed and is never left in this class.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_RECONNECTING = 1;
    private static final int STATE_RECONNECT_TIMEOUT = 2;
    private static final int STATE_SHUTDOWN = 3;
    /**
     * Milliseconds procMsgSocketClosed sleeps, on the thread that handles inner messages, before
     * calling onShutdown.
     */
    private static final int SLEEP_TIME = 3000;
    /**
     * Pause in milliseconds between heartbeat asks in MyHeartBeatDetector.askHeadBeat.
     */
    private static final int HEAD_BEAT_SLEEP_TIME = 2000;
    /**
     * Length of the reconnect window: 90000 ms is 90 seconds from entering reconnecting until the
     * timer posts INNER_MSG_RECONNECT_TIMEOUT and shuts the agent down.
     */
    private static final int RECONNECT_TIME = 90000;
    /**
     * Together with WAIT_RECEIVE_COUNT this caps the wait for a received file in
     * procOneFileTransferred at 10 sleeps of 100 ms, about one second in all.
     */
    private static final int WAIT_RECEIVE_TIME = 100;
    private static final int WAIT_RECEIVE_COUNT = 10;

    /**
     * Never null: the constructor substitutes a CloneProtPhoneObserver when none is given, so the
     * many mObserver calls need no null check.
     */
    private final ICloneProtNewPhoneObserver mObserver;
    /**
     * Picks the reply command in shakeHandResult: true gives 10002 and false gives 80002.
     * Receiving an 80001 handshake clears it.
     */
    private boolean isShakeHandWithOld;
    // Manage heart beat messages.
    private MyHeartBeatDetector mHeartBeatDetector = new MyHeartBeatDetector();
    /**
     * Device type taken from an 80001 handshake in procShakeHand; a value of 2 turns on the second
     * updateSize argument for modules parsed in procStartClone and addUncheckModule.
     */
    private int mAnotherClientType;
    /**
     * Device type of the last handshake packet of either kind. A value of 2 makes
     * procOneFileTransferred wait for the file on disk, and the value is passed to
     * parseContentJson and to the handshake result packet.
     */
    private int mOldPhoneType;

    /**
     * May be null; sendInnerMsg then drops every inner message, so no received command reaches the
     * observer.
     */
    private final IInnerMsgSender mInnerMsgSender;
    private int mCurState;
    /**
     * Non-null only while a reconnect countdown is pending; startReconnectTimer does nothing while
     * it is set, so at most one countdown runs at a time.
     */
    private Timer mReconnectTimer;
    private final ClientInfo mClientInfo;
    private final PhoneCloneAppInfo mAppInfo;

    // Flag that indicates whether cancelling the clone procedure.
    private boolean isFlagCancelling;
    /**
     * Set once a 20002 capacity ack arrives and never cleared here. Until then
     * procMsgSocketDisconnected treats any disconnect as final instead of trying to reconnect.
     */
    private boolean isFlagSendCapacity;

    public CloneProtNewPhone(ICloneProtNewPhoneObserver observer, IInnerMsgSender sender, ClientInfo clientInfo,
        PhoneCloneAppInfo appInfo) {
        // A null observer is swapped for a default so that every later mObserver call is safe to
        // make without a null check.
        if (null == observer) {
            observer = new CloneProtPhoneObserver();
        }

        mObserver = observer;
        mInnerMsgSender = sender;
        mClientInfo = clientInfo;
        mAppInfo = appInfo;
        // Every session starts in the normal state, so socket events are passed to the observer
        // from the first connect.
        mCurState = STATE_NORMAL;
    }

    /**
     * The app list format is chosen by a DataCache flag: the JSON form hands each entry to
     * CloneDataAppItem.parse, the old form splits it on '#'. Entries from "App" are marked checked
     * and compatible.
     */
    private void addApp(CloneDataInfo cloneDataInfo, JSONObject recvMsgDataJson) {
        if (DataCache.getInstance().isAppUseJsonFormat()) {
            parseAppsByJson(cloneDataInfo, recvMsgDataJson);
        } else {
            parseAppsByOldWay(cloneDataInfo, recvMsgDataJson);
        }
    }

    /**
     * Same format choice as addApp, but entries from "compatibleApp" are marked neither checked
     * nor compatible.
     */
    private void addCompatibleApp(CloneDataInfo cloneDataInfo, JSONObject recvMsgDataJson) {
        if (DataCache.getInstance().isAppUseJsonFormat()) {
            parseCompatibleAppByJson(cloneDataInfo, recvMsgDataJson);
        } else {
            parseCompatibleAppByOldWay(cloneDataInfo, recvMsgDataJson);
        }
    }

    /**
     * Unlike the other add helpers, this one lets JSONException escape, so a bad "splitTarModule"
     * array makes procStartClone drop the whole clone list and post nothing.
     */
    private void addSplitTarModule(CloneDataInfo cloneDataInfo, JSONObject recvMsgDataJson) throws JSONException {
        ArrayList<String> splitTarModules = new ArrayList<>();
        JSONArray jsonArray = recvMsgDataJson.getJSONArray("splitTarModule");
        int len = jsonArray.length();
        for (int k = 0; k < len; k++) {
            splitTarModules.add(jsonArray.getString(k));
        }
        cloneDataInfo.setSplitTarModules(splitTarModules);
    }

    /**
     * Each "uncheckedModule" entry is split on '#' and needs at least four fields: a string, two
     * ints and a long, as in "x#1#2#300". Shorter entries are skipped. A number or JSON error
     * stops the loop but keeps items already added, and procStartClone carries on.
     */
    private void addUncheckModule(CloneDataInfo cloneDataInfo, JSONObject recvMsgDataJson) {
        try {
            JSONArray jsonArray = recvMsgDataJson.getJSONArray("uncheckedModule");
            int len = jsonArray.length();
            for (int k = 0; k < len; k++) {
                String uncheckInfo = jsonArray.getString(k);
                String[] uncheckStrings = uncheckInfo.split("#");
                if (uncheckStrings.length > 3) {
                    CloneDataItem item = new CloneDataItem(uncheckStrings[0], Integer.parseInt(uncheckStrings[1]),
                        Integer.parseInt(uncheckStrings[2]), Long.parseLong(uncheckStrings[3]));
                    // The fourth field doubles as the size passed to updateSize; the flag is true
                    // only when the handshake device type was 2.
                    item.updateSize(Long.parseLong(uncheckStrings[3]), mAnotherClientType == 2);
                    // Unchecked modules are listed but start unselected, unlike those from the
                    // "module" array.
                    item.setChecked(false);
                    cloneDataInfo.addModulesInfo(item);
                }
            }
        } catch (NumberFormatException nfe) {
            Logger2.errorValues(TAG, "addUncheckModule NumberFormatException: ", nfe.getMessage());
        } catch (JSONException je) {
            Logger2.error(TAG, "addUncheckModule Exception");
        }
    }

    /**
     * Only the normal state can enter reconnecting, so a repeated heartbeat timeout or reconnect
     * request while already reconnecting neither restarts the timer nor tells the observer again.
     */
    private void enterReconnecting() {
        Logger2.info(TAG, "start reconnecting,mHeartBeatDetector stop, reconnectTimer start");
        if (mCurState == STATE_NORMAL) {
            mHeartBeatDetector.stop();
            startReconnectTimer();

            mCurState = STATE_RECONNECTING;
            mObserver.onReconnectStart();
        }
    }

    /**
     * Stores the sender's totals in the "deviceInfo" prefs. If content is empty or any of the
     * three keys fails to parse, trans_time becomes now minus the DataCache start time: a start at
     * 1000 ms and a call at 61000 ms store 60000. A failure after some puts leaves those earlier
     * values stored.
     */
    private void getAllTransDoneInfo(String content) {
        ConfigPreferences prefs = new NamedPrefs("deviceInfo");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject obj = new JSONObject(content);
                long fileCount = obj.getLong("file_count");
                long transTime = obj.getLong("trans_time");
                prefs.putLong("file_count", fileCount);
                prefs.putLong("trans_time", transTime);
                prefs.putLong("total_size", obj.getLong("total_size"));
            } catch (NumberFormatException | JSONException ignore) {
                Logger2.error(TAG, "wrong 160 start time.");
                prefs.putLong("trans_time", System.currentTimeMillis() - DataCache.getInstance().getStartTime());
            }
        } else {
            prefs.putLong("trans_time", System.currentTimeMillis() - DataCache.getInstance().getStartTime());
        }
    }

    /**
     * Last fallback of procInnerMsg for the key switch and device-auth messages; any other code
     * that reaches it is ignored.
     */
    private void handleAuthChain(Message msg) {
        switch (msg.what) {
            case INNER_MSG_SWITCH_DH_KEY:
                proInnerMsgSwitchDhKey(msg);
                break;
            case INNER_MSG_SWITCH_HI_CHAIN_AUTH_ID:
                proInnerMsgSwitchBelbeLorAuthId(msg);
                break;
            case INNER_MSG_DEVICE_AUTH:
                proInnerMsgDeviceAuth(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when the string should be tried as a handshake instead: Gson gives null, the
     * command is a handshake command, or the JSON does not fit CommonPacket. Once a packet passes
     * the auth and validity checks it always counts as handled, because procOtherMsg returns true
     * even for unknown commands.
     */
    private boolean onReceiverCommonPacket(String data) {
        Gson gson = new Gson();
        try {
            CommonPacket packet = gson.fromJson(data, CommonPacket.class);
            if (packet == null) {
                Logger2.error(TAG, "Packet is null.");
                return false;
            }
            int cmd = packet.cmd;
            printLog(cmd);
            // 80001 and 10001 belong to onReceiverShakeHandPacket, so false lets onSocketRecvData
            // pass the same string there.
            if (checkCmd(cmd)) {
                return false;
            }

            // A false here also returns false, so onSocketRecvData still tries the same string as
            // a handshake.
            if (!isBelbeLorAuthSuccess(packet)) {
                Logger2.error(TAG, "auth fail, refuse process this message");
                return false;
            }

            // The content is decrypted before validation because validSocketMessage checks the
            // packet together with its plaintext.
            String content = decryptSocketMessage(packet);
            if (!validSocketMessage(packet, content)) {
                return false;
            }

            // procTransCmd returns false only for commands in neither of its tables, which then go
            // to procOtherMsg.
            if (procTransCmd(cmd, content)) {
                return true;
            }
            return procOtherMsg(data, cmd, content);
        } catch (JsonSyntaxException e) {
            Logger2.errorValues(TAG, "onReceiverCommonPacket new phone exception ", e.getMessage());
            return false;
        }
    }

    /**
     * parseShakeHandPacket yields the JSON to read; empty output means the data is not a
     * handshake. Any packet Gson can read returns true, even with an unknown command, so
     * onSocketRecvData logs no invalid-data warning for it.
     */
    private boolean onReceiverShakeHandPacket(String data) {
        Logger2.info(TAG, "onReceiverShakeHandPacket");
        String receiveMsg = parseShakeHandPacket(data);
        if (TextUtils.isEmpty(receiveMsg)) {
            return false;
        }
        Gson gson = new Gson();
        try {
            ShakeHandPacket packet = gson.fromJson(receiveMsg, ShakeHandPacket.class);
            if (packet == null) {
                Logger2.error(TAG, "packet is null.");
                return false;
            }
            // Recorded before the command is checked, so even an unknown handshake command changes
            // the device type used by later file handling.
            mOldPhoneType = packet.getDeviceType();
            // For 80001, the heartbeat starts here and the reply later uses 80002. For 10001,
            // check info is sent whatever the package name; every peer's salts set up the keys
            // (an iPhone's app keys with the hotspot key its user typed), and a peer other than
            // "ANDROID" also gives its iPhone capabilities.
            if (packet.checkCmdVal(80001)) {
                isShakeHandWithOld = false;
                mHeartBeatDetector.start();
                procShakeHand(packet);
            } else if (packet.checkCmdVal(10001)) {
                procOldShakeHand(packet);
                if (!"ANDROID".equals(packet.packagename)) {
                    parseIosSupportCapacity(packet);
                }
                sendCheckInfo();
            } else {
                Logger2.warnValues(TAG, " recv unknown data: ", data);
            }
            return true;
        } catch (JsonSyntaxException e) {
            Logger2.error(TAG, "onReceiverShakeHandPacket exception");
            return false;
        }
    }

    /**
     * A null list leaves "AppList" out, since org.json's put with a null value removes the key,
     * giving "{}"; an empty list gives {"AppList":[]}. A JSON error is only logged and the object
     * is still returned.
     */
    private String packAppRiskInfo(ArrayList<String> appInfoList) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray appInfoArray = null;
            if (appInfoList != null) {
                appInfoArray = new JSONArray();
                for (String item : appInfoList) {
                    appInfoArray.put(item);
                }
            }
            jsonObject.put("AppList", appInfoArray);
        } catch (JSONException je) {
            Logger2.error(TAG, " packAppRiskInfo JSONException");
        }
        return jsonObject.toString();
    }

    /**
     * Empty entries are skipped and every other string is parsed by AppRiskInfoQuery itself. The
     * list is posted only if the outer JSON and "AppList" parse; otherwise nothing reaches the
     * observer.
     */
    private void parseAppRiskInfoByJson(String content) {
        ArrayList<AppRiskInfoQuery> queryList = new ArrayList<>(INITIAL_CAPACITY);
        try {
            JSONObject recvMsgDataJson = new JSONObject(content);
            JSONArray jsonArray = recvMsgDataJson.getJSONArray("AppList");
            int len = jsonArray.length();
            for (int k = 0; k < len; k++) {
                String recvApkMsg = jsonArray.getString(k);
                if (TextUtils.isEmpty(recvApkMsg)) {
                    continue;
                }
                AppRiskInfoQuery appQuery = new AppRiskInfoQuery();
                appQuery.parseAppRiskInfo(recvApkMsg);
                queryList.add(appQuery);
            }
            sendInnerMsg(INNER_MSG_RECV_QUERY_APP_RISK_INFO, 0, queryList);
        } catch (JSONException je) {
            Logger2.error(TAG, "parseAppRiskInfoByJson JSONException");
        }
    }

    /**
     * Each entry must split on '#' into at least two fields, a name and an int, as in "a#3";
     * shorter entries are skipped. One bad number aborts the whole list and nothing is posted.
     */
    private void parseAppRiskInfoByOldWay(String content) {
        ArrayList<AppRiskInfoQuery> queryList = new ArrayList<>(INITIAL_CAPACITY);
        try {
            JSONObject recvMsgDataJson = new JSONObject(content);
            JSONArray jsonArray = recvMsgDataJson.getJSONArray("AppList");
            int len = jsonArray.length();
            for (int k = 0; k < len; k++) {
                String recvApkMsg = jsonArray.getString(k);
                String[] apkInfoStrings = recvApkMsg.split("#");
                if (apkInfoStrings.length > 1) {
                    AppRiskInfoQuery appQuery = new AppRiskInfoQuery(apkInfoStrings[0],
                        Integer.parseInt(apkInfoStrings[1]));
                    queryList.add(appQuery);
                }
            }
            sendInnerMsg(INNER_MSG_RECV_QUERY_APP_RISK_INFO, 0, queryList);
        } catch (NumberFormatException nfe) {
            Logger2.errorValues(TAG, "procQueryAppRiskInfo NumberFormatException: ", nfe.getMessage());
        } catch (JSONException je) {
            Logger2.error(TAG, "procQueryAppRiskInfo JSONException");
        }
    }

    /**
     * A JSON error stops the loop but keeps entries added before it; each entry is logged in full.
     */
    private void parseAppsByJson(CloneDataInfo cloneDataInfo, JSONObject recvMsgDataJson) {
        try {
            JSONArray jsonArray = recvMsgDataJson.getJSONArray("App");
            int len = jsonArray.length();
            Logger2.infoValues(TAG, "checkedApp num ", len);
            for (int k = 0; k < len; k++) {
                String checkedApkMsg = jsonArray.getString(k);
                CloneDataAppItem checkedAppItem = new CloneDataAppItem();
                checkedAppItem.parse(checkedApkMsg);
                checkedAppItem.setCompatibleApp(true);
                checkedAppItem.setCheckedApp(true);
                cloneDataInfo.addAppsInfo(checkedAppItem);
                Logger2.infoValues(TAG, "checkedApp ", checkedAppItem.toString());
            }
        } catch (JSONException je) {
            Logger2.infoValues(TAG, "parseAppsByJson error ", je.getMessage());
        }
    }

    /**
     * Entries need at least six '#' fields, e.g. "a#b#5#x#100#200" gives an item built from a, b
     * and 5 with sizes 100 and 200; the fourth field is not read.
     */
    private void parseAppsByOldWay(CloneDataInfo cloneDataInfo, JSONObject recvMsgDataJson) {
        try {
            JSONArray jsonArray = recvMsgDataJson.getJSONArray("App");
            int len = jsonArray.length();
            for (int k = 0; k < len; k++) {
                String checkedApkMsg = jsonArray.getString(k);
                String[] apkInfoStrings = checkedApkMsg.split("#");
                if (apkInfoStrings.length > 5) {
                    CloneDataAppItem checkedAppItem = new CloneDataAppItem(apkInfoStrings[0], apkInfoStrings[1],
                        Integer.parseInt(apkInfoStrings[2]));
                    checkedAppItem.updateSize(Long.parseLong(apkInfoStrings[4]), Long.parseLong(apkInfoStrings[5]));
                    checkedAppItem.setCompatibleApp(true);
                    checkedAppItem.setCheckedApp(true);
                    cloneDataInfo.addAppsInfo(checkedAppItem);
                }
            }
        } catch (NumberFormatException nfe) {
            Logger2.errorValues(TAG, "parseAppsByOldWay NumberFormatException: ", nfe.getMessage());
        } catch (JSONException je) {
            Logger2.errorValues(TAG, "parseAppsByOldWay JSONException: ", je.getMessage());
        }
    }

    /**
     * Same parsing as parseAppsByJson, but entries are flagged neither compatible nor checked.
     */
    private void parseCompatibleAppByJson(CloneDataInfo cloneDataInfo, JSONObject recvMsgDataJson) {
        try {
            JSONArray jsonArray = recvMsgDataJson.getJSONArray("compatibleApp");
            int len = jsonArray.length();
            for (int k = 0; k < len; k++) {
                String uncheckApkMsg = jsonArray.getString(k);
                CloneDataAppItem uncheckAppItem = new CloneDataAppItem();
                uncheckAppItem.parse(uncheckApkMsg);
                uncheckAppItem.setCompatibleApp(false);
                uncheckAppItem.setCheckedApp(false);
                cloneDataInfo.addAppsInfo(uncheckAppItem);
                Logger2.infoValues(TAG, "incompatibleApp ", uncheckAppItem.toString());
            }
        } catch (JSONException je) {
            Logger2.error(TAG, "addUncheckModule Exception");
        }
    }

    /**
     * Same six-field rule as parseAppsByOldWay; only an entry of exactly seven fields also sets
     * the grey display type from the seventh, so "a#b#5#x#100#200#1" sets 1 while an eight-field
     * entry sets none.
     */
    private void parseCompatibleAppByOldWay(CloneDataInfo cloneDataInfo, JSONObject recvMsgDataJson) {
        try {
            JSONArray jsonArray = recvMsgDataJson.getJSONArray("compatibleApp");
            int len = jsonArray.length();
            for (int k = 0; k < len; k++) {
                String checkedApkMsg = jsonArray.getString(k);
                String[] apkInfoStrings = checkedApkMsg.split("#");
                if (apkInfoStrings.length > 5) {
                    CloneDataAppItem checkedAppItem = new CloneDataAppItem(apkInfoStrings[0], apkInfoStrings[1],
                        Integer.parseInt(apkInfoStrings[2]));
                    checkedAppItem.updateSize(Long.parseLong(apkInfoStrings[4]), Long.parseLong(apkInfoStrings[5]));
                    if (apkInfoStrings.length == 7) {
                        checkedAppItem.setGreyDisplayAppType(Integer.parseInt(apkInfoStrings[6]));
                    }
                    checkedAppItem.setCompatibleApp(false);
                    checkedAppItem.setCheckedApp(false);
                    cloneDataInfo.addAppsInfo(checkedAppItem);
                }
            }
        } catch (NumberFormatException nfe) {
            Logger2.errorValues(TAG, "addCompatibleApp NumberFormatException: ", nfe.getMessage());
        } catch (JSONException je) {
            Logger2.error(TAG, "addUncheckModule JSONException");
        }
    }

    /**
     * Only device type 2 with non-empty JSON content changes anything. The "isIosSupportTar" value
     * goes to DataCache.setUpdateFlag and "isIosSupportDftp" to setGmsEnabled, so both flags
     * follow what the old phone reported.
     */
    private void parseIosSupportCapacity(ShakeHandPacket packet) {
        if (packet.getDeviceType() != 2) {
            Logger2.info(TAG, "old phone is not iphone");
            return;
        }
        Logger2.info(TAG, "old phone is iphone type");
        String content = packet.content;
        if (TextUtils.isEmpty(content)) {
            Logger2.warn(TAG, "old phone is iphone. content is empty");
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            Logger2.error(TAG, "parseIosSupportTar JSONException");
            return;
        }
        boolean iosSupportTar = JsonUtils.getBoolean(jsonObject, "isIosSupportTar");
        Logger2.infoValues(TAG, "isIosSupportTar = ", iosSupportTar);
        DataCache.getInstance().setUpdateFlag(iosSupportTar);
        boolean isIosSupportDftp = JsonUtils.getBoolean(jsonObject, "isIosSupportDftp");
        Logger2.infoValues(TAG, "isIosSupportDftp = ", isIosSupportDftp);
        DataCache.getInstance().setGmsEnabled(isIosSupportDftp);
    }

    /**
     * The content is parsed a second time just for the log, and a parse failure here is only
     * logged; procStartClone still parses it again itself.
     */
    private void printCloneContent(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The app lists are left out of the log.
            jsonObject.remove("App");
            jsonObject.remove("compatibleApp");
            Logger2.infoValues(TAG, "procStartClone: ", jsonObject.toString());
        } catch (JSONException je) {
            Logger2.error(TAG, "printCloneContent occur json error");
        }
    }

    /**
     * Commands 30001, 30003 and 30005 are the per-file and progress commands, so they log at debug
     * level; all others log at info.
     */
    private void printLog(int cmd) {
        if ((cmd == 30003) || (cmd == 30001) || (cmd == 30005)) {
            Logger2.debugValues(TAG, "onReceiverCommonPacket,packet.cmd:", cmd);
        } else {
            Logger2.infoValues(TAG, "onReceiverCommonPacket,packet.cmd:", cmd);
        }
    }

    /**
     * Runs only when the BelbeLor switch is on and the payload is a String; the decoded bytes go
     * to the shared BelbeLor adapter.
     */
    private void proInnerMsgDeviceAuth(Message msg) {
        Logger2.info(TAG, "[BelbeLor], proInnerMsgDeviceAuth");

        if (!UpperEncryptManager.getInstance().isBelbeLorSwitch()) {
            Logger2.error(TAG, "wrong message");
            return;
        }

        if (!(msg.obj instanceof String)) {
            return;
        }

        String content = (String) msg.obj;
        try {
            // NO_WRAP matches the encoding used by sendAckSwitchBelbeLorId. Bad Base64 is only
            // logged, and no ack is sent.
            byte[] receiveData = Base64.decode(content, android.util.Base64.NO_WRAP);
            BelbeLorAdapter.getSharedInstance().receiveData(receiveData);
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "[BelbeLor], proInnerMsgDeviceAuth error, bad base64");
        }
    }

    /**
     * The order matters: a fresh key pair is made, the peer's public key set, the secret derived
     * and installed as the socket key, and only then is the ack sent, which reads getMyPublicKey
     * from the pair made here. Gson returns null for empty input, which ends the switch without an
     * ack.
     */
    private void proInnerMsgSwitchDhKey(Message msg) {
        Logger2.info(TAG, "proInnerMsgSwitchDhKey");
        if (!(msg.obj instanceof String)) {
            return;
        }
        String data = (String) msg.obj;
        Gson gson = new Gson();
        SwitchKeyContent content = gson.fromJson(data, SwitchKeyContent.class);
        if (content == null) {
            Logger2.error(TAG, "proSwitchDhKey error, switchKeyContent is null");
            return;
        }

        EcdhHandler.getInstance().initDhKey();
        EcdhHandler.getInstance().setPeerPublicKey(content.getDhPubKey());
        byte[] dhKey = EcdhHandler.getInstance().generateSecretKey();
        // Logs the derived secret's length, not a public key.
        Logger2.infoValues(TAG, "dh public size ", dhKey.length);
        UpperEncryptManager.getInstance().setSocketKey(dhKey);
        sendAckSwitchDhKey();
    }

    /**
     * Stores the peer's decoded auth id, then answers with this side's own id as command 1003. Bad
     * Base64 is only logged, so no ack is sent.
     */
    private void proInnerMsgSwitchBelbeLorAuthId(Message msg) {
        Logger2.info(TAG, "[BelbeLor], proInnerMsgSwitchBelbeLorAuthId");

        if (!UpperEncryptManager.getInstance().isBelbeLorSwitch()) {
            Logger2.error(TAG, "wrong message");
            return;
        }

        if (!(msg.obj instanceof String)) {
            return;
        }

        String content = (String) msg.obj;
        try {
            byte[] peerId = Base64.decode(content, android.util.Base64.NO_WRAP);
            BelbeLorAdapter.getSharedInstance().setPeerAuthId(peerId);
            sendAckSwitchBelbeLorId();
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "[BelbeLor], proInnerMsgSwitchBelbeLorAuthId error, bad base64");
        }
    }

    /***
     * start new phone certchain
     */
    private void proMsgStartNewPhoneCertcahin(String recvMsg) {
        // Like the check and verify commands below, this goes to the observer directly from the
        // receiving call, not through an inner message and with no state check.
        mObserver.onRecvStartNewPhoneCertChain(recvMsg);
    }

    /**
     * start new phone check
     */
    private void proMsgStartNewPhoneCheck(String recvMsg) {
        mObserver.onRecvStartNewPhoneCheck(recvMsg);
    }

    /**
     * start new phone verify
     */
    private void proMsgStartNewPhoneVerify() {
        mObserver.onRecvStartNewPhoneVerify();
    }

    /***
     * proSwitchDhKey
     */
    private void proSwitchDhKey(String data) {
        Logger2.info(TAG, "proSwitchDhKey");
        // Only the raw content is passed on here; the key work runs later in
        // proInnerMsgSwitchDhKey when the inner message is handled.
        sendInnerMsg(INNER_MSG_SWITCH_DH_KEY, 0, data);
    }

    private void procAckCapacityInfo(String recvMsg) {
        sendInnerMsg(INNER_MSG_RECV_ACK_CAPACITY_INFO, 0, recvMsg);
    }

    /**
     * process ack of final upgrade result
     */
    private void procAckFinalUpgradeResult(String recvMsg) {
        sendInnerMsg(INNER_MSG_RECV_ACK_FINAL_UPGRADE_RESULT, 0, recvMsg);
    }

    /**
     * process ack cancel clone
     */
    private void procAckOfCancelClone() {
        // The exclusive flag in DataCache is set at once on the receiving call, before the
        // observer is told of the confirmed cancel.
        DataCache.getInstance().setExclusive(true);
        sendInnerMsg(INNER_MSG_RECV_CANCEL_CLONE_CONFIRMED, 0, null);
    }

    /**
     * Ack of Get New Apk
     */
    private void procAckOfGetNewApk(String recvMsg) {
        // Command 10006 with empty content acknowledges the request before the observer is asked
        // to start the download.
        sendData(constructPacket(10006, ""), true);
        sendInnerMsg(INNER_MSG_RECV_GET_NEW_APK, 0, recvMsg);
    }

    /**
     * All File Transfer Done
     */
    private void procAllFileTransferred(String content) {
        // The detector stops first so it can no longer raise a heartbeat timeout and push the
        // session into reconnecting once transfer ends; totals are saved and 31002 acknowledges
        // completion before the observer is told.
        mHeartBeatDetector.stop();
        getAllTransDoneInfo(content);
        CloneUiUtil.copyIosHotAppXml();
        sendData(constructPacket(31002, ""), true);
        sendInnerMsg(INNER_MSG_RECV_ALL_FILE_TRANSFERRED, 0, null);
    }

    /**
     * process cancel clone
     */
    private void procCancelClone() {
        // Answers the old phone's cancel with 12001, the command this side itself treats as a
        // cancel ack, then posts the cancel for the observer.
        sendData(constructPacket(12001, ""), true);
        sendInnerMsg(INNER_MSG_RECV_CANCEL_CLONE, 0, null);
    }

    /**
     * CONNECT_DFTP_SERVER_CHANNEL
     */
    private void procConnectDftpChannel(String data) {
        Logger2.info(TAG, "procConnectDftpChannel content start ");
        // Dispatch to the observer happens later in procMsgConnectDftpServerChannel, and only in
        // the normal state.
        sendInnerMsg(INNER_MSG_CONNECT_DFTP_CHANNEL, 0, data);
    }

    /**
     * device auth
     */
    private void procDeviceAuthMsg(String recvMsg) {
        sendInnerMsg(INNER_MSG_DEVICE_AUTH, 0, recvMsg);
    }

    /**
     * Ack of FTP client progress
     */
    private void procFtpClientProgress(String recvMsg) {
        sendInnerMsg(INNER_MSG_RECV_FTP_CLIENT_PROGRESS, 0, recvMsg);
    }

    /**
     * Ack of FTP client Start Tran
     */
    private void procFtpClientStartTran(String recvMsg) {
        sendInnerMsg(INNER_MSG_RECV_FTP_CLIENT_START, 0, recvMsg);
    }

    /**
     * FTP Server Notice
     */
    private void procFtpServerNotice(String recvMsg) {
        sendInnerMsg(INNER_MSG_RECV_FTP_SERVER_NOTICE, 0, recvMsg);
    }

    /**
     * Inner msg for transfer.
     */
    private boolean procInnerMsg4Trans(Message msg) {
        // Returns true for the codes it handles, so procInnerMsg stops there; false passes the
        // message on to procInnerMsg4Update.
        switch (msg.what) {
            case INNER_MSG_SOCKET_CONNECTED: {
                procMsgSocketConnected();
                break;
            }
            case INNER_MSG_SOCKET_DISCONNECTED: {
                procMsgSocketDisconnected(msg.arg1);
                break;
            }
            case INNER_MSG_RECV_SHAKE_HAND: {
                procMsgRecvShakeHand(msg.obj);
                break;
            }
            case INNER_MSG_RECV_CLONE_DATA_LIST: {
                procMsgRecvCloneDataList(msg.obj);
                break;
            }
            case INNER_MSG_RECV_ONE_FILE_TRANSFERRED: {
                procMsgRecvOneFileTransferred(msg.obj);
                break;
            }
            case INNER_MSG_RECV_ONE_FILE_TRANSFER_PROGRESS: {
                procMsgRecvOneFileTransferProgress(msg.obj);
                break;
            }
            case INNER_MSG_RECV_ALL_FILE_TRANSFERRED: {
                procMsgRecvAllFileTransferred();
                break;
            }
            case INNER_MSG_RECV_CANCEL_CLONE_CONFIRMED: {
                procMsgRecvCancelCloneConfirmed();
                break;
            }
            case INNER_MSG_RECV_ONE_DATA_ITEM_TRANSFER_START: {
                procMsgRecvOneDataItemTransferStart(msg.obj);
                break;
            }
            case INNER_MSG_RECV_ACK_CAPACITY_INFO: {
                procMsgRecvAckCapacityInfo();
                break;
            }
            case INNER_MSG_RECV_SEND_PROGRESS_INFO: {
                procMsgRecvSendProgressInfo(msg.obj);
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Inner msg for update.
     */
    private boolean procInnerMsg4Update(Message msg) {
        // A matched code returns true even when obj is not a String, so such a message is consumed
        // without any handling.
        switch (msg.what) {
            case INNER_MSG_RECV_FTP_SERVER_NOTICE:
                if (msg.obj instanceof String) {
                    procMsgRecvFtpServerNotice((String) msg.obj);
                }
                break;
            case INNER_MSG_RECV_FTP_CLIENT_PROGRESS:
                if (msg.obj instanceof String) {
                    procMsgRecvAckFtpClientProgress((String) msg.obj);
                }
                break;
            case INNER_MSG_RECV_ACK_FINAL_UPGRADE_RESULT:
                if (msg.obj instanceof String) {
                    procMsgRecvAckFinalUpgradeResult((String) msg.obj);
                }
                break;
            case INNER_MSG_RECV_FTP_CLIENT_START:
                if (msg.obj instanceof String) {
                    procMsgRecvAckFtpClientStartTran((String) msg.obj);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void procMsgConnectDftpServerChannel(String recvMsg) {
        Logger2.info(TAG, "Enter to procMsgConnectDftpServerChannel.");
        // A channel request during reconnecting or after shutdown is dropped, not queued.
        if (mCurState == STATE_NORMAL) {
            mObserver.onConnectDftpServerChannel(recvMsg);
        }
    }

    private void procMsgConnectDftpServerChannelMsg(Message msg) {
        if (msg.obj instanceof String) {
            procMsgConnectDftpServerChannel((String) msg.obj);
        }
    }

    private void procMsgHeartBeatTimeout() {
        enterReconnecting();
    }

    /**
     * Acts only while still reconnecting, so a timeout that arrives after a successful reconnect
     * or shutdown changes nothing. Setting STATE_RECONNECT_TIMEOUT makes procMsgSocketConnected
     * drop any late connection.
     */
    private void procMsgReconnectTimeout() {
        if (mCurState == STATE_RECONNECTING) {
            mCurState = STATE_RECONNECT_TIMEOUT;
            mObserver.onReconnectFailed();
            mObserver.onOffline();
        }
    }

    private void procMsgRecvAckCapacityInfo() {
        if (mCurState == STATE_NORMAL) {
            mObserver.onAckCapacityInfo();
        }
    }

    private void procMsgRecvAckFinalUpgradeResult(String recvMsg) {
        mObserver.procAckOfFinalUpgradeResult(recvMsg);
    }

    private void procMsgRecvAckFtpClientProgress(String recvMsg) {
        if (mCurState == STATE_NORMAL) {
            mObserver.procAckOfFtpClientProgress(recvMsg);
        }
    }

    private void procMsgRecvAckFtpClientStartTran(String recvMsg) {
        if (mCurState == STATE_NORMAL) {
            mObserver.procAckOfFtpClientStartTran(recvMsg);
        }
    }

    private void procMsgRecvAllFileTransferred() {
        if (mCurState == STATE_NORMAL) {
            mObserver.onAllFileTransfed();
        }
    }

    /**
     * The flag set here makes a later disconnect count as final in procMsgSocketDisconnected
     * rather than starting a reconnect.
     */
    private void procMsgRecvCancelClone() {
        if (mCurState == STATE_NORMAL) {
            isFlagCancelling = true;
            mObserver.onRecvCancelClone();
        }
    }

    private void procMsgRecvCancelCloneConfirmed() {
        if (mCurState == STATE_NORMAL) {
            mObserver.onCancelCloneConfirmed();
        }
    }

    /**
     * The observer gets the confirmed list first and then the start call with the FTP port and
     * salt held in the base class.
     */
    private void procMsgRecvCloneDataList(Object obj) {
        if (!(obj instanceof CloneDataInfo)) {
            return;
        }
        if (mCurState == STATE_NORMAL) {
            mObserver.onCloneDataConfirmed((CloneDataInfo) obj);
            mObserver.onCloneStarted(mFtpPort, mFtpSalt);
        }
    }

    private void procMsgRecvFtpServerNotice(String recvMsg) {
        if (mCurState == STATE_NORMAL) {
            mObserver.procAckOfFtpServerNotice(recvMsg);
        }
    }

    private void procMsgRecvGetNewApk(String recvMsg) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onStartFtpClient(recvMsg);
        }
    }

    private void procMsgRecvGetNewApkMsg(Message msg) {
        if (msg.obj instanceof String) {
            procMsgRecvGetNewApk((String) msg.obj);
        }
    }

    private void procMsgRecvOneDataItemTransferStart(Object obj) {
        if (!(obj instanceof String)) {
            return;
        }
        if (mCurState == STATE_NORMAL) {
            mObserver.onOneDataItemTransfStart((String) obj);
        }
    }

    private void procMsgRecvOneFileTransferProgress(Object obj) {
        if (!(obj instanceof OneFileTransfProgress)) {
            return;
        }
        if (mCurState == STATE_NORMAL) {
            mObserver.onOneFileTransfProgress((OneFileTransfProgress) obj);
        }
    }

    private void procMsgRecvOneFileTransferred(Object obj) {
        if (!(obj instanceof OneFileTransfedInfo)) {
            return;
        }
        if (mCurState == STATE_NORMAL) {
            mObserver.onOneFileTransfed((OneFileTransfedInfo) obj);
        }
    }

    private void procMsgRecvPasswordCheckOk(CapacityInfo capacityInfo) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvPasswordCheckOk(capacityInfo);
        }
    }

    private void procMsgRecvPasswordCheckOkMsg(Message msg) {
        if (msg.obj instanceof CapacityInfo) {
            procMsgRecvPasswordCheckOk((CapacityInfo) msg.obj);
        }
    }

    private void procMsgRecvQueryAppRiskInfo(ArrayList<AppRiskInfoQuery> obj) {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvQueryAppRiskInfo(obj);
        }
    }

    private void procMsgRecvQueryAppRiskInfoMsg(Message msg) {
        if (msg.obj instanceof ArrayList<?>) {
            @SuppressWarnings("unchecked")
            ArrayList<AppRiskInfoQuery> obj = (ArrayList<AppRiskInfoQuery>) msg.obj;
            procMsgRecvQueryAppRiskInfo(obj);
        }
    }

    private void procMsgRecvQueryStorageAvailable() {
        if (mCurState == STATE_NORMAL) {
            mObserver.onRecvQueryStorageAvailable();
        }
    }

    private void procMsgRecvSendProgressInfo(Object obj) {
        if (!(obj instanceof SendProgressInfo)) {
            return;
        }
        if (mCurState == STATE_NORMAL) {
            mObserver.onSendProgressInfo((SendProgressInfo) obj);
        }
    }

    /**
     * Handshake attributes are saved to preferences, with true as the argument, only when the
     * observer will also be told.
     */
    private void procMsgRecvShakeHand(Object obj) {
        if (!(obj instanceof ShakehandInfo)) {
            return;
        }
        ShakehandInfo shakehandInfo = (ShakehandInfo) obj;
        if (mCurState == STATE_NORMAL) {
            shakehandInfo.saveAttrToPref(true);
            mObserver.onShakeHand(shakehandInfo);
        }
    }

    private void procMsgRequestRestartDftp(String recvMsg) {
        Logger2.info(TAG, "[DftpState] procMsgRequestRestartDftp.");
        if (mCurState == STATE_NORMAL) {
            mObserver.onRestartDftpServer(recvMsg);
        }
    }

    private void procMsgRequestRestartDftpMsg(Message msg) {
        if (msg.obj instanceof String) {
            procMsgRequestRestartDftp((String) msg.obj);
        }
    }

    private void procMsgSocketBindFail() {
        if (mCurState == STATE_NORMAL) {
            mObserver.onCreateClientFailed();
        }
    }

    private void procMsgSocketBindSuccess() {
        if (mCurState == STATE_NORMAL) {
            mObserver.onCreateClientSuccess();
        }
    }

    /**
     * Clearing mSocket lets startClient create a new server later. Any running reconnect timer is
     * stopped, and the state becomes shutdown whatever it was. The 3-second sleep runs before
     * onShutdown; an interrupt is only logged, and onShutdown is still called.
     */
    private void procMsgSocketClosed() {
        mSocket = null;
        if (mCurState == STATE_RECONNECTING) {
            stopReconnectTimer();
        }
        mCurState = STATE_SHUTDOWN;
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            Logger2.errorValues(TAG, "procMsgSocketClosed error ", e.getMessage());
        }
        mObserver.onShutdown();
    }

    /**
     * Three cases: in the normal state a first connect starts the heartbeat; while reconnecting it
     * restores the session; after a reconnect timeout the new link is dropped at once.
     */
    private void procMsgSocketConnected() {
        Logger2.infoValues(TAG, "Process message socket connected,mCurState:", mCurState, ",mFlagCancelling:",
            isFlagCancelling);
        if (mCurState == STATE_NORMAL) {
            mHeartBeatDetector.start();
            mObserver.onClientConnected();
        } else if (mCurState == STATE_RECONNECTING) {
            // Restore connection, cancel the countdown, enter normal state.
            stopReconnectTimer();
            mCurState = STATE_NORMAL;

            // Send messages that without sending successfully.
            Logger2.info(TAG, "mReconnecting...success");
            // Data queued while the link was down is resent before the heartbeat restarts and
            // before the observer hears of success.
            for (CmdData data : getDataWaitingSendCopy()) {
                sendData(data);
            }

            // Restart heartbeat detection and notify that the connection is restored.
            mHeartBeatDetector.start();
            mObserver.onReconnectSucceeded();
        } else if (mCurState == STATE_RECONNECT_TIMEOUT) {
            disconnectSocket();
        } else {
            // Nothing to do in this case.
            Logger2.debug(TAG, "CurState don't need to do anything");
        }
    }

    /**
     * Only the normal state reacts. An errCode of 0, a pending cancel or no capacity ack yet makes
     * the disconnect final; for example, errCode 5 after a 20002 ack with no cancel starts
     * reconnecting.
     */
    private void procMsgSocketDisconnected(int errCode) {
        Logger2.infoValues(TAG, "procMsgSocketDisconnected,errCode:", errCode, ",mCurState:", mCurState,
            ",mFlagCancelling:", isFlagCancelling);
        if (mCurState == STATE_NORMAL) {
            mHeartBeatDetector.stop();

            // Reconnect only on an error after capacity info was sent and while no cancel is pending.
            if ((errCode == 0) || isFlagCancelling || !isFlagSendCapacity) {
                mObserver.onClientDisconnected();
                operDataWaitingSend(3, null);
            } else {
                // This path sets the state and timer itself rather than calling enterReconnecting;
                // the heartbeat was already stopped above.
                mCurState = STATE_RECONNECTING;
                startReconnectTimer();
                mObserver.onReconnectStart();
            }
        }
    }

    private void procMsgSocketRecvReconnectReq() {
        // Socket receives a reconnecting message, and then notifies to enter the reconnecting state.
        enterReconnecting();
    }

    /**
     * procOldShakeHand
     */
    private void procOldShakeHand(ShakeHandPacket shakeHandPacket) {
        // Order matters: salts are updated before generateKeys derives keys from the device
        // serial. Every later step is skipped when the auth code is empty, fails to verify, or the
        // encrypt flags are even, which leaves socket encryption off here.
        AlgorithmFactory.initialize(BackupServiceContext.getContext());

        // initialize salts
        UpperEncryptManager.getInstance().updateSalts(shakeHandPacket.getSalts());
        // generate socket key
        UpperEncryptManager.getInstance().generateKeys(ConnectDataCache.getInstance().getDeviceSerial());

        // skip msg authentication when authCode is empty.
        if (TextUtils.isEmpty(shakeHandPacket.getAuthCode())) {
            return;
        }
        // The string checked against the auth code joins the command, package name, encrypt flags
        // and the salts' toString in that order, with no separators.
        String authStr = shakeHandPacket.cmd + shakeHandPacket.packagename + shakeHandPacket.encrypt
            + shakeHandPacket.getSalts().toString();
        if (!UpperEncryptManager.getInstance().verify(authStr, shakeHandPacket.getAuthCode())) {
            Logger2.error(TAG, "msg auth fail, return");
            return;
        }
        // the value of encryptFlags should be odd.
        if ((shakeHandPacket.encrypt & 1) == 0) {
            Logger2.error(TAG, "encrypt flag value is wrong");
            return;
        }

        // update peer flags
        UpperEncryptManager.getInstance().setEncryptSocket(true);
        UpperEncryptManager.getInstance().onPeerFlags(shakeHandPacket.encrypt);
        // With a record count of 5 encryption stays on, but no authentication type is configured.
        // shutdown() also skips the BelbeLor disconnect in this mode.
        if (DataCache.getInstance().getRecordCount() == 5) {
            return;
        }
        // choose the authentication type
        if (UpperEncryptManager.getInstance().isBelbeLorSwitch()) {
            Logger2.info(TAG, "[BelbeLor], use BelbeLor");
            BelbeLorAdapter.getSharedInstance().configureAsOldPhone();
            BelbeLorAdapter.getSharedInstance().setPin(ConnectDataCache.getInstance().getDeviceSerial());
        } else if (UpperEncryptManager.getInstance().isPbkdf2Switch()) {
            Logger2.info(TAG, "[BelbeLor], use low version type");
            UpperEncryptManager.getInstance().initSocketKeyLowVersion();
        } else {
            Logger2.info(TAG, "[BelbeLor], use default type");
        }
    }

    /**
     * A missing or non-string "module" key logs an error and posts nothing.
     */
    private void procOneDataItemTransfStart(String content) {
        try {
            JSONObject msgObject = new JSONObject(content);
            String module = msgObject.getString("module");
            sendInnerMsg(INNER_MSG_RECV_ONE_DATA_ITEM_TRANSFER_START, 0, module);
        } catch (JSONException je) {
            Logger2.error(TAG, " procOneDataItemTransfStart JSONException");
        }
    }

    /**
     * One File Transfer Done
     */
    private void procOneFileTransFinish(OneFileTransfedInfo oneFileTransInfo) {
        sendInnerMsg(INNER_MSG_RECV_ONE_FILE_TRANSFERRED, 0, oneFileTransInfo);
    }

    /**
     * Parsing is left to OneFileTransfProgress; the object is posted whatever parseJson made of
     * the content.
     */
    private void procOneFileTransferProgress(String recvMsgContent) {
        OneFileTransfProgress oneFileProgress = new OneFileTransfProgress();
        oneFileProgress.parseJson(recvMsgContent);
        sendInnerMsg(INNER_MSG_RECV_ONE_FILE_TRANSFER_PROGRESS, 0, oneFileProgress);
    }

    /**
     * One File Transfer Done
     */
    private void procOneFileTransferred(String recvMsgContent) {
        // For device type 2 the file at the external FTP path plus ftpPath is polled until it
        // exists with the announced length. The loop gives up after 10 sleeps of 100 ms or on
        // interrupt, and the info is posted either way.
        OneFileTransfedInfo oneFileTransInfo = new OneFileTransfedInfo();
        oneFileTransInfo.parseContentJson(recvMsgContent, mOldPhoneType);

        if (mOldPhoneType == 2) {
            // Wait briefly until the received file has its full length on disk.
            File receivedfile = new File(
                FtpServerUtil.getInstance().getExternalPath(true) + oneFileTransInfo.ftpPath);
            int count = 0;
            while (!receivedfile.exists() || (receivedfile.length() != oneFileTransInfo.length)) {
                if (count >= WAIT_RECEIVE_COUNT) {
                    break;
                }
                // The first check is not logged, so a file already complete on arrival produces no
                // wait log.
                if (count >= 1) {
                    Logger2.infoValues(TAG, "wait receive sendFile length = ", oneFileTransInfo.length,
                        ";receiveFile length =", receivedfile.length(), ";count = ", count);
                }
                try {
                    Thread.sleep(WAIT_RECEIVE_TIME);
                    count++;
                } catch (InterruptedException e) {
                    Logger2.infoValues(TAG, "procOneFileTransferred error ", e.getMessage());
                    break;
                }
            }
        }
        // Runs on the receiving call, so the wait above delays handling of later packets on that
        // call.
        procOneFileTransFinish(oneFileTransInfo);
    }

    /**
     * Always returns true, so a common packet with an unknown command is logged here and still
     * counts as handled.
     */
    private boolean procOtherMsg(String data, int cmd, String content) {
        switch (cmd) {
            case 1001:
                proSwitchDhKey(content);
                break;
            case 10005:
                procAckOfGetNewApk(content);
                break;
            case 12021:
                procFtpServerNotice(content);
                break;
            case 20002:
                // Set on the receiving call before the observer hears of the ack, so a disconnect
                // right after the ack can already start a reconnect.
                isFlagSendCapacity = true;
                procAckCapacityInfo(content);
                break;
            case 20005:
                procQueryAppRiskInfo(content);
                break;
            case 20009:
                procConnectDftpChannel(content);
                break;
            case 20019:
                proMsgStartNewPhoneCertcahin(content);
                break;
            case 1003: // belbelor switch auth id
                procSwitchBelbeLorId(content);
                break;
            case 1004: // belbelor switch auth msg
                procDeviceAuthMsg(content);
                break;
            case 20011:
                Logger2.info(TAG, "start wifi 160 cmd received");
                startWifi160(content);
                break;
            case 20012:
                procRestartDftpServer(content);
                break;
            case CmdID.OPEN_HOT_SPOT:
                procOpenHotspot();
                break;
            // enterReconnecting acts only in the normal state; the socket is closed either way.
            case CmdID.CLOSE_USB_SOCKET:
                // The old phone goes on over the hotspot: the cable's socket goes as for a
                // reconnect request, and the session waits for the old phone's new link.
                enterReconnecting();
                disconnectSocket();
                break;
            case CmdID.USB_TO_WIFI_FAILED:
                // The old phone could not join the hotspot and stays on the cable.
                mHeartBeatDetector.start();
                break;
            default:
                Logger2.warnValues(TAG, " recv unknown data: ", data);
                break;
        }
        return true;
    }

    /**
     * The old phone asks to go on from the cable over this phone's hotspot: it stops its
     * heartbeats on the cable while it joins, and gets the hotspot's name and key.
     */
    private void procOpenHotspot() {
        // The heartbeat stops while the old phone changes link. The reply carries whether the
        // access point is on plus its name and key; a JSON error is logged and whatever was filled
        // in is still sent.
        mHeartBeatDetector.stop();
        JSONObject hotspot = new JSONObject();
        try {
            hotspot.put("isOpenSuccess", WifiHotspotManager.getInstance().isWifiApEnabled());
            hotspot.put("ssid", ConnectDataCache.getInstance().getApName());
            hotspot.put("password", ConnectDataCache.getInstance().getApPassword());
        } catch (JSONException e) {
            Logger2.error(TAG, "procOpenHotspot JSONException");
        }
        sendData(constructPacket(CmdID.OPEN_HOT_SPOT_RESULT, hotspot.toString()), false);
    }

    /**
     * Empty content posts a CapacityInfo that was never filled from JSON.
     */
    private void procPasswordCheckOk(String recvMsg) {
        CapacityInfo info = new CapacityInfo();
        if (!TextUtils.isEmpty(recvMsg)) {
            info.parseJsonContent(recvMsg);
        }
        sendInnerMsg(INNER_MSG_RECV_PWD_CHECK_OK, 0, info);
    }

    private void procQueryAppRiskInfo(String recvMsg) {
        // Same DataCache choice as the app lists, but with a separate flag for risk queries.
        if (DataCache.getInstance().isAppRiskInfoUseJsonFormat()) {
            parseAppRiskInfoByJson(recvMsg);
        } else {
            parseAppRiskInfoByOldWay(recvMsg);
        }
    }

    private void procQueryStorageAvailable() {
        sendInnerMsg(INNER_MSG_RECV_QUERY_STORAGE_AVAILABLE, 0, null);
    }

    /**
     * RESPONSE_RESTART_DFTP
     */
    private void procRestartDftpServer(String data) {
        Logger2.info(TAG, "[DftpState] procRestartDftpServer content start ");
        sendInnerMsg(INNER_MSG_REQUEST_RESTART_DFTP_SERVER, 0, data);
    }

    private void procSendProgressInfo(String recvMsg) {
        SendProgressInfo sendProgressInfo = new SendProgressInfo();
        sendProgressInfo.parseJson(recvMsg);
        sendInnerMsg(INNER_MSG_RECV_SEND_PROGRESS_INFO, 0, sendProgressInfo);
    }

    /**
     * Socket ack support and the valid type, updated with 2, are set before the ShakehandInfo is
     * built; mAnotherClientType is set here and is read by later module parsing.
     */
    private void procShakeHand(ShakeHandPacket packet) {
        setBothSupportSocketAck(packet);
        AlgorithmFactory.updateValidType(BackupAppManager.getInstance().getApplication(), packet.getValidType(), 2);
        ShakehandInfo info = packet.createShakehandInfo(mAppInfo, false);
        mAnotherClientType = packet.getDeviceType();
        sendInnerMsg(INNER_MSG_RECV_SHAKE_HAND, 0, info);
    }

    /**
     * Start Clone from PC
     */
    private void procStartClone(String recvMsgContent) {
        // The start time is stored before parsing, so it stays set even if parsing fails. Each
        // "module" entry needs at least four '#' fields; for example "app#1#2#500" becomes a
        // checked item with size 500. Any JSON or number error in the list or the optional keys
        // drops the whole list, and nothing is posted.
        WifiManagerExUtil.prepareForTransfer();
        CloneDataInfo cloneDataInfo = new CloneDataInfo();
        try {
            // print recvMsg content
            printCloneContent(recvMsgContent);
            DataCache.getInstance().setStartTime(System.currentTimeMillis());
            PerformanceLogUtil.recordTiming("transfer", "Start");
            JSONObject recvMsgDataJson = new JSONObject(recvMsgContent);
            JSONArray jsonArray = recvMsgDataJson.getJSONArray("module");
            int len = jsonArray.length();
            for (int k = 0; k < len; k++) {
                String moduleInfo = jsonArray.getString(k);
                String[] moduleInfoStrings = moduleInfo.split("#");
                if (moduleInfoStrings.length > 3) {
                    CloneDataItem item = new CloneDataItem(moduleInfoStrings[0], Integer.parseInt(moduleInfoStrings[1]),
                        Integer.parseInt(moduleInfoStrings[2]), Long.parseLong(moduleInfoStrings[3]));
                    item.updateSize(Long.parseLong(moduleInfoStrings[3]), mAnotherClientType == 2);
                    item.setChecked(true);
                    // The "app" module is left out only when DataCache reports the transfer as
                    // aborted; every other module is always added.
                    if (!DataCache.getInstance().isTransferAborted() || !"app".equals(moduleInfoStrings[0])) {
                        cloneDataInfo.addModulesInfo(item);
                    }
                }
            }
            if (recvMsgDataJson.has("App")) {
                addApp(cloneDataInfo, recvMsgDataJson);
            }
            if (recvMsgDataJson.has("remainTimes")) {
                cloneDataInfo.setRemainTimes(recvMsgDataJson.getLong("remainTimes"));
            }
            if (recvMsgDataJson.has("breakPoint")) {
                cloneDataInfo.setBreakPoint(recvMsgDataJson.getBoolean("breakPoint"));
            }
            if (recvMsgDataJson.has("uncheckedModule")) {
                addUncheckModule(cloneDataInfo, recvMsgDataJson);
            }
            if (recvMsgDataJson.has("compatibleApp")) {
                addCompatibleApp(cloneDataInfo, recvMsgDataJson);
            }
            if (recvMsgDataJson.has("StartCloneTime")) {
                saveStartCloneTime(recvMsgDataJson);
            }
            if (recvMsgDataJson.has("splitTarModule")) {
                addSplitTarModule(cloneDataInfo, recvMsgDataJson);
            }
            sendInnerMsg(INNER_MSG_RECV_CLONE_DATA_LIST, 0, cloneDataInfo);
        } catch (JSONException | NumberFormatException e) {
            Logger2.error(TAG, "[procStartClone] catch JSONException or NumberFormatException");
        }
    }

    /**
     * shutdown() leaves mCurState unchanged here, since only procMsgSocketClosed sets
     * STATE_SHUTDOWN, so the observer is told unless the close has already been handled.
     */
    private void procStartWifi160() {
        Logger2.info(TAG, "onReceived Start wifi 160");
        mHeartBeatDetector.stop();
        shutdown();
        if (mCurState == STATE_NORMAL) {
            mObserver.onStartWifi160();
        }
    }

    private void procSwitchBelbeLorId(String recvMsg) {
        sendInnerMsg(INNER_MSG_SWITCH_HI_CHAIN_AUTH_ID, 0, recvMsg);
    }

    /**
     * procTransCmd cmd
     */
    private boolean procTransCmd(int cmd, String content) {
        // First table for received transfer commands; unmatched commands go on to
        // procTransLastCmd, and a false from there sends the command to procOtherMsg.
        switch (cmd) {
            case 10004:
                procPasswordCheckOk(content);
                break;
            case 12001:
                procAckOfCancelClone();
                break;
            case 12002:
                procCancelClone();
                break;
            case 20003:
                procQueryStorageAvailable();
                break;
            case 21001:
                procStartClone(content);
                break;
            case 30001:
                procOneFileTransferred(content);
                break;
            case 31001:
                procAllFileTransferred(content);
                break;
            case 12022:
                procFtpClientProgress(content);
                break;
            case 12024:
                procFtpClientStartTran(content);
                break;
            case 12023:
                procAckFinalUpgradeResult(content);
                break;
            case 30003:
                procOneFileTransferProgress(content);
                break;
            case 30004:
                procOneDataItemTransfStart(content);
                break;
            case 30005:
                procSendProgressInfo(content);
                break;
            default:
                return procTransLastCmd(cmd, content);
        }
        return true;
    }

    /**
     * procTransLastCmd cmd
     */
    private boolean procTransLastCmd(int cmd, String content) {
        // Returns false for anything else so procOtherMsg gets the command.
        switch (cmd) {
            case 20021:
                proMsgStartNewPhoneCheck(content);
                break;
            case 20017:
                proMsgStartNewPhoneVerify();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Handles the codes the first two tables return false for; the rest go to handleAuthChain,
     * which ignores any it does not know.
     */
    private void processInnerMsg(Message msg) {
        switch (msg.what) {
            case INNER_MSG_SOCKET_BIND_SUCCESS: {
                procMsgSocketBindSuccess();
                break;
            }
            case INNER_MSG_SOCKET_BIND_FAIL: {
                procMsgSocketBindFail();
                break;
            }
            case INNER_MSG_SOCKET_CLOSED: {
                procMsgSocketClosed();
                break;
            }
            case INNER_MSG_SOCKET_RECV_RECONNECT_REQ: {
                procMsgSocketRecvReconnectReq();
                break;
            }
            case INNER_MSG_HEARTBEAT_TIMEOUT: {
                procMsgHeartBeatTimeout();
                break;
            }
            case INNER_MSG_RECONNECT_TIMEOUT: {
                procMsgReconnectTimeout();
                break;
            }
            case INNER_MSG_RECV_QUERY_STORAGE_AVAILABLE: {
                procMsgRecvQueryStorageAvailable();
                break;
            }
            case INNER_MSG_RECV_PWD_CHECK_OK: {
                procMsgRecvPasswordCheckOkMsg(msg);
                break;
            }
            case INNER_MSG_RECV_CANCEL_CLONE: {
                procMsgRecvCancelClone();
                break;
            }
            case INNER_MSG_RECV_QUERY_APP_RISK_INFO: {
                procMsgRecvQueryAppRiskInfoMsg(msg);
                break;
            }
            case INNER_MSG_START_WIFI_160: {
                procStartWifi160();
                break;
            }
            case INNER_MSG_RECV_GET_NEW_APK: {
                procMsgRecvGetNewApkMsg(msg);
                break;
            }
            case INNER_MSG_CONNECT_DFTP_CHANNEL: {
                procMsgConnectDftpServerChannelMsg(msg);
                break;
            }
            case INNER_MSG_REQUEST_RESTART_DFTP_SERVER: {
                procMsgRequestRestartDftpMsg(msg);
                break;
            }
            default: {
                handleAuthChain(msg);
                break;

            }
        }
    }

    /**
     * Writes the "trans_time" key with the start time; getAllTransDoneInfo later overwrites the
     * same key with a duration or the sender's value.
     */
    private void saveStartCloneTime(JSONObject recvMsgDataJson) {
        ConfigPreferences prefs = new NamedPrefs("deviceInfo");
        try {
            prefs.putLong("trans_time", recvMsgDataJson.getLong("StartCloneTime"));
        } catch (JSONException e) {
            Logger2.error(TAG, "get start clone time error.");
        }
    }

    /***
     * send ack message for switch dh key
     */
    private void sendAckSwitchDhKey() {
        // Command 1002 answers the 1001 key switch with this side's public key.
        Logger2.info(TAG, "sendAckSwitchDhKey");
        SwitchKeyContent content = new SwitchKeyContent(EcdhHandler.getInstance().getMyPublicKey());
        String packet = constructPacket(1002, content.convertToString());
        sendData(packet, false);
    }

    /**
     * Checked again here as well as in the caller, so no id is sent while the switch is off.
     */
    private void sendAckSwitchBelbeLorId() {
        Logger2.info(TAG, "[BelbeLor], sendAckSwitchBelbeLorId");

        if (!UpperEncryptManager.getInstance().isBelbeLorSwitch()) {
            Logger2.error(TAG, "wrong message");
            return;
        }

        String selfId = Base64.encodeToString(BelbeLorAdapter.getSharedInstance().getSelfId(),
            android.util.Base64.NO_WRAP);
        String packet = constructPacket(1003, selfId);
        sendData(packet, false);
    }

    /**
     * To send password check information.
     */
    private void sendCheckInfo() {
        // The device id from ConnectDataCache goes out as the "TempPwd" value.
        Logger2.info(TAG, "sendCheckInfo");
        String deviceId = ConnectDataCache.getInstance().getDeviceId();
        sendPasswordCheckInfo(deviceId);
    }

    /**
     * Drops the message when no sender was given to the constructor.
     */
    private void sendInnerMsg(int what, int arg1, Object obj) {
        if (null != mInnerMsgSender) {
            mInnerMsgSender.sendInnerMsg(what, arg1, obj);
        }
    }

    /**
     * Also tells the old phone this side supports tar and DFTP, whether HEIC is supported from the
     * Android version, and its own encrypt flags. A JSON error is logged and the partial object is
     * still sent as command 10003.
     */
    private void sendPasswordCheckInfo(String pwd) {
        Logger2.info(TAG, "Send password check info to old phone.");
        JSONObject msgContent = new JSONObject();
        try {
            msgContent.put("TempPwd", pwd);
            msgContent.put("isIosSupportTar", true);
            msgContent.put("isSupportHeic", UiUtil.isAndroidPOrLater());
            msgContent.put("EncryptType", UpperEncryptManager.getInstance().getSelfFlags());
            // support DFTP protocol by default
            msgContent.put("isIosSupportDftp", true);
        } catch (JSONException e) {
            Logger2.error(TAG, "sendPasswordCheckInfo fail, JSONException");
        }
        String packet = constructPacket(10003, msgContent.toString());
        sendData(packet, true);
    }

    /**
     * A single-shot task runs on the Timer's own thread after 90 s. It cancels its own timer (a
     * running task still finishes), posts the reconnect timeout for procMsgReconnectTimeout, then
     * shuts the agent down.
     */
    private void startReconnectTimer() {
        if (mReconnectTimer == null) {
            Logger2.info(TAG, "start reconnect timerTask");
            mReconnectTimer = new Timer();
            mReconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopReconnectTimer();
                    sendInnerMsg(INNER_MSG_RECONNECT_TIMEOUT, 0, null);
                    Logger2.info(TAG, "new phone reconnect timeout shut down socket");
                    CloneProtNewPhoneAgent.getInstance().shutdown();
                }
            }, RECONNECT_TIME);
        }
    }

    /**
     * A numeric payload is stored as "time_160"; an empty one stores now; a non-numeric one stores
     * nothing. The start message is posted in all three cases.
     */
    private void startWifi160(String recvMsg) {
        ConfigPreferences prefs = new NamedPrefs("deviceInfo");
        if (!TextUtils.isEmpty(recvMsg)) {
            try {
                prefs.putLong("time_160", Long.parseLong(recvMsg));
            } catch (NumberFormatException ne) {
                Logger2.error(TAG, "wrong 160 start time.");
            }
        } else {
            prefs.putLong("time_160", System.currentTimeMillis());
        }
        Logger2.info(TAG, "procStartWifi160");
        sendInnerMsg(INNER_MSG_START_WIFI_160, 0, null);
    }

    private void stopReconnectTimer() {
        if (mReconnectTimer != null) {
            // Clearing the field lets startReconnectTimer create a new timer next time.
            mReconnectTimer.cancel();
            mReconnectTimer = null;
        }
    }

    /**
     * Cancel the whole cloning process.
     */
    public void cancelClone() {
        // The flag is set before the packet goes out, so a disconnect caused by the cancel is not
        // treated as a reconnect case.
        isFlagCancelling = true;
        String commonPacket = constructPacket(12002, "");
        sendData(commonPacket, true);
    }

    /**
     * FTP Client Progress Notice
     */
    public void ftpClientProgress(String recvMsg) {
        String commonPacket = constructPacket(12022, recvMsg);
        sendData(commonPacket, false);
    }

    /**
     * FTP Client Start Tran Notice
     */
    public void ftpClientStartTran(int status) {
        // The status goes out as its decimal string, e.g. 1 becomes "1".
        String commonPacket = constructPacket(12024, status + "");
        sendData(commonPacket, false);
    }

    /**
     * FTP Server Notice.
     */
    public void ftpServerNotice(String recvMsg) {
        String commonPacket = constructPacket(12021, recvMsg);
        sendData(commonPacket, true);
    }

    /**
     * Ask to get new apk
     */
    public void getUpgradeApk(int requestMarkValue) {
        String commonPacket = constructPacket(10005, String.valueOf(requestMarkValue));
        sendData(commonPacket, true);
    }

    /**
     * Socket callbacks only log and post inner messages, so state changes happen later in
     * procInnerMsg; onSocketConnectFailed only logs.
     */
    @Override
    public void onSocketBindFail() {
        Logger2.info(TAG, "SocketBindFail...");
        sendInnerMsg(INNER_MSG_SOCKET_BIND_FAIL, 0, null);
    }

    @Override
    public void onSocketBindSuccess() {
        Logger2.info(TAG, "SocketBindSuccess...");
        sendInnerMsg(INNER_MSG_SOCKET_BIND_SUCCESS, 0, null);
    }

    @Override
    public void onSocketClosed() {
        Logger2.info(TAG, "SocketClosed...");
        sendInnerMsg(INNER_MSG_SOCKET_CLOSED, 0, null);
    }

    @Override
    public void onSocketConnectFailed(String strDetail) {
        Logger2.info(TAG, "SocketConnectFailed...");
    }

    @Override
    public void onSocketConnected() {
        Logger2.info(TAG, "SocketConnected...");
        sendInnerMsg(INNER_MSG_SOCKET_CONNECTED, 0, null);
    }

    @Override
    public void onSocketDisConnected(int errCode) {
        Logger2.info(TAG, "SocketDisconnected...");
        sendInnerMsg(INNER_MSG_SOCKET_DISCONNECTED, errCode, null);
    }

    @Override
    public void onSocketOneDataSendTimeout() {
        // A send timeout is treated like a lost heartbeat: the detector stops and the posted
        // timeout leads to enterReconnecting.
        mHeartBeatDetector.stop();
        sendInnerMsg(INNER_MSG_HEARTBEAT_TIMEOUT, 0, null);
    }

    @Override
    public void onSocketRecvData(String data) {
        // Any non-empty string counts as a heartbeat even if it turns out invalid. It is tried as
        // a common packet first and as a handshake second.
        if (data == null || data.isEmpty()) {
            return;
        }

        mHeartBeatDetector.onBeat();
        if (onReceiverCommonPacket(data)) {
            return;
        }
        if (onReceiverShakeHandPacket(data)) {
            return;
        }
        Logger2.warnValues(TAG, "recv invalid data: ", data);
    }

    @Override
    public void onSocketRecvHeartBeat() {
        mHeartBeatDetector.onBeat();
    }

    @Override
    public void onSocketRecvReconnectReq() {
        Logger2.info(TAG, "onSocketRecvReconnectReq...");
        sendInnerMsg(INNER_MSG_SOCKET_RECV_RECONNECT_REQ, 0, null);
    }

    /**
     * Tables are tried in order; processInnerMsg gets what the first two return false for.
     */
    public void procInnerMsg(Message msg) {
        if (procInnerMsg4Trans(msg)) {
            return;
        }
        if (procInnerMsg4Update(msg)) {
            return;
        }
        processInnerMsg(msg);
    }

    /**
     * CONNECT_DFTP_SERVER_CHANNEL RSP
     */
    public void responseDftpChannel(String recvMsg) {
        String commonPacket = constructPacket(20010, recvMsg);
        sendData(commonPacket, false);
    }

    /**
     * RESPONSE_RESTART_DFTP
     */
    public void responseRestartDftpServer(String recvMsg) {
        String commonPacket = constructPacket(20013, recvMsg);
        sendData(commonPacket, false);
    }

    @Override
    public void run() {
        // Running this Runnable starts the socket server on the running thread.
        startClient();
    }

    public void sendAppRiskInfo(ArrayList<String> appInfoList) {
        String msgContent = packAppRiskInfo(appInfoList);
        String commonPacket = constructPacket(20006, msgContent);
        sendData(commonPacket, true);
    }

    /**
     * process capacity information.
     */
    public void sendCapacityInfo(CapacityInfo info) {
        // setFtpInfo runs with the same info before the 20001 packet goes out; a null info sends
        // nothing.
        if (null == info) {
            return;
        }
        setFtpInfo(info);
        String commonPacket = constructPacket(20001, info.packToJson());
        sendData(commonPacket, true);
        BiTranUtil.reportAppLaunch();
    }

    /**
     * send certificate chain
     */
    public void sendCerts(String data) {
        String commonPacket = constructPacket(20020, data);
        sendData(commonPacket, true);
    }

    public void sendCheckResult(String checkInfoJson) {
        if (TextUtils.isEmpty(checkInfoJson)) {
            return;
        }
        String commonPacket = constructPacket(20022, checkInfoJson);
        sendData(commonPacket, true);
    }

    public void sendConfirmStartCloneReq() {
        JSONObject msgContent = new JSONObject();
        try {
            // The request always carries state 2121 under command 21002.
            msgContent.put("state", 2121);
        } catch (JSONException je) {
            Logger2.error(TAG, "sendConfirmStartCloneReq JSONException");
        }
        String commonPacket = constructPacket(21002, msgContent.toString());
        sendData(commonPacket, true);
    }

    public void sendCurNewPhoneTemperature(int temperature) {
        String msgContent = String.valueOf(temperature);
        String commonPacket = constructPacket(20008, msgContent);
        sendData(commonPacket, false);
    }

    public void sendDeviceAuthData(String msgContent) {
        String commonPacket = constructPacket(1004, msgContent);
        sendData(commonPacket, false);
    }

    public void sendMediaCacheDb(String filePath) {
        String commonPacket = constructPacket(20016, filePath);
        // The same path is both the packet content and the file sent by sendFile.
        sendFile(commonPacket, filePath);
    }

    public void sendNewPhoneThermalLevel(int thermalLevel) {
        String msgContent = String.valueOf(thermalLevel);
        String commonPacket = constructPacket(20023, msgContent);
        sendData(commonPacket, false);
    }

    public void sendOneModuleDone(String module) {
        String commonPacket = constructPacket(20015, module);
        sendData(commonPacket, false);
    }

    /***
     * sendStorageAvailableInfo
     */
    public void sendStorageAvailableInfo(StorageAvailable info) {
        if (null == info) {
            return;
        }
        String commonPacket = constructPacket(20004, info.getJsonData().toString());
        sendData(commonPacket, true);
    }

    public void sendUncompletedTask(UncompleteTaskInfo uncompleteTaskInfo) {
        Logger2.info(TAG, "Send uncompleted task to old phone.");
        // A null task sends command 20007 with empty content.
        String uncompleteTaskJsonStr = (uncompleteTaskInfo != null) ? uncompleteTaskInfo.convertToJson() : "";
        String commonPacket = constructPacket(20007, uncompleteTaskJsonStr);
        sendData(commonPacket, false);
    }

    public void sendVerifyResult(String checkInfoJson) {
        if (TextUtils.isEmpty(checkInfoJson)) {
            return;
        }

        String commonPacket = constructPacket(20018, checkInfoJson);
        sendData(commonPacket, true);
    }

    public void shakeHandResult(ShakehandInfo info) {
        // A null info sends no reply at all.
        if (null == info) {
            return;
        }

        Logger2.info(TAG, "shakeHandResult");
        String packet = constructShankHandResultPacket(
            isShakeHandWithOld ? 10002 : 80002, mClientInfo, info,
            mOldPhoneType);
        sendData(packet, true);
    }

    public void shutdown() {
        Logger2.info(TAG, "shutdown");
        // When already shut down, the observer is told directly; otherwise the socket is shut
        // down.
        if (mCurState == STATE_SHUTDOWN) {
            mObserver.onShutdown();
        } else {
            shutdownSocket();
        }

        // The BelbeLor service is not disconnected when the record count is 5, the same mode in
        // which procOldShakeHand skips choosing an auth type.
        if (UpperEncryptManager.getInstance().isBelbeLorSwitch() &&
            DataCache.getInstance().getRecordCount() != 5) {
            BelbeLorAdapter.getSharedInstance().disconnectAuthService();
        }
    }

    /**
     * Start the socket server if it is not created yet.
     */
    public void startClient() {
        // Port 48080. run() is called directly, so the server runs on the caller's thread; while
        // mSocket is set, further calls do nothing.
        if (mSocket == null) {
            mSocket = new SocketServer(48080, this);
            mSocket.run();
        }
    }

    private boolean checkCmd(int cmd) {
        // The two handshake commands handled by onReceiverShakeHandPacket.
        return cmd == 80001 || cmd == 10001;
    }

    /**
     * isSocketShutdown
     */
    public boolean isSocketShutdown() {
        return (mCurState == STATE_SHUTDOWN);
    }

    /**
     * Heart beat detector of the new phone.
     */
    public class MyHeartBeatDetector extends HeartBeatDetector {
        /**
         * Inner non-static class, so it can post inner messages through the enclosing
         * sendInnerMsg.
         */
        private MyHeartBeatDetector() {
            super();
        }

        /**
         * Only waits 2 seconds between asks; an interrupt is logged and the wait ends early.
         */
        @Override
        public void askHeadBeat() {
            try {
                Thread.sleep(HEAD_BEAT_SLEEP_TIME);
            } catch (InterruptedException ne) {
                Logger2.error(TAG, "MyHeartBeatDetector InterruptedException");
            }
        }

        /**
         * Returns 0 when per-uid received-byte counts are unsupported; otherwise the device-wide
         * received total.
         */
        @Override
        public long getTotalBytes() {
            if (TrafficStats.getUidRxBytes(BackupAppManager.getInstance().getApplication().getApplicationInfo().uid)
                == TrafficStats.UNSUPPORTED) {
                return 0;
            }
            return TrafficStats.getTotalRxBytes();
        }

        /**
         * Stops the detector before posting, so a heartbeat timeout is raised only once per start;
         * it then leads to enterReconnecting.
         */
        @Override
        public void onDeath() {
            Logger2.error(TAG, "MyHeartBeatDetector onDeath");
            stop();
            sendInnerMsg(INNER_MSG_HEARTBEAT_TIMEOUT, 0, null);
        }

        /**
         * Only resets the missed-beat count; no inner message is posted.
         */
        @Override
        public void switchToTcpHeartDetector() {
            Logger2.info(TAG, "udp heart is missing switching to tcp heart");
            resetHeartMissBeat();
        }
    }
}
