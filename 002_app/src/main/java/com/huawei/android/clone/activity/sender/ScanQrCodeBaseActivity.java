/*
 * Runs the scan-screen side of a phone clone as an abstract activity; concrete scan screens extend
 * it and supply the Wi-Fi connect, session connect and transfer hooks. A scanned code's parameters
 * are checked against the device mode, and prepareConnectWifi hands them to connectToWifi or
 * connectWithSession. The static LOCK and the prepareRequested flag keep that hand-off from
 * running again until initCloneData clears the flag. In parallel, a pair-auth query and a
 * capability check on a single-thread executor feed sendClonePasswordInfo, which packs capacity
 * info and sends it over BLE. When the new phone's free storage arrives, onStorageAvailable either
 * starts the clone or jumps to the breakpoint-transfer screen, while failures show dialogs whose
 * confirm buttons mostly finish the activity.
 */
package com.huawei.android.clone.activity.sender;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.CapabilityChecker;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.uikit.phone.hwprogressbar.widget.HwProgressBar;

import app.resources.BackupAppManager;
import app.ble.BleClientManager;
import config.ConfigPreferences;
import device.wifi.ConnectDataCache;
import upper.crypto.UpperEncryptManager;
import data.ActivityRecorder;
import app.clone2.CapacityInfo;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.hotspot.NearbyUtil;
import app.hotspot.WifiHotspotManager;
import app.melretec.UsbUtil;
import app.log.ConfigHelper;
import app.log.Logger2;
import app.mapping.AgdRequestClient;
import app.mapping.QueryMappingManager;
import app.message.MessageCallback;
import app.message.MessageCallbackAdapter;
import app.host.ProgressCallback;
import network.NetworkHelper;
import clone.wifip2p.CloneClientWifiP2pManager;
import app.belbelor.BelbeLorAdapter;
import app.belbelor.PairAuthAdapter;
import app.prefs.NamedPrefs;
import app.util.UiUtils;
import app.region.RegionUtils;
import app.clone.report.BiTranUtil;
import app.manager.AppManager;
import session.CloneSessionCallback;
import session.CloneSessionManager;
import app.backup2.DialogHelper;
import app.backup2.SpaceCache;
import app.backup.task.MediaModuleWorker;
import app.backup.task.MessageDispatcher;
import app.backup.task.QueryAppInfoTask;
import app.backup.task.RemoteOperation;
import app.util3.FileUtils;
import app.util3.IntentHelper;
import app.util3.NumberParser;
import app.util3.VersionUtils;
import app.transfer.BreakpointManager;
import app.transfer.OldDeviceLogic;
import app.transfer.OldDeviceMsgRegistry;
import app.transfer.OldPhoneGridOperation;
import m5.OperationHolder;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;
import app.util2.BreakTransHelper;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;
import app.wifi.WifiConnectTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫码界面基类
 *
 */
public abstract class ScanQrCodeBaseActivity extends CaptureScanKitActivity {
    private static final String TAG = "ScanQrCodeBaseActivity";

    /**
     * The one progress dialog in use. showWifiListWaitDialog and showCancelableWaitDialog each
     * replace it, and dismissWaitDialog removes its dismiss listener before dismissing and then
     * nulls it, so a deliberate dismiss does not run the cut-connection-and-finish listener.
     */
    public HwProgressDialogInterface waitDialog;

    /**
     * Reused by showConnectFailTips: a new dialog is built only when this is null or not showing,
     * so repeated failures never stack a second copy.
     */
    public HwDialogInterface connectingFailDialog;

    public LinearLayout scanTipsLayout;

    public View tipsView;

    public LinearLayout scanBoxLayout;

    /**
     * Backing list for apAdapter, which reads it directly for count, items and the last-row
     * divider.
     */
    public ArrayList<OldDeviceLogic.HostInfo> apList = new ArrayList<OldDeviceLogic.HostInfo>();

    public HwDialogInterface manualConnectDialog;

    /**
     * Built anew by each showNoWifiFindDialog call; its positive button dismisses it through
     * getNoWifiDialog before finishing.
     */
    public HwDialogInterface noWifiDialog = null;

    public boolean isDialogShown = false;

    /**
     * Key/value parameters of the scanned code. checkOldPhoneMode, checkNewPhonePrivacy and
     * isChildModeParam call containsKey on it, and onWifiStateMsg passes it on, so it must be set
     * before any of them run.
     */
    public Map<String, String> intentParams;

    /**
     * Cleared by initCloneData; onStorageAvailable creates a fresh one in the old-phone role, then
     * reads its appsInfo and passes it to startClone.
     */
    public CloneProtDataDefine.CloneDataInfo cloneDataInfo;
    /**
     * Single-thread executor created in onInitViews; onQrCodeScanned submits the capability check
     * to it and skips the check while it is null.
     */
    public ExecutorService executor;
    /**
     * Set inside prepareConnectWifi under LOCK once a connect has been requested, so later calls
     * (for example both the mapping result and the 10 s timeout) return early; initCloneData
     * clears it for a new clone.
     */
    public volatile boolean prepareRequested;
    /**
     * When true, a Wi-Fi-on message goes straight on to prepareConnectWifiForDevice; resetState
     * and initCloneData clear it.
     */
    public boolean isParamsReady;
    /**
     * Set to true when the Wi-Fi list wait dialog is shown.
     */
    public boolean isWifiListLoading = false;
    /**
     * Chooses the old-phone branches: hidden scan box, the old-phone dialog, BelbeLor stops and
     * P2P failure handling.
     */
    public boolean isOldPhoneRole = false;
    /**
     * Written on the executor thread by checkProtocolSupport and read by sendClonePasswordInfo; it
     * stays false until that task has run.
     */
    public boolean isProtocolSupported = false;
    /**
     * True only when PairAuthAdapter reported support at the last scan; startPasswordQuery takes
     * the query path only while it is set.
     */
    public boolean isExecutorReady = false;
    /**
     * Reference time for isScanTimeout; the window is 15000 ms from this value.
     */
    public long lastScanTime = 0L;
    /**
     * Kept so showSpaceCloneScanFailDialog can skip building a second dialog while one is showing.
     */
    public HwDialogInterface scanFailDialog = null;
    /**
     * Static, so one count is shared by every instance in the process; decrementCloneCount keeps
     * it from going below zero.
     */
    public static int cloneCount;

    /**
     * The clone runs over a USB cable instead of Wi-Fi; from the start intent.
     */
    public boolean isUsbConnect = false;

    /**
     * Set back to true by ReconnectClickListener before the current connection is cut.
     */
    public boolean isConfirmed = true;
    /**
     * While false, onSocketConnectFail reports the failure and shows the hotspot dialog;
     * resetState sets it back to false.
     */
    public boolean isConnected = false;
    /**
     * showHotspotConnectFailDialog dismisses and replaces it on each call; dismissPendingDialogs
     * dismisses and nulls it.
     */
    public HwDialogInterface connectFailDialog = null;
    public int modeCode = 1;
    public ImageView statusImage;
    /**
     * Dismissed and nulled by dismissPendingDialogs together with connectFailDialog.
     */
    public HwDialogInterface pendingDialog;
    /**
     * Colour applied to the status bar by setSystemBarNormal.
     */
    public int statusBarColor;

    /**
     * Static monitor, so prepareConnectWifi calls from every instance and thread (mapping
     * callback, delayed timeout) are serialised on it.
     */
    public static final Object LOCK = new Object();

    /**
     * Built in onInitViews from the id in DataCache's secondary info.
     */
    public OldPhoneGridOperation cloneManager;

    /**
     * Wraps the remote backup service so the old phone can ask for device info; held in
     * oldPhoneQuery and used by onPasswordReceived.
     */
    public static class OldPhoneInfoQuery extends RemoteOperation {
        /**
         * 旧手机查询数据容量
         */
        public void queryDeviceInfo() {
            // The request bundle carries ActionFlag 2 and isOldPhoneCmd true with this operation's
            // taskId. With no service bound, the call is only logged, and a RemoteException is
            // logged and swallowed, so callers get no failure signal.
            try {
                if (remoteService != null) {
                    Logger2.info("ScanQrCodeBaseActivity", "start query OldPhone Device Info");
                    Bundle paramsBundle = new Bundle();
                    paramsBundle.putInt("ActionFlag", 2);
                    paramsBundle.putBoolean("isOldPhoneCmd", true);
                    remoteService.getNewDeviceInfo(taskId, paramsBundle);
                } else {
                    Logger2.info("ScanQrCodeBaseActivity", "when queryOldPhoneDeviceInfo get mService is null");
                }
            } catch (RemoteException remoteException) {
                Logger2.error("ScanQrCodeBaseActivity", "queryOldPhoneDeviceInfo RemoteException");
            }
        }
    }

    /**
     * Turns the service's device-info message into a CapacityInfo, caches it as the old phone's
     * capacity, and only then sends the password-check-ok and starts the handshake, so the cache
     * is filled before the peer is told.
     */
    public static class PasswordCheckHandler extends MessageCallbackAdapter {
        @Override
        public void onMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Bundle bundle = msg.getData();
            CapacityInfo cloneInfo = new CapacityInfo();
            // The true argument is passed to fillBundle along with the message's bundle; a message
            // without data gives whatever fillBundle makes of that bundle.
            cloneInfo.fillBundle(bundle, true);
            DataCache.getInstance().setOldPhoneCapacity(cloneInfo);
            CloneProtOldPhoneAgent.getInstance().sendPasswordCheckOk(cloneInfo);
            CloneProtOldPhoneAgent.getInstance().shakeHand("");
        }
    }

    /**
     * The scan screen's client manager: it holds the old phone's query, hears the service's answer
     * (1073, the device info) and hands it to the password check.
     */
    public static class CloneMessageHandler extends MessageDispatcher implements OperationHolder {
        /**
         * Stored only; nothing in this class calls it.
         */
        public ProgressCallback progressCallback;

        /**
         * Routes the operation into the MessageDispatcher's service slot, making this class the
         * OperationHolder for the grid operation.
         */
        @Override
        public void setRemoteOperation(RemoteOperation operation) {
            setService(operation);
        }

        @Override
        public void setMessageCallback(MessageCallback callback) {
            setCallback(callback);
        }

        @Override
        public void setProgressCallback(ProgressCallback callback) {
            progressCallback = callback;
        }

        /**
         * Reached for message codes the dispatcher does not handle itself; one code is forwarded
         * to the callback when one is set, and every other code is logged and dropped.
         */
        @Override
        public void handleUnknownMessage(Message msg) {
            if (msg == null) {
                return;
            }

            int msgType = msg.what;
            Logger2.debugArgs("ScanQrCodeBaseActivity", "msg. what=", msgType);
            switch (msgType) {
                case 1073:
                    if (callback != null) {
                        callback.onMessage(msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选择热点后重新连接
     */
    public class ReconnectClickListener implements DialogInterface.OnClickListener {
        /**
         * The cancel flag is set before the connection is cut, and then a non-cancelable wait
         * dialog is shown whose dismiss listener cuts the connection again and finishes the
         * activity.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ScanQrCodeBaseActivity.this.isConfirmed = true;
            OldDeviceLogic.getInstance().setCancelCloneData(true);
            OldDeviceLogic.getInstance().cutCurrentConnection();
            ScanQrCodeBaseActivity activity = ScanQrCodeBaseActivity.this;
            activity.showWaitDialog(activity.getString(R.string.FileManager_wait));
        }
    }

    /**
     * A fresh random UUID is stored as both the session and the device UUID, so each creation of
     * the screen starts a new connect session id.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Releases any app-info query task left from an earlier screen before this one records
        // itself and starts.
        QueryAppInfoTask.release();
        ActivityRecorder.record(this);
        String uuid = UUID.randomUUID().toString();
        ConnectDataCache.getInstance().setSessionUuid(uuid);
        ConnectDataCache.getInstance().setDeviceUuid(uuid);
        ColorDrawable drawable = new ColorDrawable(this.getResources()
                .getColor(R.color.emui_color_secondary));
        this.getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * A null bundle returns before super is called. Otherwise isShowing is written as false, so a
     * restored screen is not told a dialog was showing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Logger2.info(TAG, "onSaveInstanceState");
        if (bundle == null) {
            return;
        }
        bundle.putBoolean("isShowing", false);
        super.onSaveInstanceState(bundle);
    }

    /**
     * 获取Dialog
     *
     * @param waitDialog HwProgressDialogInterface
     * @return Dialog
     */
    public Dialog asDialog(HwProgressDialogInterface waitDialog) {
        // Returns null when the wrapper is not an android Dialog; showDialogIfActive and
        // dismissDialog receive that null as is.
        if (waitDialog instanceof Dialog) {
            return (Dialog) waitDialog;
        }
        return null;
    }

    /**
     * 去掉百分号及其后的内容
     *
     * @param decPercentage String
     * @return String
     */
    public String stripPercentSuffix(String decPercentage) {
        // Keeps only the text before the first percent sign: "45.5%" gives "45.5", "12%x%" gives
        // "12", "%7" gives an empty string; null and text without a percent sign are returned
        // unchanged.
        if (decPercentage == null) {
            return decPercentage;
        }

        if (decPercentage.contains("%")) {
            return decPercentage.substring(0, decPercentage.indexOf("%"));
        }

        return decPercentage;
    }

    @Override
    public void onInitViews() {
        // These fields and the executor are set before super.onInitViews runs. locked_apps is
        // removed from config_info so no locked-app list from an earlier run is carried over.
        displayMode = 106;
        requestCode = 2;
        executor = Executors.newSingleThreadExecutor();
        ConfigPreferences lockPrefs = new ConfigPreferences(this, "config_info");
        lockPrefs.remove("locked_apps");
        cloneManager = new OldPhoneGridOperation(DataCache.getInstance().getSecondaryInfo().getId());
        super.onInitViews();
    }

    /**
     * Left empty, so the superclass's initLayout step does nothing here.
     */
    @Override
    public void initLayout() {
    }

    @Override
    public void initData() {
    }

    /**
     * 启动程序锁密码验证
     */
    public void startAppLockAuth() {
        // Asks the system manager's app-lock screen for the password with clone-specific hint and
        // skip texts; the result comes back under request code 110.
        Intent locker = new Intent("huawei.intent.action.APPLOCK_AUTH_PASSWORD");
        locker.setPackage("com.huawei.systemmanager");
        locker.putExtra("input_hint", getString(R.string.clone_app_lock_tips));
        locker.putExtra("skip_text", getString(R.string.clone_app_lock_skip));
        SafeActivityUtils.startActivityForResult(this, locker, 110, TAG);
    }

    /**
     * 创建网络辅助对象
     *
     * @param context 上下文
     * @param handler 消息处理
     * @param enabled 开关
     * @return NetworkHelper
     */
    public NetworkHelper createNetworkHelper(Context context, Handler handler, boolean enabled) {
        // Factory for NetworkHelper.
        return new NetworkHelper(context, handler, enabled);
    }

    /**
     * The code's content is saved and any connection in progress is cut first. Without pair-auth
     * support, isExecutorReady stays false and no capability check runs; otherwise the adapter is
     * prepared, this activity registered, and the capability check queued on the executor.
     */
    public void onQrCodeScanned(String jsonParams) {
        CloneUiUtil.saveQrContent(jsonParams);
        if (OldDeviceLogic.getInstance().isConnecting()) {
            OldDeviceLogic.getInstance().cutCurrentConnection();
        }
        if (!PairAuthAdapter.isSupported()) {
            isExecutorReady = false;
            return;
        }

        isExecutorReady = true;
        PairAuthAdapter.getInstance().prepare();
        PairAuthAdapter.getInstance().register(this);
        if (executor != null) {
            // The lambda returns a value, so it is submitted as a Callable, which lets
            // checkProtocolSupport declare a checked exception.
            executor.submit(() -> checkProtocolSupport());
        }
    }

    /**
     * Runs on the executor thread and caches the result in isProtocolSupported for
     * sendClonePasswordInfo; any exception stays inside the discarded Future.
     */
    public final Boolean checkProtocolSupport() throws Exception {
        isProtocolSupported = CapabilityChecker.isSupported(this);
        return isProtocolSupported;
    }

    /**
     * Each path ends in sendClonePasswordInfo. With pair-auth ready and the capacity info parsed,
     * the adapter's query result decides it (a null result counts as failure); in any other case
     * the info is sent at once with false and an empty type.
     */
    public final void startPasswordQuery(boolean isParsed) {
        if (isExecutorReady && isParsed) {
            PairAuthAdapter.getInstance().setCallback(new CloneSessionCallback() {
                @Override
                public void onFailed() {
                    Logger2.warn(TAG, "query fail.");
                    queryPassTypeResult(ScanQrCodeBaseActivity.this, false, "");
                }

                @Override
                public void onResult(String s) {
                    // A null type goes through onFailed, which sends false and an empty string, so
                    // the peer always gets a reply.
                    if (s == null) {
                        onFailed();
                        return;
                    }
                    Logger2.infoArgs(TAG, "getExecutorProp end get pass type ", s);
                    ScanQrCodeBaseActivity activity = ScanQrCodeBaseActivity.this;
                    // The success flag re-reads isExecutorReady at answer time instead of a fixed
                    // true.
                    queryPassTypeResult(activity, activity.isExecutorReady, s);
                }
            });
            PairAuthAdapter.getInstance().query();
            return;
        }
        sendClonePasswordInfo(false, "");
    }

    /**
     * Static bridge so the anonymous callback can reach the instance method through the activity
     * it is given.
     */
    public static void queryPassTypeResult(ScanQrCodeBaseActivity activity, boolean isSuccess, String passType) {
        activity.sendClonePasswordInfo(isSuccess, passType);
    }

    /**
     * Packs the capacity info with the pass type and the cached protocol flag, sends it as UTF-8
     * bytes over BLE with the value 3, then stops Wi-Fi P2P and unregisters from pair-auth, which
     * closes the registration made in onQrCodeScanned.
     */
    public final void sendClonePasswordInfo(boolean isSuccess, String passType) {
        String info = OldDeviceLogic.getInstance().packOobeCapacityInfo(isSuccess, this, passType, isProtocolSupported);
        BleClientManager.getInstance().send(info.getBytes(StandardCharsets.UTF_8), 3);
        CloneClientWifiP2pManager.getInstance().stop();
        PairAuthAdapter.getInstance().unregister(this);
    }

    /**
     * 启动克隆服务
     */
    public void initCloneServices() {
        // AppManager is set up only off tablets; the session manager is always set up. On session
        // failure, the callback releases the session and reloads the module names.
        if (!isTablet) {
            AppManager.init(getApplicationContext());
        }
        CloneSessionManager.getInstance().init(getApplicationContext());
        CloneSessionManager.getInstance().setCallback(new CloneSessionCallback() {
            @Override
            public void onResult(String str) {
            }

            @Override
            public void onFailed() {
                CloneSessionManager.getInstance().release();
                SpaceCache.getInstance().loadModuleNames();
            }
        });
        // The checking flag is set before the message registry is filled, and the notified flag
        // after it.
        SpaceCache.getInstance().setChecking(true);
        OldDeviceMsgRegistry.getInstance().registerMsgs();

        SpaceCache.getInstance().setNotified(true);
    }

    /**
     * 停止旧手机Service进程
     */
    public void stopOldPhoneService() {
        // Clears BelbeLor's running flag only in the old-phone role; other roles leave it as it
        // is.
        if (isOldPhoneRole) {
            BelbeLorAdapter.getInstance().setRunning(false);
        }
    }

    /**
     * 启动后台服务
     */
    public void startBackgroundService() {
        // Nothing starts below API 26. From there, media updates always start, but the app-info
        // query only outside the privacy space and for the main user; an
        // IllegalThreadStateException from start is logged and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MediaModuleWorker.getInstance().startUpdate();

            if (!ConfigHelper.isPrivacySpace(this) && !ConfigHelper.isSubUser()) {
                try {
                    QueryAppInfoTask.getInstance().start();
                } catch (IllegalThreadStateException e) {
                    Logger2.error(TAG, "IllegalThreadStateException error!");
                }
            }
        }
    }

    /**
     * 二维码处理失败后的界面处理
     */
    /**
     * Goes back to scanning after a code could not be used.
     */
    public void resetState() {
        // Clears the connected and params-ready flags so the next code starts fresh, then resumes
        // the camera preview.
        isConnected = false;
        isParamsReady = false;
        resumeCameraPreview();
    }

    /**
     * Prepares the old phone's clone when the screen is created: the clone data and its grid
     * operation, the module-loaded callback, the holder through which the grid operation reaches
     * the backup service, and the transfer hooks on it.
     */
    public void initCloneState() {
        // initCloneData runs first, so the subclass hooks that follow see cleared data and flags.
        initCloneData();
        initModuleCallback();
        getGridOperationHolder();
        onTransferHookReady();
    }

    /**
     * A new clone starts without the data info and parameters of an earlier code.
     */
    public void initCloneData() {
        // prepareRequested is cleared here, which is what lets prepareConnectWifi request a
        // connection again.
        cloneDataInfo = null;
        isParamsReady = false;
        prepareRequested = false;
    }

    /**
     * Subclass hook, run from initCloneState after the clone data is cleared.
     */
    public abstract void initModuleCallback();

    /**
     * Subclass hook, run from initCloneState; its return value is not used there.
     */
    public abstract OperationHolder getGridOperationHolder();

    /**
     * Subclass hook, the last step of initCloneState.
     */
    public abstract void onTransferHookReady();

    /**
     * Used by the mode checks after they show their fail dialog: state is reset and the camera
     * resumed, the footer hidden and the title restored.
     */
    public void showProcessFailed() {
        resetState();
        Logger2.info(TAG, "Process QR code failed");
        footerLayout.setVisibility(View.GONE);
        getActionBar().setTitle(getCustomTitle());
    }

    /**
     * 接收到wifi状态变化后的处理
     *
     * @param msg Message
     */
    public void onWifiStateMsg(Message msg) {
        // Only a Boolean payload is acted on; any other object is ignored. On true, the hotspot
        // manager is marked open, a Wi-Fi scan starts when VersionUtils reports no support, and a
        // pending code goes on to prepareConnectWifiForDevice; on false the WLAN-open fail dialog
        // is shown.
        if (msg == null) {
            return;
        }
        if (msg.obj instanceof Boolean) {
            Boolean isWifiOpen = (Boolean) msg.obj;
            if (isWifiOpen.booleanValue()) {
                WifiHotspotManager.getInstance().setWifiOpened(true);
                if (!VersionUtils.isSupported(this)) {
                    OldDeviceLogic.getInstance().startScanWifi();
                }
                if (isParamsReady) {
                    prepareConnectWifiForDevice(intentParams);
                }
            } else {
                showWlanOpenFailDialog();
            }
        }
    }

    /**
     * The peer password is cached before the device-info query is sent, since the query's answer
     * leads to the password-check reply.
     */
    public void onPasswordReceived(String password) {
        Logger2.info(TAG, "Process receive password.");
        ConnectDataCache.getInstance().setPeerPassword(password);

        oldPhoneQuery.queryDeviceInfo();
    }

    /**
     * 显示顶部提示信息
     */
    public void initScanTips() {
        // Returns without changes when any of the tips view, content view, scan box or flash
        // layout is missing.
        TextView contentView = (TextView) ViewUtils.findActivityView(this, R.id.ll_scan_qr_tips_content);
        Logger2.info(TAG, "Init tips above the scan box.");

        tipsView = ViewUtils.findActivityView(this, R.id.ll_scan_qr_tips);
        if (tipsView == null || contentView == null || scanBoxLayout == null || flashLightLayout == null) {
            return;
        }
        tipsView.setVisibility(View.VISIBLE);
        // Old-phone and tablet screens hide the scan box and flash light and show only the top
        // title; tipsView becomes INVISIBLE rather than GONE, so it still holds its space.
        if (isOldPhoneRole || isTablet) {
            scanBoxLayout.setVisibility(View.GONE);
            flashLightLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.INVISIBLE);
            TextView topTitle = (TextView) ViewUtils.findActivityView(this, R.id.ll_scan_qr_top_content);
            topTitle.setText(getString(R.string.scan_qrcode_tip));
            topTitle.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            // Other screens show the get-the-app tip with the tablet-aware app name, and the text
            // scrolls when it does not fit.
            String tipsText = getString(R.string.clone_get_qrcode_application,
                    getString(TabletResolver.getTabletResId(R.string.phone_clone_app_name)));
            contentView.setText(tipsText);
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            AccessibilityUtils.resetRoles(contentView);
        }
    }

    /**
     * 克隆成功的逻辑
     */
    public void finishCloneAndReport() {
        // clone_result 1 is written before the summary report, so the report reads the success
        // value, and Wi-Fi is restored before the app exits.
        NamedPrefs prefs = new NamedPrefs("deviceInfo");
        prefs.putInt("clone_result", 1);
        BiTranUtil.reportCloneSummary(this);
        WifiConnectTask.restoreWifi();
        // On tablets and in the old-phone role, the other activities are finished and BelbeLor is
        // stopped before exit.
        if (isTablet || isOldPhoneRole) {
            BackupAppManager.getInstance().finishActivities();
            BelbeLorAdapter.getInstance().stop();
        }
        stopPreload();
        BackupAppManager.getInstance().exit();
    }

    /**
     * 显示旧手机连接状态弹框
     */
    public void showOldPhoneTransDialog(boolean isShow, final View view) {
        // Only the old-phone role shows this dialog. When isShow is false, the dialog reports no
        // support, drops the connection and stops BelbeLor.
        if (view == null || !isOldPhoneRole) {
            return;
        }

        // A new dialog is built on each call and replaces the old reference; it can be cancelled
        // by back but not by touching outside.
        manualConnectDialog = WidgetBuilder.createDialog(this);
        manualConnectDialog.setCustomContentView(view);
        manualConnectDialog.setCancelable(true);
        manualConnectDialog.setCanceledOnTouchOutside(false);
        if (isShow) {
            TextView nameText = (TextView) ViewUtils.findChildView(view, R.id.old_trans_name);
            nameText.setText(getString(R.string.clone_connecting_phone_device));
            String cancel = this.getResources().getString(R.string.cancel);
            // Cancel ends the whole clone through cancelOldPhoneDialog.
            manualConnectDialog.setNegativeButton(cancel, (dialog, which) -> onCancelScan(dialog, which));
        } else {
            TextView nameText = (TextView) ViewUtils.findChildView(view, R.id.old_trans_name);
            nameText.setText(getString(R.string.quick_setting_no_support));
            TextView stateText = (TextView) ViewUtils.findChildView(view, R.id.close_tips);
            stateText.setText(getString(R.string.manual_setting_new));
            ((HwProgressBar) ViewUtils.findChildView(view, R.id.old_send_status)).setVisibility(View.GONE);
            OldDeviceLogic.getInstance().cutCurrentConnection();
            ImageView visibleStatus = (ImageView) ViewUtils.findChildView(view, R.id.ic_send_success);
            visibleStatus.setImageResource(R.drawable.ic_tips);
            visibleStatus.setVisibility(View.VISIBLE);
            String know = this.getResources().getString(R.string.know_btn);
            manualConnectDialog.setNegativeButton(know, (dialog, which) -> onKnowClicked(dialog, which));
            BelbeLorAdapter.getInstance().stop();
        }
        // Shown through showDialogIfActive with the android Dialog taken from the wrapper.
        showDialogIfActive(getDialog(manualConnectDialog));
    }

    /**
     * 用户点击知道了
     *
     * @param dialog 按键对应的dialog
     * @param which  按键
     */
    public final void onKnowClicked(DialogInterface dialog, int which) {
        // Reports the click, closes the dialog, finishes every activity, stops preloading and
        // exits the app, in that order.
        BiTranUtil.reportKnowClick(this);
        manualConnectDialog.dismiss();
        BackupAppManager.getInstance().finishActivities();
        stopPreload();
        BackupAppManager.getInstance().exit();
    }

    /**
     * 设置Wlan未打开提示信息
     */
    public final void showWlanOpenFailDialog() {
        // The WLAN title and message are used when the build is a Chinese version or the region is
        // China, and the Wi-Fi wording otherwise; the more-info text is embedded in the message
        // and made a link to TipsActivity.
        LayoutInflater inflater = LayoutInflater.from(this);
        View wlanOpenFailView = inflater.inflate(R.layout.dialog_wlan_open_fail, null);
        TextView wlanOpenFailText = (TextView) ViewUtils.findChildView(wlanOpenFailView, R.id.tv_wlan_open_fail_msg);
        String tips = getString(R.string.dlg_wlan_open_fail_msg_more);
        String title = (UiUtils.isChineseVersion() || RegionUtils.isChinaRegion())
            ? getString(R.string.dlg_wlan_open_fail_title) : getString(R.string.dlg_wifi_open_fail_title);
        String wlanOpenFailStr = (UiUtils.isChineseVersion() || RegionUtils.isChinaRegion())
            ? getString(R.string.dlg_wlan_open_fail_msg, tips) : getString(R.string.dlg_wifi_open_fail_msg, tips);
        setClickableTipSpan(wlanOpenFailText, wlanOpenFailStr, tips);
        // Skipped once the activity is finishing or destroyed; the dialog is passed 555 and the
        // go-to-settings and know button texts.
        if (!this.isFinishing() && !this.isDestroyed()) {
            DialogHelper.showViewDialog(this, title, wlanOpenFailView, this, 555,
                    getString(R.string.go_to_settings), getString(R.string.know_btn), false, false);
        }
    }

    public final void setClickableTipSpan(final TextView textView, String content, String subString) {
        // The link covers the first match only. For content "Open it. More info" and subString
        // "More info", start is 9 and end 18; when the subString is absent, the plain text is set
        // with no link.
        int start = content.indexOf(subString);
        if (start == -1) {
            textView.setText(content);
            return;
        }
        int end = subString.length() + start;
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent tipIntent = new Intent(ScanQrCodeBaseActivity.this, TipsActivity.class);
                SafeActivityUtils.startActivitySafely(ScanQrCodeBaseActivity.this, tipIntent, TAG);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // super is not called, so only this fixed colour is applied and the default link
                // styling is left out.
                textPaint.setColor(0xFF0000FF);
            }
        };
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(span, start, end, 33);
        textView.setText(spannableString);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Restores an opaque bar. With hardware tint, the light-status-bar flag is added only outside
     * the dark theme; otherwise the translucent flags are cleared and the window draws its bar
     * backgrounds. The content is then padded down by the status bar height when it has a first
     * child.
     */
    public void setSystemBarNormal() {
        Logger2.infoArgs(TAG, "Build.VERSION.SDK_INT = ", Build.VERSION.SDK_INT);
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(getResources().getColor(R.color.emui_appbar_subbg));
        if (UiUtil.isHwTintEnabled()) {
            Logger2.info(TAG, "setSystemBarNormal: New EMUI Immersion Style.");
            int vis = decorView.getSystemUiVisibility();
            if (!UiUtil.isDarkTheme()) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setStatusBarColor(statusBarColor);
        int statusBarHeight = UiUtil.getStatusBarHeight(this);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        if (contentView != null && contentView.getChildAt(0) != null) {
            contentView.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Makes the bars transparent and lays the content out behind them. With hardware tint, both
     * light-bar flags are cleared and navigation is hidden in the layout; otherwise the
     * translucent status flag is used and bar backgrounds plus translucent navigation are set
     * through the layout params.
     */
    public void setSystemBarImmersive() {
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(Color.TRANSPARENT);
        int vis = decorView.getSystemUiVisibility();
        if (UiUtil.isHwTintEnabled()) {
            Logger2.info(TAG, "New EMUI Immersion Style.");
            decorView.setSystemUiVisibility(((vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Logger2.info(TAG, "Old EMUI Immersion Style.");
            decorView.setSystemUiVisibility(vis
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            WindowManager.LayoutParams p = window.getAttributes();
            p.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.setAttributes(p);
        }
    }

    /**
     * 显示网络连接出错信息
     *
     * @param errorMessage 出错信息
     */
    public void showNetDisconnectDialog(String errorMessage) {
        // When mirroring is on, the generic connect-fail tips are shown instead. Otherwise the
        // message is picked in order: the Wi-Fi assistant tip, then the old-phone quick-setting
        // text, then the general connect-Wi-Fi tip; a non-empty error becomes the title.
        Logger2.info(TAG, "Show net disconnect dialog.");
        if (DataCache.getInstance().isMirrorEnabled()) {
            showConnectFailTips();
            return;
        }
        final HwDialogInterface confirmDialog = WidgetBuilder.createDialog(this);
        if (!TextUtils.isEmpty(errorMessage)) {
            confirmDialog.setTitle(errorMessage);
        }
        if (DataCache.getInstance().isXiaomiWlanAssistant()) {
            UiUtil.setDialogMessage(confirmDialog, this,
                getResources().getString(R.string.connectwifi_xiaomi_fail_tip_application,
                    getResources().getString(TabletResolver.getTabletResId(R.string.phone_clone_app_name))));
        } else if (isOldPhoneRole) {
            UiUtil.setDialogMessage(confirmDialog, this,
                getResources().getString(R.string.quick_setting_fail_info));
        } else {
            UiUtil.setDialogMessage(confirmDialog, this,
                getResources().getString(R.string.connectwifi_fail_tip));
        }
        // The connect-fail flag is stored before the dialog appears. The dialog is non-cancelable,
        // so back is handled only by BackKeyDismissListener and confirmation by
        // PositiveDismissListener, and both finish the activity.
        ClickUtils.setConnectFailFlag(true, getApplicationContext());
        confirmDialog.setPositiveButton(getResources().getString(R.string.know_btn),
            new PositiveDismissListener(confirmDialog));
        confirmDialog.setOnKeyListener(new BackKeyDismissListener(confirmDialog));
        confirmDialog.setCancelable(false);
        showDialogIfActive(getDialog(confirmDialog));
    }

    /**
     * Dismisses the held dialog on back and finishes the activity; it returns false, so the event
     * is not marked as consumed.
     */
    public class BackKeyDismissListener implements DialogInterface.OnKeyListener {
        public HwDialogInterface dialog;

        public BackKeyDismissListener(HwDialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.dialog != null) {
                    ScanQrCodeBaseActivity activity = ScanQrCodeBaseActivity.this;
                    dismissBackKeyDialog(activity, getBackKeyDialog(activity, this.dialog));
                }
                ScanQrCodeBaseActivity.this.finish();
            }
            return false;
        }
    }

    /**
     * Dismisses the held dialog on its positive button and finishes the activity, even when no
     * dialog is held.
     */
    public class PositiveDismissListener implements DialogInterface.OnClickListener {
        public HwDialogInterface dialog;

        public PositiveDismissListener(HwDialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface anInterface, int i) {
            if (this.dialog != null) {
                ScanQrCodeBaseActivity activity = ScanQrCodeBaseActivity.this;
                dismissConfirmDialog(activity, getConfirmDialog(activity, this.dialog));
            }

            finish();
        }
    }

    /**
     * 显示无Wi-Fi界面信息
     */
    public void showNoWifiFindDialog() {
        // Back cancels this dialog without finishing the activity, since only the positive button
        // calls finish; the message depends on isDpiOverride.
        Logger2.info(TAG, "showNoWifiFindDialog");

        noWifiDialog = WidgetBuilder.createDialog(this);
        noWifiDialog.setTitle(R.string.clone_not_find_ap_title_device);
        noWifiDialog.setPositiveButton(getString(R.string.know_btn),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ScanQrCodeBaseActivity activity = ScanQrCodeBaseActivity.this;
                    dismissNoWifiDialog(activity, getNoWifiDialog(activity, activity.noWifiDialog));
                    finish();
                }
            });
        noWifiDialog.setMessage(getResources().getString(
                isDpiOverride() ? R.string.space_clone_not_find_ap_message_device :
                        R.string.clone_not_find_ap_message_device));
        noWifiDialog.setCancelable(true);
        noWifiDialog.setCanceledOnTouchOutside(false);

        showDialogIfActive(getDialog(noWifiDialog));
    }

    /**
     * 显示分身空间二维码扫描失败弹框
     *
     * @param stringResId 错误描述
     */
    public void showSpaceCloneScanFailDialog(int stringResId) {
        // While a scan-fail dialog is showing, further calls only log. The dialog cannot be
        // cancelled, so its know button, which finishes the activity, is the only way out.
        Logger2.info(TAG, "showSpaceCloneScanFailDialog");
        if (scanFailDialog != null && scanFailDialog.isShowing()) {
            Logger2.info(TAG, "SpaceCloneScanFailDialog is showing.");
            return;
        }
        scanFailDialog = WidgetBuilder.createDialog(this);
        scanFailDialog.setPositiveButton(getString(R.string.know_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScanQrCodeBaseActivity activity = ScanQrCodeBaseActivity.this;
                        dismissScanFailDialog(activity, getScanFailDialog(activity, activity.scanFailDialog));
                        finish();
                    }
                });
        scanFailDialog.setMessage(stringResId);
        scanFailDialog.setCancelable(false);
        scanFailDialog.setCanceledOnTouchOutside(false);
        showDialogIfActive(getDialog(scanFailDialog));
    }

    /**
     * 显示wifi列表等待框
     */
    public void showWifiListWaitDialog() {
        // No dismiss listener is set, so closing this wait dialog does not cut the connection or
        // finish, unlike showCancelableWaitDialog.
        Logger2.info(TAG, "Show wifi list wait dialog");

        isWifiListLoading = true;
        waitDialog = WidgetBuilder.createProgressDialog(this);
        waitDialog.setMessage(getString(R.string.FileManager_wait));
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setOnDismissListener(null);

        showDialogIfActive(asDialog(waitDialog));
    }

    /**
     * 显示等待框
     *
     * @param waitMessage 等待框提示信息
     */
    public void showWaitDialog(String waitMessage) {
        // Non-cancelable form of showCancelableWaitDialog.
        showCancelableWaitDialog(waitMessage, false);
    }

    /**
     * 显示带消除等待信息框
     *
     * @param waitMessage 提示信息
     * @param cancelable  是否可消除
     */
    public void showCancelableWaitDialog(String waitMessage, boolean cancelable) {
        // The dismiss listener cuts the connection and finishes the activity whenever the dialog
        // closes, including by back when cancelable is true; dismissWaitDialog removes the
        // listener before a deliberate dismiss.
        Logger2.info(TAG, "Show wait dialog");

        waitDialog = WidgetBuilder.createProgressDialog(this);
        if (waitMessage != null) {
            waitDialog.setMessage(waitMessage);
        }
        waitDialog.setCancelable(cancelable);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OldDeviceLogic.getInstance().cutCurrentConnection();
                finish();
            }
        });

        showDialogIfActive(asDialog(waitDialog));
    }

    /**
     * 等待框是否正在显示
     *
     * @return 是否显示
     */
    public boolean isWaitDialogShowing() {
        // False when no wait dialog has been created or dismissWaitDialog has cleared it.
        return waitDialog != null && waitDialog.isShowing();
    }

    /**
     * 显示无法连接提示信息
     */
    public void showConnectFailTips() {
        // Does nothing while finishing. The dialog cannot be cancelled, and its know button
        // dismisses it and finishes the activity.
        if (isFinishing()) {
            return;
        }

        if (connectingFailDialog == null || !connectingFailDialog.isShowing()) {
            connectingFailDialog = WidgetBuilder.createDialog(this);
            connectingFailDialog.setTitle(R.string.dialog_title);
            connectingFailDialog.setMessage(R.string.clone_connect_fail_tips);
            connectingFailDialog.setPositiveButton(getString(R.string.know_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScanQrCodeBaseActivity activity = ScanQrCodeBaseActivity.this;
                        dismissConnectFailDialog(activity,
                                getConnectFailDialog(activity, activity.connectingFailDialog));
                        finish();
                    }
                });
            connectingFailDialog.setCancelable(false);
            connectingFailDialog.setCanceledOnTouchOutside(false);
            showDialogIfActive(getDialog(connectingFailDialog));
        } else {
            Logger2.info(TAG, "connectingFailTips is showing.");
        }
    }

    /**
     * 接收到新手机存储空间后开始克隆
     *
     * @param msg Message
     */
    public void onStorageAvailable(Message msg) {
        // BelbeLor is stopped in the old-phone role, the wait dialog closed, and a
        // StorageAvailable payload's inSD value stored as the new phone's starting free size; any
        // other payload leaves that size unset.
        if (msg == null) {
            return;
        }
        if (isOldPhoneRole) {
            BelbeLorAdapter.getInstance().stop();
        }
        Logger2.info(TAG, "receive new phone storage, start clone");
        dismissWaitDialog();
        CloneProtDataDefine.StorageAvailable info = null;
        if (msg.obj instanceof CloneProtDataDefine.StorageAvailable) {
            info = (CloneProtDataDefine.StorageAvailable) msg.obj;
        }
        if (info != null) {
            long freeSize = info.inSD;
            SpaceCache.getInstance().setNewPhoneBeginSize(freeSize);
        }
        if (isOldPhoneRole) {
            cloneDataInfo = new CloneProtDataDefine.CloneDataInfo();
        }
        // Switching to breakpoint transfer needs all of: mirroring on, new-phone USB-to-Wi-Fi
        // support, hotspot support, and either the new phone asking for it or USB tethering
        // active; if any is false, the clone starts directly.
        boolean isSupportSwitchUsb2Wifi = DataCache.getInstance().isMirrorEnabled()
                && DataCache.getInstance().isNewPhoneSupportUsb2Wifi()
                && WifiHotspotManager.isSupported()
                && (DataCache.getInstance().isNewPhoneNeedUsb2Wifi() || UsbUtil.isUsbTethered(this));
        Logger2.info(TAG, "startClone: isSupportSwitchUsb2Wifi is " + isSupportSwitchUsb2Wifi);
        if (isSupportSwitchUsb2Wifi) {
            DataCache.getInstance().setMultiUser(true);
            jumpToBreakPointTrans();
            return;
        }

        // The abroad package list is saved before startClone is sent with the clone data and true.
        saveAbroadAppPkgs(cloneDataInfo.appsInfo);
        CloneProtOldPhoneAgent.getInstance().startClone(cloneDataInfo, true);
    }

    private void saveAbroadAppPkgs(List<CloneProtDataDefine.CloneDataAppItem> appList) {
        // An empty list returns at once. Only apps marked abroad and checked, and not contained in
        // BackupObject.NO_TRANS_APP_SET, are collected.
        if (appList.isEmpty()) {
            return;
        }
        Set<String> easyAbroad = new HashSet<>();
        for (CloneProtDataDefine.CloneDataAppItem appItem : appList) {
            if (appItem.isAbroadApp() && appItem.isCheckedApp()
                && !BackupObject.NO_TRANS_APP_SET.contains(appItem)) {
                easyAbroad.add(appItem.getPkgName());
            }
        }
        // Written only when at least one package qualifies, so a set stored earlier under
        // com.easy.abroad stays in place when none do.
        if (!easyAbroad.isEmpty()) {
            SharedPreferences.Editor preferences = getApplicationContext()
                .getSharedPreferences("config_info", MODE_PRIVATE | MODE_MULTI_PROCESS).edit();
            preferences.putStringSet("com.easy.abroad", easyAbroad);
            preferences.apply();
        }
    }

    /**
     * 跳转到断点续传页面
     */
    public void jumpToBreakPointTrans() {
        // Both jump methods close the wait dialog, vibrate, report the handshake time as now minus
        // startTime and write final_status 4. This one adds continue_migration true, clears
        // isDataSelectNext and finishes.
        Logger2.info(TAG, "Start Activity:old phone shake hand end, OldPhoneBreakPointTransActivity");
        dismissWaitDialog();
        vibrateDevice();
        BiTranUtil.reportShakeHandTime(this, System.currentTimeMillis() - startTime);
        Intent intent = new Intent().setClass(this, OldPhoneBreakPointTransActivity.class);
        intent.putExtra("continue_migration", true);
        NamedPrefs components = new NamedPrefs("deviceInfo");
        components.putInt("final_status", 4);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
        isDataSelectNext = false;
        finish();
    }

    /**
     * 跳转到数据选择页面
     */
    public void jumpToDataSelect() {
        // Same steps as jumpToBreakPointTrans but opens the grid data selection screen and sets
        // isDataSelectNext to true.
        Logger2.info(TAG, "Start Activity:old phone shake hand end,jumpToDataSelectActivity");
        dismissWaitDialog();
        vibrateDevice();
        BiTranUtil.reportShakeHandTime(this, System.currentTimeMillis() - startTime);
        Intent intent = new Intent().setClass(this, OldPhoneGridSelectDataActivity.class);
        NamedPrefs components = new NamedPrefs("deviceInfo");
        components.putInt("final_status", 4);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
        isDataSelectNext = true;
        finish();
    }

    /**
     * 关闭等待框
     */
    public void dismissWaitDialog() {
        // The listener is removed before dismissing so showCancelableWaitDialog's cut-and-finish
        // listener does not fire; the reference is then nulled, making repeat calls do nothing.
        Logger2.info(TAG, "Dismiss wait dialog.");

        if (waitDialog != null) {
            waitDialog.setOnDismissListener(null);
            dismissDialog(asDialog(waitDialog));
            waitDialog = null;
        }
    }

    /**
     * 准备连接wifi
     *
     * @param map           扫描到二维码的内容
     * @param isSinglePhone 是否为一台终端
     */
    public void prepareConnectWifi(Map<String, String> map, boolean isSinglePhone) {
        // Runs under the static LOCK. A null map neither connects nor sets prepareRequested, so a
        // later call can still connect.
        synchronized (LOCK) {
            if (prepareRequested) {
                Logger2.info(TAG, "prepareConnectWifi already request");
                return;
            }
            if (map != null) {
                String mPhoneSsid = map.get("SSID");
                String pwd = map.get("PWD");
                ConnectDataCache.getInstance().setSsid(mPhoneSsid);
                ConnectDataCache.getInstance().setPassword(pwd);
                // The code's PWD is cached as the Wi-Fi password and also set as the encryption
                // key.
                UpperEncryptManager.getInstance().setKey(pwd);
                // A non-native device with a single phone connects directly; otherwise a
                // SESSION_ID in the map selects the session connect, and without one a direct
                // connect follows.
                if (!BackupUtils.isNativeDevice(this) && isSinglePhone) {
                    Logger2.info(TAG, "prepareConnectWifi third and single phone");
                    connectToWifi();
                } else if (map.containsKey("SESSION_ID")) {
                    connectWithSession(map.get("SESSION_ID"));
                } else {
                    connectToWifi();
                }
                // Set after the request, while still holding the lock: if the mapping result comes
                // at 3 s and the timeout at 10 s, the first call connects and the second returns
                // early.
                prepareRequested = true;
            }
        }
    }

    /**
     * 连接到wifi中
     */
    public abstract void connectToWifi();

    /**
     * 通过指定SessionID连接wifi
     *
     * @param sessionId id
     */
    public abstract void connectWithSession(String sessionId);

    /**
     * 查询应用映射后准备连接wifi
     *
     * @param intentParams 扫描到二维码的内容
     */
    public void prepareConnectWifiForDevice(final Map<String, String> intentParams) {
        // intentParams must not be null. isSinglePhone is true when DEVICE_INFO is non-empty. On a
        // native device outside the privacy space and for the main user, with DEVICE_INFO present,
        // the app mapping query runs first; all other cases connect at once.
        final String deviceInfo = intentParams.get("DEVICE_INFO");
        final boolean isSinglePhone = !TextUtils.isEmpty(deviceInfo);
        Logger2.infoArgs(TAG, "isSinglePhone is ", isSinglePhone);
        if (BackupUtils.isNativeDevice(this)
            && !ConfigHelper.isPrivacySpace(this) && !ConfigHelper.isSubUser()) {
            if (TextUtils.isEmpty(deviceInfo)) {
                Logger2.info(TAG, "no target harmony info, prepareConnectWifi");
                prepareConnectWifi(intentParams, isSinglePhone);
                return;
            }
            AgdRequestClient.getInstance().setDeviceInfo(deviceInfo);
            QueryMappingManager.QueryCallback callback =
                    success -> onMappingQueryResult(intentParams, isSinglePhone, success);
            QueryMappingManager.getInstance().query(callback, true);
            // The result callback and this 10 s delayed timeout both call prepareConnectWifi, and
            // whichever runs second stops at the prepareRequested guard. The no-argument Handler
            // binds to the calling thread's Looper.
            new Handler().postDelayed(() -> onMappingQueryTimeout(intentParams, isSinglePhone), 10000L);
        } else {
            prepareConnectWifi(intentParams, isSinglePhone);
        }
    }

    /**
     * The success flag is only logged: a failed query still goes on to connect.
     */
    public final void onMappingQueryResult(Map<String, String> map, boolean isSinglePhone, boolean isSuccess) {
        Logger2.infoArgs(TAG, "query app mappings result is ", isSuccess);
        prepareConnectWifi(map, isSinglePhone);
    }

    /**
     * Runs 10 s after the mapping query whether or not the result came; the prepareRequested guard
     * absorbs a second call.
     */
    public final void onMappingQueryTimeout(Map<String, String> map, boolean isSinglePhone) {
        Logger2.info(TAG, "query app mappings timeout, prepareConnectWifi");
        prepareConnectWifi(map, isSinglePhone);
    }

    /**
     * 上报连接Wi-Fi失败事件
     */
    public void reportConnectFail() {
        // Both status values are written before reportCloneSummary. finishCloneAndReport writes
        // clone_result 1 for the success case.
        NamedPrefs components = new NamedPrefs("deviceInfo");
        components.putInt("final_status", 2);
        components.putInt("clone_result", 2);
        BiTranUtil.reportCloneSummary(this);
    }

    /**
     * socket连接异常进行提示
     */
    public void onSocketConnectFail() {
        // The old-phone role hands the failure to the Wi-Fi P2P manager and stops. Otherwise,
        // while not yet connected, the event is reported, the wait dialog closed, the failure
        // recorded and the hotspot fail dialog shown; once connected, nothing happens.
        if (isOldPhoneRole) {
            CloneClientWifiP2pManager.getInstance().onConnectFail();
            return;
        }
        if (!isConnected) {
            BiTranUtil.reportEvent(this.getApplicationContext(), "socket_connect_fail");
            dismissWaitDialog();
            reportConnectFail();
            showHotspotConnectFailDialog(getString(R.string.conn_newphone_fail_title),
                 getString(R.string.scan_newphone_fail_content_device));
        }
    }

    /**
     * 提示连接热点失败
     *
     * @param errorTitle String
     * @param strfail    String
     */
    public void showHotspotConnectFailDialog(String errorTitle, String strfail) {
        // Any earlier dialog is dismissed first, so only one is on screen. Null title or message
        // is left unset; OK cuts the connection, closes the wait dialog and finishes.
        Logger2.info(TAG, "showConnToHotspotFailDialog");
        if (connectFailDialog != null) {
            dismissDialog(getDialog(connectFailDialog));
            connectFailDialog = null;
        }
        connectFailDialog = WidgetBuilder.createDialog(this);
        if (errorTitle != null) {
            connectFailDialog.setTitle(errorTitle);
        }
        if (strfail != null) {
            connectFailDialog.setMessage(strfail);
        }
        connectFailDialog.setPositiveButton(this.getResources().getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OldDeviceLogic.getInstance().cutCurrentConnection();
                        dismissWaitDialog();
                        finish();
                    }
                });
        connectFailDialog.setCancelable(false);
        showDialogIfActive(getDialog(connectFailDialog));
    }

    /**
     * 重置网络状态
     */
    public void resetNetworkState() {
        // Runs only while Nearby has not been released: disables its manager, releases it, then
        // stops and resets the hotspot.
        if (!NearbyUtil.isReleased()) {
            NearbyUtil.getInstance().getManager().setEnabled(false);
            NearbyUtil.release();
            WifiHotspotManager.getInstance().stopHotspot();
            WifiHotspotManager.getInstance().resetState();
        }
    }

    /**
     * These static helpers take the activity explicitly so inner listeners can unwrap and dismiss
     * a dialog through getDialog and dismissDialog.
     */
    public static Dialog getScanFailDialog(ScanQrCodeBaseActivity scanFailDialogAct, HwDialogInterface scanFailDialog) {
        return scanFailDialogAct.getDialog(scanFailDialog);
    }

    public static void dismissScanFailDialog(ScanQrCodeBaseActivity scanFailDialogAct, Dialog scanFailDialog) {
        scanFailDialogAct.dismissDialog(scanFailDialog);
    }

    /**
     * A count of 0 stays at 0; from 2 it goes to 1.
     */
    public static void decrementCloneCount() {
        if (cloneCount > 0) {
            cloneCount--;
        }
    }

    /**
     * Unbounded increment of the shared static count.
     */
    public static void incrementCloneCount() {
        cloneCount++;
    }

    public static int getCloneCount() {
        return cloneCount;
    }

    /**
     * 手机是否为目标模式类型
     *
     * @return 判断手机类型
     */
    public boolean checkPhoneModeForScan() {
        // Returns true when the code is rejected, after the fail dialog is shown and scanning
        // reset. A dpi-override device is checked for the privacy-space key first, a sub user then
        // needs the child type, and all others use checkOldPhoneMode.
        if (isDpiOverride()) {
            return checkNewPhonePrivacy();
        } else if (ConfigHelper.isSubUser()) {
            return failIfNewPhoneChildMode();
        } else {
            return checkOldPhoneMode();
        }
    }

    /**
     * A normal old phone rejects codes with PRIVACY_SPACE, then codes of child type; the privacy
     * check wins when both hold.
     */
    public boolean checkOldPhoneMode() {
        if (intentParams.containsKey("PRIVACY_SPACE")) {
            Logger2.warn(TAG, "old phone is not privacy space.");
            showSpaceCloneScanFailDialog(R.string.space_clone_old_phone_scan_failed_single);
            showProcessFailed();
            return true;
        } else if (isChildModeParam()) {
            showSpaceCloneScanFailDialog(TabletResolver.getTabletResId(R.string.sub_user_clone_old_phone_scan_failed));
            Logger2.warn(TAG, "old phone is not child mode.");
            showProcessFailed();
            return true;
        }
        return false;
    }

    /**
     * The reverse of checkOldPhoneMode's first rule: a code without PRIVACY_SPACE is rejected.
     */
    public final boolean checkNewPhonePrivacy() {
        if (!intentParams.containsKey("PRIVACY_SPACE")) {
            showSpaceCloneScanFailDialog(R.string.space_clone_old_phone_scan_failed_single);
            Logger2.warn(TAG, "new phone is not privacy space.");
            showProcessFailed();
            return true;
        }
        return false;
    }

    /**
     * A sub user rejects any code that isChildModeParam does not accept.
     */
    public final boolean failIfNewPhoneChildMode() {
        if (!isChildModeParam()) {
            showSpaceCloneScanFailDialog(TabletResolver.getTabletResId(R.string.sub_user_clone_new_phone_scan_failed));
            Logger2.warn(TAG, "new phone is not child mode.");
            showProcessFailed();
            return true;
        }
        return false;
    }

    /**
     * TYPE "3" gives true; TYPE "5" or no TYPE key gives false.
     */
    public boolean isChildModeParam() {
        if (!intentParams.containsKey("TYPE")) {
            return false;
        }
        String mStrUserId = intentParams.get("TYPE");

        return NumberParser.parseInt(mStrUserId) == 3;
    }

    /**
     * 用户点击取消扫码
     *
     * @param dialog 按键对应的dialog
     * @param which  按键
     */
    public final void onCancelScan(DialogInterface dialog, int which) {
        // Both arguments are ignored; the whole old-phone flow is cancelled.
        cancelOldPhoneDialog();
    }

    public void cancelOldPhoneDialog() {
        // Dismisses the old-phone dialog when present, finishes every activity, cuts the
        // connection, stops preloading and exits the app.
        if (manualConnectDialog != null) {
            manualConnectDialog.dismiss();
        }

        BackupAppManager.getInstance().finishActivities();
        OldDeviceLogic.getInstance().cutCurrentConnection();
        stopPreload();
        BackupAppManager.getInstance().exit();
    }

    /**
     * 判断扫描是否超时
     *
     * @return 是否超时
     */
    public boolean isScanTimeout() {
        // True only when more than 15000 ms have passed: with lastScanTime 10000, now 26000 gives
        // 16000 and true, while now 25000 gives exactly 15000 and false.
        long now = System.currentTimeMillis();

        return (now - lastScanTime) > 15000L;
    }

    /**
     * 处理存储的手机数据
     */
    public void processStoredDeviceInfo() {
        // The stored string is replaced by its decrypted form before parsing; a null string
        // returns and starts no password query.
        if (deviceJson == null) {
            return;
        }
        deviceJson = UpperEncryptManager.getInstance().decrypt(deviceJson);
        boolean isSuccess = OldDeviceLogic.getInstance().parseCapacityInfo(deviceJson);
        startPasswordQuery(isSuccess);
    }

    /**
     * 处理查询手机属性的信息
     *
     * @param msg Message
     */
    public void handleOobeCapacityMsg(Message msg) {
        // msg must not be null. A String payload replaces deviceJson; text beginning with {" is
        // parsed as plain JSON, and any other text, or a previously stored string, goes through
        // processStoredDeviceInfo for decryption.
        Logger2.error(TAG, "handleSecondMsg MSG_GET_OOBE_CAPACITY");
        if (msg.obj instanceof String) {
            deviceJson = (String) msg.obj;
        }
        if (deviceJson != null && deviceJson.startsWith("{\"")) {
            boolean isSuccess = OldDeviceLogic.getInstance().parseCapacityInfo(deviceJson);
            startPasswordQuery(isSuccess);
        } else {
            processStoredDeviceInfo();
        }
    }

    /**
     * 主要存放解析意图的参数和设置数据
     *
     * @param intent 数据
     * @return 模块ID
     */
    public String parseIntentModuleId(Intent intent) {
        // entry_type 4 or a DEVICE_NAME extra marks the screen as tablet. DataCache gets the raw
        // entry_type, so with DEVICE_NAME and entry_type 0 this.entryType becomes 4 while
        // DataCache keeps 0.
        try {
            int entryType = IntentHelper.getIntExtra(intent, "entry_type", 0);
            if (entryType == 4) {
                isTablet = true;
                this.entryType = 4;
            }

            isUsbConnect = IntentHelper.getBooleanExtra(intent, "isUsbConnect", false);
            Logger2.infoArgs(TAG, "isUsbConnect: ", isUsbConnect);
            DataCache.getInstance().setUsbConnect(isUsbConnect);
            DataCache.getInstance().setEntryType(entryType);
            String deviceName = IntentHelper.getStringExtra(intent, "DEVICE_NAME");
            Logger2.infoArgs(TAG, "entryType =", entryType);
            // A device name also resets the deviceInfo prefs to final_status 1 and isNewDevice
            // false, and resets the encryption manager, so values from an earlier session are
            // dropped.
            if (deviceName != null) {
                isTablet = true;
                this.entryType = 4;
                BleClientManager.getInstance().setDeviceName(deviceName);
                NamedPrefs preferences = new NamedPrefs("deviceInfo");
                preferences.clear();
                preferences.putInt("final_status", 1);
                preferences.putString("isNewDevice", String.valueOf(false));
                UpperEncryptManager.getInstance().reset();
            }
            return IntentHelper.getStringExtra(intent, "DEVICE_MODULE_ID");
        } catch (BadParcelableException e) {
            Logger2.error(TAG, "wrong extra type.");
            return "";
        }
    }

    /**
     * 准备克隆项的线程
     */
    public class PrepareCloneItemsThread extends Thread {
        /**
         * The item keys handed to BreakpointManager.prepareCloneInfo on the background thread.
         */
        public String[] items = null;

        /**
         * Held weakly so this thread does not keep the handler alive; if it is collected, the
         * prepared info is dropped.
         */
        public WeakReference<ScanQrCodeActivity.UiHandler> handlerRef;

        public PrepareCloneItemsThread(String[] items, ScanQrCodeActivity.UiHandler handler) {
            super.setName("PrepareCloneItemsThread");
            this.items = items;
            handlerRef = new WeakReference<>(handler);
        }

        /**
         * Preloading is stopped, the transfer helper reset and the install-source database
         * migrated before the clone info is built; the result is posted to the UI handler as
         * message 2301 with the info as its object.
         */
        @Override
        public void run() {
            final long startTime = System.currentTimeMillis();
            invokeSessionReset(ScanQrCodeBaseActivity.this);
            Application application = BackupAppManager.getInstance().getApplication();
            BreakTransHelper.init();
            prepareInstallSourceDb(application);
            CloneProtDataDefine.CloneDataInfo info = BreakpointManager.getInstance().prepareCloneInfo(items);
            Logger2.infoArgs(TAG, "prepareCloneItems need time = ", (System.currentTimeMillis() - startTime));
            ScanQrCodeActivity.UiHandler handler = handlerRef == null ? null : handlerRef.get();
            if (handler != null) {
                Message msg = handler.obtainMessage(2301, 0, 0, info);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Static bridge to stopPreload for the worker thread.
     */
    public static void invokeSessionReset(ScanQrCodeBaseActivity qrCodeBaseActivity) {
        qrCodeBaseActivity.stopPreload();
    }

    /**
     * Entry point used by the worker thread.
     */
    public static void prepareInstallSourceDb(Context context) {
        migrateInstallSourceDb(context);
    }

    /**
     * Copies the old install-source database over the current file in the app's data directory,
     * then deletes the old file; the delete result is only logged, so a missing old file just logs
     * a failed delete.
     */
    public static void migrateInstallSourceDb(Context context) {
        String oldApp = "/data/data/com.brarodor.android.clone/" + "databases/appInstallSourceInfo_old.db";
        File oldAppDir = new File(oldApp);
        String currentApp = "/data/data/com.brarodor.android.clone/" + "databases/appInstallSourceInfo.db";
        File database = new File(currentApp);
        FileUtils.copyFile(oldAppDir, database);
        boolean dbDelete = oldAppDir.delete();
        if (dbDelete) {
            Logger2.debug(TAG, "oldApp db delete success");
        } else {
            Logger2.debug(TAG, "oldApp db delete fail");
        }
    }

    /**
     * 关闭连接失败弹框及待处理弹框
     */
    public void dismissPendingDialogs() {
        // Each dialog is dismissed only when present and then nulled, so calling again does
        // nothing.
        if (connectFailDialog != null) {
            connectFailDialog.dismiss();
            connectFailDialog = null;
        }

        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
    }

    public static Dialog getBackKeyDialog(ScanQrCodeBaseActivity backKeyDialogAct, HwDialogInterface backKeyDialog) {
        return backKeyDialogAct.getDialog(backKeyDialog);
    }

    public static void dismissBackKeyDialog(ScanQrCodeBaseActivity backKeyDialogAct, Dialog backKeyDialog) {
        backKeyDialogAct.dismissDialog(backKeyDialog);
    }

    public static Dialog getConfirmDialog(ScanQrCodeBaseActivity confirmDialogAct, HwDialogInterface confirmDialog) {
        return confirmDialogAct.getDialog(confirmDialog);
    }

    public static void dismissConfirmDialog(ScanQrCodeBaseActivity confirmDialogAct, Dialog confirmDialog) {
        confirmDialogAct.dismissDialog(confirmDialog);
    }

    public static Dialog getNoWifiDialog(ScanQrCodeBaseActivity noWifiDialogAct, HwDialogInterface noWifiDialog) {
        return noWifiDialogAct.getDialog(noWifiDialog);
    }

    public static void dismissNoWifiDialog(ScanQrCodeBaseActivity noWifiDialogAct, Dialog noWifiDialog) {
        noWifiDialogAct.dismissDialog(noWifiDialog);
    }

    public static Dialog getConnectFailDialog(ScanQrCodeBaseActivity connectFailDialogAct,
            HwDialogInterface connectFailDialog) {
        return connectFailDialogAct.getDialog(connectFailDialog);
    }

    public static void dismissConnectFailDialog(ScanQrCodeBaseActivity connectFailDialogAct, Dialog connectFailDialog) {
        connectFailDialogAct.dismissDialog(connectFailDialog);
    }

    /**
     * 热点列表适配器
     */
    public BaseAdapter apAdapter = new BaseAdapter() {
        // Count and items come straight from apList.
        @Override
        public int getCount() {
            return apList.size();
        }

        @Override
        public OldDeviceLogic.HostInfo getItem(int position) {
            return apList.get(position);
        }

        // Every row reports id 0.
        @Override
        public long getItemId(int position) {
            return 0L;
        }

        // A new row is inflated for each call. The name turns black only when checkSupportNetwork
        // is false, night mode is on and no custom theme is set. The divider is hidden only on the
        // last row: with three entries, position 2 hides it.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.clone_maual_connect_select_ap_item, null);
            TextView apName = (TextView) ViewUtils.findChildView(view, R.id.ap_name);
            LinearLayout divider = (LinearLayout) ViewUtils.findChildView(view, R.id.item_divider);
            if (apName != null) {
                apName.setText(apList.get(position).ssid);
                boolean isValid = !checkSupportNetwork() && UiUtil.isNightMode() && !BackupUtils.isCustomTheme();
                if (isValid) {
                    apName.setTextColor(Color.BLACK);
                }
            }
            if (divider != null) {
                if (apList != null && apList.size() > 0 && (position == apList.size() - 1)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    };

    /**
     * 是否跳转到数据选择页面
     */
    public boolean isDataSelectNext = false;

    /**
     * 开始计时时间
     */
    public long startTime = 0L;

    /**
     * 查询旧手机设备信息
     */
    public OldPhoneInfoQuery oldPhoneQuery = new OldPhoneInfoQuery();

    /**
     * 旧手机的Json数据串
     */
    public String deviceJson;

    /**
     * Set to 106 in onInitViews.
     */
    public int displayMode;

    /**
     * Set to 2 in onInitViews.
     */
    public int requestCode;
}
