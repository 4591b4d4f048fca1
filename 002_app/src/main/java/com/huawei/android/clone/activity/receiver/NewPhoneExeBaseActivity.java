/*
 * Runs the new-phone side of a clone transfer. It builds the progress list and status views, takes
 * socket events through MessageHandler, and turns each finished file into a restore call, a
 * deferred entry or a failure record. Files flow from onOneFileTransFinished through count and
 * failure bookkeeping into RestoreOperation. Big apps and ordered modules wait in bigAppInfos and
 * deferredInfos until flushPendingInfos replays them once the transfer ends. Progress comes from
 * ReceiveProgressCalculator and from a scheduler started at the first module start, and is shown
 * on screen or, while isUiVisible is set, as notifications. Stopping runs TransportStopper on its
 * own thread, which posts message 1404 and ends in CloseThread, while finishing goes through
 * refreshFinishUi and openReportPageIfDone.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfProgress;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfedInfo;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.SendProgressInfo;
import com.huawei.android.clone.receiver.SimStateReceiver;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import clone.adapter.CloneProgressAdapter;
import analytics.DurationReporter;
import app.clone.report.BiTranUtil;
import app.ble.BleUtils;
import app.message.MessageCallback;
import app.clone2.DataCache;
import app.clone2.DeleteThread;
import app.clone2.FtpServerUtil;
import app.clone2.RingUtil;
import app.util2.ClickUtils;
import app.util2.OffScreenTransUtil;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;
import config.ConfigPreferences;
import app.dialog.HideNavigationAlertDialog;
import app.dialog.HideNavigationProgressDialog;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import app.log.TimingLogger;
import app.quavalix.NotifyAfterCloneManager;
import app.notification.BackupNotifyManager;
import power.ChargeHelper;
import app.prefs.NamedPrefs;
import app.progress.ClockSpeedCalculator;
import app.progress.DataImportManager;
import app.progress.ReceiveSpeedCalculator;
import app.progress.RestoreOperation;
import app.progress.SendSpeedCalculator;
import app.progress.SpeedCalculator;
import app.progress.SpeedMonitor;
import app.progress.ReceiveProgressCalculator;
import progress.TransInfoManager;
import estimate.ProgressEstimator;
import app.backup.util.ReportPrefUtil;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.backup2.DialogHelper;
import app.backup2.FailListCache;
import support.PercentFormatter;
import app.backup2.SpaceCache;
import app.backup.task.SortUtils;
import app.backup.tasks.BackupCacheManager;
import tasks.CloneTaskManager;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.EmptyChecks;
import app.util3.FileOperator;
import app.util3.FileUtils;
import app.util3.FileUtils2;
import app.util3.IntentHelper;
import app.util3.StorageUtils;
import app.util3.VersionUtils;
import app.wifi.WifiApTask;
import app.wifi.WifiTaskExecutor;
import app.nearby.WlanPlusUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NewPhoneExeBaseActivity extends AbsExecuteActivity implements View.OnClickListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Seconds between delayed refreshes: onDelayedRefresh multiplies this by 1000, so message 1409
     * repeats every 30000 ms while isWaiting stays true.
     */
    private static final int DELAY_TIME_MAX = 30;

    private static final String TAG = "NewPhoneExeBaseActivity";

    /**
     * Only formatted into the reconnect text by showReconnectView, so the message reads with the
     * value 2.
     */
    private static final int RECONNECT_TRY_MAX_TIME = 2;

    public static boolean isCloneRunning;

    public static boolean isSettingsRestored;

    public static int retryCount;

    /**
     * 传输完成的标志。
     */
    public static boolean allTransFinished;

    /**
     * Lifecycle state shared with a recreated instance: destroyed, restoring the received data,
     * recreated after a configuration change, and the number of live instances.
     */
    public static boolean isDestroyed;

    public static boolean isRestoring;

    public static boolean isReCreating;

    public static int recreateCount;


    /**
     * "Waiting to receive" tip shown while the import waits for the old phone.
     */
    public TextView tipText;

    public ExpandableListView expandableListView;

    public HwCustomMenuItem exeMenuItem;

    public TextView wechatImportTip;

    public HwCustomMenuItem okMenuItem;

    /**
     * Set true through setSettingsRestored when tryDeferInfo holds back the "setting" module.
     * While it is true, openReportPageIfDone skips the check that fills needOpenReport.
     */
    public boolean waitingForSettings;

    public CloneProgressAdapter listAdapter;

    /**
     * Filled by ClickUtils.checkNeedReport at most once; after it turns true, openReportPageIfDone
     * no longer re-evaluates it.
     */
    public boolean needOpenReport;

    public HideNavigationProgressDialog waitDialog;

    public HideNavigationAlertDialog finishDialog;

    /**
     * 底部提示告诉不要离开传输
     */
    public LinearLayout doNotLeaveLayout;

    public int transferMode;

    public boolean isPaused2;

    /**
     * Receive-side progress calculator fed by onTransProgress and onModuleReceiveCompleted.
     * onRestoreWithReceivedData replaces it with an instance built from the filtered module list.
     */
    public ReceiveProgressCalculator transInfoManager;

    /**
     * 同步版本版本类型
     */
    public int syncServiceType;

    public Intent resultIntent;

    /**
     * Restore side of the screen: module lookup by logic name, restoreFile for each received file,
     * replay of deferred infos and the restore-finished checks.
     */
    public RestoreOperation moduleManager;

    public MessageCallback progressManager;

    public CountDownTimer scrollLockTimer;

    public DataImportManager transportTask;

    /**
     * Created once by closeWifiAndFtp; because the field then stays non-null, later calls start no
     * second close.
     */
    public CloseThread closeThread;

    public DeleteThread sessionHolder;

    public HwButton cancelButton;

    public DisplayMetrics displayMetrics;

    public HideNavigationAlertDialog reconnectDialog;

    public CountDownTimer reconnectTimer;

    public boolean isModuleRunning;

    public ImageView leaveTipIcon;

    /**
     * One-shot guard in openReportPageIfDone: the completion broadcast, the report page and finish
     * happen once per instance.
     */
    public boolean migrationCompleted;

    public boolean isTransportReady;

    public boolean isRestoreStarted;

    /**
     * Set in onPause and cleared in onResume: while the screen is in the background, progress goes
     * to notifications.
     */
    public boolean isUiVisible = false;

    public boolean isTransferActive = false;

    /**
     * Created in onDataTransStart when null or shut down. TransportStopper and onTransStopped call
     * shutdownNow, after which the next module start builds a new one.
     */
    public ScheduledThreadPoolExecutor scheduler = null;

    /**
     * The 15-second ClockSpeedCalculator task, kept in a field so both finish paths can pass it to
     * scheduler.remove.
     */
    public ClockSpeedCalculator progressUpdateTask = null;

    /**
     * Created lazily by sendNotifyIfNeeded or cancelNotifications the first time either runs.
     */
    public BackupNotifyManager notifier = null;

    public int currentStep = 1;

    /**
     * 是否允许自动滚动
     */
    public boolean autoScroll = true;

    public long lastScrollTime = 0L;

    public boolean isCloseRequested = false;

    /**
     * Infos of modules listed in SortUtils.getModuleOrder, held back from immediate restore, one
     * per module. flushPendingInfos replays them only in sequential restore mode.
     */
    public List<OneFileTransfedInfo> deferredInfos = new ArrayList<>();

    /**
     * Infos of app modules deferred by isBigAppDeferred, one per module. flushPendingInfos replays
     * and clears them on every call.
     */
    public List<OneFileTransfedInfo> bigAppInfos = new ArrayList<>();

    /**
     * Stays -1 until refreshFinishUi runs: the root access path leaves it at -1, and the other
     * path sets 0 after the completion broadcast.
     */
    public int finishState = -1;

    public SimStateReceiver simStateReceiver = new SimStateReceiver();

    /**
     * Built with the no-argument Handler constructor during field initialization, so it runs on
     * the looper of the thread constructing the activity, the main thread. Its handlers touch
     * views directly for that reason.
     */
    public Handler messageHandler = new MessageHandler();

    public boolean isReconnecting = false;

    /**
     * One-shot guard for the RESTORE_ALL_BEGIN broadcast. The media path in onOneFileTransFinished
     * and the non-media path in onModuleReceiveCompleted share it, so only the first of them
     * sends.
     */
    public boolean firstRestoreBegin = true;

    /**
     * Relative paths of media files that failed to arrive; handleModuleFailure adds these instead
     * of a FailListCache entry.
     */
    public List<String> mediaFailPaths = new ArrayList<>();

    /**
     * Selects the waiting-to-receive notification in sendNotifyIfNeeded; dismissReconnectDialog
     * clears it.
     */
    public boolean isWaitingReceive = false;

    /**
     * Set by refreshFinishUi; from then on refreshModule posts nothing.
     */
    public boolean isFinishUiShown = false;

    /**
     * Set by closeWifiAndFtp; once set, waitCancelCloneAck returns at once without starting its
     * polling thread.
     */
    public boolean isCancelAcked = false;

    public boolean isTransportStopped = false;

    /**
     * Set at the start of TransportStopper.run; the handler cases check it before launching
     * another stopper.
     */
    public boolean isStopTransportRunning = false;

    public boolean isWechatImporting = false;

    public long wechatStartTime = 0L;

    public float wechatProgress = 0.0F;

    public Timer refreshTimer = null;

    /**
     * Both roots are read once, at construction. onOneFileTransFinished prefixes each received
     * ftpPath with one of them, chosen by the info's path type.
     */
    public final String externalBackupRoot = FtpServerUtil.getInstance().getExternalPath(true);

    public final String internalBackupRoot = FtpServerUtil.getInstance().getInternalBasePath();

    /**
     * Static pass-throughs used by the nested classes and the scroll listener; each one only
     * forwards to the named instance field or method.
     */
    public static Handler getHandler(NewPhoneExeBaseActivity activity) {
        return activity.handler;
    }

    public static void retryWhenReadyFromHandler(NewPhoneExeBaseActivity activity) {
        activity.retryWhenReady();
    }

    public static void refreshListViewFromHandler(NewPhoneExeBaseActivity activity) {
        activity.refreshAllTransInfo();
    }

    public static void refreshUnionUiFromHandler(NewPhoneExeBaseActivity activity) {
        activity.refreshListAdapter();
    }

    public static String getExternalRoot(NewPhoneExeBaseActivity activity) {
        return activity.externalBackupRoot;
    }

    public static String getInternalRoot(NewPhoneExeBaseActivity activity) {
        return activity.internalBackupRoot;
    }

    /**
     * Writes the given value into waitingForSettings and returns it unchanged.
     */
    public static boolean setSettingsRestored(NewPhoneExeBaseActivity activity, boolean isNow) {
        activity.waitingForSettings = isNow;
        return isNow;
    }

    public static void lockAutoScroll(NewPhoneExeBaseActivity activity) {
        activity.startScrollLockTimer();
    }

    public static void refreshWechatTip(NewPhoneExeBaseActivity activity) {
        activity.refreshWechatProgress();
    }

    public final void adjustTextSizeForScreen() {
        // The float comparisons are exact, so only a font scale of exactly 3.2 or 2.0 switches
        // speed, state, remaining time and percent texts to the larger styles; any other scale
        // keeps the layout sizes.
        if (UiUtil.getFontScale(this) == 3.2F || UiUtil.getFontScale(this) == 2.0F) {
            UiUtil.setTextsScaleXLarge(this, speedText);
            UiUtil.setTextsScaleHuge(this, stateText);
            UiUtil.setTextsScaleXLarge(this, remainTimeText);
            UiUtil.setTextsScaleHuge(this, percentText);
        }
    }

    /**
     * 传输异常弹窗
     *
     * @param title   标题
     * @param message 内容
     */
    public final void showErrorDialog(String title, String message) {
        // isPaused is set and the dialog tracked by DialogHelper is dismissed before the new one
        // appears, so this error dialog replaces whatever was showing.
        isPaused = true;
        DialogHelper.dismissDialog(this);
        // Android P and later get the plain text dialog; earlier versions wrap the message in a
        // view from createTextDialogView. Both variants pass this activity as listener, id 508 and
        // both flags false.
        if (UiUtil.isAndroidPOrLater()) {
            DialogHelper.showMessageDialogWithText(this, title, message, getString(StringResources.know_btn), null, this, 508,
                    false, false);
        } else {
            DialogHelper.showCustomMessageDialog(this, title, UiUtil.createTextDialogView(this, message),
                    getString(StringResources.know_btn), null, this, 508, false, false);
        }
    }

    /**
     * Reached from message 2320 through retryWhenReadyFromHandler.
     */
    public final void retryWhenReady() {
        // On protocol version 2 or later, a thermal warning during a running transfer shows the
        // high temperature dialog.
        if (DataCache.getInstance().getProtocolVersion() >= 2 && isTransferActive) {
            showHighTemperatureDialog();
        }
    }

    /**
     * 流量传输完成回调dialog及广播
     */
    public void refreshFinishUi() {
        // Received leftovers are deleted and the task list cleared first. isFinishUiShown is set
        // before the UI calls below, so refreshModule posts no further progress notifications.
        FtpServerUtil.deleteOldFiles(this, DataCache.getInstance().isUseDataTrans());
        CloneTaskManager.getInstance().clearTasks();
        isFinishUiShown = true;
        Logger2.debug(TAG, "refreshFinishUI");
        HideNavigationAlertDialog dialog = finishDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        // The root access path refreshes with isInterrupt true, which also puts the list into
        // select mode, and keeps finishState at -1. The other path refreshes normally, broadcasts
        // RESTORE_ALL_COMPLETE and sets finishState to 0.
        if (DataCache.getInstance().isRootAccess()) {
            refreshUI(true);
            finishState = -1;
        } else {
            refreshUI(false);
            sendActionBroadcast("com.huawei.KoBackup.intent.action.RESTORE_ALL_COMPLETE");
            finishState = 0;
        }

        if (isUiVisible) {
            Logger2.error(TAG, "refreshFinishUI sendNotify");
            sendNotifyIfNeeded();
        }
        // Setting isWakeLockDisabled here also stops a later handleTransferFailed from sending its
        // disconnect report.
        releaseWakeLock();
        OffScreenTransUtil.clearKeepScreenOn(this);
        isWakeLockDisabled = true;
        Logger2.info(TAG, "refreshFinishUi openNewReportPage");
        // Runs last, after the wake lock and keep-screen-on flag are released; it may start the
        // report page and finish this activity.
        openReportPageIfDone();
    }

    public void refreshNowRunningModule() {
        Logger2.debug(TAG, "Refresh now running module.");
        // Three cases: a module still arriving from the old phone while not waiting shows the
        // waiting UI. A module being imported while waiting shows the importing UI. Anything else
        // only clears isModuleRunning and leaves the views untouched.
        if (oldPhoneModule != null && !isWaiting) {
            isModuleRunning = false;
            updateWaitingUi();
        } else if (newPhoneModule != null && isWaiting) {
            isModuleRunning = true;
            updateImportingUi();
        } else {
            isModuleRunning = false;
        }

        // The notification follows the same state: kind 1 through refreshModule while waiting,
        // kind 0 otherwise. Both are skipped when isUiVisible is off or a reconnect is in
        // progress.
        if (isWaiting) {
            if (isUiVisible && !isReconnecting) {
                refreshModule(true);
            }
        } else {
            if (isUiVisible && !isReconnecting) {
                sendTransNotification(notifier, transInfo, 0, true);
            }
        }
    }

    /**
     * 更新正在导入的模块的UI
     */
    public final void updateImportingUi() {
        // Importing hides the network icon, speed and reconnect text and shows only the remaining
        // time next to the state text.
        networkIcon.setVisibility(View.GONE);
        speedText.setVisibility(View.GONE);
        remainTimeText.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
        stateText.setText(StringResources.clone_new_importing);

        // Flat list position from three adapter lookups, each plus one. Example: group index 2,
        // flat offset 3, module index 1 gives 2+1 + (3+1) + 1+1 = 9.
        int position =
            listAdapter.getGroupIndexByType(newPhoneModule.getType()) + 1 + (listAdapter.getFlatOffset(newPhoneModule.getType(), expandableListView) + 1)
                + listAdapter.getModuleIndex(newPhoneModule, expandableListView) + 1;

        // Scrolls only while autoScroll holds; a touch scroll clears it for five seconds through
        // startScrollLockTimer.
        if (position > -1 && autoScroll) {
            expandableListView.smoothScrollToPosition(position);
        }

        // sendTransNotification later reads this transInfo, so state 3 and the module name set
        // here are what the notification shows.
        transInfo.setState(3);

        // Type 507 uses the app module name from ClickUtils, type 508 the group optimization
        // string, and every other type its display name.
        if (newPhoneModule.getType() == 507) {
            transInfo.setModuleName(ClickUtils.getAppModuleName(this));
        } else if (newPhoneModule.getType() == 508) {
            transInfo.setModuleName(getString(StringResources.clone_system_data_group_optimization));
        } else {
            transInfo.setModuleName(newPhoneModule.getItemDisplayName());
        }

        // For type 507 the specific app name is used when known, falling back to the generic app
        // module name. Types 502, 500, 523, 524 and 525 use fixed strings, and all variants are
        // wrapped in the clone_importing format.
        if (newPhoneModule.getType() == 507) {
            if (newPhoneModule.getAppName() != null) {
                dataText.setText(getString(StringResources.clone_importing, newPhoneModule.getAppName()));
            } else {
                dataText.setText(getString(StringResources.clone_importing, ClickUtils.getAppModuleName(this)));
            }
        } else if (newPhoneModule.getType() == 502) {
            dataText.setText(getString(StringResources.clone_importing, getString(StringResources.sms)));
        } else if (newPhoneModule.getType() == 500) {
            dataText.setText(getString(StringResources.clone_importing, getString(StringResources.contact)));
        } else if (newPhoneModule.getType() == 523) {
            dataText.setText(getString(StringResources.clone_importing, getString(StringResources.record)));
        } else if (newPhoneModule.getType() == 524) {
            dataText.setText(
                getString(StringResources.clone_importing, getString(StringResources.item_gallery)));
        } else if (newPhoneModule.getType() == 525) {
            dataText.setText(getString(
                StringResources.clone_importing, getString(StringResources.item_photo_and_video)));
        } else {
            dataText.setText(getString(StringResources.clone_importing, newPhoneModule.getItemDisplayName()));
        }
    }

    /**
     * 等待传输的UI
     */
    public final void updateWaitingUi() {
        // Only the network icon is changed here. speedText, remainTimeText, dataText and stateText
        // keep whatever the previous state left.
        networkIcon.setVisibility(View.VISIBLE);

        transInfo.setState(2);

        // Same position formula as updateImportingUi, but using the module the old phone is
        // sending.
        int position =
            listAdapter.getGroupIndexByType(oldPhoneModule.getType()) + 1 + (listAdapter.getFlatOffset(oldPhoneModule.getType(), expandableListView) + 1)
                + listAdapter.getModuleIndex(oldPhoneModule, expandableListView) + 1;

        if (position > -1 && autoScroll) {
            expandableListView.smoothScrollToPosition(position);
        }

        // Unlike the importing UI, the fixed strings for types 502, 500, 523, 524 and 525 go into
        // the transInfo module name, because this state shows no dataText.
        if (oldPhoneModule.getType() == 507) {
            transInfo.setModuleName(ClickUtils.getAppModuleName(this));
        } else if (oldPhoneModule.getType() == 508) {
            transInfo.setModuleName(getString(StringResources.clone_system_data_group_optimization));
        } else if (oldPhoneModule.getType() == 502) {
            transInfo.setModuleName(getString(StringResources.sms));
        } else if (oldPhoneModule.getType() == 500) {
            transInfo.setModuleName(getString(StringResources.contact));
        } else if (oldPhoneModule.getType() == 523) {
            transInfo.setModuleName(getString(StringResources.record));
        } else if (oldPhoneModule.getType() == 524) {
            transInfo.setModuleName(getString(StringResources.item_gallery));
        } else if (oldPhoneModule.getType() == 525) {
            transInfo.setModuleName(getString(StringResources.item_photo_and_video));
        } else {
            transInfo.setModuleName(oldPhoneModule.getItemDisplayName());
        }
    }

    public void openReportPageIfDone() {
        // needOpenReport is evaluated only once the transport is ready and no settings module is
        // pending.
        if (isTransportReady && !waitingForSettings) {
            if (!needOpenReport) {
                needOpenReport = ClickUtils.checkNeedReport(this);
            }
        }

        // Guarded by migrationCompleted, so the broadcast, the end time, the report page and
        // finish run once even if this method is called again.
        if (!migrationCompleted) {
            migrationCompleted = true;

            // 发送数据迁移完成广播
            NotifyAfterCloneManager.getInstance().sendMigrationComplete(this);
            Logger2.info(TAG, "send MigrationCompleteBroadcast");

            // The end time is stored under migrate_end_time before the report activity starts.
            ReportPrefUtil.putLongPref(this, "migrate_end_time", System.currentTimeMillis());

            Intent intent = new Intent(this, MigrationReportActivity.class);
            SafeActivityUtils.startActivitySafely(this, intent, TAG);

            // The BLE link is dropped unless entryType is 1, the entry type that also shows the
            // oobe layouts in initOobeView.
            if (entryType != 1) {
                BleUtils.disconnect();
            }
            // Finishing after the start call removes this screen from the back stack behind the
            // report page.
            finish();
        }
    }

    /**
     * 刷新传输进度信息
     */
    public final void refreshAllTransInfo() {
        // Once a stop is requested this method changes nothing on screen.
        if (isStopRequested) {
            return;
        }
        // updateProgress returns whether the change is worth logging. Remaining time and speed are
        // refreshed whether or not it logs.
        if (updateProgress(transInfoManager.getSocketProgress(), transInfoManager.getReceivedSize())) {
            Logger2.infoArgs(TAG, "refreshAllTransInfo = ", transInfoManager.getSocketProgress(), ", ",
                    transInfoManager.getRemainTime());
        }
        refreshUploadState(transInfoManager.getRemainTime());
        updateSpeedText(AbsExecuteActivity.getTransSpeed());
    }

    public final void refreshWechatProgress() {
        if (isWechatImporting) {
            // The estimate builds on the previous value and the import start time. Example: 42.6
            // rounds to 43, which is formatted after the label and placed in the importing string.
            wechatProgress = ProgressEstimator.estimate(wechatProgress, wechatStartTime);
            String progressText = getString(StringResources.clone_wechat)
                    + PercentFormatter.format(Math.round(wechatProgress));
            wechatImportTip.setText(getString(StringResources.clone_importing, progressText));
        }
    }

    public final void refreshListAdapter() {
        // The refresh-all flag is set before refreshData so that call sees it, and the list is
        // then notified.
        listAdapter.setRefreshAll(true);
        listAdapter.refreshData();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 更新刷新传输主界面
     *
     * @param isInterrupt 是否中断传输
     */
    public final void refreshUI(boolean isInterrupt) {
        Logger2.debugArgs(TAG, "refreshUI, isInterrupt: ", isInterrupt);
        // Once the wifi-only flag is set, sendNotifyIfNeeded posts nothing and showReconnectView
        // does nothing.
        DataCache.getInstance().setWifiOnly(true);

        // Select mode follows isInterrupt, which refreshFinishUi passes as true only on the root
        // access path.
        listAdapter.setSelectMode(isInterrupt);

        // Speed is reported only when the stats array has at least two entries; the first two are
        // sent.
        Integer[] indexArray = moduleManager.getSpeedStats(this);
        if (indexArray != null && indexArray.length > 1) {
            BiTranUtil.reportSpeed(this, indexArray[0], indexArray[1]);
        }
        ClickUtils.setCloneFinished(true, getApplicationContext());

        // The gallery and recorder broadcasts go out only when the restored module set contains
        // those modules.
        if (moduleManager.hasGallery()) {
            Logger2.info(TAG, "sendCloneStateBroadcast start");
            sendPhotoCompleteBroadcast();
        }

        if (moduleManager.hasRecorder()) {
            Logger2.info(TAG, "send clone recorder Broadcast");
            FileOperator.sendRecorderBroadcast(this);
        }
        listAdapter.notifyDataSetChanged();
    }

    public final void startScrollLockTimer() {
        // Any running lock is cancelled first, so each touch scroll restarts the full 5000 ms.
        // Example: touch scrolls at 0 s and 3 s bring auto-scroll back at 8 s. Ticks do nothing.
        CountDownTimer timer = scrollLockTimer;
        if (timer != null) {
            timer.cancel();
        }
        scrollLockTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onFinish() {
                NewPhoneExeBaseActivity.this.autoScroll = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        scrollLockTimer.start();
    }

    @Override
    public long getTransferredSize() {
        // TrafficStats.getTotalRxBytes counts bytes received on all interfaces since boot, not
        // only this app's traffic. It returns TrafficStats.UNSUPPORTED (-1) on devices without
        // support.
        return TrafficStats.getTotalRxBytes();
    }

    public void sendNotifyIfNeeded() {
        if (notifier == null) {
            notifier = new BackupNotifyManager(this);
        }
        // notifier is created on first use. Something is posted only while the screen is in the
        // background (isUiVisible), not while reconnecting, and not when the wifi-only flag is set.
        if (!DataCache.getInstance().isWifiOnly() && !isReconnecting && isUiVisible) {
            // While waiting the module notification is refreshed, a pending receive shows the
            // waiting text, and otherwise the transfer progress notification is posted.
            if (isWaiting) {
                refreshModule(true);
            } else if (isWaitingReceive) {
                notifier.sendBackupNotification(2, getStringById(StringResources.clone_wating_receive));
            } else {
                sendTransNotification(notifier, transInfo, 0, true);
            }
        }
    }

    public final void sendPhotoCompleteBroadcast() {
        Logger2.info(TAG, "sendPhotoCompleteBroadcast start");
        // The broadcast targets the first package when it is installed, otherwise the second
        // package.
        final String HUAWEI_PHOTOS = "com.huawei.photos";
        final String GALLERY_PACKAGE = "com.android.gallery3d";
        PackageManager pm = this.getPackageManager();
        Intent intent = new Intent();
        intent.setAction("com.huawei.KoBackup.intent.action.RESTORE_PICTURE_COMPLETE");
        if (BackupUtils.isAppInstalled(pm, HUAWEI_PHOTOS)) {
            intent.setPackage(HUAWEI_PHOTOS);
        } else {
            intent.setPackage(GALLERY_PACKAGE);
        }
        // Sending with a permission string delivers only to receivers that hold that permission.
        sendBroadcast(intent, "com.android.permission.RECV_HICLONE_BROADCAST");
    }

    public void refreshModule(boolean isNeedRefresh) {
        // Once the finish UI is shown, no module notification is posted.
        if (!isFinishUiShown) {
            sendTransNotification(notifier, transInfo, 1, isNeedRefresh);
        }
    }

    public void applyDisplayMetrics(boolean isLandscape) {
        // Reads displayMetrics, so it needs initData to have assigned that field first.
        adjustViewMargins(isLandscape, expandableListView, displayMetrics);
        adjustButtonWidth(isLandscape, cancelButton, displayMetrics);
    }

    @Override
    public void initLayout() {
        // entry_type defaults to 3 when the extra is absent; with a null intent, entryType and
        // pendingText keep their previous values.
        Intent intent = getIntent();
        if (intent != null) {
            entryType = IntentHelper.getIntExtra(intent, "entry_type", 3);
            pendingText = IntentHelper.getStringExtra(intent, "entrance_level");
        }
        actionBar = getActionBar();
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar, this);
            String customTitle = getCustomTitle();

            actionBar.show();
            // When WidgetBuilder.isEmui50 is true the platform home-as-up arrow is used; otherwise
            // ActionBarHelper draws a custom back icon wired to this activity.
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                actionBarHelper.setStartIcon(true,
                    getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue), this);
            }

            // The title goes through the helper while the platform title is hidden; getCustomTitle
            // yields a single space.
            actionBarHelper.setTitle(customTitle);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void initData() {
        // The content view must be set before any of the findActivityView lookups below.
        setContentView(LayoutIds.clone_executeactivity_main_list_blur);
        int mainLayoutId = ResourceIds.ll_main_layout;
        RingUtil.adjustMarginById(this, mainLayoutId);
        RelativeLayout mainLayout = (RelativeLayout) ViewUtils.findActivityView(this, mainLayoutId);
        mainLayout.setFocusable(true);
        UiUtil.disableDefaultFocusHighlight(mainLayout);
        initOobeView();

        displayMetrics = UiUtil.getDisplayMetrics2(this);

        leaveTipIcon = (ImageView) ViewUtils.findActivityView(this, ResourceIds.receive_leave_tip);
        leaveTipIcon.setImageDrawable(getResources().getDrawable(DrawableIds.ic_tip));
        TextView leaveTipText = (TextView) ViewUtils.findActivityView(this, ResourceIds.receive_leave_tip_text);
        // At font scale 3.2 the tip text shrinks by 2.0/3.2 = 0.625. Example: 32 px becomes 20 px,
        // matching its size at scale 2.0.
        if (UiUtil.getFontScale(this) == 3.2F) {
            leaveTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                leaveTipText.getTextSize() * (2.0F / UiUtil.getFontScale(this)));
        }

        // On isEmui30 the menu items are not looked up, so exeMenuItem and okMenuItem stay null.
        if (!isEmui30) {
            exeMenuItem = (HwCustomMenuItem) ViewUtils.findActivityView(this, ResourceIds.exe_menu);
            okMenuItem = (HwCustomMenuItem) ViewUtils.findActivityView(this, ResourceIds.ok_menu);
        }

        expandableListView = (ExpandableListView) ViewUtils.findActivityView(this, ResourceIds.list_lv);
        doNotLeaveLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.do_not_leave_ll);
        doNotLeaveLayout.setBackgroundResource(DrawableIds.warning_background);

        // initReceiveView needs expandableListView, which is found just above, and it fills the
        // text views used by later calls.
        initReceiveView();
        getWindow().getDecorView().setContentDescription(getCustomTitle());

        // Called after displayMetrics is assigned a few lines earlier, since applyDisplayMetrics
        // reads it.
        applyDisplayMetrics(isLandscape);

        // Without progress from the old phone, a local SpeedThread measures speed and the screen
        // is filled at once from the receive calculator.
        if (!SpaceCache.getInstance().isAvailable()) {
            Logger2.info(TAG, "old phone do not support translate progress.");
            speedThread = new AbsExecuteActivity.SpeedThread(this, false);
            speedThread.start();
            refreshAllTransInfo();
        }
        // A pending exit flag is consumed here once and turned into the transfer failed flow.
        if (isExitFlag && !isUiVisible) {
            isExitFlag = false;
            handleTransferFailed();
        }
    }

    public final void initReceiveView() {
        Logger2.info(TAG, "Init receive view.");

        // The header is added before setAdapter because ListView on Android versions before API 19
        // rejects headers added after the adapter is set.
        if (!moduleManager.isHeaderHidden()) {
            View headerView = LayoutInflater.from(this).inflate(LayoutIds.clone_exe_list_header, null);
            expandableListView.addHeaderView(headerView, null, false);
        }

        listAdapter = new CloneProgressAdapter(this);
        listAdapter.setModules(moduleManager.getModules(), true);
        expandableListView.setAdapter(listAdapter);
        HwScrollbarView scrollBarView = (HwScrollbarView) ViewUtils.findActivityView(this, ResourceIds.new_scrollbarview);
        // Binds the custom scrollbar view to the list through the library helper.
        com.huawei.uikit.hwscrollbarview.widget.a_2.g(expandableListView, scrollBarView);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch-driven scroll clears autoScroll and starts the five-second lock;
                // other scroll states leave it alone.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        NewPhoneExeBaseActivity activity = NewPhoneExeBaseActivity.this;
                        activity.autoScroll = false;
                        lockAutoScroll(activity);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // These lookups fill fields that updateProgress, updateSpeedText and
        // refreshNowRunningModule use, so they must run before the calls at the end of this
        // method.
        remainTimeText = (TextView) ViewUtils.findActivityView(this, ResourceIds.remain_time);
        infoText = (TextView) ViewUtils.findActivityView(this, ResourceIds.reconnect_tx);
        tipText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_waiting_receive);
        stateText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_info);
        percentText = (TextView) ViewUtils.findActivityView(this, ResourceIds.percent_number);
        speedText = (TextView) ViewUtils.findActivityView(this, ResourceIds.speed_tip);
        wechatImportTip = (TextView) ViewUtils.findActivityView(this, ResourceIds.wechat_import_tip);
        cancelButton = (HwButton) ViewUtils.findActivityView(this, ResourceIds.btn_cancel);
        cancelButton.setOnClickListener(this);
        progressBar = UiUtil.showProgressBar(this, ResourceIds.progressBar_receive, ResourceIds.progressBar_receive_native);
        dataText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_progressTv);
        networkIcon = (ImageView) ViewUtils.findActivityView(this, ResourceIds.iv_state);

        adjustTextSizeForScreen();

        // The screen starts from zero progress and zero speed, with the remaining time taken from
        // SpaceCache, and only then is the running module shown.
        updateProgress(0.0, 0L);
        updateSpeedText(0L);
        refreshUploadState(SpaceCache.getInstance().getRemainTime());
        refreshNowRunningModule();
        updateNetworkIcon();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Non-module groups and types 510 and 518 return false, so the list expands or collapses
        // them as usual. Every other module group returns true, which consumes the click and keeps
        // the group as it is.
        if (!(listAdapter.getGroup(groupPosition) instanceof ProgressModule)) {
            return false;
        }
        ProgressModule moduleInfo = (ProgressModule) listAdapter.getGroup(groupPosition);
        if (moduleInfo.getType() == 510 || moduleInfo.getType() == 518) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
    }

    public void markTransportStopped() {
        isTransportStopped = true;
    }

    public void cancelNotifications() {
        if (notifier == null) {
            notifier = new BackupNotifyManager(this);
        }
        // Removes notifications 2 and 4, creating the manager first if nothing has posted yet.
        notifier.cancelNotification(2);
        notifier.cancelNotification(4);
    }

    public void finishCloseFlow() {
        // The stopped flag is set before closing so it already holds while CloseThread runs.
        markTransportStopped();

        closeWifiAndFtp();
    }

    /**
     * 关闭wifi和ftpserver
     */
    public void closeWifiAndFtp() {
        Logger2.info(TAG, "closeWifiAndFtp");
        // Set before the null check, so a repeated call still marks the ack even though no second
        // thread is started.
        isCancelAcked = true;
        if (closeThread == null) {
            closeThread = new CloseThread();
            closeThread.startClose();
        }
    }

    /**
     * 传输异常回调
     */
    public final void handleTransferFailed() {
        // isReconnecting suppresses progress notifications in refreshNowRunningModule,
        // sendNotifyIfNeeded and onSendProgress from here on.
        isReconnecting = true;
        if (isUiVisible) {
            sendNotification(notifier, getString(StringResources.clone_transfer_failed),
                getString(StringResources.clone_continue_migrate));
        }
        updateSpeedText(0L);

        // Failure is reported to analytics only while the wake lock is still held.
        // isWakeLockDisabled is set at the end, so repeated calls report once.
        if (!isWakeLockDisabled) {
            ProgressModule module = oldPhoneModule;
            String moduleLogicName = null;
            if (module != null) {
                moduleLogicName = module.getLogicName();
            }

            BiTranUtil.reportModuleDisconnect(getApplicationContext(), moduleLogicName, 3);
        }

        // The error dialog also sets isPaused and replaces any dialog DialogHelper is tracking.
        showErrorDialog("", getResources().getString(StringResources.clone_return_reconnection_new));
        ClickUtils.setCloneFinished(true, getApplicationContext());
        releaseWakeLock();
        OffScreenTransUtil.clearKeepScreenOn(this);
        isWakeLockDisabled = true;
    }

    public void dismissReconnectDialog(boolean addBI) {
        // The dialog is dismissed only while the activity is neither finishing nor exiting. The
        // timer is cancelled and isWaitingReceive cleared in every case.
        if (reconnectDialog != null && !isFinishing() && !isExiting) {
            reconnectDialog.dismiss();
        }
        CountDownTimer timer = this.reconnectTimer;
        if (timer != null) {
            timer.cancel();
        }
        isWaitingReceive = false;
    }

    public void stopTransportTask() {
        Logger2.info(TAG, "do stopping transport task ");
        // TransportStopper stops the transfer, shuts down threads and writes preferences, so it
        // runs on its own named thread, not on the handler's thread.
        new Thread(new TransportStopper(this), "StopTransportThread").start();
    }

    public final void initOobeView() {
        LinearLayout oobeReceiveLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.oobe_receive_layout);
        View oobeHeadView = ViewUtils.findActivityView(this, ResourceIds.oobe_head_view);
        // Entry type 1 shows the oobe receive layout and head view with the app name; every other
        // entry type hides both.
        if (entryType == 1) {
            oobeReceiveLayout.setVisibility(View.VISIBLE);
            oobeHeadView.setVisibility(View.VISIBLE);
            TextView appNameTextView = (TextView) ViewUtils.findActivityView(this, ResourceIds.app_name_textview);
            if (appNameTextView != null) {
                appNameTextView.setText(TabletResolver.getTabletResId(StringResources.phone_clone_app_name));
            }
        } else {
            oobeReceiveLayout.setVisibility(View.GONE);
            oobeHeadView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getCustomTitle() {
        // A single space, used both as the action bar title and as the decor view content
        // description.
        return " ";
    }

    public void waitCancelCloneAck() {
        // Returns at once when the close already started, since closeWifiAndFtp sets
        // isCancelAcked.
        if (isCancelAcked) {
            return;
        }
        Logger2.info(TAG, "begin wait waitCancelCloneAck");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!DataCache.getInstance().isExclusive()) {
                    Logger2.info(TAG, "has not receive ack_cancel_clone msg");
                    // Polls at most 15 times at 100 ms, about 1.5 seconds, stopping early when the
                    // exclusive flag appears or the sleep is interrupted.
                    for (int i = 0; i < 15; i++) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            Logger2.error(TAG, "InterruptedException");
                            break;
                        }
                        if (DataCache.getInstance().isExclusive()) {
                            Logger2.infoArgs(TAG, "reveive ack_cancel_clone msg. count = ", i);
                            break;
                        }
                    }
                }
                Logger2.info(TAG, "end wait waitCancelCloneAck");
                // The flag is cleared whether or not the ack arrived, and the close flow then
                // proceeds either way.
                DataCache.getInstance().setExclusive(false);
                NewPhoneExeBaseActivity.this.finishCloseFlow();
            }
        }, "waitCancelClone").start();
    }

    public static class TransportStopper implements Runnable {
        /**
         * A weak reference lets the activity be collected while this runnable waits to run; run
         * checks both the reference and its target.
         */
        public WeakReference<NewPhoneExeBaseActivity> activityRef;

        public TransportStopper(NewPhoneExeBaseActivity activity) {
            this.activityRef = new WeakReference<NewPhoneExeBaseActivity>(activity);
        }

        @Override
        public void run() {
            if (activityRef == null) {
                Logger2.error(TAG, "cannot stop transport because context is null");
                return;
            }

            NewPhoneExeBaseActivity activity = activityRef.get();
            if (activity == null) {
                Logger2.error(TAG, "cannot stop transport because activity is null");
                return;
            }

            // isWaiting set true makes onSendProgress drop progress and makes onTransportStop and
            // onConnectionLost skip their stop branch.
            activity.isStopTransportRunning = true;
            activity.isWaiting = true;
            // 停止传输
            if (activity.transportTask != null) {
                activity.transportTask.stopTransport();
            }

            // shutdownNow cancels every periodic speed task and interrupts any that is running,
            // not just the clock task.
            if (activity.scheduler != null && !activity.scheduler.isShutdown()) {
                activity.scheduler.shutdownNow();
            }

            if (activity.speedThread != null) {
                activity.speedThread.stopRunning();
                activity.speedThread = null;
            }

            WlanPlusUtil.restoreWlanPlus(activity);

            ConfigPreferences preferences = new NamedPrefs("deviceInfo");
            // Bytes received since the counter SpaceCache stored at the start. Example: a start
            // value of 1,000,000 and a current value of 51,000,000 store 50,000,000.
            preferences.putLong("total_size", TrafficStats.getTotalRxBytes() - SpaceCache.getInstance().getStartRxBytes());
            preferences.putLong("trans_time", System.currentTimeMillis() - DataCache.getInstance().getTotalSize());

            DataCache.getInstance().setTransferStopped(true);
            activity.isTransferActive = false;

            // Message 1404 runs onRestoreWithReceivedData on the handler's thread, which restores
            // whatever already arrived.
            activity.messageHandler.sendEmptyMessage(1404);
            // On quick upgrade or update sessions the backup cache and the task list are cleared.
            if (DataCache.getInstance().isQuickUpgrade() || DataCache.getInstance().isUpdateFlag()) {
                BackupCacheManager.getInstance(activity).clear();
                CloneTaskManager.getInstance().clearTasks();
            }
            // While the transfer task is still sending, the close waits for the cancel ack;
            // otherwise it starts at once. Both paths end in finishCloseFlow.
            DataImportManager task = activity.transportTask;
            if (task != null && task.isSending()) {
                activity.waitCancelCloneAck();
            } else {
                activity.finishCloseFlow();
            }
        }
    }

    public class CloseThread extends Thread {
        public CloseThread() {
            super.setName("CloseThread");
        }

        public synchronized void startClose() {
            // The synchronized state check lets start run at most once; a second start on the same
            // thread would throw IllegalThreadStateException.
            if (getState() == Thread.State.NEW) {
                if (Logger2.isDebugEnabled()) {
                    Logger2.debug(TAG, "begin close clone service");
                }
                start();
            }
        }

        @Override
        public void run() {
            Logger2.info(TAG, "close thread start");
            // isCloseRequested is set before the connection is closed and released.
            isCloseRequested = true;
            if (transportTask != null) {
                transportTask.closeConnection();
                transportTask.release();
            }

            // The Wi-Fi task gets mode 2 and the base class handler from getHandler, so its result
            // goes to that handler, not to messageHandler.
            WifiApTask wifiApTask = new WifiApTask(2, getHandler(NewPhoneExeBaseActivity.this), false);
            WifiTaskExecutor.getInstance().submitTask(wifiApTask);
        }
    }

    public class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the tip update is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshWechatTip(NewPhoneExeBaseActivity.this);
                }
            });
        }
    }

    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A null message is ignored before logging.
            if (msg == null) {
                return;
            }
            Object content = msg.obj;
            logMessage(msg);

            // Progress and start or finish codes are handled here; every other code goes to
            // handleOtherMessage.
            switch (msg.what) {
                case 1402:
                    onOneFileTransFinished(content);
                    break;
                case 1403:
                    onAllFileTransFinish();
                    break;
                case 1814:
                    onSendProgress(content);
                    break;
                case 2320:
                    retryWhenReadyFromHandler(NewPhoneExeBaseActivity.this);
                    break;
                case 1409:
                    onDelayedRefresh();
                    break;
                case 1410:
                    onTransProgress(content);
                    break;
                case 1411:
                    onDataTransStart(content);
                    break;
                default:
                    handleOtherMessage(msg);
                    break;
            }
        }

        public final void handleOtherMessage(Message msg) {
            switch (msg.what) {
                // Codes 1408 and 2117 share the connection lost handling; unknown codes are
                // ignored.
                case 1104:
                    onTransportStop();
                    break;
                case 1404:
                    onRestoreWithReceivedData();
                    break;
                case 1408:
                case 2117:
                    onConnectionLost();
                    break;
                case 1106:
                    finishCloseFlow();
                    break;
                case 1107:
                    onTransStopped();
                    break;
                case 1806:
                    showReconnectView();
                    break;
                case 1807:
                    showSpeedViews();
                    break;
                default:
                    break;
            }
        }

        public final void logMessage(Message msg) {
            int what = msg.what;
            // The frequent per-file and progress codes 1410, 1402 and 1814 log at debug; all
            // others log at info.
            if (what != 1410 && what != 1402 && what != 1814) {
                Logger2.infoArgs(TAG, "handle Message from socket,msg.what: ", what);
            } else {
                Logger2.debugArgs(TAG, "handle Message from socket,msg.what: ", what);
            }
        }

        public final void onSendProgress(Object content) {
            if (!(content instanceof SendProgressInfo)) {
                return;
            }
            // Progress is dropped while waiting, which the finish paths and TransportStopper set,
            // or after a stop request.
            if (isWaiting) {
                return;
            }
            if (isStopRequested) {
                return;
            }

            SendProgressInfo sendProgressInfo = (SendProgressInfo) content;
            if (updateProgress(sendProgressInfo.getProgress(), sendProgressInfo.getSentSize())) {
                Logger2.infoArgs(TAG, "recv progress: ", sendProgressInfo.getProgress(), ", remain: ", sendProgressInfo.getRemainTimes(), ", speed: ",
                    sendProgressInfo.getTransSpeed(), ", sentSize: ", sendProgressInfo.getSentSize());
            }

            // Speed and remaining time update on every accepted message; the notification passes
            // false as its refresh argument.
            updateSpeedText(sendProgressInfo.getTransSpeed());
            refreshUploadState(sendProgressInfo.getRemainTimes());
            if (isUiVisible && !isReconnecting) {
                sendTransNotification(notifier, transInfo, 0, false);
            }
        }

        public final void onTransportStop() {
            // While transferring without root access a stopper starts unless one is running. While
            // waiting only Wi-Fi and the FTP server are closed, and with root access while not
            // waiting nothing happens.
            if (!isWaiting && !DataCache.getInstance().isRootAccess()) {
                if (!isStopTransportRunning) {
                    stopTransportTask();
                }
            } else {
                if (isWaiting) {
                    closeWifiAndFtp();
                }
            }
        }

        public final void onTransStopped() {
            // A stopper starts here regardless of state; the scheduler is shut down only while
            // transferring without root access.
            if (!isStopTransportRunning) {
                stopTransportTask();
            }
            if (!isWaiting && !DataCache.getInstance().isRootAccess()) {
                if (scheduler != null && !scheduler.isShutdown()) {
                    scheduler.shutdownNow();
                }
            }
        }

        public final void onConnectionLost() {
            // Only a transfer in progress without root access reacts: dialogs close and a stopper
            // starts unless one is already running.
            if (!isWaiting && !DataCache.getInstance().isRootAccess()) {
                DialogHelper.dismissDialog(NewPhoneExeBaseActivity.this);
                dismissReconnectDialog(true);

                if (!isStopTransportRunning) {
                    stopTransportTask();
                }
            }
        }

        public final void showReconnectView() {
            // Skipped once refreshUI has set the wifi-only flag. Otherwise speed and time views
            // give way to the reconnect text, and keep-screen-on is cleared.
            if (!DataCache.getInstance().isWifiOnly()) {
                networkIcon.setVisibility(View.GONE);
                speedText.setVisibility(View.GONE);
                remainTimeText.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(getResources().getString(StringResources.clone_try_to_reconnect,
                    Integer.valueOf(RECONNECT_TRY_MAX_TIME)));
                OffScreenTransUtil.clearKeepScreenOn(NewPhoneExeBaseActivity.this);
                updateSpeedText(0L);
            }
        }

        /**
         * Reverses showReconnectView, except that the network icon is left hidden.
         */
        public final void showSpeedViews() {
            speedText.setVisibility(View.VISIBLE);
            remainTimeText.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
        }

        public final void onDataTransStart(Object content) {
            // The content is the logic name of the module the old phone starts sending.
            if (!(content instanceof String)) {
                return;
            }
            String moduleName = (String) content;
            Logger2.infoArgs(TAG, "handleOneDataTransStart ", moduleName,
                ", left space size is ", Logger2.toSizeString(StorageUtils.getFreeSpace(NewPhoneExeBaseActivity.this)));

            ProgressModule moduleInfo = moduleManager.getModule(moduleName);
            // oldPhoneModule changes only when it is unset or names a different module, and each
            // change refreshes the status views.
            if (oldPhoneModule == null) {
                oldPhoneModule = moduleInfo;
                refreshNowRunningModule();
            } else {
                if (!oldPhoneModule.getLogicName().equals(moduleName)) {
                    Logger2.infoArgs(TAG, " refresh module = ", moduleName);
                    oldPhoneModule = moduleInfo;
                    refreshNowRunningModule();
                } else {
                    Logger2.debug(TAG, "not care");
                }
            }

            // An unknown name still resets oldPhoneModule above; the remaining bookkeeping is
            // skipped.
            if (moduleInfo == null) {
                Logger2.error(TAG, "moduleInfo is null");
                return;
            }

            // State 15 is set on each start message; the module is added to transModules and the
            // list notified only the first time.
            moduleInfo.setState(15);

            Map<String, ProgressModule> transModules = moduleManager.getTransModules();
            if (!transModules.containsKey(moduleName)) {
                transModules.put(moduleName, moduleInfo);
                listAdapter.notifyDataSetChanged();
            }

            // Each start registers a fresh SpeedCalculator whose previous time is now.
            SpeedCalculator speedCalculator = new SpeedCalculator(moduleName);
            speedCalculator.setPreviousTime(System.currentTimeMillis());
            transInfoManager.addSpeedCalculator(moduleName, speedCalculator);

            // 只需要执行一次
            if (scheduler == null || scheduler.isShutdown()) {
                // Four periodic tasks share four core threads, all timings in milliseconds.
                int corePoolSize = 4;
                scheduler = new ScheduledThreadPoolExecutor(corePoolSize);
                progressUpdateTask = new ClockSpeedCalculator(transInfoManager);
                int zeroTryIterations = 5000;
                // Clock task: first run after 5000 ms, then every 15000 ms.
                scheduler.scheduleAtFixedRate(progressUpdateTask, zeroTryIterations, 15 * 1000, TimeUnit.MILLISECONDS);

                ReceiveSpeedCalculator receiveSpeedCalculator = new ReceiveSpeedCalculator(transInfoManager);
                // Receive speed: first run after 10000 ms, then every 20000 ms.
                scheduler.scheduleAtFixedRate(receiveSpeedCalculator, zeroTryIterations * 2, 20 * 1000, TimeUnit.MILLISECONDS);

                SendSpeedCalculator sendSpeedCalculator = new SendSpeedCalculator(transInfoManager);
                // Integer arithmetic gives 5000 / 1000 * 1000 = 5000, so send speed starts after
                // 5000 ms and repeats every 5000 ms.
                scheduler.scheduleAtFixedRate(sendSpeedCalculator, zeroTryIterations / 1000 * 1000, zeroTryIterations, TimeUnit.MILLISECONDS);

                SpeedMonitor speedMonitor = new SpeedMonitor(transInfoManager);
                // The speed monitor also starts after 5000 ms and repeats every 5000 ms.
                scheduler.scheduleAtFixedRate(speedMonitor, zeroTryIterations, zeroTryIterations, TimeUnit.MILLISECONDS);
            }
        }

        public final void onTransProgress(Object content) {
            if (!(content instanceof OneFileTransfProgress)) {
                return;
            }

            if (isStopRequested) {
                return;
            }

            OneFileTransfProgress info = (OneFileTransfProgress) content;
            Logger2.debugArgs(TAG, "trans progress: ", info.toString());

            // Progress without a module name is dropped before it reaches the calculator.
            if (info.getFileModuleName() == null) {
                Logger2.error(TAG, "info get ModuleName is null");
                return;
            }

            transInfoManager.onTransProgress(info);
            // Without progress from the old phone, each per-file update recomputes the overall
            // figures from the local calculator.
            if (!SpaceCache.getInstance().isAvailable()) {
                refreshListViewFromHandler(NewPhoneExeBaseActivity.this);
            }

            ProgressModule moduleInfo = (ProgressModule) transInfoManager.getModuleMap().get(info.getFileModuleName());
            // Type 507 rows are redrawn on every progress update of that module.
            if (moduleInfo != null && moduleInfo.getType() == 507) {
                listAdapter.notifyDataSetChanged();
            }
        }

        public final void onDelayedRefresh() {
            // Figures come from the local calculator. The message reschedules itself every 30
            // seconds for as long as isWaiting stays true.
            refreshUploadState(transInfoManager.calcRemainTime(false));
            updateProgress(transInfoManager.getProgress(),
                transInfoManager.getReceivedSize());

            if (isWaiting) {
                messageHandler.sendEmptyMessageDelayed(1409, DELAY_TIME_MAX * 1000);
            }
        }

        public final void onAllFileTransFinish() {
            Logger2.info(TAG, " receive all file trans finish");
            // Duration is reported with category 0 here; the restore-what-arrived path uses 1.
            DurationReporter.report(getApplicationContext(), 0, (int) TimingLogger.calculateDuration(
                System.currentTimeMillis(), moduleManager.getStartTime(), 1));
            TimingLogger.recordTime(System.currentTimeMillis(), false, moduleManager.getStartTime());
            PerformanceLogUtil.recordTiming("transfer", "End");

            // Deferred apps and modules are replayed before isWaiting flips and the refresh loop
            // starts.
            flushPendingInfos();

            isWaiting = true;
            messageHandler.sendEmptyMessage(1409);

            listAdapter.setReadOnly(true);
            transInfoManager.finish();
            BiTranUtil.reportTransInfo(NewPhoneExeBaseActivity.this, transInfoManager.getReportData());

            long useTime = System.currentTimeMillis() - DataCache.getInstance().getTotalSize();
            BiTranUtil.reportTransTime(NewPhoneExeBaseActivity.this, useTime, TimingLogger.formatTime(moduleManager.getStartTime()));
            // Marks the whole transfer as done in the static flag that the restore side of the
            // screen can read.
            allTransFinished = true;
            // The finish UI opens here only if every restore already ended.
            if (moduleManager.isRestoreFinished()) {
                refreshFinishUi();
            }
            // Only the clock task is passed to remove; the other three periodic tasks keep their
            // schedule.
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.remove(progressUpdateTask);
            }

            if (speedThread != null) {
                speedThread.stopRunning();
                speedThread = null;
            }
            isTransferActive = false;
            refreshAfterFinish();
        }

        public final void onRestoreWithReceivedData() {
            DialogHelper.dismissDialog(NewPhoneExeBaseActivity.this);
            refreshUnionUiFromHandler(NewPhoneExeBaseActivity.this);
            Logger2.info(TAG, "start restore with already received data");
            TimingLogger.recordTime(System.currentTimeMillis(), false, moduleManager.getStartTime());
            DurationReporter.report(getApplicationContext(), 1,
                (int) TimingLogger.calculateDuration(System.currentTimeMillis(), moduleManager.getStartTime(), 1));

            flushPendingInfos();

            // As in onAllFileTransFinish, pending infos are replayed, then isWaiting and the
            // 30-second refresh loop start.
            isWaiting = true;
            // Nothing more arrives: the last restore of what did arrive ends the screen.
            allTransFinished = true;
            messageHandler.sendEmptyMessage(1409);
            listAdapter.setReadOnly(true);
            if (moduleManager.isRestoreFinished()) {
                refreshFinishUi();
            }
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.remove(progressUpdateTask);
            }
            if (speedThread != null) {
                speedThread.stopRunning();
                speedThread = null;
            }
            isTransferActive = false;
            // The transfer task is released here, since no more data will come.
            DataImportManager task = transportTask;
            if (task != null) {
                task.release();
            }
            // The running module and the shared TransInfoManager state are reset before the
            // calculator is rebuilt.
            oldPhoneModule = null;
            TransInfoManager.reset();
            // Modules in states 13 and 12 are left out of the rebuilt calculator, which uses
            // RECEIVE mode and is finished at once so totals cover only what arrived.
            List<ProgressModule> modules = filterActiveModules(SpaceCache.getInstance().getAllModules());
            transInfoManager = ReceiveProgressCalculator.getInstance(modules, ReceiveProgressCalculator.TransferMode.RECEIVE);
            transInfoManager.finish();
            refreshAfterFinish();
        }

        public final void refreshAfterFinish() {
            // Restore progress, remaining time and overall progress all come from the current
            // calculator, and then the status views are refreshed.
            setRestoreProgress(transInfoManager.getProgress());
            refreshUploadState(transInfoManager.calcRemainTime(false));
            updateProgress(transInfoManager.getProgress(), transInfoManager.getReceivedSize());
            refreshNowRunningModule();
        }

        /**
         * 大型应用延后恢复
         *
         * @param info {@link OneFileTransfedInfo}
         * @param moduleInfo {@link ProgressModule}
         * @return boolean
         */
        public final boolean isBigAppDeferred(OneFileTransfedInfo info, ProgressModule moduleInfo) {
            // Only type 507 modules can be deferred as big apps.
            if (moduleInfo.getType() != 507) {
                return false;
            }

            boolean promptIsCharging = ChargeHelper.isSupported(getApplicationContext())
                && ChargeHelper.getInstance().isCharging();
            // Deferred when the app exceeds 2147483648 bytes, the device is charging where
            // charging is supported, or VersionUtils.isSupported. Example: a 3 GiB app is deferred
            // even when not charging.
            if (moduleInfo.getRealSize() <= 2147483648L
                && !promptIsCharging && !VersionUtils.isSupported()) {
                return false;
            }

            addBigAppLater(info);
            return true;
        }

        public final boolean tryDeferInfo(OneFileTransfedInfo info, ProgressModule moduleInfo) {
            if (isBigAppDeferred(info, moduleInfo)) {
                return true;
            }
            // Modules in the sort order list are deferred next, and the "setting" module also sets
            // waitingForSettings.
            if (SortUtils.getModuleOrder().contains(info.module)) {
                if ("setting".equals(info.module)) {
                    setSettingsRestored(NewPhoneExeBaseActivity.this, true);
                }
                addDeferredInfo(info);
                return true;
            }
            return false;
        }

        public final void updateModuleCounts(OneFileTransfedInfo info, ProgressModule moduleInfo) {
            // Example: 8 successes and 2 failures make completed 10.
            moduleInfo.setCompleted(info.successCount + info.failCount);
            boolean isSms = "sms".equals(moduleInfo.getLogicName()) || "chatSms".equals(moduleInfo.getLogicName());
            boolean isContacts = "contact".equals(moduleInfo.getLogicName()) || "calllog".equals(moduleInfo.getLogicName());
            boolean isCalendar = "calendar".equals(moduleInfo.getLogicName()) || "Memo".equals(moduleInfo.getLogicName());
            boolean isGallery = "galleryData".equals(moduleInfo.getLogicName()) || isSms;
            // Total is copied from the info except for sms, chatSms, contact, calllog, calendar,
            // Memo, galleryData, soundrecorder and callRecorder.
            if (!isContacts && !isCalendar && !isGallery && !"soundrecorder".equals(moduleInfo.getLogicName())
                && !"callRecorder".equals(moduleInfo.getLogicName())) {
                moduleInfo.setTotal(info.total);
            }
        }

        public final void handleModuleFailure(ProgressModule moduleInfo, OneFileTransfedInfo info) {
            // A type 507 module with grey display type 7 is marked normal and recorded as no
            // failure.
            if (moduleInfo.getType() == 507
                && moduleInfo.getGreyDisplayAppType() == 7) {
                moduleInfo.setNormal(true);
                return;
            }

            // 0：成功；-1：备份失败；-2：接收失败
            int failureReason = 0;
            // Backup failure (-1) overrides receive failure (-2) when both flags are false.
            if (!info.isSuccess) {
                failureReason = -2;
            }
            if (!info.isBackupSuccess) {
                failureReason = -1;
            }

            // Type 507 uses the app name; other types resolve their display string resource.
            String moduleDisplayName = (moduleInfo.getType() == 507)
                ? moduleInfo.getAppName() : getString(moduleInfo.getDisplayNameStrId());

            // Failed media files go to mediaFailPaths, not FailListCache; a media failure that
            // arrived but failed backup records no path.
            if (BackupObject.isMediaModule(info.module)) {
                if (!info.isSuccess) {
                    List<String> relativePaths = FileUtils2.getRelativePaths(moduleInfo.getLogicName(), info.ftpPath);
                    if (!relativePaths.isEmpty()) {
                        Logger2.infoArgs(TAG, "media file transfer fail, relativePaths size is ", relativePaths.size());
                        mediaFailPaths.addAll(relativePaths);
                    }
                }
            } else {
                // A receive failure on a path ending in tar.hwtmp for that package's module is
                // only logged, and the module keeps its normal flag.
                if (failureReason == -2 && "com.tencent.mm".equals(moduleInfo.getLogicName()) && info.ftpPath.endsWith(
                    "tar.hwtmp")) {
                    Logger2.warnArgs(TAG, "ignore ", info.ftpPath);
                    return;
                }

                FailListCache.getInstance().putFailure(moduleInfo.getLogicName(), moduleDisplayName, failureReason);
            }
            // Any recorded failure marks the module not normal.
            moduleInfo.setNormal(false);
        }

        public final void onModuleReceiveCompleted(ProgressModule moduleInfo, OneFileTransfedInfo info) {
            // Non-media modules send the begin broadcast at their first completion; the shared
            // flag keeps it single.
            if (!BackupObject.isMediaModule(info.module)
                && firstRestoreBegin) {
                firstRestoreBegin = false;
                sendActionBroadcast("com.huawei.KoBackup.intent.action.RESTORE_ALL_BEGIN");
            }
            moduleInfo.setEncryptInfo(info.fileInfo);
            moduleInfo.setFtpPath(info.ftpPath);

            listAdapter.markKey(moduleInfo.getLogicName());
            // State 16 on completion; oldPhoneModule is cleared only when no pending module shares
            // this logic name.
            moduleInfo.setState(16);
            if (moduleManager.findPendingModule(moduleInfo.getLogicName()) == null) {
                oldPhoneModule = null;
                refreshNowRunningModule();
            }

            // Totals are refreshed before this info is added to the calculator.
            transInfoManager.refreshTotals();
            transInfoManager.addReceivedInfo(info);
            Map<String, ProgressModule> transModules = moduleManager.getTransModules();
            if (!transModules.containsKey(info.module)) {
                transModules.put(info.module, moduleInfo);
                listAdapter.notifyDataSetChanged();
            }

            /* 空间不足模块消息 */
            if (info.getFailReason() == -20) {
                // Fail reason -20 records the module with flag 1 plus the old phone's minimum
                // size, and -21 with flag 0. Both set state 19, replacing 16.
                SpaceCache.getInstance().addNotEnoughModule(moduleInfo, 1);
                SpaceCache.getInstance().addOldPhoneMinSize(moduleInfo.getLogicName(), info.getOldPhoneMinNeedSize());
                moduleInfo.setState(19);
                listAdapter.notifyDataSetChanged();
            } else if (info.getFailReason() == -21) {
                SpaceCache.getInstance().addNotEnoughModule(moduleInfo, 0);
                moduleInfo.setState(19);
                listAdapter.notifyDataSetChanged();
            } else {
                Logger2.warn(TAG, "other type fail");
            }

            if ("com.tencent.mm".equals(moduleInfo.getLogicName())) {
                // Completion of that package's module clears its pending flag in the restore
                // manager.
                moduleManager.setWechatPending(false);
            }

            moduleInfo.setReceiveFileNum(info.successCount);
            Logger2.infoArgs(TAG, "module receive completed, module name: ", info.module,
                ", receive total num: ", info.total,
                ", receive success num: ", info.successCount);
        }

        public final void onOneFileTransFinished(Object content) {
            if (!(content instanceof OneFileTransfedInfo)) {
                return;
            }
            OneFileTransfedInfo info = (OneFileTransfedInfo) content;
            String dirPath;
            // Path type 0 means the external root; any other value means the internal root.
            if (info.getPathType() == 0) {
                dirPath = getExternalRoot(NewPhoneExeBaseActivity.this);
            } else {
                dirPath = getInternalRoot(NewPhoneExeBaseActivity.this);
            }
            // ftpPath is appended directly to the root, so the root must already end where ftpPath
            // begins.
            String completedFilePath = dirPath + info.ftpPath;
            Logger2.infoArgs(TAG, " receive one file trans finish ", FileUtils2.getSafePath(info.ftpPath), ",", info.successCount, ",",
                info.failCount, " length = ",
                new File(completedFilePath).length(), ", type ", info.getPathType());
            // The install source copy runs before the module lookup, so it happens even when the
            // module is unknown.
            copyAppInstallSource(info);

            final ProgressModule moduleInfo = moduleManager.getModule(info.module);
            // An unknown module gets no counts, no failure record and no restore.
            if (moduleInfo == null) {
                Logger2.error(TAG, "moduleInfo is null");
                return;
            }

            // 失败的时候也要更新最近的时间
            if (!info.isSuccess || !info.isBackupSuccess) {
                // A failed file still moves the speed calculator's previous time to now.
                SpeedCalculator speedCalculator = (SpeedCalculator) transInfoManager.getSpeedCalculators().get(info.module);
                if (speedCalculator != null) {
                    speedCalculator.setPreviousTime(System.currentTimeMillis());
                }
            }
            // Counts and failures are handled before the list is notified, so redrawn rows show
            // the new numbers.
            updateModuleCounts(info, moduleInfo);

            if (!info.isSuccess || !info.isBackupSuccess) {
                handleModuleFailure(moduleInfo, info);
            }

            if (BackupObject.isMediaModule(info.module)
                || BackupObject.isShowTransSysModule(info.module)) {
                listAdapter.notifyDataSetChanged();
            }

            if (BackupObject.isMediaModule(info.module)
                && firstRestoreBegin) {
                firstRestoreBegin = false;
                sendActionBroadcast("com.huawei.KoBackup.intent.action.RESTORE_ALL_BEGIN");
            }
            // Completion bookkeeping runs before the defer check, so deferred infos still update
            // module state.
            if (info.isModuleCompleted) {
                onModuleReceiveCompleted(moduleInfo, info);
            }
            // Deferred infos skip restoreFile here; flushPendingInfos replays them later.
            if (tryDeferInfo(info, moduleInfo)) {
                return;
            }
            moduleManager.restoreFile(info);
        }

        public final void addBigAppLater(OneFileTransfedInfo info) {
            // One info per module: a later file's info replaces the earlier one, so the info kept
            // is the one that completed the module, which the replay restores.
            for (OneFileTransfedInfo eachInfo : bigAppInfos) {
                if (eachInfo.module.equals(info.module)) {
                    // ArrayList.set changes no structure, so replacing inside the for-each is
                    // allowed, and the return ends the loop right away.
                    bigAppInfos.set(bigAppInfos.indexOf(eachInfo), info);
                    return;
                }
            }
            Logger2.infoArgs(TAG, "big app restore later ", info.module);
            bigAppInfos.add(info);
        }

        public final void addDeferredInfo(OneFileTransfedInfo info) {
            // Same rule as addBigAppLater: one deferred info per module, the latest one wins.
            for (OneFileTransfedInfo eachInfo : deferredInfos) {
                if (eachInfo.module.equals(info.module)) {
                    deferredInfos.set(deferredInfos.indexOf(eachInfo), info);
                    return;
                }
            }
            deferredInfos.add(info);
        }

        /**
         * 拷贝应用安装来源数据库
         *
         * @param info {@link OneFileTransfedInfo}
         */
        public final void copyAppInstallSource(OneFileTransfedInfo info) {
            // Only the AppInstallSource module is copied; other modules return at once.
            if (!"AppInstallSource".equals(info.module)) {
                return;
            }
            String externalRoot = FtpServerUtil.getInstance().getExternalPath(true);
            // Copies the received file from the external root into the app's databases directory
            // as appInstallSourceInfo.db.
            FileUtils.copyFile(new File(externalRoot + info.ftpPath),
                new File("/data/data/com.brarodor.android.clone/databases/appInstallSourceInfo.db"));
        }

        public final List<ProgressModule> filterActiveModules(List<ProgressModule> modules) {
            List<ProgressModule> filteredModules = new ArrayList<>();
            // An input EmptyChecks reports as empty yields a new empty list.
            if (EmptyChecks.isEmpty(modules)) {
                return filteredModules;
            }
            for (ProgressModule module : modules) {
                int state = module.getState();
                // Modules in state 13 or 12 are left out; all others are kept in their original
                // order.
                if (state != 13
                    && state != 12) {
                    filteredModules.add(module);
                }
            }
            return filteredModules;
        }

        public final void flushPendingInfos() {
            // Big apps are replayed and cleared on every call, before the ordered modules.
            for (OneFileTransfedInfo info : bigAppInfos) {
                moduleManager.restoreDeferredFile(info);
            }
            bigAppInfos.clear();

            // Without sequential restore, the manager's pending restore starts and deferredInfos
            // stays as it is. With it, deferred infos replay in list order and are cleared.
            if (!moduleManager.isSequentialRestore()) {
                moduleManager.startPendingRestore();
            } else if (!deferredInfos.isEmpty()) {
                for (OneFileTransfedInfo info : deferredInfos) {
                    moduleManager.restoreDeferredFile(info);
                }
                deferredInfos.clear();
            }
        }
    }
}
