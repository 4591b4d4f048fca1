/*
 * Runs the receiving side of a device-to-device data transfer. It starts the data import, turns
 * the restore service's messages into per-module progress, install and failure state, and keeps
 * the expandable module list, the speed and progress text and the notifications in step. Service
 * messages come in through onExeResult. The restore operation matches each one to a
 * ProgressModule, and dispatchServiceMessage routes it by message.what. A module's done message
 * leads to checkModuleFinished, which starts the next module and calls onTransCompleted once the
 * operation reports that every restore is done. Static flags from the base activity (isReCreating,
 * recreateCount, allTransFinished, isDestroyed) outlive a recreation, so the lifecycle methods
 * leave the shared singletons alone while recreating. Leaving goes through stopping the import,
 * the Wi-Fi close messages handled by onWifiClosed and the service abort callback, and the exit
 * dialogs and flags decide which of these ends the flow.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;
import com.huawei.android.clone.receiver.SimStateReceiver;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.utils.ViewUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.quavalix.BreakTransManager;
import app.backup.task.MessageDispatcher;
import app.backup.task.RestoreClientManager;
import app.backup.tasks.BackupCacheManager;
import app.backup.tasks.BackupTaskQueue;
import app.backup2.DialogHelper;
import app.backup2.FailListCache;
import app.backup2.FormatUtils;
import app.backup2.LocaleUtils;
import app.backup2.SpaceCache;
import app.cache.CacheDirUtils;
import clone.listener.ExeEventCallback;
import clone.listener.WeakExeListener;
import app.clone.report.BiTranUtil;
import app.clone.report.TraceReporter;
import app.clone.report.TransferTimeRecorder;
import app.clone2.DataCache;
import app.clone2.DeleteThread;
import app.clone2.FtpServerUtil;
import config.ConfigPreferences;
import app.dialog.HideNavigationAlertDialog;
import app.dialog.HideNavigationProgressDialog;
import app.brarodor.BraroDorManager;
import app.json2.BundleUtils;
import app.log.LogLimiter;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import app.log.TimingLogger;
import app.nearby.WlanPlusUtil;
import app.notification.BackupNotifyManager;
import app.prefs.NamedPrefs;
import app.progress.DataImportManager;
import app.progress.ReceiveProgressCalculator;
import app.progress.RestoreOperation;
import app.progress.SpeedCalculator;
import app.progress.SpeedCounter;
import app.resources.BackupAppManager;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.sample.TaskScheduler;
import app.service.ServiceBindCallback;
import app.ui.UiUtil;
import app.util2.ClickUtils;
import app.util2.PermissionUtils;
import app.util3.EmptyChecks;
import app.util3.FileUtils2;
import app.util3.MediaFileUpdater;
import app.util3.VersionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * Receiving-phone execute screen: a click listener for the menu and cancel controls and an
 * ExeEventCallback for the service's restore events, built on the shared state of
 * NewPhoneExeBaseActivity.
 */
public class NewPhoneExecuteActivity extends NewPhoneExeBaseActivity implements View.OnClickListener, ExeEventCallback {
    /**
     * Set by onWifiClosed. onServiceAbortDone dismisses the wait dialog only once this is true, so
     * the dialog stays until both the Wi-Fi close and the service abort have been reported.
     */
    public boolean closeWifiFinished = false;

    /**
     * Set when the low-memory dialog is first shown. Afterwards onModuleRestoreFail gives failing
     * modules error code 8, onMemoryLow shows no second dialog, and stopOperationAndExit skips its
     * progress dialog.
     */
    public boolean memoryLow = false;

    /**
     * Read and cleared once by onResume, which then runs the scroll-to-bottom-and-back animation.
     */
    public boolean needScrollToBottom = false;

    /**
     * Set only by refusing the data from an unauthenticated device. onServiceAbortDone then
     * finishes the other activities instead of showing the finish UI.
     */
    public boolean refuseReceive = false;

    /**
     * Created in onInitViews under the name "config_info"; setWechatRestoreResult writes nothing
     * while this is still null.
     */
    public ConfigPreferences configStore = null;

    /**
     * The dialog shown by onMemoryLow with dialog id 212, kept so that a second low-memory event
     * does not stack another dialog on it.
     */
    public HwDialogInterface memoryLowDialog = null;

    /**
     * Paths reported as restored by media progress messages, with either the full storage prefix
     * or, after refreshMediaFailItems rewrites them, relative to it; cleared at the end of each
     * media module.
     */
    public List<String> mediaFilePaths = new ArrayList<>();

    /**
     * Paths reported as failed by restore-fail messages. refreshMediaFailItems uses them to choose
     * code -120 over -121 for a missing file, then clears them.
     */
    public List<String> mediaFailFilePaths = new ArrayList<>();

    /**
     * Number of transfers the new phone receives, and the number of modules to restore.
     */
    public int receiveCount;

    /**
     * Number of module names the restore operation holds right after onInitViews has built the
     * restore bundle.
     */
    public int receiveStage;

    /**
     * Set in onCreate before super.onCreate, so it is already true when the base class builds the
     * screen.
     */
    public boolean isCreated = false;

    /**
     * Restored from the saved state: the disconnect dialog is shown again after recreation.
     */
    public boolean needShowDisconnect = false;

    /**
     * Set by onServiceAbortDone and reset in onDestroy; while it is true onSecondaryTextChanged no
     * longer stops the transport task.
     */
    public boolean isServiceAbortDone = false;

    /**
     * Set when the user confirmed leaving; the exit then goes on once Wi-Fi is closed.
     */
    public boolean isUserExit = false;

    /**
     * The exit confirmation dialog; showExitConfirmDialog builds a new one on each call and stores
     * it here.
     */
    public HideNavigationAlertDialog exitDialog;

    /**
     * Sum of the real size and the data size of the com.tencent.mm module, set when that module's
     * install ends or its restore starts.
     */
    public long wechatTotalSize;

    /**
     * Attaches the restore operation to the backup service once this client is registered.
     */
    public ServiceBindCallback serviceBindListener;

    /**
     * Inner listener created by clearRegisterListener. It attaches the restore operation to the
     * bound service with this activity's client id, then clears serviceBindListener so the attach
     * is done once.
     */
    public class ServiceBindListener implements ServiceBindCallback {
        @Override
        public void onBindSucceed() {
            // Without a restore operation nothing is attached and the listener stays set, so a
            // later bind callback can still attach it.
            if (NewPhoneExecuteActivity.this.moduleManager != null) {
                Logger2.info("NewPhoneExeBaseActivity", "setServiceBindListener onBindSucceed");
                NewPhoneExecuteActivity activity = NewPhoneExecuteActivity.this;
                activity.moduleManager.attach(NewPhoneExecuteActivity.getOperationMode(activity), NewPhoneExecuteActivity.getRemoteService(NewPhoneExecuteActivity.this));
                NewPhoneExecuteActivity.setServiceBindListener(NewPhoneExecuteActivity.this, null);
            }
        }
    }

    /**
     * Static bridges used by the anonymous dialog listeners and by ExitConfirmListener to reach
     * instance members; this one stops the import and the restore and starts the exit flow.
     */
    public static void abortOperation(NewPhoneExecuteActivity activity) {
        activity.stopOperationAndExit();
    }

    public static void startFileScanFromStatic(NewPhoneExecuteActivity activity) {
        activity.startFileScan();
    }

    public static int getOperationMode(NewPhoneExecuteActivity activity) {
        return activity.clientId;
    }

    public static IRemoteService getRemoteService(NewPhoneExecuteActivity activity) {
        return activity.service;
    }

    /**
     * Returns the listener it stores, so a caller can assign and test in one expression; passing
     * null stops later bind callbacks from attaching again.
     */
    public static ServiceBindCallback setServiceBindListener(NewPhoneExecuteActivity activity, ServiceBindCallback listener) {
        activity.serviceBindListener = listener;
        return listener;
    }

    public static void onWifiClosedStatic(NewPhoneExecuteActivity activity) {
        activity.onWifiClosed();
    }

    public static void onServiceAbortDoneStatic(NewPhoneExecuteActivity activity) {
        activity.onServiceAbortDone();
    }

    /**
     * Despite its name, this only switches the header from the import tip to the data, speed, time
     * and state texts.
     */
    public static void setOperationModeStatic(NewPhoneExecuteActivity activity) {
        activity.showCloneLayout();
    }

    @Override
    public void onPrepareUi() {
        super.onPrepareUi();
        // Starts the speed text at 0 and the remaining-time display at 0 before any progress
        // arrives.
        refreshSpeedInfo(0.0D, 0L);
        LinearLayout layout = this.exeMenuItem;
        // okMenuItem gets its listener only inside this check, so the code expects it to exist
        // whenever exeMenuItem does.
        if (layout != null) {
            layout.setOnClickListener(this);
            this.okMenuItem.setOnClickListener(this);
        }
    }

    @Override
    public void onInitViews() {
        // The steps run in a fixed order: initOperation reads receiveCount and transferMode, so
        // both are fetched first, and the progress calculator, the running module and the import
        // task come after the restore bundle has been built.
        createMessageHandler();
        this.receiveCount = FtpServerUtil.getInstance().getReceiveCount();
        this.moduleManager = RestoreOperation.getInstance();
        // After a recreation the restore operation keeps its modules and state, so the running
        // restore is not reset.
        if (!isReCreating)
            this.moduleManager.resetState();
        this.moduleManager.setActivity(this);
        this.transferMode = DataCache.getInstance().getTransferMode();
        initOperation();
        if (!isReCreating) {
            // The restore list is flushed and allTransFinished cleared only on a fresh start; a
            // recreated screen keeps both.
            this.moduleManager.flushRestoreList();
            allTransFinished = false;
        }
        this.receiveStage = this.moduleManager.getModuleNames().length;
        this.transInfoManager = ReceiveProgressCalculator.getInstance(SpaceCache.getInstance().getAllModules(), ReceiveProgressCalculator.TransferMode.RECEIVE);
        // The running module starts as the first one to receive, as on the old phone.
        List<ProgressModule> receiveModules = this.moduleManager.getModules();
        // A null or empty module list leaves oldPhoneModule null.
        this.oldPhoneModule = (receiveModules == null || receiveModules.isEmpty()) ? null : receiveModules.get(0);
        this.transportTask = DataImportManager.getInstance();
        // The import task reports to messageHandler; onDestroy removes this handler again so a
        // destroyed activity gets no more updates.
        this.transportTask.setUIHandle(this.messageHandler);
        this.transportTask.startImport();
        // On a fresh start the clone is confirmed at once for authenticated devices. For an
        // unauthenticated device the user must accept first, and the confirm request is then sent
        // from the dialog's positive button.
        if (!isReCreating)
            if (DataCache.getInstance().isUnauthenticatedDevice()) {
                showReceiveDataConfirmDialog();
            } else {
                Logger2.debug("NewPhoneExeBaseActivity", "sendConfirmStartCloneReq");
                this.transportTask.sendConfirmStartCloneReq();
            }
        this.isPaused = BackupUtils.isTransferPaused(BackupAppManager.getInstance().getApplication());
        this.configStore = new ConfigPreferences(getApplicationContext(), "config_info");
        this.refreshTimer = new Timer("ImportProgressTimer");
        // Runs the refresh task one second after start and then once a second, on the timer's own
        // thread; finishWechatProgress may cancel this timer and set the field to null.
        this.refreshTimer.schedule(new RefreshTask(), 1000L, 1000L);
    }

    /**
     * Called from each onCreate, so these three shared flags in the protocol monitor map start as
     * false for every instance of this screen.
     */
    public final void initMonitor() {
        CloneProtDataDefine.getMonitor().put("isHandleOneDataTransFinish", Boolean.FALSE);
        CloneProtDataDefine.getMonitor().put("isOneModuleRestoreFail", Boolean.FALSE);
        CloneProtDataDefine.getMonitor().put("isUploadOneModuleFinish", Boolean.FALSE);
    }

    /**
     * Asks whether to accept data from an unauthenticated device. Accepting sends the confirm
     * request and shows the clone layout; refusing, or letting the 61-second countdown run out,
     * aborts the operation. The dialog cannot be cancelled, so one of the two buttons must end it.
     */
    public final void showReceiveDataConfirmDialog() {
        Logger2.info("NewPhoneExeBaseActivity", "showReceiveDataConfirmDialog");
        this.reconnectDialog = new HideNavigationAlertDialog(this);
        this.reconnectDialog.setMessage(getString(StringResources.receive_data_from_old_phone_device));
        this.reconnectDialog.onFlagChanged(this.entryType);
        this.reconnectDialog.setCancelable(false);
        this.reconnectDialog.setPositiveButton(getString(StringResources.receive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger2.info("NewPhoneExeBaseActivity", "agree receive data from unauthenticated phone");
                NewPhoneExecuteActivity.this.transportTask.sendConfirmStartCloneReq();
                // Switches from the import tip shown in onCreate to the transfer data texts.
                NewPhoneExecuteActivity.setOperationModeStatic(NewPhoneExecuteActivity.this);
                NewPhoneExecuteActivity.this.dismissReconnectDialog(false);
            }
        });
        // The refuse label starts at 61 so that it matches the first tick of the 61000 ms
        // countdown below.
        this.reconnectDialog.setNegativeButton(getString(StringResources.clone_refuse_with_time, FormatUtils.formatNumber(61)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger2.info("NewPhoneExeBaseActivity", "refuse receive data from unauthenticated phone");
                // refuseReceive must be set before the abort, because onServiceAbortDone reads it
                // to finish the other activities instead of showing the finish UI.
                NewPhoneExecuteActivity.setRefuseReceive(NewPhoneExecuteActivity.this, true);
                // Marking the import as running makes stopOperationAndExit wait for the cancel ack
                // instead of going straight to finishCloseFlow.
                NewPhoneExecuteActivity.this.transportTask.setImporting(true);
                NewPhoneExecuteActivity.abortOperation(NewPhoneExecuteActivity.this);
                NewPhoneExecuteActivity.this.reconnectTimer.cancel();
                NewPhoneExecuteActivity.this.dismissReconnectDialog(true);
            }
        });
        // Counts down the refuse button; refuses automatically when time is up
        this.reconnectTimer = new CountDownTimer(61000L, 1000L) {
            @Override
            public void onFinish() {
                Logger2.info("NewPhoneExeBaseActivity", "time up, refuse receive data");
                // Button -2 is the negative button, so time-out runs exactly the same refusal code
                // as a tap on it.
                NewPhoneExecuteActivity.this.reconnectDialog.getButton(-2).performClick();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: with 60500 ms left the label shows 60.
                int seconds = (int) (millisUntilFinished / 1000L);
                String str = NewPhoneExecuteActivity.this.getString(StringResources.clone_refuse_with_time, FormatUtils.formatNumber(seconds));
                NewPhoneExecuteActivity.this.reconnectDialog.getButton(-2).setText(str);
            }
        };
        // The dialog, the countdown and the waiting flag start together and only while the
        // activity is not finishing, so a finishing activity never gets a countdown that would
        // click a dialog that was not shown.
        if (!isFinishing()) {
            this.reconnectDialog.show();
            this.reconnectTimer.start();
            this.isWaitingReceive = true;
        }
    }

    private void initOperation() {
        // Builds the restore bundle from the number of transfers and the transfer mode;
        // onInitViews must set both first.
        this.moduleManager.buildRestoreBundle(this.receiveCount, this.transferMode);
    }

    /**
     * Static, so the flag outlives this instance: onSaveInstanceState sets it and finish clears
     * it.
     */
    public static void setReCreating(boolean reCreating) {
        NewPhoneExeBaseActivity.isReCreating = reCreating;
    }

    /**
     * The count never drops below zero: with a count of 0 the call does nothing.
     */
    private static void decrementRecreateCount() {
        int count = NewPhoneExeBaseActivity.recreateCount;
        if (count > 0) {
            count--;
            NewPhoneExeBaseActivity.recreateCount = count;
        }
    }

    private static void incrementRecreateCount() {
        NewPhoneExeBaseActivity.recreateCount++;
    }

    public static int getRecreateCount() {
        return NewPhoneExeBaseActivity.recreateCount;
    }

    /**
     * The messages handled here: 1111 decides between showing the confirm dialog and releasing and
     * finishing everything, and 1105 and 1106 both go on to onWifiClosed, so the exit continues
     * whether closing Wi-Fi succeeded or failed.
     */
    private void createMessageHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1111:
                        // Only an explicit Boolean false means cancel. Any other obj, including
                        // true or null, releases BraroDor and finishes all activities.
                        if (message.obj instanceof Boolean && !((Boolean) message.obj)) {
                            // Only reached for an explicit false; the wait dialog is dismissed
                            // first so the confirm dialog is not hidden behind it.
                            Logger2.infoArgs("NewPhoneExeBaseActivity", "showBraroDorConfirmDialog = ", (Boolean) message.obj);
                            if (NewPhoneExecuteActivity.this.waitDialog != null)
                                NewPhoneExecuteActivity.this.waitDialog.dismiss();
                            NewPhoneExecuteActivity.this.showBraroDorConfirmDialog();
                            break;
                        }
                        BraroDorManager.release();
                        BackupAppManager.getInstance().finishAll();
                        break;
                    case 1106:
                        Logger2.verbose("NewPhoneExeBaseActivity", "received close wifi fail message");
                        NewPhoneExecuteActivity.onWifiClosedStatic(NewPhoneExecuteActivity.this);
                        break;
                    case 1105:
                        Logger2.verbose("NewPhoneExeBaseActivity", "received close wifi success message");
                        NewPhoneExecuteActivity.onWifiClosedStatic(NewPhoneExecuteActivity.this);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onServiceCleanup() {
        // Treated the same as a completed service abort.
        Logger2.info("NewPhoneExeBaseActivity", "onServiceAbort");
        onServiceAbortDone();
    }

    /**
     * When the service reports it is idle, every module still in the list is first marked failed
     * and then done, which sends each one through the same done path as a normal result.
     */
    @Override
    public void onServiceIdle() {
        Logger2.verbose("NewPhoneExeBaseActivity", "onServiceRestart");
        if (this.moduleManager != null && !EmptyChecks.isCollectionEmpty(this.moduleManager.getModuleList()))
            for (ProgressModule progressModule : this.moduleManager.getModuleList()) {
                onModuleRestoreFail(null, progressModule);
                onModuleRestoreDone(progressModule);
            }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A null configuration keeps the previous orientation.
        if (configuration != null)
            this.isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // The layout metrics are applied again and the list redrawn even when the configuration is
        // null, using the last known orientation.
        applyDisplayMetrics(this.isLandscape);
        this.listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSecondaryTextChanged(String text) {
        // The transport task is stopped only while the clone is still running, has not been
        // aborted by the service, and backup is not enabled.
        if (DataCache.getInstance().isCloneFinished() || this.isServiceAbortDone || DataCache.getInstance().isBackupEnabled())
            return;
        stopTransportTask();
    }

    @Override
    public void onScreenOff() {
        // A finished clone gets no notification. The notifier is still created before the
        // Wi-Fi-only check, so it exists for later calls.
        if (DataCache.getInstance().isCloneFinished())
            return;
        if (this.notifier == null)
            this.notifier = new BackupNotifyManager(this);
        if (DataCache.getInstance().isWifiOnly())
            return;
        // One of three notifications, by stage: all data received gives the module refresh,
        // waiting for the user's acceptance gives the waiting text, and an active transfer gives
        // the transfer progress.
        if (allTransFinished) {
            refreshModule(true);
        } else if (this.isWaitingReceive) {
            this.notifier.sendBackupNotification(2, getStringById(StringResources.clone_wating_receive));
        } else {
            sendTransNotification(this.notifier, this.transInfo, 0, true);
        }
    }

    @Override
    public void onTemperatureChanged(int temperature) {
        // Each temperature change is forwarded to the old phone through the protocol agent.
        CloneProtNewPhoneAgent.getInstance().sendCurTemperature(temperature);
        Logger2.debugArgs("NewPhoneExeBaseActivity", "send new phone temperature:", temperature);
    }

    private void trySendResultBroadcast(int result, int braroDorState) {
        Logger2.debugArgs("NewPhoneExeBaseActivity", "trySendBroadcast: result = ", result, " : brarodorState = ", braroDorState);
        // Only entry type 1 gets the result broadcast. braroDorState is only logged.
        if (this.entryType == 1) {
            // A result of 0 is also stored as the migrate result in the shared cache.
            sendMigrateResultBroadcast(result);
            if (result == 0)
                DataCache.getInstance().setMigrateResult(0);
        }
    }

    /**
     * Broadcasts the transfer result with the "clone" source tag. Only receivers holding the named
     * permission get it, and entrance_level is added only when pendingText is not empty.
     */
    private void sendMigrateResultBroadcast(int resultId) {
        Logger2.debugArgs("NewPhoneExeBaseActivity", "send broadcast to OOBE page, resultId: ", resultId);
        Intent intent = new Intent();
        intent.setAction("com.huawei.android.intent.action.MIGRATE_DATA");
        intent.putExtra("resultId", resultId);
        intent.putExtra("resultSrc", "clone");
        if (!TextUtils.isEmpty(this.pendingText)) {
            Logger2.debugArgs("NewPhoneExeBaseActivity", "send broadcast to OOBE page, entry level: ", this.pendingText);
            intent.putExtra("entrance_level", this.pendingText);
        }
        sendBroadcast(intent, "com.huawei.brarodor.permission.MIGRATE_DATA");
    }

    @Override
    public void finish() {
        Logger2.info("NewPhoneExeBaseActivity", "finish");
        // isReCreating is cleared first so that the following onDestroy treats this as a real end
        // and releases the shared singletons.
        setReCreating(false);
        // finishState is the result broadcast for entry type 1; braroDorDialogResult is passed
        // along only for the log.
        trySendResultBroadcast(this.finishState, this.braroDorDialogResult);
        decrementRecreateCount();
        super.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger2.info("NewPhoneExeBaseActivity", "life_cycle:onCreate.");
        // These static flags are shared with the base class and are set before anything else runs.
        isDestroyed = false;
        isReceivingSide = true;
        TimingLogger.startTiming(System.currentTimeMillis(), false);
        // finish() only marks the activity to be finished; the rest of onCreate still runs.
        if (DataCache.getInstance().isTransferAborted())
            finish();
        // Records the used data-partition size before the transfer, which onTransCompleted later
        // subtracts to get the total received size.
        SpaceCache.getInstance().resetBeginTransferSize(getUsedStorageSize());
        if (bundle != null)
            this.needShowDisconnect = BundleUtils.getBooleanOr(bundle, "needShowDissconect", false);
        Logger2.infoArgs("NewPhoneExeBaseActivity", "needShowDisconnect = ", this.needShowDisconnect);
        this.isCreated = true;
        // Each created instance adds one; finish and onDestroy each take one away, and the count
        // never goes below zero.
        incrementRecreateCount();
        registerSimReceiver();
        // A fresh start clears the started and aborted flags and the restoring flag. A recreation
        // keeps them and marks the client as exiting.
        if (!isReCreating) {
            DataCache.getInstance().setTransStarted(false);
            DataCache.getInstance().setTransferAborted(false);
            isRestoring = false;
        } else {
            setClientExiting(true);
        }
        // super.onCreate runs after the flags above, so the base class sees the fresh or recreated
        // state.
        super.onCreate(bundle);
        initMonitor();
        if (isReCreating) {
            Logger2.info("NewPhoneExeBaseActivity", "refreshFinishUi");
            BaseActivity.setStudentModeSet(true);
            // A recreated screen goes straight to the finish UI instead of rebuilding progress.
            refreshFinishUi();
        }
        TaskScheduler.getInstance().register(this);
        CloneProtNewPhoneAgent.getInstance().startTimer();
        if (!isReCreating && DataCache.getInstance().isUnauthenticatedDevice())
            showImportLayout();
        // showUnfoldDialog keeps the dialog it shows in unfoldDialog.
        showUnfoldDialog();
    }

    @Override
    public void onDestroy() {
        Logger2.infoArgs("NewPhoneExeBaseActivity", "onDestroy, isReCreating : ", isReCreating);
        super.onDestroy();
        isDestroyed = true;
        // Unhooks the UI handler from the import task so progress no longer reaches this destroyed
        // instance.
        if (this.transportTask != null)
            this.transportTask.delUIHandle(this.messageHandler);
        // The shared data cache, the progress calculator and the restore operation are released
        // only on a real end; a recreation keeps them for the new instance.
        if (!isReCreating) {
            DataCache.getInstance().clear();
            ReceiveProgressCalculator.clearInstance();
            RestoreOperation.release();
        }
        if (recreateCount > 0)
            decrementRecreateCount();
        cancelNotifications();
        this.isServiceAbortDone = false;
        DialogHelper.dismissDialog(this);
        if (this.waitDialog != null) {
            this.waitDialog.dismiss();
            this.waitDialog = null;
        }
        stopSimReceiver();
        unregisterReceiver(this.simStateReceiver);
        TaskScheduler.getInstance().unregister();
        CloneProtNewPhoneAgent.getInstance().clearTimer();
        // Also drops the 20-second abort fallback posted by onWifiClosed, if it has not run yet.
        this.messageHandler.removeCallbacksAndMessages(null);
        // Wi-Fi and FTP are closed here unless a cancel ack has already been received.
        if (!this.isCancelAcked)
            closeWifiAndFtp();
        if (!this.isTransportStopped)
            markTransportStopped();
        // Starts the deletion thread over the FTP root and cache paths; it starts at most once, so
        // a scan already begun during exit is not started again.
        startFileScan();
        if (this.moduleManager != null) {
            // A disconnected restore operation is attached to the service again so the abort
            // request can reach it.
            if (this.moduleManager.isDisconnected()) {
                Logger2.debug("NewPhoneExeBaseActivity", "set mOperation service");
                this.moduleManager.attach(this.clientId, this.service);
            }
            this.moduleManager.abortTask();
        }
    }

    /**
     * Listens for SIM state changes and media mounts with simStateReceiver; onDestroy unregisters
     * it.
     */
    public final void registerSimReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        Intent intent = registerReceiver(this.simStateReceiver, intentFilter);
        if (null == intent)
            Logger2.error("NewPhoneExeBaseActivity", "regSimStateReceive fail result is null");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key; it is consumed and handled like the cancel button.
        if (keyCode == 4) {
            onCancelClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;
        if (item.getItemId() == android.R.id.home) {
            onCancelClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing sets isUiVisible to true and resuming sets it to false; refreshModuleUi and
        // onModuleRestoreDone read it before refreshing the notification module view.
        this.isUiVisible = true;
        if (!DataCache.getInstance().isCloneFinished()) {
            Logger2.info("NewPhoneExeBaseActivity", "life_cycle:onPause sendNotify");
            // A notification is sent when leaving the screen only while the clone is still
            // running.
            sendNotifyIfNeeded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.needScrollToBottom) {
            this.needScrollToBottom = false;
            scrollListToBottom();
        }
        this.isUiVisible = false;
        Logger2.info("NewPhoneExeBaseActivity", "life_cycle:onResume clearNotify");
        cancelNotifications();
        // The import task's CPU affinity is set again each time the screen resumes.
        if (this.transportTask != null)
            this.transportTask.setDftpCpuAffinity();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Logger2.verbose("NewPhoneExeBaseActivity", "onSaveInstanceState");
        // From here on the screen is treated as being recreated: the disconnect dialog is shown
        // again and onDestroy keeps the shared singletons.
        this.needShowDisconnect = true;
        // super.onSaveInstanceState runs only for a non-null bundle, while the recreating flag is
        // set in both cases.
        if (bundle != null) {
            bundle.putBoolean("needShowDissconect", true);
            bundle.putBoolean("isRecreate", true);
            super.onSaveInstanceState(bundle);
        }
        setReCreating(true);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        Logger2.verbose("NewPhoneExeBaseActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(bundle);
        // The flag is read back from "isRecreate" in the saved bundle, so it follows the saved
        // state and not whatever the static held.
        setReCreating(BundleUtils.getBoolean(bundle, "isRecreate"));
    }

    /**
     * Reuses one wait dialog for every call and only changes its message. It is not cancellable,
     * and show failures are logged instead of thrown.
     */
    public final void showProgressDialog(String message) {
        if (this.waitDialog == null)
            this.waitDialog = new HideNavigationProgressDialog(this);
        this.waitDialog.setMessage(message);
        this.waitDialog.setCancelable(false);
        // Entry type 1 hides the navigation bar on the dialog as well.
        if (this.entryType == 1)
            this.waitDialog.setHideNavigation(true);
        if (!isFinishing())
            try {
                this.waitDialog.show();
            } catch (InvalidParameterException invalidParameterException) {
                Logger2.error("NewPhoneExeBaseActivity", "showProgressDlg fail, InvalidParameterException");
            } catch (Exception exception) {
                Logger2.error("NewPhoneExeBaseActivity", "showProgressDlg fail");
            }
    }

    public final void onApkInstallEnd(ProgressModule progressModule, Message message) {
        // A null module is ignored.
        if (progressModule != null) {
            Logger2.infoArgs("NewPhoneExeBaseActivity", "apk install end: ", progressModule.getLogicName());
            // Records whether the installed package is 32-bit, read from the message bundle.
            progressModule.setIs32BitApp(BundleUtils.getBoolean(message.getData(), "key_is_32bit_app"));
            this.transInfoManager.setInstallResult(progressModule, true);
            SpaceCache.getInstance().addModuleToBuffer(progressModule);
            // Only modules with app data move on to install status 3 and state 11 here; for the
            // com.tencent.mm package the import flag and total size are also set, because its data
            // restore follows.
            if (progressModule.getAppDataSize() > 0L) {
                if ("com.tencent.mm".equals(progressModule.getLogicName())) {
                    this.isWechatImporting = true;
                    this.wechatTotalSize = progressModule.getRealSize() + progressModule.getDataSize();
                }
                progressModule.setAppInstallStatus(3);
                progressModule.setState(11);
                this.listAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void onApkInstallStart(ProgressModule progressModule) {
        if (progressModule != null) {
            // newApp is 0 when the package was already on this phone and 1 when the install adds
            // it.
            if (UiUtil.isPackageInstalled(this, progressModule.getLogicName())) {
                progressModule.setNewApp(0);
            } else {
                progressModule.setNewApp(1);
            }
            Logger2.debugArgs("NewPhoneExeBaseActivity", "apk install start: ", progressModule.getLogicName());
            progressModule.setState(11);
            progressModule.setAppInstallStatus(2);
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records a failed module. Non-media modules go into the fail list with code -3, while media
     * modules only collect their failed file paths for refreshMediaFailItems when the module ends.
     */
    public final void onModuleRestoreFail(Message message, ProgressModule progressModule) {
        if (progressModule != null) {
            Logger2.warnArgs("NewPhoneExeBaseActivity", "module restore fail: ", progressModule.getLogicName());
            // Error code 8 is applied only after a low-memory event.
            if (this.memoryLow)
                progressModule.setErrorCode(8);
            if ("com.tencent.mm".equals(progressModule.getLogicName())) {
                Logger2.info("NewPhoneExeBaseActivity", "wechat restore fail");
                setWechatRestoreResult(false);
            }
            // The grant-permission flag is cleared unless the permission check reports it as
            // ungranted; saveFailItemInfo adds to the fail list only while that flag is true.
            if (!PermissionUtils.isPermissionUngranted(progressModule.getType(), false))
                progressModule.setGrantPermission(false);
            progressModule.setNormal(false);
            if (!BackupObject.isMediaModule(progressModule.getLogicName())) {
                progressModule.setState(11);
                saveFailItemInfo(progressModule, -3);
            }
            // Failed paths come as one string, as a list or as both, and both are added.
            if (BackupObject.isMediaModuleExceptWechatRecord(progressModule.getLogicName()) && message != null && message.getData() != null) {
                if (message.getData().containsKey("key_media_fail_file_path"))
                    this.mediaFailFilePaths.add(message.getData().getString("key_media_fail_file_path"));
                if (message.getData().containsKey("key_media_fail_file_path_list"))
                    this.mediaFailFilePaths.addAll(message.getData().getStringArrayList("key_media_fail_file_path_list"));
            }
            // The list is redrawn only when the progress calculator reports that the module
            // changed.
            if (this.transInfoManager.updateModule(progressModule))
                this.listAdapter.notifyDataSetChanged();
            if (progressModule.isAppModule())
                BiTranUtil.reportAppRestoreFail(this, progressModule);
        }
    }

    public final void onModuleRestoreStart(ProgressModule progressModule) {
        Logger2.info("NewPhoneExeBaseActivity", "One module start restore.");
        // lastScrollTime holds the module's start time and is later passed to TimingLogger as the
        // module's start.
        if (progressModule == null)
            return;
        this.lastScrollTime = System.currentTimeMillis();
        TransferTimeRecorder.startCurrentModuleTime(progressModule.getLogicName());
        // The service-ready check is done once, for the first module that starts.
        if (!this.isSettingsRestored) {
            this.isTransportReady = ClickUtils.isServiceReady(this);
            this.isSettingsRestored = true;
        }
        if ("com.tencent.mm".equals(progressModule.getLogicName()) && UiUtil.isPackageInstalled(this, "com.tencent.mm")) {
            this.isWechatImporting = true;
            this.wechatTotalSize = progressModule.getRealSize() + progressModule.getDataSize();
        }
        // For non-media modules the completed count is reset and the state set to 14, except for
        // "sms" when the next module is "chatSms": then sms keeps its state. For example, sms
        // followed by contacts gets 14, while sms followed by chatSms does not.
        if (!BackupObject.isMediaModule(progressModule.getLogicName())) {
            Logger2.debugArgs("NewPhoneExeBaseActivity", "set normal to true: ", progressModule.getLogicName());
            ProgressModule nextModule = this.moduleManager.getNextModule(progressModule.getLogicName());
            if (nextModule != null) {
                if (!"sms".equals(progressModule.getLogicName()) || !nextModule.getLogicName().equals("chatSms"))
                    progressModule.setState(14);
            } else {
                progressModule.setState(14);
            }
            progressModule.setCompleted(0);
        } else {
            // Media modules instead restart the shared speed counter and take state 11 only when
            // their group is expanded.
            SpeedCounter.getInstance().setStartTime(this.lastScrollTime);
            if (this.listAdapter.isExpanded(progressModule.getLogicName()))
                progressModule.setState(11);
        }
        this.newPhoneModule = progressModule;
        // Scrolling to the running module happens only after all data has been received.
        if (allTransFinished)
            scrollToCurrentModule();
        // A new speed calculator replaces any earlier one stored under the same logic name.
        SpeedCalculator speedCalculator = new SpeedCalculator(progressModule.getLogicName());
        speedCalculator.setStartTime(System.currentTimeMillis());
        this.transInfoManager.putSpeedCalculator(progressModule.getLogicName(), speedCalculator);
        this.listAdapter.notifyDataSetChanged();
    }

    public final void onMediaRestoreProgress(Message message, ProgressModule progressModule) {
        // Without tar mode, arg1 is the absolute success count. In tar mode, arg2 of 0 means arg1
        // counts the other files, to which the tar count is added; an arg2 matching the module
        // type or a paired type means arg1 is a number of newly restored tar files.
        if (!DataCache.getInstance().isTarMode() && !DataCache.getInstance().isTarCompatMode()) {
            progressModule.setSuccess(message.arg1);
        } else {
            if (message.arg2 == 0) {
                // For example, with tarSuccess 40 and arg1 5, success becomes 45.
                progressModule.setSuccess(message.arg1 + progressModule.getTarSuccess());
            } else if (progressModule.getType() == message.arg2 || isMediaTypePair(progressModule.getType(), message.arg2)) {
                int count = message.arg1;
                progressModule.setTarSuccess(progressModule.getTarSuccess() + count);
                progressModule.setSuccess(count + progressModule.getSuccess());
            }
            if (message.getData() != null) {
                // A missing size counts as 0; the size is added to both the module and the shared
                // speed counter.
                long size = message.getData().getLong("SUCCESS_FILE_SIZE", 0L);
                progressModule.setRestoreSize(progressModule.getRestoreSize() + size);
                SpeedCounter.getInstance().addRestoreSize(size);
                if (message.getData().containsKey("key_media_file_path"))
                    this.mediaFilePaths.add(message.getData().getString("key_media_file_path"));
                if (message.getData().containsKey("key_media_file_path_list"))
                    this.mediaFilePaths.addAll(message.getData().getStringArrayList("key_media_file_path_list"));
                Logger2.debugArgs("NewPhoneExeBaseActivity", "module ", progressModule.getLogicName(), ", RestoreSize ", progressModule.getRestoreSize());
            }
        }
        if (this.listAdapter.isExpanded(progressModule.getLogicName())) {
            progressModule.setState(11);
            // The list is redrawn only when arg1 is a multiple of 10, so an expanded group is
            // refreshed at most on every tenth count.
            if (message.arg1 % 10 == 0)
                this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same counting rules as onMediaRestoreProgress, except that only the exact module type counts
     * as a tar update and the reported size is added to the module's restored size.
     */
    public final void onAppRestoreProgress(Message message, ProgressModule progressModule) {
        if (!DataCache.getInstance().isTarMode() && !DataCache.getInstance().isTarCompatMode()) {
            progressModule.setSuccess(message.arg1);
        } else {
            if (message.arg2 == 0) {
                progressModule.setSuccess(message.arg1 + progressModule.getTarSuccess());
            } else if (progressModule.getType() == message.arg2) {
                int count = message.arg1;
                progressModule.setTarSuccess(progressModule.getTarSuccess() + count);
                progressModule.setSuccess(count + progressModule.getSuccess());
            }
            if (message.getData() != null) {
                // The new size is the reported size plus the size already restored.
                long size = message.getData().getLong("SUCCESS_FILE_SIZE", 0L) + progressModule.getRestoreSize();
                long realSize = progressModule.getRealSize();
                // The restored size never goes beyond the real size of the module
                if (size > realSize)
                    size = realSize;
                progressModule.setRestoreSize(size);
                SpeedCounter.getInstance().addRestoreSize(size);
                Logger2.debugArgs("NewPhoneExeBaseActivity", "module ", progressModule.getLogicName(), ", RestoreSize ", progressModule.getRestoreSize());
            }
        }
        if (this.listAdapter.isExpanded(progressModule.getLogicName())) {
            progressModule.setState(11);
            if (message.arg1 % 10 == 0)
                this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pushes the module to the progress calculator, and only when it reports a change and all data
     * has arrived does it refresh the progress, the speed, the notification view (while
     * isUiVisible is set) and the list.
     */
    public final void refreshModuleUi(ProgressModule progressModule) {
        boolean refreshed = this.transInfoManager.updateModule(progressModule);
        Logger2.debugArgs("NewPhoneExeBaseActivity", "module:", progressModule.getLogicName(), "restore success is refresh:", refreshed);
        if (refreshed && allTransFinished) {
            updateProgress(this.transInfoManager.getProgress(false), this.transInfoManager.getReceivedSize());
            refreshSpeedInfo(this.transInfoManager.getSpeed(), this.transInfoManager.getRemainTime());
            if (this.isUiVisible && !DataCache.getInstance().isWifiOnly())
                refreshModule(false);
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The number to add to a module's success count: for a record module whose type equals arg2 it
     * is arg1; otherwise it is delta_restore_success_num from the bundle when present, and 1 by
     * default. For example, arg1 7 with a matching type adds 7, and a bundle delta of 3 adds 3.
     */
    public final int getModuleSuccessCount(Message message, ProgressModule progressModule) {
        if (BackupObject.isRecordModule(progressModule.getLogicName()) && message.arg2 == progressModule.getType())
            return message.arg1;
        if (message.getData() != null && message.getData().containsKey("delta_restore_success_num"))
            return message.getData().getInt("delta_restore_success_num");
        return 1;
    }

    public final void onRestoreProgress(Message message, ProgressModule progressModule) {
        // The log limiter decides, from arg1 and arg2, whether this high-frequency message is
        // logged.
        if (LogLimiter.getInstance().shouldLog(message.arg1, message.arg2))
            Logger2.infoArgs("NewPhoneExeBaseActivity", "recv service msg: ", message.what, " ,arg1: ", message.arg1, " ,arg2: ", message.arg2);
        // Null modules and modules the backup settings ignore get no progress at all.
        if (progressModule != null && !BackupUtils.isModuleIgnored(this, progressModule.getLogicName())) {
            // App restore modules, media modules (including "galleryData") and all other modules
            // each have their own counting path.
            if (DataCache.getInstance().isAppRestoreModule(progressModule.getLogicName())) {
                onAppRestoreProgress(message, progressModule);
            } else if (!BackupObject.isMediaModule(progressModule.getLogicName()) && !"galleryData".equals(progressModule.getLogicName())) {
                progressModule.setState(11);
                // Modules with arg2 set that appear in the shown-system list are only logged, and
                // "sms" never counts here; every other module adds the count from
                // getModuleSuccessCount.
                if (BackupObject.isShowTransSysModule(progressModule.getLogicName()) && message.arg2 != 0) {
                    Logger2.debugArgs("NewPhoneExeBaseActivity", progressModule.getLogicName(), " restore ", message.arg1);
                } else if (!"sms".equals(progressModule.getLogicName())) {
                    progressModule.addSuccess(getModuleSuccessCount(message, progressModule));
                }
            } else {
                onMediaRestoreProgress(message, progressModule);
            }
            // For type 507 the speed timer restarts when completed is 1, and the data sizes come
            // from the bundle. When arg1 equals arg2 the current size is set to the total, so the
            // module shows full.
            if (progressModule.getType() == 507) {
                if (progressModule.getCompleted() == 1) {
                    SpeedCalculator speedCalculator = (SpeedCalculator) this.transInfoManager.getSpeedMap().get(progressModule.getLogicName());
                    if (speedCalculator != null)
                        speedCalculator.setStartTime(System.currentTimeMillis());
                }
                if (message.getData() != null) {
                    progressModule.setRealAppDataCurSize(message.getData().getLong("current_restore"));
                    progressModule.setRealAppDataTotalSize(message.getData().getLong("totalsize"));
                    Logger2.debugArgs("NewPhoneExeBaseActivity", progressModule.getLogicName(), " set restore size ", progressModule.getRealAppDataCurSize(), " / ", progressModule.getRealAppDataTotalSize());
                    if (message.arg1 == message.arg2) {
                        progressModule.setRealAppDataCurSize(progressModule.getRealAppDataTotalSize());
                        Logger2.infoArgs("NewPhoneExeBaseActivity", progressModule.getLogicName(), " restore finish, set restore size ", progressModule.getRealAppDataCurSize(), " / ", progressModule.getRealAppDataTotalSize());
                    }
                }
            }
            refreshModuleUi(progressModule);
        }
    }

    /**
     * Marks the module as in progress. For type 507 it also sets install status 1, stores the
     * current and total decrypt counts when the bundle has both, and redraws the list.
     */
    public final void onAppDecryptProgress(ProgressModule progressModule, Message message) {
        if (progressModule == null)
            return;
        progressModule.setState(11);
        if (progressModule.getType() == 507) {
            progressModule.setAppInstallStatus(1);
            if (message.getData() != null) {
                Bundle bundle = message.getData();
                if (bundle != null && bundle.containsKey("current") && bundle.containsKey("totalsize")) {
                    long current = BundleUtils.getLong(bundle, "current");
                    long total = BundleUtils.getLong(bundle, "totalsize");
                    progressModule.setDecryptCurNum(current);
                    progressModule.setDecryptTotalNum(total);
                }
            }
            this.listAdapter.notifyDataSetChanged();
        }
    }

    public final void onModuleRestoreDone(ProgressModule progressModule) {
        // A null module is logged and ignored, so a done message with no matching module changes
        // nothing.
        if (progressModule == null) {
            Logger2.error("NewPhoneExeBaseActivity", "procCommonMsgOneModuleRestoreDone progressInfo is null");
            return;
        }
        Logger2.infoArgs("NewPhoneExeBaseActivity", "procCommonMsgOneModuleRestoreDone ", progressModule.getLogicName());
        refreshModuleUi(progressModule);
        finishWechatProgress(progressModule);
        // A media module with files still pending only records its counts and checks for the next
        // module. The full completion path below is skipped for it.
        if (this.moduleManager.isMediaUnfinished(progressModule)) {
            Logger2.info("NewPhoneExeBaseActivity", String.format(Locale.ENGLISH, "%1$s restore done: %2$d / %3$d", progressModule.getLogicName(), Integer.valueOf(progressModule.getCompleted()), Integer.valueOf(progressModule.getTotal())));
            int smallFileCount = progressModule.getTarSuccess();
            // Counts that are not tar files: a success of 120 with a tarSuccess of 80 gives 40
            // other files and 80 tar files.
            int bigFileCount = progressModule.getSuccess() - smallFileCount;
            Logger2.infoArgs("NewPhoneExeBaseActivity", "smallFileCout = ", smallFileCount, ";bigFileCount = ", bigFileCount);
            this.moduleManager.updateMediaCount(progressModule.getLogicName(), bigFileCount, smallFileCount);
            checkModuleFinished(progressModule);
            TimingLogger.recordModuleEnd(progressModule.getLogicName(), this.lastScrollTime, System.currentTimeMillis());
        } else {
            // The completion path in order: the success broadcast, the com.tencent.mm result, done
            // state 12, media count clamping and fail items, then marking the module done,
            // reporting its state and finishing it in the progress calculator.
            sendCloneSuccessBroadcast(progressModule);
            handleWechatRestoreResult(progressModule);
            progressModule.setState(12);
            handleMediaModuleResult(progressModule);
            // Shown-system modules get one extra success when they ended normally.
            if (BackupObject.isShowTransSysModule(progressModule.getLogicName()) && progressModule.isNormal())
                progressModule.addSuccess();
            Logger2.infoArgs("NewPhoneExeBaseActivity", "module restore complete, module name: ", progressModule.getLogicName(), ",restore total num: ", progressModule.getTotal(), ",restore success num : ", progressModule.getSuccess());
            this.moduleManager.markModuleDone(progressModule.getLogicName());
            this.moduleManager.reportModuleState(DataCache.getInstance().isResumeSupported(), DataCache.getInstance().isBackupEnabled(), progressModule.isNormal(), progressModule.getLogicName());
            this.transInfoManager.finishModule(progressModule);
            if (allTransFinished) {
                updateProgress(this.transInfoManager.getProgress(false), this.transInfoManager.getReceivedSize());
                refreshSpeedInfo(this.transInfoManager.getSpeed(), this.transInfoManager.getRemainTime());
                if (this.isUiVisible && !DataCache.getInstance().isWifiOnly())
                    refreshModule(true);
            }
            // If no next module was started, the first module already in state 11 becomes the
            // current one.
            if (!checkModuleFinished(progressModule))
                selectNextRestoringModule();
            this.listAdapter.notifyDataSetChanged();
            reportModuleResult(progressModule);
        }
    }

    public final void finishWechatProgress(ProgressModule progressModule) {
        if (progressModule == null)
            return;
        // Shows the import tip at 100 percent, then one second later hides it on the UI thread and
        // stops the once-a-second refresh timer.
        if ("com.tencent.mm".equals(progressModule.getLogicName())) {
            this.isWechatImporting = false;
            this.wechatProgress = 100.0F;
            String text = getString(StringResources.clone_wechat) + LocaleUtils.formatPercent(Math.round(this.wechatProgress));
            this.wechatImportTip.setText(getString(StringResources.clone_preparing, text));
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    NewPhoneExecuteActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NewPhoneExecuteActivity.this.wechatImportTip.setVisibility(View.GONE);
                        }
                    });
                    // Cancels this timer task; the refresh timer is cancelled as well and set to
                    // null, so onInitViews's progress refresh ends with this module.
                    cancel();
                    Timer timer = NewPhoneExecuteActivity.this.refreshTimer;
                    if (timer != null) {
                        timer.cancel();
                        NewPhoneExecuteActivity.this.refreshTimer = null;
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Removes the module from the restore operation and drops its cached data; checkModuleFinished
     * calls this before deciding what runs next.
     */
    public final void finishModuleRestore(ProgressModule progressModule) {
        this.moduleManager.removeModule(progressModule);
        this.moduleManager.clearModuleCache(progressModule.getLogicName());
    }

    public final void reportModuleResult(ProgressModule progressModule) {
        // Reports the module's timing and result: media modules record an end time and step,
        // others a single record with their restored size.
        markCheckTime(progressModule);
        TransferTimeRecorder.reportCurrentModuleTime(getApplicationContext(), progressModule.getLogicName());
        BiTranUtil.reportModuleTransProgress(getApplicationContext(), progressModule);
        if (BackupObject.isMediaModule(progressModule.getLogicName())) {
            TimingLogger.recordModuleEnd(progressModule.getLogicName(), this.lastScrollTime, System.currentTimeMillis());
            TimingLogger.recordModuleStep(progressModule.getLogicName(), 1, BackupAppManager.getInstance().getApplication());
        } else {
            TimingLogger.recordModuleTime(progressModule.getLogicName(), 1, this.lastScrollTime, System.currentTimeMillis(), progressModule.getRestoreSize());
        }
    }

    /**
     * Types 500 to 506 each send their own trace event with the module's result. Types 524 and 525
     * send a progress report instead, and any other type sends nothing.
     */
    public final void markCheckTime(ProgressModule progressModule) {
        int type = progressModule.getType();
        if (type != 524 && type != 525) {
            switch (type) {
                case 500:
                    TraceReporter.reportEvent117(this, progressModule.getBiResult());
                    break;
                case 501:
                    TraceReporter.reportEvent118(this, progressModule.getBiResult());
                    break;
                case 502:
                    TraceReporter.reportEvent119(this, progressModule.getBiResult());
                    break;
                case 503:
                    TraceReporter.reportEvent123(this, progressModule.getBiResult());
                    break;
                case 504:
                    TraceReporter.reportEvent124(this, progressModule.getBiResult());
                    break;
                case 505:
                    TraceReporter.reportEvent125(this, progressModule.getBiResult());
                    break;
                case 506:
                    TraceReporter.reportEvent120(this, progressModule.getBiResult());
                    break;
                default:
                    break;
            }
        } else {
            BiTranUtil.reportModuleTransProgress(this, progressModule);
        }
    }

    /**
     * Returns whether a following module was started. Deferred transfer infos are replayed only
     * once all data has arrived and the operation is ready for them, and onTransCompleted runs
     * only when the operation reports that every restore is done.
     */
    public final boolean checkModuleFinished(ProgressModule progressModule) {
        finishModuleRestore(progressModule);
        if (allTransFinished && this.moduleManager.isReadyForDeferred() && !this.deferredInfos.isEmpty()) {
            for (CloneProtDataDefine.OneFileTransfedInfo oneFileTransfedInfo : this.deferredInfos)
                this.moduleManager.onFileTransferred(oneFileTransfedInfo);
            this.deferredInfos.clear();
        }
        boolean bool;
        if (!this.moduleManager.isAllRestoreDone()) {
            // Media restore modules hand over to the next media module, all others to the next
            // module in order.
            if (BackupObject.isMediaRestoreModule(progressModule.getLogicName())) {
                bool = this.moduleManager.startNextMediaModule();
            } else {
                bool = this.moduleManager.startNextModule();
            }
        } else {
            bool = false;
        }
        if (this.moduleManager.isAllRestoreDone())
            onTransCompleted();
        return bool;
    }

    public final void onTransCompleted() {
        // This does nothing until allTransFinished is already set. While deferred infos remain,
        // it returns before any stats or UI change.
        if (allTransFinished) {
            Logger2.info("NewPhoneExeBaseActivity", "transCompleted and restore finished");
            PerformanceLogUtil.recordTiming("restore", "End");
            PerformanceLogUtil.recordTiming("totalTime", "End");
            // Any deferred info left means the restore is still running, so only the timing
            // records above are written.
            if (!this.deferredInfos.isEmpty()) {
                Logger2.info("NewPhoneExeBaseActivity", "waitToRestoreWifiInfoModule not null");
                return;
            }
            long costTime = System.currentTimeMillis() - DataCache.getInstance().getStartTime();
            NamedPrefs namedPrefs = new NamedPrefs("deviceInfo");
            // The received total is stored only when none has been recorded yet, as the used
            // storage now minus the baseline taken in onCreate.
            if (namedPrefs.getLong("total_size") == 0L)
                namedPrefs.putLong("total_size", getUsedStorageSize() - SpaceCache.getInstance().getTransferBeginSize());
            // Import time is the total time less the stored transfer time: for example, 300000 ms
            // total with 180000 ms of transfer gives 120000 ms.
            namedPrefs.putLong("import_time", costTime - namedPrefs.getLong("trans_time"));
            // The finish time is reported only when no transport stop is running.
            if (!this.isStopTransportRunning)
                BiTranUtil.reportCloneFinishTime(this, costTime, TimingLogger.formatSize(this.moduleManager.getTotalRealSize()));
            if (this.scheduler != null && !this.scheduler.isShutdown())
                this.scheduler.shutdownNow();
            allTransFinished = true;
            // The finish UI, the finish menu and then the report page, in that order.
            refreshFinishUi();
            updateFinishState();
            Logger2.info("NewPhoneExeBaseActivity", "restore finish openNewReportPage");
            openReportPageIfDone();
        }
    }

    public final void sendCloneSuccessBroadcast(ProgressModule progressModule) {
        Context context = getApplicationContext();
        // Sent only for the module named "HWlanucher", and only when the platform API level is
        // above 29; receivers need the named permission.
        if ("HWlanucher".equals(progressModule.getLogicName()) && VersionUtils.getEmuiApiLevel(context) > 29) {
            Intent intent = new Intent();
            intent.setAction("com.huawei.android.hwouc.HW_NEW_SYSTEM_UPDATE");
            intent.setPackage("com.android.settings");
            intent.putExtra("cloneSuccess", 1);
            sendBroadcast(intent, "com.huawei.android.hwouc.permission.HWOUC_UPDATE");
        }
    }

    public final void handleWechatRestoreResult(ProgressModule progressModule) {
        // A normal restore stores a success flag. The restore operation is told in both cases, and
        // a failure has already been stored by onModuleRestoreFail.
        if ("com.tencent.mm".equals(progressModule.getLogicName())) {
            if (progressModule.isNormal()) {
                Logger2.info("NewPhoneExeBaseActivity", "wechat restore success");
                setWechatRestoreResult(true);
            }
            this.moduleManager.onWechatRestored();
        }
    }

    /**
     * Picks the name for the fail list: the app name for type 507 and the display string
     * otherwise, or an empty name when the string resource is missing.
     */
    public final void saveFailItemInfo(ProgressModule progressModule, int errorCode) {
        if (progressModule == null) {
            Logger2.error("NewPhoneExeBaseActivity", "saveFailItemInfo moduleInfo is null");
            return;
        }
        String str;
        if (progressModule.getType() == 507) {
            str = progressModule.getAppName();
        } else {
            try {
                str = getString(progressModule.getDisplayNameStrId());
            } catch (Resources.NotFoundException notFoundException) {
                Logger2.warn("NewPhoneExeBaseActivity", " NotFoundException", notFoundException.getMessage());
                str = "";
            }
        }
        // Media modules and modules without granted permission keep their current normal flag.
        if (!BackupObject.isMediaModule(progressModule.getLogicName()) && progressModule.isGrantPermission())
            progressModule.setNormal(handleModuleResult(progressModule, str, errorCode));
    }

    /**
     * Returns true when the module counts as normal despite the failure. A type 507 module with
     * grey display type 7 always does, and a module in the must-succeed set does when resume is
     * not supported, after which it is removed from the break-transfer list. Any other module is
     * added to the fail list and gets false.
     */
    public final boolean handleModuleResult(ProgressModule progressModule, String appName, int errorCode) {
        if (progressModule.getType() == 507 && progressModule.getGreyDisplayAppType() == 7)
            return true;
        if (!DataCache.getInstance().isResumeSupported() && BackupConstant.BackupObject.getNeedSuccessModuleSet().contains(progressModule.getLogicName())) {
            BreakTransManager.getInstance().removeItem(progressModule.getLogicName());
            return true;
        }
        FailListCache.getInstance().addFailItem(progressModule.getLogicName(), appName, errorCode);
        return false;
    }

    /**
     * Says whether a message type belongs to a combined media module: 524 takes 503, 508 and 505,
     * and 525 takes 512 and 514. For example, (524, 508) is true and (525, 503) is false.
     */
    public final boolean isMediaTypePair(int moduleType, int messageType) {
        return ((moduleType == 524 && (messageType == 503 || messageType == 508 || messageType == 505)) || (moduleType == 525 && (messageType == 512 || messageType == 514)));
    }

    public final void setWechatRestoreResult(boolean success) {
        if (this.configStore != null)
            this.configStore.putBoolean("isWechatRestoreSuccess", success);
    }

    /**
     * Scrolls smoothly to the bottom over 2 seconds, then after 4 seconds back to the top over 1.5
     * seconds; the delayed step runs through messageHandler, so onDestroy's removal of callbacks
     * drops it.
     */
    public final void scrollListToBottom() {
        this.expandableListView.post(new Runnable() {
            @Override
            public void run() {
                ExpandableListView view = NewPhoneExecuteActivity.this.expandableListView;
                view.smoothScrollToPositionFromTop(view.getBottom(), 0, 2000);
            }
        });
        this.messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewPhoneExecuteActivity.this.expandableListView.post(new Runnable() {
                    @Override
                    public void run() {
                        NewPhoneExecuteActivity.this.expandableListView.smoothScrollToPositionFromTop(0, 0, 1500);
                    }
                });
            }
        }, 4000L);
    }

    @Override
    public void onExeResult(Message message) {
        // A null message is ignored.
        if (message == null)
            return;
        dispatchServiceMessage(message);
    }

    public final void dispatchServiceMessage(Message message) {
        // The matching module may be null; each handler below checks for null on its own.
        ProgressModule progressModule = this.moduleManager.findModuleByMessage(message);
        int what = message.what;
        // Messages 1 and 71 come most often and are not logged here; onRestoreProgress uses its
        // own log limiter.
        if (what != 1 && what != 71)
            Logger2.infoArgs("NewPhoneExeBaseActivity", "recv service msg: ", what, " ,arg1: ", message.arg1, " ,arg2: ", message.arg2);
        switch (message.what) {
            case 1:
                onRestoreProgress(message, progressModule);
                break;
            case 3:
                onModuleRestoreDone(progressModule);
                break;
            case 7:
                onModuleFailed(progressModule);
                break;
            case 9:
                onModuleStorageError(progressModule);
                break;
            case 11:
                onStorageError(progressModule);
                break;
            case 27:
                onModuleError(message, progressModule);
                break;
            case 29:
                onModuleRestoreStart(progressModule);
                break;
            case 24:
                onApkInstallStart(progressModule);
                break;
            case 25:
                onApkInstallEnd(progressModule, message);
                break;
            case 13:
                onModuleRestoreFail(message, progressModule);
                break;
            case 71:
                onAppDecryptProgress(progressModule, message);
                break;
            case 1067:
                onBackupFileMissing(progressModule);
                break;
            default:
                break;
        }
    }

    /**
     * Error code 7 is saved with the module as a failed item, and the list is redrawn even for a
     * null module.
     */
    public final void onModuleFailed(ProgressModule progressModule) {
        if (progressModule != null) {
            progressModule.setNormal(false);
            progressModule.setErrorCode(7);
            saveFailItemInfo(progressModule, progressModule.getErrorCode());
        }
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the module's existing error code and shows dialog 8, which onButtonClick answers by
     * stopping the transport task.
     */
    public final void onStorageError(ProgressModule progressModule) {
        if (progressModule != null) {
            progressModule.setNormal(false);
            saveFailItemInfo(progressModule, progressModule.getErrorCode());
        }
        DialogHelper.showMessageDialog(this, "", getStringById(StringResources.read_storage_error), this, 8, 1, false, false);
    }

    /**
     * The same as onModuleFailed, with error code 9.
     */
    public final void onModuleStorageError(ProgressModule progressModule) {
        if (progressModule != null) {
            progressModule.setNormal(false);
            progressModule.setErrorCode(9);
            saveFailItemInfo(progressModule, progressModule.getErrorCode());
        }
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the module's data as damaged with error code 1067. The list is not redrawn here.
     */
    public final void onBackupFileMissing(ProgressModule progressModule) {
        Logger2.info("NewPhoneExeBaseActivity", "Process backup file not exist.");
        if (progressModule != null) {
            progressModule.setDataDamaged(true);
            progressModule.setErrorCode(1067);
            progressModule.setNormal(false);
            saveFailItemInfo(progressModule, progressModule.getErrorCode());
        }
    }

    /**
     * The install is recorded as failed, and arg1 becomes both the module's error code and the
     * fail-list code.
     */
    public final void onModuleError(Message message, ProgressModule progressModule) {
        if (progressModule != null) {
            this.transInfoManager.setInstallResult(progressModule, false);
            progressModule.setNormal(false);
            progressModule.setErrorCode(message.arg1);
            saveFailItemInfo(progressModule, message.arg1);
        }
        this.listAdapter.notifyDataSetChanged();
    }

    public final void onWifiClosed() {
        Logger2.infoArgs("NewPhoneExeBaseActivity", "procCloseWifiFinish, isServiceAbortDone is: ", this.isServiceAbortDone);
        this.closeWifiFinished = true;
        // If the service abort is already done, the wait dialog closes now. Otherwise, while the
        // restore or import is still running, a 20-second fallback completes the abort, unless the
        // screen is destroyed by then.
        if (this.waitDialog != null && this.isServiceAbortDone) {
            this.waitDialog.dismiss();
        } else if (this.waitDialog != null && (!allTransFinished || (this.transportTask != null && this.transportTask.isImporting()))) {
            // Finishes the abort ourselves if the service does not report it in time
            this.messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.info("NewPhoneExeBaseActivity", "procCloseWifiFinish dismissProDialog onServiceAbort");
                    if (!NewPhoneExeBaseActivity.isDestroyed) {
                        NewPhoneExecuteActivity.onServiceAbortDoneStatic(NewPhoneExecuteActivity.this);
                    } else {
                        Logger2.verbose("NewPhoneExeBaseActivity", "isDestroy");
                    }
                }
            }, 20000L);
        }
        // The close thread has finished, so its reference is dropped.
        this.closeThread = null;
        // A user exit goes on to the finish UI, or to the report page for entry type 1 or a finish
        // state of -1; otherwise the restore operation is told whether Wi-Fi recovered.
        if (this.isUserExit) {
            if (this.entryType != 1 && this.finishState != -1) {
                refreshFinishUi();
            } else {
                Logger2.info("NewPhoneExeBaseActivity", "close Wifi Finish openNewReportPage");
                openReportPageIfDone();
            }
        } else {
            this.moduleManager.setWifiRecovered(this.closeWifiFinished);
        }
    }

    @Override
    public void onServiceBindHook() {
        // The weak listener, the restore operation and this view are passed to the client manager
        // before super runs, so the base bind code finds them set.
        this.progressManager = new WeakExeListener(this);
        MessageDispatcher manager = this.clientManager;
        if (manager != null) {
            manager.setService(this.moduleManager);
            this.clientManager.setCallback(this.progressManager);
            this.clientManager.setView(this);
        }
        super.onServiceBindHook();
    }

    @Override
    public void clearRegisterListener() {
        // registerListener only forwards to serviceBindListener, which clears itself after the
        // first successful attach, so later registrations do nothing.
        this.serviceBindListener = new ServiceBindListener();
        this.registerListener = () -> {
            if (this.serviceBindListener != null) {
                this.serviceBindListener.onBindSucceed();
            }
        };
    }

    /**
     * Bytes in use on the data partition, the base the received size is measured from.
     */
    public final long getUsedStorageSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Total minus available bytes: 128 GB total with 50 GB free gives 78 GB in use.
        return statFs.getTotalBytes() - statFs.getAvailableBytes();
    }

    public final void refreshSpeedInfo(double speed, long remainTime) {
        // The speed is cut to a whole number before it is shown, so 3.9 becomes 3.
        updateSpeedText((long) speed);
        refreshUploadState(remainTime);
    }

    /**
     * Scrolls the list to the module being restored, unless the user has scrolled it recently.
     */
    public final void scrollToCurrentModule() {
        // Nothing happens before a module is running or before the list exists.
        if (this.newPhoneModule == null || this.listAdapter == null || this.expandableListView == null) {
            return;
        }
        // A flat list position built from three indexes, each shifted by one: group 2, offset 3
        // and module index 4 give 3 + 4 + 5 = 12.
        int position = this.listAdapter.getGroupIndexByType(this.newPhoneModule.getType()) + 1
            + (this.listAdapter.getFlatOffset(this.newPhoneModule.getType(), this.expandableListView) + 1)
            + this.listAdapter.getModuleIndex(this.newPhoneModule, this.expandableListView) + 1;
        // The list scrolls only while autoScroll is on.
        if (position > -1 && this.autoScroll) {
            this.expandableListView.smoothScrollToPosition(position);
        }
    }

    /**
     * After the restore has ended, the cancel controls give way to the finish menu.
     */
    public final void updateFinishState() {
        if (this.cancelButton != null) {
            this.cancelButton.setVisibility(View.GONE);
        }
        if (this.doNotLeaveLayout != null) {
            this.doNotLeaveLayout.setVisibility(View.GONE);
        }
        if (this.exeMenuItem != null && this.okMenuItem != null) {
            this.exeMenuItem.setVisibility(View.GONE);
            this.okMenuItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the abort: the list shows as cancelled, every module not in done state 12 is marked
     * abnormal, and the wait dialog closes only if Wi-Fi is already closed.
     */
    public final void onServiceAbortDone() {
        this.isServiceAbortDone = true;
        this.listAdapter.setCanceled(true);
        if (this.waitDialog != null && this.closeWifiFinished)
            this.waitDialog.dismiss();
        for (ProgressModule progressModule : this.moduleManager.getProgressModules()) {
            if (progressModule.getState() != 12)
                progressModule.setNormal(false);
        }
        if (this.refuseReceive) {
            BackupAppManager.getInstance().finishOtherActivities();
        } else {
            refreshFinishUi();
        }
    }

    /**
     * Picks the first module in list order that is in state 11 and scrolls to it; with none, the
     * current module stays as it was.
     */
    public final void selectNextRestoringModule() {
        for (ProgressModule progressModule : this.moduleManager.getProgressModules()) {
            if (progressModule.getState() == 11) {
                this.newPhoneModule = progressModule;
                scrollToCurrentModule();
                break;
            }
        }
    }

    /**
     * The import tip and the four transfer texts are shown in turn: this method and
     * showCloneLayout each show one side and hide the other.
     */
    public final void showImportLayout() {
        this.tipText.setVisibility(View.VISIBLE);
        this.dataText.setVisibility(View.GONE);
        this.remainTimeText.setVisibility(View.GONE);
        this.speedText.setVisibility(View.GONE);
        this.stateText.setVisibility(View.GONE);
    }

    public final void showCloneLayout() {
        this.tipText.setVisibility(View.GONE);
        this.dataText.setVisibility(View.VISIBLE);
        this.remainTimeText.setVisibility(View.VISIBLE);
        this.speedText.setVisibility(View.VISIBLE);
        this.stateText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;
        int id = view.getId();
        // The platform "icon1" id and left_icon both act as the cancel button.
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") || id == ResourceIds.left_icon) {
            onCancelClick();
        } else if (id == ResourceIds.exe_menu) {
            Logger2.info("NewPhoneExeBaseActivity", "behavior:onClick exe_menu");
            showExitConfirmDialog();
        } else if (id == ResourceIds.ok_menu) {
            Logger2.debug("NewPhoneExeBaseActivity", "onClick ok_menu");
            onOkMenuClick();
        } else if (id == ResourceIds.btn_cancel) {
            Logger2.info("NewPhoneExeBaseActivity", "behavior:onClick btn_cancel");
            onCancelClick();
        } else {
            Logger2.debug("NewPhoneExeBaseActivity", "not care");
        }
    }

    @Override
    public void onMemoryDisable(Message message) {
        // Failures while aborting are only logged, so a low-memory event never ends with an
        // exception here.
        try {
            this.moduleManager.abortTask();
        } catch (InvalidParameterException invalidParameterException) {
            Logger2.error("NewPhoneExeBaseActivity", "operation.abortDoing, InvalidParameterException");
        } catch (Exception exception) {
            Logger2.error("NewPhoneExeBaseActivity", "operation.abortDoing");
        }
    }

    public final void onCancelClick() {
        // After the clone has finished, cancelling leaves at once; during the transfer it asks for
        // confirmation first.
        if (DataCache.getInstance().isCloneFinished()) {
            cancelOperationCallback();
        } else {
            showExitConfirmDialog();
        }
    }

    public final void onOkMenuClick() {
        // The OK menu clears the aborted flag before the same exit path as cancel.
        DataCache.getInstance().setTransferAborted(false);
        cancelOperationCallback();
    }

    public final void showExitConfirmDialog() {
        Logger2.info("NewPhoneExeBaseActivity", "showExitConfirmDialog");
        this.exitDialog = new HideNavigationAlertDialog(this);
        ExitConfirmListener exitConfirmListener = new ExitConfirmListener(this);
        String str = getResources().getString(StringResources.cancel_alart_tips);
        // The import-specific warning replaces the general text while a module is running.
        if (this.isModuleRunning)
            str = getResources().getString(StringResources.clone_dialog_cancel_import_device);
        // From Android P on, the message is set directly; older versions get a custom text view.
        if (UiUtil.isAndroidPOrLater()) {
            this.exitDialog.setMessage(str);
        } else {
            View view = UiUtil.createTextDialogView(this, str);
            this.exitDialog.setView(view);
        }
        String okText = getResources().getString(StringResources.btn_ok);
        String cancelText = getResources().getString(StringResources.cancel);
        this.exitDialog.setPositiveButton(okText, exitConfirmListener);
        this.exitDialog.setNegativeButton(cancelText, exitConfirmListener);
        this.exitDialog.onFlagChanged(this.entryType);
        // Flag 8 (not focusable) is added before the dialog shows and cleared after the bottom UI
        // menu is hidden, so the window is not focusable while it appears.
        if (ViewUtil.isOobeActivityEnabled(this) && this.exitDialog.getWindow() != null)
            this.exitDialog.getWindow().addFlags(8);
        this.exitDialog.show();
        if (ViewUtil.isOobeActivityEnabled(this)) {
            ViewUtil.hideBottomUiMenu(this.exitDialog.getWindow());
            this.exitDialog.getWindow().clearFlags(8);
        }
    }

    @Override
    public void onThermalHigh(int level) {
        Logger2.info("NewPhoneExeBaseActivity", "new phone trans onThermalHigh callback");
        // The thermal level becomes the transfer mode, is sent to the old phone, and message 2320
        // is posted to messageHandler.
        DataCache.getInstance().setTransferMode(level);
        CloneProtNewPhoneAgent.getInstance().sendNewPhoneThermalLevel(level);
        this.messageHandler.sendEmptyMessage(2320);
    }

    @Override
    public void onMemoryLow(Message message) {
        if (this.moduleManager == null) {
            Logger2.error("NewPhoneExeBaseActivity", "onMemoryLow operation is null");
            return;
        }
        // The matching module is marked abnormal and the transport is stopped on every call, while
        // the dialog appears only once.
        ProgressModule progressModule = this.moduleManager.findModuleByMessage(message);
        if (progressModule != null)
            progressModule.setNormal(false);
        stopTransportTask();
        if (this.memoryLowDialog != null && (this.memoryLowDialog.isShowing() || this.memoryLow))
            return;
        // Other open dialogs are closed before the low-memory dialog, whose id 212 is handled in
        // onButtonClick.
        DialogHelper.dismissDialog(this);
        this.memoryLowDialog = DialogHelper.showMessageDialog(this, "", UiUtil.getNoMemoryMessage(message.arg1), this, 212, 1, false, false);
        this.memoryLow = true;
    }

    public final void stopSimReceiver() {
        SimStateReceiver receiver = this.simStateReceiver;
        if (receiver != null)
            receiver.dismissDialog();
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        Logger2.debugArgs("NewPhoneExeBaseActivity", "proc Dialog, id: ", dialogId);
        // Dialogs 8 and 212 stop the transport task on any button. Dialog 210 aborts the restore,
        // sets the result and finishes the other activities. Dialogs 509 and 508 act only on the
        // positive button (-1), dialog 505 only on the negative button (-2), and dialog 539 closes
        // the temperature dialog.
        switch (dialogId) {
            case 1001:
                onCancelConfirmed(which);
                break;
            case 8:
            case 212:
                DialogHelper.dismissDialog(this);
                stopTransportTask();
                break;
            case 210:
                DialogHelper.dismissDialog(this);
                this.moduleManager.abortTask();
                setResult(-1, this.resultIntent);
                BackupAppManager.getInstance().finishOtherActivities();
                break;
            case 509:
                if (which != -1)
                    break;
                cancelOperationCallback();
                break;
            case 508:
                if (which == -1)
                    stopTransportTask();
                break;
            case 505:
                if (which == -2)
                    stopTransportTask();
                break;
            case 539:
                Logger2.error("NewPhoneExeBaseActivity", "new phone click dialog");
                this.dialogFlag = true;
                if (this.temperatureDialog != null)
                    this.temperatureDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * A user exit. While reconnecting, it marks the transport as stopped and goes to the finish UI
     * or the report page; otherwise it shows the progress dialog and starts the closing flow.
     */
    public final void cancelOperationCallback() {
        this.isUserExit = true;
        if (this.isReconnecting) {
            markTransportStopped();
            Logger2.debugArgs("NewPhoneExeBaseActivity", "entryType = ", this.entryType, " : broadcastResult = ", this.finishState, " : isAllTransComplete = ", allTransFinished);
            // The finish UI needs all three: an entry type other than 1, a finish state other than
            // -1, and all data received; in any other case the report page opens.
            if (this.entryType != 1 && this.finishState != -1 && allTransFinished) {
                refreshFinishUi();
            } else {
                openReportPageIfDone();
            }
            return;
        }
        DataCache.getInstance().setTransferAborted(false);
        showProgressDialog(getString(StringResources.restoreing_net_settings));
        finishCloseFlow();
    }

    public final void onCancelConfirmed(int which) {
        // Only the positive button (-1) stops the transport; importing is marked first, so
        // stopOperationAndExit waits for the cancel ack.
        if (which == -1) {
            this.transportTask.setImporting(true);
            stopTransportTask();
        }
    }

    public final void handleMediaModuleResult(ProgressModule progressModule) {
        // Media modules, "chatSms" and "Memo" whose success count has reached the total are
        // clamped to it and marked normal: success 105 with a total of 100 becomes 100.
        if (BackupObject.isMediaModule(progressModule.getLogicName()) || "chatSms".equals(progressModule.getLogicName()) || "Memo".equals(progressModule.getLogicName())) {
            if (progressModule.getSuccess() >= progressModule.getTotal()) {
                progressModule.setSuccess(progressModule.getTotal());
                progressModule.setNormal(true);
            }
            refreshMediaFailItems(progressModule);
        }
    }

    @Override
    public void onServiceTimeOut() {
        DialogHelper.dismissDialog(this);
        this.moduleManager.abortTask();
    }

    public final void stopOperationAndExit() {
        // Stops the import, the scheduler and the speed thread, restores the Wi-Fi settings, marks
        // the service ready and the transfer aborted, then aborts the restore.
        if (this.transportTask != null)
            this.transportTask.cancelImport();
        if (this.scheduler != null && !this.scheduler.isShutdown())
            this.scheduler.shutdownNow();
        if (this.speedThread != null) {
            this.speedThread.stopRunning();
            this.speedThread = null;
        }
        WlanPlusUtil.restoreWlanPlus(this);
        ClickUtils.setServiceReady(true, getApplicationContext());
        DataCache.getInstance().setTransferAborted(true);
        // With isUserExit false, onWifiClosed reports Wi-Fi recovery to the restore operation
        // instead of opening the finish or report page.
        this.isUserExit = false;
        if (!this.memoryLow)
            showProgressDialog(getString(StringResources.restoreing_net_settings));
        // A disconnected restore operation is attached again so the abort can reach the service.
        if (this.moduleManager.isDisconnected()) {
            Logger2.debug("NewPhoneExeBaseActivity", "set mOperation service");
            this.moduleManager.attach(this.clientId, this.service);
        }
        this.moduleManager.abortTask();
        // Tar modes also drop the backup cache and the pending task queue.
        if (DataCache.getInstance().isTarMode() || DataCache.getInstance().isTarCompatMode()) {
            BackupCacheManager.getInstance(this).clearCache();
            BackupTaskQueue.getInstance().clear();
        }
        // A running import waits for the cancel ack; otherwise the closing flow starts now.
        if (this.transportTask != null && this.transportTask.isImporting()) {
            waitCancelCloneAck();
        } else {
            finishCloseFlow();
        }
    }

    public final void startFileScan() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(FtpServerUtil.getInstance().getRootPath(true));
        arrayList.add(FtpServerUtil.getInstance().getCachePath());
        // One deletion thread per activity: it is created on the first call and started only while
        // it is still NEW, so later calls neither restart it nor throw.
        if (this.sessionHolder == null)
            this.sessionHolder = new DeleteThread(this, arrayList, true, true);
        if (this.sessionHolder.getState() == Thread.State.NEW)
            this.sessionHolder.start();
    }

    @Override
    public MessageDispatcher getClientManager() {
        // Each call creates a new client manager and replaces the stored one.
        this.clientManager = new RestoreClientManager();
        return this.clientManager;
    }

    public static boolean setRefuseReceive(NewPhoneExecuteActivity activity, boolean refuse) {
        activity.refuseReceive = refuse;
        return refuse;
    }

    /**
     * Reports missing media files for one module. It loads the file list from
     * <root>/<module>/<cache dir>, takes out the paths reported as restored, and adds each
     * remaining file that is not on disk to the fail list; -120 marks a reported failure and -121
     * a file with no report.
     */
    public final void refreshMediaFailItems(ProgressModule progressModule) {
        if (!BackupObject.isMediaModuleExceptWechatRecord(progressModule.getLogicName()))
            return;
        Logger2.info("NewPhoneExeBaseActivity", "refreshMediaModuleFailItems");
        String str = progressModule.getLogicName();
        StringBuilder stringBuilder = new StringBuilder(FtpServerUtil.getInstance().getRootPath(true));
        stringBuilder.append(File.separator);
        stringBuilder.append(str);
        stringBuilder.append(File.separator);
        stringBuilder.append(CacheDirUtils.getCacheDirName(str));
        List<String> list = MediaFileUpdater.loadFileList(stringBuilder.toString());
        List<String> relativePaths = new ArrayList<>();
        for (String path : this.mediaFilePaths) {
            // Keep only the part below the internal storage root
            if (path.startsWith("/storage/emulated/0"))
                path = path.substring(19);
            // For example, "/storage/emulated/0/DCIM/a.jpg" becomes "/DCIM/a.jpg"; paths without
            // the prefix are kept as they are.
            relativePaths.add(path);
        }
        this.mediaFilePaths.clear();
        this.mediaFilePaths.addAll(relativePaths);
        list.removeAll(this.mediaFilePaths);
        // The filter runs as a parallel stream and only reads mediaFilePaths and the file system.
        List<String> missingFiles = list.parallelStream().filter(path -> isMissingMediaFile(path)).collect(Collectors.toList());
        for (String path : missingFiles) {
            List<String> failPaths = this.mediaFailFilePaths;
            int code = failPaths != null && (failPaths.contains(path) || this.mediaFailFilePaths.contains("/storage/emulated/0" + path)) ? -120 : -121;
            FailListCache.getInstance().addMediaFailItem(str, getString(progressModule.getDisplayNameStrId()), path, code);
        }
        // All path lists are cleared, so the next media module starts with nothing collected.
        this.mediaFailPaths.clear();
        this.mediaFailFilePaths.clear();
        this.mediaFilePaths.clear();
    }

    /**
     * A path is missing when it is not among the restored paths and no file exists for it below
     * the storage root.
     */
    public final boolean isMissingMediaFile(String path) {
        return (this.mediaFilePaths.stream().noneMatch(path::equals) && !FileUtils2.exists("/storage/emulated/0" + path));
    }

    /**
     * Handles both buttons of the exit dialog and holds the activity only through a weak
     * reference, so this listener alone does not keep the activity alive.
     */
    public static class ExitConfirmListener implements DialogInterface.OnClickListener {
        public WeakReference<NewPhoneExecuteActivity> activityRef;

        public ExitConfirmListener(NewPhoneExecuteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Logger2.infoArgs("NewPhoneExeBaseActivity", "ExitConfirmDialogClickListener click: ", which);
            // Nothing happens once the activity has been collected.
            if (this.activityRef == null || this.activityRef.get() == null)
                return;
            NewPhoneExecuteActivity activity = this.activityRef.get();
            // The negative button only dismisses the dialog. The positive button marks the import
            // as running, then either aborts and starts the cleanup scan, while restoring or
            // stopping, or stops the transport task; any other button value is ignored.
            if (which != -2) {
                if (which != -1)
                    return;
                if (NewPhoneExeBaseActivity.isRestoring)
                    BiTranUtil.reportRestoreCancel(activity);
                activity.transportTask.setImporting(true);
                if (activity.isStopTransportRunning || NewPhoneExeBaseActivity.isRestoring) {
                    NewPhoneExecuteActivity.abortOperation(activity);
                    NewPhoneExecuteActivity.startFileScanFromStatic(activity);
                } else {
                    activity.stopTransportTask();
                }
            } else if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
