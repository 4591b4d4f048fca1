/*
 * Runs the sending phone's side of the clone as one shared instance. It scans Wi-Fi for hotspot
 * names that NetworkChecker accepts, then joins the chosen one on a single worker thread and opens
 * the protocol client to the address the join returns. Each module's files are uploaded over FTP
 * on that same thread. Protocol events arrive on the main thread through protocolHandler, are
 * translated in onProtocolEvent, and go to whichever screen last called registerHandler, connect
 * or init; with no screen registered they are dropped. The receiver's FTP info is accepted only
 * after connect has stored serverAddress.
 */
package com.brarodor.android.clone.ui.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import app.ftp.ClientConfig;
import app.hotspot.DataResult;
import app.hotspot.WifiHotspotManager;

import com.brarodor.android.clone.MessageDispatcher;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.cloneprotocol.CloneProtOldPhoneAgent;
import com.brarodor.android.clone.network.NetworkChecker;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.util.Constant;
import com.brarodor.android.clone.util.IconUtil;
import com.brarodor.android.clone.util.Logger;

import ftpclient.FtpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.huawei.android.clone.device.DeviceUtil;

/**
 * The sending side of the older clone screens. It looks for receiving phones (their clone
 * hotspots), joins the one the user picks, opens the clone protocol to it and sends the chosen
 * modules: the files of each module go up over FTP and the receiver (and the screen) is told of
 * every module done.
 * The screen that currently follows the clone registers its handler; protocol events reach that
 * handler, the connect steps as Constant codes and everything else with the protocol's own codes.
 */
public final class BackupManager {
    private static final String TAG = "BackupManager";

    private static final BackupManager INSTANCE = new BackupManager();

    /**
     * Device type this phone announces in the protocol: an Android phone.
     */
    private static final int DEVICE_TYPE_ANDROID = 1;

    /**
     * Posted to the screen when a module's files went up (obj: its OneFileTransfedInfo) and when
     * all modules did: the protocol's codes for the same events.
     */
    public static final int EVENT_MODULE_SENT = 7;

    public static final int EVENT_ALL_SENT = 9;

    /**
     * A receiving phone found nearby: the name it shows and the hotspot it opened.
     */
    public static class DeviceInfo {
        /**
         * The display name is taken from the hotspot name (see peerName) for scanned devices, or
         * from the handshake for the joined peer.
         */
        public String name;

        /**
         * The raw hotspot name from the scan; it is also used as the key that removes duplicates
         * in reportPeers.
         */
        public String ssid;

        public int iconRes;

        public int deviceType = DEVICE_TYPE_ANDROID;

        public DeviceInfo(String name, String ssid) {
            this.name = name;
            this.ssid = ssid;
        }

        public String getName() {
            return name;
        }

        public int getDeviceType() {
            return deviceType;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof DeviceInfo)) {
                return false;
            }
            DeviceInfo device = (DeviceInfo) other;
            // Two devices are equal when both ssid and name match, with null equal only to null.
            return equal(ssid, device.ssid) && equal(name, device.name);
        }

        private static boolean equal(String left, String right) {
            return left == null ? right == null : left.equals(right);
        }

        @Override
        public int hashCode() {
            // The hash uses the same two fields as equals. For example, ssid "a" and name "b" give
            // 97 * 31 + 98 = 3105, and null fields count as 0.
            return (ssid == null ? 0 : ssid.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
        }

        @Override
        public String toString() {
            return "DeviceInfo{" + name + ", " + ssid + "}";
        }
    }

    /**
     * Because this handler runs on the main looper, protocol events are translated and reposted on
     * the main thread whatever thread the dispatcher uses.
     */
    private final Handler protocolHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onProtocolEvent(msg);
        }
    };

    /**
     * One thread for both joining and uploads, so a connect queued before uploads always finishes
     * first, and modules upload one at a time in the order they were queued.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private Context context;

    private Handler screenHandler;

    private BroadcastReceiver scanReceiver;

    private boolean running;

    private boolean paused;

    private boolean waiting;

    private boolean upgradeSuccess;

    private String connectCode;

    private DeviceInfo selectedDevice;

    private String serverAddress;

    private ClientConfig ftpConfig;

    private boolean wakeLockEnabled;

    /**
     * Held only between acquireWakeLock and releaseWakeLock; it is null when nothing is held.
     */
    private PowerManager.WakeLock wakeLock;

    private SendModuleManager moduleManager;

    /**
     * The number of modules to send; 0 means the all-sent step never fires.
     */
    private int totalModuleCount;

    private int uploadedModuleCount;

    /**
     * Volatile because abortBackup sets it from the caller's thread while the worker reads it
     * between files.
     */
    private volatile boolean aborted;

    private BackupManager() {
    }

    public static BackupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the handler the one that follows the clone from now on.
     */
    public synchronized void registerHandler(Handler handler, Context ctx) {
        // Only the application context is kept, so no screen is held here after it closes.
        this.screenHandler = handler;
        if (ctx != null) {
            this.context = ctx.getApplicationContext();
        }
        // This makes the protocol events go to this object's handler, which relays them to the
        // screen.
        MessageDispatcher.getInstance().setHandler(protocolHandler);
        // If start ran before any context was known, the scan starts here.
        ensureScanning();
    }

    private void post(int what, int arg1, Object obj) {
        // The field is read once into a local, and arg2 is always 0. When no screen is registered,
        // the event is silently dropped.
        Handler handler = screenHandler;
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    /**
     * Protocol events: the connect steps become Constant codes, the rest go on unchanged.
     */
    private void onProtocolEvent(Message msg) {
        // Connect-stage codes become Constant codes. For 12 and 14 the screen gets a
        // restart-search notice first and then the original event. For 26 to 28 the original code
        // goes along as arg1 of the reconnect message. Event 21 only stores the FTP server and
        // reaches no screen.
        switch (msg.what) {
            case 1:
                post(Constant.CHG_PHONE_MSG_UI_SOCKET_FAIL, msg.arg1, null);
                break;
            case 2:
                if (msg.obj instanceof CloneProtDataDefine.ShakehandInfo) {
                    CloneProtDataDefine.ShakehandInfo info = (CloneProtDataDefine.ShakehandInfo) msg.obj;
                    if (info.anotherClientInfo != null) {
                        // The joined peer keeps the hotspot name picked for the join, with the
                        // name and device type taken from the handshake.
                        DeviceInfo peer = new DeviceInfo(info.anotherClientInfo.name,
                                selectedDevice != null ? selectedDevice.ssid : null);
                        peer.deviceType = info.anotherClientInfo.deviceType;
                        AppInfoManager.getInstance().setPeerDeviceInfo(peer);
                    }
                }
                post(Constant.CHG_PHONE_MSG_UI_SHAKE_RESULT, 0, msg.obj);
                break;
            case 4:
                if (msg.obj instanceof CloneProtDataDefine.CapacityInfo) {
                    AppInfoManager.getInstance().setCapacityInfo((CloneProtDataDefine.CapacityInfo) msg.obj);
                }
                post(Constant.CHG_PHONE_MSG_UI_CONNECTION, 0, msg.obj);
                break;
            case 12:
            case 14:
                post(Constant.CHG_PHONE_MSG_UI_RESTART_SEARCH, 0, null);
                post(msg.what, msg.arg1, msg.obj);
                break;
            case 21:
                setFtpServer(msg.obj instanceof String ? (String) msg.obj : null);
                break;
            case 26:
            case 27:
            case 28:
                post(Constant.CHG_PHONE_MSG_UI_RECONNECT, msg.what, null);
                break;
            default:
                post(msg.what, msg.arg1, msg.obj);
                break;
        }
    }

    /**
     * The receiver tells where its FTP server listens: "port/user/password", on the hotspot's
     * address.
     */
    private synchronized void setFtpServer(String info) {
        // The info is ignored before a join has given the host address, and when it is null.
        if (info == null || serverAddress == null) {
            return;
        }
        // For example, "21/u/p" gives port 21, user "u" and password "p", and "21" alone gives
        // empty user and password. Text after a third slash is dropped.
        String[] parts = info.split("/");
        try {
            ClientConfig config = new ClientConfig();
            config.serverAddress = serverAddress;
            config.port = Integer.parseInt(parts[0].trim());
            config.userName = parts.length > 1 ? parts[1] : "";
            config.password = parts.length > 2 ? parts[2] : "";
            // The config is replaced only after the port parses, so a bad port such as "x/u/p"
            // keeps the old config.
            ftpConfig = config;
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "bad ftp server info");
        }
    }

    // ----- looking for receiving phones -----

    public synchronized boolean isRunning() {
        // True from start until stop; it does not tell whether a scan is currently registered.
        return running;
    }

    /**
     * Starts looking for receiving phones; what is found is posted as CHG_PHONE_MSG_UI_FIND_PEERS.
     */
    public synchronized void start() {
        // Scanning starts now only when a context is already known; otherwise the next
        // registerHandler starts it.
        running = true;
        ensureScanning();
    }

    /**
     * Looking needs a context, which the first registered screen brings.
     */
    private synchronized void ensureScanning() {
        // This can be called again safely: a non-null scanReceiver means the receiver is already
        // registered.
        if (!running || scanReceiver != null || context == null) {
            return;
        }
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                reportPeers();
            }
        };
        context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The first scan is requested right away; each finished scan triggers reportPeers through
        // the receiver.
        refresh();
    }

    public synchronized void stop() {
        running = false;
        // The receiver is cleared even when unregistering fails or no context is known, so
        // ensureScanning can register a fresh one.
        if (scanReceiver != null && context != null) {
            try {
                context.unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "scan receiver was not registered");
            }
        }
        scanReceiver = null;
    }

    /**
     * Asks for a new Wi-Fi scan while looking.
     */
    public synchronized void refresh() {
        // Nothing is requested while paused or stopped, or before a context is known.
        if (!running || paused || context == null) {
            return;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            wifi.startScan();
        }
    }

    /**
     * Scan results that arrive while paused are dropped, not kept for later.
     */
    private synchronized void reportPeers() {
        if (paused || context == null) {
            return;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifi == null ? null : wifi.getScanResults();
        // The LinkedHashMap keeps scan order and the first entry per hotspot name. An empty scan
        // posts null instead of an empty list.
        Map<String, DeviceInfo> devices = new LinkedHashMap<>();
        if (results != null) {
            for (ScanResult result : results) {
                if (NetworkChecker.getInstance().isSupported(result.SSID) && !devices.containsKey(result.SSID)) {
                    DeviceInfo device = new DeviceInfo(peerName(result.SSID), result.SSID);
                    device.iconRes = IconUtil.getIconRes(null);
                    devices.put(result.SSID, device);
                }
            }
        }
        post(Constant.CHG_PHONE_MSG_UI_FIND_PEERS, 0, devices.isEmpty() ? null : new ArrayList<>(devices.values()));
    }

    /**
     * The name part of a clone hotspot name ("name%...Clone").
     */
    private static String peerName(String ssid) {
        // Quotes are removed first. For example, "MyPhone%3a3cCloudClone" gives "MyPhone", and a
        // name with no '%' or with '%' first is returned whole.
        String bare = ssid.replace("\"", "");
        int mark = bare.indexOf('%');
        return mark > 0 ? bare.substring(0, mark) : bare;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        // Resuming asks for a fresh scan at once, provided scanning is running.
        refresh();
    }

    public synchronized void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    // ----- joining a receiving phone -----

    public synchronized void selectDevice(DeviceInfo device) {
        // The selected device is read later by reconnect and by the handshake step in
        // onProtocolEvent.
        this.selectedDevice = device;
    }

    public synchronized void setConnectCode(String code) {
        this.connectCode = code;
    }

    public synchronized String getConnectCode() {
        return connectCode;
    }

    public synchronized void setUpgradeSuccess(boolean success) {
        this.upgradeSuccess = success;
    }

    /**
     * The version handshake is over: looking for phones goes on if no phone is joined.
     */
    public synchronized void finishUpgrade() {
        upgradeSuccess = false;
        // If a hotspot was joined by hand, scanning stays off.
        if (!hasConnection()) {
            start();
        }
    }

    /**
     * Whether Wi-Fi is on.
     */
    public synchronized boolean isNetworkAvailable() {
        return context != null && NetworkChecker.isEnabled(context);
    }

    /**
     * Whether this phone is on the hotspot of a receiving phone (for example joined by hand in the
     * Wi-Fi settings).
     */
    public synchronized boolean hasConnection() {
        // Without a context no connection can be seen, so the answer is false.
        if (context == null) {
            return false;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getSSID();
        return NetworkChecker.getInstance().isSupported(ssid);
    }

    /**
     * Joins the device's hotspot (with the password, or none) off the main thread, then opens the
     * clone protocol to it. The result is posted as CHG_PHONE_MSG_UI_CONNECT_RESULT.
     */
    public void connect(Handler handler, Context ctx, final DeviceInfo device, final String password) {
        // Scanning stops before the join, so scan results stop reaching the screen while the Wi-Fi
        // connection changes.
        registerHandler(handler, ctx);
        selectDevice(device);
        stop();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // This blocks the worker thread. The result's data is the receiver's address,
                // which serves as both the protocol client address and the FTP host.
                DataResult result = WifiHotspotManager.getInstance().connectWifiHost(device.ssid, password);
                if (result == null || !result.status || result.data == null) {
                    post(Constant.CHG_PHONE_MSG_UI_CONNECT_RESULT, Constant.CONNECT_RESULT_FAILED, null);
                    return;
                }
                synchronized (BackupManager.this) {
                    // The address is stored before the protocol client opens, so the FTP info that
                    // follows the handshake is not ignored.
                    serverAddress = result.data;
                }
                CloneProtDataDefine.ClientInfo clientInfo = new CloneProtDataDefine.ClientInfo(
                        DEVICE_TYPE_ANDROID, Build.MODEL, DeviceUtil.getDeviceIcon());
                CloneProtOldPhoneAgent.getInstance().createClient(clientInfo, result.data);
                // JOINED is posted once the protocol client is created; the handshake outcome
                // comes later as a protocol event.
                post(Constant.CHG_PHONE_MSG_UI_CONNECT_RESULT, Constant.CONNECT_RESULT_JOINED, null);
            }
        });
    }

    /**
     * Joins the chosen device again, with the connect code typed last.
     */
    public void reconnect() {
        DeviceInfo device;
        String code;
        Handler handler;
        // The three values are copied together under the lock, and connect runs outside it because
        // connect takes the lock itself.
        synchronized (this) {
            device = selectedDevice;
            code = connectCode;
            handler = screenHandler;
        }
        // If no device was picked, nothing happens and no result is posted.
        if (device != null) {
            connect(handler, context, device, code);
        }
    }

    /**
     * Asks the receiver how much room it has; its answer (protocol event 20) tells the data screen
     * whether the chosen data fits.
     */
    public void prepareSend() {
        // The answer comes back through protocolHandler as a protocol event and is passed on
        // unchanged by the default case.
        CloneProtOldPhoneAgent.getInstance().queryStorageAvailable();
    }

    // ----- sending -----

    public synchronized void init(Handler handler, SendModuleManager manager, Context ctx) {
        // A new send starts counting from zero and clears an earlier abort. reset does not do
        // this, so init must come before the first uploadModule.
        registerHandler(handler, ctx);
        this.moduleManager = manager;
        this.uploadedModuleCount = 0;
        this.aborted = false;
    }

    public synchronized void setTotalModuleCount(int count) {
        this.totalModuleCount = count;
    }

    public synchronized void setWakeLockEnabled(boolean enabled) {
        this.wakeLockEnabled = enabled;
        // Disabling also releases any lock that is held, so a lock never outlives the send.
        if (!enabled) {
            releaseWakeLock();
        }
    }

    /**
     * Keeps the phone awake while sending, when the wake lock is enabled.
     */
    public synchronized void acquireWakeLock() {
        // Nothing happens when the lock is disabled, when there is no context, or when a lock is
        // already held, so repeated calls hold only one lock.
        if (!wakeLockEnabled || context == null || (wakeLock != null && wakeLock.isHeld())) {
            return;
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            // A partial wake lock keeps the CPU running while the screen may turn off.
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "clone:send");
            wakeLock.acquire();
        }
    }

    private synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    /**
     * Uploads the files of one module to the receiver's FTP server (under a folder of the module's
     * name), then tells the receiver how many went through. Once every module is done the
     * receiver is told that all files were sent.
     */
    public void uploadModule(final String logicName, final int type, final List<String> files) {
        // The list is copied, so the caller may change its own list after this call. An empty or
        // null list still counts as one module.
        final List<String> paths = files == null ? new ArrayList<String>() : new ArrayList<>(files);
        // The receiver is told the file count now, on the caller's thread, before the upload is
        // queued.
        CloneProtOldPhoneAgent.getInstance().sendOneDataItemTransfStart(logicName, paths.size());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int success = upload(logicName, paths);
                // An abort skips the report and the counting for this module.
                if (aborted) {
                    return;
                }
                CloneProtDataDefine.OneFileTransfedInfo info = new CloneProtDataDefine.OneFileTransfedInfo();
                info.module = logicName;
                info.total = paths.size();
                info.successCount = success;
                // For example, 5 files with 4 stored give successCount 4, failCount 1 and
                // isSuccess false. An empty module gives 0 of 0 and isSuccess true.
                info.failCount = paths.size() - success;
                info.isSuccess = success == paths.size();
                info.isModuleCompleted = true;
                info.ftpPath = logicName;
                CloneProtOldPhoneAgent.getInstance().sendOneFileTransfed(info);
                post(EVENT_MODULE_SENT, 0, info);
                boolean allDone;
                synchronized (BackupManager.this) {
                    uploadedModuleCount++;
                    // For example, with a total of 3 the third finished module triggers the
                    // all-sent step. setTotalModuleCount must be called before the last module
                    // finishes.
                    allDone = totalModuleCount > 0 && uploadedModuleCount >= totalModuleCount;
                }
                if (allDone) {
                    CloneProtOldPhoneAgent.getInstance().sendAllFileTransfed();
                    post(EVENT_ALL_SENT, 0, null);
                    setWakeLockEnabled(false);
                }
            }
        });
    }

    private int upload(String logicName, List<String> paths) {
        ClientConfig config;
        synchronized (this) {
            // The config is read under the lock; the upload itself runs without holding it.
            config = ftpConfig;
        }
        // With no FTP info yet, every file of the module counts as failed.
        if (config == null || paths.isEmpty()) {
            return 0;
        }
        int success = 0;
        FtpClient client = null;
        try {
            client = config.newFtpClient();
            client.makeDirectory(logicName);
            for (String path : paths) {
                // An abort is checked before each file, so a file already uploading is finished
                // first.
                if (aborted) {
                    break;
                }
                File file = new File(path);
                try (InputStream in = new FileInputStream(file)) {
                    // A file counts as sent only when storeFile returns true. A file that cannot
                    // be opened or read is logged and skipped.
                    if (client.storeFile(logicName + "/" + file.getName(), in)) {
                        success++;
                    }
                } catch (IOException e) {
                    Logger.warn(TAG, "file not sent: ", file.getName());
                }
            }
        } catch (Exception e) {
            // If the client cannot be created or the folder cannot be made, the count reached so
            // far (0 at that point) is returned.
            Logger.error(TAG, "upload of ", logicName, " failed: ", e.getMessage());
        } finally {
            if (client != null) {
                try {
                    client.logout();
                    client.disconnect();
                } catch (IOException e) {
                    Logger.warn(TAG, "ftp close failed");
                }
            }
        }
        return success;
    }

    /**
     * Stops sending: uploads still queued are dropped and the receiver is told.
     */
    public void abortBackup() {
        // The flag is set first, so the worker stops at its next file or its next report.
        aborted = true;
        CloneProtOldPhoneAgent.getInstance().cancelClone();
        setWakeLockEnabled(false);
    }

    /**
     * Leaving the clone: sending stops and nothing is followed any more.
     */
    public void stopBackup() {
        // The abort is sent to the receiver before the screen handler is dropped.
        abortBackup();
        release();
    }

    /**
     * The connect screen is gone: looking stops and its handler is dropped.
     */
    public synchronized void release() {
        stop();
        // After this, post drops every event until a screen registers again.
        screenHandler = null;
        MessageDispatcher.getInstance().removeHandler(protocolHandler);
    }

    /**
     * Back to the start: no device, code or server is remembered.
     */
    public synchronized void reset() {
        // Only joining and FTP state is cleared. The module counts and the abort flag are reset by
        // init.
        release();
        selectedDevice = null;
        connectCode = null;
        serverAddress = null;
        ftpConfig = null;
        waiting = false;
        upgradeSuccess = false;
        moduleManager = null;
    }
}
