/*
 * Runs the old phone's data selection screen. A grid fragment lives in R.id.content, and side
 * pages (migration intro, unsupported apps, verify tip, important notice, incompatible apps,
 * NonHarmonyApps list, related apps, module pages) replace it on the fragment back stack.
 * onStatusChanged maps a status code to the page to push. handleBackPress unwinds pages in a fixed
 * priority order, and restoreGridFragmentState refreshes the grid module named by mFragmentType.
 * onInitViews builds mOperation, initLayout builds the action bar title views, initData adds the
 * grid, and the registered listener attaches mOperation to the remote service. In mirror mode a
 * USB receiver tracks the cable, showing a progress dialog on reconnect or an interruption dialog
 * after 3 seconds down; otherwise a WiFi receiver is used.
 */
package com.huawei.android.clone.activity.sender;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.fragment.NewPhoneVerifyTipFragment;
import com.huawei.android.clone.fragment.OldPhoneAppModuleSelectFragment;
import com.huawei.android.clone.fragment.OldPhoneGridSelectFragment;
import com.huawei.android.clone.receiver.WifiReceiver;
import com.huawei.android.common.activity.BaseActivity;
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
import app.util2.ClickUtils;
import app.message.MessageCallback;
import remote.ServiceRegisterListener;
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
import app.clone.report.TransferTimeRecorder;
import app.resources.BackupAppManager;
import app.backup.task.MessageDispatcher;
import app.backup.task.DataGridSelectOperation;
import app.backup.task.GetItemNumHandler;
import app.transfer.OldPhoneGridOperation;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.melretec.UsbUtil;
import app.util.UiUtils;
import device.wifi.ConnectDataCache;
import device.wifi.DeviceSerial;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class OldPhoneGridSelectDataActivity extends BindServiceBaseActivity
        implements OldPhoneGridSelectFragment.RetryListener, SimpleCallback, ProgressCallback, FragmentListener {
    /**
     * Posted by updateUsbTimer when USB comes back; UiHandler answers it with the "connecting
     * devices" progress dialog.
     */
    private static final int MSG_START_PROGRESS = 2327;

    /**
     * Posted from the timer thread when USB has stayed down for 3 seconds; UiHandler answers it
     * with the interruption dialog, whose id is 508.
     */
    private static final int MSG_START_TIMER = 2328;

    /**
     * tag
     */
    private static final String TAG = "OldPhoneGridSelectDataActivity";

    /**
     * Static count of live instances. It goes up in onCreate and down in finish and onDestroy, and
     * decrementInstanceCount never lets it go below zero.
     */
    public static int mInstanceCount = 0;

    /**
     * The module page pushed by onStatusChanged, or the fragment handed in through showFragment.
     * handleFragmentBack and onTransFragmentShown set it back to null, and handleBackPress checks
     * it last, just before the grid path.
     */
    public BackHandledFragment mListFragment;

    /**
     * Built in onInitViews from the secondary info data. It is attached to the service when
     * registration completes, handed to clientManager in onServiceBindHook and returned by
     * getStatusInfo.
     */
    public OldPhoneGridOperation mOperation;

    /**
     * Replaced with a fresh MessageAdapter on every onServiceBindHook, then given to clientManager
     * as its callback.
     */
    public MessageCallback mCallBack;

    /**
     * Inflated only on the first showNoSupportDialog and reused after that. The 532 button handler
     * removes it from its parent so it can be placed in the next dialog.
     */
    public View mNoSupportDialogView;

    /**
     * Set to 106 in onInitViews and passed to the grid's newInstance together with mMode, which is
     * set to 2.
     */
    public int mModuleType;

    public int mMode;

    /**
     * Wraps the activity ActionBar and holds the custom title view. It stays null when the
     * activity has no action bar.
     */
    public ActionBarHelper mHwActionBarHelper;

    /**
     * Four title views from clone_actionbar_number_title. Each page gets them through
     * setTitleViews and writes its own title into them. Some pages use mActionBarAppTitle in place
     * of mActionBarTitle, depending on the isEmui50 checks.
     */
    public TextView mActionBarTitle;

    public TextView mActionBarAppTitle;

    public TextView mActionBarSelectTitle;

    public TextView mActionBarNumber;

    /**
     * The grid, created once by createGridFragment. Every show method except showVerifyTip calls
     * setResumeRefresh(false) on it, so it must exist before any status change arrives.
     */
    public OldPhoneGridSelectFragment mListBaseFragment;

    /**
     * The module page opened last, where 1 stands for the grid itself. It is saved as "last_type"
     * and read by restoreGridFragmentState. For example, opening module 502 sets it to 502; going
     * back then calls updateSmsModule and resets it to 1.
     */
    public int mFragmentType = 1;

    /**
     * Each of these side page fields is non-null only while its page is on the stack.
     * handleBackPress tests them in a fixed order to decide which page a back press closes.
     */
    public RelatedAppFragment mRelatedAppFragment;

    public MigrationIntroFragment mMigrationIntroFragment;

    public ImportantNoticeFragment mImportantNoticeFragment;

    public IncompatibleAppsFragment mIncompatibleAppFragment;

    public NotSupportMigrationAppFragment mNotSupportFragment;

    public NewPhoneVerifyTipFragment mVerifyTipFragment;

    public NonHarmonyAppsFragment mNonHarmonyAppsFragment;

    /**
     * Holds the interruption dialog built by refreshNotice.
     */
    public HwDialogInterface mHwDialog;

    /**
     * Checked by showProgressDialog: while this dialog is showing, further reconnects do not stack
     * new dialogs.
     */
    public HwProgressDialogInterface mProgressDialog;

    public String mPendingText = null;

    /**
     * Created lazily by whichever notification method runs first. Both methods use notification id
     * 2.
     */
    public BackupNotifyManager mNotificationManager = null;

    /**
     * True on a fresh start. onSaveInstanceState always stores false, so a recreated activity
     * passes false to the new grid.
     */
    public boolean isSelectDataNormal = true;

    /**
     * Registered in onCreate only when mirror mode is off; onDestroy unregisters it whenever the
     * USB receiver was not registered.
     */
    public WifiReceiver mWifiReceiver = new WifiReceiver();

    // Records which receiver onCreate registered, so onDestroy unregisters that one.
    private boolean usbReceiverRegistered = false;

    /**
     * Cancelled on every USB change. A cancelled java.util.Timer cannot schedule again, so
     * updateUsbTimer creates a new one before arming the 3 second check.
     */
    public Timer timer = new Timer();

    /**
     * Starts true, so an attach broadcast arriving before any detach is ignored. The receiver uses
     * it to drop repeated broadcasts that report an unchanged state.
     */
    public boolean isUsbConnected = true;

    /**
     * Created with the no-argument Handler constructor on the thread that builds the activity, so
     * messages sent from the Timer thread are handled on that thread's looper.
     */
    public Handler usbHandler = new UiHandler();

    /**
     * Registered only in mirror mode. It handles USB_STATE, device attach and device detach
     * broadcasts, and ignores any other action.
     */
    public BroadcastReceiver usbBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Logger2.debug(TAG, "usb action is ", action);
            // While a switch to WiFi is under way, only loss of USB is acted on: nothing is
            // reconnected, no timer runs, and the grid is told through onUsbDisconnected.
            if (ConnectDataCache.getInstance().isWifiSwitching()) {
                Logger2.info(TAG, "cut usb to wifi");
                handleUsbDetachAction(context, intent, action);
                return;
            }
            if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                handleUsbState(context, intent);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Logger2.info(TAG, "usb device is attached");
                // The flag drops duplicate attach broadcasts, so the reconnect steps run once for
                // each detach and attach cycle.
                if (isUsbConnected) {
                    Logger2.info(TAG, "usb has connect");
                    return;
                }
                // Cancels any pending 3 second interruption check and queues the progress dialog
                // before the serial link is marked ready and reconnection starts.
                updateUsbTimer(true);
                isUsbConnected = true;
                DeviceSerial.getInstance().setSerialReady(true);
                UsbUtil.checkHostDevices(context);
                UsbUtil.reconnectOrSwitch(context);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Logger2.info(TAG, "usb device is detached");
                if (!isUsbConnected) {
                    Logger2.info(TAG, "usb has disconnect");
                    return;
                }
                // Arms the 3 second timer. If USB returns within that window, the interruption
                // dialog never appears.
                isUsbConnected = false;
                updateUsbTimer(false);
                DeviceSerial.getInstance().setSerialReady(false);
            }
        }

        // Worked case: a detach at t=0 schedules MSG_START_TIMER for t=3000 ms. An attach at
        // t=1000 ms cancels that timer and posts MSG_START_PROGRESS, so only the progress dialog
        // is shown. A connect call leaves the old timer cancelled, and the next disconnect makes a
        // new one.
        public final void updateUsbTimer(boolean isConnect) {
            timer.cancel();
            if (isConnect) {
                usbHandler.sendEmptyMessage(MSG_START_PROGRESS);
            } else {
                timer = new Timer();
                // Report a connection error if the USB link stays down for 3 seconds
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        usbHandler.sendEmptyMessage(MSG_START_TIMER);
                    }
                }, 3000);
            }
        }

        // Used only while WiFi switching is active. It only lowers isUsbConnected and never raises
        // it, and it returns early when the link is already marked down.
        public final void handleUsbDetachAction(Context context, Intent intent, String action) {
            if (!isUsbConnected) {
                Logger2.info(TAG, "usb has disconnect");
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                isUsbConnected = false;
                DeviceSerial.getInstance().setSerialReady(false);
                mListBaseFragment.onUsbDisconnected();
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                // The "connected" extra can be overridden: any USB device in the host-mode device
                // list counts as a connection.
                boolean mUsbConnected = intent.getBooleanExtra("connected", false);
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                if (usbManager.getDeviceList().size() > 0) {
                    mUsbConnected = true;
                }
                Logger2.debug(TAG, "usb status:", mUsbConnected);
                if (!mUsbConnected) {
                    isUsbConnected = false;
                    DeviceSerial.getInstance().setSerialReady(false);
                    mListBaseFragment.onUsbDisconnected();
                }
            }
        }

        // Serial readiness is updated on every USB_STATE broadcast. The flag, the timers and the
        // reconnect steps run only when the computed state differs from isUsbConnected. On
        // reconnect the power role is set before the state change and reconnect calls run.
        public final void handleUsbState(Context context, Intent intent) {
            boolean mUsbConnected = intent.getBooleanExtra("connected", false);
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager.getDeviceList().size() > 0) {
                mUsbConnected = true;
            }
            DeviceSerial.getInstance().setSerialReady(mUsbConnected);
            if (isUsbConnected == mUsbConnected) {
                return;
            }
            Logger2.info(TAG, "usb status change, old :" + isUsbConnected + " new :" + mUsbConnected);
            isUsbConnected = mUsbConnected;
            updateUsbTimer(mUsbConnected);
            if (mUsbConnected) {
                UsbUtil.setPowerRoleSource(context);
                UsbUtil.onUsbStateChanged(context, intent);
                UsbUtil.reconnectOrSwitch(context);
            }
        }
    };

    /**
     * Runs on the looper usbHandler was created on and turns the two USB messages into dialogs.
     * Unknown message ids are only logged.
     */
    public class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            int id = msg.what;
            Logger2.debug(TAG, "uiHandler message : ", id);
            switch (id) {
                case MSG_START_PROGRESS:
                    showProgressDialog(getResources().getString(
                            R.string.clone_connect_devices));
                    break;
                case MSG_START_TIMER:
                    // Dialog id 508 routes the positive button in onButtonClick to
                    // finishOtherActivities.
                    refreshNotice(getResources().getString(
                            R.string.clone_connect_anomalies_title), getResources().getString(
                            R.string.clone_process_interrupted), getResources().getString(
                            R.string.clone_transfer_cancel));
                    break;
                default:
                    Logger2.debug(TAG, "not message what:", id);
                    break;
            }

        }
    }

    public static int getInstanceCount() {
        return mInstanceCount;
    }

    private static void incrementInstanceCount() {
        mInstanceCount++;
    }

    private static void decrementInstanceCount() {
        if (mInstanceCount > 0) {
            mInstanceCount--;
        }
    }

    /**
     * Lowers the instance count before the platform finish runs.
     */
    @Override
    public void finish() {
        decrementInstanceCount();
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "life_cycle:onCreate.");
        if (savedInstanceState != null) {
            mFragmentType = savedInstanceState.getInt("last_type");
            isSelectDataNormal = savedInstanceState.getBoolean("key_select_data_normal");
            Logger2.debug(TAG, " onRestoreInstanceState() mFragmentType=", mFragmentType);
        }
        incrementInstanceCount();

        ClickUtils.setClickEnabled(false, getApplicationContext());
        super.onCreate(savedInstanceState);
        PerformanceLogUtil.recordTiming("load", "Start");

        // Only one of the two receivers is registered. usbReceiverRegistered records the choice,
        // so onDestroy unregisters the same receiver.
        if (DataCache.getInstance().isMirrorEnabled()) {
            this.registerReceiver(usbBroadcastReceiver, UiUtils.createUsbFilter());
            this.usbReceiverRegistered = true;
        } else {
            this.registerReceiver(mWifiReceiver, UiUtils.createWifiFilter());
        }
        // The instance is obtained here, and onDestroy calls release on it.
        AwarenessQueryManager.getInstance();
    }

    /**
     * Closes the topmost page by checking the fields in order: not-support, related, intro,
     * incompatible, notice, NonHarmonyApps, module page, and finally the grid or finish. For
     * example, with the intro open over the important notice, both fields are set; only one stack
     * entry is popped and the notice's title is reapplied. Pages whose isLoadFinished is false
     * ignore the press. For the module page it is the other way round: handleFragmentBack runs
     * only while isLoadFinished returns false.
     */
    private void handleBackPress() {
        if (mNotSupportFragment != null) {
            popNotSupportFragment();
        } else if (mRelatedAppFragment != null) {
            popRelatedFragment();
        } else if (mMigrationIntroFragment != null) {
            if (mMigrationIntroFragment.isLoadFinished()) {
                if (mActionBarAppTitle != null) {
                    mActionBarAppTitle.setVisibility(View.GONE);
                }
                if (mImportantNoticeFragment != null) {
                    // Pops just the intro and goes back to the notice page under it. The grid is
                    // not refreshed because it is still covered.
                    getFragmentManager().popBackStack();
                    mImportantNoticeFragment.applyTitle(mImportantNoticeFragment.getTitle());
                } else {
                    handleFragmentBack();
                }
                mMigrationIntroFragment = null;
            }
        } else if (mIncompatibleAppFragment != null) {
            popIncompatibleFragment();
        } else if (mImportantNoticeFragment != null) {
            if (mImportantNoticeFragment.isLoadFinished()) {
                if (mActionBarAppTitle != null) {
                    mActionBarAppTitle.setVisibility(View.GONE);
                }
                handleFragmentBack();
                mImportantNoticeFragment = null;
            }
        } else if (mNonHarmonyAppsFragment != null) {
            if (mNonHarmonyAppsFragment.isLoadFinished()) {
                handleFragmentBack();
                mNonHarmonyAppsFragment = null;
            }
        } else if (mListFragment != null) {
            if (!mListFragment.isLoadFinished()) {
                handleFragmentBack();
            }
        } else {
            finishActivityOrLoad();
        }
    }

    /**
     * Popped relative app fragment
     *
     */
    public final void popRelatedFragment() {
        if (mRelatedAppFragment.isLoadFinished()) {
            if (mActionBarTitle != null) {
                mActionBarTitle.setVisibility(View.GONE);
            }
            if (mActionBarAppTitle != null) {
                mActionBarAppTitle.setVisibility(View.GONE);
            }
            getFragmentManager().popBackStack();
            if (mImportantNoticeFragment != null) {
                mImportantNoticeFragment.applyTitle(mImportantNoticeFragment.getTitle());
            }
            mRelatedAppFragment = null;
        }
    }

    /**
     * Popped not support fragment
     *
     */
    public final void popNotSupportFragment() {
        if (mNotSupportFragment.isLoadFinished()) {
            if (mActionBarTitle != null) {
                mActionBarTitle.setVisibility(View.GONE);
            }
            if (mActionBarAppTitle != null) {
                mActionBarAppTitle.setVisibility(View.GONE);
            }
            getFragmentManager().popBackStack();
            if (mMigrationIntroFragment != null) {
                mMigrationIntroFragment.applyTitle(mMigrationIntroFragment.getTitle());
            }
            mNotSupportFragment = null;
        }
    }

    /**
     * Popped incompatible fragment
     *
     */
    public final void popIncompatibleFragment() {
        if (mIncompatibleAppFragment.isLoadFinished()) {
            if (mActionBarAppTitle != null) {
                mActionBarAppTitle.setVisibility(View.GONE);
            }
            if (mImportantNoticeFragment != null) {
                getFragmentManager().popBackStack();
                mImportantNoticeFragment.applyTitle(mImportantNoticeFragment.getTitle());
            } else {
                handleFragmentBack();
            }
            mIncompatibleAppFragment = null;
        }
    }

    /**
     * The grid's "not supported" links were tapped: the page listing the apps that cannot be
     * migrated opens.
     */
    @Override
    public void onRetry() {
        // Status -2 makes onStatusChanged open the unsupported apps page.
        onStatusChanged(-2, false);
    }

    /**
     * The new phone passed verification and the grid replaced the verify tip: the tip is no
     * longer showing, and the grid gets its title and refresh back.
     */
    public final void onNewPhoneVerified() {
        mVerifyTipFragment = null;
        restoreGridFragmentState();
    }

    /**
     * The breakpoint transfer page replaced the grid: no module page is open any more, so back is
     * handled by the grid path (exit confirm) again.
     */
    public final void onTransFragmentShown() {
        mListFragment = null;
        mFragmentType = 1;
    }

    /**
     * With an empty back stack there is nothing to pop, so the grid gets the press or the screen
     * closes. Otherwise one entry is popped, and restoreGridFragmentState runs before
     * mFragmentType is reset to 1 so that its switch still sees the module type that was open.
     */
    private void handleFragmentBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finishActivityOrLoad();
        } else {
            getFragmentManager().popBackStack();
            restoreGridFragmentState();
            mListFragment = null;
            mFragmentType = 1;
        }
    }

    /**
     * The grid handles back itself (exit confirm or leaving the page); without a grid the screen
     * closes.
     */
    private void finishActivityOrLoad() {
        if (mListBaseFragment == null || !mListBaseFragment.onBackPressed()) {
            finish();
        }
    }

    /**
     * Passes the current mModuleType, mMode, checkSupportNetwork result and isSelectDataNormal
     * into the grid. The title views are handed over now, so initLayout must already have created
     * them.
     */
    public Fragment createGridFragment() {
        mListBaseFragment = OldPhoneGridSelectFragment.newInstance(mModuleType, mMode, checkSupportNetwork(), isSelectDataNormal, this);
        mListBaseFragment
                .setTitleViews(mHwActionBarHelper, mActionBarTitle, mActionBarSelectTitle, mActionBarNumber);
        // Reloads reported by the grid are forwarded to the unsupported apps page, but only while
        // that page is open.
        mListBaseFragment.setCloneUiListener(new ReloadListener() {
            @Override
            public void onReload() {
                if (mNotSupportFragment != null) {
                    mNotSupportFragment.onReload();
                }
            }
        });

        return mListBaseFragment;
    }

    /**
     * The side pages share one pattern: stop the grid from refreshing on resume, choose the title
     * view with isEmui50, replace R.id.content and add the change to the back stack so a pop
     * returns to the page below.
     */
    private void showMigrationIntro() {
        mListBaseFragment.setResumeRefresh(false);
        mMigrationIntroFragment = new MigrationIntroFragment();

        if (WidgetBuilder.isEmui50()) {
            mMigrationIntroFragment.setTitleViews(mHwActionBarHelper, mActionBarAppTitle, mActionBarSelectTitle, mActionBarNumber);
        } else {
            mMigrationIntroFragment.setTitleViews(mHwActionBarHelper, mActionBarTitle, mActionBarSelectTitle, mActionBarNumber);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, mMigrationIntroFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showNotSupportApps() {
        mListBaseFragment.setResumeRefresh(false);
        mNotSupportFragment = new NotSupportMigrationAppFragment();
        if (WidgetBuilder.isEmui50()) {
            mNotSupportFragment.setTitleViews(mHwActionBarHelper, mActionBarAppTitle, mActionBarSelectTitle, mActionBarNumber);
        } else {
            mNotSupportFragment.setTitleViews(mHwActionBarHelper, mActionBarTitle, mActionBarSelectTitle, mActionBarNumber);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, mNotSupportFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Unlike the other side pages, this one neither disables the grid's resume refresh nor changes
     * mFragmentType. Its title view choice has three branches: isEmui50, isEmui30 or isEmui40, and
     * anything else. onNewPhoneVerified clears the field.
     */
    private void showVerifyTip() {
        mVerifyTipFragment = new NewPhoneVerifyTipFragment();
        if (WidgetBuilder.isEmui50()) {
            mVerifyTipFragment.setTitleViews(mHwActionBarHelper, mActionBarAppTitle, mActionBarSelectTitle, mActionBarNumber);
        } else if (isEmui30 || isEmui40) {
            mVerifyTipFragment.setTitleViews(mHwActionBarHelper, mActionBarTitle, mActionBarSelectTitle,
                mActionBarNumber);
        } else {
            mVerifyTipFragment.setTitleViews(mHwActionBarHelper, mActionBarAppTitle, mActionBarSelectTitle,
                mActionBarNumber);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, mVerifyTipFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Sets mFragmentType to 526 so that the back path later reaches case 526 of
     * restoreGridFragmentState and refreshes the non-Harmony modules.
     */
    private void showNonHarmonyApps() {
        mFragmentType = 526;
        mListBaseFragment.setResumeRefresh(false);
        mNonHarmonyAppsFragment = new NonHarmonyAppsFragment();
        if (WidgetBuilder.isEmui50()) {
            mNonHarmonyAppsFragment.setTitleViews(mHwActionBarHelper, mActionBarAppTitle, mActionBarSelectTitle, mActionBarNumber);
        } else {
            mNonHarmonyAppsFragment.setTitleViews(mHwActionBarHelper, mActionBarTitle, mActionBarSelectTitle, mActionBarNumber);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, mNonHarmonyAppsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showImportantNotice() {
        mListBaseFragment.setResumeRefresh(false);
        mImportantNoticeFragment = new ImportantNoticeFragment();
        if (WidgetBuilder.isEmui50()) {
            mImportantNoticeFragment.setTitleViews(mHwActionBarHelper, mActionBarAppTitle, mActionBarSelectTitle, mActionBarNumber);
        } else {
            mImportantNoticeFragment.setTitleViews(mHwActionBarHelper, mActionBarTitle, mActionBarSelectTitle, mActionBarNumber);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, mImportantNoticeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showIncompatibleApps() {
        mListBaseFragment.setResumeRefresh(false);
        mIncompatibleAppFragment = new IncompatibleAppsFragment();
        if (WidgetBuilder.isEmui50()) {
            mIncompatibleAppFragment.setTitleViews(mHwActionBarHelper, mActionBarAppTitle, mActionBarSelectTitle, mActionBarNumber);
        } else {
            mIncompatibleAppFragment.setTitleViews(mHwActionBarHelper, mActionBarTitle, mActionBarSelectTitle, mActionBarNumber);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, mIncompatibleAppFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showRelatedApps() {
        mListBaseFragment.setResumeRefresh(false);
        mRelatedAppFragment = new RelatedAppFragment();
        if (WidgetBuilder.isEmui50()) {
            mRelatedAppFragment.setTitleViews(mHwActionBarHelper, mActionBarAppTitle, mActionBarSelectTitle, mActionBarNumber);
        } else {
            mRelatedAppFragment.setTitleViews(mHwActionBarHelper, mActionBarTitle, mActionBarSelectTitle, mActionBarNumber);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, mRelatedAppFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * onStatusChanged calls this after every page switch, so a newly created intro, incompatible
     * or notice page reports back to this activity (for example through onFinished).
     */
    public void bindFragmentListeners() {
        if (mMigrationIntroFragment != null) {
            mMigrationIntroFragment.setListener(this);
        }
        if (mIncompatibleAppFragment != null) {
            mIncompatibleAppFragment.setListener(this);
        }
        if (mImportantNoticeFragment != null) {
            mImportantNoticeFragment.setMigrationListener(this);
        }
    }

    /**
     * Any dialog already shown is dismissed first, and nothing new is shown once the activity is
     * finishing. On Android P or later the message is plain text; older versions wrap the title in
     * a custom text view.
     */
    private void refreshNotice(String processName, String title, String content) {
        DialogHelper.dismissDialog(this);
        if (isFinishing()) {
            return;
        }
        if (UiUtil.isAndroidPOrLater()) {
            mHwDialog = DialogHelper.showMessageDialogWithText(this, processName, title, content, null, this,
                508, false, false);
        } else {
            mHwDialog = DialogHelper.showCustomMessageDialog(this, processName, UiUtil.createTextDialogView(this, title),
                    content, null, this, 508, false, false);
        }
    }

    /**
     * Skips the dialog while the activity is finishing or a progress dialog is already visible.
     * Otherwise it dismisses whatever dialog is open and shows the progress dialog.
     */
    private void showProgressDialog(String title) {
        if (!isFinishing() && (mProgressDialog == null || !mProgressDialog.isShowing())) {
            DialogHelper.dismissDialog(this);
            mProgressDialog = DialogHelper.showProgressDialog(this, title, false);
        }
    }

    @Override
    public MessageDispatcher getClientManager() {
        // Builds a new handler on every call and replaces whatever clientManager held before.
        clientManager = new GetItemNumHandler();
        return clientManager;
    }

    @Override
    public void onBackPressed() {
        Logger2.debug(TAG, "onBackPressed mListFragment= ", mListFragment);
        handleBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger2.debug(TAG, "onOptionsItemSelected mListFragment= ", mListFragment);
        // The action bar Up button follows the same unwinding as the hardware back key.
        if (item != null && item.getItemId() == android.R.id.home) {
            handleBackPress();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putInt("last_type", mFragmentType);
        outState.putBoolean("key_select_data_normal", false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (WidgetBuilder.isEmui50()) {
            mActionBarNumber.setBackground(getResources().getDrawable(R.drawable.actionbar_title_shape));
            mActionBarNumber.setTextColor(getResources().getColor(R.color.emui_white));
        } else if (isEmui40) {
            int primaryColor = ImmersionStyle.getPrimaryColor(this);
            int textColor = ImmersionStyle.getSuggestionForgroundColorStyle(primaryColor);
            switch (textColor) {
                case 1:
                    mActionBarNumber.setBackground(getResources().getDrawable(R.drawable.pic_ab_number));
                    break;
                case 0:
                    mActionBarNumber.setBackground(getResources().getDrawable(R.drawable.pic_ab_number_light));
                    break;
                default:
                    break;
            }
            mActionBarTitle.setTextColor(UiUtil.getSuggestedTextColor(this, textColor));
            mActionBarAppTitle.setTextColor(UiUtil.getSuggestedTextColor(this, textColor));
            mActionBarNumber.setTextColor(UiUtil.getSuggestedTextColor(this, textColor));
        } else if (WidgetBuilder.isEmui30()) {
            mActionBarTitle.setTextColor(Color.WHITE);
            mActionBarAppTitle.setTextColor(Color.WHITE);
            mActionBarSelectTitle.setTextColor(Color.WHITE);
            mActionBarNumber.setBackground(getResources().getDrawable(R.drawable.pic_ab_number));
            mActionBarNumber.setTextColor(Color.WHITE);
        } else {
            mActionBarNumber.setBackground(getResources().getDrawable(R.drawable.pic_ab_number_light));
        }

        if (!isSkipIdleLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        cancelBackupNotification();
        Logger2.info(TAG, "life_cycle:onResume");
    }

    @Override
    public void onDestroy() {
        DataCache.getInstance().setPaused(false);
        ConnectDataCache.getInstance().setHotspotEnabled(false);
        Logger2.info(TAG, "life_cycle:onDestroy.");
        decrementInstanceCount();
        cancelBackupNotification();
        DataGridSelectOperation.setModulesLoading(false);
        stopPreload();
        // The USB receiver is unregistered only when onCreate registered it.
        if (this.usbReceiverRegistered) {
            unregisterReceiver(usbBroadcastReceiver);
            UsbUtil.unregisterObserver();
        } else {
            unregisterReceiver(mWifiReceiver);
        }
        AwarenessQueryManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * Clone fragment show by type
     *
     * @param fragmentType fragment type
     * @param needPush needPush
     * @return backHandledFragment Fragment which extends BackHandledFragment
     */
    public BackHandledFragment showAppModuleFragment(int fragmentType, boolean needPush) {
        mFragmentType = fragmentType;
        mListFragment = OldPhoneAppModuleSelectFragment.newInstance(fragmentType, needPush);
        mListFragment.setTitleViews(mHwActionBarHelper, mActionBarTitle, mActionBarSelectTitle, mActionBarNumber);
        return mListFragment;
    }

    @Override
    public void clearRegisterListener() {
        // One-shot listener. It clears itself after the first registration that has a remote
        // service. If service is still null it stays in place and does nothing.
        registerListener = new ServiceRegisterListener() {
            @Override
            public void onRegistered() {
                if (service == null) {
                    return;
                }
                if (mOperation != null) {
                    // Binds the operation to the client id and service, starts the load timing
                    // records, and moves the operation to app state 1.
                    mOperation.attach(clientId, service);
                    TransferTimeRecorder.startLoadAllDataTime(System.currentTimeMillis());
                    TransferTimeRecorder.startAppLoadTime();
                    mOperation.onAppStateChanged(1);
                }
                registerListener = null;
            }
        };
    }

    public void createMessageAdapter() {
        mCallBack = new MessageAdapter();
    }

    /**
     * Posts the "waiting to send" text under notification id 2. cancelBackupNotification removes
     * it on resume or destroy.
     */
    public void showDeviceConnectingNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = new BackupNotifyManager(OldPhoneGridSelectDataActivity.this);
        }
        this.mPendingText = getStringById(R.string.clone_wating_send);
        mNotificationManager.sendBackupNotification(2, mPendingText);
    }

    public void cancelBackupNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = new BackupNotifyManager(OldPhoneGridSelectDataActivity.this);
        }
        this.mNotificationManager.cancelNotification(2);
    }

    @Override
    public void onStatusChanged(int status, boolean needPush) {
        if (status == -1) {
            showMigrationIntro();
        } else if (status == -2) {
            showNotSupportApps();
        } else if (status == -3) {
            showVerifyTip();
        } else if (status == -4) {
            showImportantNotice();
        } else if (status == -5) {
            showIncompatibleApps();
        } else if (status == 526) {
            showNonHarmonyApps();
        } else if (status == -6) {
            showRelatedApps();
        } else {
            showAppModuleFragment(status, needPush);
            // showAppModuleFragment always assigns mListFragment just before this check.
            if (mListFragment != null) {
                mListBaseFragment.setResumeRefresh(false);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content, mListFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }

        bindFragmentListeners(); // for new fragment add, need bind
    }

    @Override
    public void onSecondaryTextChanged(String secondaryText) {
        processSdCardStateChange();
    }

    @Override
    public void onServiceBindHook() {
        createMessageAdapter();
        if (clientManager != null) {
            clientManager.setService(mOperation);
            clientManager.setCallback(mCallBack);
            clientManager.setView(this);
        }
    }

    @Override
    public void initData() {
        Logger2.info(TAG, "Start init view.");
        setContentView(R.layout.act_grid_all_select);
        getFragmentManager().beginTransaction().add(R.id.content, createGridFragment()).commit();
        Intent intent = getIntent();
        if (IntentHelper.getSafeBoolean(intent, "continue_migration", false)) {
            DataCache.getInstance().setMultiUser(true);
        } else {
            DataCache.getInstance().setMultiUser(false);
        }
        Logger2.info(TAG, "Init view done.");
    }

    @Override
    public void initLayout() {
        Logger2.info(TAG, "Start init title view");
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            mHwActionBarHelper = new ActionBarHelper(actionBar, this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View selectView = inflater.inflate(R.layout.clone_actionbar_number_title, null);
            if (selectView != null) {
                mActionBarTitle = (TextView)ViewUtils.findChildView(selectView, R.id.action_bar_title);
                mActionBarAppTitle = (TextView)ViewUtils.findChildView(selectView, R.id.action_bar_title_app);
                mActionBarSelectTitle = (TextView)ViewUtils.findChildView(selectView, R.id.action_bar_title_select);
                mActionBarNumber = (TextView)ViewUtils.findChildView(selectView, R.id.action_bar_number);
                mActionBarNumber.setVisibility(View.GONE);
                mActionBarSelectTitle.setVisibility(View.GONE);
                mHwActionBarHelper.setCustomView(selectView);
            }
        }
        Logger2.info(TAG, "Init title view done.");
    }

    @Override
    public void onInitViews() {
        Logger2.info(TAG, "Start init data.");
        mOperation = new OldPhoneGridOperation(DataCache.getInstance().getSecondaryInfo().getData());
        mModuleType = 106;
        mMode = 2;
        mOperation.setSelectMode(2);
        Logger2.info(TAG, "Init data done.");
    }

    @Override
    public void showFragment(BackHandledFragment fragment) {
        if (fragment == null) {
            return;
        }
        this.mListFragment = fragment;
    }

    /**
     * The grid page changed what it shows (the SD card list): its title is applied again.
     */
    public void updateTitle(BackHandledFragment fragment) {
        if (fragment != null) {
            fragment.applyTitle(fragment.getTitle());
        }
    }

    /**
     * Runs when the grid becomes visible again: it reapplies the grid title, turns resume refresh
     * back on and refreshes only the module mFragmentType names. Type 1 and unknown types refresh
     * nothing. Types 507 and 526 also refresh the matching module inside mOperation.
     */
    public void restoreGridFragmentState() {
        if (mListBaseFragment == null) {
            return;
        }
        mListBaseFragment.applyTitle(mListBaseFragment.getTitle());
        mListBaseFragment.setResumeRefresh(true);
        switch (mFragmentType) {
            case 500:
                mListBaseFragment.updateContactModule();
                break;
            case 502:
                mListBaseFragment.updateSmsModule();
                break;
            case 507:
                mListBaseFragment.refreshAppModule();
                mOperation.refreshAppModule();
                break;
            case 508:
                mListBaseFragment.refreshOtherModule();
                break;
            case 523:
                mListBaseFragment.updateRecorderModule();
                break;
            case 524:
                mListBaseFragment.updateGalleryModule();
                break;
            case 525:
                mListBaseFragment.updateGallerySd();
                break;
            case 526:
                mListBaseFragment.refreshNonHarmonyApps();
                mOperation.refreshNonHarmonyModule();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        ClickUtils.recordPage(this, this.getComponentName().getClassName());

        if (!BaseActivity.isStudentModeSet() && !isExiting) {
            if (!isClonePageOnTop() && (mListBaseFragment != null)
                && !mListBaseFragment.isPasswordVerifying()) {
                showDeviceConnectingNotification();
            }
        }
    }

    @Override
    public void onFinished() {
        if (mListBaseFragment == null) {
            return;
        }
        mListBaseFragment.onSetupDone();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, mListBaseFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        restoreGridFragmentState();
        if (!mListBaseFragment.isNeedCheckPassword() && DataCache.getInstance().isSdcardBackup()
            && DataCache.getInstance().isPaused()) {
            onStatusChanged(-3, false);
        }
        mListBaseFragment.checkPermissionFlags();
        mMigrationIntroFragment = null;
        mNotSupportFragment = null;
        mImportantNoticeFragment = null;
        mIncompatibleAppFragment = null;
        mRelatedAppFragment = null;
    }

    @Override
    public void onButtonClick(int dialogId, View clickedView, int which) {
        if (dialogId == 512) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mListBaseFragment.doCancelClone();
            }
        } else if (dialogId == 532) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                DialogHelper.dismissDialog(this);
                // A view that still has a parent cannot be added to another parent, so the cached
                // view is detached before it is used in the next dialog.
                if (mNoSupportDialogView.getParent() != null
                    && mNoSupportDialogView.getParent() instanceof ViewGroup) {
                    ((ViewGroup)mNoSupportDialogView.getParent()).removeView(mNoSupportDialogView);
                }
            }
        } else if (dialogId == 508) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                BackupAppManager.getInstance().finishOtherActivities();
            }
        } else {
            Logger2.error(TAG, "processDialog is not find dialogId: ", dialogId);
        }
    }

    /**
     * The view is built and its text colours set only on the first call; later calls show the
     * cached view again under dialog id 532.
     */
    public void showNoSupportDialog() {
        if (mNoSupportDialogView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            mNoSupportDialogView = inflater.inflate(R.layout.clone_no_support_migrate_dialog_third, null);
            TextView appDataTitle = (TextView)ViewUtils.findChildView(mNoSupportDialogView,
                R.id.app_data_title);
            TextView appDataContent = (TextView)ViewUtils.findChildView(mNoSupportDialogView,
                R.id.app_data_content);
            TextView cloudTitle = (TextView)ViewUtils.findChildView(mNoSupportDialogView,
                R.id.cloud_title);
            TextView cloudContent = (TextView)ViewUtils.findChildView(mNoSupportDialogView,
                R.id.cloud_content);
            TextView settingTitle = (TextView)ViewUtils.findChildView(mNoSupportDialogView,
                R.id.setting_title);

            // Text is forced to black only when the network check fails, night mode is on and the
            // dark theme is not adapted.
            if (!checkSupportNetwork() && UiUtil.isNightMode() && !BackupUtils.isDarkThemeAdapted()) {
                appDataTitle.setTextColor(Color.BLACK);
                appDataContent.setTextColor(Color.BLACK);
                cloudTitle.setTextColor(Color.BLACK);
                cloudContent.setTextColor(Color.BLACK);
                settingTitle.setTextColor(Color.BLACK);
            }
        }
        DialogHelper.showCustomMessageDialog(this, getString(R.string.clone_migration_no_support),
            mNoSupportDialogView, getString(R.string.know_btn), null, this, 532, false, false);
    }

    @Override
    public OldPhoneGridOperation getStatusInfo() {
        return mOperation;
    }

    /**
     * Adds no code of its own; all callback behaviour comes from MessageCallbackAdapter.
     */
    public class MessageAdapter extends MessageCallbackAdapter {
    }
}
