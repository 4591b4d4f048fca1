/*
 * Runs the uploading phone's side of a phone-to-phone clone. It scans for peer hotspots, joins
 * one, creates the protocol client through CloneProtOldPhoneAgent, then starts an upload client
 * and relays each file's result and progress to both the UI and the peer. UI events leave as
 * integer codes through OldDeviceMsgRegistry, so a Handler has to be registered first
 * (initOldDevice, init, setUploadManager or connectWifiHotspot). One shared instance keeps the
 * stage in curState, and that stage decides how shutdown and cut requests are handled. Per-module
 * completion maps decide when the all-files notice goes out, and a persisted attempt counter backs
 * the short-time failure check.
 */
package app.transfer;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.os.BuildEx;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.quavalix.QuavaLixManager;
import app.backup2.SpaceCache;
import app.ble.BleClientManager;
import app.ble.BleUtils;
import app.media.CacheDirUtils;
import dftp.DftpNotifyEvent;
import dftp.DftpClientCallback;
import dftp.DftpClientEvent;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.clone2.DeleteThread;
import app.clone2.FtpServerUtil;
import config.ConfigPreferences;
import app.track.ClientTracker;
import app.crypto.AlgorithmFactory;
import app.device3.DeviceInfo;
import app.device3.UploadParameter;
import app.quabetec.DftpV2ClientManager;
import app.ftp.FtpClientContext;
import app.belbelor.BelbeLorAdapter;
import app.hotspot.WifiHotspotManager;
import app.hotspot.WifiScanReceiverBase;
import app.log.ConfigHelper;
import app.log.Logger2;
import app.transfer.DftpClientRegistry;
import app.nearby.WlanPlusUtil;
import app.prefs.NamedPrefs;
import app.reconnect.ReconnectWaiter;
import app.resources.BackupAppManager;
import app.util2.ClickUtils;
import app.util2.FtpRemotePathUtil;
import app.util3.FileUtils2;
import app.util3.PasswordUtils;
import app.util3.StorageUtils;
import app.util3.VersionUtils;
import app.wifi.WifiConnectTask;
import app.wifi.WifiTaskExecutor;
import clone.hwid.HwIdUtil;
import device.wifi.ConnectDataCache;
import dftp.DftpManagerContext;
import upload.dftp.FileUploadData;

public class OldDeviceLogic {
    /**
     * Created when the class loads. Its constructor registers the tracker callbacks, so those
     * hooks exist as soon as the class is first used.
     */
    public static OldDeviceLogic instance = new OldDeviceLogic();

    /**
     * Every read and write goes through this object's monitor: the synchronized blocks and the
     * synchronized notifyUploadProgress. This keeps a swap or stop from landing between a null
     * check and a call.
     */
    private TransferManager uploadManager;

    /**
     * Only initOldDevice sets this. createClientToOldPhone, getHotspotSsid, packOobeCapacityInfo
     * and the cut request in cutWifiConnect all return early or skip work while it is null.
     */
    private Context context;

    /**
     * startFtpClient builds this lazily and reuses it on later starts. initOldDevice and
     * resetTransferState clear it, so the next start after a reset builds a new one.
     */
    private FtpTransferListener ftpListener;

    /**
     * Set once the handshake succeeded without an upgrade notice (the scan screen's setBusy): the
     * new phone's device info then moves on to the data selection (2052). Only this flag is
     * volatile. The other flags are plain fields.
     */
    private volatile boolean busy = false;

    /**
     * When set, cutWifiConnect posts 2117 before resetTransferState clears it. handleShutdownState
     * posts its own 2117 only when this is false or the peer has already disconnected.
     */
    private boolean oldDeviceCut = false;

    /**
     * Set by onOldPhoneDisconnected and onOldPhoneOffline, and cleared by the resets. While it is
     * set, notifyFileProgress logs every tick instead of only completed files.
     */
    private boolean oldPhoneDisconnected = false;

    /**
     * Set by connectWifiHotspot. handleUiConnecting answers it with 2106 and clears it, and the
     * resets clear it too.
     */
    private boolean uiConnecting = false;

    /**
     * When set, handleUiConnecting answers with state 2121 ahead of 2125 and clears it.
     */
    private boolean uiConnectRetry = false;

    /**
     * Set by stopOldDevice and cleared only by initOldDevice. While it is set, each cutWifiConnect
     * posts 2128 after the reset.
     */
    private boolean exitOldDevice = false;

    /**
     * Starts at STATE_SHUTDOWN. It is written from callbacks, from CutSocketThread and from the
     * reset, all without a lock.
     */
    private int curState = STATE_SHUTDOWN;

    /**
     * Holds the stage that resetSocketAndDftpState saw before it forced STATE_SHUTDOWN. The
     * release thread started there reads it to decide whether the upload client must go first.
     */
    private int lastState = STATE_SHUTDOWN;

    /**
     * Assigned as a side effect of constructing WifiScanTask, which starts and stops scans through
     * it.
     */
    private WifiScanReceiverBase wifiHelper;

    /**
     * Holds the last parsed scan result. After any scan it is a list, empty when nothing matched.
     */
    private List<HostInfo> wifiList;

    private WifiScanTask wifiScanTask = null;

    /**
     * True only when the last create failure carried reason -2. It is cleared on each create
     * attempt and on success. It selects the 2125 answer and keeps onOldPhoneDisconnected from
     * calling stopOldDevice.
     */
    private boolean clientCreateFailed;

    /**
     * True while the protocol client is connected to the new phone.
     */
    private volatile boolean connected;

    /**
     * Single-thread scheduler for the periodic scans. When it is null or shut down, no scan is
     * scheduled, and startScanWifi checks exactly that before building a new one.
     */
    private ScheduledThreadPoolExecutor scanExecutor = null;

    private boolean cloneInProgress;

    private boolean wifiTaskPending = false;

    private boolean wifiStateFlag = false;

    private boolean cancelCloneData = false;

    /**
     * Counts sound-recorder files not reported since the last reported one. It is reset to 0 on
     * each report, and no session reset touches it.
     */
    private int skippedSoundCount;

    /**
     * Stage values for curState. The shown methods set them in this order: disconnected while the
     * client is pending, created, mode choosing, transferring, confirmed. CutSocketThread moves
     * the stage back to disconnected.
     */
    public static final int STATE_SHUTDOWN = 0x900;

    public static final int STATE_DISCONNECTED = 0x901;

    public static final int STATE_CLIENT_CREATED = 0x902;

    public static final int STATE_OLDPHONE_MODE_CHOOSING = 0x903;

    public static final int STATE_OLDPHONE_MODE_CHOOSING_BACK = 0x904;

    public static final int STATE_TRANSFERING = 0x905;

    public static final int STATE_TRANSFER_CONFIRM = 0x906;

    private static final String OLD_DEVICE_TAG = "OldDeviceLogic";

    /**
     * Preference file holding connectTimes and firstStartTime for the short-time failure check.
     */
    private static final String CONNECT_INFO = "connect_info";

    /**
     * Maps a module name to its finished flag. Keys come from setTotalUploadModules, but the
     * upload listener also adds any module it sees finish. The all-files notice goes out only when
     * every value is true.
     */
    private Map<String, Boolean> moduleUploadDone = new HashMap<>();

    /**
     * Reset to false for each listed module by setTotalUploadModules, and set by
     * markModuleUploading.
     */
    private Map<String, Boolean> moduleUploadingState = new HashMap<>();

    /**
     * Upload return code that counts as a successful file transfer; any other code is reported as
     * a failure.
     */
    private static final int BOOL_TRUE = 1;

    /**
     * Sampling rule for sound recordings: files of at most 2 * 1024 * 1024 = 2,097,152 bytes are
     * reported once 30 have been skipped.
     */
    private static final int NO_SOUND_FILE_COPY_COUNT = 30;

    private static final int NO_SOUND_FILE_COPY_SIZE = 2 * 1024 * 1024;

    /**
     * The constructor registers this object as the ClientTracker listener and USB tracker.
     */
    public OldDeviceLogic() {
        // Hotspot events become UI messages: opened posts 2336 and closed posts 2103. Readiness
        // creates the protocol client, and reconnect requests go straight to the agent.
        ClientTracker.getInstance().setListener(new ClientTracker.Listener() {
            @Override
            public void onHotspotOpened() {
                postMessage(2336, 0, 0, null);
            }

            @Override
            public void onHotspotClosed() {
                postMessage(2103, 0, 0, null);
            }

            @Override
            public void onReadyForClient() {
                createClientToOldPhone();
            }

            @Override
            public void onReconnectRequested() {
                CloneProtOldPhoneAgent.getInstance().startReconnect();
            }

            @Override
            public void onWifiLost() {
                // A lost link is cut first, which resets the transfer state. The UI then gets
                // 2104, or 2334 when the connection was authorized in BLE mode.
                cutWifiConnect();
                if (!ConnectDataCache.getInstance().isBleAuthMode()) {
                    postMessage(2104, 0, 0, null);
                } else {
                    postMessage(2334, 0, 0, null);
                }
            }

            @Override
            public void onReconnectWifi() {
                postMessage(2300, 0, 0, null);
            }
        });
        // Over the USB cable the peer's address is set once the tethering link is up; the client
        // then connects as it does once the hotspot is joined.
        ClientTracker.getInstance().setTracker(new ClientTracker.Tracker() {
            @Override
            public void startConnect() {
                createClientToOldPhone();
            }

            @Override
            public void onReconnectFailed() {
                // The cable link did not come back: the connection is cut and the loss reported.
                cutWifiConnect();
                postMessage(2104, 0, 0, null);
            }
        });
    }

    public static OldDeviceLogic getInstance() {
        return instance;
    }

    /**
     * Prepares a fresh session. It routes messages to the given screen, stores the context, and
     * releases any earlier protocol session before clearing the per-session flags. The
     * WeakReference is dereferenced at once, so the registry is handed the handler itself.
     * moduleUploadingState, cancelCloneData and skippedSoundCount are left as they were.
     */
    public void initOldDevice(Handler stepUiHandler, Context context) {
        Reference<Handler> stepUiActivityHandlerRef = new WeakReference<>(stepUiHandler);
        OldDeviceMsgRegistry.getInstance().setHandler(stepUiActivityHandlerRef.get());
        this.context = context;

        // Runs before the flags are cleared. When the earlier stage was past client creation, it
        // releases that session on a background thread.
        resetSocketAndDftpState();

        oldPhoneDisconnected = false;
        oldDeviceCut = false;
        uiConnecting = false;
        uiConnectRetry = false;

        moduleUploadDone.clear();
        ConnectDataCache.getInstance().setConnectInfo(null);
        ftpListener = null;
        exitOldDevice = false;
        wifiTaskPending = false;
        wifiStateFlag = false;
    }

    /**
     * 开始搜索wifi
     */
    public void startScanWifi() {
        // 设置扫描间隔
        Logger2.info(OLD_DEVICE_TAG, "Start scan wifi thread.");
        // An executor that is still running means scans are already scheduled, so repeated calls
        // don't stack schedules. A surviving task is reused; shutdownScanWifi clears both.
        if (scanExecutor == null || scanExecutor.isShutdown()) {
            scanExecutor = new ScheduledThreadPoolExecutor(1);
            if (wifiScanTask == null) {
                wifiScanTask = new WifiScanTask(context);
            }
            // Scans run every 3000 ms where fast scanning is supported and every 5000 ms
            // otherwise, with the first at delay 0.
            long scanInterval =
                VersionUtils.supportsFastScan(context) ? 3000L
                    : 5000L;
            scanExecutor.scheduleAtFixedRate(wifiScanTask, 0, scanInterval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Forwards to the upload manager, or drops the update when none is set. Synchronized on this
     * object, like setUploadManager and the stop in resetTransferState.
     */
    public synchronized void notifyUploadProgress(String moduleName, int ftpResult, int progress,
        String directory, int status, long uploadedBytes) {
        if (uploadManager != null) {
            uploadManager.submit(moduleName, ftpResult, progress, directory, status, uploadedBytes);
        }
    }

    public boolean isCloneCancelled() {
        return cancelCloneData;
    }

    public boolean isClientCreateFailed() {
        return clientCreateFailed;
    }

    /**
     * Reads the counter kept by increaseContinuousConnectTimes and does not change it. It is true
     * with at least 2 counted attempts within 480000 ms (8 minutes) of the first. For example, 3
     * attempts with the first 5 minutes ago give true, and the same 3 with the first 9 minutes ago
     * give false.
     */
    public boolean isConnectFailInShortTime() {
        ConfigPreferences configPreferences =
            new ConfigPreferences(context, CONNECT_INFO);
        int connectTimes = configPreferences.getInt("connectTimes");
        long intervalTime = getElapsedSinceFirstStart(configPreferences);
        Logger2.info(OLD_DEVICE_TAG, "isConnectFailInShortTime connectTimes : ", connectTimes,
            ", firstTime to currentTime : ", intervalTime);
        if (connectTimes >= 2
            && intervalTime <= 480000L) {
            return true;
        }
        return false;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * True from a connect request from the UI until it is answered.
     */
    public boolean isConnecting() {
        return uiConnecting;
    }

    /**
     * True once stopOldDevice began leaving the clone.
     */
    public boolean isExiting() {
        return exitOldDevice;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isWifiReady() {
        return BelbeLorAdapter.getSharedInstance().isReady();
    }

    public void setOldDeviceCut(boolean oldDeviceCut) {
        this.oldDeviceCut = oldDeviceCut;
    }

    /**
     * Marks the stage as disconnected, with the client pending, even when it then returns for a
     * missing context. The identity comes from the deviceInfo preferences, with defaults of the
     * build model and icon "00". The mode is 0 on a single-screen device and 1 otherwise. The
     * failure flag is cleared before the request so a failure from an earlier attempt doesn't
     * carry over.
     */
    public void createClientToOldPhone() {
        curState = STATE_DISCONNECTED;
        if (context == null) {
            return;
        }
        ConfigPreferences configPreferences =
            new NamedPrefs(context, "deviceInfo");
        String deviceName = configPreferences.getString("device_name", Build.MODEL);
        String iconIndex = configPreferences.getString("device_icon", "00");
        int deviceMode = ClickUtils.isSingleScreen() ? 0 : 1;
        CloneProtDataDefine.ClientInfo clientInfo =
            new CloneProtDataDefine.ClientInfo(deviceMode, deviceName, iconIndex);
        clientCreateFailed = false;
        CloneProtOldPhoneAgent.getInstance()
            .createClient(clientInfo, ConnectDataCache.getInstance().getServerAddress());
    }

    public void setCloneInProgress(boolean cloneInProgress) {
        this.cloneInProgress = cloneInProgress;
    }

    public void setUiConnecting(boolean uiConnecting) {
        this.uiConnecting = uiConnecting;
    }

    public void setWifiStateFlag(boolean wifiStateFlag) {
        this.wifiStateFlag = wifiStateFlag;
    }

    /**
     * Starts completion tracking. It replaces all earlier entries with the listed modules, each
     * marked not done and not uploading. Duplicate names collapse into one key, and a null array
     * throws at the log call.
     */
    public void setTotalUploadModules(String[] modules) {
        Logger2.info(OLD_DEVICE_TAG, "setTotalUploadModules: ", modules.length);
        moduleUploadDone.clear();
        moduleUploadingState.clear();
        for (String module : modules) {
            moduleUploadDone.put(module, false);
            moduleUploadingState.put(module, false);
        }
    }

    public void setCancelCloneData(boolean isCancel) {
        this.cancelCloneData = isCancel;
        Logger2.info(OLD_DEVICE_TAG, "isCancelCloneData = ", this.cancelCloneData);
    }

    public void markModuleUploading(String module) {
        Logger2.info(OLD_DEVICE_TAG, "updateModuleUploadingState: ", module);
        moduleUploadingState.put(module, true);
    }

    public void markOldPhoneModeChoosing() {
        curState = STATE_OLDPHONE_MODE_CHOOSING;
    }

    /**
     * Only acts when CPU affinity is enabled in the connect cache and the registered client is a
     * DftpV2ClientManager; any other client is left as it is.
     */
    public void setDftpCpuAffinity() {
        if (!ConnectDataCache.getInstance().isCpuAffinityEnabled()) {
            return;
        }
        Logger2.info(OLD_DEVICE_TAG, "setDftpClientCpuAffinity");
        DftpClientCallback dftpClientManager =
            DftpClientRegistry.getClient();
        if (!(dftpClientManager instanceof DftpV2ClientManager)) {
            return;
        }
        ((DftpV2ClientManager) dftpClientManager).setCpuAffinity();
    }

    /**
     * UI messages leave through the registry with no bundle; postMessageWithBundle is the same
     * call with one.
     */
    public void postMessage(int what, int arg1, int arg2, Object obj) {
        OldDeviceMsgRegistry.getInstance().dispatch(what, arg1, arg2, obj, null);
    }

    public void postMessageWithBundle(int what, int arg1, int arg2, Object obj, Bundle bundle) {
        OldDeviceMsgRegistry.getInstance().dispatch(what, arg1, arg2, obj, bundle);
    }

    /**
     * Every stage cuts the link and then shuts the protocol socket on a new thread. Only the
     * transferring stage first releases the upload client. The socket thread sets the stage to
     * STATE_DISCONNECTED.
     */
    public void cutCurrentConnection() {
        Logger2.info(OLD_DEVICE_TAG, "Cut current connection.");

        if (curState == STATE_DISCONNECTED) {
            cutWifiConnect();
            startCutSocketThread();
        } else if (curState == STATE_TRANSFERING) {
            releaseFtpResource();
            cutWifiConnect();
            startCutSocketThread();
        } else {
            cutWifiConnect();
            startCutSocketThread();
        }
    }

    /**
     * The order matters. 2117 depends on oldDeviceCut, so it is posted before resetTransferState
     * clears that flag. 2128 follows the reset only while leaving the clone. Any reconnect in
     * progress is aborted last.
     */
    public void cutWifiConnect() {
        Logger2
            .info(OLD_DEVICE_TAG, "cutWifiConnect,isOldDeviceCut:", oldDeviceCut,
                ",isExitOldDevice:", exitOldDevice);
        // 申请断开新旧连接
        if (context != null) {
            sendCutWifiMessage();
        }
        if (oldDeviceCut) {
            postMessage(2117, 0, 0, null);
        }
        resetTransferState();
        if (exitOldDevice) {
            postMessage(2128, 0, 0, null);
        }
        CloneProtOldPhoneAgent.getInstance().abortReconnecting();
    }

    /**
     * Only rebinds the message handler. Unlike initOldDevice, it keeps the context and all state.
     */
    public void init(Handler stepUiHandler, Context context) {
        Reference<Handler> stepUiActivityHandlerRef = new WeakReference<>(stepUiHandler);
        OldDeviceMsgRegistry.getInstance().setHandler(stepUiActivityHandlerRef.get());
    }

    /**
     * Rebinds the handler, then swaps the manager under the same monitor that every other manager
     * access uses.
     */
    public void setUploadManager(Handler stepUiHandler, TransferManager uploadManager) {
        Reference<Handler> stepUiActivityHandlerRef = new WeakReference<>(stepUiHandler);
        OldDeviceMsgRegistry.getInstance().setHandler(stepUiActivityHandlerRef.get());
        synchronized (this) {
            this.uploadManager = uploadManager;
        }
    }

    /**
     * Zeroes the counter but keeps firstStartTime. The next increase brings the count back to 1
     * and stamps a new first time.
     */
    public void resetContinuousConnectTimes() {
        ConfigPreferences configPreferences =
            new ConfigPreferences(context, CONNECT_INFO);
        configPreferences.putInt("connectTimes", 0);
        Logger2.info(OLD_DEVICE_TAG, "resetContinuousConnectTimes : 0.");
    }

    /**
     * Queues wifi task type 4 with the stored hotspot name. The name is null when no context is
     * set or nothing is stored.
     */
    public void sendCutWifiMessage() {
        String ssid = getHotspotSsid();
        WifiConnectTask task =
            new WifiConnectTask(4, ssid);
        WifiTaskExecutor.getInstance().execute(task);
    }

    /**
     * This leaves exitOldDevice, wifiTaskPending and curState unchanged. A user's cancel on the
     * sending screen clears the transfer's data through it too.
     */
    public void resetTransferState() {
        oldPhoneDisconnected = false;
        oldDeviceCut = false;
        uiConnecting = false;
        uiConnectRetry = false;

        moduleUploadDone.clear();
        ConnectDataCache.getInstance().setConnectInfo(null);
        ftpListener = null;

        // Stopped under the monitor shared with setUploadManager, so a swap can't slip between the
        // null check and stop.
        synchronized (this) {
            if (uploadManager != null) {
                uploadManager.stop();
            }
        }
    }

    /**
     * Reads the peer's capability JSON. It returns false for null content, when suw_frp_state is
     * true, or when isChildUser differs from this device; otherwise it returns
     * isSupportOobeFastClone. A missing or non-boolean key throws JSONException, which is only
     * logged, and the value read before the throw is returned. So a missing first key gives false,
     * while a missing later key keeps the first key's value.
     */
    public boolean parseCapacityInfo(String content) {
        if (content == null) {
            return false;
        }
        JSONObject jsonObject;
        boolean result = false;
        try {
            jsonObject = new JSONObject(content);
            result = jsonObject.getBoolean("isSupportOobeFastClone");
            boolean isSpaceCloneUser = jsonObject.getBoolean("suw_frp_state");
            boolean isChildUser = jsonObject.getBoolean("isChildUser");
            if (isSpaceCloneUser) {
                return false;
            }
            if (isChildUser != ConfigHelper.isChildUser()) {
                return false;
            }
        } catch (JSONException jsonException) {
            Logger2.warn(OLD_DEVICE_TAG, "[parseJsonContent] catch JSONException");
        }
        return result;
    }

    /**
     * Builds the capability JSON this phone sends; other_info is added only when a UDID is
     * returned. As a side effect, it caches in DataCache whether fast clone is possible, which
     * needs the passed flag, a secure keyguard, a network and a logged-in account all at once. A
     * JSONException stops filling and skips that cache update, but the keys put so far are still
     * returned. A null context gives "".
     */
    public String packOobeCapacityInfo(boolean isSupportOobeFastClone, Context context,
        String passwordInfo, boolean isHwidLogin) {
        if (context == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isSupportOobeFastClone", isSupportOobeFastClone);
            int hasKeyGardSecure = PasswordUtils.getKeyguardSecureState(context);
            jsonObject.put("hasKeyGardSecure", hasKeyGardSecure);
            int guideTypeOld = Settings.Secure.getInt(context.getContentResolver(),
                "secure_gesture_navigation", 0);
            jsonObject.put("guideTypeOld", guideTypeOld);
            String other_info = BuildEx.getUDID();
            if (other_info != null) {
                jsonObject.put("other_info", other_info);
            }
            jsonObject.put("passWord_info", passwordInfo);
            boolean hasNetWork = ClickUtils.isNetworkAvailable(context);
            jsonObject.put("hasNetWork", hasNetWork);
            jsonObject.put("hwid_login", isHwidLogin);
            jsonObject.put("isChildUser", ConfigHelper.isChildUser());

            boolean isSupportOobe = isSupportOobeFastClone && PasswordUtils.isKeyguardSecure(hasKeyGardSecure)
                && hasNetWork && isHwidLogin;
            Logger2.info(OLD_DEVICE_TAG, "packOobeFastCloneCapacityInfo ", isSupportOobe);
            DataCache.getInstance().setSupportOobeFastClone(isSupportOobe);
        } catch (JSONException jsonException) {
            Logger2.warn(OLD_DEVICE_TAG, "[packCapacityInfo] catch JSONException");
        }
        return jsonObject.toString();
    }

    public void shutdownScanWifi() {
        Logger2.info(OLD_DEVICE_TAG, "Shutdown scan wifi thread start.");
        // Even the early return in the else branch runs the finally block, so a leftover scan
        // task's receiver is stopped in every path.
        try {
            if (scanExecutor != null && !scanExecutor.isShutdown()) {
                // shutdownNow also interrupts a scan in progress. The 100 ms sleep gives it time
                // to end before the executor is dropped. If the sleep is interrupted, the
                // shut-down executor stays referenced, which startScanWifi treats as not running.
                scanExecutor.shutdownNow();
                Thread.sleep(100);
                scanExecutor = null;
            } else {
                Logger2.info(OLD_DEVICE_TAG, "Shutdown scan wifi done.");
                return;
            }
        } catch (InterruptedException interruptedException) {
            Logger2.warn(OLD_DEVICE_TAG, "waitWifiThreadStop InterruptedException");
        } finally {
            if (wifiScanTask != null) {
                wifiScanTask.finishScan();
                wifiScanTask = null;
            }
        }
        Logger2.info(OLD_DEVICE_TAG, "Shutdown scan wifi thread end.");
    }

    public void sendProgressInfo2(CloneProtDataDefine.SendProgressInfo info) {
        CloneProtOldPhoneAgent.getInstance().sendProgressInfo(info);
    }

    /**
     * Starts joining the peer's hotspot. It marks a UI connect as pending and prepares the hotspot
     * manager unless a reconnect is being awaited. It reads the secondary or primary password
     * before the connect cache is reset.
     */
    public void connectWifiHotspot(Handler stepUiHandler, String stepText,
        String updatedUiState) {
        Logger2.info(OLD_DEVICE_TAG, "Connect wifi hotspot.");
        Reference<Handler> stepUiActivityHandlerRef = new WeakReference<>(stepUiHandler);
        OldDeviceMsgRegistry.getInstance().setHandler(stepUiActivityHandlerRef.get());
        uiConnecting = true;
        if (!ReconnectWaiter.isWaiting()) {
            WifiHotspotManager.getInstance().prepare();
        }
        String pwd = ConnectDataCache.getInstance().isUseSecondaryPassword()
                ? ConnectDataCache.getInstance().getSecondaryPassword()
                : ConnectDataCache.getInstance().getPassword();
        WifiConnectTask task = new WifiConnectTask(3, stepText,
                updatedUiState, pwd);
        ConnectDataCache.getInstance().reset();
        // Only one connect task runs at a time. When the idle flag is already false, the built
        // task is dropped and uiConnecting stays set.
        if (ConnectDataCache.isConnectTaskIdle()) {
            Logger2.info(OLD_DEVICE_TAG, "commit connect wifi task");
            ConnectDataCache.setConnectTaskIdle(false);
            WifiTaskExecutor.getInstance().execute(task);
        }
    }

    /**
     * 获取新机热点SSID
     */
    public String getHotspotSsid() {
        Logger2.info(OLD_DEVICE_TAG, "Get hot spot ssid.");
        // Null when there is no context or nothing is stored under "ssid". startFtpClient falls
        // back to a name built from the peer's info.
        String hotspotName = null;
        if (context != null) {
            NamedPrefs configPreferences =
                new NamedPrefs(context, "deviceInfo");
            hotspotName = configPreferences.getString("ssid");
        }
        return hotspotName;
    }

    /**
     * Turns raw scan entries, with fields joined by '%', into hosts, dropping entries that don't
     * have 4 or 5 fields. The ssid is every field but the last two, joined again with '%'. For
     * example, a%b%c%d%e gives a%b%c and a%b%c%d gives a%b. A null or empty input gives null,
     * which the scan receiver replaces with an empty list.
     */
    private List<HostInfo> parseWifiList(List<String> wifiList) {
        if (wifiList == null || wifiList.isEmpty()) {
            return null;
        }
        List<HostInfo> updateWifiList = new ArrayList<>();
        HostInfo bean;
        for (String wifiName : wifiList) {
            // String.split drops trailing empty fields, so an entry ending in '%' yields fewer
            // fields and can fail the count check.
            String[] str = wifiName.split("%");
            if (isValidHostInfo(str)) {
                bean = new HostInfo();
                bean.ssid = String.join("%", Arrays.copyOf(str, str.length - 2));
                bean.hostInfo = buildHostInfo(str);
                updateWifiList.add(bean);
                Logger2.info(OLD_DEVICE_TAG, "cloudclone ap info = ", bean.hostInfo);
            }
        }
        Logger2.info(OLD_DEVICE_TAG, "reducedWifiList.size():", wifiList.size(),
            " : list.size():", updateWifiList.size());
        return updateWifiList;
    }

    /**
     * hostInfo长度为4或5，且第0、1、3项不为空时可用
     */
    private boolean isValidHostInfo(String[] str) {
        if (str.length != 5
                && str.length != 4) {
            return false;
        }
        return str[0] != null && str[1] != null && str[3] != null;
    }

    /**
     * Counts a connect attempt. Only the step from 0 to 1 stamps firstStartTime, so the 8-minute
     * window runs from the first attempt after a reset. For example, attempts at minutes 0 and 3
     * keep isConnectFailInShortTime true until minute 8. The read and the write are not locked
     * together.
     */
    public void increaseContinuousConnectTimes() {
        ConfigPreferences configPreferences =
            new ConfigPreferences(context, CONNECT_INFO);
        int connectTimes = configPreferences.getInt("connectTimes", 0);
        connectTimes++;
        configPreferences.putInt("connectTimes", connectTimes);
        Logger2.info(OLD_DEVICE_TAG, "increaseContinuousConnectTimes save connectTimes: ",
            connectTimes);
        if (connectTimes == 1) {
            configPreferences.putLong("firstStartTime", System.currentTimeMillis());
            Logger2.info(OLD_DEVICE_TAG, "increaseContinuousConnectTimes save firstStartTime: ",
                System.currentTimeMillis());
        }
    }

    /**
     * Milliseconds between the stored first attempt and now; a change of the wall clock shifts the
     * result.
     */
    private long getElapsedSinceFirstStart(ConfigPreferences configPreferences) {
        long firstStart = configPreferences.getLong("firstStartTime");
        return System.currentTimeMillis() - firstStart;
    }

    /**
     * 组装wifi ssid信息
     */
    private String buildHostInfo(String[] str) {
        // Gives "field0%field1%kind". The kind is SpaceClone, then SubClone for a child user, else
        // CloudClone, checked in that order. The later fields of the entry are left out.
        if (str.length < 2) {
            Logger2.warn(OLD_DEVICE_TAG, "hostInfo size < 2");
            return "";
        }
        String desc;
        if (ConfigHelper.isSpaceClone()) {
            desc = "SpaceClone";
        } else if (ConfigHelper.isChildUser()) {
            desc = "SubClone";
        } else {
            desc = "CloudClone";
        }

        return str[0] + "%" + str[1] + "%" + desc;
    }

    /**
     * 重置clonemodel参数
     */
    private void resetSocketAndDftpState() {
        Logger2.info(OLD_DEVICE_TAG, "resetSocketAndDftpState, curState ", curState);
        // Forces STATE_SHUTDOWN at once. When the earlier stage was neither shut down nor
        // disconnected, a background thread releases it: first the upload client if it was
        // transferring, then the protocol agent.
        lastState = curState;
        curState = STATE_SHUTDOWN;
        if (lastState != STATE_SHUTDOWN && lastState != STATE_DISCONNECTED) {
            new Thread("ResetStateThread") {
                @Override
                public void run() {
                    Logger2.info(OLD_DEVICE_TAG, "do release operation");
                    if (lastState == STATE_TRANSFERING) {
                        releaseFtpResource();
                    }
                    CloneProtOldPhoneAgent.getInstance().shutdown();
                }
            }.start();
        }
    }

    /**
     * Reasons 4 and 5 post 2117 and cut the link. Every reason ends by releasing the upload
     * manager.
     */
    private void onFtpStop(int reason) {
        Logger2.info(OLD_DEVICE_TAG, "procMsgFtpStop releaseManager, errorCode ", reason);
        if (reason == 4 || reason == 5) {
            postMessage(2117, 0, 0, null);
            cutWifiConnect();
        }
        DftpClientRegistry.releaseManager();
    }

    /**
     * Only reason -2 marks the create as failed. That later selects the 2125 answer and keeps
     * onOldPhoneDisconnected from stopping the device. The reason always reaches the UI as arg1 of
     * 2108.
     */
    public void onCreateClientFailed(int reason) {
        Logger2.debug(OLD_DEVICE_TAG, "proMsgOldPhoneCreateClientFailed");
        clientCreateFailed = reason == -2;
        postMessage(2108, reason, 0, null);
    }

    /**
     * Marks the client created and connected, and clears a failure left by an earlier attempt.
     */
    public void onCreateClientSuccess() {
        Logger2.debug(OLD_DEVICE_TAG, "procMsgOldPhoneCreateClientSuccess");
        curState = STATE_CLIENT_CREATED;
        connected = true;
        clientCreateFailed = false;
        postMessage(2107, 0, 0, null);
    }

    /**
     * Used when the peer shuts down during mode choosing: the UI is told first, then the link is
     * cut.
     */
    private void cutAndRelease() {
        postMessage(2117, 0, 0, null);
        cutWifiConnect();
    }

    /**
     * For a shutdown during the transfer, 2117 is posted here when the peer has already
     * disconnected or no local cut was flagged. With a flagged cut, cutWifiConnect, reached
     * through cutCurrentConnection, posts it as well.
     */
    private void handleShutdownState() {
        if (oldPhoneDisconnected || !oldDeviceCut) {
            postMessage(2117, 0, 0, null);
        }
        cutCurrentConnection();
    }

    /**
     * Ends a successful clone. It stops reconnect attempts, marks the stage confirmed, posts 2131,
     * finishes the clone with the cached result, and shuts the socket on a new thread, which then
     * sets the stage to disconnected.
     */
    public void onAllFileTransferConfirmed() {
        CloneProtOldPhoneAgent.getInstance().abortReconnecting();
        Logger2.info(OLD_DEVICE_TAG, "Old phone all file transfer confirmed,clone done.");
        curState = STATE_TRANSFER_CONFIRM;
        postMessage(2131, 0, 0, null);
        FtpServerUtil.finishClone(context, DataCache.getInstance().getCloneResult());
        startCutSocketThread();
    }

    /**
     * Unlike onOldPhoneOffline, this leaves the clone through stopOldDevice, unless the create
     * failed with -2, in which case only the UI is told. When an account login is cached, the
     * account observer is unregistered either way.
     */
    public void onOldPhoneDisconnected() {
        Logger2.debug(OLD_DEVICE_TAG, "proMsgOldPhoneDisconnected");
        oldPhoneDisconnected = true;
        connected = false;
        postMessage(2117, 0, 0, null);
        if (!clientCreateFailed) {
            stopOldDevice();
        }
        if (DataCache.getInstance().isHwIdLogin()) {
            HwIdUtil.unregisterObserver();
        }
    }

    /**
     * Keeps the session, since exitOldDevice stays unset, and only cuts the current connection
     * after telling the UI.
     */
    public void onOldPhoneOffline() {
        Logger2.debug(OLD_DEVICE_TAG, "Process old phone offline message.");
        oldPhoneDisconnected = true;
        connected = false;
        postMessage(2117, 0, 0, null);
        cutCurrentConnection();
    }

    /**
     * While QuavaLixManager reports syncing, it only posts 2147 and releases nothing. Otherwise
     * the stage decides the reaction. Before or just after client creation, a pending UI connect
     * is answered. During mode choosing, the link is cut. After confirmation, 2118 is posted and
     * the connection cut. During the transfer, handleShutdownState runs. The upload manager is
     * then released in every stage, even in the shut-down stage, which does nothing else.
     */
    public void onOldPhoneShutdown() {
        Logger2.info(OLD_DEVICE_TAG, "Process old phone shutdown message,curState:", curState);
        if (QuavaLixManager.isSyncing()) {
            postMessage(2147, 0, 0, null);
            return;
        }
        switch (curState) {
            case STATE_DISCONNECTED:
            case STATE_CLIENT_CREATED:
                handleUiConnecting();
                break;
            case STATE_OLDPHONE_MODE_CHOOSING:
            case STATE_OLDPHONE_MODE_CHOOSING_BACK:
                cutAndRelease();
                break;
            case STATE_TRANSFER_CONFIRM:
                onShutdownCutConnection();
                break;
            case STATE_TRANSFERING:
                handleShutdownState();
                break;
            default:
                Logger2.info(OLD_DEVICE_TAG, " old phone shutdown other state");
                break;
        }
        releaseFtpResource();
    }

    private void onShutdownCutConnection() {
        postMessage(2118, 0, 0, null);
        cutCurrentConnection();
    }

    /**
     * Answers a pending UI connect with 2106, carrying state in arg1: 2121 for a retry, else 2125
     * after a -2 create failure, else 0. With both flags set, retry wins. The link is cut whether
     * or not a connect was pending.
     */
    private void handleUiConnecting() {
        ConnectDataCache.getInstance().setConnectInfo(null);
        if (uiConnecting) {
            Logger2.info(OLD_DEVICE_TAG, "UI" + "Connecting is true.");
            int state = 0;
            if (uiConnectRetry) {
                state = 2121;
                uiConnectRetry = false;
            } else if (clientCreateFailed) {
                state = 2125;
            } else {
                Logger2.info(OLD_DEVICE_TAG, "UIConnecting.");
            }
            postMessage(2106, state, 0, null);
            uiConnecting = false;
        }
        cutWifiConnect();
    }

    /**
     * Each call starts a new thread and returns without waiting for it.
     */
    public void startCutSocketThread() {
        CutSocketThread thread = new CutSocketThread();
        thread.start();
    }

    /**
     * Leaves the clone. exitOldDevice is set before the cut so cutWifiConnect posts 2128; when
     * already shut down, 2128 is posted directly, so the UI gets the exit notice in both paths.
     * Entry type 4 also releases the app manager. Entry type 5 sends BLE command 4 with an empty
     * payload unless the connection had finished.
     */
    public void stopOldDevice() {
        Logger2.info(OLD_DEVICE_TAG, "Stop old device.");

        WifiHotspotManager.getInstance().release();

        exitOldDevice = true;
        Logger2.info(OLD_DEVICE_TAG, "Old device isInSendData = false");
        WlanPlusUtil.restoreState(context);
        Logger2.info(OLD_DEVICE_TAG, "Old device curState = " + curState);
        if (curState != STATE_SHUTDOWN) {
            cutCurrentConnection();
        } else {
            postMessage(2128, 0, 0, null);
        }

        ConnectDataCache.getInstance().reset();
        // A reconnect still awaited (a pulled cable waits for it) is given up with the transfer.
        ReconnectWaiter.cancel();

        if (DataCache.getInstance().getEntryType() == 4) {
            BackupAppManager.getInstance().release();
        }

        if (DataCache.getInstance().getEntryType() == 5 && !DataCache.getInstance().isConnectFinished()) {
            BleClientManager.getInstance().sendCommand(new byte[0], 4);
        }
    }

    /**
     * Sends BLE command 0 with an empty payload.
     */
    public void startDeviceAuth() {
        Logger2.warn(OLD_DEVICE_TAG, "startDeviceAuth");
        BleClientManager.getInstance().sendCommand(new byte[0], 0);
    }

    public void cancelImport() {
        Logger2.debug(OLD_DEVICE_TAG, " cancelImport() ");
        CloneProtOldPhoneAgent.getInstance().cancelClone();
    }

    public void setWifiTaskPending(boolean wifiTaskPending) {
        this.wifiTaskPending = wifiTaskPending;
    }

    /**
     * Called each time a module finishes. It always stores the time since the clone start and the
     * device-wide sent bytes since the start counter, so the last call leaves the final figures.
     * Only when every tracked module is done does it notify the peer, stop the upload client and
     * signal BLE. For example, with modules A and B listed, A finishing stores figures only, and B
     * finishing also sends the notice.
     */
    private void sendAllFileUploadedToSocket() {
        Logger2
            .info(OLD_DEVICE_TAG, "prepare sendAllFileUploadedToSocket, totalCount : ",
                moduleUploadDone.size(), " , uploadCount: ", getUploadCount());
        ConfigPreferences configPreferences =
            new NamedPrefs("deviceInfo");
        configPreferences
            .putLong("trans_time",
                System.currentTimeMillis() - DataCache.getInstance().getStartTime());
        configPreferences.putLong("total_size",
            TrafficStats.getTotalTxBytes() - SpaceCache.getInstance().getStartTxBytes());
        if (isAllModulesUploaded()) {
            Logger2.info(OLD_DEVICE_TAG, "sendAllFileUploadedToSocket, all file upload done");
            CloneProtOldPhoneAgent.getInstance().sendAllFileTransfed();
            stopDftpClient();
            BleUtils.onTransferFinished();
        }
    }

    /**
     * 已上传模块数目
     *
     */
    public int getUploadCount() {
        // Counts true values, including modules that the listener added without their being
        // listed.
        int count = 0;
        for (Boolean item : moduleUploadDone.values()) {
            if (item) {
                count++;
            }
        }
        return count;
    }

    /**
     * True for an empty map. After a reset cleared the entries, the first finished module, which
     * the listener adds, is enough to count as all done.
     */
    private boolean isAllModulesUploaded() {
        for (Boolean item : moduleUploadDone.values()) {
            if (!item) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two kinds of file reach neither the peer nor the UI: database files of media modules outside
     * the record module that isMediaModuleExceptWechatRecord excepts, and that record module's
     * cache file. For all other files, the encryption info and backup health come from the upload
     * manager, and a missing manager or module counts as a failed backup. Only a return code of 1
     * counts as a transferred file.
     */
    private void sendOneFileUploadedToSocket(UploadParameter parameter) {
        String encryptInfo = null;
        String module = parameter.getModuleName();
        if (BackupObject.isMediaModuleExceptWechatRecord(module)
            && parameter.getFileName().endsWith(".db")) {
            return;
        }
        if (("wechat_record".equals(module))
            && parameter.getFileName()
            .endsWith(CacheDirUtils.getCacheFileName(module))) {
            return;
        }
        ProgressModule uploadModule;
        // The lookup runs under the manager monitor, so a concurrent swap or stop can't change the
        // manager between the check and the call.
        synchronized (this) {
            uploadModule = uploadManager != null ? uploadManager.findModule(module) : null;
            if (uploadManager == null) {
                Logger2.error(OLD_DEVICE_TAG, "uploadManager is null");
            }
        }
        if (uploadModule != null) {
            encryptInfo = uploadModule.getEncryptInfo();
        }
        boolean isBackupSuccess = uploadModule != null && uploadModule.isNormal();
        CloneProtDataDefine.OneFileTransfedInfo oneFileTransfedInfo =
            new CloneProtDataDefine.OneFileTransfedInfo(module, parameter.getFileName(),
                encryptInfo, parameter.isFinished(), parameter.getFileType(), parameter.getFileIndex());
        int returnCode = parameter.getReturnCode();
        boolean isSuccess = (returnCode == BOOL_TRUE);
        oneFileTransfedInfo.setCountInfo(parameter.getSuccessCount(), parameter.getFailCount(),
            parameter.getTotalCount());
        oneFileTransfedInfo.setSuccessInfo(isSuccess, isBackupSuccess);
        oneFileTransfedInfo.setFailReason(parameter.getFailReason());
        oneFileTransfedInfo.setOldPhoneMinNeedSize(SpaceCache.getInstance().getOldPhoneMinSize(module));
        oneFileTransfedInfo.setPathType(parameter.getPathType());

        attachOriginalPath(oneFileTransfedInfo, parameter, uploadModule, module);

        if (!isSuccess || !isBackupSuccess) {
            Logger2.warn(OLD_DEVICE_TAG, "sendOneFileUploadedToSocket module =  ", module,
                " isSuccess:", isSuccess, " isBackupSuccess:", isBackupSuccess);
        }
        handleOneFileTransfed(parameter, module, oneFileTransfedInfo, isSuccess);
    }

    /**
     * Adds the remote path mapped from the local file when the module is known and the mapping
     * yields a non-empty path; otherwise the notice goes out without one.
     */
    private void attachOriginalPath(CloneProtDataDefine.OneFileTransfedInfo oneFileTransfedInfo,
        UploadParameter parameter, ProgressModule uploadModule, String module) {
        if (uploadModule == null) {
            return;
        }
        FileUploadData uploadData =
            FtpRemotePathUtil.buildRemoteRequest(parameter.getLocalFilePath(), module, uploadModule.getType());
        if (uploadData != null) {
            String path = uploadData.getRemotePath();
            if (!TextUtils.isEmpty(path)) {
                oneFileTransfedInfo.setOriginalPath(path);
            }
        }
    }

    /**
     * 上传传输完毕，进行清理
     */
    private void releaseFtpResource() {
        Logger2.info(OLD_DEVICE_TAG, "releaseFtpResource releaseManager");
        DftpClientRegistry.releaseManager();
    }

    /**
     * True when the path starts with any non-empty one of the database, files or sdcard roots.
     * Empty roots are skipped because startsWith("") holds for every path. A null path would
     * throw, and the listener checks for null first.
     */
    private boolean isLocalPathInCloneDir(String path) {
        String databasePath = StorageUtils.getDatabasePath(context);
        String filePath = StorageUtils.getFilesPath(context);
        String sdcardPath = StorageUtils.getSdcardPath(context);
        boolean isPathExist = false;
        if (!TextUtils.isEmpty(databasePath)) {
            isPathExist = path.startsWith(databasePath);
        }
        if (!TextUtils.isEmpty(filePath)) {
            isPathExist |= path.startsWith(filePath);
        }
        if (!TextUtils.isEmpty(sdcardPath)) {
            isPathExist |= path.startsWith(sdcardPath);
        }
        return isPathExist;
    }

    /**
     * 开始上传
     *
     */
    public void startFtpClient(int oldPhoneMode) {
        Logger2.info(OLD_DEVICE_TAG, "Start ftp client.");
        // Channel type 1 gets a DFTP context with the server address and mode only. Any other type
        // gets an FTP context that also carries the account name and a password that
        // AlgorithmFactory builds from the log suffix, model and application.
        String ssid = getHotspotSsid();
        // Over a cable no hotspot was joined: the new phone's account is still its hotspot name,
        // made of the name and code it sent in the handshake.
        DeviceInfo newPhone = DataCache.getInstance().getTertiaryInfo();
        if (TextUtils.isEmpty(ssid) && newPhone != null) {
            ssid = CloneUiUtil.buildWifiName(newPhone.getDeviceName(), newPhone.deviceIconId);
        }
        String password = AlgorithmFactory.buildKey(
                    DataCache.getInstance().getLogSuffix(), DataCache.getInstance().getModel(),
                    BackupAppManager.getInstance().getApplication());
        DftpClientCallback dftpClient =
            DftpClientRegistry.getClient();
        DftpClientEvent connector;
        if (dftpClient.getChannelType() == 1) {
            connector = new DftpManagerContext(ConnectDataCache.getInstance().getServerAddress(),
                oldPhoneMode);
        } else {
            connector = new FtpClientContext(ConnectDataCache.getInstance()
                .getServerAddress(), oldPhoneMode, ssid, password);
        }
        if (ftpListener == null) {
            ftpListener = new FtpTransferListener();
        }
        // init, setListener and start run in this order, so the listener is attached before the
        // client starts.
        dftpClient.init();
        dftpClient.setListener(ftpListener);
        dftpClient.start(connector);
    }

    /**
     * Deletes only files under the temporary FTP or clone directories, each on its own background
     * DeleteThread; any other path is left alone.
     */
    private void deleteTempFtpFiles(String localFilePath) {
        if (context == null || localFilePath == null) {
            Logger2.error(OLD_DEVICE_TAG, "localFilePath is null");
            return;
        }
        if (isTempFtpPath(localFilePath)) {
            final List<String> oneFileList = new ArrayList<>();
            oneFileList.add(localFilePath);
            Logger2.info(OLD_DEVICE_TAG, "Start delete temp files in ftp: ",
                FileUtils2.getLogPath(localFilePath));
            DeleteThread deleteThread = new DeleteThread(context, oneFileList, true);
            deleteThread.start();
        }
    }

    /**
     * Only paths under the FTP or clone working directories count as temporary FTP paths.
     */
    private boolean isTempFtpPath(String path) {
        final String clonePath =
            StorageUtils.getClonePath(BackupAppManager.getInstance().getApplication(),
                0, true);
        // The FTP, clone and external directories may appear anywhere in the path, while the
        // database and internal roots must be prefixes. An empty clone path is skipped.
        boolean inInnerPath = path.contains("/Huawei/CloudClone/Ftp") ||
            (!TextUtils.isEmpty(clonePath) && path.contains(clonePath));
        boolean inSDcardPath = path.contains(FtpServerUtil.getInstance().getExternalPath(false));
        boolean inInnerSdPath = false;
        String databasePath = StorageUtils.getDatabasePath(context);
        String fileDir = StorageUtils.getInternalRootPath(context);
        if (!TextUtils.isEmpty(databasePath)) {
            inInnerSdPath = path.startsWith(databasePath);
        }
        if (!TextUtils.isEmpty(fileDir)) {
            inInnerSdPath |= path.startsWith(fileDir);
        }
        return inInnerPath || inSDcardPath || inInnerSdPath;
    }

    /**
     * True only for successful files of media modules whose path doesn't end in MediaInfo.db; only
     * those carry a size to the UI.
     */
    private boolean isMediaBackupFile(boolean isSuccess, String module, String fileName) {
        boolean isInMedia = BackupObject.isMediaModule(module)
            && !fileName.endsWith("MediaInfo.db");
        return isSuccess && isInMedia;
    }

    /**
     * Reports one file to the UI as 2130 and to the peer. Sound-recorder files are sampled by
     * shouldCopySoundFile, and a skipped one reaches neither. For other modules, a successful
     * media file adds SUCCESS_FILE_SIZE, its local length, to the UI bundle; File.length gives 0
     * if the file is gone.
     */
    private void handleOneFileTransfed(UploadParameter parameter, String module,
        CloneProtDataDefine.OneFileTransfedInfo oneFileTransfedInfo, boolean isSuccess) {
        String localFilePath = parameter.getLocalFilePath();
        if ("soundrecorder".equals((module))) {
            long fileSize = new File(localFilePath).length();
            Logger2.verbose(OLD_DEVICE_TAG, "fileName = ", localFilePath, ";fileSize = ", fileSize);
            if (shouldCopySoundFile(parameter.isFinished(), fileSize)) {
                skippedSoundCount = 0;
                postMessage(2130, 0, 0,
                    oneFileTransfedInfo);
                CloneProtOldPhoneAgent.getInstance().sendOneFileTransfed(oneFileTransfedInfo);
            } else {
                skippedSoundCount++;
            }
        } else {
            Bundle data = new Bundle();
            if (isMediaBackupFile(isSuccess, module, localFilePath)) {
                data.putLong("SUCCESS_FILE_SIZE", new File(localFilePath).length());
            }
            postMessageWithBundle(2130, 0, 0,
                oneFileTransfedInfo, data);
            CloneProtOldPhoneAgent.getInstance().sendOneFileTransfed(oneFileTransfedInfo);
        }
    }

    /**
     * A recording is reported when it ends its module, is larger than 2,097,152 bytes, or when
     * exactly 30 have been skipped since the last report. Trace with small files: files 1 to 30
     * are skipped, leaving the count at 30; file 31 is reported and the count goes back to 0.
     */
    private boolean shouldCopySoundFile(boolean isFinished, long fileSize) {
        /*
         * 录音不大于2M时做抽样拷贝,每30首抽样一首.
         */
        boolean pass =
            skippedSoundCount == NO_SOUND_FILE_COPY_COUNT || fileSize > NO_SOUND_FILE_COPY_SIZE;
        return isFinished || pass;
    }

    public static void stopDftpClient() {
        DftpClientRegistry.getClient().stop();
    }

    /**
     * One scanned host: the display name and the rebuilt descriptor. equals and hashCode use both
     * fields, so both must be non-null, as parseWifiList sets them.
     */
    public static class HostInfo {
        public String ssid;

        public String hostInfo;

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof HostInfo)) {
                return false;
            }
            HostInfo hostInfo1 = (HostInfo) o;
            return this.ssid.equals(hostInfo1.ssid) && this.hostInfo.equals(hostInfo1.hostInfo);
        }

        @Override
        public int hashCode() {
            return this.ssid.hashCode() + this.hostInfo.hashCode();
        }
    }

    /**
     * Bridges upload client events to the UI and the peer. Its synchronized block locks the
     * listener, not the outer object, so it only serializes status callbacks with each other.
     */
    class FtpTransferListener implements DftpNotifyEvent {
        @Override
        public void notifyUploadStatus(UploadParameter parameter) {
            if (parameter == null) {
                return;
            }
            synchronized (this) {
                String module = parameter.getModuleName();
                int returnCode = parameter.getReturnCode();
                boolean isFinished = parameter.isFinished();
                int totalSuccessCount = parameter.getSuccessCount();
                int totalFailCount = parameter.getFailCount();
                Logger2
                    .info(
                        OLD_DEVICE_TAG, "moduleName:", module, ",returnCode:", returnCode,
                        ",isFinished:",
                        isFinished);
                // The file is reported before any deletion thread starts, because the report may
                // read the local file's length.
                sendOneFileUploadedToSocket(parameter);
                Logger2.verbose(OLD_DEVICE_TAG, "uploadOneFileFinished localFilePath = ",
                    parameter.getLocalFilePath());
                String localFilePath = parameter.getLocalFilePath();
                if (context != null && localFilePath != null && isLocalPathInCloneDir(localFilePath)) {
                    deleteTempFtpFiles(localFilePath);
                }
                // A finished upload marks the module done, checks for overall completion, and then
                // tries the temp deletion again for the last file.
                if (isFinished) {
                    Logger2.info(OLD_DEVICE_TAG, "upload done, module:", module, ";successCount:",
                        totalSuccessCount, ";failCount:", totalFailCount);
                    moduleUploadDone.put(module, true);
                    sendAllFileUploadedToSocket();
                    deleteTempFtpFiles(localFilePath);
                }
            }
        }

        @Override
        public void notifyUploadStatus(boolean isSuccess, int returnCode) {
        }

        @Override
        public void notifyUploadError(int reason, String account, String password) {
        }

        /**
         * Tells the peer, and the UI as 2143 with the file count in arg1 and the module as obj,
         * that a module is starting.
         */
        @Override
        public void notifyModuleUploadStarted(String module, int totalCount) {
            CloneProtOldPhoneAgent.getInstance().sendOneDataItemTransfStart(module, totalCount);
            postMessage(2143, totalCount, 0, module);
        }

        @Override
        public void notifyDftpError(int errorReason, String errorMessage) {
            // Client errors go through onFtpStop, which cuts the link for reasons 4 and 5 and
            // always releases the manager.
            onFtpStop(errorReason);
        }

        @Override
        public void notifyStartResult(int errorReason, String errorMessage) {
            // Only code 1 moves the stage to transferring and posts 2113. From then on, cuts and
            // shutdowns release the upload client. Other codes are logged and leave the stage as
            // it was.
            if (errorReason == 1) {
                curState = STATE_TRANSFERING;
                postMessage(2113, 0, 0,
                    null);
            } else {
                Logger2.info(OLD_DEVICE_TAG, "ftp client started failed, errCode: ", errorReason,
                    ", errMsg: ", errorMessage);
            }
        }

        @Override
        public void notifyModuleFinished(String module, String localFilePath,
            String fileName) {
        }

        @Override
        public void notifyFileProgress(String module, String localPath,
                                       String remotePath, long pos, long size) {
            // The log line appears only at completion (pos equals size) or after the peer
            // disconnected; every tick still goes to the UI as 2132 and to the peer.
            if (oldPhoneDisconnected || pos == size) {
                Logger2.info(OLD_DEVICE_TAG, "isNetDisconnect=", oldPhoneDisconnected,
                    ",trans: ", pos, " / ",
                    size);
            }
            CloneProtDataDefine.OneFileTransfProgress progress =
                new CloneProtDataDefine.OneFileTransfProgress(pos, size,
                module, remotePath);
            postMessage(2132, 0, 0, progress);
            CloneProtOldPhoneAgent.getInstance().sendOneFileTransfProgress(progress);
        }
    }

    /**
     * Scan receiver. Each result replaces the shared list with a new one, empty when nothing
     * matched, and posts it to the UI as 2101; an earlier posted list is never modified.
     */
    class WifiListCollector extends WifiScanReceiverBase {
        public WifiListCollector(Context context, boolean isWifiPause) {
            super(context, isWifiPause);
        }

        @Override
        public void onScanResult(List<String> wifiList, boolean isWifiEnabled) {
            OldDeviceLogic.this.wifiList = parseWifiList(wifiList);
            if (OldDeviceLogic.this.wifiList == null) {
                OldDeviceLogic.this.wifiList = new ArrayList<HostInfo>();
            }
            postMessage(2101, 0, 0, OldDeviceLogic.this.wifiList);
        }
    }

    class WifiScanTask implements Runnable {
        /** 上下文 */
        private Context context;

        /**
         * 默认的构造方法
         */
        public WifiScanTask(Context context) {
            this.context = context;
            // Building a task replaces the outer wifiHelper with a new collector, so the latest
            // task owns the receiver that scans and finishScan use.
            wifiHelper = new WifiListCollector(context, false);
        }

        @Override
        public void run() {
            // Checks the task's own context, captured at construction, not the outer field.
            if (wifiHelper != null && context != null) {
                wifiHelper.startScan();
            }
        }

        public void finishScan() {
            if (wifiHelper != null) {
                wifiHelper.stopScan();
            }
        }
    }

    /**
     * 开始切断当前socket连接
     */
    class CutSocketThread extends Thread {
        CutSocketThread() {
            super.setName("CutSocketConnectThread");
        }

        @Override
        public void run() {
            Logger2.info(OLD_DEVICE_TAG, "Shutdown old phone socket.");
            // The stage is set to disconnected before the agent is shut down, so an
            // onOldPhoneShutdown handled after this point answers as for a pending connect.
            curState = STATE_DISCONNECTED;
            CloneProtOldPhoneAgent.getInstance().shutdown();
        }
    }
}
