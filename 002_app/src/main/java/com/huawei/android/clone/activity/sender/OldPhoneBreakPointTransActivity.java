/*
 * Hosts a screen built around one main page (currentFragment) that stays in the content container
 * while detail and module-list pages are swapped over it as back-stack replacements.
 * onStatusChanged picks the page from an index. handleBack or onFinished brings the main page
 * back, and updateFragmentState then refreshes the module that fragmentType names. The grid
 * operation built in onInitViews is attached to the bound service in a one-shot register listener
 * and is also handed to the client manager on bind. Based on a DataCache flag, onCreate registers
 * either a USB receiver or a Wi-Fi receiver, and onDestroy unregisters the same one. USB attach
 * and detach events update usbConnected and reach the UI thread through UiHandler, with a detach
 * reported only after a 3-second timer.
 */
package com.huawei.android.clone.activity.sender;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.clone.fragment.NewPhoneVerifyTipFragment;
import com.huawei.android.clone.fragment.OldPhoneAppModuleSelectFragment;
import com.huawei.android.clone.fragment.OldPhoneBreakerPointTransFragment;
import com.huawei.android.clone.receiver.WifiReceiver;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.android.common.fragment.BackHandledFragment;
import com.huawei.android.common.fragment.ImportantNoticeFragment;
import com.huawei.android.common.fragment.IncompatibleAppsFragment;
import com.huawei.android.common.fragment.MigrationIntroFragment;
import com.huawei.android.common.fragment.NonHarmonyAppsFragment;
import com.huawei.android.common.fragment.NotSupportMigrationAppFragment;
import com.huawei.android.common.fragment.RelatedAppFragment;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.awareness.AwarenessQueryManager;
import app.clone2.DataCache;
import app.backup2.DialogHelper;
import app.host.FragmentListener;
import app.host.ProgressCallback;
import app.host.ReloadListener;
import app.host.SimpleCallback;
import app.util3.IntentHelper;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import app.message.MessageCallbackAdapter;
import app.notification.BackupNotifyManager;
import app.message.MessageCallback;
import remote.ServiceRegisterListener;
import app.clone.report.TransferTimeRecorder;
import app.resources.BackupAppManager;
import app.backup.task.GetItemNumHandler;
import app.backup.task.MessageDispatcher;
import task.ModuleLoadState;
import app.util2.ClickUtils;
import app.transfer.OldPhoneGridOperation;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.melretec.UsbUtil;
import app.util.UiUtils;
import device.wifi.ConnectDataCache;
import device.wifi.DeviceSerial;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Child pages and dialogs call back into this activity through the overridden callbacks below:
 * onStatusChanged, showFragment, updateTitle and onFinished come from pages, and onButtonClick
 * comes from dialogs created with this activity as listener.
 */
@SuppressLint({"NewApi"})
public class OldPhoneBreakPointTransActivity extends BindServiceBaseActivity implements ProgressCallback, FragmentListener, SimpleCallback {
    private static final String TAG = "OldPhoneBreakPointTransActivity";
    // Shared by all instances of this class: onCreate adds one, and finish and onDestroy each
    // remove one through decrementActivityCount.
    public static int activityCount = 0;
    // Holds the error dialog created by showErrorDialog.
    public HwDialogInterface dialog;
    // The module list page currently layered over the main page; when it is null, back handling
    // goes to handleBackToStart instead of popping the stack.
    public BackHandledFragment listFragment;
    public int mainType;
    // Created in onInitViews from the cached clone info; attached to the service in the register
    // listener, handed to the client manager on bind and returned by getStatusInfo.
    public OldPhoneGridOperation mGridOperation;
    // The main page, built once in createFragment; every show method and the USB handlers call
    // into it, and onFinished puts it back in the container.
    public OldPhoneBreakerPointTransFragment currentFragment;
    public MigrationIntroFragment migrationIntroFragment;
    public ImportantNoticeFragment importantNoticeFragment;
    public IncompatibleAppsFragment incompatibleAppsFragment;
    public NonHarmonyAppsFragment nonHarmonyAppsFragment;
    public RelatedAppFragment relatedAppFragment;

    public NewPhoneVerifyTipFragment newPhoneVerifyTipFragment;
    public NotSupportMigrationAppFragment notSupportMigrationAppFragment;
    // Built in initLayout and passed with the four title views to every page through
    // setTitleViews; it stays null when the activity has no action bar.
    public ActionBarHelper actionBarHelper;
    public TextView titleView;
    public TextView numberView;
    public TextView appTitleView;
    public TextView selectTitleView;
    public int subType;
    // Which page sits over the main page: 1 for none, a column index set by showAppModuleSelect,
    // or 526 for the page opened by that index. updateFragmentState reads it to choose the module
    // to refresh, and it is saved across recreation.
    public int fragmentType = 1;
    public String lastTag = null;
    public MessageCallback messageCallback;
    public BackupNotifyManager backupNotifyManager = null;
    public HwProgressDialogInterface progressDialog;
    // Read back from saved state in onCreate; because onSaveInstanceState always writes false, it
    // is true only in an activity that was not recreated.
    public boolean selectNormal = true;

    // Both finish and onDestroy call this; the check keeps the shared counter at zero rather than
    // letting it go negative.
    private static void decrementActivityCount() {
        if (activityCount > 0) {
            activityCount--;
        }
    }

    private static void incrementActivityCount() {
        activityCount++;
    }


    // Returns early while the activity is finishing or while a progress dialog from an earlier
    // call is still showing, so repeated connect messages do not stack dialogs. Otherwise any
    // dialog DialogHelper holds for this activity is dismissed before the new progress dialog is
    // shown.
    private void showProgress(String message) {
        if (isFinishing() || !(progressDialog == null || !progressDialog.isShowing())) {
            return;
        }
        DialogHelper.dismissDialog(this);
        this.progressDialog = DialogHelper.showProgressDialog(this, message, false);
    }

    @Override
    public void onStatusChanged(int index, boolean status) {
        if (index == -1) {
            showMigrationIntro();
        } else if (index == -2) {
            showNotSupportMigrationApps();
        } else if (index == -3) {
            showNewPhoneVerifyTip();
        } else if (index == -4) {
            showImportantNotice();
        } else if (index == -5) {
            showIncompatibleApps();
        } else if (index == 526) {
            showNonHarmonyApps();
        } else if (index == -6) {
            showRelatedApps();
        } else {
            showAppModuleSelect(index, status);
            if (this.listFragment != null) {
                this.currentFragment.setResumeRefresh(false);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content, this.listFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
        // Runs after every branch so that a newly created intro, incompatible-apps or notice page
        // gets this activity as its listener; pages that were not created are null and skipped.
        notifyFragments();
    }

    // Created with the activity, so it handles messages on the thread that built the activity; the
    // USB receiver and the timer thread post here instead of touching views directly.
    public class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            int what = msg.what;
            Logger2.debug(TAG, "uiHandler message : ", what);
            // 2327: usb connected, 2328: usb connection lost
            if (what == 2327) {
                OldPhoneBreakPointTransActivity oldPhoneBreakPointTransActivity = OldPhoneBreakPointTransActivity.this;
                oldPhoneBreakPointTransActivity.showProgress(oldPhoneBreakPointTransActivity.getResources().getString(R.string.clone_connect_devices));
            } else if (what != 2328) {
                Logger2.debug(TAG, "not message what:", what);
            } else {
                OldPhoneBreakPointTransActivity oldPhoneBreakPointTransActivity2 = OldPhoneBreakPointTransActivity.this;
                oldPhoneBreakPointTransActivity2.showErrorDialog(oldPhoneBreakPointTransActivity2.getResources().getString(R.string.clone_connect_anomalies_title), OldPhoneBreakPointTransActivity.this.getResources().getString(R.string.clone_process_interrupted), OldPhoneBreakPointTransActivity.this.getResources().getString(R.string.clone_transfer_cancel));
            }
        }
    }

    // Registered in onCreate only when the mirror flag is set. Each branch compares the event with
    // usbConnected first, so a repeated attach or detach is ignored; because usbConnected starts
    // true, an attach that arrives before any detach is dropped.
    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Logger2.debug(TAG, "usb action is ", action);
            // While a switch to Wi-Fi is in progress, every action goes to handleUsbWhileWifi,
            // which acts only on disconnection and never schedules the delayed interruption
            // dialog.
            if (ConnectDataCache.getInstance().isWifiSwitching()) {
                Logger2.info(TAG, "cut usb to wifi");
                handleUsbWhileWifi(context, intent, action);
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                handleUsbStateChange(context, intent);
            } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                Logger2.info(TAG, "usb device is attached");
                if (OldPhoneBreakPointTransActivity.this.usbConnected) {
                    Logger2.info(TAG, "usb has connect");
                    return;
                }
                // After the connect notice, the serial link is marked ready and UsbUtil checks
                // host devices before it tries to reconnect or switch.
                notifyUsbStatus(true);
                OldPhoneBreakPointTransActivity.this.usbConnected = true;
                DeviceSerial.getInstance().setSerialReady(true);
                UsbUtil.checkHostDevices(context);
                UsbUtil.reconnectOrSwitch(context);
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                Logger2.info(TAG, "usb device is detached");
                if (!OldPhoneBreakPointTransActivity.this.usbConnected) {
                    Logger2.info(TAG, "usb has disconnect");
                    return;
                }
                OldPhoneBreakPointTransActivity.this.usbConnected = false;
                notifyUsbStatus(false);
                DeviceSerial.getInstance().setSerialReady(false);
            }
        }

        // Every call first cancels the pending interruption report. A java.util.Timer cannot
        // schedule again after cancel, so a disconnect creates a fresh one. Example: a detach at 0
        // ms schedules message 2328 for 3000 ms. An attach at 1000 ms cancels that timer and posts
        // 2327 at once, so only the connecting progress dialog appears.
        public final void notifyUsbStatus(boolean isConnect) {
            OldPhoneBreakPointTransActivity.this.wifiTimer.cancel();
            if (isConnect) {
                OldPhoneBreakPointTransActivity.this.uiHandler.sendEmptyMessage(2327);
                return;
            }
            // Report the interruption only if the connection is not back within the delay
            OldPhoneBreakPointTransActivity.this.wifiTimer = new Timer();
            // The task runs on the timer's own thread, so it only posts a message to uiHandler.
            OldPhoneBreakPointTransActivity.this.wifiTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    OldPhoneBreakPointTransActivity.this.uiHandler.sendEmptyMessage(2328);
                }
            }, 3000L);
        }

        // Treats the link as connected when the broadcast extra says so or when UsbManager lists
        // at least one attached device. Example: an extra of false with one listed device gives
        // connect true. The serial flag is updated on every broadcast. The stored flag, the
        // notification and the UsbUtil steps run only when the value differs from usbConnected.
        public final void handleUsbStateChange(Context context, Intent intent) {
            boolean connect = intent.getBooleanExtra("connected", false);
            if (((UsbManager) context.getSystemService("usb")).getDeviceList().size() > 0) {
                connect = true;
            }
            DeviceSerial.getInstance().setSerialReady(connect);
            if (OldPhoneBreakPointTransActivity.this.usbConnected != connect) {
                Logger2.info(TAG, "usb status change, old :" + OldPhoneBreakPointTransActivity.this.usbConnected + " new :" + connect);
                OldPhoneBreakPointTransActivity.this.usbConnected = connect;
                notifyUsbStatus(connect);
                // On a new connection, the power role is set before the state is passed to UsbUtil
                // and a reconnect or switch is attempted.
                if (connect) {
                    UsbUtil.setPowerRoleSource(context);
                    UsbUtil.onUsbStateChanged(context, intent);
                    UsbUtil.reconnectOrSwitch(context);
                }
            }
        }

        // Does nothing once usbConnected is false. A detach clears the flag and the serial ready
        // state and tells the main page directly. A state broadcast does the same only when both
        // its extra and the device list show no connection; one that shows a connection changes
        // nothing.
        public final void handleUsbWhileWifi(Context context, Intent intent, String action) {
            if (!OldPhoneBreakPointTransActivity.this.usbConnected) {
                Logger2.info(TAG, "usb has disconnect");
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                OldPhoneBreakPointTransActivity.this.usbConnected = false;
                DeviceSerial.getInstance().setSerialReady(false);
                // Relies on currentFragment, which createFragment sets when initData adds the main
                // page.
                OldPhoneBreakPointTransActivity.this.currentFragment.onUsbDisconnected();
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                boolean connect = intent.getBooleanExtra("connected", false);
                if (((UsbManager) context.getSystemService("usb")).getDeviceList().size() > 0) {
                    connect = true;
                }
                Logger2.debug(TAG, "usb status:", connect);
                if (!connect) {
                    OldPhoneBreakPointTransActivity.this.usbConnected = false;
                    DeviceSerial.getInstance().setSerialReady(false);
                    OldPhoneBreakPointTransActivity.this.currentFragment.onUsbDisconnected();
                }
            }
        }
    };
    // Registered instead of usbReceiver when the mirror flag is off.
    public WifiReceiver wifiReceiver = new WifiReceiver();
    // Starts true and is changed only inside the USB receiver callbacks, which use it to drop
    // duplicate events.
    public boolean usbConnected = true;
    // Records which receiver onCreate registered, so onDestroy unregisters that one.
    private boolean usbReceiverRegistered = false;
    // Cancelled on every USB status notification and replaced on each disconnect in
    // notifyUsbStatus.
    public Timer wifiTimer = new Timer();
    public Handler uiHandler = new UiHandler();
    public View overlayView;

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        Logger2.error(TAG, "processDialog dialogId is ", dialogId);
        if (dialogId == 512) {
            if (which == -1) {
                this.currentFragment.doCancelClone();
            }
        } else if (dialogId == 532) {
            if (which == -1) {
                DialogHelper.dismissDialog(this);
                // The view is removed only while it has a ViewGroup parent, so a second press
                // finds no parent and does nothing.
                if (this.overlayView.getParent() != null && this.overlayView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) this.overlayView.getParent()).removeView(this.overlayView);
                }
            }
        } else if (dialogId == 508) {
            if (which == -1) {
                BackupAppManager.getInstance().finishOtherActivities();
            }
        } else {
            Logger2.error(TAG, "processDialog is not find dialogId: ", dialogId);
        }
    }

    @Override
    public void onFinished() {
        if (this.currentFragment == null) {
            return;
        }

        this.currentFragment.onSetupDone();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, this.currentFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        updateFragmentState();
        this.migrationIntroFragment = null;
        this.notSupportMigrationAppFragment = null;
        this.importantNoticeFragment = null;
        this.incompatibleAppsFragment = null;
        this.relatedAppFragment = null;
    }

    @Override
    public void onBackPressed() {
        Logger2.debug(TAG, "onBackPressed mListFragment= ", this.listFragment);
        handleBackAction();
    }

    @Override
    public void onServiceBindHook() {
        // The callback must exist before it is handed to the client manager below.
        createMessageCallback();
        MessageDispatcher operation = this.clientManager;
        // Without a client manager, nothing is wired up and no progress callbacks arrive.
        if (operation != null) {
            operation.setService(this.mGridOperation);
            this.clientManager.setCallback(this.messageCallback);
            this.clientManager.setView(this);
        }
    }

    @Override
    public void finish() {
        decrementActivityCount();
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "life_cycle:onCreate.");
        if (savedInstanceState != null) {
            this.fragmentType = savedInstanceState.getInt("last_type");
            this.selectNormal = savedInstanceState.getBoolean("key_select_data_normal");
            Logger2.debug(TAG, " onRestoreInstanceState() mFragmentType=", this.fragmentType);
        }
        incrementActivityCount();
        ClickUtils.setWindowSecure(false, getApplicationContext());
        super.onCreate(savedInstanceState);
        PerformanceLogUtil.recordTiming("load", "Start");
        AwarenessQueryManager.getInstance();
        if (DataCache.getInstance().isMirrorEnabled()) {
            registerReceiver(this.usbReceiver, UiUtils.createUsbFilter());
            this.usbReceiverRegistered = true;
        } else {
            registerReceiver(this.wifiReceiver, UiUtils.createWifiFilter());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("last_type", this.fragmentType);
            outState.putBoolean("key_select_data_normal", false);
        }
    }

    @Override
    public MessageDispatcher getClientManager() {
        this.clientManager = new GetItemNumHandler();
        return this.clientManager;
    }

    @Override
    public void clearRegisterListener() {
        // This callback is one-shot: it clears itself after the first registration with a bound
        // service. If the service is null it stays registered and runs again on the next
        // registration.
        this.registerListener = new ServiceRegisterListener() {

            @Override
            public void onRegistered() {
                if (OldPhoneBreakPointTransActivity.this.service == null) {
                    return;
                }
                // Attaching comes before the load timers start and before onAppStateChanged(1), so
                // the grid operation already holds the client id and service when loading begins;
                // with no grid operation, only the listener is cleared.
                if (OldPhoneBreakPointTransActivity.this.mGridOperation != null) {
                    OldPhoneBreakPointTransActivity.this.mGridOperation.attach(OldPhoneBreakPointTransActivity.this.clientId, OldPhoneBreakPointTransActivity.this.service);
                    TransferTimeRecorder.startLoadAllDataTime(System.currentTimeMillis());
                    TransferTimeRecorder.startAppLoadTime();
                    OldPhoneBreakPointTransActivity.this.mGridOperation.onAppStateChanged(1);
                }
                OldPhoneBreakPointTransActivity.this.registerListener = null;
            }
        };
    }

    @Override
    public void onInitViews() {
        Logger2.info(TAG, "Start init data.");
        this.mGridOperation = new OldPhoneGridOperation(DataCache.getInstance().getSecondaryInfo().getCloneInfo());
        this.mainType = 106;
        this.subType = 2;
        this.mGridOperation.setSelectMode(2);
        Logger2.info(TAG, "Init data done.");
    }

    // Adds nothing to MessageCallbackAdapter, so every progress message gets the adapter's default
    // handling.
    public class MessageAdapter extends MessageCallbackAdapter {
    }

    public void createMessageCallback() {
        this.messageCallback = new MessageAdapter();
    }

    // Shared by the back key and the action-bar item. A list page that is still loading goes
    // through handleBack, which pops the back stack; with no list page, or one that has finished
    // loading, handleBackToStart runs instead.
    public final void handleBackAction() {
        if (this.listFragment != null && !this.listFragment.isLoadFinished()) {
            handleBack();
        } else {
            handleBackToStart();
        }
    }

    @Override
    public void initLayout() {
        Logger2.info(TAG, "Start init title view");
        ActionBar bar = getActionBar();
        if (bar != null) {
            this.actionBarHelper = new ActionBarHelper(bar, this);
            View view = LayoutInflater.from(this).inflate(R.layout.clone_actionbar_number_title, (ViewGroup) null);
            if (view != null) {
                this.titleView = (TextView) ViewUtils.findChildView(view, R.id.action_bar_title);
                this.appTitleView = (TextView) ViewUtils.findChildView(view, R.id.action_bar_title_app);
                this.selectTitleView = (TextView) ViewUtils.findChildView(view, R.id.action_bar_title_select);
                this.numberView = (TextView) ViewUtils.findChildView(view, R.id.action_bar_number);
                // The number and selection titles stay hidden until a fragment
                // shows them.
                this.numberView.setVisibility(View.GONE);
                this.selectTitleView.setVisibility(View.GONE);
                this.actionBarHelper.setCustomView(view);
            }
        }
        Logger2.info(TAG, "Init title view done.");
    }

    public void notifyFragments() {
        if (this.migrationIntroFragment != null) {
            this.migrationIntroFragment.setListener(this);
        }
        if (this.incompatibleAppsFragment != null) {
            this.incompatibleAppsFragment.setListener(this);
        }
        if (this.importantNoticeFragment != null) {
            this.importantNoticeFragment.setMigrationListener(this);
        }
    }

    @Override
    public void initData() {
        Logger2.info(TAG, "Start init view.");
        setContentView(R.layout.act_grid_all_select);
        getFragmentManager().beginTransaction().add(R.id.content, createFragment()).commit();
        if (IntentHelper.getSafeBoolean(getIntent(), "continue_migration", false)) {
            DataCache.getInstance().setMultiUser(true);
        } else {
            DataCache.getInstance().setMultiUser(false);
        }
        Logger2.info(TAG, "Init view done.");
    }

    // Stops the main page's resume refresh, then picks the title view by widget style: the app
    // title for the first style check and for the fallback, the plain title for the two older
    // styles. The new page replaces the main one and gets a back-stack entry.
    public final void showImportantNotice() {
        this.currentFragment.setResumeRefresh(false);
        this.importantNoticeFragment = new ImportantNoticeFragment();
        if (WidgetBuilder.isEmui50()) {
            this.importantNoticeFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        } else if (this.isEmui40 || this.isEmui30) {
            this.importantNoticeFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        } else {
            this.importantNoticeFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, this.importantNoticeFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // Same steps as showImportantNotice; onStatusChanged then attaches the listener through
    // notifyFragments, and onFinished later drops the reference.
    public final void showIncompatibleApps() {
        this.currentFragment.setResumeRefresh(false);
        this.incompatibleAppsFragment = new IncompatibleAppsFragment();
        if (WidgetBuilder.isEmui50()) {
            this.incompatibleAppsFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        } else if (this.isEmui40 || this.isEmui30) {
            this.incompatibleAppsFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        } else {
            this.incompatibleAppsFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, this.incompatibleAppsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void showFragment(BackHandledFragment fragment) {
        if (fragment != null) {
            this.listFragment = fragment;
        }
    }

    /**
     * The grid page changed what it shows (the SD card list): its title is applied again.
     */
    public void updateTitle(BackHandledFragment fragment) {
        if (fragment != null) {
            fragment.applyTitle(fragment.getTitle());
        }
    }

    // Records the column index in fragmentType so updateFragmentState refreshes that module on
    // return; the caller commits the transaction. The list page always gets the plain title view,
    // whatever the widget style.
    public BackHandledFragment showAppModuleSelect(int columnIndex, boolean checkStatus) {
        this.fragmentType = columnIndex;
        this.listFragment = OldPhoneAppModuleSelectFragment.newInstance(columnIndex, checkStatus);
        this.listFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        return this.listFragment;
    }

    // Same steps as showImportantNotice; the listener comes from notifyFragments afterwards.
    public final void showMigrationIntro() {
        this.currentFragment.setResumeRefresh(false);
        this.migrationIntroFragment = new MigrationIntroFragment();
        if (WidgetBuilder.isEmui50()) {
            this.migrationIntroFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        } else if (this.isEmui40 || this.isEmui30) {
            this.migrationIntroFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        } else {
            this.migrationIntroFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, this.migrationIntroFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // Unlike the other detail pages, this one leaves the main page's resume refresh setting
    // unchanged and is not cleared by onFinished.
    public final void showNewPhoneVerifyTip() {
        this.newPhoneVerifyTipFragment = new NewPhoneVerifyTipFragment();
        if (WidgetBuilder.isEmui50()) {
            this.newPhoneVerifyTipFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        } else if (this.isEmui40 || this.isEmui30) {
            this.newPhoneVerifyTipFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        } else {
            this.newPhoneVerifyTipFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, this.newPhoneVerifyTipFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // Sets fragmentType to 526 so the return path refreshes this list on both the main page and
    // the grid operation. Only the first style check uses the app title; every other case uses the
    // plain title.
    public final void showNonHarmonyApps() {
        this.fragmentType = 526;
        this.currentFragment.setResumeRefresh(false);
        this.nonHarmonyAppsFragment = new NonHarmonyAppsFragment();
        if (WidgetBuilder.isEmui50()) {
            this.nonHarmonyAppsFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        } else if (this.isEmui40) {
            this.nonHarmonyAppsFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        } else if (this.isEmui30) {
            this.nonHarmonyAppsFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        } else {
            this.nonHarmonyAppsFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, this.nonHarmonyAppsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // While this reference is set, the reload listener from createFragment forwards reloads to
    // this page.
    public final void showNotSupportMigrationApps() {
        this.currentFragment.setResumeRefresh(false);
        this.notSupportMigrationAppFragment = new NotSupportMigrationAppFragment();
        if (WidgetBuilder.isEmui50()) {
            this.notSupportMigrationAppFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        } else if (this.isEmui40 || this.isEmui30) {
            this.notSupportMigrationAppFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        } else {
            this.notSupportMigrationAppFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, this.notSupportMigrationAppFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // Same steps as showImportantNotice; onFinished drops the reference.
    public final void showRelatedApps() {
        this.currentFragment.setResumeRefresh(false);
        this.relatedAppFragment = new RelatedAppFragment();
        if (WidgetBuilder.isEmui50()) {
            this.relatedAppFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        } else if (this.isEmui40 || this.isEmui30) {
            this.relatedAppFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        } else {
            this.relatedAppFragment.setTitleViews(this.actionBarHelper, this.appTitleView, this.selectTitleView, this.numberView);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, this.relatedAppFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // Creates the notify manager on first use and cancels notification 2; onResume and onDestroy
    // call this, so that notification is removed whenever the screen becomes visible or closes.
    public void cancelBackupNotification() {
        if (this.backupNotifyManager == null) {
            this.backupNotifyManager = new BackupNotifyManager(this);
        }
        this.backupNotifyManager.cancelNotification(2);
    }

    // Dismisses the current dialog before the finishing check, so even a finishing activity loses
    // its progress dialog. Android P and later get a plain text dialog, and older versions get a
    // custom text view. Both use id 508, so the confirm button reaches onButtonClick and ends the
    // other activities.
    public final void showErrorDialog(String title, String content, String okButton) {
        DialogHelper.dismissDialog(this);
        if (isFinishing()) {
            return;
        }
        if (UiUtil.isAndroidPOrLater()) {
            this.dialog = DialogHelper.showMessageDialogWithText(this, title, content, okButton, null, this, 508, false, false);
        } else {
            this.dialog = DialogHelper.showCustomMessageDialog(this, title, UiUtil.createTextDialogView(this, content), okButton, null, this, 508, false, false);
        }
    }

    // Builds the main page and keeps it in currentFragment; the reload listener forwards only
    // while notSupportMigrationAppFragment is set.
    public Fragment createFragment() {
        this.currentFragment = OldPhoneBreakerPointTransFragment.newInstance(this.mainType, this.subType, checkSupportNetwork(), true);
        this.currentFragment.setTitleViews(this.actionBarHelper, this.titleView, this.selectTitleView, this.numberView);
        this.currentFragment.setCloneUiListener(new ReloadListener() {

            @Override
            public void onReload() {
                if (OldPhoneBreakPointTransActivity.this.notSupportMigrationAppFragment != null) {
                    OldPhoneBreakPointTransActivity.this.notSupportMigrationAppFragment.onReload();
                }
            }
        });
        return this.currentFragment;
    }

    public final void handleBack() {
        // With an empty back stack there is nothing to pop, so handleBackToStart runs. Otherwise
        // updateFragmentState runs before fragmentType is reset to 1, so it still sees the page
        // being left. Example: leaving the list for column 502 calls updateSmsModule, then
        // fragmentType becomes 1. popBackStack is asynchronous, so the refresh is requested before
        // the list is actually removed.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            handleBackToStart();
            return;
        }
        getFragmentManager().popBackStack();
        updateFragmentState();
        this.listFragment = null;
        this.fragmentType = 1;
    }

    // Does nothing without a main page. Otherwise it reapplies the main page title, turns resume
    // refresh back on and refreshes one module by fragmentType. The codes are 500 contacts, 502
    // SMS, 507 apps on page and grid, 508 other, 523 recorder, 524 gallery, 525 gallery SD, and
    // 526 that list on page and grid. Any other value, such as 1, refreshes nothing more.
    public void updateFragmentState() {
        if (this.currentFragment == null) {
            return;
        }
        this.currentFragment.applyTitle(this.currentFragment.getTitle());
        this.currentFragment.setResumeRefresh(true);
        int i = this.fragmentType;
        if (i != 500) {
            if (i != 502) {
                if (i != 507) {
                    if (i != 508) {
                        switch (i) {
                            case 526:
                                this.currentFragment.refreshNonHarmonyApps();
                                this.mGridOperation.refreshNonHarmonyModule();
                                return;
                            case 523:
                                this.currentFragment.updateRecorderModule();
                                return;
                            case 524:
                                this.currentFragment.updateGalleryModule();
                                return;
                            case 525:
                                this.currentFragment.updateGallerySd();
                                return;
                            default:
                                return;
                        }
                    } else {
                        this.currentFragment.refreshOtherModule();
                        return;
                    }
                } else {
                    this.currentFragment.refreshAppModule();
                    this.mGridOperation.refreshAppModule();
                    return;
                }
            } else {
                this.currentFragment.updateSmsModule();
                return;
            }
        } else {
            this.currentFragment.updateContactModule();
            return;
        }
    }

    public final void handleBackToStart() {
        this.currentFragment.isLoadFinished();
    }

    @Override
    public OldPhoneGridOperation getStatusInfo() {
        return this.mGridOperation;
    }

    @Override
    public void onSecondaryTextChanged(String humanReadableSize) {
        processSdCardStateChange();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        DataCache.getInstance().setPaused(false);
        ConnectDataCache.getInstance().setHotspotEnabled(false);
        Logger2.info(TAG, "life_cycle:onDestroy.");
        decrementActivityCount();
        cancelBackupNotification();
        ModuleLoadState.setModulesLoading(false);
        stopPreload();
        AwarenessQueryManager.getInstance().release();
        // The USB receiver is unregistered only when onCreate registered it.
        if (this.usbReceiverRegistered) {
            unregisterReceiver(this.usbReceiver);
            UsbUtil.unregisterObserver();
        } else {
            unregisterReceiver(this.wifiReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (WidgetBuilder.isEmui50()) {
            this.numberView.setBackground(getResources().getDrawable(R.drawable.actionbar_title_shape));
            this.numberView.setTextColor(getResources().getColor(R.color.emui_white));
        } else if (this.isEmui40) {
            int index = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
            if (index == 0) {
                this.numberView.setBackground(getResources().getDrawable(R.drawable.pic_ab_number_light));
            } else if (index == 1) {
                this.numberView.setBackground(getResources().getDrawable(R.drawable.pic_ab_number));
            }
            this.titleView.setTextColor(UiUtil.getSuggestedTextColor(this, index));
            this.appTitleView.setTextColor(UiUtil.getSuggestedTextColor(this, index));
            this.numberView.setTextColor(UiUtil.getSuggestedTextColor(this, index));
        } else if (WidgetBuilder.isEmui30()) {
            this.titleView.setTextColor(-1);
            this.appTitleView.setTextColor(-1);
            this.selectTitleView.setTextColor(-1);
            this.numberView.setBackground(getResources().getDrawable(R.drawable.pic_ab_number));
            this.numberView.setTextColor(-1);
        } else {
            this.numberView.setBackground(getResources().getDrawable(R.drawable.pic_ab_number_light));
        }
        // The window flag is added unless isSkipIdleLock reports true, and nothing here clears it
        // again.
        if (!isSkipIdleLock()) {
            getWindow().addFlags(128);
        }
        cancelBackupNotification();
        Logger2.info(TAG, "life_cycle:onResume");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger2.debug(TAG, "onOptionsItemSelected mListFragment= ", this.listFragment);
        if (item == null || item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        handleBackAction();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        ClickUtils.recordActivity(this, getComponentName().getClassName());
    }
}
