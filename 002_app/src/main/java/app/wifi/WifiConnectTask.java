/*
 * Runs one hotspot step: type 3 connects to an ssid/password pair and type 4 disconnects. A
 * connect goes through the nearby adapter with a listener and a 120 s watchdog timer, or, when no
 * adapter exists, through direct WifiHotspotManager calls on the calling thread. Either way the
 * outcome ends in onApConnected, or in handleApConnectFail, which reports success, asks the
 * tracker listener for another attempt, or aborts with abortConnect. The retry counters, the stop
 * flag and the pending flag are static, so they are shared by every instance and kept between
 * tasks. Outside callers can adjust them through the public static setters.
 */
package app.wifi;

import android.os.Build;
import android.text.TextUtils;

import app.hotspot.BleUtil;
import app.hotspot.DataResult;
import app.hotspot.NearbyUtil;
import app.hotspot.WifiHotspotManager;
import app.log.Logger2;
import app.log.PerformanceLogUtil;

import app.track.ClientTracker;

import device.wifi.ConnectDataCache;

import nearby.ConnectionListener;

import prefs.DevicePrefs;

import app.reconnect.ReconnectWaiter;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiConnectTask implements ConnectTask {
    /**
     * Counts reconnect attempts for isNeedEndReconnect. It is reset by a reported success, by
     * abortConnect, by the setter, or by a failure that finds the wifi already connected.
     */
    private static int reconnectCount = 0;

    /**
     * Set by requestStopConnect and disconnectFromWifi, and cleared at the start of every connect.
     * While true, shouldReconnect refuses a retry and isNeedEndReconnect ends reconnecting.
     */
    private static AtomicBoolean stopConnect = new AtomicBoolean(false);
    /**
     * Counts nearby open-wifi failures; retryOpenWifi aborts once it reaches 2. Only a state-0
     * callback or the setter puts it back to 0; abortConnect leaves it as it is.
     */
    private static int openWifiFailCount = 0;
    /**
     * Volatile because listener callbacks and outside setters write it. Connection state 3 sets it
     * and the start of a connect clears it. While it is set, open-wifi failures are only logged
     * and never retried.
     */
    private static volatile boolean reconnectPending = false;

    public static void setReconnectPending(boolean r) {
        reconnectPending = r;
    }

    public static void setOpenWifiFailCount(int v) {
        openWifiFailCount = v;
    }

    public static void setReconnectCount(int v) {
        reconnectCount = v;
    }

    /**
     * The flag is also pushed to WifiHotspotManager. connectToWifi clears both at its start, so a
     * stop requested before a connect begins has no effect on that connect.
     */
    public static void requestStopConnect() {
        Logger2.info("ConnectToReceiverManagerCallable", "set stop connect");
        stopConnect.set(true);
        WifiHotspotManager.setConnectStopped(true);
    }

    /**
     * Counts nearby connection failures reported as state 1 or 2. The second counted failure
     * aborts.
     */
    private static int nearbyFailCount = 0;

    /**
     * Puts the network back as it was before the connect.
     */
    public static void restoreWifi() {
        WifiHotspotManager.restoreWifi();
    }

    public static void setNearbyFailCount(int v) {
        nearbyFailCount = v;
    }

    /**
     * Compared in isScanActivityMismatch; it stays null for tasks built with the two-argument
     * constructor.
     */
    private String scanUuid = null;

    /**
     * Created anew by each nearby connect and registered with ConnectDataCache, so the cache can
     * later remove or cancel it.
     */
    private Timer timeoutTimer;

    /**
     * Per instance, so one task reports success through onApConnected at most once.
     */
    private AtomicBoolean uiNotified = new AtomicBoolean(false);

    private int type;
    private String ssid;
    private String password;
    private String hotspotName;

    /**
     * Used for disconnect tasks. Only the no-adapter branch of disconnectFromWifi reads
     * hotspotName, and ssid and password stay null.
     */
    public WifiConnectTask(int type, String hName) {
        this.type = type;
        this.hotspotName = hName;
    }

    /**
     * Used for connect tasks; the timeout timer also reads the ssid field.
     */
    public WifiConnectTask(int type, String ssid, String password, String uuid) {
        this.type = type;
        this.ssid = ssid;
        this.password = password;
        this.scanUuid = uuid;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * 连接到热点
     *
     * @param ssid     热点SSID
     * @param password 热点密码
     */
    private void connectToWifi(String ssid, String password) {
        Logger2.info("ConnectToReceiverManagerCallable", "connectToWifi begin");
        BleUtil.closeBluetooth();

        // The shared flags, wifi band and pending state are reset before any check. A run that
        // returns early on a scan mismatch has still cleared them.
        stopConnect.set(false);
        WifiHotspotManager.setConnectStopped(false);
        ConnectDataCache.getInstance().resetWifiBand();
        reconnectPending = false;
        if (isAbleUseNearby()) {
            NearbyUtil.initAdapter();
        }

        PerformanceLogUtil.recordTiming("connectWifi", "Start");

        // The ssid and password are stored under these setter names before the mismatch check.
        ConnectDataCache.getInstance().setProductKey(ssid);
        ConnectDataCache.getInstance().setRegion(password);

        // A mismatch ends the run with only a log: no timer, no connect attempt and no listener
        // callback.
        if (isScanActivityMismatch()) {
            Logger2.info("ConnectToReceiverManagerCallable", "PhoneClone needn't to connect wifi.");
            return;
        }

        // With no nearby adapter, the cache is marked initialized and the connect runs
        // synchronously here.
        if (NearbyUtil.isAdapterMissing()) {
            ConnectDataCache.setInitialized(true);
            connectWifiByOldWay(ssid, password);
        } else { // 使用nearby方式连接WIFI
            try {
                // Auto-reconnect is switched off first; retries are then driven by this class's
                // callbacks and counters.
                NearbyUtil.getInstance().getAdapter().setAutoReconnect(false);
                Logger2.info("ConnectToReceiverManagerCallable", "connect wifi,nearby start to connect to ap wifi");
                // The timer is scheduled before connect, so it also covers a listener that never
                // fires. If connect throws IllegalArgumentException, the timer stays scheduled and
                // its abort path runs after 120 s.
                startTimeoutTimer();
                ConnectionListener mConListener = createNearbyCallback(ssid, password);
                NearbyUtil.getInstance().getAdapter().connect(ssid, password, 0, 48083, mConListener, 60000);
            } catch (IllegalArgumentException callbackRegistrationExp) {
                Logger2.error("ConnectToReceiverManagerCallable", "connect wifi IllegalArgumentException.");
            }
        }
    }

    private void startTimeoutTimer() {
        timeoutTimer = new Timer();
        // When the timer fires after 120 000 ms, it removes itself from the cache. If the ssid
        // field is still not connected, it stops any running reconnect and aborts.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ConnectDataCache.setInitialized(true);
                ConnectDataCache.getInstance().removeTimer(timeoutTimer);
                Logger2.info("ConnectToReceiverManagerCallable", "nearby no callback timeout ");
                if (!WifiHotspotManager.getInstance().isWifiConnected(ssid)) {
                    if (ReconnectWaiter.isReconnecting()) {
                        ReconnectWaiter.stopReconnect();
                    }
                    abortConnect(ssid);
                }
            }
        }, 120 * 1000);
        ConnectDataCache.getInstance().addTimer(timeoutTimer);
    }

    private boolean isScanActivityMismatch() {
        // Returning true means skip the connect. While a reconnect runs, the check always passes.
        if (ReconnectWaiter.isReconnecting()) {
            Logger2.info("ConnectToReceiverManagerCallable", "PhoneClone is reconnecting.");
            return false;
        }

        if (TextUtils.isEmpty(scanUuid)) {
            Logger2.errorJoin("ConnectToReceiverManagerCallable", "check scan activity uuid error: ", scanUuid, " , ", ConnectDataCache.getInstance().getLastError());
            return true;
        } else {
            // cacheUuidError is false whenever the cache hotspot is not enabled. Example: scanUuid
            // "A", hotspot enabled, network name "B", last error "A". Then cacheUuidError is true
            // but serverUuidError is false, so the method returns false and the connect goes
            // ahead.
            boolean cacheUuidError = ConnectDataCache.getInstance().isHotspotEnabled() && !scanUuid.equals(ConnectDataCache.getInstance().getNetworkName());
            boolean serverUuidError = !scanUuid.equals(ConnectDataCache.getInstance().getLastError());
            if (serverUuidError && cacheUuidError) {
                Logger2.errorJoin("ConnectToReceiverManagerCallable", "check scan activity uuid error: ", scanUuid, " , ", ConnectDataCache.getInstance().getLastError());
                return true;
            }
        }

        return false;
    }

    /**
     * 使用老方式链接WIFI
     *
     * @param ssid 热点SSID
     * @param pass 热点密码，可为null
     */
    private void connectWifiByOldWay(String ssid, String pass) {
        Logger2.info("ConnectToReceiverManagerCallable", "connect wifi by old way");
        // Releases a nearby adapter, if one is present, before the direct connect.
        if (!NearbyUtil.isAdapterMissing()) {
            NearbyUtil.release();
            NearbyUtil.setReady(false);
        }

        DataResult connectResult = null;
        // A null password selects connectWifi(ssid); otherwise connectWifiHost uses the password.
        if (pass != null) {
            Logger2.debug("ConnectToReceiverManagerCallable", "connect to wifi begin");
            connectResult = WifiHotspotManager.getInstance().connectWifiHost(ssid, pass);
            Logger2.debug("ConnectToReceiverManagerCallable", "connect to wifi end");
        } else {
            connectResult = WifiHotspotManager.getInstance().connectWifi(ssid);
        }

        // Success is judged by a non-empty message, not by isSuccess, and the message becomes the
        // vendor in onApConnected. On failure, isSuccess is passed on as isNoApHost, which decides
        // whether a retry is allowed outside reconnect mode.
        if (!TextUtils.isEmpty(connectResult.getMessage())) { // 热点连接成功
            Logger2.info("ConnectToReceiverManagerCallable", "connect wifi,connect wifi success");
            DevicePrefs devicePre = new DevicePrefs("deviceInfo");
            devicePre.putLong("time_24G", System.currentTimeMillis()); // 记录老方式24G链接热点的连接成功时间
            onApConnected(ssid, connectResult.getMessage());
        } else {
            handleApConnectFail(ssid, connectResult.isSuccess(), null);
        }
    }

    /**
     * 创建和nearby通信的安卓监听
     */
    private ConnectionListener createNearbyCallback(String ssid, String pass) {
        // The anonymous listener reaches the task through static helpers that take
        // WifiConnectTask.this.
        ConnectionListener callback = new ConnectionListener() {

            /**
             * 热点开关状态回调
             * @param stateMsg  0 成功
             */
            @Override
            public void onStateChange(int stateMsg) {
                Logger2.debugJoin("ConnectToReceiverManagerCallable", "on StateChange state:",
                        stateMsg, ", wifi open fail times ", getOpenWifiFailCount());

                // State 0 clears the open-wifi failure count. Any other state is ignored while a
                // reconnect is pending, and otherwise goes to retryOpenWifi.
                if (stateMsg == 0) {
                    updateOpenWifiFailCount(0);
                } else if (isReconnectPendingSet()) {
                    Logger2.info("ConnectToReceiverManagerCallable", "disconnect nearby callback open wifi fail ");
                } else {
                    retryOpenWifiFor(WifiConnectTask.this, ssid);
                }
            }

            /**
             * 连接状态回调
             * @param stateMsg  0 成功
             */
            @Override
            public void onConnectionChange(int stateMsg, int band, String symbolic, int ipNum) {
                // Every connection callback first asks the cache to cancel its timers, which
                // include the one added in startTimeoutTimer, and stores the band before
                // branching. So even ignored states stop the watchdog.
                ConnectDataCache.getInstance().cancelAllTimers();
                ConnectDataCache.setInitialized(true);
                ConnectDataCache.getInstance().setWifiBand(band);
                Logger2.debugJoin("ConnectToReceiverManagerCallable", "conConnectionChange nearby callback the sate: ",
                        stateMsg, " unSuccessTimes: ", getNearbyFailCount(), " band : ", band);

                // 0 is success and 1 or 2 is failure, with symbolic passed on as the AP name. 3
                // only sets the pending flag, and other values do nothing beyond the steps above.
                switch (stateMsg) {
                    case 0: // 连接成功
                        finishNearbyConnectFor(WifiConnectTask.this, symbolic, ssid);
                        break;
                    case 1:
                    case 2:
                        handleNearbyFailureFor(WifiConnectTask.this, symbolic, ssid);
                        break;
                    case 3:
                        updateReconnectPending(true);
                        break;
                    default:
                        break;
                }
            }
        };
        return callback;
    }

    private boolean isAbleUseNearby() {
        // is5G needs device support and a country not in the list. isManualConnect is logged only,
        // and the return re-reads the fixed-channel flag.
        boolean is5G = ConnectDataCache.isDeviceSupported() && !WifiHotspotManager.getInstance().isInCountryList();
        boolean isManualConnect = ConnectDataCache.getInstance().isFixedChannel();
        Logger2.infoJoin("ConnectToReceiverManagerCallable", "start connect wifi is5GPhone ", is5G,
                ", isManualConnect ", isManualConnect);
        // True only when NearbyUtil is ready, is5G holds and the channel is not fixed.
        return NearbyUtil.isReady() && is5G && !ConnectDataCache.getInstance().isFixedChannel();
    }

    private boolean shouldReconnect(boolean isNoApHost) {
        // Decision order: a stop request always refuses, an active reconnect always allows, and
        // otherwise the caller's isNoApHost flag decides.
        if (stopConnect.get()) { // 用户中断连接直接断开
            Logger2.warn("ConnectToReceiverManagerCallable", "stop connect, end auto reconnect");
            return false;
        }

        if (ReconnectWaiter.isReconnecting()) {
            return true;
        } else {
            return isNoApHost;
        }
    }

    private boolean isNeedEndReconnect() {
        // 如果手动退出重连, 直接返回true
        if (stopConnect.get()) {
            Logger2.warn("ConnectToReceiverManagerCallable", "stop connect, end reconnect");
            return true;
        }
        // The count goes up on each call before the limit check, so every call uses up one attempt
        // even when it ends reconnecting.
        reconnectCount++;

        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = ConnectDataCache.getInstance().getLastUpdateTime();
        long usedTime = currentTime - lastUpdateTime;

        // 超过次数或耗时上限则结束重连
        long endTime = NearbyUtil.isAdapterMissing() ? 60 * 1000 : 110 * 1000;
        int maxTime = NearbyUtil.isAdapterMissing() ? 6 : 9;

        // Without an adapter the limits are 6 attempts or 60 000 ms, otherwise 9 or 110 000 ms,
        // measured from the cache's last update time. Example without an adapter: the 7th call
        // gives 7 > 6 and ends. With an adapter, 115 000 ms elapsed ends it even at count 2.
        boolean isSuccess = reconnectCount > maxTime || usedTime > endTime;
        Logger2.infoJoin("ConnectToReceiverManagerCallable", "isNeedEndReconnectWifi, ", isSuccess,
                ", usedTime: ", usedTime, ", reconnectWifiCount: ", reconnectCount, ", isNearby: ", NearbyUtil.isAdapterMissing());

        return isSuccess;
    }

    private void onApConnected(String ssid, String apName) {
        Logger2.info("ConnectToReceiverManagerCallable", "connect ap success");
        // A second success report from the same task, such as a timer race or a retried failure,
        // is ignored.
        if (uiNotified.get()) {
            Logger2.info("ConnectToReceiverManagerCallable", "has notify ui connect success, ignore this");
            return;
        }

        uiNotified.set(true);
        ClientTracker.getInstance().getListener().onHotspotClosed();
        // A fresh success starts the reconnect budget from zero.
        reconnectCount = 0;

        if (!ReconnectWaiter.isReconnecting()) { // 非重连状态
            // Outside reconnect mode, the hotspot info and vendor are saved before
            // onReadyForClient. In reconnect mode only onReconnectRequested is raised.
            ConnectDataCache.getInstance().saveHotspotInfo(ssid);
            ConnectDataCache.getInstance().setVendor(apName);
            WifiHotspotManager.getInstance().getIpAddress();
            Logger2.info("ConnectToReceiverManagerCallable", "old phone shake hand begin");
            PerformanceLogUtil.recordTiming("connectWifi", "End");
            ClientTracker.getInstance().getListener().onReadyForClient();
        } else { // 处于重连状态
            Logger2.info("ConnectToReceiverManagerCallable", "connect wifi, start reconnect old phone shake hand begin");
            ClientTracker.getInstance().getListener().onReconnectRequested();
        }
    }

    private void handleApConnectFail(String ssid, boolean isNoApHost, String apName) {
        Logger2.info("ConnectToReceiverManagerCallable", "connect ap fail");
        // On Android Q or later without network-settings permission there is no retry. The task
        // aborts at once, and the return skips the closing debug log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !WifiHotspotManager.getInstance().isNetworkSettingsAllowed()) {
            Logger2.info("ConnectToReceiverManagerCallable", "Q connect wifi no retry:");
            if (ReconnectWaiter.isReconnecting()) {
                ReconnectWaiter.stopReconnect();
            }
            abortConnect(ssid);
            return;
        } else if (shouldReconnect(isNoApHost)) {
            // Reaching the limit aborts even if the wifi happens to be connected, because this
            // check comes first.
            if (isNeedEndReconnect()) {
                if (ReconnectWaiter.isReconnecting()) {
                    ReconnectWaiter.stopReconnect();
                }
                abortConnect(ssid);
            } else if (WifiHotspotManager.getInstance().isWifiConnected(ssid)) { // 这个时候已经连接到热点
                reconnectCount = 0;
                nearbyFailCount = 0;
                Logger2.info("ConnectToReceiverManagerCallable", "connect wifi, nearby callback is fail but wifi is connected ");
                onApConnected(ssid, apName);
            } else { // 链接WIFI失败,尝试连接目标AP
                Logger2.info("ConnectToReceiverManagerCallable", "connect wifi,connect wifi fail start reconnect wifi once");
                // The task does not loop by itself; the tracker listener is asked to run another
                // attempt.
                ClientTracker.getInstance().getListener().onReconnectWifi();
            }
        } else {
            Logger2.infoJoin("ConnectToReceiverManagerCallable",
                    "connect wifi, can not find wifi ap host or abort reconnect, isStopConnect ", stopConnect.get());
            abortConnect(ssid);
        }

        // Logged for every branch except the Q early return.
        Logger2.debugJoin("ConnectToReceiverManagerCallable", String.format(Locale.ROOT,
                        "connect wifi,connection hotspot failed, ssid: %s", Logger2.mask(ssid)),
                "connect wifi fail = ", reconnectCount);
    }

    private void abortConnect(String ssid) {
        // Only these two counters are reset here. The open-wifi count and the pending flag are
        // left as they are, then the network is forgotten and onHotspotOpened is raised.
        nearbyFailCount = 0;
        reconnectCount = 0;

        WifiHotspotManager.getInstance().forgetNetwork(ssid);
        ClientTracker.getInstance().getListener().onHotspotOpened();
    }

    private void finishNearbyConnect(String apName, String ssid) {
        // reconnectCount is reset in onApConnected, unless the task already reported success.
        // saveTimeStats runs even in that duplicate case.
        nearbyFailCount = 0;
        WifiHotspotManager.setSingleAnt();
        WifiHotspotManager.extendWifiScanPeriod();
        onApConnected(ssid, apName);
        ConnectDataCache.getInstance().saveTimeStats(false);
    }

    private void handleNearbyFailure(String apName, String ssid) {
        // When the clone wifi is unavailable, onWifiLost is raised without counting a failure.
        if (!WifiHotspotManager.isCloneWifiAvailable()) {
            ClientTracker.getInstance().getListener().onWifiLost();
            return;
        }

        // The first failure gives 1 < 2 and a retry through handleApConnectFail with isNoApHost
        // true. The second gives 2 and aborts.
        nearbyFailCount++;
        if (nearbyFailCount < 2) { // 链接失败两次直接返回失败
            handleApConnectFail(ssid, true, apName);
        } else {
            Logger2.infoJoin("ConnectToReceiverManagerCallable",
                    "connect wifi,nearby connect ", "fail more than twice, connect fail");
            abortConnect(ssid);
        }
    }

    private void disconnectFromWifi() {
        Logger2.info("ConnectToReceiverManagerCallable", "disconnect from wifi");
        stopConnect.set(true);
        if (!NearbyUtil.isAdapterMissing()) {
            NearbyUtil.getInstance().getAdapter().setAutoReconnect(false);
            NearbyUtil.release();
            WifiHotspotManager.getInstance().restoreLastWifi();
            WifiHotspotManager.getInstance().enableOtherConnections();
        } else {
            WifiHotspotManager.getInstance().forgetNetwork(hotspotName);
            WifiHotspotManager.getInstance().enableOtherConnections();
        }
    }

    /**
     * These static accessors and forwarders only delegate to the static fields, the setters or the
     * instance methods used by the listener.
     */
    private static boolean isReconnectPending() {
        return reconnectPending;
    }

    private static int readOpenWifiFailCount() {
        return openWifiFailCount;
    }
    
    private static int getNearbyFailCountValue() {
        return nearbyFailCount;
    }
    
    private static boolean isReconnectPendingSet() {
        return isReconnectPending();
    }

    private static int getOpenWifiFailCount() {
        return readOpenWifiFailCount();
    }

    private static void updateOpenWifiFailCount(int value) {
        setOpenWifiFailCount(value);
    }

    private static void updateReconnectPending(boolean pending) {
        setReconnectPending(pending);
    }

    private static int getNearbyFailCount() {
        return getNearbyFailCountValue();
    }

    private static void handleNearbyFailureFor(WifiConnectTask task, String apName, String ssid) {
        task.handleNearbyFailure(apName, ssid);
    }

    private static void finishNearbyConnectFor(WifiConnectTask task, String apName, String ssid) {
        task.finishNearbyConnect(apName, ssid);
    }

    private static void retryOpenWifiFor(WifiConnectTask task, String ssid) {
        task.retryOpenWifi(ssid);
    }

    private void retryOpenWifi(String ssid) {
        ConnectDataCache.setInitialized(true);
        // Example: a count of 0 requests a retry and becomes 1, and 1 becomes 2. The next failure
        // reads 2 and aborts, so the third failure in a row ends the connect.
        int failCount = readOpenWifiFailCount();
        if (failCount >= 2) {
            Logger2.info("ConnectToReceiverManagerCallable", "nearby open wifi fail many times, connect fail");
            abortConnect(ssid);
        } else {
            ClientTracker.getInstance().getListener().onReconnectWifi();
            updateOpenWifiFailCount(failCount + 1);
        }
    }

    @Override
    public void run() {
        // Type 3 expects the four-argument constructor and type 4 the two-argument one. Any other
        // type is only logged.
        if (type == 3) {
            connectToWifi(ssid, password);
        } else if (type == 4) {
            disconnectFromWifi();
        } else {
            Logger2.infoJoin("ConnectToReceiverManagerCallable", "other type ", type);
        }
    }

}
