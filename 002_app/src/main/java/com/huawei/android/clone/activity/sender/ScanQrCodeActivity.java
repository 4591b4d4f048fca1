/*
 * The sending phone's scan-and-connect screen. The camera decodes a QR code, and the code then
 * takes one of two paths: Wi-Fi hotspot setup through prepareConnectWifi, or a BLE OOBE link
 * through startOobeConnect. In mirror mode the screen instead waits for a USB link from
 * startUsbConnect. Worker threads, OldDeviceLogic and the protocol agent post messages to
 * uiHandler, which offers each one to handleFirstMessage, then handleSecondMessage, then
 * dispatchUiMessage. A saved breakpoint can lead to the continue-task dialog, a storage query,
 * screen-lock confirmation, new-phone verification and startContinueTask. Otherwise the app-lock
 * check runs before jumpToDataSelect. ActivityHandler runs the two wait animations and finishes
 * the activity after the network is restored.
 */
package com.huawei.android.clone.activity.sender;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.clone.receiver.WifiReceiver;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.WelcomeActivity;
import com.huawei.android.common.widget.ScanBackgroundDrawable;
import com.huawei.android.usb.ConnectingUsbReceiver;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.hw.dialog.RawAndroidDialog;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.manager.AppManager;
import app.ble.BleUtils;
import app.nearby.NearbyNegotiateManager;
import a6.LoadingAnimation;
import app.clone.report.BiTranUtil;
import app.clone.report.BiUtil;
import app.prirafen.WalletCardUtil;
import app.rules.RulesUpdater;
import clone.wifip2p.CloneClientWifiP2pManager;
import app.resources.BackupAppManager;
import app.log.Logger2;
import app.log.TimingLogger;
import app.host.ProgressCallback;
import app.task.ModuleTaskManager;
import clone.dialog.WlanPwdInputDialog;
import app.migration.VfsManager;
import config.ConfigPreferences;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.backup2.DialogHelper;
import app.backup2.DialogParams;
import app.backup2.FormatUtils;
import app.backup2.LocaleHelper;
import app.backup2.SpaceCache;
import app.backup.task.RemoteOperation;
import app.message.MessageCallback;
import m5.ModuleLoadCallback;
import m5.OperationHolder;
import upper.crypto.UpperEncryptManager;
import app.quavalix.QuavaLixManager;
import app.belbelor.BleServiceHelper;
import device.wifi.ConnectDataCache;
import device.wifi.DeviceSerial;
import app.transfer.BreakpointManager;
import app.transfer.OldDeviceLogic;
import app.transfer.OldDeviceMsgRegistry;
import app.transfer.OldPhoneGridOperation;
import app.melretec.UsbUtil;
import app.util.UiUtils;
import app.ble.BleClientManager;
import app.ble.BleStateUtil;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.SharedIntState;
import app.util2.TabletResolver;
import app.prefs.NamedPrefs;
import app.util3.EmptyChecks;
import app.util3.IntentHelper;
import app.util3.NumberParser;
import app.util3.PasswordUtils;
import app.util3.RuntimePermissionUtils;
import app.util3.StoragePolicyUtils;
import app.util3.StorageUtils;
import app.util3.VersionUtils;
import clone.hwid.HwIdUtil;
import app.belbelor.BelbeLorAdapter;
import app.clone2.CloneUiUtil;
import app.clone2.DataCache;
import app.hotspot.WifiHotspotManager;
import app.hotspot.WifiP2pUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The item-click callback serves the manual access-point list in showManualConnectDialog, and the
 * view-click callback serves the toolbar and layout buttons. The ProgressCallback role lets the
 * grid operation holder call onStatusChanged once onTransferHookReady has registered this
 * activity.
 */
public class ScanQrCodeActivity extends ScanQrCodeBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ProgressCallback {
    private static final String TAG = "ScanQrCodeActivity";

    /**
     * connectWithSession posts this message with a 3000 ms delay, and handleFirstMessage turns it
     * into connectToWifi. cancelConnectTimeout removes it while the activity is released, so a
     * destroyed screen never starts a connection.
     */
    private static final int MSG_START_CONNECT_WIFI = 2000;

    /**
     * checkAppLockRunnable sends this from its worker thread. On the main thread,
     * dispatchUiMessage then calls startAppLockAuth, so the auth screen is started from the UI
     * thread.
     */
    private static final int MSG_TYPE_APP_LOCK_CHECK = 208;

    /**
     * Only ActivityHandler handles this. It dismisses the wait dialog and finishes.
     * RestoreWifiRunnable posts it after the network has been restored, so the activity closes
     * only after restoreWifi and stopOldDevice have returned.
     */
    private static final int MSG_EXIT_ACTIVITY = 105;

    /**
     * checkScreenPasswordAndStart uses this request code for the screen-lock confirmation.
     * onActivityResult sends the answer to handleContinueDialogResult, which goes on to
     * verification or shows the continue dialog again.
     */
    private static final int REQUEST_CODE_UNCOMPLETE_TASK = 32;

    /**
     * handleAccountLoginResult claims results with this code before onActivityResult checks any
     * other branch, so a login result never reaches jumpToDataSelect.
     */
    private static final int REQUEST_ACCOUNT_LOGIN = 101;

    /**
     * Key in the "deviceInfo" preferences. recordStartTime writes 2 when a connection attempt
     * starts, and launchOldPhoneTransfer writes 5 when control passes to the transfer screens.
     */
    private static final String FINAL_STATUS = "final_status";

    /**
     * handleSecondMessage treats this the same as 2313: both fall back to
     * showQuickSendView(false).
     */
    private static final int MSG_OOBE_CANCEL = 2314;

    /**
     * Icons of the substitute action bars built in initBleActionBar. Both route clicks to onClick,
     * which opens the quit dialog.
     */
    public ImageView nonHwFailActionBarIcon;

    public MessageCallback messageCallback;

    /**
     * Built in initCloneData from the configured grid mode, and returned to the base class through
     * getStatusInfo.
     */
    public OldPhoneGridOperation gridOperation;

    /**
     * Cancel button of the connect-success layout. initScanViews and initViews point it at this
     * activity, and showConnectSuccessView replaces that listener with one that opens the quit
     * dialog.
     */
    public HwButton cancelHwidButton;

    public LinearLayout cancelLayout;

    public LinearLayout knowLayout;

    /**
     * Tip row offering manual connection under the scanner. It is hidden once a code is decoded or
     * a password is submitted, and shown again by resetDisplayAfterScan.
     */
    public LinearLayout manualConnectTipLayout;

    public TextView connectFailTitle;

    public TextView connectSuccessTitle;

    public ImageView connectSuccessImage;

    public RelativeLayout connectSuccessLayout;

    /**
     * resetToConnectWait hides the fail and success layouts before it shows this one.
     * handleWifiConnectFailed and showUnableConnectionView hide it again when they show the fail
     * layout.
     */
    public RelativeLayout connectWaitLayout;

    public RelativeLayout connectFailLayout;

    /**
     * The two phone pictures of the connect-wait screen, animated while connecting.
     */
    public ImageView waitLeftImage;

    public ImageView waitRightImage;

    /**
     * Hidden while a connection is in progress. restoreScanCodeDisplay shows it again, and
     * onConfigurationChanged resizes it through adjustScanFrame.
     */
    public ImageView scanFrameView;

    public ImageView twoPhoneImage;

    public TextView versionTip;

    public TextView newDevicesTip;

    /**
     * Dialog opened by showOldPhoneTransDialog from showQuickSendView. It is dismissed before a
     * second quick-send view replaces it, and again in releaseOnDestroy.
     */
    public HwDialogInterface oldPhoneTransDialog;

    /**
     * Set by initModuleCallback. The registerListener lambda from clearRegisterListener invokes
     * it, and onModuleLoaded sets it back to null, so one instance runs at most once.
     */
    public ModuleLoadCallback moduleCallback;

    /**
     * Queries the old phone's device information through the backup service once bound: the
     * base's query, which onPasswordReceived runs.
     */
    public ScanQrCodeBaseActivity.OldPhoneInfoQuery remoteOperation = oldPhoneQuery;

    /**
     * The holder most recently made by getGridOperationHolder. onTransferHookReady wires the
     * remote query and the callbacks into it, and does nothing while it is still null.
     */
    public OperationHolder operationHolder;

    /**
     * The phone being cloned to is not of the maker's brand (BLE model 4).
     */
    public boolean isNonHwPhone = false;

    /**
     * Set by prepareConnectWifi once the QR parameters have passed their checks, and cleared again
     * by resetState.
     */
    public boolean isConnecting = false;

    /**
     * A Wi-Fi list was asked for by the user: the next scan result opens the manual or the
     * no-Wi-Fi dialog.
     */
    public boolean isNoWifiDialogShown = false;

    /**
     * Becomes true with the first Wi-Fi list from handleWifiScanResult. Until then, the
     * manual-connect button starts a scan instead of judging an empty list.
     */
    public boolean isScanResultReceived = false;

    /**
     * Set after the first retry request; later ones mean the old phone's socket dropped.
     */
    public boolean isSecondaryShown = false;

    /**
     * Connect SSID passed through stripPercentSuffix in connectToWifi. The connect-start and
     * cancel reports use it as the peer identity.
     */
    public String peerId;

    public FrameLayout mainLayout;

    /**
     * Filled by checkAppLockRunnable. onActivityResult persists it through saveLockedApps when
     * request 110 comes back without RESULT_OK.
     */
    public List<String> lockedApps;

    public TextView manualConnectMessage;

    public HwButton manualConnectTipButton;

    public HwButton reconnectButton;

    public LinearLayout nonHwActionBarLayout;

    public LinearLayout nonHwFailActionBarLayout;

    public HwButton manualConnectButton;

    /**
     * onResume posts it to mainLayout, and onStop removes it. A pending Wi-Fi open therefore never
     * starts its thread after the activity has stopped.
     */
    public ScanQrCodeActivity.ViewLoadRunnable viewLoadRunnable;

    /**
     * Result of openWifi, recorded by OpenWifiRunnable. handleScanResult also sends it as the
     * Boolean object of message 2306 for the non-brand path.
     */
    public boolean wifiState;

    public SurfaceView previewView;

    public LoadingAnimation leftLoadingAnim;

    public LoadingAnimation rightLoadingAnim;

    public ImageView nonHwActionBarIcon;

    /**
     * True while the quick-send view replaces the scanner. A second showQuickSendView call uses it
     * to dismiss the previous transfer dialog first, and initScanViews resets it.
     */
    public boolean isShowQuickSend = false;

    /**
     * Schedules the second wait-animation start 1400 ms after the first. onDestroy cancels it,
     * which drops any task that has not yet run.
     */
    public Timer timer = new Timer();

    /**
     * Static handler holding the activity only weakly, so queued animation or exit messages do not
     * keep a finished activity in memory.
     */
    public Handler activityHandler = new ScanQrCodeActivity.ActivityHandler(this);

    /**
     * Restored from the saved-state key "isShowing". WifiPasswordClickListener clears it when a
     * password is submitted.
     */
    public boolean isShowingDialog = true;

    /**
     * While true, the window stays non-recordable. onPause re-enables recording, so onResume turns
     * it off again whenever the password dialog is still up.
     */
    public boolean isWifiPasswordShowing = false;

    public ScanQrCodeActivity.UiHandler uiHandler = new ScanQrCodeActivity.UiHandler();

    public HwDialogInterface continueTaskDialog = null;

    /**
     * Kept by showContinueTaskDialog. Message 2149 reuses it when the reconnect dialog closes, and
     * handleContinueDialogResult reuses it to show the same dialog again.
     */
    public CloneProtDataDefine.UncompleteTaskInfo uncompleteTaskInfo = null;

    /**
     * While set, onResume skips the Wi-Fi-open path, and message 2149 rechecks the saved task.
     * Both listeners of the continue dialog and startContinueTask clear it.
     */
    public boolean isShowingContinueTaskDialog = false;

    public HwDialogInterface reconnectDialog = null;

    public ScanQrCodeBaseActivity.ReconnectClickListener reconnectListener = new ScanQrCodeBaseActivity.ReconnectClickListener();

    /**
     * showManualConnectDialog returns early while this dialog is showing, so at most one manual
     * list is open. A new dialog object is built each time the old one is not showing.
     */
    public HwDialogInterface manualConnectDialog = null;

    /**
     * Created by showWifiPasswordDialog. It is set back to null after a submit in
     * WifiPasswordClickListener or by dismissWifiPasswordDialog, so null means no password dialog
     * is pending.
     */
    public WlanPwdInputDialog wifiPasswordDialog = null;

    /**
     * Access point picked in onItemClick from apList. showWifiPasswordDialog reads its ssid, so it
     * must be non-null before that call.
     */
    public OldDeviceLogic.HostInfo selectedWifi = null;

    /**
     * Created in onCreate with uiHandler, so FTP and upgrade events come back as UI messages.
     * onDestroy releases it and sets it to null.
     */
    public QuavaLixManager oldPhoneSyncManager = null;

    /**
     * Registered in onCreate before super.onCreate. onDestroy unregisters it and catches the
     * IllegalArgumentException raised when it is not registered.
     */
    public WifiReceiver wifiReceiver = new WifiReceiver();

    public HwDialogInterface tipDialog = null;

    /**
     * Set by connectToWifi. The quit dialog's OK button reports a cancel only when a hotspot
     * connection was attempted.
     */
    public boolean wifiScanning = false;

    /**
     * Registered only in mirror mode. onPause cancels its timer, and onDestroy unregisters it in
     * the same mirror-mode case.
     */
    public final ConnectingUsbReceiver usbStateReceiver = new ConnectingUsbReceiver();

    /**
     * startAppLockCheck runs this on "appLockCheckThread". Any failed condition goes straight to
     * jumpToDataSelect. Otherwise the locked list is stored and the UI thread is asked to start
     * the lock authentication.
     */
    public Runnable checkAppLockRunnable = new Runnable() {

        @Override
        public void run() {

            Context context = ScanQrCodeActivity.this.getApplicationContext();

            // All four checks must pass: clone verification is supported, the lock password type
            // is 1, the locked-app list is not empty, and some activity resolves the
            // authentication action. The list is fetched again for storage.
            if (CloneUiUtil.isCloneVerifySupported(context) && CloneUiUtil.getAppLockPasswordType(
                    context) == 1 && EmptyChecks.isCollectionNotEmpty(
                    CloneUiUtil.getLockedAppList(context)) && CloneUiUtil.isIntentResolvable(
                    context, "huawei.intent.action.APPLOCK_AUTH_PASSWORD")) {
                setLockedApps(ScanQrCodeActivity.this, CloneUiUtil.getLockedAppList(context));
                getUiHandler(ScanQrCodeActivity.this).sendEmptyMessage(MSG_TYPE_APP_LOCK_CHECK);
            } else {
                ScanQrCodeActivity.this.jumpToDataSelect();
            }
        }
    };

    /**
     * Drives the waiting animation and the exit of the activity.
     */
    public static class ActivityHandler extends Handler {

        /**
         * Weak, so the handler never extends the activity's life. handleMessage drops messages
         * once the activity has been collected.
         */
        public WeakReference<ScanQrCodeActivity> activityRef;

        public ActivityHandler(ScanQrCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {

            ScanQrCodeActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            if (message == null) {
                return;
            }
            // Visibility is read before the switch, so an animation starts or stops only on an
            // image that is on screen when the message arrives. For example, a 102 that arrives
            // after restoreScanCodeDisplay hid the wait layout does nothing.
            boolean leftImageVisible = activity.waitLeftImage != null && activity.waitLeftImage.getVisibility() == View.VISIBLE;
            boolean rightImageVisible = activity.waitRightImage != null && activity.waitRightImage.getVisibility() == View.VISIBLE;
            switch (message.what) {
                // 101 starts the left animation, 102 the right one, and 103 stops both.
                // resetToConnectWait sends 101 now and 102 after 1400 ms, with the order swapped
                // for right-to-left layouts.
                case 101:
                    if (leftImageVisible && getLeftLoadingAnim(activity) != null) {
                        getLeftLoadingAnim(activity).start();
                    }
                    break;
                case 102:
                    if (rightImageVisible && getRightLoadingAnim(activity) != null) {
                        getRightLoadingAnim(activity).start();
                    }
                    break;
                case 103:
                    if (leftImageVisible && getLeftLoadingAnim(activity) != null) {
                        getLeftLoadingAnim(activity).stop();
                    }
                    if (rightImageVisible && getRightLoadingAnim(activity) != null) {
                        getRightLoadingAnim(activity).stop();
                    }
                    break;
                case MSG_EXIT_ACTIVITY:
                    Logger2.info(TAG, " EXIT_ACTIVITY");
                    activity.dismissWaitDialog();
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The static accessors below let inner classes and callbacks read or set fields through the
     * activity. Each setter returns the value it stored.
     */
    public static List<String> setLockedApps(ScanQrCodeActivity activity, List<String> apps) {
        activity.lockedApps = apps;
        return apps;
    }

    public static ScanQrCodeActivity.UiHandler getUiHandler(ScanQrCodeActivity activity) {
        return activity.uiHandler;
    }

    /**
     * Hides the success layout and gives its image equal width and height from UiUtil.getImageSize
     * for the current orientation. It then picks one of four drawables: mirrored for right-to-left
     * layouts, and a tablet variant when TabletResolver.IS_TABLET.
     */
    private void showConnectSuccessIcon() {
        this.connectSuccessLayout.setVisibility(View.GONE);
        connectSuccessImage = (ImageView) ViewUtils.findActivityView(this, R.id.connect_success_iv);
        // The view may be missing from the current layout. Without it, nothing past the hide step
        // applies.
        if (connectSuccessImage == null) {
            return;
        }
        ViewGroup.LayoutParams qrlp = this.connectSuccessImage.getLayoutParams();
        qrlp.height = UiUtil.getImageSize(this, this.isLandscape);
        qrlp.width = UiUtil.getImageSize(this, this.isLandscape);
        connectSuccessImage.setLayoutParams(qrlp);
        if (LocaleHelper.isRtlLayout()) {
            if (TabletResolver.IS_TABLET) {
                connectSuccessImage.setImageResource(R.drawable.connect_ok_pad_mirr);
            } else {
                connectSuccessImage.setImageResource(R.drawable.connect_ok_mirr);
            }
        } else if (TabletResolver.IS_TABLET) {
            connectSuccessImage.setImageResource(R.drawable.connect_ok_pad);
        } else {
            connectSuccessImage.setImageResource(R.drawable.connect_ok);
        }
    }

    /**
     * class WifiPasswordClickListener.
     */
    public class WifiPasswordClickListener implements DialogInterface.OnClickListener {

        public Context context;

        public String ssid;

        /**
         * The SSID is copied when the listener is built, so a later change to selectedWifi does
         * not change which hotspot this dialog connects to.
         */
        public WifiPasswordClickListener(Context context, OldDeviceLogic.HostInfo hostInfo) {
            this.context = context;
            this.ssid = hostInfo.ssid;
        }

        /**
         * The order matters. The screen switches to the wait view and Wi-Fi scanning stops before
         * the connection starts. The connect cache is cleared before connectWifiHotspot, as
         * connectToWifi also does. Only then is the dialog dismissed and window recording allowed
         * again.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            BelbeLorAdapter.prepare();
            ScanQrCodeActivity.this.pauseCameraPreview();
            resetToConnectWaitStatic(ScanQrCodeActivity.this);
            OldDeviceLogic.getInstance().shutdownScanWifi();
            ConnectDataCache.getInstance().setManualConnect(true);
            isConnected = false;
            manualConnectTipLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            scanBoxLayout.setVisibility(View.GONE);
            if (getWifiPasswordDialog(ScanQrCodeActivity.this) != null) {
                setShowingDialog(ScanQrCodeActivity.this, false);
                // The typed password serves as both the hotspot password stored in the connect
                // cache and the key given to UpperEncryptManager.
                String password = getWifiPasswordDialog(ScanQrCodeActivity.this).getPassword();
                ConnectDataCache.getInstance().setPassword(password);
                UpperEncryptManager.getInstance().setKey(password);
                recordConnectStart(ScanQrCodeActivity.this);
                BleUtils.prepareConnect(context);
                ConnectDataCache.getInstance().clearConnectInfo();
                // Raises the consecutive-attempt count. handleWifiSecondFailed resets it, and so
                // does the manual-connect button on devices where isNewWifiApi holds.
                OldDeviceLogic.getInstance().increaseContinuousConnectTimes();
                OldDeviceLogic.getInstance().connectWifiHotspot(getUiHandler(ScanQrCodeActivity.this), ssid, password);
                getWifiPasswordDialog(ScanQrCodeActivity.this).dismissDialog(ScanQrCodeActivity.this);
                setWifiPasswordDialog(ScanQrCodeActivity.this, null);
                setWifiPasswordShowing(ScanQrCodeActivity.this, false);
                UiUtil.setWindowRecordable(ScanQrCodeActivity.this.getWindow(), ScanQrCodeActivity.this, true);
            } else {
                Logger2.info(TAG, "wifiPasswordDialog is null");
                ScanQrCodeActivity.this.dismissWaitDialog();
            }
        }
    }

    public static void showQuitDialogStatic(ScanQrCodeActivity activity) {
        activity.showScanQuitDialog();
    }

    /**
     * Returns true for REQUEST_ACCOUNT_LOGIN whatever the result, so onActivityResult stops there.
     * With RESULT_OK and account migration enabled, it asks for the account QR code. With
     * RESULT_OK otherwise, it requests the network with "isHwid" and shows the success view. Any
     * other result only reports a cancelled login.
     */
    private boolean handleAccountLoginResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_ACCOUNT_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            DataCache.getInstance().setHwidLoginSuccess(true);
            boolean isNewPhoneFeature = DataCache.getInstance().isAccountMigrationEnabled();
            if (isNewPhoneFeature) {
                CloneProtOldPhoneAgent.getInstance().procRequestAccountQrcode();
            } else {
                CloneProtOldPhoneAgent.getInstance().procRequestConnectNetwork("isHwid");
                showConnectSuccessView();
            }
        } else {
            HwIdUtil.reportLoginCancel();
        }

        return true;
    }

    /**
     * arg1 carries the model number. Model 5 keeps the OOBE role and marks BLE connected. Model 4
     * marks a non-brand peer, clears the OOBE role and drops the BLE client. Any other value
     * changes nothing.
     */
    public final void handleBleClientConnected(Message msg) {
        int modelNum = msg.arg1;
        if (modelNum == 5) {
            Logger2.error(TAG, "handleSecondMsg MSG_BLE_CLINET_CONNECTED");
            ScanQrCodeActivity activity = this;
            // The BLE entry report runs on the executor, off the handler thread. onDestroy calls
            // shutdownNow, which may cancel a report that has not started.
            executor.submit(() -> {
                activity.reportOobeBleEntryTask();
            });
            entryType = modelNum;
            DataCache.getInstance().setEntryType(entryType);
            BleServiceHelper.getInstance().setBleConnected(true);
            BleServiceHelper.getInstance().onClientConnected();
        }
        if (modelNum == 4) {
            this.isNonHwPhone = true;
            this.isOldPhoneRole = false;
            this.entryType = modelNum;
            DataCache.getInstance().setEntryType(entryType);
            BleClientManager.getInstance().disconnect();
        }
    }

    /**
     * Replaces the whole scan screen with the quick_send layout inside a dialog. When a quick-send
     * view is already up, its dialog is dismissed first, so two never stack. showReminder is
     * passed straight to showOldPhoneTransDialog.
     */
    public final void showQuickSendView(boolean showReminder) {
        if (this.isShowQuickSend) {
            HwDialogInterface transDialog = this.oldPhoneTransDialog;
            if (transDialog != null) {
                transDialog.dismiss();
            }
        }
        this.isShowQuickSend = true;
        this.previewView.setVisibility(View.GONE);
        this.scanFrameView.setVisibility(View.GONE);
        this.manualConnectTipLayout.setVisibility(View.GONE);
        this.tipsView.setVisibility(View.GONE);
        this.mainLayout.setVisibility(View.GONE);
        // Besides the activity's own views, the welcome fragment container is hidden so only the
        // dialog content remains.
        ViewUtils.findActivityView(this, R.id.welcome_fragment).setVisibility(View.GONE);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.quick_send, null);
        showOldPhoneTransDialog(showReminder, view);
    }

    /**
     * Every status change opens the grid selection screen, whatever the status and storage flag. A
     * negative request code means no result comes back to onActivityResult.
     */
    @Override
    public void onStatusChanged(int status, boolean isSdcard) {
        Intent gridSelectIntent = new Intent(this, OldPhoneGridSelectDataActivity.class);
        SafeActivityUtils.startActivityForResultSafely(this, gridSelectIntent, -1, "ScanQrCodeActivity");
    }

    /**
     * SCREEN_ORIENTATION_LOCKED is newer than the minimum API level, hence the lint suppression.
     * enterConnectWait calls this only on pad devices.
     */
    @SuppressLint("InlinedApi")
    public void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * The first link of the UiHandler chain. A true return means the message was consumed. 2102
     * and 2104 both show the failure and reset the network. 2103 is consumed with no action, and
     * 2107 only sets isConnected.
     */
    public final boolean handleFirstMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_CONNECT_WIFI:
                connectToWifi();
                break;
            case 2117:
                handleRetryRequest();
                break;
            case 2134:
                processMsgFtpStartClient(msg);
                break;
            case 2300:
                startDataTransfer();
                break;
            case 2336:
                showConnectAnomalyDialog();
                break;
            case 2136:
                processMsgSendingProgress(msg);
                break;
            case 2137:
                processMsgOldPhoneFtpFinish(msg);
                break;
            case 2102:
            case 2104:
                handleWifiConnectFailed();
                resetNetworkState();
                break;
            case 2103:
                break;
            case 2105:
                processMsgShakeSuccess(msg);
                break;
            case 2106:
                processMsgShakeFailed(msg);
                break;
            case 2107:
                isConnected = true;
                break;
            case 2108:
                handleConnectStatus();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public OperationHolder getGridOperationHolder() {
        // Each call creates and stores a new holder; onTransferHookReady wires whichever holder is
        // current. It is also the client manager, so the service's answers reach it once bound.
        ScanQrCodeBaseActivity.CloneMessageHandler holder = new ScanQrCodeBaseActivity.CloneMessageHandler();
        clientManager = holder;
        return operationHolder = holder;
    }

    /**
     * Message 2147 returns from a connection attempt to live scanning. It closes any upgrade
     * dialog, brings back the preview and frame, resumes the camera and shows the three scan-hint
     * views again.
     */
    public final void resetDisplayAfterScan() {
        if (oldPhoneSyncManager != null) {
            oldPhoneSyncManager.hideUpgradeDialog();
        }
        restoreScanCodeDisplay();
        resumeCameraPreview();
        this.scanBoxLayout.setVisibility(View.VISIBLE);
        this.manualConnectTipLayout.setVisibility(View.VISIBLE);
        this.tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * The first retry request only closes the wait dialog. Every later one, while isSecondaryShown
     * stays set, counts as the old phone's socket dropping and runs the full disconnect handling.
     */
    public final void handleRetryRequest() {
        if (this.isSecondaryShown) {
            handleOldPhoneDisconnect();
        } else {
            dismissWaitDialog();
        }

        this.isSecondaryShown = true;
    }

    /**
     * Message 2108 picks the failure view by mode: the USB variant when mirroring is enabled, the
     * Wi-Fi variant otherwise.
     */
    public final void handleConnectStatus() {
        if (!DataCache.getInstance().isMirrorEnabled()) {
            showUnableConnectionView();
        } else {
            showUsbUnableConnectionView();
        }
    }

    public static boolean setShowingContinueTaskDialog(ScanQrCodeActivity activity, boolean isShowing) {
        activity.isShowingContinueTaskDialog = isShowing;
        return isShowing;
    }

    /**
     * Builds a non-cancelable dialog whose body is the uncompleted-task list, so the user must
     * choose Cancel or Continue. The two dialog implementations need different padding handling.
     * For HwDialogCustom, the standard content view is fetched before the custom view replaces it,
     * and its padding is then zeroed. RawAndroidDialog takes a static padding setting first.
     */
    public final void showContinueTaskDialog(CloneProtDataDefine.UncompleteTaskInfo info) {
        Logger2.info(TAG, "Show continue task dialog.");
        this.uncompleteTaskInfo = info;
        setShowingContinueTaskDialog(this, true);
        continueTaskDialog = WidgetBuilder.createDialog(this);

        String title = getResources().getString(R.string.continue_task_tip);
        continueTaskDialog.setTitle(title);
        if (continueTaskDialog instanceof HwDialogCustom) {
            View standardContent = ((HwDialogCustom) continueTaskDialog).getContentView();
            continueTaskDialog.setCustomContentView(createUncompleteTaskView(info));
            if (standardContent != null) {
                standardContent.setPadding(0, 0, 0, 0);
            }
        }

        if (continueTaskDialog instanceof RawAndroidDialog) {
            RawAndroidDialog.setPaddingForEmui305(-1);
            continueTaskDialog.setCustomContentView(createUncompleteTaskView(info));
        }

        String negative = getResources().getString(R.string.cancel);
        // The negative listener discards the breakpoint data and moves on to the app-lock check.
        // The positive listener totals the remaining sizes and asks the new phone for its storage,
        // which returns as 2146.
        continueTaskDialog.setNegativeButton(negative, new ScanQrCodeActivity.ContinueTaskNegativeListener(info));

        String positive = getResources().getString(R.string.clone_continue_migrate_btn);
        continueTaskDialog.setPositiveButton(positive, new ScanQrCodeActivity.ContinueTaskPositiveListener(info));
        continueTaskDialog.setCancelable(false);
        showDialogIfActive(getDialog(continueTaskDialog));
    }

    /**
     * Switches the action bar to the success toolbar with an up arrow but no title, then sets the
     * action bar and toolbar texts to the same string.
     */
    public final void showConnectSuccessView() {
        connectSuccessLayout.setVisibility(View.VISIBLE);
        setActionBar(tertiaryToolbar);

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        getActionBar().setTitle(R.string.clone_connect_success);
        connectSuccessTitle.setText(R.string.clone_connect_success);
        // onClick in this activity has no case for this button, so this listener is what gives
        // cancel an action on the success screen.
        cancelHwidButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showQuitDialogStatic(ScanQrCodeActivity.this);
            }
        });
    }

    /**
     * The second link of the UiHandler chain. 2148 swaps the continue dialog for a reconnect
     * dialog. 2149 closes that dialog and, when the continue dialog had been up, rechecks the
     * task, which can show it again. 2316 is handled but returns false, so UiHandler also offers
     * it to dispatchUiMessage.
     */
    public final boolean handleSecondMessage(Message msg) {
        switch (msg.what) {
            case 1120:
                handleAccountInfoMessage();
                break;
            case 2311:
                handleOobeCapacityMsg(msg);
                break;
            case 2148:
                dismissDialog(getDialog(continueTaskDialog));
                // The number 2 fills the placeholder of the clone_try_to_reconnect string.
                showReconnectDialog("", getString(R.string.clone_try_to_reconnect, Integer.valueOf(2)),
                        getResources().getString(R.string.cancel));
                break;
            case 2149:
                dismissDialog(getDialog(reconnectDialog));
                if (isShowingContinueTaskDialog) {
                    CloneProtDataDefine.UncompleteTaskInfo info = uncompleteTaskInfo;
                    if (info != null) {
                        checkUncompleteTask(info);
                    }
                }
                break;
            case 2307:
                handleBleClientConnected(msg);
                break;
            case 2308:
                Logger2.error(TAG, "handleSecondMsg MSG_BLE_CLINET_TRANSPORT_P2P_INFO_DONE");
                break;
            case 2309:
                Logger2.error(TAG, "handleSecondMsg MSG_WIFI_P2P_CONNECT_DONE");
                OldDeviceLogic.getInstance().setWifiStateFlag(true);
                OldDeviceLogic.getInstance().createClientToOldPhone();
                break;
            case 2313:
                Logger2.error(TAG, "handleSecondMsg MSG_GET_OOBE_ABILITY_FAIL");
                showQuickSendView(false);
                break;
            case MSG_OOBE_CANCEL:
                Logger2.error(TAG, "handleSecondMsg MSG_OOBE_CANCEL");
                showQuickSendView(false);
                break;
            case 2315:
                handleOobeCapacityMsg(msg);
                break;
            case 2316:
                handleAccountBackResult(msg);
                return false;
            default:
                return false;
        }
        return true;
    }

    public static boolean delegateSecondMessage(ScanQrCodeActivity activity, Message msg) {
        return activity.handleSecondMessage(msg);
    }

    public static boolean delegateFirstMessage(ScanQrCodeActivity activity, Message msg) {
        return activity.handleFirstMessage(msg);
    }

    /**
     * Only a String object is passed on as the page target. Any other object type passes null to
     * HwIdUtil.startHwidPage.
     */
    private void handleHwidPage(Message msg) {
        Object obj = msg.obj;
        HwIdUtil.startHwidPage(this, obj instanceof String ? (String) obj : null);
    }

    /**
     * Message 2113 leaves this screen for the transfer. Both branches pass the protocol version
     * and breakpoint mode, write final status 5, store extras in SpaceCache and finish. In the
     * OOBE role, isDataSelectNext is set true, so onDestroy keeps the handler messages and
     * handleOobeExit keeps the BLE and P2P links open.
     */
    private void launchOldPhoneTransfer() {
        if (this.isOldPhoneRole) {
            isDataSelectNext = true;
            Logger2.info("ScanQrCodeActivity", "Start Activity:ScanQrCodeActivity->OldPhoneQuickTransActivity.");
            Intent intentMain = new Intent().setClass(this, OldPhoneQuickTransActivity.class);
            intentMain.putExtra("key_action", BreakpointManager.getInstance().getCloneProtocolVersion());
            intentMain.putExtra("key_storage", BreakpointManager.getInstance().getBreakpointMode());
            ConfigPreferences cfg = new NamedPrefs("deviceInfo");
            cfg.putInt(FINAL_STATUS, 5);
            SafeActivityUtils.startActivitySafely(this, intentMain, "ScanQrCodeActivity");
            Bundle bundle = new Bundle();
            // Extras for the quick-transfer path: ActionFlag 3, the encrypt bundle from
            // buildEncryptBundle, and media backup location 2.
            bundle.putInt("ActionFlag", 3);
            bundle.putBundle("key_encrypt", buildEncryptBundle());
            bundle.putInt("key_media_backup_location", 2);
            SpaceCache.getInstance().setOldPhoneExtras(bundle);
            finish();
        } else {
            Logger2.info("ScanQrCodeActivity", "Start Activity:ScanQrCodeActivity->OldPhoneExecuteActivity.");
            Intent intent = new Intent(this, OldPhoneExecuteActivity.class);
            intent.putExtra("key_action", BreakpointManager.getInstance().getCloneProtocolVersion());
            intent.putExtra("key_storage", BreakpointManager.getInstance().getBreakpointMode());
            // The non-OOBE path resumes from a breakpoint, so it carries the flag and the saved
            // clone parameters. isDataSelectNext is false, so onDestroy tears down the waiting
            // state.
            intent.putExtra("key_is_break_point", true);
            Bundle bundleParam = BreakpointManager.getInstance().getCloneParameter();
            SpaceCache.getInstance().setOldPhoneExtras(bundleParam);
            ConfigPreferences preferences = new NamedPrefs("deviceInfo");
            preferences.putInt(FINAL_STATUS, 5);
            SafeActivityUtils.startActivitySafely(this, intent, "ScanQrCodeActivity");
            isDataSelectNext = false;
            finish();
        }
    }

    /**
     * getServiceRef, getServiceOf and getRemoteService all return the same service field, which
     * initModuleCallback uses for attach and preload.
     */
    public static IRemoteService getServiceRef(ScanQrCodeActivity activity) {
        return activity.service;
    }

    public static int getClientIdOf(ScanQrCodeActivity activity) {
        return activity.clientId;
    }

    public static void delegateThirdMessage(ScanQrCodeActivity activity, Message msg) {
        activity.dispatchUiMessage(msg);
    }

    public static IRemoteService getServiceOf(ScanQrCodeActivity activity) {
        return activity.service;
    }

    /**
     * permissionGroup is 4 for a non-brand peer and 1 otherwise, and the entry type is passed
     * along. onCreate calls this only when the intent named a module and the agreement is still
     * needed, and returns right after, so no scan views are built.
     */
    private void returnToWelcome() {
        Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
        welcomeIntent.putExtra("permissionGroup", this.isNonHwPhone ? 4 : 1);
        welcomeIntent.putExtra("entry_type", this.entryType);
        SafeActivityUtils.startActivitySafely(this, welcomeIntent, "ScanQrCodeActivity");
        finish();
    }

    public static ModuleLoadCallback setModuleCallback(ScanQrCodeActivity activity, ModuleLoadCallback callback) {
        activity.moduleCallback = callback;
        return callback;
    }

    public static LoadingAnimation getLeftLoadingAnim(ScanQrCodeActivity activity) {
        return activity.leftLoadingAnim;
    }

    public static boolean isWifiStateOn(ScanQrCodeActivity activity) {
        return activity.wifiState;
    }

    public static boolean setWifiState(ScanQrCodeActivity activity, boolean state) {
        activity.wifiState = state;
        return state;
    }

    public static WlanPwdInputDialog setWifiPasswordDialog(ScanQrCodeActivity activity, WlanPwdInputDialog dialog) {
        activity.wifiPasswordDialog = dialog;
        return dialog;
    }

    public static boolean setWifiPasswordShowing(ScanQrCodeActivity activity, boolean isShown) {
        activity.isWifiPasswordShowing = isShown;
        return isShown;
    }

    public static void recordConnectStart(ScanQrCodeActivity activity) {
        activity.recordStartTime();
    }

    public static void triggerAppLockCheck(ScanQrCodeActivity activity) {
        activity.startAppLockCheck();
    }

    public static boolean setShowingDialog(ScanQrCodeActivity activity, boolean show) {
        activity.isShowingDialog = show;
        return show;
    }

    public static String getPeerId(ScanQrCodeActivity activity) {
        return activity.peerId;
    }

    public static WlanPwdInputDialog getWifiPasswordDialog(ScanQrCodeActivity activity) {
        return activity.wifiPasswordDialog;
    }

    public static boolean isScanningWifi(ScanQrCodeActivity activity) {
        return activity.wifiScanning;
    }

    /**
     * In the OOBE role, the quick-send view replaces the wait screen. Otherwise it clears any
     * earlier failure state, shows the wait layout over an invisible preview, and starts the two
     * phone animations one after the other.
     */
    public final void resetToConnectWait() {
        this.scanFrameView.setVisibility(View.GONE);
        this.connectFailLayout.setVisibility(View.GONE);
        this.connectSuccessLayout.setVisibility(View.GONE);
        this.statusImage.setVisibility(View.GONE);
        stopScanAnimation();
        this.scanTipsLayout.setVisibility(View.GONE);
        if (isOldPhoneRole) {
            showQuickSendView(true);
        } else {
            setupPrimaryActionBar();
            clearConnectWaitState();
            this.previewView.setVisibility(View.INVISIBLE);
            this.connectWaitLayout.setVisibility(View.VISIBLE);
            getActionBar().setTitle(getCustomTitle());
            this.titleText.setText(R.string.clone_connecting_phone_device);
            if (LocaleHelper.isRtlLayout()) {
                // In right-to-left layouts the right image animates first (102) and the left
                // follows (101), mirroring the left-to-right order.
                this.activityHandler.sendEmptyMessage(102);
            } else {
                this.activityHandler.sendEmptyMessage(101);
            }
            // TimerTask runs on the Timer's own thread, so it posts through the activity handler
            // to reach the main thread. If the wait layout is gone by then, the visibility check
            // in ActivityHandler makes the message a no-op.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (LocaleHelper.isRtlLayout()) {
                        getActivityHandler(ScanQrCodeActivity.this).sendEmptyMessage(101);
                    } else {
                        getActivityHandler(ScanQrCodeActivity.this).sendEmptyMessage(102);
                    }
                }
            }, 1400L);
        }
    }

    public static Dialog buildDialog(ScanQrCodeActivity activity, HwDialogInterface hdi) {
        return activity.getDialog(hdi);
    }

    /**
     * A non-String object gives a null target. The retry flag only changes the tag passed to
     * HwIdUtil.handleLoginResult: "retryLogin" or "proxyLogin".
     */
    private void handleLoginMessage(Message msg, boolean isRetry) {
        String target = null;
        Object obj = msg.obj;
        if (obj instanceof String) {
            target = (String) obj;
        }
        if (isRetry) {
            HwIdUtil.handleLoginResult(this, target, "retryLogin");
        } else {
            HwIdUtil.handleLoginResult(this, target, "proxyLogin");
        }
    }

    public static Handler getActivityHandler(ScanQrCodeActivity activity) {
        return activity.activityHandler;
    }

    public static IRemoteService getRemoteService(ScanQrCodeActivity activity) {
        return activity.service;
    }

    public static LoadingAnimation getRightLoadingAnim(ScanQrCodeActivity activity) {
        return activity.rightLoadingAnim;
    }

    public static int getClientId(ScanQrCodeActivity activity) {
        return activity.clientId;
    }

    /**
     * Clears the fail dialog and the wait dialog, then stops both FTP sides and their progress,
     * client first. The disconnect dialog is shown only when the old-device logic is not exiting
     * and no QuavaLix update is running, so a deliberate stop or an upgrade does not look like a
     * drop.
     */
    public final void handleOldPhoneDisconnect() {
        Logger2.info(TAG, "Process old phone socket disconnect.");
        if (this.connectFailDialog != null) {
            dismissDialog(getDialog(this.connectFailDialog));
            this.connectFailDialog = null;
        }
        dismissWaitDialog();
        if (oldPhoneSyncManager != null) {
            oldPhoneSyncManager.stopFtpClient();
            oldPhoneSyncManager.cancelClientProgress();
            oldPhoneSyncManager.stopFtpServer();
            oldPhoneSyncManager.cancelServerProgress();
        }

        if (!OldDeviceLogic.getInstance().isExiting() && !QuavaLixManager.isUpdating()) {
            showNetDisconnectDialog("");
        }
    }

    /**
     * The list uses the shared apAdapter, so handleWifiScanResult refreshes an open dialog through
     * notifyDataSetChanged. Back cancels the dialog but a touch outside does not. Row taps reach
     * onItemClick.
     */
    public final void showManualConnectDialog() {
        if (this.manualConnectDialog != null && this.manualConnectDialog.isShowing()) {
            return;
        }

        Logger2.info(TAG, "showManualConnectDialog");
        this.manualConnectDialog = WidgetBuilder.createDialog(this);
        this.manualConnectDialog.setTitle(R.string.clone_manual_select_dialog_title_device);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.clone_maual_connect_select_dialog, null);
        LinearLayout layout = (LinearLayout) ViewUtils.findChildView(view, R.id.manual_connect_select_layout);

        layout.setFocusable(true);
        UiUtil.requestAccessibilityFocus(layout);
        ListView listV = (ListView) ViewUtils.findChildView(view, R.id.list_manual_connect_select);

        listV.setAdapter(this.apAdapter);
        listV.setOnItemClickListener(this);
        if (manualConnectDialog instanceof HwDialogCustom) {
            View standardContent = ((HwDialogCustom) manualConnectDialog).getContentView();
            manualConnectDialog.setCustomContentView(view);
            if (standardContent != null) {
                standardContent.setPadding(0, 0, 0, 0);
            }
        }
        if (manualConnectDialog instanceof RawAndroidDialog) {
            RawAndroidDialog.setPaddingForEmui305(-1);
            manualConnectDialog.setCustomContentView(view);
        }
        manualConnectDialog.setCancelable(true);
        manualConnectDialog.setCanceledOnTouchOutside(false);
        showDialogIfActive(getDialog(manualConnectDialog));
    }

    /**
     * Class of ManualConnectClickListener.
     */
    public class ManualConnectClickListener implements View.OnClickListener {

        /**
         * Stateless. initScanViews and initManualConnectTip each create their own instance, for
         * the fail-screen button and the scanner tip button.
         */
        public ManualConnectClickListener() {
        }

        /**
         * Reports connect type "1", while a decoded QR code reports "0". With no scan result yet,
         * it scans. With an empty list, it shows the no-Wi-Fi dialog inside the scan window and
         * rescans after it. With a non-empty list, it opens the manual dialog. lastScanTime is
         * updated on every click.
         */
        @Override
        public void onClick(View view) {
            Logger2.info("ScanQrCodeActivity", "onClick manual connect");
            BiUtil.reportConnectType(BackupAppManager.getInstance().getApplication(), "1");
            if (VersionUtils.isNewWifiApi(ScanQrCodeActivity.this)) {
                OldDeviceLogic.getInstance().resetContinuousConnectTimes();
            }
            if (!isScanResultReceived) {
                startWifiScan();
            } else {
                if (EmptyChecks.isEmpty(apList)) {
                    if (shouldShowNoWifiDialog()) {
                        Logger2.info(TAG, "Click connect tip and no ap find");
                        showNoWifiFindDialog();
                    } else {
                        startWifiScan();
                    }
                } else {
                    Logger2.info(TAG, "click connect tip and some ap find");
                    showManualConnectDialogStatic(ScanQrCodeActivity.this);
                }
            }
            ScanQrCodeActivity.this.lastScanTime = System.currentTimeMillis();
        }
    }

    public static void showManualConnectDialogStatic(ScanQrCodeActivity activity) {
        activity.showManualConnectDialog();
    }

    public static void resetToConnectWaitStatic(ScanQrCodeActivity activity) {
        activity.resetToConnectWait();
    }

    /**
     * Only the bar colours are set here. The clone data itself is prepared in initCloneData.
     */
    @Override
    public void initData() {
        UiUtil.setStatusBarNavigationBarColor(this, false);
    }

    /**
     * Request 102 gets here whatever its result code. The new phone is told the user is back, and
     * the continue-clone request carries the account token only when logged in with account state
     * 1. The observer is dropped before syncAccountState reports the final state.
     */
    public final void handleContinueMigrate() {
        CloneProtOldPhoneAgent.getInstance().procNotifyNewPhoneBackFromAccount();
        if (DataCache.getInstance().isHwIdLogin() && DataCache.getInstance().getAccountState() == 1) {
            CloneProtOldPhoneAgent.getInstance().procStartContinueClone(DataCache.getInstance().getAccountToken());
        } else {
            CloneProtOldPhoneAgent.getInstance().procStartContinueClone("");
        }
        HwIdUtil.unregisterObserver();
        syncAccountState();
    }

    /**
     * Continue the clone after the new phone reported its free storage.
     */
    public void continueMigrationClone(Message msg) {
        // Nothing happens, not even setting the retry flag, unless the message carries a
        // StorageAvailable. The new phone's free space (inSD) is compared with the old data total.
        // Enough space goes to the screen-lock check, and too little shows the minimum size
        // needed.
        if (msg == null) {
            Logger2.error(TAG, "continueMigrationClone msg is null");
            return;
        }

        CloneProtDataDefine.StorageAvailable storageAvailable = null;
        Object obj = msg.obj;
        if (obj instanceof CloneProtDataDefine.StorageAvailable) {
            storageAvailable = (CloneProtDataDefine.StorageAvailable) obj;
        }
        if (storageAvailable != null) {

            long newPhoneEnoughed = storageAvailable.inSD;
            SpaceCache.getInstance().setNewPhoneBeginSize(newPhoneEnoughed);
            long oldDataTotalSize = DataCache.getInstance().getOldDataTotalSize();
            boolean isSpaceEnoughed = StoragePolicyUtils.isSpaceEnough(oldDataTotalSize, newPhoneEnoughed);
            Logger2.error(TAG, "continueMigrationClone isSpaceEnoughed is" + isSpaceEnoughed);

            if (isSpaceEnoughed) {
                checkScreenPasswordAndStart();
            } else {
                dismissWaitDialog();
                long minNeedSize = StoragePolicyUtils.getMinNeedSize(oldDataTotalSize);
                showStorageNotEnoughDialog(minNeedSize);
            }
            // The retry flag is set after checkScreenPasswordAndStart, so a screen lock is
            // confirmed first; the next 2146 then goes to onStorageAvailable.
            DataCache.getInstance().setRetryFlag(true);
        }
    }

    /**
     * show not enough dialog.
     */
    public void showStorageNotEnoughDialog(long minNeedSize) {
        // The dialog uses id 40 and a single button, with this activity as listener. onButtonClick
        // for id 40 stops the old device and finishes, so the user cannot continue with too little
        // space.
        Logger2.info("ScanQrCodeActivity", "show storage not enough dialog minNeedSize is " + minNeedSize);
        BiUtil.reportThisDevice(this, false);
        String size = Formatter.formatFileSize(this, minNeedSize);
        String msg = getString(R.string.new_phone_noenough_device, size, getString(R.string.ajust_data));
        DialogHelper.showDialogFromParams(new DialogParams(this, 40).setTitle("").setMessage(msg).setListener(this).setCancelable(false).setCanceledOnTouchOutside(false).setButtonCount(1));
    }

    /**
     * check manual dialog if showing
     */
    public final boolean isManualDialogShowing() {
        // True only while the no-Wi-Fi dialog is showing and the manual list is not. handleApFound
        // then swaps the former for the latter.
        return this.noWifiDialog != null && this.noWifiDialog.isShowing() && (this.manualConnectDialog == null || !this.manualConnectDialog.isShowing());
    }

    /**
     * showWifiPasswordDialog.
     */
    public final void showWifiPasswordDialog() {
        // Blocks window recording before the password can be typed. Both cancel and submit allow
        // it again. selectedWifi must be non-null, as its ssid is read right away. The showing
        // flag is set even when the activity is no longer alive and the dialog stays hidden.
        Logger2.info(TAG, "showWifiPasswordDialog");
        UiUtil.setWindowRecordable(getWindow(), this, false);
        OldDeviceLogic.HostInfo hostInfo = selectedWifi;
        this.wifiPasswordDialog = new WlanPwdInputDialog(this, hostInfo.ssid,
                new ScanQrCodeActivity.WifiPasswordClickListener(ScanQrCodeActivity.this, hostInfo));
        wifiPasswordDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                UiUtil.setWindowRecordable(ScanQrCodeActivity.this.getWindow(), ScanQrCodeActivity.this, true);
                ScanQrCodeActivity.setWifiPasswordShowing(ScanQrCodeActivity.this, false);
            }
        });
        isWifiPasswordShowing = true;
        if (isActivityAlive()) {
            wifiPasswordDialog.showDialog();
        }
    }

    /**
     * A module is left out of the uncompleted list only when it is an SD-card module and storage
     * type 3 is not mounted.
     */
    public final boolean isSdCardModule(String moduleName) {
        return BackupObject.isSdCardModule(moduleName) && !StorageUtils.isStorageMounted(getApplicationContext(), 3);
    }

    /**
     * A clone QR code returns at once, and handleScanResult goes on with it. Any other code goes
     * to RulesUpdater's jump task and finishes this activity.
     */
    public final void connectBarcodeDevice(String qrText) {
        if (CloneUiUtil.isCloneQrCode(qrText)) {
            return;
        }

        RulesUpdater.RuleJumpTask ruleJumpTask = new RulesUpdater.RuleJumpTask(this, qrText);
        RulesUpdater.executeUpdateRules(ruleJumpTask);

        finish();
    }

    /**
     * Message 2329 turns the wait layout into its failure form. Cancel is swapped for the "know"
     * button, the image becomes the USB failure icon, and a message dialog with id 552 opens,
     * whose button stops the old device.
     */
    public final void showUsbConnectFailDialog() {
        ViewUtils.findActivityView(this, R.id.cancel_layout).setVisibility(View.GONE);
        this.knowLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.know_layout);
        this.knowLayout.setVisibility(View.VISIBLE);
        this.newDevicesTip.setVisibility(View.GONE);
        android.widget.Button button = (HwButton) ViewUtils.findActivityView(this, R.id.btn_conn_know);
        button.setOnClickListener(this);
        this.titleText.setText(R.string.unable_connection);
        this.twoPhoneImage.setImageResource(R.drawable.ic_connect_usb_fail);
        this.versionTip.setText(getString(R.string.clone_version_is, "5.1.0.345"));
        DialogHelper.showMessageDialogWithText(this, getString(R.string.dialog_title), getResources().getString(R.string.clone_privacy_space_tips), getString(R.string.know_btn), null, this, 552, false, false);
    }

    /**
     * startUsbConnect.
     */
    public final void startUsbConnect() {
        // Does nothing outside mirror mode. The interface is "ncm0", or "wwan0" in wwan mode. When
        // it is already up, the connection starts now. Otherwise the USB link is opened first, and
        // in wwan mode the title says the link is being prepared.
        if (DataCache.getInstance().isMirrorEnabled()) {
            initViews();

            String iface = "ncm0";
            if (DeviceSerial.getInstance().isWwanMode()) {
                iface = "wwan0";
            }
            Logger2.infoArgs("ScanQrCodeActivity", "iface: ", iface);
            if (UsbUtil.isInterfaceUp(iface)) {
                this.titleText.setText(R.string.clone_connecting_phone_device);
                UsbUtil.startConnect();
            } else {
                UsbUtil.openMelreTec(this, false, true);
                int msgId = DeviceSerial.getInstance().isWwanMode() ? R.string.clone_connect_prepare : R.string.clone_connecting_phone_device;
                this.titleText.setText(msgId);
            }
        }
    }

    /**
     * Only RESULT_OK from the screen-lock confirmation moves on to new-phone verification. Any
     * other result clears the retry flag and shows the continue dialog again with the saved task.
     */
    public final void handleContinueDialogResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            startNewPhoneVerify();
        } else {
            DataCache.getInstance().setRetryFlag(false);
            showContinueTaskDialog(uncompleteTaskInfo);
        }
    }

    /**
     * A missing or false "verify_result" finishes the activity. On success the task resumes, and
     * the registry receives uiHandler itself; the weak reference is read at once and not kept.
     */
    public final void handleVerifyResult(Intent data) {
        boolean result = IntentHelper.getBooleanExtra(data, "verify_result", false);
        if (!result) {
            Logger2.info(TAG, "Verify new phone fail when continue migrate");
            finish();
            return;
        }
        startContinueTask();

        Reference<Handler> ref = new WeakReference<>(uiHandler);
        OldDeviceMsgRegistry.getInstance().setHandler(ref.get());
    }

    public final void reportOobeBleEntryTask() {
        BiTranUtil.reportOobeBleEntry(this);
    }

    /**
     * True when the user asked for a Wi-Fi list, or, failing that, when the manual dialog is up
     * and the no-Wi-Fi dialog is not. handleManualDialogDismiss acts only then.
     */
    public final boolean isDialogStateOk() {
        if (!isNoWifiDialogShown) {
            HwDialogInterface manualDialog = manualConnectDialog;
            if (manualDialog != null && manualDialog.isShowing()) {
                HwDialogInterface noWifi = noWifiDialog;
                if (noWifi == null || !noWifi.isShowing()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The continue dialog appears only when every breakpoint check passes: the last task has not
     * timed out, the clone and media-cache versions are current, a last session exists, its media
     * files are done, and the new phone's info matches that session. Otherwise the run starts
     * fresh through the app-lock check.
     */
    public final void checkUncompleteTask(CloneProtDataDefine.UncompleteTaskInfo info) {
        Logger2.infoArgs(TAG, "Process message incomplete task, ", info.convertToJson());
        boolean result = BreakpointManager.getInstance().isLastTaskOverTime();
        if (!result && BreakpointManager.getInstance().isCloneVersionCurrent() && BreakpointManager.getInstance().isMediaCacheVersionCurrent() && BreakpointManager.getInstance().getLastSession() != null && BreakpointManager.getInstance().isMediaFileDone() && info.hasUncompleteTaskInfo(BreakpointManager.getInstance().getLastSession())) {
            dismissWaitDialog();
            showContinueTaskDialog(info);
        } else {
            startAppLockCheck();
        }
    }

    /**
     * The dialog flag is cleared even when there is no saved task. PrepareCloneItemsThread
     * rebuilds the items on its own thread and reports to uiHandler, while a cancelable wait
     * dialog covers the screen.
     */
    public final void startContinueTask() {
        setShowingContinueTaskDialog(this, false);
        if (uncompleteTaskInfo == null) {
            return;
        }

        String[] taskArray = uncompleteTaskInfo.getUncompleteTasks();

        Thread thread = new ScanQrCodeBaseActivity.PrepareCloneItemsThread(taskArray, uiHandler);
        thread.start();

        String title = getResources().getString(R.string.is_prepare_data);

        showCancelableWaitDialog(title, true);
    }

    /**
     * Only the dialog flag is restored. A null bundle, as on a first launch, keeps the field's
     * default of true.
     */
    public final void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Logger2.info(TAG, "load form instance");
            this.isShowingDialog = savedInstanceState.getBoolean("isShowing", false);
        }
    }

    /**
     * Both SMS module names count as SMS. countSmsItems and addItemFromMap use this to group them
     * under one SMS row.
     */
    public final boolean isSmsType(String type) {
        return "sms".equals(type) || "chatSms".equals(type);
    }

    /**
     * Photo and video count as gallery modules only when media is separated. Without that, they
     * appear as ordinary module rows.
     */
    public final boolean isPhotoOrVideoType(String type) {
        return ("photo".equals(type) || "video".equals(type)) && DataCache.getInstance().isMediaSeparated();
    }

    /**
     * Reuses the connectFailDialog field, so any dialog already in it is dismissed first. OK
     * reports a cancel only after a hotspot connection was attempted, restores the network on a
     * worker thread that later finishes the activity, and stops USB. Cancel only closes the
     * dialog.
     */
    public final void showScanQuitDialog() {
        Logger2.info(TAG, "Show scan quit dialog.");

        if (this.connectFailDialog != null) {
            dismissDialog(getDialog(connectFailDialog));
            connectFailDialog = null;
        }

        this.connectFailDialog = WidgetBuilder.createDialog(this);
        String message = getResources().getString(R.string.cancel_alart_tips);
        UiUtil.setDialogMessage(connectFailDialog, this, message);
        String positive = getResources().getString(R.string.btn_ok);
        connectFailDialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean isWifiScan = isScanningWifi(ScanQrCodeActivity.this);
                if (isWifiScan) {
                    BiTranUtil.reportCancel(ScanQrCodeActivity.this, getPeerId(ScanQrCodeActivity.this));
                }
                String waitingDiaMsg = getResources().getString(R.string.restoreing_net_settings);
                showWaitDialog(waitingDiaMsg);
                Logger2.info(TAG, " post mRestoreWifiRunnable");
                // restoreWifi and stopOldDevice run off the main thread. Only the final
                // MSG_EXIT_ACTIVITY returns to it, through ActivityHandler.
                Runnable restoreWifiRunnable = new ScanQrCodeActivity.RestoreWifiRunnable();
                Thread thread2 = new Thread(restoreWifiRunnable, "restoreWifiThread");
                thread2.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        Logger2.error(TAG, "restoreWifi Thread is error");
                    }
                });
                thread2.start();
                ScanQrCodeActivity.this.finishCloneAndReport();
                UsbUtil.stop();
            }
        });
        connectFailDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (connectFailDialog != null) {
                    dismissDialog(ScanQrCodeActivity.this, buildDialog(ScanQrCodeActivity.this, connectFailDialog));
                    ScanQrCodeActivity.this.connectFailDialog = null;
                }
            }
        });
        connectFailDialog.setCancelable(false);
        showDialogIfActive(getDialog(connectFailDialog));
    }

    public static void dismissDialog(ScanQrCodeActivity activity, Dialog dialog) {
        activity.dismissDialog(dialog);
    }

    /**
     * Called from onDestroy. It does nothing outside the OOBE role, and otherwise stops the BLE
     * service. The BLE, P2P and encrypted-socket state is torn down only when the flow is not
     * moving on to data selection, because the transfer screens keep using those links.
     */
    public final void handleOobeExit(boolean isOldPhoneRole2) {
        if (!isOldPhoneRole2) {
            return;
        }

        BleServiceHelper.getInstance().stopService();

        if (!isDataSelectNext) {
            BleClientManager.getInstance().disconnect();
            CloneClientWifiP2pManager.getInstance().disconnect();

            UpperEncryptManager.getInstance().setEncryptSocket(false);
            BleServiceHelper.getInstance().setBleConnected(false);
        }
    }

    /**
     * Returns at once when the preview is already visible, so repeated calls are harmless.
     * Otherwise it removes content padding, restores immersive bars, shows the preview and frame,
     * hides the wait layout and stops both animations with 103.
     */
    public final void restoreScanCodeDisplay() {
        Logger2.info(TAG, "restoreScanCodeDisplay");
        if (previewView.getVisibility() == View.VISIBLE) {
            return;
        }

        this.statusImage.setVisibility(View.VISIBLE);
        ViewGroup contentLayout = (ViewGroup) findViewById(android.R.id.content);
        if (null != contentLayout && contentLayout.getChildAt(0) != null) {
            contentLayout.setPadding(0, 0, 0, 0);
        }
        setSystemBarImmersive();
        this.previewView.setVisibility(View.VISIBLE);
        this.scanFrameView.setVisibility(View.VISIBLE);
        this.connectWaitLayout.setVisibility(View.GONE);
        activityHandler.sendEmptyMessage(103);
    }

    /**
     * class ViewLoadRunnable.
     */
    public class ViewLoadRunnable implements Runnable {

        /**
         * Posted to mainLayout from onResume, so it runs after the view is laid out. Opening Wi-Fi
         * happens on "openWifiThread", and the request flag is cleared so later resumes do nothing
         * unless dialog 555 sets it again.
         */
        @Override
        public void run() {
            Logger2.info("ScanQrCodeActivity", "ViewLoadRunnable view load finish");
            Runnable openWifiRunnable = new ScanQrCodeActivity.OpenWifiRunnable();
            Thread thread = new Thread(openWifiRunnable, "openWifiThread");
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Logger2.error(TAG, "openWifi Thread is error");
                }
            });
            thread.start();
            SpaceCache.getInstance().setRequestOpenWifi(false);
        }
    }

    /**
     * class UncompleteTaskAdapter.
     */
    public class UncompleteTaskAdapter extends ArrayAdapter<ScanQrCodeActivity.ListItem> {

        public int layoutId;

        public ScanQrCodeActivity.ListItem[] items;

        /**
         * The adapter keeps its own copy of the rows. getCount reads it and returns 0 for a null
         * array.
         */
        public UncompleteTaskAdapter(Context context, int textViewResourceId, ScanQrCodeActivity.ListItem[] objects) {
            super(context, textViewResourceId, objects);
            layoutId = textViewResourceId;
            items = objects;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.length;
            }

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated each time and convertView is ignored.
            // createUncompleteTaskView also calls this without a parent list to measure rows.
            View view = ScanQrCodeActivity.this.getLayoutInflater().inflate(layoutId, null);
            ScanQrCodeActivity.ListItem item = getItem(position);
            if (item != null) {
                TextView title = (TextView) ViewUtils.findChildView(view, R.id.title);
                LinearLayout dialogLine = (LinearLayout) ViewUtils.findChildView(view, R.id.dialog_line);
                TextView uncompleteItems = (TextView) ViewUtils.findChildView(view, R.id.module_num);
                title.setText(item.title);
                // A positive count uses the plural string, so count 3 reads as three undone items
                // in the formatted locale digits. A count of 0 shows the generic unfinished text.
                if (item.count > 0) {
                    Resources res = ScanQrCodeActivity.this.getResources();
                    int count = item.count;
                    String uncompleteItem = res.getQuantityString(R.plurals.clone_one_undone_items_new, count,
                            FormatUtils.formatNumber(count));
                    uncompleteItems.setText(uncompleteItem);
                } else {
                    uncompleteItems.setText(ScanQrCodeActivity.this.getString(R.string.unfinish_text));
                }
                // The divider is hidden on the last row only. With 3 rows, position 2 has no line
                // under it.
                if (position == getCount() - 1) {
                    dialogLine.setVisibility(View.GONE);
                } else {
                    dialogLine.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    /**
     * class RestoreWifiRunnable.
     */
    public class RestoreWifiRunnable implements Runnable {

        /**
         * Restoring Wi-Fi, resetting network state and stopping the old device run in order on the
         * caller's thread. The exit message is posted only after all three return.
         */
        @Override
        public void run() {
            Logger2.info("ScanQrCodeActivity", "RestoreWifiRunnable run");
            WifiHotspotManager.restoreWifi();
            ScanQrCodeActivity.this.resetNetworkState();
            OldDeviceLogic.getInstance().stopOldDevice();
            Logger2.info("ScanQrCodeActivity", " stopOldDevice");
            if (getActivityHandler(ScanQrCodeActivity.this) != null) {
                getActivityHandler(ScanQrCodeActivity.this).sendEmptyMessage(MSG_EXIT_ACTIVITY);
            }
        }
    }

    /**
     * Nearby negotiation starts only when BLUETOOTH_SCAN is granted. The hotspot connection is
     * scheduled 3000 ms later in every case, so it runs even without negotiation.
     */
    @Override
    public void connectWithSession(String sessionKey) {
        Logger2.info(TAG, "startNegotiate");
        if (RuntimePermissionUtils.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED) {
            NearbyNegotiateManager.getInstance().negotiate(sessionKey);
        }
        uiHandler.sendEmptyMessageDelayed(MSG_START_CONNECT_WIFI, 3000L);
    }

    /**
     * Marks the screen password as checked before branching. A non-null confirm intent on a retry
     * resumes the task directly. On a first pass, the confirmation starts under
     * REQUEST_CODE_UNCOMPLETE_TASK. A null intent goes straight to new-phone verification.
     */
    public void checkScreenPasswordAndStart() {
        Intent intent = PasswordUtils.createConfirmIntent(PasswordUtils.getKeyguardManager(BackupAppManager.getInstance().getApplication()), UiUtil.isAndroidPOrLater());

        DataCache.getInstance().setScreenPasswordChecked(true);
        if (intent != null) {
            boolean isRetry = DataCache.getInstance().isRetry();
            if (isRetry) {
                startContinueTask();
            } else {
                SafeActivityUtils.startActivityForResultSafely(this, intent, REQUEST_CODE_UNCOMPLETE_TASK, "ScanQrCodeActivity");
            }
            Logger2.info("ScanQrCodeActivity", "no screen password");
        } else {
            startNewPhoneVerify();
        }
    }

    /**
     * The lock checks run on a named worker thread. An uncaught exception there is logged and
     * stops the thread, and no other handling follows.
     */
    public final void startAppLockCheck() {
        Thread thread = new Thread(checkAppLockRunnable, "appLockCheckThread");
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Logger2.error(TAG, "appLockCheck Thread is error");
            }
        });
        thread.start();
    }

    /**
     * Stops whichever FTP side is active: the server with notice 2 to the peer, or the client with
     * "usercancel". Either way it marks the sync finished. A manager that is neither only logs.
     * The old device is stopped in every case.
     */
    @Override
    public void onSecondaryTextChanged(String text) {
        Logger2.info(TAG, "Do when sd card state change.");
        if (oldPhoneSyncManager.isServer()) {
            oldPhoneSyncManager.stopFtpServer();
            oldPhoneSyncManager.cancelServerProgress();
            CloneProtOldPhoneAgent.getInstance().getFtpServerNotice(2);
            QuavaLixManager.setFinished(true);
            oldPhoneSyncManager.resetSyncState();
        } else if (oldPhoneSyncManager.isClient()) {
            oldPhoneSyncManager.stopFtpClient();
            oldPhoneSyncManager.cancelClientProgress();
            oldPhoneSyncManager.resetSyncState();
            CloneProtOldPhoneAgent.getInstance().getFtpClientProgress("usercancel");
            QuavaLixManager.setFinished(true);
        } else {
            Logger2.info(TAG, "doWithSdCardStateChange oldQuavaLixManager type error");
        }
        OldDeviceLogic.getInstance().stopOldDevice();
    }

    /**
     * Message 2140 stops only the client side and resets sync state. The FTP server, if running,
     * is left as it is.
     */
    public final void resetFtpState() {
        oldPhoneSyncManager.stopFtpClient();
        oldPhoneSyncManager.cancelClientProgress();
        oldPhoneSyncManager.resetSyncState();
    }

    /**
     * Each app is followed by ";", trailing one included, so ["a", "b"] is stored as "a;b;" under
     * "locked_apps" in "config_info". The caller checks that lockedApps is non-null.
     */
    public final void saveLockedApps() {
        StringBuffer sb = new StringBuffer();

        String separator = ";";

        for (String app : lockedApps) {
            sb.append(app);
            sb.append(separator);
        }

        String userdata = "config_info";

        ConfigPreferences config = new ConfigPreferences(this, userdata);
        String key = "locked_apps";
        config.putString(key, sb.toString());
    }

    /**
     * A single space rather than an empty string, so the action bar title reads as blank.
     */
    @Override
    public String getCustomTitle() {
        return " ";
    }

    /**
     * The clone type is "0" when the QR parameters carry BR_MAC and "1" otherwise, and it is only
     * reported. Mirror mode takes the password from the USB device serial and otherwise from the
     * connect cache. startTime and the attempt count are updated before connecting.
     */
    @Override
    public void connectToWifi() {
        Logger2.info("ScanQrCodeActivity", "startConnectWifi!");
        BleUtils.prepareConnect(this);
        ConnectDataCache.getInstance().clearConnectInfo();
        this.wifiScanning = true;
        String ssid = ConnectDataCache.getInstance().getConnectSsid();
        this.peerId = stripPercentSuffix(ssid);
        String cloneType;
        boolean isWifiCloneType = this.intentParams.containsKey("BR_MAC");
        if (isWifiCloneType) {
            cloneType = "0";
        } else {
            cloneType = "1";
        }
        Logger2.infoArgs(TAG, "new phone clone type is ", cloneType);
        BiTranUtil.reportConnectStart(this, this.peerId, cloneType);
        this.startTime = System.currentTimeMillis();
        OldDeviceLogic.getInstance().increaseContinuousConnectTimes();
        String password;
        if (DataCache.getInstance().isMirrorEnabled()) {
            password = DeviceSerial.getInstance().getUsbPassword();
        } else {
            password = ConnectDataCache.getInstance().getConnectPassword();
        }
        OldDeviceLogic.getInstance().connectWifiHotspot(uiHandler, ssid, password);
    }

    /**
     * Used only outside mirror mode, where initViews takes its place. scanBoxLayout and
     * scanTipsLayout point at the same view. The order matters: reconnectButton is found before
     * initManualConnectTip sets its listener, and connectSuccessLayout before
     * showConnectSuccessIcon hides it.
     */
    public final void initScanViews() {
        VfsManager.setVfsAvailable(false);
        DataCache.getInstance().setSharedFolderEnabled(false);
        this.scanTipsLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_conn_scan);
        scanBoxLayout = scanTipsLayout;
        this.scanTipsLayout.setBackground(new ScanBackgroundDrawable());
        this.connectWaitLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.ll_conn_wait);
        this.primaryToolbar = (Toolbar) ViewUtils.findActivityView(this, R.id.scan_connect_hwToolBar);
        this.secondaryToolbar = (Toolbar) ViewUtils.findActivityView(this, R.id.conn_fail_hwToolBar);
        this.tertiaryToolbar = (Toolbar) ViewUtils.findActivityView(this, R.id.conn_success_hwToolBar);
        this.titleText = (TextView) ViewUtils.findActivityView(this, R.id.toolBar_title);
        this.connectFailTitle = (TextView) ViewUtils.findActivityView(this, R.id.conn_fail_toolBar_title);
        this.connectSuccessTitle = (TextView) ViewUtils.findActivityView(this, R.id.conn_success_toolBar_title);
        this.twoPhoneImage = (ImageView) ViewUtils.findActivityView(this, R.id.img_two_phone);
        BaseActivity.setImageMirroring(this.twoPhoneImage);
        this.waitLeftImage = (ImageView) ViewUtils.findActivityView(this, R.id.image_conn_wait_left);
        this.waitRightImage = (ImageView) ViewUtils.findActivityView(this, R.id.image_conn_wait_right);
        int arrayId = R.array.loading_image;
        // Both phone images share one frame array. The same numeric argument of 35 is passed to
        // each LoadingAnimation.
        this.leftLoadingAnim = new LoadingAnimation(this, this.waitLeftImage, arrayId, 35);
        this.rightLoadingAnim = new LoadingAnimation(this, this.waitRightImage, arrayId, 35);
        this.scanFrameView = (ImageView) ViewUtils.findActivityView(this, R.id.scanframe_view);
        adjustScanFrame(this.scanFrameView);
        initScanAnimation();
        this.previewView = (SurfaceView) ViewUtils.findActivityView(this, R.id.preview_view);
        this.mainLayout = (FrameLayout) ViewUtils.findActivityView(this, R.id.mainlayout);
        this.connectFailLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.ll_conn_fail);
        this.connectSuccessLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.ll_conn_success);
        this.cancelHwidButton = (HwButton) ViewUtils.findActivityView(this, R.id.btn_cancel_hwid);
        this.cancelHwidButton.setOnClickListener(this);
        this.statusImage = (ImageView) ViewUtils.findActivityView(this, R.id.tv_qrcode_title);
        this.statusImage.setVisibility(View.VISIBLE);
        this.statusImage.setOnClickListener(this);
        this.manualConnectMessage = (TextView) ViewUtils.findActivityView(this, R.id.clone_manual_connect_message);
        this.reconnectButton = (HwButton) ViewUtils.findActivityView(this, R.id.btn_reconnect);
        initManualConnectTip();
        showConnectSuccessIcon();
        this.reconnectLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.layout_reconnect);
        this.manualConnectLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.layout_manual_connect);
        this.manualConnectButton = (HwButton) ViewUtils.findActivityView(this, R.id.btn_manual_connect);
        this.manualConnectButton.setOnClickListener(new ScanQrCodeActivity.ManualConnectClickListener());
        this.cancelLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.cancel_layout);
        this.isShowQuickSend = false;
        adjustAppBarMarginTop();
        adjustButtonMarginBottom();
        adjustQrTipsMargin();
        syncScanFrameHeight();
        setupSecondaryActionBar();
        initBleActionBar(this);
        adjustTextFontScale(this);
    }

    /**
     * Needs primaryToolbar and secondaryToolbar already set. On a device failing both of
     * BackupUtils's brand checks, those toolbars are hidden and the substitute action-bar layouts
     * are shown.
     */
    public final void initBleActionBar(Activity activity) {
        if (activity == null) {
            return;
        }
        nonHwActionBarLayout = (LinearLayout) ViewUtils.findActivityView(activity, R.id.Non_hw_action_bar_ll);
        nonHwFailActionBarLayout = (LinearLayout) ViewUtils.findActivityView(activity, R.id.Non_hw_fail_action_bar_ll);
        nonHwActionBarIcon = (ImageView) ViewUtils.findActivityView(activity, R.id.Non_hw_action_bar);
        nonHwFailActionBarIcon = (ImageView) ViewUtils.findActivityView(activity, R.id.Non_hw_fail_action_bar);
        nonHwActionBarIcon.setOnClickListener(this);
        nonHwFailActionBarIcon.setOnClickListener(this);
        if (!BackupUtils.isHuaweiDevice(BackupAppManager.getInstance().getApplication()) && !BackupUtils.isHonorDevice()) {
            primaryToolbar.setVisibility(View.GONE);
            secondaryToolbar.setVisibility(View.GONE);
            nonHwActionBarLayout.setVisibility(View.VISIBLE);
            nonHwFailActionBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message 1815 resets the sync notification and shows it again with the receiving title.
     */
    public final void showReceivingNotice() {
        oldPhoneSyncManager.resetNotification();
        String noticeString = getResources().getString(R.string.clone_receiving_noti);
        oldPhoneSyncManager.setNotificationTitle(noticeString);
        oldPhoneSyncManager.showNotification();
    }

    /**
     * Lowers the shared clone counter that onCreate raised before the normal finish.
     */
    @Override
    public void finish() {
        ScanQrCodeBaseActivity.decrementCloneCount();
        super.finish();
    }

    /**
     * Runs on an empty scan result while isDialogStateOk holds. Inside the scan window the manual
     * list gives way to the no-Wi-Fi dialog. Otherwise a new scan starts unless one is already
     * loading.
     */
    public final void handleManualDialogDismiss() {
        if (isDialogStateOk()) {
            dismissDialog(getDialog(manualConnectDialog));
            if (shouldShowNoWifiDialog()) {
                this.isNoWifiDialogShown = false;
                dismissWaitDialog();
                showNoWifiFindDialog();
            } else if (!isWifiListLoading) {
                startWifiScan();
            }
        }
    }

    /**
     * The title is set only when non-empty. The single negative button goes to reconnectListener,
     * and the dialog cannot be cancelled with back.
     */
    public final void showReconnectDialog(String title, String message, String button) {
        Logger2.info(TAG, "Show reconnect dialog.");

        this.reconnectDialog = WidgetBuilder.createDialog(this);
        if (!TextUtils.isEmpty(title)) {
            reconnectDialog.setTitle(title);
        }
        reconnectDialog.setMessage(message);
        reconnectDialog.setNegativeButton(button, reconnectListener);
        reconnectDialog.setCancelable(false);
        showDialogIfActive(getDialog(reconnectDialog));
    }

    /**
     * Any DialogHelper dialog is dismissed first, and nothing is shown once finishing. The
     * positive button of dialog 508 finishes this activity and starts a fresh copy. Before Android
     * P the message is wrapped by UiUtil first.
     */
    public final void showTipDialog(String title, String message, String positive) {
        DialogHelper.dismissDialog(this);
        if (isFinishing()) {
            return;
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ScanQrCodeActivity.this.finish();
                Intent intent = new Intent(ScanQrCodeActivity.this, ScanQrCodeActivity.class);
                SafeActivityUtils.startActivitySafely(ScanQrCodeActivity.this, intent, "ScanQrCodeActivity");
            }
        };
        StorageNoticeCallback cb = new StorageNoticeCallback(runnable);
        if (UiUtil.isAndroidPOrLater()) {
            DialogHelper.showMessageDialogWithText(this, title, message, positive, null, cb, 508, false, false);
        } else {
            String msg = UiUtil.wrapDialogMessage(this, message);
            DialogHelper.showMessageDialogWithText(this, title, msg, positive, null, cb, 508, false, false);
        }
    }

    /**
     * Verification runs only when the new phone supports it and it is enabled. Then the grid
     * selection screen opens in continue mode with request code 34, and its result goes to
     * handleVerifyResult. Otherwise the task resumes now.
     */
    public final void startNewPhoneVerify() {
        if (DataCache.getInstance().isSupportNewPhoneVerify() && DataCache.getInstance().isNewPhoneVerifyEnabled()) {
            DataCache.getInstance().setNewPhoneVerifying(true);
            CloneProtOldPhoneAgent.getInstance().requestStartNewPhoneVerify();
            Intent intent = new Intent(this, OldPhoneGridSelectDataActivity.class);
            intent.putExtra("continue_migration", true);
            SafeActivityUtils.startActivityForResultSafely(this, intent, 34, "ScanQrCodeActivity");
        } else {
            startContinueTask();
        }
    }

    /**
     * Result 524 starts from the module's count, with at least 1. Separated photo or video modules
     * then add count minus unfinishedModuleSize. For a photo module with result 524 and count 40,
     * called with 0, the total is 40 + (40 - 0) = 80.
     */
    public final int calcUnfinishedCount(String moduleType, int unfinishedModuleSize, int result) {
        int moduleUndone = 0;
        if (result == 524) {
            moduleUndone = BreakpointManager.getInstance().getModuleCount(moduleType);
            if (moduleUndone == 0) {
                moduleUndone++;
            }
        }

        if (isPhotoOrVideoType(moduleType)) {
            int moduleCount = BreakpointManager.getInstance().getModuleCount(moduleType);
            moduleUndone += moduleCount - unfinishedModuleSize;
        }
        return moduleUndone;
    }

    /**
     * UiHandler.
     */
    public class UiHandler extends Handler {
        /**
         * Runs on the looper of the thread that built the activity, the main thread. The chain
         * stops at the first handler that returns true, and dispatchUiMessage gets whatever is
         * left.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Logger2.infoArgs(TAG, "uiHandler message : ", msg.what);

            if (delegateFirstMessage(ScanQrCodeActivity.this, msg)) {
                return;
            }

            if (delegateSecondMessage(ScanQrCodeActivity.this, msg)) {
                return;
            }

            delegateThirdMessage(ScanQrCodeActivity.this, msg);
        }
    }

    /**
     * Zero for non-SMS modules. With unfinishedModuleSize 0, as buildUncompleteItems passes, an
     * SMS module of 25 items adds 25.
     */
    public final int countSmsItems(String moduleType, int unfinishedModuleSize) {
        if (isSmsType(moduleType)) {
            int moduleCount = BreakpointManager.getInstance().getModuleCount(moduleType);
            return moduleCount - unfinishedModuleSize;
        }
        return 0;
    }

    /**
     * All five keys are always present, so the unboxing in addCategoryItems never meets a missing
     * entry.
     */
    public final HashMap<String, Integer> buildCountMap(int appUndone, int otherUndone, int smsUndone, int galleryUndone, int recorderUndone) {
        HashMap<String, Integer> map = new HashMap<>();
        final String keyApp = "app";
        map.put(keyApp, appUndone);
        final String keyOther = "other";
        map.put(keyOther, otherUndone);
        final String keySms = "sms";
        map.put(keySms, smsUndone);
        final String keyRecorder = "recorder";
        map.put(keyRecorder, recorderUndone);
        final String keyGallery = "gallery";
        map.put(keyGallery, galleryUndone);
        return map;
    }

    /**
     * Skips modules missing from the display map, SMS and separated media, since those are
     * gathered into category rows. The title comes from the string id at index 0. For a module of
     * 12 items with undone 0, the row shows 12. A size of 0 gives count 0 and the generic
     * unfinished text.
     */
    public final void addItemFromMap(List<ScanQrCodeActivity.ListItem> items, Map<String, Integer[]> displayMap, String moduleType, int undone) {
        if (!displayMap.containsKey(moduleType) || "sms".equals(moduleType) || isPhotoOrVideoType(moduleType)) {
            return;
        }

        Integer[] moduleInfo = displayMap.get(moduleType);
        int moduleSize = BreakpointManager.getInstance().getModuleCount(moduleType);
        ScanQrCodeActivity.ListItem item = new ScanQrCodeActivity.ListItem();
        item.title = getString(moduleInfo[0]);
        if (moduleSize > undone) {
            item.count = moduleSize - undone;
        } else {
            item.count = 0;
        }
        items.add(item);
    }

    /**
     * Rows are added in a fixed order: recorder, SMS, system data, apps, gallery. Categories with
     * a zero count get no row.
     */
    public final void addCategoryItems(List<ScanQrCodeActivity.ListItem> items, HashMap<String, Integer> counts) {
        final String keyRecorder = "recorder";
        int recorderCount = counts.get(keyRecorder);
        if (recorderCount > 0) {
            ScanQrCodeActivity.ListItem item = new ScanQrCodeActivity.ListItem();
            item.title = getString(R.string.record);
            item.count = recorderCount;
            items.add(item);
        }

        final String keySms = "sms";
        int smsCount = counts.get(keySms);
        if (smsCount > 0) {
            ScanQrCodeActivity.ListItem item = new ScanQrCodeActivity.ListItem();
            item.title = getString(R.string.sms);
            item.count = smsCount;
            items.add(item);
        }

        final String keyOther = "other";
        int otherCount = counts.get(keyOther);
        if (otherCount > 0) {
            ScanQrCodeActivity.ListItem item = new ScanQrCodeActivity.ListItem();
            item.title = getString(R.string.clone_system_data_group_optimization);
            item.count = otherCount;
            items.add(item);
        }

        final String keyApp = "app";
        int appCount = counts.get(keyApp);
        if (appCount > 0) {
            ScanQrCodeActivity.ListItem item = new ScanQrCodeActivity.ListItem();
            item.title = ClickUtils.getAppsTitle(this);
            item.count = appCount;
            items.add(item);
        }

        final String keyGallery = "gallery";
        int galleryCount = counts.get(keyGallery);
        if (galleryCount > 0) {
            ScanQrCodeActivity.ListItem item = new ScanQrCodeActivity.ListItem();
            item.title = getString(R.string.item_gallery);
            item.count = galleryCount;
            items.add(item);
        }
    }

    /**
     * Builds the rows in two passes. Each module first gets its own row where the display map has
     * one. Then the grouped totals from breakpoint counts become category rows after those, so the
     * list shows per-module rows first.
     */
    public final ScanQrCodeActivity.ListItem[] buildUncompleteItems(CloneProtDataDefine.UncompleteTaskInfo taskInfo) {
        Logger2.info(TAG, "Get incomplete list items.");

        List<ScanQrCodeActivity.ListItem> results = new ArrayList<>();
        Map<String, Integer[]> displayMap = SpaceCache.getInstance().getAllModuleMap();
        String[] uncompleteTasks = taskInfo.getUncompleteTasks();
        int appUndone = 0;
        int otherUndone = 0;
        int smsUndone = 0;
        int galleryUndone = 0;
        int recorderUndone = 0;

        for (String moduleType : uncompleteTasks) {
            // Only the text before "#" names the module, so "photo#1" becomes "photo". A bare "#"
            // splits to an empty array and gives "".
            if (moduleType.contains("#")) {
                String[] uncompleteNames = moduleType.split("#");
                if (uncompleteNames.length > 0) {
                    moduleType = uncompleteNames[0];
                } else {
                    moduleType = "";
                }
            }

            if (isSdCardModule(moduleType)) {
                continue;
            }

            addItemFromMap(results, displayMap, moduleType, 0);
            int result = BreakpointManager.getInstance().getCompletedCount(moduleType);
            // Completion codes 507 and 508 each add one to the app and system totals. 523 adds the
            // module's full count to the recorder total. Other codes add nothing here, and 524 is
            // counted in calcUnfinishedCount.
            switch (result) {
                case 507:
                    appUndone++;
                    break;
                case 508:
                    otherUndone++;
                    break;
                case 523:
                    recorderUndone += BreakpointManager.getInstance().getModuleCount(moduleType);
                    break;
                default:
                    break;
            }

            galleryUndone += calcUnfinishedCount(moduleType, 0, result);

            smsUndone += countSmsItems(moduleType, 0);
        }
        HashMap<String, Integer> counts = buildCountMap(appUndone, otherUndone, smsUndone, galleryUndone, recorderUndone);
        addCategoryItems(results, counts);
        ScanQrCodeActivity.ListItem[] listItems = results.toArray(new ScanQrCodeActivity.ListItem[0]);
        return listItems;
    }

    /**
     * class ContinueTaskNegativeListener.
     */
    public class ContinueTaskNegativeListener implements DialogInterface.OnClickListener {

        /**
         * The task info is accepted but not kept, since declining needs nothing from it.
         */
        public ContinueTaskNegativeListener(CloneProtDataDefine.UncompleteTaskInfo taskInfo) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Logger2.info(TAG, "ShowContinueTaskNegative onClick");
            setShowingContinueTaskDialog(ScanQrCodeActivity.this, false);
            BreakpointManager.getInstance().clearBreakpointData();
            triggerAppLockCheck(ScanQrCodeActivity.this);
        }
    }

    /**
     * class ContinueTaskPositiveListener.
     */
    public class ContinueTaskPositiveListener implements DialogInterface.OnClickListener {

        public CloneProtDataDefine.UncompleteTaskInfo taskInfo;

        public ContinueTaskPositiveListener(CloneProtDataDefine.UncompleteTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        /**
         * Sets the pending-resume flag so the next storage answer (2146) goes to
         * continueMigrationClone while no retry is flagged. Summing each module's remaining size
         * records the continue size before the storage query.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Logger2.info(TAG, "ShowContinueTaskPositive onClick");
            DataCache.getInstance().setPendingResume(true);
            if (this.taskInfo != null) {
                long totalSize = 0L;
                for (String moduleName : this.taskInfo.getUncompleteTasks()) {
                    totalSize += BreakpointManager.getInstance().getUnCompleteItemSize(moduleName);
                }
                Logger2.info(TAG, "ShowContinueTaskPositive totalSize is " + totalSize);
                DataCache.getInstance().setContinueTaskSize(totalSize);
            }
            CloneProtOldPhoneAgent.getInstance().queryStorageAvailable();
        }
    }

    /**
     * The mirror-mode screen. It finds the wait, fail and success views, hides the scan, fail and
     * "know" layouts and shows the USB wait state. It must run before showUsbConnectWait, which
     * uses versionTip and newDevicesTip.
     */
    public final void initViews() {
        VfsManager.setVfsAvailable(false);
        DataCache.getInstance().setSharedFolderEnabled(false);
        connectWaitLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.ll_conn_wait);
        primaryToolbar = (Toolbar) ViewUtils.findActivityView(this, R.id.scan_connect_hwToolBar);
        secondaryToolbar = (Toolbar) ViewUtils.findActivityView(this, R.id.conn_fail_hwToolBar);
        titleText = (TextView) ViewUtils.findActivityView(this, R.id.toolBar_title);
        connectFailTitle = (TextView) ViewUtils.findActivityView(this, R.id.conn_fail_toolBar_title);
        versionTip = (TextView) ViewUtils.findActivityView(this, R.id.version_tip);
        newDevicesTip = (TextView) ViewUtils.findActivityView(this, R.id.tv_new_devices_tip);
        TextView cancelButton = (HwButton) ViewUtils.findActivityView(this, R.id.btn_conn_wait_cancel);
        TextView knowButton = (HwButton) ViewUtils.findActivityView(this, R.id.btn_conn_know);
        cancelButton.setOnClickListener(this);
        knowButton.setOnClickListener(this);
        twoPhoneImage = (ImageView) ViewUtils.findActivityView(this, R.id.img_two_phone);
        BaseActivity.setImageMirroring(twoPhoneImage);
        mainLayout = (FrameLayout) ViewUtils.findActivityView(this, R.id.mainlayout);
        cancelLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.cancel_layout);
        tertiaryToolbar = (Toolbar) ViewUtils.findActivityView(this, R.id.conn_success_hwToolBar);
        connectSuccessTitle = (TextView) ViewUtils.findActivityView(this, R.id.conn_success_toolBar_title);
        connectSuccessLayout = (RelativeLayout) ViewUtils.findActivityView(this, R.id.ll_conn_success);
        cancelHwidButton = (HwButton) ViewUtils.findActivityView(this, R.id.btn_cancel_hwid);
        cancelHwidButton.setOnClickListener(this);
        showConnectSuccessIcon();
        ViewUtils.findActivityView(this, R.id.ll_conn_scan).setVisibility(View.GONE);
        ViewUtils.findActivityView(this, R.id.ll_conn_fail).setVisibility(View.GONE);
        ViewUtils.findActivityView(this, R.id.know_layout).setVisibility(View.GONE);
        setupSecondaryActionBar();
        showUsbConnectWait();
        initBleActionBar(this);
        adjustTextFontScale(this);
    }

    /**
     * Registers the wallet module task before the query is sent, so the answer has a module to
     * attach to.
     */
    public final void notifyWalletQuery() {
        ModuleTaskManager.getInstance().addModule("WalletCard");
        WalletCardUtil.init(this);
        Bundle bundle = new Bundle();
        WalletCardUtil.call(this, "wallet_to_clone", "queryHmosWalletDevice", bundle, "");
        Logger2.error(TAG, "begin notify wallet query device info");
    }

    /**
     * connect tips dialog
     */
    public final void showConnectAnomalyDialog() {
        // Message 2336 opens the tip dialog, whose button restarts the scanner so a fresh code can
        // be scanned.
        String header = getResources().getString(R.string.clone_connect_anomalies_title);
        String messageIn = getResources().getString(R.string.clone_refresh_qrcode);
        String messageOut = getResources().getString(R.string.know_btn);
        showTipDialog(header, messageIn, messageOut);
    }

    /**
     * The order of checks matters. Account login is claimed first, then 102, then lock
     * authentication (110), verification (34), the screen-lock confirmation (32) and 100. Any path
     * that does not return here ends in jumpToDataSelect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.infoArgs(TAG, "requestCode:", requestCode, ";resultCode:", resultCode);

        if (handleAccountLoginResult(requestCode, resultCode)) {
            return;
        }

        if (requestCode == 102) {
            handleContinueMigrate();
            return;
        }

        // A rejected lock authentication with a known list saves the list and still continues.
        // RESULT_OK or a null list falls into the else branch, logs, and also continues.
        if (requestCode == 110 && resultCode != Activity.RESULT_OK && lockedApps != null) {
            saveLockedApps();
        } else {
            if (requestCode == 34) {
                handleVerifyResult(data);
                return;
            }

            if (requestCode == REQUEST_CODE_UNCOMPLETE_TASK) {
                handleContinueDialogResult(resultCode);
                return;
            }

            if (requestCode == 100) {
                return;
            }

            Logger2.debug(TAG, "this branch can not execute");
        }

        jumpToDataSelect();
    }

    /**
     * show unable connect view in usb mode
     */
    public final void showUsbUnableConnectionView() {
        // Turns the wait layout into its failure form for USB: cancel becomes "know", the tip is
        // hidden and the title and image change, followed by the connect-fail tips.
        ViewUtils.findActivityView(this, R.id.cancel_layout).setVisibility(View.GONE);
        this.knowLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.know_layout);
        this.knowLayout.setVisibility(View.VISIBLE);
        final int buttonId = R.id.btn_conn_know;
        this.newDevicesTip.setVisibility(View.GONE);
        TextView button = (HwButton) ViewUtils.findActivityView(this, buttonId);
        if (button != null) {
            button.setOnClickListener(this);
        }
        this.titleText.setText(R.string.unable_connection);
        this.twoPhoneImage.setImageResource(R.drawable.ic_connect_usb_fail);
        showConnectFailTips();
    }

    /**
     * Message 2110 reuses the wait layout for an interrupted link. The "know" button finishes the
     * activity, and the tip shows the data-disconnect text.
     */
    public final void showConnectInterruptView() {
        ViewUtils.findActivityView(this, R.id.cancel_layout).setVisibility(View.GONE);
        knowLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.know_layout);
        knowLayout.setVisibility(View.VISIBLE);
        ((HwButton) ViewUtils.findActivityView(this, R.id.btn_conn_know)).setOnClickListener(this);
        titleText.setText(R.string.clone_connect_interrupt);
        twoPhoneImage.setImageResource(R.drawable.ic_connect_usb_fail);
        newDevicesTip.setText(R.string.clone_data_disconnect);
        newDevicesTip.setVisibility(View.VISIBLE);
    }

    /**
     * The three checks are independent ifs, so an id that matched one does not block later ones.
     * Reconnect and "know" finish the activity. The back-style ids, the system "icon1" id and the
     * left icon open the quit dialog.
     */
    @Override
    public void onClick(View btnView) {
        if (btnView == null) {
            return;
        }
        final int btnId = btnView.getId();
        if (btnId == R.id.btn_reconnect || btnId == R.id.btn_conn_know) {
            Logger2.info(TAG, "click button to reconnect");
            finish();
        }

        if (btnId == R.id.tv_qrcode_title || btnId == R.id.btn_conn_wait_cancel || btnId == R.id.Non_hw_action_bar || btnId == R.id.Non_hw_fail_action_bar) {
            Logger2.info(TAG, "click back.");
            showScanQuitDialog();
        }

        if (btnId == Resources.getSystem().getIdentifier("icon1", "id", "android") || btnId == R.id.left_icon) {
            showScanQuitDialog();
        }
    }

    /**
     * The scan tips and frame are adjusted before super.onConfigurationChanged, and the margins
     * and fail image after it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        initScanTips();
        adjustScanFrame(scanFrameView);
        super.onConfigurationChanged(newConfig);
        this.refreshLayoutForConfig();
    }

    /**
     * The margins and the connect-fail image follow the orientation and the navigation bar, so
     * they are applied again for the new configuration.
     */
    public final void refreshLayoutForConfig() {
        adjustAppBarMarginTop();
        adjustButtonMarginBottom();
        updateConnectFailImage();
    }

    /**
     * Receivers are registered and the role reset before super.onCreate. An intent naming a module
     * may send the user to the welcome screen, returning before any view exists. The sync manager
     * and OldDeviceLogic both get uiHandler, so their events share one message chain. The USB
     * connect at the end acts only in mirror mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        UiUtil.setDarkMode(false);
        SharedIntState.getInstance().setEntryMode(2);
        DataCache.getInstance().setNewPhoneVerifying(false);
        BleStateUtil.reset();
        registerReceiver(wifiReceiver, UiUtils.getWifiFilter());
        isOldPhoneRole = false;

        String moduleId = null;

        Intent startIntent = getIntent();
        if (startIntent != null) {
            moduleId = parseIntentModuleId(startIntent);
        }

        if (DataCache.getInstance().isMirrorEnabled()) {
            registerReceiver(usbStateReceiver, UiUtils.getUsbFilter());
        }
        super.onCreate(savedInstanceState);
        notifyWalletQuery();
        if (!TextUtils.isEmpty(moduleId)) {
            prepareInstallSourceDb(this);
            if (needsAgreement()) {
                returnToWelcome();
                return;
            }
        }

        if (!DataCache.getInstance().isMirrorEnabled()) {
            initScanViews();
        } else {
            BelbeLorAdapter.prepare();
        }

        restoreInstanceState(savedInstanceState);
        setSystemBarImmersive();
        this.manualConnectTipLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.old_manual_connect_tip);
        this.backIconLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.action_bar_ic_back);
        this.scanQrTipsLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_scan_qr_tips);
        oldPhoneSyncManager = createConnectAgent(this, uiHandler, true);
        OldDeviceLogic.getInstance().initOldDevice(uiHandler, getApplicationContext());
        OldDeviceLogic.getInstance().setConnected(false);
        DataCache.getInstance().setPhoneProperties(getPhoneProperties());
        ConnectDataCache.getInstance().setReconnect(false);

        ScanQrCodeBaseActivity.incrementCloneCount();
        initScanTips();
        initCloneState();
        // Clone services are started only for a brand peer. isNonHwPhone starts false, so they
        // start unless it was set earlier.
        if (!this.isNonHwPhone) {
            initCloneServices();
        }

        if (DataCache.getInstance().getOldAppInfo().getVerName() == null) {
            DataCache.getInstance().setOldAppInfo(getPhoneCloneAppInfo());
        }
        Logger2.info(TAG, "ScanQrCodeActivity onCreate end");
        startUsbConnect();

        SpaceCache.getInstance().setScanActivityStarted(true);
    }

    /**
     * Dialogs and the delayed connect go first. Then the sync manager, the animations and the
     * timer are released. Handler messages are cleared only when not moving on to data selection.
     * The executor stops before super.onDestroy, and the Wi-Fi receiver and pending UI messages
     * are dropped after it.
     */
    @Override
    public void onDestroy() {
        Logger2.info(TAG, "life_cycle:onDestroy");
        releaseOnDestroy();
        if (DataCache.getInstance().isMirrorEnabled()) {
            Logger2.info(TAG, "unregisterReceiver usbStateReceiver");
            try {
                unregisterReceiver(usbStateReceiver);
            } catch (IllegalArgumentException e) {
                Logger2.error(TAG, "UsbReceiver not registered");
            }

            UsbUtil.release();
        }

        HwIdUtil.unregisterObserver();

        if (oldPhoneSyncManager != null) {
            oldPhoneSyncManager.release();
            oldPhoneSyncManager = null;
        }
        ScanQrCodeBaseActivity.decrementCloneCount();
        if (this.leftLoadingAnim != null) {
            this.leftLoadingAnim.stop();
            this.leftLoadingAnim = null;
        }
        if (this.rightLoadingAnim != null) {
            this.rightLoadingAnim.stop();
            this.rightLoadingAnim = null;
        }

        if (this.timer != null) {
            this.timer.cancel();
        }

        if (!isDataSelectNext) {
            cancelWaitTimers();
        }

        handleOobeExit(isOldPhoneRole);

        if (this.executor != null) {
            this.executor.shutdownNow();
            this.executor = null;
        }

        super.onDestroy();
        try {
            unregisterReceiver(wifiReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "Receiver not registered");
        }

        this.uiHandler.removeCallbacksAndMessages(null);
        if (RuntimePermissionUtils.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED) {
            NearbyNegotiateManager.getInstance().stop();
        }
        OldDeviceLogic.getInstance().shutdownScanWifi();
    }

    /**
     * Both dialogs close before the index is checked, so a tap past the adapter's count just
     * closes them. The row comes from apList, the list the adapter shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null || view == null) {
            return;
        }

        dismissDialog(getDialog(noWifiDialog));
        dismissDialog(getDialog(manualConnectDialog));
        if (position >= parent.getCount()) {
            return;
        }
        this.selectedWifi = this.apList.get(position);
        if (selectedWifi != null) {
            Logger2.infoArgs("ScanQrCodeActivity", "connect ap incompleteName = ", selectedWifi.ssid);
        } else {
            Logger2.info("ScanQrCodeActivity", "connect ap incompleteName = null");
        }
        this.showWifiPasswordDialog();
    }

    /**
     * Back never closes the screen directly. It opens the quit dialog and consumes the key. A null
     * event is also consumed without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.infoArgs(TAG, "onKeyDown ", keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showScanQuitDialog();
            return true;
        }

        if (event == null) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            showScanQuitDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recording is allowed again while paused, and onResume blocks it again if the password dialog
     * is still up. Wi-Fi scanning stops so no results arrive in the background.
     */
    @Override
    public void onPause() {
        UiUtil.setWindowRecordable(getWindow(), this, true);
        if (usbStateReceiver.getTimer() != null) {
            usbStateReceiver.getTimer().cancel();
        }
        super.onPause();
        OldDeviceLogic.getInstance().shutdownScanWifi();
    }

    /**
     * isConnected is reset on every resume. While the continue dialog is up, nothing else runs.
     * Otherwise a pending Wi-Fi open request outside mirror mode posts ViewLoadRunnable.
     */
    @Override
    public void onResume() {
        if (this.isWifiPasswordShowing) {
            UiUtil.setWindowRecordable(getWindow(), this, false);
        }
        super.onResume();
        isConnected = false;
        Logger2.infoArgs(TAG, "life_cycle:onResume: isShowContinueTaskDialog = ", isShowingContinueTaskDialog, " ,isShowing = ", isShowingDialog, " ,isShowDialog : ", WifiHotspotManager.getInstance().isShowDialog(), ", isRequestOpenWifiFromMain : ", SpaceCache.getInstance().isRequestOpenWifi(), ",isOobe \uff1a", isOldPhoneRole);
        if (isShowingContinueTaskDialog) {
            return;
        }
        if (SpaceCache.getInstance().isRequestOpenWifi() && !DataCache.getInstance().isMirrorEnabled()) {
            viewLoadRunnable = new ScanQrCodeActivity.ViewLoadRunnable();
            this.mainLayout.post(viewLoadRunnable);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if (mainLayout != null && viewLoadRunnable != null) {
            Logger2.info(TAG, "removeCallbacks viewLoadRunnable");
            mainLayout.removeCallbacks(viewLoadRunnable);
        }
        super.onStop();
        ClickUtils.reportActivityStop(this, getComponentName().getClassName());
    }

    @Override
    public void clearRegisterListener() {
        // Registration with the service is what lets the module callback bind the query.
        registerListener = () -> {
            if (moduleCallback != null) {
                moduleCallback.onModuleLoaded();
            }
        };
    }

    /**
     * Attaches the old-phone query to the service with the client id. Module preloading starts
     * only on Android O or later, with a bound service, outside the OOBE role and with a brand
     * peer. The callback then clears itself so it runs once.
     */
    @Override
    public void initModuleCallback() {
        moduleCallback = new ModuleLoadCallback() {

            @Override
            public void onModuleLoaded() {
                ScanQrCodeActivity activity = ScanQrCodeActivity.this;
                if (activity.remoteOperation != null) {
                    activity.remoteOperation.attach(getClientIdOf(activity), getServiceRef(ScanQrCodeActivity.this));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getServiceOf(ScanQrCodeActivity.this) != null && !ScanQrCodeActivity.this.isOldPhoneRole && !ScanQrCodeActivity.this.isNonHwPhone) {
                    Logger2.info("ScanQrCodeActivity", "startPreloadModuleInfo start");

                    try {
                        getRemoteService(ScanQrCodeActivity.this).startPreloadModuleInfo(getClientId(ScanQrCodeActivity.this));
                    } catch (RemoteException e) {
                        Logger2.error("ScanQrCodeActivity", "startPreloadModuleInfo RemoteException!");
                    }
                }

                setModuleCallback(ScanQrCodeActivity.this, null);
            }
        };
    }

    /**
     * Failures close pending dialogs and set the fail title. A repeat failure within a short time
     * shows the manual-connect variant. A first failure reports the event and offers reconnect
     * instead.
     */
    public final void handleWifiConnectFailed() {
        dismissPendingDialogs();
        getActionBar().setTitle(getCustomTitle());
        this.connectFailTitle.setText(R.string.unable_connection);
        if (OldDeviceLogic.getInstance().isConnectFailInShortTime()) {
            handleWifiSecondFailed();
        } else {
            Logger2.info(TAG, "Process wifi connect failed.");

            BiTranUtil.reportEvent(getApplicationContext(), "wifi_connect_fail");
            showConnectFailTips();
            manualConnectMessage.setVisibility(View.GONE);
            this.reconnectLayout.setVisibility(View.VISIBLE);
            this.manualConnectLayout.setVisibility(View.GONE);
            this.connectFailLayout.setVisibility(View.VISIBLE);
            this.connectWaitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the attempt count, so the next failure counts as a first failure again. The fail
     * layout then shows the manual-connect button instead of reconnect.
     */
    public final void handleWifiSecondFailed() {
        Logger2.info(TAG, "Process wifi connect second failed.");
        OldDeviceLogic.getInstance().resetContinuousConnectTimes();

        manualConnectMessage.setVisibility(View.VISIBLE);
        this.reconnectLayout.setVisibility(View.GONE);
        this.manualConnectLayout.setVisibility(View.VISIBLE);
        this.connectFailLayout.setVisibility(View.VISIBLE);
        this.connectWaitLayout.setVisibility(View.GONE);
    }

    /**
     * Message 2300 connects to the AP SSID and password held in the connect cache, not to the
     * connect SSID used by connectToWifi.
     */
    public final void startDataTransfer() {
        OldDeviceLogic.getInstance().connectWifiHotspot(this.uiHandler, ConnectDataCache.getInstance().getApSsid(), ConnectDataCache.getInstance().getApPassword());
    }

    /**
     * Each call creates a new PasswordCheckHandler and installs it with the query and this
     * activity as progress callback on the current holder.
     */
    @Override
    public void onTransferHookReady() {
        messageCallback = new ScanQrCodeBaseActivity.PasswordCheckHandler();
        if (operationHolder != null) {
            operationHolder.setRemoteOperation(remoteOperation);
            operationHolder.setMessageCallback(messageCallback);
            operationHolder.setProgressCallback(this);
        }
    }

    /**
     * The word sent to the transfer screen under "key_word" is DataCache's log prefix.
     */
    public final Bundle buildEncryptBundle() {
        String cryptoWord = DataCache.getInstance().getLogPrefix();
        Bundle encryptBundle = new Bundle();
        encryptBundle.putString("key_word", cryptoWord);
        return encryptBundle;
    }

    /**
     * Writes the attempt start time in milliseconds under "time_start" and final status 2. Both
     * the QR path and the password dialog call this.
     */
    public final void recordStartTime() {
        ConfigPreferences startConfig = new NamedPrefs(this, "deviceInfo");
        long firstTime = System.currentTimeMillis();
        String flag = "time_start";
        startConfig.putLong(flag, firstTime);
        startConfig.putInt(FINAL_STATUS, 2);
    }

    /**
     * Runs the given action when the positive button of the tip dialog is pressed.
     */
    public class StorageNoticeCallback implements DialogHelper.DialogActionListener {

        public Runnable callback;

        public StorageNoticeCallback(Runnable callback) {
            this.callback = callback;
        }

        /**
         * Only the positive button of dialog 508 runs the action. Other dialog ids, other buttons
         * and a null action are ignored.
         */
        @Override
        public void onButtonClick(int dialogId, View view, int buttonType) {
            if (dialogId != 508) {
                return;
            }
            if (buttonType != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            Runnable action = callback;
            if (action == null) {
                return;
            }
            action.run();
        }

        @Override
        public void onDialogDismiss(int dialogId) {
        }
    }

    /**
     * Acts only when exactly one code is decoded. None or several only log. The connect tip, scan
     * box and hints are hidden only after both the barcode check and handleScanResult have run.
     */
    @Override
    public void handleScanResult(HmsScan[] scans) {
        if (scans != null && scans.length == 1) {
            BiUtil.reportConnectType(BackupAppManager.getInstance().getApplication(), "0");
            Logger2.info(TAG, "Decode QR text info successful");
            TimingLogger.setScanTime(System.currentTimeMillis());
            BelbeLorAdapter.prepare();
            recordStartTime();
            String originalValue = scans[0].getOriginalValue();
            connectBarcodeDevice(originalValue);
            handleScanResult(originalValue);
            manualConnectTipLayout.setVisibility(View.GONE);
            scanBoxLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            return;
        }
        Logger2.error(TAG, "nothing find");
    }

    /**
     * On phones, each row is measured unconstrained and the list height is limited. On a 2000 px
     * screen the cap is 1400, so 5 rows of 120 px get 600 and 15 rows get 1400. Tablets keep the
     * layout's own height.
     */
    public final View createUncompleteTaskView(CloneProtDataDefine.UncompleteTaskInfo info) {
        Logger2.info(TAG, "Get uncompleted task listView.");
        View view = getLayoutInflater().inflate(R.layout.clone_send_uncomplete_list, null);
        ListView listView = (ListView) ViewUtils.findChildView(view, R.id.uncomplete_list);
        listView.setAdapter(new ScanQrCodeActivity.UncompleteTaskAdapter(this,
                R.layout.clone_send_uncomplete_list_item, buildUncompleteItems(info)));
        if (!TabletResolver.IS_TABLET) {
            // Limit the list to 70% of the screen height.
            int maxHeight = (int) (UiUtil.getDisplayMetrics2(this).heightPixels * 0.7);
            Adapter adapter = listView.getAdapter();
            int count = adapter.getCount();
            int totalHeight = 0;
            for (int index = 0; index < count; index++) {
                View itemView = adapter.getView(index, null, listView);
                itemView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                totalHeight += itemView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            if (totalHeight > maxHeight) {
                layoutParams.height = maxHeight;
            } else {
                layoutParams.height = totalHeight;
            }
            listView.setLayoutParams(layoutParams);
            listView.requestLayout();
        }
        return view;
    }

    /**
     * The tip text differs for a non-brand peer. This method also finds connectFailImage and wires
     * the wait-cancel and reconnect buttons, so reconnectButton must be assigned first. The tip
     * button gets a rounded, translucent background.
     */
    public final void initManualConnectTip() {
        HwButton button = (HwButton) ViewUtils.findActivityView(this, R.id.tv_mannual_connect_tip);
        manualConnectTipButton = button;
        if (!isNonHwPhone) {
            button.setText(R.string.clone_manual_connect_tip_new);
        } else {
            button.setText(R.string.clone_manual_connect_tip);
        }
        connectFailImage = (ImageView) ViewUtils.findActivityView(this, R.id.connect_fail_layout);
        ((HwButton) ViewUtils.findActivityView(this, R.id.btn_conn_wait_cancel)).setOnClickListener(this);
        reconnectButton.setOnClickListener(this);
        manualConnectTipButton.setOnClickListener(new ScanQrCodeActivity.ManualConnectClickListener());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources()
                .getDimensionPixelOffset(R.dimen.emui_text_size_headline8));
        drawable.setColor(Color.parseColor("#26FFFFFF"));
        manualConnectTipButton.setBackground(drawable);
    }

    /**
     * The encryption manager is reset before init, so no key from an earlier session remains. The
     * selected and transferred counts start at 0.
     */
    @Override
    public void initCloneData() {
        super.initCloneData();
        UpperEncryptManager.getInstance().reset();
        UpperEncryptManager.getInstance().init();
        gridOperation = new OldPhoneGridOperation(DataCache.getInstance().getCloneConfig().getGridMode());
        DataCache.getInstance().setSelectedCount(0);
        DataCache.getInstance().setTransferredCount(0);
    }

    /**
     * Runs when a scan finds access points. A user-requested list replaces the wait dialog with
     * the manual list. A no-Wi-Fi dialog that is up is swapped for the manual list.
     */
    public final void handleApFound() {
        if (isNoWifiDialogShown) {
            isNoWifiDialogShown = false;
            dismissWaitDialog();
            showManualConnectDialog();
        } else if (isManualDialogShowing()) {
            dismissDialog(getDialog(noWifiDialog));
            showManualConnectDialog();
        }
    }

    /**
     * Dialog 40, too little storage, stops the old device and finishes. 552, the USB failure, only
     * stops it. 555 opens WLAN settings and flags a Wi-Fi open for the next resume, and its other
     * button finishes.
     */
    @Override
    public void onButtonClick(int dialogId, View view, int buttonType) {
        if (dialogId == 40) {
            OldDeviceLogic.getInstance().stopOldDevice();
            finish();
        } else if (dialogId == 552) {
            OldDeviceLogic.getInstance().stopOldDevice();
        } else if (dialogId == 555) {
            if (buttonType == DialogInterface.BUTTON_POSITIVE) {
                DialogHelper.dismissDialog(this);
                SpaceCache.getInstance().setRequestOpenWifi(true);
                openWlanSettings();
            } else {
                finish();
            }
        } else {
            Logger2.infoArgs(TAG, "do nothing,dialogId:", dialogId);
        }
    }

    /**
     * An empty-string object stops only the FTP client. A status parsed from a String, or 0 for
     * any other object, picks the toast: 2 for user cancel, 1 for failure. In both those cases the
     * old device stops, and then the client is stopped and the APK deleted.
     */
    public final void processMsgFtpServerNotice(Message message) {
        Logger2.info(TAG, "Process message of ftp service notice.");
        if ("".equals(message.obj)) {
            oldPhoneSyncManager.stopFtpClient();
            oldPhoneSyncManager.cancelClientProgress();
            return;
        }
        Object obj = message.obj;
        int status;
        if (obj instanceof String) {
            status = NumberParser.parseInt((String) obj);
        } else {
            status = 0;
        }
        if (status == 2) {
            Toast.makeText(this, getResources().getString(R.string.upgrade_user_cancel), Toast.LENGTH_LONG).show();
            QuavaLixManager.setFinished(true);
            OldDeviceLogic.getInstance().stopOldDevice();
        } else if (status == 1) {
            Toast.makeText(this, getResources().getString(R.string.upgrade_fail), Toast.LENGTH_LONG).show();
            QuavaLixManager.setFinished(true);
            OldDeviceLogic.getInstance().stopOldDevice();
            oldPhoneSyncManager.setUpgradeSuccess(false);
        } else {
            Logger2.info(TAG, "processMsgFtpServerNotice else error");
        }
        oldPhoneSyncManager.stopFtpClient();
        oldPhoneSyncManager.cancelClientProgress();
        oldPhoneSyncManager.deleteApk();
        oldPhoneSyncManager.resetSyncState();
    }

    /**
     * arg1 1 shows the sent toast, and 2 and any other code are only logged. In every case both
     * FTP sides stop and the old device is stopped.
     */
    public final void processMsgOldPhoneFtpFinish(Message message) {
        oldPhoneSyncManager.stopFtpServer();
        oldPhoneSyncManager.stopFtpClient();
        oldPhoneSyncManager.cancelClientProgress();
        int returnCode = message.arg1;
        if (returnCode == 1) {
            Logger2.infoArgs(TAG, "returnCode SUCCESS:", returnCode);
            Toast.makeText(this, getResources().getString(R.string.send_complte), Toast.LENGTH_LONG).show();
        } else if (returnCode == 2) {
            Logger2.infoArgs(TAG, "returnCode FAILED:", returnCode);
        } else {
            Logger2.infoArgs(TAG, "processMsgOldPhoneFtpFinish code not include", returnCode);
        }
        QuavaLixManager.setFinished(true);
        OldDeviceLogic.getInstance().stopOldDevice();
        oldPhoneSyncManager.resetSyncState();
    }

    /**
     * Dismisses every dialog this screen may own and drops the delayed connect, before onDestroy
     * releases other resources.
     */
    public final void releaseOnDestroy() {
        cancelConnectTimeout();
        dismissWaitDialog();
        dismissWifiPasswordDialog();
        dismissDialog(getDialog(pendingDialog));
        dismissDialog(getDialog(noWifiDialog));
        dismissDialog(getDialog(tipDialog));
        dismissDialog(getDialog(oldPhoneTransDialog));
    }

    /**
     * "success", "fail" and "usercancel" end the sync: success installs the APK and user cancel
     * deletes it. Any other text is a progress value read before "%", so "45%" updates progress to
     * 45.
     */
    public final void processMsgFtpProgress(Message message) {
        Logger2.info(TAG, "Process message of old phone ftp progress.");
        Object obj = message.obj;
        if (!(obj instanceof String)) {
            return;
        }
        String progress = (String) obj;
        switch (progress) {
            case "success":
                oldPhoneSyncManager.stopFtpClient();
                oldPhoneSyncManager.cancelServerProgress();
                oldPhoneSyncManager.installApk();
                QuavaLixManager.setFinished(true);
                OldDeviceLogic.getInstance().stopOldDevice();
                oldPhoneSyncManager.resetSyncState();
                break;
            case "fail":
                Toast.makeText(this, getResources().getString(R.string.upgrade_fail), Toast.LENGTH_LONG).show();
                oldPhoneSyncManager.stopFtpClient();
                oldPhoneSyncManager.cancelServerProgress();
                QuavaLixManager.setFinished(true);
                OldDeviceLogic.getInstance().stopOldDevice();
                oldPhoneSyncManager.resetSyncState();
                oldPhoneSyncManager.setUpgradeSuccess(false);
                break;
            case "usercancel":
                Toast.makeText(this, getResources().getString(R.string.upgrade_user_cancel), Toast.LENGTH_LONG).show();
                oldPhoneSyncManager.stopFtpClient();
                oldPhoneSyncManager.cancelServerProgress();
                oldPhoneSyncManager.resetNotification();
                oldPhoneSyncManager.deleteApk();
                QuavaLixManager.setFinished(true);
                OldDeviceLogic.getInstance().stopOldDevice();
                oldPhoneSyncManager.resetSyncState();
                break;
            default:
                oldPhoneSyncManager.updateProgress(progress, NumberParser.parseInt(progress.split("%")[0]));
                break;
        }
    }

    /**
     * The port comes from a String object, and any other object gives 0. The server address is
     * read from the connect cache.
     */
    public final void processMsgFtpStartClient(Message message) {
        Logger2.info(TAG, "process message old phone ftp start client.");
        dismissWaitDialog();
        Object obj = message.obj;
        int port = obj != null && obj instanceof String ? NumberParser.parseInt((String) obj) : 0;
        oldPhoneSyncManager.startFtpClient(port, ConnectDataCache.getInstance().getServerIp());
    }

    @Override
    public OldPhoneGridOperation getStatusInfo() {
        return gridOperation;
    }

    /**
     * Shows the USB wait state. The tip text gets the huge scale only when the font scale is above
     * 2.0, and the version text always stays at normal scale.
     */
    public final void showUsbConnectWait() {
        setupPrimaryActionBar();
        connectWaitLayout.setVisibility(View.VISIBLE);
        getActionBar().setTitle(getCustomTitle());
        twoPhoneImage.setImageResource(R.drawable.ic_connecting_usb);
        versionTip.setText(getString(R.string.clone_version_is, "5.1.0.345"));
        newDevicesTip.setText(R.string.clone_open_new_device);
        TextView tipView = (TextView) ViewUtils.findActivityView(this, R.id.tv_new_devices_tip);
        TextView versionView = (TextView) ViewUtils.findActivityView(this, R.id.version_tip);
        if (UiUtil.getFontScale(this) > 2.0F) {
            UiUtil.setTextsScaleHuge(this, tipView);
        }
        UiUtil.setTextsScaleNormal(this, versionView);
    }

    /**
     * The client stops and the title changes to sending before progress parsing, so a bad value
     * still leaves the new title. "30%" updates progress to 30, and a NumberFormatException is
     * logged.
     */
    public final void processMsgSendingProgress(Message message) {
        oldPhoneSyncManager.stopFtpClient();
        oldPhoneSyncManager.setNotificationTitle(getString(R.string.clone_sending_noti));
        Object obj = message.obj;
        if (obj != null) {
            try {
                if (obj instanceof String) {
                    String progress = (String) obj;
                    oldPhoneSyncManager.updateProgress(progress, NumberParser.parseInt(progress.split("%")[0]));
                }
            } catch (NumberFormatException e) {
                Logger2.error(TAG, "handleFirstMsg NumberFormatException");
            }
        }
    }

    /**
     * The upgrade result selects the next step. "success" and unknown values mark the old device
     * busy. "noticehigher" and "noticelower" show reconnect dialogs about app versions. The two
     * "zeroupgrade" results open the sync manager's upgrade or version dialog. A missing info
     * object is only logged.
     */
    public final void processMsgShakeSuccess(Message message) {
        Object obj = message.obj;
        CloneProtDataDefine.ShakehandInfo info;
        if (obj instanceof CloneProtDataDefine.ShakehandInfo) {
            info = (CloneProtDataDefine.ShakehandInfo) obj;
        } else {
            info = null;
        }
        Logger2.infoArgs(TAG, "processMsgShakeSuccess:", info);
        if (info == null) {
            Logger2.info(TAG, "processMsgShakeSuccess null info");
        } else if ("success".equals(info.upgradeResut)) {
            OldDeviceLogic.getInstance().setBusy(true);
        } else if ("noticehigher".equals(info.upgradeResut)) {
            dismissWaitDialog();
            showReconnectDialog(null, String.format(Locale.ROOT,
                    getResources().getString(R.string.notice_send_new_device_update_new_apk)),
                    getResources().getString(R.string.btn_ok));
        } else if ("noticelower".equals(info.upgradeResut)) {
            dismissWaitDialog();
            showReconnectDialog(null, String.format(Locale.ROOT,
                    getResources().getString(R.string.oldphone_new_not_match_notice_device),
                    getResources().getString(TabletResolver.getStringResId(R.string.phone_clone_app_name))),
                    getResources().getString(R.string.btn_ok));
        } else if (info.upgradeResut.equals("zeroupgradehigher")) {
            dismissWaitDialog();
            oldPhoneSyncManager.showUpgradeDialog(false);
        } else if (info.upgradeResut.equals("zeroupgradelower")) {
            dismissWaitDialog();
            oldPhoneSyncManager.showVersionDialog(0, R.string.clone_update_apk_oldphone_oldversion_device, false);
        } else {
            OldDeviceLogic.getInstance().setBusy(true);
        }
    }

    /**
     * Model 5 takes the OOBE role and starts the BLE search. Any other model goes through
     * prepareConnectWifi, after the non-brand path has set entry type 4, dropped BLE, preloaded
     * apps and reported the current Wi-Fi state.
     */
    public final void handleScanResult(String qrText) {
        int model = CloneUiUtil.getQrCodeModel(qrText);
        if (model == 5) {
            isOldPhoneRole = true;
            DataCache.getInstance().setEntryType(model);
            isNonHwPhone = false;
            enterConnectWait();
            startOobeConnect(qrText);
        } else {
            if (isNonHwPhone) {
                DataCache.getInstance().setEntryType(4);
                BleClientManager.getInstance().disconnect();
                AppManager.preload(getApplicationContext());
                Message message = uiHandler.obtainMessage(2306, 0, 0, Boolean.valueOf(wifiState));
                uiHandler.sendMessage(message);
                try {
                    service.startPreloadModuleInfo(clientId);
                } catch (RemoteException e) {
                    Logger2.error(TAG, "startPreloadModuleInfo RemoteException!");
                }
            }
            prepareConnectWifi(qrText);
        }
    }

    /**
     * For reason 2121 with info, the protocol versions decide: a newer own version offers the
     * upgrade, and an older one shows the lower-version dialog. Equal versions or missing info
     * return before the reset. All other paths reset state and close the wait dialog.
     */
    public final void processMsgShakeFailed(Message message) {
        Logger2.info(TAG, "Process old phone shake failed.");
        if (message.arg1 == 2121) {
            Object obj = message.obj;
            CloneProtDataDefine.ShakehandInfo info;
            if (obj instanceof CloneProtDataDefine.ShakehandInfo) {
                info = (CloneProtDataDefine.ShakehandInfo) obj;
            } else {
                info = null;
            }
            if (info == null) {
                return;
            }
            int selfProtVer = info.selfProtVer;
            int anotherProtVer = info.anotherProtVer;
            if (selfProtVer == anotherProtVer) {
                return;
            }
            if (selfProtVer > anotherProtVer) {
                oldPhoneSyncManager.showUpgradeDialog(true);
            } else {
                oldPhoneSyncManager.showLowerVersionDialog();
            }
        }
        resetState();
        dismissWaitDialog();
    }

    /**
     * Empty QR parameters show the failure. A phone-mode check may stop the flow. The connection
     * is prepared only when Wi-Fi is already on, and otherwise the screen stays in the wait state.
     */
    public final void prepareConnectWifi(String qrText) {
        if ((intentParams = CloneUiUtil.parseQrCodeParams(qrText)).size() == 0) {
            showProcessFailed();
            return;
        }
        if (checkPhoneModeForScan()) {
            return;
        }
        isConnecting = true;
        enterConnectWait();
        boolean isWifiEnable = WifiHotspotManager.getInstance().isWifiEnabled();
        Logger2.infoArgs(TAG, "prepareConnectWifi : isWifiEnable = ", isWifiEnable);
        if (isWifiEnable) {
            prepareConnectWifiForDevice(intentParams);
        }
    }

    /**
     * The last link of the UiHandler chain, with unknown codes ignored. For 2146, a pending resume
     * without the retry flag goes to continueMigrationClone, and every other storage answer goes
     * to onStorageAvailable.
     */
    public final void dispatchUiMessage(Message message) {
        switch (message.what) {
            case 1801:
                processMsgFtpServerNotice(message);
                break;
            case 1802:
                processMsgFtpProgress(message);
                break;
            case 2109:
                titleText.setText(R.string.clone_connecting_phone_device);
                break;
            case 2110:
                showConnectInterruptView();
                break;
            case 2146:
                if (DataCache.getInstance().isPendingResumeFlag() && !DataCache.getInstance().isRetry()) {
                    continueMigrationClone(message);
                } else {
                    onStorageAvailable(message);
                }
                break;
            case 2147:
                resetDisplayAfterScan();
                break;
            case MSG_TYPE_APP_LOCK_CHECK:
                Logger2.infoArgs(TAG, "MSG_TYPE_GO_TO_APP_LOCK_CHECK", MSG_TYPE_APP_LOCK_CHECK);
                startAppLockAuth();
                break;
            case 1815:
                showReceivingNotice();
                break;
            case 2052:
                startAppLockCheck();
                break;
            case 2054:
                handleConnectParamMessage(message);
                break;
            case 2056:
                handleUncompleteTask(message);
                break;
            case 2101:
                handleWifiScanResult(message);
                break;
            case 2113:
                launchOldPhoneTransfer();
                break;
            case 2140:
                resetFtpState();
                break;
            case 2301:
                receiveContinueTaskData(message);
                break;
            case 2306:
                onWifiStateMsg(message);
                break;
            case 2329:
                showUsbConnectFailDialog();
                break;
            case 2322:
                HwIdUtil.startAuth(this);
                break;
            case 2323:
                handleHwidPage(message);
                break;
            case 2324:
                handleLoginMessage(message, false);
                break;
            case 2325:
                handleLoginMessage(message, true);
                break;
            case 2326:
                handleNetworkAvailable(message);
                break;
            default:
                break;
        }
    }

    /**
     * Pads lock their orientation first. The camera pauses, the wait screen shows, and both
     * connection dialogs close. Scanning stops and manual mode and isConnected are cleared, so the
     * QR path starts from a clean state.
     */
    public final void enterConnectWait() {
        if (ClickUtils.isPadDevice()) {
            lockOrientation();
        }
        pauseCameraPreview();
        resetToConnectWait();
        HwDialogInterface manualDialog = manualConnectDialog;
        if (manualDialog != null && manualDialog.isShowing()) {
            manualConnectDialog.dismiss();
        }
        WlanPwdInputDialog passwordDialog = wifiPasswordDialog;
        if (passwordDialog != null) {
            passwordDialog.dismissDialog(this);
        }
        OldDeviceLogic.getInstance().shutdownScanWifi();
        ConnectDataCache.getInstance().setManualConnect(false);
        isConnected = false;
    }

    /**
     * The dialogs are decided before apList is replaced, but the adapter is notified afterwards,
     * so a newly opened manual list fills in right away. A non-List object only sets the received
     * flag.
     */
    public final void handleWifiScanResult(Message message) {
        isScanResultReceived = true;
        Logger2.infoArgs(TAG, "wifi scan result msg. isShowManualDialog = ", isNoWifiDialogShown);
        Object obj = message.obj;
        if (!(obj instanceof List)) {
            return;
        }
        List list = (List) obj;
        if (list.isEmpty()) {
            handleManualDialogDismiss();
        } else {
            handleApFound();
        }
        apList.clear();
        apList.addAll(list);
        apAdapter.notifyDataSetChanged();
    }

    public final void handleUncompleteTask(Message message) {
        Object obj = message.obj;
        if (obj instanceof CloneProtDataDefine.UncompleteTaskInfo) {
            checkUncompleteTask((CloneProtDataDefine.UncompleteTaskInfo) obj);
        }
    }

    /**
     * Message 2054 carries the connect parameter as a String, which goes to onPasswordReceived.
     * Any other type is logged.
     */
    public final void handleConnectParamMessage(Message message) {
        Object obj = message.obj;
        if (obj instanceof String) {
            onPasswordReceived((String) obj);
        } else {
            Logger2.error(TAG, "error type !");
        }
    }

    /**
     * Message 2301 stores the clone data in SpaceCache and asks the new phone for its storage,
     * whose answer comes back as 2146.
     */
    public final void receiveContinueTaskData(Message message) {
        Logger2.info(TAG, "receive continue task data, request new phone storage");
        Object obj = message.obj;
        if (obj instanceof CloneProtDataDefine.CloneDataInfo) {
            cloneDataInfo = (CloneProtDataDefine.CloneDataInfo) obj;
            SpaceCache.getInstance().setCloneDataInfo(cloneDataInfo);
            CloneProtOldPhoneAgent.getInstance().queryStorageAvailable();
        }
    }

    /**
     * Only the object "1" resumes the task. Any other String finishes the activity, and a
     * non-String is ignored.
     */
    private void handleAccountBackResult(Message message) {
        Object obj = message.obj;
        if (!(obj instanceof String)) {
            return;
        }
        if ("1".equals((String) obj)) {
            startContinueTask();
        } else {
            finish();
        }
    }

    /**
     * A null or non-String object parses to false. With the network up and account migration
     * enabled, account info is fetched only while no token is cached. Otherwise the continue-clone
     * request goes out with an empty token.
     */
    private static void handleNetworkAvailable(Message message) {
        Object obj = message.obj;
        boolean isAvailable = Boolean.parseBoolean(obj instanceof String ? (String) obj : null);
        Logger2.infoArgs(TAG, "request network is available: ", isAvailable);
        DataCache.getInstance().setNetworkAvailable(isAvailable);
        if (isAvailable && DataCache.getInstance().isAccountMigrationEnabled()) {
            Logger2.info(TAG, "request network is available: hwid");
            if (TextUtils.isEmpty(DataCache.getInstance().getAccountToken())) {
                HwIdUtil.fetchAccountInfo(BackupAppManager.getInstance().getApplication(), false);
            }
        } else {
            CloneProtOldPhoneAgent.getInstance().procStartContinueClone("");
        }
    }

    /**
     * Only when account migration is enabled. Account states other than 1 and 2 reset the bundle
     * count to 0 before the state is reported.
     */
    private static void syncAccountState() {
        if (DataCache.getInstance().isAccountMigrationEnabled()) {
            int accountState = DataCache.getInstance().getAccountState();
            if (accountState != 1 && accountState != 2) {
                DataCache.getInstance().setBundleCount(0);
            }
            HwIdUtil.reportProgress(DataCache.getInstance().getAccountState());
        }
    }

    /**
     * Clears both the dialog field and its showing flag, so onResume stops blocking window
     * recording.
     */
    public final void dismissWifiPasswordDialog() {
        Logger2.info(TAG, "Dismiss wifi input dialog.");
        WlanPwdInputDialog passwordDialog = wifiPasswordDialog;
        if (passwordDialog != null) {
            passwordDialog.dismissDialog(this);
            wifiPasswordDialog = null;
            isWifiPasswordShowing = false;
        }
    }

    /**
     * class OpenWifiRunnable.
     */
    public class OpenWifiRunnable implements Runnable {

        /**
         * The hotspot state is read before Wi-Fi is switched on. P2P is disconnected only when no
         * hotspot was on, Wi-Fi is now on and P2P is connected. The result goes to the UI thread
         * as message 2306.
         */
        @Override
        public void run() {
            boolean isApEnabled = WifiHotspotManager.getInstance().isWifiApEnabled();
            setWifiState(ScanQrCodeActivity.this, WifiHotspotManager.getInstance().openWifi());
            if (!isApEnabled && isWifiStateOn(ScanQrCodeActivity.this) && WifiP2pUtil.isP2pConnected()) {
                WifiP2pUtil.disconnectP2p();
            }
            Logger2.infoArgs(TAG, "OpenWifiRunnable: isWifiState = ", isWifiStateOn(ScanQrCodeActivity.this));
            Message message = getUiHandler(ScanQrCodeActivity.this)
                    .obtainMessage(2306, 0, 0, Boolean.valueOf(isWifiStateOn(ScanQrCodeActivity.this)));
            getUiHandler(ScanQrCodeActivity.this).sendMessage(message);
        }
    }

    /**
     * One row of the uncompleted task list.
     */
    public static class ListItem {
        public String title;

        public int count;
    }

    /**
     * Also clears isConnecting, so a new QR scan counts as a fresh attempt.
     */
    @Override
    public void resetState() {
        super.resetState();
        isConnecting = false;
    }

    /**
     * Direct-mode PAKE authentication with the new phone succeeded; the clone protocol goes on.
     */
    public final void handleAccountInfoMessage() {
        CloneProtOldPhoneAgent.getInstance().procBelbeLorAuthSuccess();
    }

    /**
     * Maker, model and system level of this phone, told to the new phone.
     */
    public final String getPhoneProperties() {
        // Joined with commas, e.g. manufacturer "M", model "P1" and SDK 33 give "M,P1,33".
        return Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.SDK_INT;
    }

    /**
     * Stops the connect-wait animation and the exit message still queued.
     */
    public final void cancelWaitTimers() {
        activityHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Drops the Wi-Fi connect that connectWithSession scheduled.
     */
    public final void cancelConnectTimeout() {
        // Removes only the pending MSG_START_CONNECT_WIFI. A connection already under way is not
        // affected.
        uiHandler.removeMessages(MSG_START_CONNECT_WIFI);
    }

    /**
     * Undoes a failure view left on the connect-wait layout before it is shown again.
     */
    public final void clearConnectWaitState() {
        // Each view is null-checked, because in mirror mode the wait layout is built by initViews
        // and some views may not have been found.
        if (knowLayout != null) {
            knowLayout.setVisibility(View.GONE);
        }
        if (cancelLayout != null) {
            cancelLayout.setVisibility(View.VISIBLE);
        }
        if (newDevicesTip != null) {
            newDevicesTip.setVisibility(View.GONE);
        }
    }

    /**
     * An empty result answers the user's request only within the scan window; after it the list
     * is scanned again.
     */
    public final boolean shouldShowNoWifiDialog() {
        return !isScanTimeout();
    }

    /**
     * Scans for the new phone's hotspot and shows the wait dialog until the list arrives.
     */
    public final void startWifiScan() {
        // Setting the flag first makes the next scan result open the manual or no-Wi-Fi dialog,
        // through handleApFound or handleManualDialogDismiss.
        isNoWifiDialogShown = true;
        showWifiListWaitDialog();
        OldDeviceLogic.getInstance().startScanWifi();
    }

    public final void initScanAnimation() {
        initScanDrawable();
        startScanAnimation();
    }

    /**
     * The factory lets a subclass supply another manager. onCreate calls it with uiHandler and
     * isSplit true.
     */
    public QuavaLixManager createConnectAgent(Context context, Handler handler, boolean isSplit) {
        return new QuavaLixManager(context, handler, isSplit);
    }

    /**
     * OOBE code (model 5): the PIN in the code keys the link, and the new phone is looked for
     * over BLE.
     */
    public final void startOobeConnect(String qrText) {
        // The BLE device name is the cached device serial, read after applyOobeQr has processed
        // the code.
        CloneUiUtil.applyOobeQr(qrText);
        BleClientManager.getInstance().setDeviceName(ConnectDataCache.getInstance().getDeviceSerial());
        BleClientManager.getInstance().startScan();
    }

    /**
     * The Wi-Fi connection could not be made: the failure view replaces the wait view.
     */
    public final void showUnableConnectionView() {
        // Updates the fail image before showing the fail layout, and changes the toolbar text
        // only, not the action bar title.
        dismissWaitDialog();
        connectWaitLayout.setVisibility(View.GONE);
        connectFailTitle.setText(R.string.unable_connection);
        updateConnectFailImage();
        connectFailLayout.setVisibility(View.VISIBLE);
    }
}
