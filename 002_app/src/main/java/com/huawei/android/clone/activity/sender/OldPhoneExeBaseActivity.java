/*
 * Runs the old-phone sending screen during a clone. It builds the progress list and status views,
 * and turns each progress message into speed, remaining-time, percentage and notification updates.
 * The run ends on a completion path or on a failure/cancel path, and both open the migration
 * report and finish this activity. A USB broadcast receiver tracks cable state and delays
 * disconnects with a 3-second timer, then hands the result to a main-thread Handler that shows a
 * connecting or interruption dialog. The flags cloneFinished, disconnected, isSuspended and
 * finishReported gate notifications and keep the report from opening twice, while buildBundle
 * gathers capability flags into extraBundle.
 */
package com.huawei.android.clone.activity.sender;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.activity.receiver.AbsExecuteActivity;
import com.huawei.android.clone.activity.receiver.OldMigrationReportActivity;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import clone.adapter.CloneProgressAdapter2;
import app.resources.BackupAppManager;
import app.backup.tasks.BackupCacheManager;
import app.clone2.DataCache;
import app.clone2.FtpServerUtil;
import app.clone2.RingUtil;
import app.prefs.NamedPrefs;
import device.wifi.ConnectDataCache;
import device.wifi.DeviceSerial;
import estimate.ProgressEstimator;
import app.backup2.DialogHelper;
import helper.FormatUtil;
import app.backup2.SpaceCache;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import app.log.TimingLogger;
import monitor.ConnectionMonitor;
import network.NetworkCleaner;
import app.notification.BackupNotifyManager;
import prefs.BasePrefs;
import progress.ProgressCalculator;
import app.reconnect.ReconnectWaiter;
import app.clone.report.BiTranUtil;
import app.backup.task.ExecuteOperation;
import app.backup.task.MediaFilesLoadThread;
import app.transfer.CloneSessionHolder;
import app.transfer.OldDeviceLogic;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.melretec.UsbUtil;
import app.util2.ClickUtils;
import app.util2.OffScreenTransUtil;
import app.util2.SafeActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 克隆旧手机执行发送数据的主界面
 */
@SuppressLint("NewApi")
public class OldPhoneExeBaseActivity extends AbsExecuteActivity implements View.OnClickListener,
    ExpandableListView.OnGroupClickListener {

    private static final String TAG = "OldPhoneExeBaseActivity";

    public ImageView leaveTipIcon;
    public LinearLayout doNotLeaveLayout;
    public CloneProgressAdapter2 adapter;
    /**
     * Supplies the module list, the header-visibility choice and the total size; initListView and
     * refreshCompleteUi dereference it without a null check, so it must be set before those run.
     */
    public CloneSessionHolder sessionHolder;
    public ExecuteOperation executeOperation;
    public HwDialogInterface alertDialog;
    public String deviceName;
    // 扫描线程
    public MediaFilesLoadThread loadThread;
    public HwProgressDialogInterface progressDialog;
    // 用户显示状态dialog
    public HwDialogInterface hintDialog;
    public HwProgressDialogInterface connectingDialog;
    public Toast toast;
    // Action bar
    public ActionBarHelper actionBarHelper;
    public DisplayMetrics displayMetrics;
    public HwButton finishButton;
    public HwButton cancelButton;
    public ExpandableListView listView;
    public CountDownTimer scrollTimer;
    // 通知管理器对象
    public BackupNotifyManager notifyManager = null;
    /**
     * A positive value is used as the initial remaining time in initSendingView; zero or less
     * falls back to the progress calculator's estimate.
     */
    public long savedTransTime = 0L;
    // 更新list View中进度条位置标记
    public boolean autoScroll = true;
    public ProgressCalculator progressCalculator = null;
    // 当多个任务时，执行的总任务数
    public int totalModuleCount = 1;
    // 是否断开标记
    public boolean disconnected = false;
    public boolean pausedFlag = false;
    // 传递信息到后台Service
    public Bundle extraBundle = null;
    public boolean showPreparing = false;
    public boolean progressRunning = false;
    public boolean cancelledByUser = false;
    public ScheduledThreadPoolExecutor scanExecutor = null;
    public float estimatedProgress = 0.0F;
    public long lastProgressTime = 0L;
    // 旧手机是否需要从断点继续
    public boolean fromBreakPoint = false;
    // 传输过程中是否显示通知
    public boolean notificationEnabled = false;
    public Timer disconnectTimer = null;
    // 解决USB拔插时序
    public Timer usbTimer = new Timer();
    /**
     * Created with the no-argument Handler constructor during field initialisation, so it is bound
     * to the looper of the thread that builds the activity; the timer thread posts through it to
     * reach that thread.
     */
    public Handler messageHandler = new UiHandler();
    // USB状态广播接收者
    public BroadcastReceiver usbStateReceiver = new BroadcastReceiver() {
        // Counts USB as connected when the broadcast's "connected" extra is true or any device is
        // attached, e.g. an extra of false with one attached device gives true. The DeviceSerial
        // singleton is updated on every broadcast, but the rest runs only when the state differs
        // from usbConnected.
        public final void handleUsbStateChange(Context context, Intent intent) {
            boolean isOpenAdb = intent.getBooleanExtra("connected", false);
            boolean isConnected = isOpenAdb;
            UsbManager devManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> devList = devManager.getDeviceList();
            int deviceNumAttached = devList.size();
            if (deviceNumAttached > 0) {
                isConnected = true;
            }
            DeviceSerial.getInstance().setUsbConnected(isConnected);
            if (usbConnected == isConnected) {
                return;
            }
            Logger2.info(TAG, "usb status change, old :" +
                    usbConnected + " new :" + isConnected);
            usbConnected = isConnected;
            handleUsbConnection(isConnected);
            // The USB network is prepared and started only on a transition to connected; a
            // transition to disconnected is left entirely to handleUsbConnection.
            if (isConnected) {
                UsbUtil.prepare(context);
                UsbUtil.handleUsbState(context, intent);
                UsbUtil.startUsbNetwork(context);
            }
        }

        public final void handleUsbConnection(boolean isConnected) {
            // Cancelling first drops any pending disconnect message, so a reconnect within the
            // 3-second window suppresses the interruption dialog.
            usbTimer.cancel();
            // In wired mode, a lost cable ends USB watching: the receiver unregisters itself and
            // clears the DataCache flag so onDestroy does not unregister it a second time.
            if (!isConnected && ConnectDataCache.getInstance().isWiredMode()) {
                showDisconnectToast(getApplicationContext());
                DataCache.getInstance().setUsbReceiverRegistered(false);
                unregisterReceiver(usbStateReceiver);
                return;
            }
            // While a suspending hint dialog is up, neither the connected nor the disconnected
            // message is posted.
            if (isSuspended) {
                Logger2.info(TAG, "execute error");
            } else {
                if (isConnected) {
                    messageHandler.sendEmptyMessage(UiHandler.USB_CONNECTED);
                } else {
                    // The disconnect dialog is posted only after 3000 ms, which lets a brief
                    // unplug-and-replug pass without interrupting the user.
                    usbTimer = new Timer();
                    usbTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            messageHandler.sendEmptyMessage(UiHandler.USB_DISCONNECT);
                        }
                    }, 3000L);
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            if (intent == null) {
                return;
            }
            action = intent.getAction();
            Logger2.debug(TAG, "usb action is ", action);
            if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                handleUsbStateChange(context, intent);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Logger2.info(TAG, "usb device is attached");
                // Attach and detach events are ignored when usbConnected already holds that state.
                // Because the field starts true, the first attach is skipped and the first detach
                // is acted on.
                if (usbConnected) {
                    Logger2.info(TAG, "usb has connect");
                    return;
                }
                usbConnected = true;
                handleUsbConnection(true);
                DeviceSerial.getInstance().setUsbConnected(true);
                UsbUtil.onDeviceAttached(context);
                UsbUtil.startUsbNetwork(context);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Logger2.info(TAG, "usb device is detached");
                if (!usbConnected) {
                    Logger2.info(TAG, "usb has disconnect");
                    return;
                }
                usbConnected = false;
                DeviceSerial.getInstance().setUsbConnected(false);
                handleUsbConnection(false);
            }
        }
    };
    public String completedMsg = null;
    // 执行结束信息保存变量，避免多次执行
    public boolean finishReported = false;
    // usb是否已连接
    public boolean usbConnected = true;

    /**
     * Set once the clone has ended, by completion or by an interrupt; an interrupt is then not
     * reported again.
     */
    public boolean cloneFinished = false;

    /**
     * Each call restarts a 5000 ms countdown with 1000 ms ticks; only onFinish matters, so
     * auto-scroll comes back 5 seconds after the most recent touch scroll.
     */
    private void startAutoScrollTimer() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        scrollTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                autoScroll = true;
            }
        }.start();
    }

    public final void showDisconnectToast(Context context) {
        // The earlier toast is cancelled so repeated disconnects do not stack long toasts.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(getString(R.string.clone_wired_switch_disconnected_tip));
        // The text passed to makeText is empty because setView replaces the toast's content with
        // the inflated layout.
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public final void showConnectingDialog(String msg) {
        // The dialog is not rebuilt while one is already showing, and nothing is shown once the
        // activity is finishing. Other DialogHelper dialogs are closed first so only the
        // connecting dialog stays visible.
        if (!isFinishing()) {
            if (connectingDialog == null || !connectingDialog.isShowing()) {
                DialogHelper.dismissDialog(this);
                connectingDialog = DialogHelper.showProgressDialog(this, msg, false);
            }
        }
    }

    @Override
    public String getCustomTitle() {
        // A single space is returned, and initLayout passes it to the action bar title, which
        // keeps the title area visually blank.
        return " ";
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBarHelper = new ActionBarHelper(actionBar, this);
            String title = getCustomTitle();
            actionBar.show();
            // Depending on the WidgetBuilder check, either the action bar's own home-as-up
            // affordance is turned on, or a custom back drawable is set as the start icon.
            if (WidgetBuilder.isEmui50()) {
                actionBarHelper.setStartIcon(false, null, this);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                final Drawable drawableLeft =
                    getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
                actionBarHelper.setStartIcon(true, drawableLeft, this);
            }
            actionBarHelper.setTitle(title);
        }
    }

    @Override
    public void initData() {
        Logger2.info(TAG, "Init execute view.");
        // initSendingView looks up views in this layout, so setContentView has to come before it.
        setContentView(R.layout.clone_send_exec_progress);
        RingUtil.adjustMarginById(this, R.id.start_send_top);
        LinearLayout llContent = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_content);
        llContent.setFocusable(true);
        UiUtil.disableDefaultFocusHighlight(llContent);
        displayMetrics = UiUtil.getDisplayMetrics2(this);
        initSendingView();
        leaveTipIcon = (ImageView) ViewUtils.findActivityView(this, R.id.send_leave_tip);
        leaveTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tip));
        doNotLeaveLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.do_not_leave_ll);
        TextView leaveTipText = (TextView) ViewUtils.findActivityView(this, R.id.send_leave_tip_text);
        // This is an exact float comparison, so only a font scale of exactly 3.2 enlarges the
        // leave-tip text.
        if (UiUtil.getFontScale(this) == 3.2F) {
            UiUtil.setTextsScaleHuge(this, leaveTipText);
        }
        doNotLeaveLayout.setBackgroundResource(R.drawable.warning_background);
        // When DataCache already records the clone as finished, for example when the activity is
        // created again, the final success or failure UI is shown straight away instead of the
        // live progress.
        if (DataCache.getInstance().isCloneFinished()) {
            if (DataCache.getInstance().isCloneSucceeded()) {
                Logger2.info(TAG, "refreshCompleteUi");
                refreshCompleteUi();
            } else {
                Logger2.info(TAG, "refreshFailUi");
                refreshFailUi();
            }
        }

        int currentOrientation = getResources().getConfiguration().orientation;
        isLandscape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientationLayout(isLandscape);
        // The flag is cleared before handleDisconnect runs, so a pending exit on a lost connection
        // is handled only once.
        if (isExitFlag && (!OldDeviceLogic.getInstance().isConnected())) {
            isExitFlag = false;
            handleDisconnect();
        }

    }

    @Override
    public void onDestroy() {
        // 注销usb广播
        if (DataCache.getInstance().isUsbReceiverRegistered()) {
            Logger2.info(TAG, "unregisterReceiver usbStateReceiver");
            unregisterReceiver(usbStateReceiver);
            UsbUtil.release();
        }

        super.onDestroy();
    }

    public void dismissAllDialogs() {
        DialogHelper.dismissDialog(this);
    }

    public void cancelNotifications() {
        // The manager is created lazily because it may still be null when notifications were never
        // enabled.
        if (notifyManager == null) {
            notifyManager = new BackupNotifyManager(this);
        }
        notifyManager.cancelNotification(2);
        notifyManager.cancelNotification(4);
    }

    /**
     * Marks the clone as no longer in progress, stops the old-device logic, and then stops the FTP
     * server using the mode recorded in DataCache.
     */
    public void releaseCloneSession() {
        OldDeviceLogic.getInstance().setCloneInProgress(false);
        OldDeviceLogic.getInstance().stopOldDevice();
        FtpServerUtil.stopServer(BackupAppManager.getInstance().getContext(),
                DataCache.getInstance().getFtpServerMode());
    }

    public void refreshCompleteUi() {
        // Any pending reconnect wait is cancelled first so it cannot replace the completion UI.
        ReconnectWaiter.cancelWait();
        Logger2.debug(TAG, "refreshCompleteUi totalModuleCount= ", totalModuleCount);
        TimingLogger.recordEnd(System.currentTimeMillis(), true, sessionHolder.getTotalSize());
        PerformanceLogUtil.writeLog("Dftp tcp buffer size 6");
        DataCache.getInstance().setSendFinished(true);
        ClickUtils.setCloneEnd(true, getApplicationContext());
        if (notificationEnabled) {
            Logger2.info(TAG, "Send clone finish notification.");
            sendNotification(notifyManager, getString(R.string.clone_migration_complete),
                    getString(R.string.clone_send_data,
                            Formatter.formatFileSize(OldPhoneExeBaseActivity.this, sessionHolder.getTotalSize()),
                            DataCache.getInstance().getTransferTimeText(getApplicationContext(), 0)));
        }
        // completedMsg is set before sendCompletionNotify, which keeps an existing message when
        // DataCache reports the clone finished.
        completedMsg = getString(R.string.completed_msg);
        if (notificationEnabled) {
            Logger2.info(TAG, "Send notify.");
            sendCompletionNotify();
        }

        releaseWakeLock();
        OffScreenTransUtil.release(this);
        // Setting this before the adapter refresh lets the adapter render the finished state, and
        // it keeps handleDisconnect from reporting a later module disconnect.
        cloneFinished = true;
        adapter.notifyDataSetChanged();
        BasePrefs mDeviceInfoPrefs = new NamedPrefs("deviceInfo");
        // The deviceInfo preferences record a final status of 7 and a clone result of 0 on
        // success; refreshFailUi writes 1 or 2 as the result instead.
        mDeviceInfoPrefs.putInt("final_status", 7);
        mDeviceInfoPrefs.putInt("clone_result", 0);
        mDeviceInfoPrefs.putInt("key_endbw", DataCache.getInstance().getEndBandwidth());
        if (!finishReported) {
            finishReported = true;
            // openReportActivity stops the transfer helpers and finishes this activity, so nothing
            // after this call should touch the views.
            openReportActivity(true);
        }
    }

    public void handleDisconnect() {
        Logger2.info(TAG, "Do something when disconnect");
        // Monitoring stops and the displayed speed drops to zero before the dialog appears, so the
        // screen no longer looks like data is moving.
        ConnectionMonitor.stop();
        // 速度归零
        updateSpeedText(0L);
        pausedFlag = false;

        disconnected = true;
        String logicName = null;
        if (notificationEnabled) {
            sendNotification(notifyManager, getString(R.string.clone_transfer_failed),
                    getString(R.string.clone_continue_migrate));
        }

        // A module disconnect is reported only if the clone had not already ended; logicName stays
        // null when no module is running.
        if (!cloneFinished) {
            if (oldPhoneModule != null) {
                logicName = oldPhoneModule.getLogicName();
            }
            BiTranUtil.reportModuleDisconnect(getApplicationContext(), logicName, 3);
        }
        // The hint dialog is shown with suspended set to true, so isSuspended becomes true. Later
        // USB events then post nothing, and refreshFailUi treats the run as failed rather than
        // cancelled.
        showHintDialog("", getResources().
                getString(R.string.clone_return_reconnection_new), getString(R.string.know_btn), true);
        ClickUtils.setCloneEnd(true, getApplicationContext());
        releaseWakeLock();
        cloneFinished = true;
        OffScreenTransUtil.release(this);
    }

    /**
     * Closes alertDialog when it is set; callers pair it with DialogHelper.dismissDialog to clear
     * the other dialogs.
     */
    public void dismissHintDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when no progress dialog has been created yet.
        if (progressDialog == null) {
            return;
        }
        Logger2.info(TAG, "dismissProgressDialog");
        progressDialog.dismiss();
    }

    /**
     * Cancel the clone or backup of data
     */
    public void cancelClone() {
        Logger2.info(TAG, "do cancel clone");
        // showProgressMessage always creates a new progressDialog, which is why the isShowing log
        // on the next line can dereference it.
        showProgressMessage(getString(R.string.restoreing_net_settings));
        Logger2.debugFlag(TAG, "progressDialog showing: ", progressDialog.isShowing());
        // 终止扫描线程
        releaseLoadThread();
        OldDeviceLogic.getInstance().cancelImport();
        OldDeviceLogic.getInstance().resetTransferState();
        ClickUtils.setCloneEnd(true, getApplicationContext());
        cancelledByUser = true;
        new NamedPrefs(this, "deviceInfo").putInt("final_status", 7);
        try {
            IRemoteService remoteService = service;
            if (null != remoteService) {
                // The remote abort is skipped when the service is not bound; a RemoteException is
                // logged and the rest of the teardown continues.
                remoteService.abortDoing(clientId);
            }
        } catch (RemoteException e) {
            Logger2.error(TAG, "doCancelClone RemoteException happen");
        }
        ExecutorService executor = scanExecutor;
        if (executor != null && (!executor.isShutdown())) {
            scanExecutor.shutdownNow();
        }
        // 强制关闭速度线程
        if (speedThread != null) {
            speedThread.stopRunning();
            speedThread = null;
        }
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }
        // The speed cache is saved only when data transfer was in use.
        if (DataCache.getInstance().isUseDataTrans()) {
            BackupCacheManager.getInstance(this).saveSpeedCache();
        }
        // The network is cleaned, USB is stopped and the connect mode is cleared last, once every
        // worker that might still use the connection has been stopped.
        NetworkCleaner.clean();
        UsbUtil.stop();
        // 清除连接模式标记
        ConnectDataCache.getInstance().clearConnectMode();
    }

    /**
     * The transfer has ended: the load thread, the speed sampling and the timers stop.
     */
    public final void finishTransfer() {
        // Each helper is nulled or shut down after stopping, so calling this again, for example
        // from openReportActivity after cancelClone, does nothing more.
        releaseLoadThread();
        ExecutorService executor = scanExecutor;
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        if (speedThread != null) {
            speedThread.stopRunning();
            speedThread = null;
        }
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }
    }

    public void releaseLoadThread() {
        // Aborts the scanning thread and drops the reference, so a second call does nothing.
        if (loadThread != null) {
            loadThread.abort();
            loadThread = null;
        }
    }

    public void showProgressMessage(String msg) {
        // Every other dialog is closed and any visible progress dialog dismissed, so only one
        // modal message is ever on screen.
        DialogHelper.dismissDialog(this);
        dismissHintDialog();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A fresh non-cancelable dialog is built every time, so the user cannot back out of it. It
        // is created even while finishing, but shown only when the activity is not finishing.
        progressDialog = WidgetBuilder.createProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Writes three shortcut and split flags from DataCache; extraBundle must already be non-null.
     */
    public final void putShortcutFlags() {
        extraBundle.putBoolean("isSupportShortcutBackup", DataCache.getInstance().isSupportBackupShortCut());
        extraBundle.putBoolean("oldPhoneVersionHigher", DataCache.getInstance().isOldPhoneVersionHigher());
        extraBundle.putBoolean("isSupportSplitcombBackup", DataCache.getInstance().isBothSupportSplitComb());
    }

    public final void putDftpFlags() {
        extraBundle.putBoolean("isSupportSecondaryDex", DataCache.getInstance().isBothSecondaryDexCompatible());
        extraBundle.putBoolean("isSupportProfile", DataCache.getInstance().isBothPhoneSupportProfile());
    }

    public void setSingleBundle() {
        // Keys are added only when the new-phone feature is enabled; otherwise isSingleFrame,
        // isSupportDH and the app list are left out of the bundle.
        boolean isSingleFrame = DataCache.getInstance().isNewPhoneFeatureEnabled();
        boolean isSupportDH = DataCache.getInstance().isSupportDH();
        Logger2.debugArgs(TAG,
            "[single] setSingleBundle:isSingleFrame = ", isSingleFrame, ", isSupportDH", isSupportDH);
        if (isSingleFrame) {
            Logger2.debugArgs(TAG, "[single] setSingleBundle:ThirdPartyHmosAppList = ",
                    DataCache.getInstance().getThirdPartyHmosAppList());
            extraBundle.putBoolean("isSingleFrame", true);
            extraBundle.putBoolean("isSupportDH", isSupportDH);
            extraBundle.putStringArrayList("thirdPartyHmosAppList",
                    (ArrayList) DataCache.getInstance().getThirdPartyHmosAppList());
        }
    }

    /**
     * fillBundle keeps the Bundle filled here and adds its own keys to it.
     */
    public void buildBundle() {
        // Starts from the extras stored in SpaceCache when there are any, so keys placed there
        // earlier stay in the Bundle sent to the service.
        extraBundle = SpaceCache.getInstance().getOldPhoneExtras();
        if (extraBundle == null) {
            extraBundle = new Bundle();
        }
        extraBundle.putBoolean("isUseDataTrans", DataCache.getInstance().isUseDataTrans());
        extraBundle.putBoolean("isPerformanceHidiskService", DataCache.getInstance().isNewPhoneHiDiskService());
        // 老手机是否支持tar
        extraBundle.putBoolean("isSupportTar", DataCache.getInstance().isSupportTar());
        extraBundle.putBoolean("isSupportPMS", DataCache.getInstance().isOldPhoneSupportPms());
        extraBundle.putBoolean("SupportTaskParallelOptimization",
                DataCache.getInstance().isNewPhoneSupportCloneCapable());
        // 是否支持多开应用
        extraBundle.putBoolean("isSupportTwinApp", DataCache.getInstance().isCloneTwinAppSupported());
        extraBundle.putStringArrayList("twinAppList", DataCache.getInstance().getOldAppDataList());
        extraBundle.putBoolean("isSupportPduFileOptimization", DataCache.getInstance().isSupportPduFileOptimization());
        extraBundle.putBoolean("isSupportTarRecorder", DataCache.getInstance().isSupportTarRecorder());
        extraBundle.putBoolean("isSupportAppObb", DataCache.getInstance().isSupportAppObb());
        extraBundle.putBoolean("isMemoUsePmsTar", DataCache.getInstance().isMemoUsePmsTar());
        extraBundle.putBoolean("isNewPhonePmsSupportDecompressTarByPath",
                DataCache.getInstance().isNewPhoneTarDecompressByPath());
        extraBundle.putBoolean("isBothCalendarSupportPersonalAccount",
            DataCache.getInstance().isBothCalendarSupportPersonalAccount());
        // At this point extraBundle is non-null, so both null fallbacks in fillBundle are skipped.
        fillBundle();
    }

    public void fillBundle() {
        // These fallbacks let fillBundle be called on its own, using the same SpaceCache-then-new
        // order as buildBundle.
        if (extraBundle == null) {
            extraBundle = SpaceCache.getInstance().getOldPhoneExtras();
        }
        if (extraBundle == null) {
            extraBundle = new Bundle();
        }
        extraBundle.putBundle("AllModulesAbility", DataCache.getInstance().getModuleAbilities());
        extraBundle.putBundle("ModuleExtraValue", DataCache.getInstance().getModuleExtras());
        extraBundle.putBoolean("isFromBreakPoint", fromBreakPoint);
        // 新手机是否oobe启动标记
        boolean newPhoneFromOOBE = DataCache.getInstance().getNewPhoneStartType() == 1;
        extraBundle.putBoolean("isNewPhoneFromOOBE", newPhoneFromOOBE);
        extraBundle.putBoolean("isWechatUsePmsFile", DataCache.getInstance().isWechatUsePmsFile());
        extraBundle.putBoolean("isWechatTwinUsePmsFile", DataCache.getInstance().isWechatTwinUsePmsFile());
        // cpu 架构打标
        String value1 = BackupUtils.getCpuArch();
        String value2 = DataCache.getInstance().getPeerCpuArch();
        // The local and peer CPU architecture strings are compared by BackupUtils, and the integer
        // result is stored as is.
        int isCpuArchTheSame = BackupUtils.compareCpuArch(value1, value2);
        extraBundle.putInt("isCpuArchTypeSame", isCpuArchTheSame);

        // DFTP版本协商是否支持使用新版本
        extraBundle.putBoolean("isSupportDftpV2", DataCache.getInstance().isSupportDftpV2());
        // 是否支持shortcutService
        putShortcutFlags();
        putDftpFlags();
        extraBundle.putBoolean("isSupportBundleApp", DataCache.getInstance().isSupportBundleAppTransfer());
        extraBundle.putBoolean("isSupportPmsSplitTar", DataCache.getInstance().isAccessibleNewPhone());
        extraBundle.putStringArrayList("splitTarModules", DataCache.getInstance().getSelectedModules());
        // 存储计算，不足模块
        ArrayList<String> oldPhoneStorageNotEnoughModules = SpaceCache.getInstance().getNotEnoughModuleNames(1);
        extraBundle.putStringArrayList("oldPhoneStorageNotEnoughModules", oldPhoneStorageNotEnoughModules);
        extraBundle.putBoolean("isSupportGms", DataCache.getInstance().isNewPhoneSupportGms());
        extraBundle.putBoolean("isSupportDataDataPmsTar", DataCache.getInstance().isSupportDataDataPmsTar());
        extraBundle.putBoolean("isCheckSdGallery", DataCache.getInstance().isCheckSdGallery());
        // 是否支持App外置内容同步
        extraBundle.putBoolean("isSupportAppExternalData", DataCache.getInstance().isExternalAppDataSupported());
        // This is 0 when no execute operation or matching module exists; see getWechatDataSize.
        extraBundle.putLong("wechatMaxDataSize", getWechatDataSize());
        extraBundle.putInt("AndroidSdkFlag", DataCache.getInstance().getSdkDiffType());
        extraBundle.putBoolean("isBothSupportCopyFilePms", DataCache.getInstance().isBothSupportCopyFilePms());
        extraBundle.putBoolean("isOldDeviceOtherAndroid", DataCache.getInstance().isOldDeviceOtherAndroid());
        extraBundle.putBoolean("isSupportWhatsAppExternalData",
                DataCache.getInstance().isSupportWhatsAppExternalData());
        extraBundle.putInt("fekEncryptType", DataCache.getInstance().getMinSdkVersion());
        setSingleBundle();
        // 是否需要过滤隐藏相册中.nomedia文件
        extraBundle.putBoolean("isFilterHiddenAlbumNoMedia", DataCache.getInstance().isFilterHiddenAlbumNoMedia());
    }

    // 微信数据和分身数据中较大的大小
    @SuppressLint("AvoidMax/Min")
    public final long getWechatDataSize() {
        // Without an operation or a module for that package name, the result is 0. Otherwise it is
        // the larger of the data and twin sizes, e.g. 3 GB and 5 GB gives 5 GB.
        if (executeOperation == null) {
            return 0;
        }
        ProgressModule module = executeOperation.findModuleByName("com.tencent.mm");
        if (module == null) {
            return 0;
        }
        return Math.max(module.getDataSize(), module.getTwinDataSize());
    }

    public final void initListView() {
        // The header is added as non-selectable and only when the session does not hide it.
        // Because it occupies a list position, it shifts every row after it.
        if (!sessionHolder.isHeaderHidden()) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.clone_exe_list_header, null);
            listView.addHeaderView(headerView, null, false);
        }
        // The module list is loaded into the adapter before the adapter is attached, so the first
        // layout already has the rows.
        adapter.setModules(sessionHolder.getModuleList(), false);
        listView.setAdapter(adapter);
        HwScrollbarView hwScrollbarView = (HwScrollbarView) ViewUtils.findActivityView(this, R.id.old_scrollbarview);
        com.huawei.uikit.hwscrollbarview.widget.a_2.g(listView, hwScrollbarView);
        listView.setOnGroupClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll turns auto-scroll off; fling and idle states leave
                // it as it is. Each touch restarts the 5-second timer.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    autoScroll = false;
                    startAutoScrollTimer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void updateSendProgress(Message msg) {
        // Messages without a SendProgressInfo payload are ignored, so nothing below needs to check
        // the type again.
        if (msg == null || !(msg.obj instanceof CloneProtDataDefine.SendProgressInfo)) {
            return;
        }
        if (oldPhoneModule != null) {
            int groupPosition = adapter.getGroupIndexByType(oldPhoneModule.getType());
            int childPosition = adapter.getFlatOffset(oldPhoneModule.getType(), listView);
            // The list position adds one to each of the three adapter offsets. For example, group
            // 2, flat offset 3 and module index 1 give 2+1+3+1+1+1 = 9.
            int index = groupPosition + 1 + childPosition + 1 + adapter.getModuleIndex(oldPhoneModule, listView) + 1;

            if (index > -1 && autoScroll) {
                listView.smoothScrollToPosition(index);
            }
        }
        CloneProtDataDefine.SendProgressInfo sendProgressInfo = (CloneProtDataDefine.SendProgressInfo) msg.obj;
        long currentSpeed = sendProgressInfo.getTransSpeed();
        updateSpeedText(currentSpeed);
        long remainTimes = sendProgressInfo.getRemainTimes();
        refreshUploadState(remainTimes);
        updateProgress(sendProgressInfo.getProgress(), sendProgressInfo.getSentSize());

        // While the progress estimate is running it is advanced. When showPreparing is set, the
        // remaining-time text shows the rounded estimate and the speed text changes to a preparing
        // message naming deviceName.
        if (progressRunning) {
            estimatedProgress = ProgressEstimator.estimate(estimatedProgress, lastProgressTime);
            if (showPreparing) {
                remainTimeText.setText(FormatUtil.formatNumber(Math.round(estimatedProgress)));
                speedText.setVisibility(View.VISIBLE);
                speedText.setText(getString(R.string.clone_preparing, deviceName));
            }
        }

        // The ongoing transfer notification is refreshed only while notifications are on and the
        // connection has not dropped.
        if (notificationEnabled && !disconnected) {
            sendTransNotification(notifyManager, transInfo, 0, false);
        }
    }

    public void refreshNowRunningModule() {
        // While the reconnect text is visible, the running-module display is left as it is.
        if (infoText != null && infoText.getVisibility() == View.VISIBLE) {
            Logger2.info(TAG, "refreshNowRunningModule is reconnect...");
            return;
        }
        // Remaining time and data texts are made visible even when no module is running yet.
        remainTimeText.setVisibility(View.VISIBLE);
        dataText.setVisibility(View.VISIBLE);
        if (oldPhoneModule == null) {
            return;
        }
        transInfo.setState(1);
        // Module types 507, 508, 502, 500 and 523 take their names from fixed string resources;
        // any other type uses the module's own display name.
        if (oldPhoneModule.getType() == 507) {
            transInfo.setModuleName(ClickUtils.getSdFileDisplayName(this));
        } else if (oldPhoneModule.getType() == 508) {
            // 系统数据分组优化
            transInfo.setModuleName(getString(R.string.clone_system_data_group_optimization));
        } else if (oldPhoneModule.getType() == 502) {
            transInfo.setModuleName(getString(R.string.sms));
        } else if (oldPhoneModule.getType() == 500) {
            transInfo.setModuleName(getString(R.string.contact));
        } else if (oldPhoneModule.getType() == 523) {
            transInfo.setModuleName(getString(R.string.record));
        } else {
            transInfo.setModuleName(oldPhoneModule.getItemDisplayName());
        }
    }

    public final void initSendingView() {
        Logger2.info(TAG, "Init sending view.");
        // The adapter and listView must exist before initListView, which reads both of them.
        adapter = new CloneProgressAdapter2(this);
        listView = (ExpandableListView) ViewUtils.findActivityView(this, R.id.list_lv);
        initListView();
        dataText = (TextView) ViewUtils.findActivityView(this, R.id.tv_progressTv);
        percentText = (TextView) ViewUtils.findActivityView(this, R.id.percent_number);
        speedText = (TextView) ViewUtils.findActivityView(this, R.id.speed_tip);
        stateText = (TextView) ViewUtils.findActivityView(this, R.id.tv_info);
        progressBar = UiUtil.showProgressBar(this, R.id.progressBar_receive, R.id.progressBar_receive_native);
        networkIcon = (ImageView) ViewUtils.findActivityView(this, R.id.iv_state);
        remainTimeText = (TextView) ViewUtils.findActivityView(this, R.id.remain_time);
        // Font scales of exactly 3.2 or 2.0 enlarge the status texts, and the state line is kept
        // to a single line ending in an ellipsis.
        if (UiUtil.getFontScale(this) == 3.2F
            || UiUtil.getFontScale(this) == 2.0F) {
            UiUtil.setTextsScaleXLarge(this, speedText, remainTimeText);
            UiUtil.setTextsScaleHuge(this, stateText);
            UiUtil.setTextsScaleHuge(this, percentText);
            stateText.setSingleLine();
            stateText.setEllipsize(TextUtils.TruncateAt.END);
        }
        infoText = (TextView) ViewUtils.findActivityView(this, R.id.reconnect_tx);
        finishButton = (HwButton) ViewUtils.findActivityView(this, R.id.btn_finish);
        cancelButton = (HwButton) ViewUtils.findActivityView(this, R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        // Progress and speed start at zero so stale values from the layout never appear before the
        // first message.
        updateProgress(0.0, 0L);
        updateSpeedText(0L);
        if (savedTransTime > 0) {
            refreshUploadState(savedTransTime);
        } else {
            // Without a positive saved time, progressCalculator must already be set, because its
            // estimate is read here.
            refreshUploadState(progressCalculator.getEstimatedRemaining(true));
        }
        refreshNowRunningModule();
        updateNetworkIcon();
    }

    public final void showHintDialog(String title, String conent, String button, boolean suspended) {
        // isSuspended is updated even when the activity is finishing and no dialog is shown, so
        // the flag always follows the latest request.
        this.isSuspended = suspended;
        DialogHelper.dismissDialog(this);
        dismissHintDialog();
        if (isFinishing()) {
            return;
        }
        // On Android P and later the message text is passed as is; on earlier releases it is
        // wrapped by UiUtil before display.
        if (UiUtil.isAndroidPOrLater()) {
            hintDialog = DialogHelper.showMessageDialogWithText(this, title, conent, button, null, this,
                    508, false, false);
        } else {
            hintDialog = DialogHelper.showMessageDialogWithText(this, title, UiUtil.wrapDialogMessage(this, conent),
                    button, null, this, 508, false, false);
        }
    }

    // 打开迁移报告页面
    public final void openReportActivity(boolean isOpen) {
        // Transfer helpers are stopped first so no thread keeps posting updates after the activity
        // finishes.
        finishTransfer();
        Intent intent = new Intent(this, OldMigrationReportActivity.class);
        BasePrefs mDeviceInfoPrefs = new NamedPrefs("deviceInfo");
        mDeviceInfoPrefs.putLong("import_time", 0L);
        intent.putExtra("old_phone_clone_complete", isOpen);
        // On the failure path the report receives the bytes sent and the elapsed time. For
        // example, 900 MB sent in total minus 100 MB at the start is stored as 800 MB, with
        // trans_time in milliseconds since the clone started.
        if (!isOpen) {
            mDeviceInfoPrefs.putLong("total_size", getTransferredSize()
                    - SpaceCache.getInstance().getStartTxBytes());
            mDeviceInfoPrefs.putLong("trans_time",
                    System.currentTimeMillis() - DataCache.getInstance().getCloneStartTime());
        }
        SafeActivityUtils.startActivitySafely(this, intent, OldPhoneExeBaseActivity.class.getSimpleName());
        OldPhoneExeBaseActivity.this.finish();
    }

    @Override
    public long getTransferredSize() {
        // TrafficStats.getTotalTxBytes counts bytes sent on all interfaces since boot, so callers
        // subtract the value recorded at the start to get this clone's share.
        return TrafficStats.getTotalTxBytes();
    }

    public void applyOrientationLayout(boolean isLandscape) {
        // entryType is set to 3 on every orientation change before the list margins and both
        // button widths are adjusted.
        entryType = 3;
        adjustViewMargins(isLandscape, listView, displayMetrics);
        adjustButtonWidth(isLandscape, finishButton, displayMetrics);
        adjustButtonWidth(isLandscape, cancelButton, displayMetrics);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets ExpandableListView expand or collapse the group as it normally
        // would.
        return false;
    }

    public void refreshFailUi() {
        // The reconnect wait is cancelled and the wake lock and off-screen transfer are released
        // before the UI is switched, matching the order in refreshCompleteUi.
        ReconnectWaiter.cancelWait();
        Logger2.info(TAG, "Refresh transform fail UI.");
        releaseWakeLock();
        OffScreenTransUtil.release(this);
        cloneFinished = true;
        BasePrefs mDeviceInfoPrefs = new NamedPrefs("deviceInfo");
        mDeviceInfoPrefs.putInt("final_status", 7);
        // A suspended run, for example one that went through handleDisconnect, is shown as a
        // failure. Otherwise the run counts as a cancel: transfer notifications are removed and
        // the cancelled message is stored.
        if (isSuspended) {
            adapter.setFailed(true);
            adapter.refreshData();
            if (notificationEnabled && !disconnected) {
                sendNotification(notifyManager, getString(R.string.clone_migration_complete),
                        getString(R.string.clone_partial_transmission_failed));
            }
        } else {
            if (!disconnected && notificationEnabled) {
                cancelNotifications();
            }
            adapter.setCanceled(true);
            completedMsg = getStringById(R.string.canceled_msg);
        }
        if (notificationEnabled) {
            Logger2.error(TAG, "sendNotify");
            sendCompletionNotify();
        }

        adapter.notifyDataSetChanged();

        if (!finishReported) {
            // clone_result is written together with the report so it matches the path taken: 2 for
            // a suspended failure, 1 for a cancel.
            mDeviceInfoPrefs.putInt("clone_result", isSuspended ? 2 : 1);
            finishReported = true;
            openReportActivity(false);
        }
    }

    public void sendCompletionNotify() {
        if (null == notifyManager) {
            notifyManager = new BackupNotifyManager(this);
        }
        // Once DataCache marks the clone as finished, an existing completedMsg is kept and the
        // default is used only when none was set. Before that point, the sending message is stored
        // and an ongoing notification is posted while connected.
        if (DataCache.getInstance().isCloneFinished()) {
            if (completedMsg == null) {
                completedMsg = getStringById(R.string.completed_msg);
            }
        } else {
            completedMsg = getStringById(R.string.clone_sending_noti);
            if (notificationEnabled && !disconnected) {
                sendTransNotification(notifyManager, transInfo, 0, true);
            }
        }
    }

    /**
     * Runs on the thread whose looper the handler was bound to, which lets the USB timer thread
     * show dialogs safely. The two message codes only need to be distinct from other message codes
     * this handler receives.
     */
    public class UiHandler extends Handler {
        // USB链接
        static final int USB_CONNECTED = 2327;
        // USB断开链接
        static final int USB_DISCONNECT = 2328;

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            int what = msg.what;
            Logger2.debug(TAG, "uiHandler message : ", what);
            switch (what) {
                // 收到USB连接广播
                case USB_CONNECTED:
                    showConnectingDialog(getResources().getString(R.string.clone_connect_devices));
                    break;
                // 运行时连接被断开
                case USB_DISCONNECT:
                    showHintDialog(getResources().getString(R.string.clone_connect_anomalies_title),
                            getResources().getString(R.string.clone_process_interrupted),
                            getResources().getString(R.string.clone_transfer_cancel), false);
                    break;
                default:
                    Logger2.debug(TAG, "not message what:", what);
                    break;
            }
        }
    }
}
