package com.huawei.android.clone.activity.sender;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.cardview.widget.CardView;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.base.activity.AboutActivity;
import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.activity.receiver.MigrationHistoryActivity;
import com.huawei.android.clone.activity.receiver.NewPhoneExecuteActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.fragment.WelcomeFragment;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.usb.UsbReceiver;
import com.huawei.appmarket.service.appprocess.IAppProcessor;
import com.huawei.codevalueplatform.CodeValuePlatform;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnFrameLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import update.UpdateChecker;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.backup2.DialogHelper;
import app.backup2.LocaleUtils;
import app.backup2.SpaceCache;
import app.backup.util.RandomCodeUtil;
import app.backup.util.ReportPrefUtil;
import app.cache.AppVersionCache;
import app.clone.report.BiTranUtil;
import app.clone.report.BiUtil;
import app.clone.report.ReportDispatcher;
import app.clone2.DataCache;
import app.clone2.DeleteThread;
import app.clone2.FtpServerUtil;
import app.clone2.RingUtil;
import app.context.BackupServiceContext;
import app.crypto.RsaFileEncryptor;
import app.hotspot.DfsUtil;
import app.hotspot.MobileDataUtil;
import app.hotspot.NearbyUtil;
import app.hotspot.WifiHotspotManager;
import app.ble.BleUtils;
import app.download2.AppAvailableRequestTask;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import app.media3.PhotoQueryHelper;
import app.prefs.NamedPrefs;
import app.progress.DataImportManager;
import app.progress.RestoreOperation;
import app.resources.BackupAppManager;
import app.resources.StyleResources;
import app.rules.RulesUpdater;
import app.transfer.OldDeviceLogic;
import app.transfer.OldDeviceMsgRegistry;
import app.melretec.UsbUtil;
import app.util.UiUtils;
import app.util2.AccessibilityUtils;
import app.util2.BatteryUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util2.SharedIntState;
import app.util2.TabletResolver;
import app.util3.FileUtils2;
import app.util3.RuntimePermissionUtils;
import app.util3.StorageUtils;
import app.util3.VersionUtils;
import app.prirafen.WalletCardUtil;
import device.wifi.ConnectDataCache;
import device.wifi.DeviceSerial;
import clone.dialog.InstallCloneDialog;
import account.AccountUtil;

import app.manager.AppManager;
import session.CloneSessionCallback;
import session.CloneSessionManager;

import config.ConfigPreferences;

import appprocess.AppProcessorCallback;

import monitor.DateFormatter;

import executor.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChooseReceiveSendActivity extends InitializeBaseActivity
    implements View.OnClickListener, WelcomeFragment.DismissListener, PopupMenu.OnMenuItemClickListener,
    DateFormatter.ThermalCallback {
    /**
     * permission map,key:permission,when requestPermissions, need ignore the permission which requested
     */
    public static HashMap<String, String[]> permissionGroupMap;

    static {
        // Maps each single runtime permission to the whole group array it belongs to, so that a
        // request asks for the group at once. The READ_ and WRITE_ entries of a group point at the
        // same static array, and collectPendingPermissions relies on that to drop duplicate
        // groups. The Bluetooth entries exist only on API S and above, matching the S check in
        // requestNextPermission.
        permissionGroupMap = new HashMap<String, String[]>();
        permissionGroupMap.put(Manifest.permission.READ_CONTACTS, RuntimePermissionUtils.CONTACTS_PERMISSIONS);
        permissionGroupMap.put(Manifest.permission.WRITE_CONTACTS, RuntimePermissionUtils.CONTACTS_PERMISSIONS);
        permissionGroupMap.put(Manifest.permission.READ_CALL_LOG, RuntimePermissionUtils.CALL_LOG_PERMISSIONS);
        permissionGroupMap.put(Manifest.permission.WRITE_CALL_LOG, RuntimePermissionUtils.CALL_LOG_PERMISSIONS);
        permissionGroupMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, RuntimePermissionUtils.STORAGE_PERMISSIONS);
        permissionGroupMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, RuntimePermissionUtils.STORAGE_PERMISSIONS);
        permissionGroupMap.put(Manifest.permission.READ_CALENDAR, RuntimePermissionUtils.CALENDAR_PERMISSIONS);
        permissionGroupMap.put(Manifest.permission.WRITE_CALENDAR, RuntimePermissionUtils.CALENDAR_PERMISSIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionGroupMap.put(Manifest.permission.BLUETOOTH_CONNECT, RuntimePermissionUtils.BLUETOOTH_PERMISSIONS);
            permissionGroupMap.put(Manifest.permission.BLUETOOTH_SCAN, RuntimePermissionUtils.BLUETOOTH_PERMISSIONS);
            permissionGroupMap.put(Manifest.permission.BLUETOOTH_ADVERTISE,
                RuntimePermissionUtils.BLUETOOTH_PERMISSIONS);
        }
        permissionGroupMap.put(Manifest.permission.READ_SMS, RuntimePermissionUtils.SMS_PERMISSIONS);
        permissionGroupMap.put(Manifest.permission.ACCESS_COARSE_LOCATION,
            RuntimePermissionUtils.LOCATION_PERMISSIONS);
        permissionGroupMap.put(Manifest.permission.CAMERA, RuntimePermissionUtils.CAMERA_PERMISSIONS);
    }

    public LinearLayout oldPhoneTypeLayout;

    public HwColumnFrameLayout columnLayout;

    public RelativeLayout ownBrandLayout;

    public RelativeLayout androidLayout;

    public RelativeLayout iosLayout;

    public LinearLayout selectNewPhoneLayout;

    public ImageButton newPhoneButton;

    public ImageButton oldPhoneButton;

    public LinearLayout selectOldPhoneLayout;

    public TextView androidTextView;

    public TextView iosTextView;

    public HwDialogInterface spaceDialog;

    public HwDialogInterface apDialog;

    public TextView homePageAppName;

    /**
     * Old-phone type sent to ShowQRCodeActivity as choose_phone_type. onViewClickedById sets 1 for
     * the own-brand entry, 4 for Android and 3 for iOS, and checkReceiverPermissions also forces 1
     * when it skips the selection.
     */
    public int choosePhoneType;

    public TextView appNameView;

    public TextView newPhoneTextView;

    public TextView newPhoneReceiverTextView;

    /**
     * Created again on each new-phone tap while auto start is on. PhotoLoadTask posts its bucket
     * count here, so this field must be assigned before that task's thread starts.
     */
    public Handler photoHandler;

    public PopupMenu popupMenu;

    public TextView oldPhoneTextView;

    public TextView oldPhoneSentTextView;

    public HwDialogInterface temperatureDialog;

    public HwDialogInterface appDataPermissionDialog;

    public ImageView moreImageView;

    public RelativeLayout titleBarLayout;

    public Toolbar toolbar;

    public WelcomeFragment welcomeFragment;

    public LinearLayout entryLayout;

    public HwButton oldPhoneMainButton;

    /**
     * Remote interface obtained in onServiceConnected. It stays null until the binding completes,
     * and registerGmsProcessor checks for that null.
     */
    public IAppProcessor appProcessor = null;

    public ServiceConnection appProcessConnection;

    /**
     * Set to true on connect and to false on disconnect or unbind; onCreate does not bind again
     * while it is true.
     */
    public boolean serviceBound = false;

    /**
     * One-shot hook run on the first connection. registerGmsProcessor clears it, and
     * onServiceConnected skips a null hook, so later reconnections do not submit the task again.
     */
    public AppProcessorCallback appProcessorCallback;

    /**
     * Created on the main thread in onCreate, so that the storage-check thread can post to it and
     * the low-space dialog is built on the UI thread.
     */
    public Handler spaceHandler;

    public UpdateChecker updateChecker;

    /**
     * Explanation card shown next to a system permission prompt; it is kept here so that
     * handlePermissionRequestResult can hide it when the answer arrives.
     */
    public CardView permissionCardView;

    /**
     * Ungranted permissions that RuntimePermissionUtils returns for the current third-party
     * request round. They are the input to collectPendingPermissions and logPermissionStatus.
     */
    public String[] pendingPermissions;

    /**
     * Executor used by registerGmsProcessor, which replaces it with a fresh instance when it is
     * null or has been shut down.
     */
    public TaskExecutor permissionManager = TaskExecutor.getInstance();

    /**
     * Registered in registerUsbReceiver during onCreate and unregistered in onDestroy; the two
     * calls must stay paired or the second one fails.
     */
    public final UsbReceiver usbReceiver = new UsbReceiver();

    /**
     * Assigned only after onInitViews passes redirectIfExecuting; onActivityResult checks it
     * before reading wifi_state.
     */
    public NamedPrefs deviceInfoStore = null;

    /**
     * Cursor into pendingPermissionList that holds the index of the next group
     * requestNextPermission will ask for. It is reset to 0, and the list cleared, at the start of
     * each old-phone tap.
     */
    public int permissionRequestIndex = 0;

    /**
     * Distinct permission groups still to ask for, in the order in which their first member
     * appears in pendingPermissions.
     */
    public List<String[]> pendingPermissionList = new ArrayList<String[]>();

    /**
     * Home icon of the toolbar's action bar; the toolbar shows the platform up arrow, so none is set.
     */
    public Drawable actionBarHomeIcon;

    /**
     * Devices running the maker's system show the home page with both entries; others only the
     * third-party old-phone page.
     */
    public final boolean isNativeDevice() {
        return BackupUtils.isNativeDevice(this);
    }

    /**
     * Sets the transfer options in the DataCache singleton back to empty, false or zero, so that
     * nothing from an earlier session carries into the next one. onOldPhoneClicked calls it among
     * its other resets.
     */
    public static void resetTransferSettings() {
        DataCache.getInstance().setExternalStorage(false);
        DataCache.getInstance().setUserName("");
        DataCache.getInstance().setArchived(false);
        DataCache.getInstance().setCompressEnabled(false);
        DataCache.getInstance().setBundleCount(0);
        DataCache.getInstance().setPermissionGranted(false);
        DataCache.getInstance().setBackupEnabled(false);
    }

    /**
     * Can be called more than once: finish() and onDestroy both call it. A connection is unbound
     * whether or not it has connected yet, then cleared. unbindService throws
     * IllegalArgumentException for a connection that is not registered; that case is logged.
     */
    private void unbindAppProcessService() {
        try {
            if (appProcessConnection != null) {
                unbindService(appProcessConnection);
                serviceBound = false;
            }
            appProcessConnection = null;
        } catch (IllegalArgumentException exception) {
            Logger2.error("ChooseReceiveSendActivity", "unbindService failed due to IllegalArgumentException");
        }
    }

    /**
     * Sends the start-up reports, then opens the QR code screen directly when the hotspot already
     * allows all devices. Otherwise it first shows dialog 504, whose answer reaches
     * onQrSettingsResult, and the QR screen opens from there.
     */
    private void startConnectFlow() {
        BiUtil.reportCurrentTime126(this);
        BiUtil.reportVersionInfo(this);
        ReportDispatcher.registerHandlers();
        if (WifiHotspotManager.isAllDevicesAllowed(this)) {
            BiUtil.reportModelStart(this);
            startShowQrCode();
        } else {
            // Below API M the dialog gets an Open and a Cancel label. From M on, btnOk stays null
            // and the OK text is passed as the second button's label.
            String btnOk = null;
            String btnCancel;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                btnOk = getString(R.string.open);
                btnCancel = getString(R.string.cancel);
            } else {
                btnCancel = getString(R.string.btn_ok);
            }

            // Upper-casing with Locale.ENGLISH keeps the result independent of the device locale;
            // the Turkish dotted i is one case where the default locale would give different
            // letters.
            String appName = getString(TabletResolver.getTabletResId(R.string.phone_clone_app_name)).toUpperCase(
                Locale.ENGLISH);
            String bodyMsg = String
                .format(Locale.ENGLISH, getString(R.string.ap_config_connect_new_allow_device_new), appName,
                    getWifiOrWlanName());
            DialogHelper.showMessageDialogWithText(this, "", bodyMsg, btnOk, btnCancel, this, 504,
                false, false);
        }
    }

    /**
     * Saves the current Wi-Fi state before the hand-over and unregisters the old-device message
     * handlers that jumpToOldPhonePage registers. It then launches ShowQRCodeActivity with the
     * chosen phone type and entry type.
     */
    private void startShowQrCode() {
        WifiHotspotManager.getInstance().saveWifiState();
        OldDeviceMsgRegistry.getInstance().unregisterMsgs();
        Intent intent = new Intent(this, ShowQRCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("choose_phone_type", choosePhoneType);

        // An unset entry type of 0 is sent as 3, the same default that initData and
        // parseIntentEntryType apply.
        if (entryType == 0) {
            entryType = 3;
        }
        bundle.putInt("entry_type", entryType);
        intent.putExtras(bundle);
        Logger2.info("ChooseReceiveSendActivity", "Start Activity:ChooseReceiveSendActivity->ShowQRCodeActivity");
        SafeActivityUtils.startActivitySafely(this, intent, "ChooseReceiveSendActivity");
    }

    /**
     * Single callback for every DialogHelper dialog that this activity opens with itself as
     * listener; the request code given when the dialog was shown selects the handler. Codes
     * without a case, such as 551 from the low-battery and connect-more notices, fall through to
     * default. After any case the current DialogHelper dialog is dismissed.
     */
    @Override
    public void onButtonClick(int requestCode, View view, int btnClicked) {
        super.onButtonClick(requestCode, view, btnClicked);
        switch (requestCode) {
            case 501:
                onSendEventResult(btnClicked);
                break;
            case 502:
                onReceiveEventResult(btnClicked);
                break;
            case 504:
                onQrSettingsResult(btnClicked);
                break;
            case 505:
                onLocationResult(btnClicked);
                break;
            case 506:
                onDeviceSettingsResult(btnClicked);
                break;
            case 507:
                onBatteryDialogResult(btnClicked);
                break;
            case 540:
                onSpaceDialogResult(btnClicked);
                break;
            // A positive answer to dialog 241 opens the network settings; any other button only
            // dismisses the dialog.
            case 241:
                if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
                    openNetSettings();
                }
                break;
            case 541:
                onRootDialogResult(btnClicked);
                break;
            case 542:
                onSendPermissionResult(btnClicked);
                break;
            case 543:
                onPermissionDialogResult(btnClicked);
                break;
            // The window alpha is set back to 1.0 whichever button was pressed; only the positive
            // button starts the connect flow.
            case 535:
                setWindowDimmed(false);
                if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
                    startConnectFlow();
                }
                break;
            default:
                break;
        }
        DialogHelper.dismissDialog(this);
    }

    /**
     * Answer to dialog 507, which is raised when MobileDataUtil reports a Wi-Fi restriction. The
     * positive button asks it to lift the restriction, and nothing here resumes the flow
     * afterwards.
     */
    public final void onBatteryDialogResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            MobileDataUtil.removeWifiRestrict();
        }
    }

    /**
     * Answer to dialog 504 from startConnectFlow. The positive button first allows all devices on
     * the hotspot, and the QR screen opens whichever button was pressed.
     */
    public final void onQrSettingsResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            WifiHotspotManager.enableAllDevicesConnection(this);
        }
        startShowQrCode();
    }

    /**
     * Answer to dialog 543 on the receiving side. Positive opens the app details page with request
     * 105, whose return onActivityResult handles. Negative carries on as if request 103 had
     * finished, and continueAfterPermission routes that to checkReceiverPermissions.
     */
    public final void onPermissionDialogResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            RuntimePermissionUtils.openAppDetailsSettings(this, 105);
        } else if (btnClicked == DialogInterface.BUTTON_NEGATIVE) {
            continueAfterPermission(103);
        } else {
            Logger2.info("ChooseReceiveSendActivity", "no click button");
        }
    }

    /**
     * The positive button continues and stores isRootTipChecked under root_device_no_tip. If that
     * preference cannot be opened, the flow still continues. Any other button closes the activity.
     */
    public final void onRootDialogResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            checkStudentModeAsync();
            try {
                ConfigPreferences preferences = new ConfigPreferences(this, "config_info");
                preferences.putBoolean("root_device_no_tip", isRootTipChecked);
            } catch (IllegalStateException exception) {
                Logger2.error("ChooseReceiveSendActivity", "get sp error");
            }
            isRootTipSkipped = true;
        } else {
            finish();
        }
    }

    /**
     * Answer to dialog 501, shown when sender permissions are still not granted. The positive
     * button opens the app details settings under request 104, and a false return from
     * openAppDetailsSettings is only logged.
     */
    public final void onSendEventResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            if (!RuntimePermissionUtils.openAppDetailsSettings(this, 104)) {
                Logger2.info("MainClone", "processSendEvent");
            }
        }
    }

    /**
     * Answer to dialog 542, the sender counterpart of 543. Positive opens app details under 104,
     * and negative continues with code 101 into checkSenderPermissions.
     */
    public final void onSendPermissionResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            RuntimePermissionUtils.openAppDetailsSettings(this, 104);
        } else if (btnClicked == DialogInterface.BUTTON_NEGATIVE) {
            continueAfterPermission(101);
        } else {
            Logger2.info("ChooseReceiveSendActivity", "no click button");
        }
    }

    /**
     * Answer to dialog 502, the receiver counterpart of 501; it uses request 105 so that
     * onActivityResult returns to the receiver side.
     */
    public final void onReceiveEventResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            if (!RuntimePermissionUtils.openAppDetailsSettings(this, 105)) {
                Logger2.info("MainClone", "processReceiveEvent");
            }
        }
    }

    /**
     * Answer to dialog 505, raised by checkPermissionsAndProceed when location is off; the
     * positive button opens the system location settings.
     */
    public final void onLocationResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            openLocationSettings();
        }
    }

    /**
     * Answer to dialog 506, shown when a VPN is active; the positive button opens the VPN
     * settings.
     */
    public final void onDeviceSettingsResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            MobileDataUtil.openVpnSettings(this);
        }
    }

    /**
     * Continues the new-phone path. Dialog 540's positive button, PhotoLoadHandler and
     * onNewPhoneClicked all call it with BUTTON_POSITIVE. It stops the old-device Wi-Fi scan, asks
     * BackupAppManager to finish the other activities, marks request type 2 for the receiver and
     * then checks receiver permissions.
     */
    public final void onSpaceDialogResult(int btnClicked) {
        if (btnClicked == DialogInterface.BUTTON_POSITIVE) {
            OldDeviceLogic oldDeviceLogic = OldDeviceLogic.getInstance();
            oldDeviceLogic.shutdownScanWifi();
            BackupAppManager.getInstance().finishOtherActivities();
            RuntimePermissionUtils.setDefaultRequestType(2);
            ConnectDataCache.setInitialized(true);
            requestReceiverPermissions();
        }
    }

    /**
     * True on systems that are neither compatible nor a special model. Those systems go through
     * the card-by-card permission path, requestNextPermission and handlePermissionRequestResult,
     * instead of a single bulk request.
     */
    public final boolean needsRuntimePermissions() {
        return !BackupUtils.isCompatibleSystem(this) && !BackupUtils.isSpecialModel();
    }

    @Override
    public void setTheme(int resid) {
        // This screen sets its own toolbar as the action bar, which a window that already has one
        // refuses; so every theme it is given is applied as the theme without one.
        super.setTheme(StyleResources.NoActionBarStyle);
    }

    /**
     * Prepares singletons, statistics and the optional app-process binding before super.onCreate.
     * It then picks between the agreement page and the main layout, and clears old cache files and
     * starts the free-space check only once the agreement has been accepted. It registers the USB
     * receiver last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedIntState.getInstance().setValue(2);
        PerformanceLogUtil.clear();
        initStatistics();
        PerformanceLogUtil.init(getApplicationContext());
        RsaFileEncryptor.initPublicKey(this);
        Logger2.info("ChooseReceiveSendActivity", "life_style:onCreate.");
        // The app-process service is bound only when cloning is supported, the named package's
        // version code reaches a threshold and no binding is live yet.
        if (BackupUtils.isCloneSupported()) {
            int versionCode = ClickUtils.getPackageVersionCode(getApplicationContext(),
                "com.huawei.appmarket");
            if (versionCode >= 140202300 && !serviceBound) {
                bindAppProcessService();
            }
        }

        if (BackupUtils.isCompatibleSystem(this) && VersionUtils.isApiPOrAbove()) {
            IntentExEx.addHwFlags(getIntent(), 8);
        }

        // A second, lower threshold on the same package's version code enables app-data cloning in
        // SpaceCache.
        if (ClickUtils.getPackageVersionCode(this, "com.huawei.appmarket") >= 100500117) {
            SpaceCache.getInstance().setAppDataCloneAllowed(true);
        }
        AppVersionCache.clearCache(this);
        super.onCreate(savedInstanceState);
        // initToolbar reads toolbar, appNameView and homePageAppName, which are looked up in
        // initData and initViews, so those views must already have been found at this point.
        initToolbar();
        // check isNeedShowAgreement
        checkAgreementAndShow();
        FileUtils2.initStorage(this);
        SpaceCache.getInstance().setTransferring(false);
        AppManager.init(getApplicationContext());
        CloneSessionManager.getInstance().init(getApplicationContext());
        // The session callback logs and clears the UI cache and reloads the module names; session
        // events are ignored here.
        CloneSessionManager.getInstance().setCallback(new CloneSessionCallback() {
            @Override
            public void onUiCallback() {
                Logger2.printf("ChooseReceiveSendActivity", "ui callback! Uicache!",
                    CloneSessionManager.getInstance().getUiCacheState());
                CloneSessionManager.getInstance().clearUiCache();
                SpaceCache.getInstance().loadModuleNames();
            }

            @Override
            public void onSessionEvent(String sessionId) {
            }
        });

        spaceHandler = new SpaceHandler();
        if (configStore == null) {
            configStore = new ConfigPreferences(this, "config_info");
        }
        // Defaults to true, so on a first launch with nothing stored the agreement counts as
        // pending, and both the cache cleanup and the storage check are skipped.
        boolean isShowAgreement = configStore.getBoolean("show_agreement_dialog", true);
        clearCacheIfIdle(isShowAgreement);
        if (!isShowAgreement && !isUnsupportedMode) {
            checkAvailableRom();
        }
        BackupServiceContext.init(getApplicationContext());
        registerUsbReceiver();
    }

    /**
     * When a transfer screen is already running, redirectIfExecuting relaunches it and finishes
     * this activity, and the early return then skips super.onInitViews and the device-info setup.
     * Otherwise a fresh random code is stored as device_icon in the deviceInfo preferences on
     * every start.
     */
    @Override
    public void onInitViews() {
        Logger2.info("ChooseReceiveSendActivity", "initData");
        configStore = new ConfigPreferences(this, "config_info");
        if (redirectIfExecuting()) {
            return;
        }
        super.onInitViews();
        deviceInfoStore = new NamedPrefs(this, "deviceInfo");
        String deviceIcon = RandomCodeUtil.generateRandomCode();
        deviceInfoStore.putString("device_icon", deviceIcon);
        RestoreOperation.reset();
    }

    @Override
    public void finish() {
        // Unbinding here releases the app-process service as soon as the screen is closed, rather
        // than waiting for onDestroy.
        unbindAppProcessService();
        super.finish();
    }

    /**
     * Thermal callback registered in initStatistics; the reported level is stored in DataCache as
     * the transfer mode.
     */
    @Override
    public void onThermalHigh(int level) {
        Logger2.printf("ChooseReceiveSendActivity", "old phone onThermalHigh callback\uff1a", level);
        DataCache.getInstance().setTransferMode(level);
    }

    /**
     * Deletes the cached AppIcon directory under the app's files directory on a separate named
     * thread, so that the old-phone tap does not wait on file I/O.
     */
    public final void deleteAppIconCache() {
        ArrayList<String> results = new ArrayList<String>();
        results.add(this.getFilesDir() + File.separator + "AppIcon");
        Thread thread = new DeleteThread(this, results, true);
        thread.setName("deleteThread");
        thread.start();
    }

    /**
     * Second stage of onClick, called for every click after the old-phone and new-phone handling.
     * The framework icon1 id or left_icon closes the screen. The own-brand entry goes straight to
     * the connect flow with type 1, while the Android (4) and iOS (3) entries first show the
     * install dialog with this activity as listener.
     */
    public final void onViewClickedById(int viewId) {
        // getIdentifier looks up the framework's icon1 id at runtime and returns 0 when that name
        // is not found.
        if (viewId == Resources.getSystem().getIdentifier("icon1", "id", "android") || viewId == R.id.left_icon) {
            finish();
        } else if (viewId == R.id.huawei_layout || viewId == R.id.text_view_huawei) {
            Logger2.info("ChooseReceiveSendActivity", "behavior:choose the old phone type huawei");
            choosePhoneType = 1;
            startConnectFlow();
        } else if (viewId == R.id.android_layout || viewId == R.id.text_view_android) {
            Logger2.info("ChooseReceiveSendActivity", "behavior:choose the old phone type android");
            choosePhoneType = 4;
            InstallCloneDialog.getInstance(ChooseReceiveSendActivity.this).showInstallDialog(
                ChooseReceiveSendActivity.this, choosePhoneType, this);
        } else if (viewId == R.id.ios_layout || viewId == R.id.text_view_ios) {
            Logger2.info("ChooseReceiveSendActivity", "behavior:choose the old phone_type_other ios");
            choosePhoneType = 3;
            InstallCloneDialog.getInstance(ChooseReceiveSendActivity.this).showInstallDialog(
                ChooseReceiveSendActivity.this, choosePhoneType, this);
        } else {
            Logger2.debug("ChooseReceiveSendActivity", "onClick could not find id");
        }
    }

    /**
     * Starts the system location settings as a new task, with SafeActivityUtils doing the launch.
     */
    public final void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SafeActivityUtils.startActivitySafely(this, intent, "ChooseReceiveSendActivity");
    }

    /**
     * Binds to the named package's service with BIND_AUTO_CREATE. The callback is assigned before
     * bindService is called, and onServiceConnected arrives later on the main thread, so
     * registerGmsProcessor runs as soon as the remote interface is available.
     */
    public final void bindAppProcessService() {
        appProcessConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                Logger2.info("ChooseReceiveSendActivity", "service connected");
                serviceBound = true;
                appProcessor = IAppProcessor.Stub.asInterface(service);
                if (appProcessorCallback != null) {
                    appProcessorCallback.onConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Logger2.info("ChooseReceiveSendActivity", "service disconnected");
                serviceBound = false;
            }
        };
        appProcessorCallback = () -> registerGmsProcessor();
        Logger2.info("ChooseReceiveSendActivity", "start attemptToBindService");
        try {
            Intent intentForService = new Intent();
            ComponentName componentName = new ComponentName("com.huawei.appmarket",
                "com.huawei.appmarket.service.appprocess.AppProcessService");
            intentForService.setComponent(componentName);
            bindService(intentForService, appProcessConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException exception) {
            Logger2.error("ChooseReceiveSendActivity",
                "the caller does not have permission to access the service or the service can not be found.");
        }
    }

    /**
     * Picks the agreement page or the main layout; onCreate calls it, and so does every
     * configuration change.
     */
    public final void checkAgreementAndShow() {
        if (shouldShowAgreement()) {
            showWelcomeFragment();
        } else {
            showMainLayout();
        }
    }

    /**
     * Registers this activity for thermal callbacks only when DateFormatter reports support;
     * onDestroy removes the listener and releases DateFormatter.
     */
    public final void initStatistics() {
        if (DateFormatter.isSupported(this)) {
            DateFormatter.getInstance().start();
            DateFormatter.getInstance().addListener(this);
        }
    }

    /**
     * Receives message 1 from the checkAvailableRom thread and shows the low-space dialog on the
     * thread that created this handler, which is the main thread in onCreate. A null message is
     * ignored.
     */
    public class SpaceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            if (msg.what == 1) {
                showSpaceNotEnoughDialog();
            }
        }
    }

    /**
     * Builds the whole content view: it picks a layout by fold state, finds the views and attaches
     * this activity as their click listener. onConfigurationChanged calls it again, which replaces
     * the content view, so every view field is looked up again here and no reference to the old
     * layout is kept.
     */
    @Override
    public void initData() {
        Logger2.info("ChooseReceiveSendActivity", "Init the bottom view with two button and one textView");
        CodeValuePlatform.init(getApplication(), "YOUR_APP_ID");
        UiUtil.setStatusBarNavigationBarColor(this, false);
        // An unfolded foldable uses the fold layout when it is expandable and the expand layout
        // otherwise; folded or non-foldable devices use the standard layout.
        if (ClickUtils.isFoldable(this) && !ClickUtils.isFolded(this)) {
            if (ClickUtils.isExpandable(this)) {
                setContentView(R.layout.clone_recevie_send_fold);
            } else {
                setContentView(R.layout.clone_recevie_send_expand);
            }
        } else {
            setContentView(R.layout.clone_recevie_send);
        }
        RingUtil.adjustMarginById(this, R.id.ll_clone_main);
        homePageAppName = ViewUtils.findActivityView(this, R.id.home_page_app_name);
        appNameView = ViewUtils.findActivityView(this, R.id.app_name);
        if (null != appNameView) {
            appNameView.setText(TabletResolver.getTabletResId(R.string.phone_clone_app_name));
        }
        titleBarLayout = ViewUtils.findActivityView(this, R.id.titlebar_layout);

        // The same default as elsewhere: an entry type of 0 is treated as 3.
        if (0 == entryType) {
            entryType = 3;
        }

        moreImageView = ViewUtils.findActivityView(this, R.id.iv_more);
        UiUtil.disableDefaultFocusHighlight(moreImageView);

        newPhoneTextView = ViewUtils.findActivityView(this, R.id.tv_new_phone);
        newPhoneReceiverTextView = ViewUtils.findActivityView(this, R.id.tv_new_phone_receiver);
        oldPhoneTextView = ViewUtils.findActivityView(this, R.id.tv_old_phone);
        oldPhoneSentTextView = ViewUtils.findActivityView(this, R.id.tv_old_phone_sent);
        oldPhoneMainButton = ViewUtils.findActivityView(this, R.id.old_phone_button);
        // initViews finds the entry and type-selection views, including the toolbar that
        // initToolbar later sets as the action bar.
        initViews();
        newPhoneTextView.setOnClickListener(this);
        oldPhoneTextView.setOnClickListener(this);
        moreImageView.setOnClickListener(this);
        oldPhoneMainButton.setOnClickListener(this);
        newPhoneReceiverTextView.setOnClickListener(this);
        oldPhoneSentTextView.setOnClickListener(this);
        // The orientation is read through the overridden getResources, that is, from the
        // application resources with the font scale capped.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setImageMirroringViews();
        handleJumpIntent();
    }

    /**
     * Finds the home-page entry views and the old-phone type selection views and routes all their
     * clicks through onClick. The two large entries get a spoken description joined from two
     * strings, and Button's class name is passed to AccessibilityUtils for each of them.
     */
    public final void initViews() {
        oldPhoneButton = ViewUtils.findActivityView(this, R.id.old_phone_btn);
        newPhoneButton = ViewUtils.findActivityView(this, R.id.tv_new_phone_ll);
        entryLayout = ViewUtils.findActivityView(this, R.id.receive_send_entry);
        oldPhoneTypeLayout = ViewUtils.findActivityView(this, R.id.select_old_phone_type_ll);
        columnLayout = ViewUtils.findActivityView(this, R.id.hw_layout);
        ownBrandLayout = ViewUtils.findActivityView(this, R.id.huawei_layout);
        androidLayout = ViewUtils.findActivityView(this, R.id.android_layout);
        iosLayout = ViewUtils.findActivityView(this, R.id.ios_layout);
        selectNewPhoneLayout = ViewUtils.findActivityView(this, R.id.select_new_phone);
        selectOldPhoneLayout = ViewUtils.findActivityView(this, R.id.select_old_phone);
        androidTextView = ViewUtils.findActivityView(this, R.id.text_view_android);
        iosTextView = ViewUtils.findActivityView(this, R.id.text_view_ios);
        toolbar = ViewUtils.findActivityView(this, R.id.home_page_hwToolBar);

        selectNewPhoneLayout.setOnClickListener(this);
        selectOldPhoneLayout.setOnClickListener(this);
        ownBrandLayout.setOnClickListener(this);
        androidLayout.setOnClickListener(this);
        iosLayout.setOnClickListener(this);
        androidTextView.setOnClickListener(this);
        iosTextView.setOnClickListener(this);
        oldPhoneButton.setOnClickListener(this);
        newPhoneButton.setOnClickListener(this);

        String newLayoutDes = getString(R.string.clone_new_device) + getString(
            R.string.receiving_data);
        selectNewPhoneLayout.setContentDescription(newLayoutDes);
        String oldLayoutDes = getString(R.string.clone_old_device) + getString(
            R.string.sending_msg);
        selectOldPhoneLayout.setContentDescription(oldLayoutDes);
        AccessibilityUtils.setContentDescription(selectOldPhoneLayout, Button.class.getName());
        AccessibilityUtils.setContentDescription(selectNewPhoneLayout, Button.class.getName());
    }

    private void setImageMirroringViews() {
        Logger2.info("ChooseReceiveSendActivity", "Set view info.");
        // Applies BaseActivity's image mirroring to the third-party home image and to the more
        // icon.
        BaseActivity.setImageMirroring(ViewUtils.findActivityView(this, R.id.image_third_home_page));
        BaseActivity.setImageMirroring(ViewUtils.findActivityView(this, R.id.iv_more));
    }

    /**
     * From the entry view the home arrow closes the screen. From the old-phone type selection,
     * where the remote-authorized flag is set, it returns to the entry view and clears the flag,
     * as onBackPressed does, and then still passes the item on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            if (!DataCache.getInstance().isRemoteAuthorizedFlag()) {
                finish();
                return true;
            }

            entryLayout.setVisibility(View.VISIBLE);
            oldPhoneTypeLayout.setVisibility(View.GONE);
            DataCache.getInstance().setRemoteAuthorized(false);
            updateEntryVisibility();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Makes the toolbar the action bar with an up arrow and no title, then hides it on devices
     * that are neither pad layouts nor special models. Finally it works out the entry type, which
     * also sets which title views are visible.
     */
    public final void initToolbar() {
        setActionBar(toolbar);
        if (null != getActionBar() && null != toolbar) {
            actionBarHomeIcon = null;
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setVisibility(View.VISIBLE);
        }
        if (!BackupUtils.isPadLayout(this) && !BackupUtils.isSpecialModel()) {
            toolbar.setVisibility(View.GONE);
        }
        parseIntentEntryType();
    }

    /**
     * The settings action fixes entry type 2 and leaves the extras unread. Any other intent takes
     * entry_type from its extras, and on a parse error that is logged, the previous value is kept.
     * Example: a start with no extras leaves 0, updateEntryVisibility treats it as not 2, then it
     * becomes 3 and is stored in DataCache.
     */
    public final void parseIntentEntryType() {
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            if ("com.android.settings.action.EXTRA_APP_SETTINGS".equals(intent.getAction())) {
                entryType = 2;
            } else {
                bundle = intent.getExtras();
            }
        }

        if (bundle != null) {
            try {
                entryType = BundleUtils.getInt(bundle, "entry_type");
            } catch (IllegalArgumentException exception) {
                Logger2.error("ChooseReceiveSendActivity", "get intent data IllegalArgumentException.");
            } catch (Exception exception) {
                Logger2.error("ChooseReceiveSendActivity", "get intent data exception.");
            }
        }
        // This runs before the 0-to-3 default, so the visibility choice only tells 2 apart from
        // every other value.
        updateEntryVisibility();

        if (0 == entryType) {
            entryType = 3;
        }

        DataCache.getInstance().setRecordCount(entryType);
    }

    /**
     * Entry type 2 shows the home-page app name. Every other type shows the standard app name and,
     * unless the type selection is open, makes the toolbar invisible, keeping its space, and
     * removes the home-page name.
     */
    public final void updateEntryVisibility() {
        if (2 == entryType) {
            homePageAppName.setVisibility(View.VISIBLE);
        } else {
            appNameView.setVisibility(View.VISIBLE);
            if (!DataCache.getInstance().isRemoteAuthorizedFlag()) {
                toolbar.setVisibility(View.INVISIBLE);
                homePageAppName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the com.easy.abroad key from config_info; apply writes the change in the background
     * instead of blocking.
     */
    public final void clearConfigKey() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("config_info",
            Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("com.easy.abroad");
        editor.apply();
    }

    /**
     * Called by WelcomeFragment once the agreement page is dismissed. It switches to the main
     * layout and fetches the account info that onResume skipped while the agreement was pending.
     */
    @Override
    public void dismiss2() {
        showMainLayout();
        queryAccountInfo();
    }

    /**
     * True while the stored show_agreement_dialog flag is true, which is the default. After
     * acceptance it is true again only if a stored agreementVersion exists and
     * currentAgreementVersion is newer. For example, cached 3 with current 4 shows the page,
     * cached 4 with current 4 does not, and a cached 0 never does.
     */
    public final boolean shouldShowAgreement() {
        if (configStore == null) {
            configStore = new ConfigPreferences(this, "config_info");
        }
        if (configStore.getBoolean("show_agreement_dialog", true)) {
            return true;
        }
        int agreementVersionCache = configStore.getInt("agreementVersion", 0);
        if (agreementVersionCache != 0) {
            int agreementVersion = currentAgreementVersion;
            if (agreementVersion > agreementVersionCache) {
                Logger2.printf("ChooseReceiveSendActivity", "showPageAsConditions AgreementVersion:",
                    agreementVersion, ", agreementVersionCache:", agreementVersionCache);
                return true;
            }
        }
        return false;
    }

    /**
     * Dismisses any DialogHelper dialog still open and sets up BI reporting. It then hides the
     * welcome container, shows the main content and title bar, sizes the home icon and picks
     * between the two home layouts.
     */
    public final void showMainLayout() {
        DialogHelper.dismissDialog(this);
        Logger2.info("ChooseReceiveSendActivity", "Set BI reporting parameters in mainActivity.");
        BiUtil.initBi(this);
        // Starts the DFS status request on its own thread, so the UI thread does not wait for it.
        cleanupAsync();
        FrameLayout welcomeFragmentView = ViewUtils.findActivityView(this, R.id.welcome_fragment);
        welcomeFragmentView.setVisibility(View.GONE);
        LinearLayout layout = ViewUtils.findActivityView(this, R.id.ll_infos_all);
        layout.setVisibility(View.VISIBLE);
        titleBarLayout.setVisibility(View.VISIBLE);
        LinearLayout homeLayout = ViewUtils.findActivityView(this, R.id.layout_huawei_home);
        ImageView picture = ViewUtils.findActivityView(this, R.id.home_page_ll);
        adjustHomeIcon(picture);
        LinearLayout imageThirdHome = ViewUtils.findActivityView(this, R.id.image_third_home_page_ll);
        updateLayoutVisibility(homeLayout, picture, imageThirdHome);
    }

    /**
     * Runs DfsUtil.requestDfsStatus on an unnamed new thread; nothing here waits for its result.
     */
    public final void cleanupAsync() {
        Thread requestDfsStatus = new Thread(new Runnable() {
            @Override
            public void run() {
                DfsUtil.requestDfsStatus(getApplicationContext());
            }
        });
        requestDfsStatus.start();
    }

    /**
     * Native devices get the home layout and picture, together with either the entry view or, when
     * the remote-authorized flag is already set, the old-phone type selection; the third-party
     * picture and the old-phone button are hidden. Other devices get only the third-party picture
     * and its old-phone button. Every view is null-checked before use.
     */
    public final void updateLayoutVisibility(LinearLayout layout, ImageView homePage,
        LinearLayout imageThirdHome) {
        if (isNativeDevice()) { // home_page
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
            if (homePage != null) {
                homePage.setVisibility(View.VISIBLE);
            }
            if (entryLayout != null) {
                if (DataCache.getInstance().isRemoteAuthorizedFlag()) {
                    entryLayout.setVisibility(View.GONE);
                    showSelectionLayout();
                } else {
                    entryLayout.setVisibility(View.VISIBLE);
                    DataCache.getInstance().setRemoteAuthorized(false);
                    updateEntryVisibility();
                }
            }

            if (imageThirdHome != null) {
                imageThirdHome.setVisibility(View.GONE);
            }
            if (oldPhoneMainButton != null) {
                oldPhoneMainButton.setVisibility(View.GONE);
            }
        } else { // for image_third_home_page
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            if (homePage != null) {
                homePage.setVisibility(View.GONE);
            }
            if (entryLayout != null) {
                entryLayout.setVisibility(View.GONE);
            }
            if (imageThirdHome != null) {
                imageThirdHome.setVisibility(View.VISIBLE);
            }
            if (oldPhoneMainButton != null) {
                oldPhoneMainButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Once the agreement is accepted, account info is fetched on every resume. The Wi-Fi network
     * binding is then cleared through WifiHotspotManager, and old-phone mode is turned off so the
     * old-phone entry responds again in onClick.
     */
    @Override
    public void onResume() {
        Logger2.info("ChooseReceiveSendActivity", "life_cycle:onResume");
        super.onResume();
        if (configStore == null) {
            configStore = new ConfigPreferences(this, "config_info");
        }
        if (!shouldShowAgreement()) {
            queryAccountInfo();
        }
        WifiHotspotManager.clearBoundWifiNetwork(this);
        SpaceCache.getInstance().setOldPhoneMode(false);
    }

    @Override
    public boolean isSplitMode() {
        // Always reports split mode to the base class.
        return true;
    }

    /**
     * Returns at once when either array is null. Third-party systems hand the result to
     * handlePermissionRequestResult. On other systems each denial is logged and Bluetooth is
     * switched on when a Bluetooth permission was part of the request, and then only the sender
     * code 101 and the receiver code 103 go on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || permissions == null) {
            return;
        }

        Logger2.info("ChooseReceiveSendActivity", "onRequestPermissionsResult");
        if (needsRuntimePermissions()) {
            handlePermissionRequestResult(requestCode);
            return;
        }

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                Logger2.printf("ChooseReceiveSendActivity", permissions[i], " was denied!");
            }

            // This check looks at the requested permission name, not at grantResults, so it also
            // runs for a Bluetooth permission that was denied.
            if (RuntimePermissionUtils.isBluetoothPermission(permissions[i])) {
                BleUtils.openBluetooth();
            }
        }
        logNetworkState();
        if (requestCode != 101 && requestCode != 103) {
            return;
        }

        // Having RECORD_AUDIO in the request at all marks recording as disabled in
        // RuntimePermissionUtils, whatever the user answered.
        if (Arrays.asList(permissions).contains(Manifest.permission.RECORD_AUDIO)) {
            RuntimePermissionUtils.setRecordAudioDisabled(true);
        }

        // There are three outcomes. If all default permissions are granted, the flow continues. If
        // isNoBlockingPermissionMissing is true, dialog 542 (sender) or 543 (receiver) is shown.
        // Anything else shows dialog 501 or 502 through handlePermissionRequestCode.
        if (RuntimePermissionUtils.checkDefaultPermissions(this)) {
            continueAfterPermission(requestCode);
        } else if (RuntimePermissionUtils.isNoBlockingPermissionMissing()) {
            showDialogForCode(requestCode == 101 ? 542 : 543);
        } else {
            handlePermissionRequestCode(requestCode);
        }
    }

    /**
     * Maps the sender code 101 to dialog 501 and the receiver code 103 to dialog 502; any other
     * code is only logged.
     */
    public final void handlePermissionRequestCode(int requestCode) {
        if (requestCode == 101) {
            showDialogForCode(501);
        } else if (requestCode == 103) {
            showDialogForCode(502);
        } else {
            Logger2.printf("ChooseReceiveSendActivity", "requestCode = ", requestCode);
        }
    }

    /**
     * Routes both receiver codes, 103 from the permission request and 105 from the settings page,
     * to checkReceiverPermissions. Every other code, including 101 and 104, goes to
     * checkSenderPermissions.
     */
    public final void continueAfterPermission(int requestCode) {
        if (requestCode == 103 || requestCode == 105) {
            checkReceiverPermissions();
        } else {
            checkSenderPermissions();
        }
    }

    public final void registerUsbReceiver() {
        // Resets the serial state and the location-skip flag so they start out false and empty for
        // this screen. UsbUtil then checks devices that are already attached, because attach
        // broadcasts sent before registration never reach this receiver.
        DeviceSerial.getInstance().setSerialReady(false);
        DeviceSerial.getInstance().setCustomSerial("");
        RuntimePermissionUtils.setSkipLocationCheck(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("android.hardware.usb.action.USB_STATE");
        registerReceiver(usbReceiver, filter);
        UsbUtil.checkHostDevices(this);
    }

    /**
     * Records that a group has been requested by storing true under its first permission name in
     * file_mgr_sharedpreferences, and isPermissionRequested reads the same key. For example, the
     * contacts group is keyed by whichever permission comes first in CONTACTS_PERMISSIONS.
     */
    public final void markPermissionRequested(String[] permissions) {
        SharedPreferences sharedPreferences = getSharedPreferences("file_mgr_sharedpreferences",
            Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.putBoolean(permissions[0], true);
            editor.apply();
        }
    }

    /**
     * Turns single permissions into distinct groups. List.contains compares arrays by reference,
     * which works here because every map value is one of the shared static arrays: READ_CONTACTS
     * and WRITE_CONTACTS both give CONTACTS_PERMISSIONS, and it is added once. Names absent from
     * the map, and groups already listed, are only logged.
     */
    public final void collectPendingPermissions() {
        if (pendingPermissions.length == 0) {
            return;
        }
        for (String pendingPermission : pendingPermissions) {
            if (permissionGroupMap.containsKey(pendingPermission)
                && !pendingPermissionList.contains(permissionGroupMap.get(pendingPermission))) {
                pendingPermissionList.add(permissionGroupMap.get(pendingPermission));
            } else {
                Logger2.printf("ChooseReceiveSendActivity", "do not need request permission: ",
                    pendingPermission);
            }
        }
    }

    /**
     * Asks for the group at permissionRequestIndex under code 101, shows its explanation card,
     * records the group as requested and advances the index. The answer comes back through
     * onRequestPermissionsResult to handlePermissionRequestResult, which calls this method again
     * until the index reaches the list size. An empty list or a used-up index returns without
     * asking.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestNextPermission() {
        if (pendingPermissionList.size() == 0
            || permissionRequestIndex >= pendingPermissionList.size()) {
            Logger2.info("ChooseReceiveSendActivity", "waitRequestPermissionList is empty");
            return;
        }
        Logger2.info("ChooseReceiveSendActivity", "requestPermissionThirdPhone");
        String[] requestPermissions = pendingPermissionList.get(permissionRequestIndex);
        // A group that matches no case keeps an empty title and content but is still requested.
        String title = "";
        String content = "";
        if (Arrays.equals(RuntimePermissionUtils.CONTACTS_PERMISSIONS, requestPermissions)) {
            title = getString(R.string.contect_permission_title);
            content = getString(R.string.clone_permission_intro_contact);
        } else if (Arrays.equals(RuntimePermissionUtils.CALL_LOG_PERMISSIONS, requestPermissions)) {
            title = getString(R.string.calllog_permission_title);
            content = getString(R.string.clone_permission_intro_calllog);
        } else if (Arrays.equals(RuntimePermissionUtils.STORAGE_PERMISSIONS, requestPermissions)) {
            title = getString(R.string.storage_permission_title);
            content = getString(R.string.clone_permission_intro_storage_device);
        } else if (Arrays.equals(RuntimePermissionUtils.CALENDAR_PERMISSIONS, requestPermissions)) {
            title = getString(R.string.calender_permission_title);
            content = getString(R.string.clone_permission_intro_calendar);
        } else if (Arrays.equals(RuntimePermissionUtils.SMS_PERMISSIONS, requestPermissions)) {
            title = getString(R.string.sms_permission_title);
            content = getString(R.string.clone_permission_intro_sms);
        } else if (Arrays.equals(RuntimePermissionUtils.LOCATION_PERMISSIONS, requestPermissions)) {
            title = getString(R.string.location_permission_title);
            content = getString(R.string.clone_permission_intro_location_device);
        } else if (Arrays.equals(RuntimePermissionUtils.CAMERA_PERMISSIONS, requestPermissions)) {
            title = getString(R.string.camera_permission_title);
            content = getString(R.string.clone_permission_intro_camera);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && Arrays.equals(requestPermissions, RuntimePermissionUtils.BLUETOOTH_PERMISSIONS)) {
            title = getString(R.string.nearby_permission_title);
            content = getString(R.string.clone_nearby_device_permission_intro);
        } else {
            Logger2.printf("ChooseReceiveSendActivity", "requestPermissionThirdPhone, ignore:",
                requestPermissions);
        }
        // The card is shown before the system prompt is requested, so that it is on screen while
        // the prompt is up.
        showPermissionDescription(requestPermissions, title, content);
        requestPermissions(requestPermissions, 101);
        // Marking comes after showPermissionDescription, so the first request of a group still
        // counts as never requested and shows the card.
        markPermissionRequested(requestPermissions);
        permissionRequestIndex++;
        Logger2.info("ChooseReceiveSendActivity", "waitRequestPermissionIndex++: " + permissionRequestIndex);
    }

    /**
     * After the last group, logs the final state of each pending permission; a granted Bluetooth
     * permission also switches Bluetooth on.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void logPermissionStatus() {
        if (pendingPermissions == null) {
            return;
        }
        for (String pendingPermission : pendingPermissions) {
            if (checkSelfPermission(pendingPermission) == PackageManager.PERMISSION_GRANTED) {
                Logger2.printf("ChooseReceiveSendActivity", pendingPermission, " was granted");
                if (RuntimePermissionUtils.isBluetoothPermission(pendingPermission)) {
                    BleUtils.openBluetooth();
                }
            } else {
                Logger2.printf("ChooseReceiveSendActivity", pendingPermission, " was denied!");
            }
        }
    }

    /**
     * Returns false when the preferences cannot be opened, and showPermissionDescription then
     * treats the group as never requested.
     */
    public final boolean isPermissionRequested(String[] permissions) {
        SharedPreferences sharedPreferences = getSharedPreferences("file_mgr_sharedpreferences",
            Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return false;
        }

        return sharedPreferences.getBoolean(permissions[0], false);
    }

    /**
     * Third-party step after each system permission prompt. While groups remain it asks for the
     * next one and returns. After the last it logs the results and network state, and only code
     * 101 goes on to the same three-way decision as the standard path, with 542 as the dialog for
     * isNoBlockingPermissionMissing. Example: with three groups, the first two answers each
     * request one more group, and the third proceeds.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void handlePermissionRequestResult(int requestCode) {
        if (permissionCardView != null) {
            permissionCardView.setVisibility(View.GONE);
        }
        Logger2.info("ChooseReceiveSendActivity",
            "waitRequestPermissionIndex: " + permissionRequestIndex + "waitRequestPermissionList.size: " +
                pendingPermissionList.size());
        if (permissionRequestIndex < pendingPermissionList.size()) {
            requestNextPermission();
            return;
        }
        logPermissionStatus();
        logNetworkState();
        if (requestCode != 101) {
            Logger2.info("ChooseReceiveSendActivity", "not send permission code, return");
            return;
        }

        if (RuntimePermissionUtils.checkDefaultPermissions(this)) {
            continueAfterPermission(requestCode);
        } else if (RuntimePermissionUtils.isNoBlockingPermissionMissing()) {
            showDialogForCode(542);
        } else {
            handlePermissionRequestCode(requestCode);
        }
    }

    /**
     * Shows the explanation card when any permission in the group would get a rationale, or when
     * the group has never been requested. Example: on the first request, with nothing recorded
     * yet, it shows. After one denial the rationale is true and it shows again. Once the rationale
     * is false and the group is recorded, the card stays hidden.
     */
    public final void showPermissionDescription(String[] permissions, String title, String content) {
        boolean isPermissionRequested = isPermissionRequested(permissions);
        boolean needToShow = false;
        for (String s : permissions) {
            boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(s);
            // request permission or never request permission, show permission description
            if (shouldShowRequestPermissionRationale || !isPermissionRequested) {
                needToShow = true;
            }
        }
        if (!needToShow) {
            return;
        }
        // The card is looked up each time and kept in permissionCardView, so that
        // handlePermissionRequestResult can hide it.
        permissionCardView = findViewById(R.id.permission_description_cardview);
        if (permissionCardView != null) {
            permissionCardView.setVisibility(View.VISIBLE);
        }
        TextView titleView = findViewById(R.id.permission_title);
        TextView contentView = findViewById(R.id.permission_content);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    /**
     * Gate for the old-phone path. Conditions are checked in order, and only the first failing one
     * acts: location off (unless onOldPhoneClicked set the skip flag), write-settings not allowed
     * on devices DataCache flags, an active VPN, then a Wi-Fi restriction while Wi-Fi is on. Those
     * branches open a dialog or a settings page and do not continue by themselves. Only when all
     * checks pass does requestSenderPermissions run, after request type 1 is set.
     */
    public final void checkPermissionsAndProceed() {
        RuntimePermissionUtils.setDefaultRequestType(1);
        boolean locationPresent = RuntimePermissionUtils.isLocationEnabled(this);
        boolean canWriteSettings = RuntimePermissionUtils.WriteSettingsUtils.canWriteSettings(this);
        if (!locationPresent && !RuntimePermissionUtils.getSkipLocationCheck()) {
            showDialogForCode(505);
        } else if (!canWriteSettings && DataCache.getInstance().isXiaomiDevice()) {
            RuntimePermissionUtils.WriteSettingsUtils.openWriteSettingsScreen(this);
        } else if (MobileDataUtil.isVpnEnabled(this)) {
            showDialogForCode(506);
        } else if (MobileDataUtil.isWifiRestricted() && WifiHotspotManager.getInstance().isWifiEnabled()) {
            showDialogForCode(507);
        } else {
            requestSenderPermissions();
        }
    }

    /**
     * If every sender permission of type 1 is held and no Bluetooth request is needed, it goes
     * straight to checkSenderPermissions. Otherwise third-party systems ask group by group from
     * the current cursor, and other systems make one bulk request under code 101.
     */
    public final void requestSenderPermissions() {
        if (RuntimePermissionUtils.checkAllPermissions(this, 1)
            && !RuntimePermissionUtils.needsBluetoothRequest()) {
            checkSenderPermissions();
        } else if (needsRuntimePermissions()) {
            pendingPermissions = RuntimePermissionUtils.getUngrantedPermissions();
            collectPendingPermissions();
            requestNextPermission();
        } else {
            RuntimePermissionUtils.requestAllPermissions(this, 101);
        }
    }

    /**
     * Receiver counterpart using type 2. It either goes on to checkReceiverPermissions or makes
     * one bulk request under code 103. On third-party systems that 103 answer reaches
     * handlePermissionRequestResult, which only logs it.
     */
    public final void requestReceiverPermissions() {
        if (RuntimePermissionUtils.checkAllPermissions(this, 2)
            && !RuntimePermissionUtils.needsBluetoothRequest()) {
            checkReceiverPermissions();
        } else {
            RuntimePermissionUtils.requestAllPermissions(this, 103);
        }
    }

    /**
     * Final sender check: nothing happens unless coarse location is granted. A device that
     * RuntimePermissionUtils reports as an old phone sees the app-data notice first, and other
     * devices go straight to the old-phone page.
     */
    public final void checkSenderPermissions() {
        Logger2.info("ChooseReceiveSendActivity", "Check other permission of the sender.");
        if (RuntimePermissionUtils.checkCoarseLocationPermission(this)) {
            if (RuntimePermissionUtils.isOldPhone(this)) {
                // This dialog's only button closes it and goes on to jumpToOldPhonePage.
                showAppDataPermissionDialog();
            } else {
                jumpToOldPhonePage();
            }
        }
    }

    /**
     * Final receiver check, one condition at a time. Without write-settings access the settings
     * screen opens, and a Wi-Fi restriction shows dialog 507. Otherwise the old-phone type
     * selection appears, or, when isDpiOverride is true or the UiUtils state is active, the
     * own-brand type is chosen and the connect flow starts directly.
     */
    public final void checkReceiverPermissions() {
        Logger2.info("ChooseReceiveSendActivity", "Check other permissions of the receiver.");
        if (!RuntimePermissionUtils.WriteSettingsUtils.canWriteSettings(this)) {
            RuntimePermissionUtils.WriteSettingsUtils.openWriteSettingsScreen(this);
        } else if (MobileDataUtil.isWifiRestricted()) {
            showDialogForCode(507);
        } else if (!isDpiOverride() && !UiUtils.isStateActive()) {
            startSelectOldPhone();
        } else {
            choosePhoneType = 1;
            startConnectFlow();
        }
    }

    /**
     * Records in deviceInfo that this is the new device, with final_status 1. It sets the
     * remote-authorized flag, which makes back and home return to the entry view, and shows the
     * type selection.
     */
    public final void startSelectOldPhone() {
        Logger2.info("ChooseReceiveSendActivity", "Start Activity:ChooseReceiveSendActivity->SelectOldPhoneActivity");
        ConfigPreferences spRecord = new NamedPrefs("deviceInfo");
        spRecord.commit();
        spRecord.putInt("final_status", 1);
        spRecord.putString("isNewDevice", String.valueOf(true));

        DataCache.getInstance().setRemoteAuthorized(true);
        showSelectionLayout();
    }

    /**
     * Swaps the entry view for the type selection and shows the toolbar with its up arrow. Entry
     * type 2 also swaps the two app-name views, and pad devices hide the column layout.
     */
    public final void showSelectionLayout() {
        entryLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        oldPhoneTypeLayout.setVisibility(View.VISIBLE);
        if (2 == entryType) {
            appNameView.setVisibility(View.GONE);
            homePageAppName.setVisibility(View.VISIBLE);
        }
        if (ClickUtils.isPadDevice()) {
            columnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores null views and clicks that ClickUtils counts as too fast. Old-phone views are
     * handled only while SpaceCache is not already in old-phone mode, which onResume clears. Every
     * click, handled or not, then also goes through onViewClickedById.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger2.info("ChooseReceiveSendActivity", "view is null");
            return;
        }
        if (ClickUtils.isFastClick()) {
            Logger2.info("ChooseReceiveSendActivity", "isFastClick");
            return;
        }

        if (isOldPhoneView(view) && !SpaceCache.getInstance().isOldPhoneMode()) {
            Logger2.info("ChooseReceiveSendActivity", "behavior:Click the button that \"this is the old phone\"");
            // Native devices also start a rules update task before the permission flow begins.
            if (isNativeDevice()) {
                RulesUpdater.executeUpdateRules(new RulesUpdater.RuleUpdateTask(this));
            }

            // On third-party devices with the hotspot active, a notice comes first, and its button
            // runs onOldPhoneClicked.
            if (!isNativeDevice() && WifiHotspotManager.getInstance().isWifiApActive()) {
                showCloseApDialog();
            } else {
                Logger2.info("ChooseReceiveSendActivity", "onClickOldPhone()");
                onOldPhoneClicked();
            }
        } else {
            if (isNewPhoneView(view)) {
                Logger2.info("ChooseReceiveSendActivity", "behavior:Click the button that \"this is the new phone\"");
                onNewPhoneClicked();
            } else if (view.getId() == android.R.id.icon2 || view.getId() == R.id.iv_more) {
                Logger2.info("ChooseReceiveSendActivity", "behavior:Click the setting icon");
                showSettingsPopupMenu(view);
            } else {
                Logger2.debugValue("ChooseReceiveSendActivity", "behavior:choose the old oldPhoneType = ",
                    choosePhoneType);
            }
        }
        onViewClickedById(view.getId());
    }

    /**
     * Rebuilds the views and dismisses the popup menu when the configuration changes.
     *
     * @param newConfig configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.info("ChooseReceiveSendActivity", "Configuration is changed.");
        super.onConfigurationChanged(newConfig);
        // initData replaces the content view, so initToolbar must come after it to bind the new
        // toolbar, and checkAgreementAndShow then sets the visibility of the fresh views.
        initData();
        initToolbar();
        checkAgreementAndShow();
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The popup was anchored to a view from the layout that has just been replaced.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    public final boolean isNewPhoneView(View view) {
        // Any of these four ids counts as a new-phone click.
        return view.getId() == R.id.tv_new_phone || view.getId() == R.id.tv_new_phone_receiver
            || view.getId() == R.id.tv_new_phone_ll
            || view.getId() == R.id.select_new_phone;
    }

    public final boolean isOldPhoneView(View view) {
        // Any of these five ids counts as an old-phone click.
        return view.getId() == R.id.tv_old_phone || view.getId() == R.id.tv_old_phone_sent
            || view.getId() == R.id.old_phone_btn
            || view.getId() == R.id.old_phone_button
            || view.getId() == R.id.select_old_phone;
    }

    /**
     * Clears two DataCache flags, and an active VPN stops the flow at dialog 506. With auto start
     * on, the photo buckets are counted off the main thread and PhotoLoadHandler decides whether
     * to ask first. Otherwise the receiver path continues at once through onSpaceDialogResult.
     */
    public void onNewPhoneClicked() {
        DataCache.getInstance().setUpdateFlag(false);
        DataCache.getInstance().setGmsEnabled(false);
        if (MobileDataUtil.isVpnEnabled(this)) {
            Logger2.info("ChooseReceiveSendActivity", "onclick new phone check vpn");
            showDialogForCode(506);
        } else {
            if (SpaceCache.getInstance().isAutoStart()) {
                photoHandler = new PhotoLoadHandler(this);
                Runnable task2 = new PhotoLoadTask();
                Thread loadPhotoThread = new Thread(task2, "loadPhotoThread");
                // An exception in the counting thread is only logged; no message is posted then,
                // and the new-phone flow goes no further.
                loadPhotoThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        Logger2.error("ChooseReceiveSendActivity", "loadPhotoThread Thread is error");
                    }
                });
                loadPhotoThread.start();
            } else {
                Logger2.info("ChooseReceiveSendActivity", "confirm new device dialog has been displayed");
                onSpaceDialogResult(DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    /**
     * Starts the sender path. The permission cursor and group list are reset first, so a new tap
     * starts at the first group. checkPermissionsAndProceed only shows dialogs or starts requests
     * whose answers arrive later on the main thread, so the long run of DataCache resets after it
     * still finishes before any of those answers is handled.
     */
    public final void onOldPhoneClicked() {
        Logger2.info("ChooseReceiveSendActivity", "onClickOldPhone start");
        permissionRequestIndex = 0;
        pendingPermissionList.clear();
        SpaceCache.getInstance().setChecking(true);
        NearbyUtil.release();
        NearbyUtil.setReady(true);
        WifiHotspotManager.getInstance().setConnectEnabled(false);
        ConnectDataCache.setInitialized(true);
        DataImportManager instance = DataImportManager.getInstance();
        instance.unregisterObserver();
        SpaceCache.getInstance().setNotified(true);
        // Location is skipped only on native devices above API R whose serial link is both ready
        // and enabled. jumpToOldPhonePage tests the same condition, together with the wired-clone
        // setting, to choose the USB route.
        boolean skipLocation = isNativeDevice() && VersionUtils.isApiAboveR()
            && DeviceSerial.getInstance().isSerialReady()
            && DeviceSerial.getInstance().isSerialEnabled();
        RuntimePermissionUtils.setSkipLocationCheck(skipLocation);
        checkPermissionsAndProceed();
        SpaceCache.getInstance().setFinished(false);
        DataCache.getInstance().setRestoreEnabled(false);
        DataCache.getInstance().setAppDataSupported(false);
        DataCache.getInstance().setSharedFolderEnabled(false);
        DataCache.getInstance().setShortcutSupported(false);
        DataCache.getInstance().setUpgradeRequired(false);
        DataCache.getInstance().setNetworkAvailable(false);
        DataCache.getInstance().setIgnoreBlacklist(false);
        DataCache.getInstance().setOldDataItems(null);
        DataCache.getInstance().setNewDataItems(null);
        DataCache.getInstance().setAppList(null);
        resetTransferSettings();
        DataCache.getInstance().setBackupPath("");
        DataCache.getInstance().setExternalDataSupport(false);
        DataCache.getInstance().setAppCount(0);
        DataCache.getInstance().setVersionGate(0);
        DataCache.getInstance().setSmsSupported(false);
        DataCache.getInstance().setNotificationEnabled(false);
        DataCache.getInstance().setSharedSettings(false);
        DataCache.getInstance().setCloneToken("");
        DataCache.getInstance().setBundleSupported(false);
        DataCache.getInstance().setAutoRestore(false);
        DataCache.getInstance().setSecureTransfer(false);
        DataCache.getInstance().setHmosMessage(null);
        DataCache.getInstance().setExtraJson(null);
        // Cloud sync is the one field in this list reset to true rather than to false, zero or
        // empty.
        DataCache.getInstance().setCloudSync(true);
        DataCache.getInstance().setMusicSync(false);
        DataCache.getInstance().setLastTimestamp(0L);
        ConnectDataCache.getInstance().setWifiSwitching(false);
        DataCache.getInstance().setDataPmsSupported(false);
        DataCache.getInstance().setRebootRequired(false);
        WalletCardUtil.unregisterObserver();
        DataCache.getInstance().setCloudEnabled(false);
        clearConfigKey();
        deleteAppIconCache();
        DataCache.getInstance().setCloneFinished(false);
        DataCache.getInstance().setPendingResume(false);
        DataCache.getInstance().setRetryFlag(false);
    }

    /**
     * One-button warning under code 551, which onButtonClick only dismisses, so the sender flow
     * stops there.
     */
    public final void showConnectMoreDialog() {
        // if connect more than one device show warning dialog
        DialogHelper.showMessageDialogWithText(this,
            getString(R.string.clone_connect_more),
            getString(R.string.clone_connect_more_string),
            getString(R.string.know_btn), null,
            this, 551, false, false);
    }

    /**
     * Notice shown before a USB transfer when the protocol version is 3 or more; its only button
     * sets the USB power role and opens the scan screen in USB mode.
     */
    public final void showTemperatureDialog() {
        temperatureDialog = WidgetBuilder.createDialog(this);
        temperatureDialog.setTitle(getString(R.string.clone_temperature_notes));
        String messageTemperature = getString(TabletResolver.getTabletResId(R.string.clone_temperature_string));
        temperatureDialog.setMessage(messageTemperature);
        temperatureDialog.setNegativeButton(R.string.know_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UsbUtil.setPowerRoleSource(getApplicationContext());
                startScanQrCode(true);
            }
        });
        temperatureDialog.show();
    }

    /**
     * Notice for third-party devices whose hotspot is on. Its button dismisses it and runs
     * onOldPhoneClicked, which does not check the hotspot again.
     */
    public final void showCloseApDialog() {
        Logger2.info("ChooseReceiveSendActivity", "closeApDialog start");
        apDialog = WidgetBuilder.createDialog(this);
        apDialog.setMessage(getString(R.string.clone_turn_off_hotspots_device));
        apDialog.setNegativeButton(R.string.know_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger2.info("ChooseReceiveSendActivity", "closeApDialog onClick known");
                apDialog.dismiss();
                onOldPhoneClicked();
            }
        });
        apDialog.show();
    }

    /**
     * Builds a new popup each time. Right-to-left languages anchor it to the title bar and others
     * to the tapped view. The update item is hidden unless the feature or backup is enabled, the
     * migration report item is hidden on third-party devices, and a new UpdateChecker is created
     * for the update item.
     */
    public final void showSettingsPopupMenu(View view) {
        if (LocaleUtils.isRtlLanguage()) {
            popupMenu = new PopupMenu(this, titleBarLayout);
        } else {
            popupMenu = new PopupMenu(this, view);
        }

        popupMenu.getMenuInflater().inflate(R.menu.clone_menu_main_clone, popupMenu.getMenu());

        if (!UiUtil.isFeatureEnabled(this) && !BackupUtils.isBackupEnabled(this)) {
            popupMenu.getMenu().findItem(R.id.menu_check_update).setVisible(false);
        }

        updateChecker = new UpdateChecker(this);

        if (!isNativeDevice()) {
            popupMenu.getMenu().findItem(R.id.migration_report).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
        Logger2.info("ChooseReceiveSendActivity", "Show popMenu.");
    }

    /**
     * Launches the screen for the chosen item, and the update item repeats the enablement test the
     * menu used. It returns false for every item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.menu_check_update:
                Logger2.info("ChooseReceiveSendActivity", "behavior:click the menu_check_update of PopupMenu.");
                if (UiUtil.isFeatureEnabled(this) || BackupUtils.isBackupEnabled(this)) {
                    updateChecker.check();
                }
                break;
            case R.id.menu_about:
                Logger2.info("ChooseReceiveSendActivity", "behavior:click the menu_about of PopupMenu.");
                Intent intentAbout = new Intent(this, AboutActivity.class);
                Logger2.info("ChooseReceiveSendActivity", "Start Activity:ChooseReceiveSendActivity->AboutActivity.");
                SafeActivityUtils.startActivitySafely(this, intentAbout, "ChooseReceiveSendActivity");
                break;
            case R.id.menu_common_issues:
                Logger2.info("ChooseReceiveSendActivity", "behavior:click the menu_common_issues of PopupMenu.");
                BiUtil.reportModelSetup(this);
                Intent startTipsIntent = new Intent(this, TipsActivity.class);
                Logger2.info("ChooseReceiveSendActivity", "Start Activity:ChooseReceiveSendActivity->TipsActivity.");
                SafeActivityUtils.startActivitySafely(this, startTipsIntent, "ChooseReceiveSendActivity");
                break;
            case R.id.menu_settings:
                SafeActivityUtils.startActivitySafely(this, new Intent(this, com.huawei.android.backup.base.activity.SettingsActivity.class), "ChooseReceiveSendActivity");
                break;
            case R.id.migration_report:
                Logger2.info("ChooseReceiveSendActivity", "behavior:click the menu_migration_report of PopupMenu.");
                Intent migrationHistoryIntent = new Intent(this, MigrationHistoryActivity.class);
                Logger2.info("ChooseReceiveSendActivity",
                    "Start Activity:ChooseReceiveSendActivity->MigrationHistoryActivity.");
                SafeActivityUtils.startActivitySafely(this, migrationHistoryIntent, "ChooseReceiveSendActivity");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * True when any of five transfer screens reports a live instance; the checks run in the same
     * order as in redirectIfExecuting. clearCacheIfIdle uses it so that cached files are not
     * deleted during a transfer.
     */
    public final boolean isAnyExecuting() {
        if (OldPhoneExecuteActivity.getInstanceCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity", "OldPhoneExecuteActivity is running");
            return true;
        }
        if (NewPhoneExecuteActivity.getRecreateCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity", "NewPhoneExecuteActivity is running");
            return true;
        }
        if (ScanQrCodeBaseActivity.getCloneCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity", "ScanQrCodeActivity is running");
            return true;
        }
        if (ShowQRCodeActivity.getActivityCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity", "ShowQRCodeActivity is running");
            return true;
        }
        if (OldPhoneGridSelectDataActivity.getInstanceCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity", "OldPhoneGridSelectDataActivity is running");
            return true;
        }
        return false;
    }

    /**
     * Marks this device in deviceInfo as not the new one, with final_status 1, saves the Wi-Fi
     * state and opens the scan screen for result 1, which onActivityResult handles. isUsbConnect
     * is true only on the USB branch of jumpToOldPhonePage and from the temperature notice.
     */
    public final void startScanQrCode(boolean isUsbConnect) {
        Logger2.info("ChooseReceiveSendActivity", "Start Activity:ChooseReceiveSendActivity->ScanQrCodeActivity");
        ConfigPreferences spRecord = new NamedPrefs("deviceInfo");
        spRecord.commit();
        spRecord.putInt("final_status", 1);
        spRecord.putString("isNewDevice", String.valueOf(false));
        WifiHotspotManager.getInstance().saveWifiState();
        Intent intent = new Intent(this, ScanQrCodeActivity.class);
        intent.putExtra("entry_type", entryType);
        intent.putExtra("isUsbConnect", isUsbConnect);
        SafeActivityUtils.startActivityForResultSafely(this, intent, 1, "ChooseReceiveSendActivity");
    }

    /**
     * Only native devices fetch the account info and call fetchOdid; the target package is cleared
     * first.
     */
    public final void queryAccountInfo() {
        if (!isNativeDevice()) {
            return;
        }
        Logger2.info("ChooseReceiveSendActivity", "begin query account info");
        DataCache.getInstance().setTargetPackage("");
        AccountUtil.fetchAccountInfo(this, true);
        AccountUtil.fetchOdid();
    }

    /**
     * Codes 104 and 105 return from the app details page that the sender and receiver dialogs
     * open, and they rerun the three-way permission decision for that side. Code 1 is the return
     * from the scan screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.printf("ChooseReceiveSendActivity", "onActivityResult requestCode:", requestCode, " resultCode:",
            resultCode);
        switch (requestCode) {
            case 105:
            case 104:
                // Example: a return under code 105 with permissions still not granted, and
                // isNoBlockingPermissionMissing false, maps to handlePermissionRequestCode(103),
                // which shows dialog 502 again.
                boolean senderCode = requestCode == 104;
                if (RuntimePermissionUtils.checkDefaultPermissions(this)) {
                    continueAfterPermission(requestCode);
                } else if (RuntimePermissionUtils.isNoBlockingPermissionMissing()) {
                    showDialogForCode(senderCode ? 542 : 543);
                } else {
                    handlePermissionRequestCode(senderCode ? 101 : 103);
                }

                // The pending-settings flag is cleared after the decision, whichever branch ran.
                RuntimePermissionUtils.setSettingsPending(false);
                break;
            case 1:
                // deviceInfoStore is only set once onInitViews gets past the redirect check.
                if (deviceInfoStore == null) {
                    break;
                }

                // Wi-Fi is closed in the background only when deviceInfo holds no wifi_state
                // entry.
                if (!deviceInfoStore.containsKey("wifi_state")) {
                    Runnable task = new RestoreWifiTask();
                    Thread restoreWifiThread = new Thread(task, "restoreWifiThread");
                    restoreWifiThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread thread, Throwable ex) {
                            Logger2.error("ChooseReceiveSendActivity", "restoreWifi Thread is error");
                        }
                    });
                    restoreWifiThread.start();
                }

                break;
            default:
                Logger2.warnValue("ChooseReceiveSendActivity",
                    "onActivityResult is not find requestCode: ", requestCode);
                break;
        }
    }

    /**
     * Holds the activity weakly, so a message that arrives after the activity is gone is dropped.
     * It is created in onNewPhoneClicked on the main thread, so the decision and any dialog run
     * there.
     */
    public static class PhotoLoadHandler extends Handler {
        public WeakReference<ChooseReceiveSendActivity> activityRef;

        public PhotoLoadHandler(ChooseReceiveSendActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || activityRef == null) {
                return;
            }
            ChooseReceiveSendActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (msg.what == 1) {
                // msg.obj carries the boxed count from PhotoLoadTask, and the cast unboxes it.
                int photoCount = (int) msg.obj;
                boolean isShowReport = ReportPrefUtil.hasAccountInfo(activity);
                Logger2.printf("ChooseReceiveSendActivity", "PhotoLoadHandler photo count: ", photoCount,
                    ", isShowReport: ", isShowReport);
                // More than 200 photos with account info shows confirmation 540 and turns auto
                // start off, so the next new-phone tap skips the counting. Example: 250 photos
                // with account info asks first, while 150 photos, or no account info, continues at
                // once.
                if (photoCount > 200 && isShowReport) {
                    DialogHelper
                        .showMessageDialogWithText(activity, "", activity
                            .getResources().getString(R.string.clone_device_confirm),
                            activity.getResources().getString(R.string.btn_ok), activity.getResources()
                                .getString(R.string.cancel), activity, 540,
                            false, false);
                    SpaceCache.getInstance().setAutoStart(false);
                } else {
                    activity.onSpaceDialogResult(DialogInterface.BUTTON_POSITIVE);
                }
            }
        }
    }

    /**
     * Counts the photo buckets on the worker thread and posts the number as message 1 to
     * photoHandler, which onNewPhoneClicked must already have set.
     */
    public class PhotoLoadTask implements Runnable {
        @Override
        public void run() {
            final int bucketType = 503;
            final String emptyDirName = "photo";
            final boolean isVideo = false;
            PhotoQueryHelper photoQueryHelper = new PhotoQueryHelper(ChooseReceiveSendActivity.this, bucketType,
                emptyDirName, isVideo);
            int countPhoto = photoQueryHelper.countBuckets();
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = countPhoto;
            photoHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        Logger2.info("ChooseReceiveSendActivity", "life_cycle:onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger2.info("ChooseReceiveSendActivity", "life_cycle:onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialogs and the popup and stops the Wi-Fi scan. It unregisters the USB
        // receiver registered in onCreate, unbinds the app-process service and clears the
        // remote-authorized flag, so the next instance starts on the entry view. Last, it detaches
        // from the thermal monitor.
        Logger2.info("ChooseReceiveSendActivity", "life_cycle:onDestroy");
        DialogHelper.dismissDialog(this);
        if (apDialog != null) {
            apDialog.dismiss();
        }
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        OldDeviceLogic.getInstance().shutdownScanWifi();
        unregisterReceiver(usbReceiver);
        super.onDestroy();
        unbindAppProcessService();
        DataCache.getInstance().setRemoteAuthorized(false);
        DateFormatter.getInstance().removeListener(this);
        DateFormatter.getInstance().release();
    }

    public final void handleJumpIntent() {
        // Sends a BI report when the activity was started with the jump action; nothing else here
        // acts on that action.
        if (getIntent() != null
            && TextUtils.equals(getIntent().getAction(), "com.brarodor.android.clone.ACTION_CODE_JUMP")) {
            BiTranUtil.reportExternalJumpClone(this);
        }
    }

    /**
     * Checks the five transfer screens in a fixed order; for the first one with a live instance it
     * starts that screen, finishes this one and returns true, and onInitViews then stops. Example:
     * when both OldPhoneExecuteActivity and ShowQRCodeActivity report instances,
     * OldPhoneExecuteActivity is checked first and is started.
     */
    public final boolean redirectIfExecuting() {
        Logger2.info("ChooseReceiveSendActivity", "checkIsExecuting");
        if (OldPhoneExecuteActivity.getInstanceCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity", "OldPhoneExecuteActivity is running, enter to execute activity");
            Intent intent = new Intent(this, OldPhoneExecuteActivity.class);
            SafeActivityUtils.startActivitySafely(this, intent, "ChooseReceiveSendActivity");
            finish();
            Logger2.info("ChooseReceiveSendActivity", "finish ChooseReceiveSendActivity and go to OldPhoneExecuteActivity.");
            return true;
        }
        if (NewPhoneExecuteActivity.getRecreateCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity", "NewPhoneExecuteActivity is running, enter to execute activity");
            Intent intent = new Intent(this, NewPhoneExecuteActivity.class);
            SafeActivityUtils.startActivitySafely(this, intent, "ChooseReceiveSendActivity");
            finish();
            Logger2.info("ChooseReceiveSendActivity", "finish ChooseReceiveSendActivity and go to NewPhoneExecuteActivity.");
            return true;
        }
        if (ScanQrCodeBaseActivity.getCloneCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity", "ScanQrCodeActivity is running, enter to execute activity");
            Intent intent = new Intent(this, ScanQrCodeActivity.class);
            SafeActivityUtils.startActivitySafely(this, intent, "ChooseReceiveSendActivity");
            finish();
            Logger2.info("ChooseReceiveSendActivity", "finish ChooseReceiveSendActivity and go to ScanQrCodeActivity.");
            return true;
        }
        if (ShowQRCodeActivity.getActivityCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity", "ShowQRCodeActivity is running, enter to execute activity");
            Intent intent = new Intent(this, ShowQRCodeActivity.class);
            SafeActivityUtils.startActivitySafely(this, intent, "ChooseReceiveSendActivity");
            finish();
            Logger2.info("ChooseReceiveSendActivity", "finish ChooseReceiveSendActivity and go to ShowQRCodeActivity.");
            return true;
        }
        if (OldPhoneGridSelectDataActivity.getInstanceCount() > 0) {
            Logger2.warn("ChooseReceiveSendActivity",
                "OldPhoneGridSelectDataActivity is running, enter to execute activity");
            Intent intent = new Intent(this, OldPhoneGridSelectDataActivity.class);
            SafeActivityUtils.startActivitySafely(this, intent, "ChooseReceiveSendActivity");
            finish();
            Logger2.info("ChooseReceiveSendActivity",
                "finish ChooseReceiveSendActivity and go to OldPhoneGridSelectDataActivity.");
            return true;
        }
        Logger2.info("ChooseReceiveSendActivity", "It's not executing.");
        return false;
    }

    /**
     * Shows at most one low-space dialog at a time, formatting the same byte threshold that
     * checkAvailableRom uses. Back and outside touches cannot cancel it, and its button finishes
     * all activities through BackupAppManager. Nothing is shown once the activity is finishing.
     */
    public final void showSpaceNotEnoughDialog() {
        if (spaceDialog != null && spaceDialog.isShowing()) {
            Logger2.warn("ChooseReceiveSendActivity", "createSpaceNotEnoughDialog is showing.");
            return;
        }

        spaceDialog = WidgetBuilder.createDialog(this);
        String messageString = getString(R.string.has_less_space_tip_device,
            Formatter.formatFileSize(this, 188743680L));
        spaceDialog.setMessage(messageString);
        spaceDialog.setCanceledOnTouchOutside(false);
        spaceDialog.setCancelable(false);
        spaceDialog.setNegativeButton(R.string.know_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                spaceDialog.dismiss();
                BackupAppManager.getInstance().finishAll();
            }
        });
        if (!isFinishing()) {
            spaceDialog.show();
        }
    }

    /**
     * Checks the free space on the first storage path on a worker thread. Too little space posts
     * message 1 to spaceHandler, and enough space switches Bluetooth on. A null path or any
     * exception is only logged.
     */
    public final void checkAvailableRom() {
        Logger2.info("ChooseReceiveSendActivity", "checkAvailableRom start");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String[] storagePaths = StorageUtils.getStoragePaths(ChooseReceiveSendActivity.this);
                    String infosStoragePath = storagePaths[0];
                    if (infosStoragePath == null) {
                        Logger2.info("ChooseReceiveSendActivity", "get storage path fail.");
                        return;
                    }
                    if (!FileUtils2.hasEnoughSpace(infosStoragePath, 188743680L)) {
                        Logger2.printf("ChooseReceiveSendActivity", "space is not enough , freeSize is ",
                            StorageUtils.getFreeSize(storagePaths[0]));
                        if (spaceHandler != null) {
                            spaceHandler.sendEmptyMessage(1);
                        }
                    } else {
                        BleUtils.openBluetooth();
                    }
                } catch (IllegalArgumentException exception) {
                    Logger2.error("ChooseReceiveSendActivity", "checkAvailableRom IllegalArgumentException");
                } catch (Exception exception) {
                    Logger2.error("ChooseReceiveSendActivity", "checkAvailableRom Exception");
                }
            }
        };
        Thread checkFreeRom = new Thread(task, "checkFreeRom");
        checkFreeRom.start();
    }

    /**
     * Sets a square size for the home image by device shape, and later checks overwrite earlier
     * ones. Example: an unfolded, expandable foldable in landscape first gets 236 dp, then the
     * expandable branch sets 200 dp, so 200 dp wins. A phone in portrait keeps the size from its
     * layout, and parameters that are not LinearLayout ones are left untouched.
     */
    public final void adjustHomeIcon(ImageView homePage) {
        // Adjust the size of the home page icon
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = UiUtil.getScreenWidthByDp(this);
        ViewGroup.LayoutParams layoutParams = homePage.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) layoutParams;
            // Tablets in landscape with a width of at most 1104 dp get 180 dp.
            if (TabletResolver.IS_TABLET && isLandscape && screenWidth <= 1104) {
                llParams.height = UiUtil.dpToPx(this, 180.0F);
                llParams.width = UiUtil.dpToPx(this, 180.0F);
                homePage.setLayoutParams(llParams);
            }

            if (ClickUtils.isFoldable(this) && isLandscape && !ClickUtils.isFolded(this)) {
                llParams.height = UiUtil.dpToPx(this, 236.0F);
                llParams.width = UiUtil.dpToPx(this, 236.0F);
                homePage.setLayoutParams(llParams);
            }

            if (ClickUtils.isMultiScreen(this) && (HwFoldScreenManagerEx.getDisplayMode() == 2)) {
                llParams.height = UiUtil.dpToPx(this, 200.0F);
                llParams.width = UiUtil.dpToPx(this, 200.0F);
                homePage.setLayoutParams(llParams);
            } else if (ClickUtils.isExpandable(this) && !ClickUtils.isFolded(this)) {
                llParams.height = UiUtil.dpToPx(this, 200.0F);
                llParams.width = UiUtil.dpToPx(this, 200.0F);
                homePage.setLayoutParams(llParams);
            }
        }
    }

    /**
     * Sets the window alpha to 0.3 when dimmed and to 1.0 otherwise, and adds FLAG_DIM_BEHIND in
     * both cases.
     */
    public final void setWindowDimmed(boolean isDimmed) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = isDimmed ? 0.3F : 1.0F;
        getWindow().setAttributes(attributes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Places a new WelcomeFragment in the welcome container with this activity as its dismiss
     * listener, and hides the main content, entry view and title bar until dismiss2.
     * commitAllowingStateLoss lets the transaction commit even after the activity's state has been
     * saved, at the cost of the fragment being lost on restore.
     */
    public final void showWelcomeFragment() {
        welcomeFragment = new WelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_welcome", "android");
        welcomeFragment.setArguments(bundle);
        welcomeFragment.setListener(this);
        FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
        fragTrans.replace(R.id.welcome_fragment, welcomeFragment);
        fragTrans.commitAllowingStateLoss();
        LinearLayout layout = ViewUtils.findActivityView(this, R.id.ll_infos_all);
        layout.setVisibility(View.GONE);
        entryLayout = ViewUtils.findActivityView(this, R.id.receive_send_entry);
        entryLayout.setVisibility(View.GONE);
        titleBarLayout.setVisibility(View.GONE);
    }

    /**
     * The notice is kept in appDataPermissionDialog, and its message string is picked through
     * TabletResolver for the device type.
     */
    public final void showAppDataPermissionDialog() {
        appDataPermissionDialog = WidgetBuilder.createDialog(this);
        String dialogTitle = getString(R.string.clone_app_data_permissions_title);
        appDataPermissionDialog.setTitle(dialogTitle);
        String messageAppPermission = getString(
            TabletResolver.getTabletResId(R.string.clone_app_data_permissions_message));
        appDataPermissionDialog.setMessage(messageAppPermission);
        appDataPermissionDialog.setNegativeButton(R.string.know_btn,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    appDataPermissionDialog.dismiss();
                    jumpToOldPhonePage();
                }
            });
        appDataPermissionDialog.show();
    }

    @Override
    public void onBackPressed() {
        // With the type selection open, back returns to the entry view and clears the flag; from
        // the entry view it closes the screen.
        if (DataCache.getInstance().isRemoteAuthorizedFlag()) {
            entryLayout.setVisibility(View.VISIBLE);
            oldPhoneTypeLayout.setVisibility(View.GONE);
            DataCache.getInstance().setRemoteAuthorized(false);
            updateEntryVisibility();
        } else {
            finish();
        }
    }

    /**
     * Deletes leftover transfer files only when the agreement is accepted, storage permission is
     * held and no transfer screen is live.
     */
    public final void clearCacheIfIdle(boolean shouldShowAgreement) {
        if (shouldShowAgreement) {
            return;
        }

        if (!RuntimePermissionUtils.checkStoragePermission(getApplicationContext())) {
            return;
        }

        if (isAnyExecuting()) {
            return;
        }

        Logger2.info("ChooseReceiveSendActivity", "Delete the last remaining cache file.");
        FtpServerUtil.deleteOldFiles(getApplicationContext(), true);
    }

    /**
     * Reads a system setting as a string. An unset value gives false, and Boolean.parseBoolean
     * accepts only true in any letter case, so values such as 1 or yes also give false.
     */
    public final boolean isWiredCloneEnabled() {
        String wiredEnableStr = Settings.System.getString(getContentResolver(), "android.settings.wired_clone");
        boolean wiredCloneEnabled = false;
        if (wiredEnableStr != null) {
            wiredCloneEnabled = Boolean.parseBoolean(wiredEnableStr);
        }
        return wiredCloneEnabled;
    }

    /**
     * Registers the old-device message handlers and the BI reports, then picks how to connect. On
     * native devices above API R with a ready and enabled serial link and wired clone not enabled,
     * the USB route applies. There, a battery level below 0.3 shows the low-battery notice, a
     * serial state above 1 shows the connect-more notice, protocol 3 or higher shows the
     * temperature notice, and otherwise the power role is set and scanning starts in USB mode.
     * Every other case opens the scan screen without USB.
     */
    public final void jumpToOldPhonePage() {
        Logger2.info("ChooseReceiveSendActivity", "jumpToOldPhonePage start");
        OldDeviceMsgRegistry.getInstance().registerMsgs();
        BiUtil.reportCurrentTime126(this);
        BiUtil.reportVersionInfo(this);
        ReportDispatcher.registerHandlers();
        BiUtil.reportModelResume(this);
        Logger2.info("ChooseReceiveSendActivity", "jumpToOldPhonePage end");

        if (isNativeDevice() && VersionUtils.isApiAboveR()
            && DeviceSerial.getInstance().isSerialReady()
            && DeviceSerial.getInstance().isSerialEnabled()
            && !isWiredCloneEnabled()) {
            // Example: a level of 0.25 stops here at the low-battery notice, whose only button
            // just dismisses it.
            if (BatteryUtils.getBatteryLevel(this) < 0.3F) {
                showLowBatteryDialog();
            } else if (DeviceSerial.getInstance().getSerialState() > 1) {
                showConnectMoreDialog();
            } else if (DataCache.getInstance().getProtocolVersion() >= 3) {
                showTemperatureDialog();
            } else {
                UsbUtil.setPowerRoleSource(getApplicationContext());
                startScanQrCode(true);
            }
        } else {
            startScanQrCode(false);
        }
    }

    public final void showLowBatteryDialog() {
        // The 30 percent in the message is formatted for the locale, and the notice uses code 551,
        // which onButtonClick only dismisses.
        String batteryPercent = LocaleUtils.formatPercent(30);
        DialogHelper.showMessageDialogWithText(this,
            getString(R.string.clone_low_battery_title),
            getString(R.string.clone_low_battery_strings, batteryPercent),
            getString(R.string.know_btn), null,
            this, 551, false, false);
    }

    @Override
    public Resources getResources() {
        // Returns the application's resources with the font scale clamped: a scale of 1.0 or more
        // is written back as 1.0, so 1.3 becomes 1.0, while a smaller scale such as 0.85 is kept.
        // Null resources or a null configuration are returned unchanged. Every getResources call
        // in this activity, the orientation checks included, goes through here.
        Resources res = getApplicationContext().getResources();
        if (res == null) {
            return res;
        }

        if (res.getConfiguration() == null) {
            return res;
        }

        Configuration configuration = res.getConfiguration();
        float scale = configuration.fontScale;
        if (scale >= 1.0f) {
            configuration.fontScale = 1.0f;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Turns Wi-Fi off; onActivityResult runs it on its own thread.
     */
    public static class RestoreWifiTask implements Runnable {
        @Override
        public void run() {
            WifiHotspotManager.getInstance().closeWifi();
        }
    }

    /**
     * Runs once through appProcessorCallback after the service connects. It submits an
     * availability request for the named package using the remote processor, recreating the
     * executor when it is null or shut down, then clears the callback so later connections do not
     * submit again.
     */
    public final void registerGmsProcessor() {
        if (appProcessor == null) {
            Logger2.error("ChooseReceiveSendActivity", "appProcessorService is null.");
            return;
        }
        AppAvailableRequestTask observeGmsMode = new AppAvailableRequestTask("com.google.android.gms", appProcessor);
        if (permissionManager == null || permissionManager.isShutdown()) {
            permissionManager = TaskExecutor.getInstance();
        }
        permissionManager.submit(observeGmsMode);
        appProcessorCallback = null;
    }
}
