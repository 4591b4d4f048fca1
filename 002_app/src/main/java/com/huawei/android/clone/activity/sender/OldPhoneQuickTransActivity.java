/*
 * Runs the sending side of a quick phone-to-phone transfer as a transparent activity that shows
 * only a progress dialog. onInitViews builds the progress module list, the extras bundle and the
 * ExecuteOperation. Once the remote service is bound, resumeAfterBind starts a settings backup on
 * a single-thread executor. Service progress reaches CloneEventListener, which updates module
 * states and queues an UploadFilesTask once a module's backup is done. Socket messages reach
 * MessageHandler, which may start a second, account-module backup or finish the transfer; the
 * flags transferDone, clickedCancel and isServiceAbort gate cancelling, disconnect handling and
 * uploads.
 */
package com.huawei.android.clone.activity.sender;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.huawei.android.backup.service.logic.HwIdBackupUtils;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.phone.hwprogressbar.widget.HwProgressBar;

import app.ble.BleClientManager;
import app.backup.task.MessageDispatcher;
import app.backup.tasks.BackupCacheManager;
import app.backup.task.ExecuteOperation;
import app.backup.task.ModuleMessageDispatcher;
import app.backup2.SpaceCache;
import app.clone.report.BiTranUtil;
import app.clone.report.TransferTimeRecorder;
import app.clone2.DataCache;
import app.clone2.DeleteThread;
import app.clone2.FtpServerUtil;
import app.clone2.RingUtil;
import app.hotspot.WifiHotspotManager;
import app.json2.BundleUtils;
import app.log.LogFilter;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import app.message.MessageCallbackAdapter;
import app.prefs.NamedPrefs;
import app.progress.SpeedCalculator;
import app.resources.BackupAppManager;
import app.transfer.CloneSessionHolder;
import app.transfer.OldDeviceLogic;
import app.transfer.TransferManager;
import app.transfer.UploadFilesTask;
import app.ui.UiUtil;
import app.util2.ClickUtils;
import app.util2.OffScreenTransUtil;
import app.util3.StorageUtils;
import clone.wifip2p.CloneClientWifiP2pManager;
import upper.crypto.UpperEncryptManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used but not declared here, such as service, clientId, registerListener, clientManager,
 * actionBar and isWakeLockDisabled, are inherited from BindServiceBaseActivity.
 */
public class OldPhoneQuickTransActivity extends BindServiceBaseActivity {
    private static final String TAG = "OldPhoneQuickTransActivity";

    /**
     * First backup batch, started by startBackupThread; addOobeModules also adds these names to
     * the progress list.
     */
    public String[] uploadModules = {"HwSettingOobe"};

    /**
     * Second backup batch, started only from handleRestoreNetDone, and listed only when DataCache
     * reports compression; the arrival of "hidisk" through markHidiskReceived sets transferDone.
     */
    public String[] uploadHwidModules = {"HwIdOobe", "hidisk"};

    public HwDialogInterface progressDialog;
    public HwProgressBar mProgressBar;
    public TextView transNameTextView;
    public TextView botTipsView;
    public HwDialogInterface cancelDialog;

    public TransferManager transferManager;

    public ExecuteOperation cloneOperation;

    public ExecutorService dftpExecutor;

    public ExecutorService backupExecutor;

    /**
     * Set by cancelClone and never cleared here; it stops a second cancel, blocks new uploads and
     * suppresses disconnect handling.
     */
    public boolean clickedCancel = false;

    /**
     * Passed to every doBackup call; initBundleExtras replaces it, and handleRestoreNetDone adds
     * the account ability before the second backup.
     */
    public Bundle extra = new Bundle();

    public ProgressModule currentModule;

    /**
     * Capacity 3 fits the largest possible list: one settings module plus the two account modules
     * when compression is on.
     */
    public List<ProgressModule> progressModuleList = new ArrayList<>(3);

    public View tick;

    /**
     * Set either by onServiceCleanup or by onAbortTimeout 20 seconds after a disconnect that
     * follows a cancel; once true, startUploadIfAllowed stops queueing uploads.
     */
    public boolean isServiceAbort = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity;
     * onPrepareUi hands it to OldDeviceLogic so that messages arrive in MessageHandler.
     */
    public Handler uiHandler2 = new MessageHandler();
    /**
     * Starts at 2, one count per BackupThread run, and drops in each run's finally block;
     * showTransferCompleteDialog clears registerListener only once it reaches 0.
     */
    public int backupThreadCount = 2;

    /**
     * Although it extends Thread, it is submitted to an ExecutorService as a Runnable, so run
     * executes on the executor's worker thread.
     */
    public class BackupThread extends Thread {
        public String[] modules;

        public BackupThread(String[] modules) {
            super.setName("BackupThread");
            this.modules = modules;
        }

        @Override
        public void run() {
            try {
                // Without a bound service or an operation key there is nothing to call, so the run
                // only logs and still decrements the counter.
                if (service != null && cloneOperation != null) {
                    service.doBackup(clientId, getDeviceID(), cloneOperation.getOperationKey(), modules,
                        extra);
                    // Set only after doBackup returns; resumeAfterBind reads this flag to avoid
                    // starting the backup again after a rebind.
                    DataCache.getInstance().setLockedScreen(true);
                } else {
                    Logger2.info(TAG, "mService or cloneOperation is null");
                }
            } catch (RemoteException e) {
                // A failed remote call closes the activity, because the transfer cannot go on
                // without the service.
                finish();
                Logger2.error(TAG, "setServiceBindListener RemoteException happen");
            } finally {
                // Runs on success, failure and the null-guard path alike, so every submitted run
                // lowers the count exactly once.
                backupThreadCount--;
            }
        }
    }

    @Override
    public void onServiceCleanup() {
        Logger2.info(TAG, "onServiceAbort");
        // Also used as a gate: once set, later backup-done messages no longer start uploads.
        isServiceAbort = true;
    }

    @Override
    public void clearRegisterListener() {
        // Each bind completion now goes to resumeAfterBind; showTransferCompleteDialog nulls this
        // listener when both backup runs have ended.
        registerListener = () -> {
            OldPhoneQuickTransActivity.this.resumeAfterBind();
        };
    }

    /**
     * Attaches the operation to the bound service, starts the first backup at most once, then
     * applies any cancel that was requested before binding completed.
     */
    public final void resumeAfterBind() {
        // With no service, no backup or abort can be issued, so the activity closes.
        if (service == null) {
            finish();
            return;
        }

        if (cloneOperation != null) {
            // The operation gets the client id and service before any backup, so messages from the
            // service can be matched to it.
            cloneOperation.attach(clientId, service);
        }

        if (!DataCache.getInstance().isLockedScreen()) {
            startBackupThread();
        } else {
            Logger2.warn(TAG, "service has doBackup before!");
        }
        // The pending flag is reset before cancelClone runs, so a later rebind does not cancel a
        // second time; cancelling here, after binding, lets abortDoing reach the service.
        if (OldDeviceLogic.getInstance().isCloneCancelled()) {
            Logger2.info(TAG, "data clone is canceled");
            OldDeviceLogic.getInstance().setCancelCloneData(false);
            cancelClone();
        }
    }

    /**
     * Builds the device id from the application context with arguments 1 and true, and passes it
     * to every doBackup call.
     */
    private String getDeviceID() {
        return StorageUtils.getDeviceIdentifier(BackupAppManager.getInstance().getApplication(),
            1, true);
    }

    @Override
    public void onDestroy() {
        // Both transport links are dropped and the dialogs dismissed before the base teardown
        // runs.
        BleClientManager.getInstance().disconnect();
        CloneClientWifiP2pManager.getInstance().disconnect();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
        UpperEncryptManager.getInstance().setEncryptSocket(false);
        super.onDestroy();
    }

    @Override
    public void onPrepareUi() {
        super.onPrepareUi();
        // Needs transferManager and cloneOperation already built by onInitViews; if cloneOperation
        // is still null, getModuleNames throws here.
        OldDeviceLogic.getInstance().setUploadManager(uiHandler2, transferManager);
        OldDeviceLogic.getInstance().setTotalUploadModules(cloneOperation.getModuleNames());
    }

    @Override
    public void onServiceBindHook() {
        // Connects the dispatcher made in getClientManager to the operation, the event listener
        // and this activity; if no dispatcher exists, service events are not routed.
        CloneEventListener listener = new CloneEventListener();
        if (clientManager != null) {
            clientManager.setService(cloneOperation);
            clientManager.setCallback(listener);
            clientManager.setView(this);
        }
    }

    @Override
    public MessageDispatcher getClientManager() {
        // Creates a fresh dispatcher on every call and stores it in the inherited field that
        // onServiceBindHook later configures.
        clientManager = new ModuleMessageDispatcher();
        return clientManager;
    }

    /**
     * Names of modules still waiting for a backup-done message; when it becomes empty, the
     * backup-complete broadcast is sent.
     */
    public List<String> pendingModules = new ArrayList<>();

    @Override
    public void onInitViews() {
        // Order matters here: the progress list is filled before SpaceCache and transferManager
        // receive it, and extras are ready before any backup can start.
        transferManager = new TransferManager();
        addOobeModules();
        initBundleExtras();
        SpaceCache.getInstance().setAllModules(progressModuleList);
        cloneOperation = new ExecuteOperation();
        transferManager.setModules(progressModuleList);
        // Seeds the pending names from the operation, so processModuleBackupDone can detect when
        // the last one has finished.
        Collections.addAll(pendingModules, cloneOperation.getModuleNames());
    }

    @Override
    public void onResume() {
        OldDeviceLogic.getInstance().setDftpCpuAffinity();
        super.onResume();
    }

    @Override
    public void onStop() {
        // The wake lock is released whenever the activity leaves the foreground, not only when the
        // transfer ends.
        releaseWakeLock();
        super.onStop();
    }

    public final void startBackupThread() {
        // Each call makes a new single-thread executor and keeps it in backupExecutor, so
        // handleRestoreNetDone can interrupt it later.
        Thread backupThread = new BackupThread(uploadModules);
        backupThread.setName("backupThread");
        try {
            backupExecutor = Executors.newSingleThreadExecutor();
            backupExecutor.submit(backupThread);
        } catch (RejectedExecutionException e) {
            Logger2.error(TAG, "executeDftpCommand RejectedExecutionException, msg:");
        } catch (Exception e) {
            Logger2.error(TAG, "executeDftpCommand error");
        }
    }

    /**
     * Re-enables clicks and drops the wake lock; setting isWakeLockDisabled prevents the wake lock
     * from being treated as active again.
     */
    public void onDisconnected() {
        Logger2.info(TAG, "Do something when disconnect");
        ClickUtils.setClickEnabled(true, getApplicationContext());
        releaseWakeLock();
        isWakeLockDisabled = true;
    }

    /**
     * Marks the old device as cut off, stops it, then deletes old transfer files, using the
     * data-transfer setting to decide which files those are.
     */
    public void startCloneBackup() {
        OldDeviceLogic.getInstance().setOldDeviceCut(true);
        OldDeviceLogic.getInstance().stopOldDevice();
        FtpServerUtil.deleteOldFiles(BackupAppManager.getInstance().getApplication(), DataCache.getInstance().isUseDataTrans());
    }

    /**
     * Shared teardown for both user cancel and normal completion: it stops importing, records
     * final status 7, aborts the service job and releases the session holder last.
     */
    public void cancelClone() {
        Logger2.info(TAG, "do cancel clone");
        OldDeviceLogic.getInstance().cancelImport();
        ClickUtils.setClickEnabled(true, getApplicationContext());
        clickedCancel = true;
        NamedPrefs modelInfoCacheCompat = new NamedPrefs(this, "deviceInfo");
        modelInfoCacheCompat.putInt("final_status", 7);
        try {
            if (service != null) {
                // A RemoteException here is only logged, so the local cleanup below still runs.
                service.abortDoing(clientId);
            }
        } catch (RemoteException e) {
            Logger2.error(TAG, "doCancelClone RemoteException happen");
        }
        // The backup cache is cleared only when data transfer is enabled.
        if (DataCache.getInstance().isDataTransferEnabled()) {
            BackupCacheManager.getInstance(this).clear();
        }
        CloneSessionHolder.releaseInstance();
    }

    /**
     * Ignored once the transfer is done or a cancel has already run; for example, with
     * transferDone true, a late cancel request does nothing.
     */
    public final void cancelIfAllowed() {
        Logger2.infoArgs(TAG, "cancel ! ", transferDone, clickedCancel);
        if (!transferDone && !clickedCancel) {
            cancelClone();
        }
    }

    /**
     * Receives the dispatcher's callbacks, which carry the service's per-module progress messages.
     */
    public class CloneEventListener extends MessageCallbackAdapter {
        @Override
        public void onFirstMessage(Message msg) {
            if (msg == null) {
                return;
            }
            processCommonMessage(msg);
        }

        @Override
        public void onThirdMessage(Message msg) {
            Logger2.info(TAG, "onMemoryLow msg");
            // Logged as memory low; it cancels only if no cancel has happened yet, so the abort is
            // never sent twice.
            if (!clickedCancel) {
                cancelClone();
            } else {
                Logger2.info(TAG, "isClickCancel true, don't twice do cancel clone");
            }
        }
    }

    /**
     * Handles messages posted to uiHandler2; custom codes are tried first, and only codes they do
     * not claim reach the switch below.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Object obj = msg.obj;
            // Code 2132 is excluded from logging; every other code is logged before dispatch.
            if (msg.what != 2132) {
                Logger2.infoArgs(TAG, "handle Message from socket,msg.what: ", msg.what);
            }
            if (handleCustomMessage(msg, obj)) {
                return;
            }
            switch (msg.what) {
                case 1106:
                    startCloneBackup();
                    break;
                case 1107:
                    cancelIfAllowed();
                    break;

                case 2117:
                    // After a user cancel with no abort reported yet, the abort is assumed 20000
                    // ms (20 seconds) later through onAbortTimeout.
                    if (clickedCancel && !isServiceAbort) {
                        Logger2.info(TAG, " isClickCancel && !isServiceAbortDone");
                        uiHandler2.postDelayed(this::onAbortTimeout, 20000L);
                    }
                    // Disconnect handling is skipped after success or cancel, since those paths
                    // already release clicks and the wake lock.
                    if (!transferDone && !clickedCancel) {
                        onDisconnected();
                    }
                    break;
                case 1408:
                    if (!transferDone && !clickedCancel) {
                        onDisconnected();
                    }
                    break;
                case 2312:
                    handleRestoreNetDone(obj);
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs on this handler's thread after the 20-second delay, and sets the abort flag even if
         * the service never reported one.
         */
        public final void onAbortTimeout() {
            Logger2.info(TAG, " dismissProgressDialog onServiceAbort");
            isServiceAbort = true;
        }

        /**
         * Returns true for the four codes it consumes, so handleMessage stops; any other code
         * returns false and falls through.
         */
        public final boolean handleCustomMessage(Message msg, Object obj) {
            switch (msg.what) {
                case 2130:
                    markHidiskReceived(obj);
                    return true;

                case 2143:
                    onModuleUploadStart(obj);
                    return true;

                case 2131:
                    finishTransfer();
                    return true;

                case 2148:
                    // Finishes only if the transfer is already marked done, for example after
                    // "hidisk" arrived through code 2130.
                    if (transferDone) {
                        finishTransfer();
                    }
                    return true;

                default:
                    return false;
            }
        }
    }

    /**
     * Reacts to the new phone's restore-network-done notice: with compression on and a String
     * payload, it starts the account backup; otherwise it finishes the transfer at once.
     */
    public final void handleRestoreNetDone(Object obj) {
        // Interrupts what the settings backup executor still runs and drops it, so the account
        // backup below gets a fresh executor. If startBackupThread never ran, there is none to drop.
        if (backupExecutor != null) {
            backupExecutor.shutdownNow();
            backupExecutor = null;
        }
        if (obj != null && DataCache.getInstance().isCompressed() && (obj instanceof String)) {
            Logger2.info(TAG, "receive new phone restore net done! start backup hwid.");
            String s = (String) obj;
            try {

                // The payload must be a JSON object with a string field "value"; that inner JSON
                // becomes the HwIdOobe ability inside the module-ability bundle placed in extra.
                JSONObject obj1 = new JSONObject(s);
                String json = obj1.getString("value");
                Bundle allModulesAbility = DataCache.getInstance().getModuleAbilities();
                allModulesAbility.putBundle("HwIdOobe", HwIdBackupUtils.jsonToBundle(json));
                extra.putBundle("AllModulesAbility", allModulesAbility);
            } catch (JSONException e) {
                // On a parse failure only the log records it, and the account backup below still
                // starts with extra unchanged.
                Logger2.errorArgs(TAG, "get json fail. ", s);
            }

            // Second backup run; when it finishes, backupThreadCount drops from 1 to 0.
            Thread backupThread = new BackupThread(uploadHwidModules);
            backupThread.setName("backupThread2");
            try {
                backupExecutor = Executors.newSingleThreadExecutor();
                backupExecutor.submit(backupThread);
            } catch (RejectedExecutionException e) {
                Logger2.error(TAG, "executeDftpCommand RejectedExecutionException, msg:");
            } catch (Exception e) {
                Logger2.error(TAG, "executeDftpCommand error");
            }
        } else {
            finishTransfer();
        }
    }

    /**
     * Only the module name "hidisk" marks the transfer done; other names and non-String payloads
     * are ignored.
     */
    public final void markHidiskReceived(Object obj) {
        if (obj instanceof String) {
            String moduleName = (String) obj;
            if ("hidisk".equals(moduleName)) {
                transferDone = true;
            }
        }
    }

    /**
     * Lets the transfer start time be recorded once: onModuleUploadStart clears it after the first
     * record.
     */
    public boolean firstUpload;

    public final void onModuleUploadStart(Object obj) {
        Logger2.info(TAG, "One module upload start.");
        if (firstUpload) {
            PerformanceLogUtil.recordTiming("transfer", "Start");
            firstUpload = false;
        }
        if (obj instanceof String) {
            String logicName = (String) obj;
            TransferTimeRecorder.startTransModuleTime(logicName);
            // The module's transfer time starts even if the name matches no module; only a matched
            // module changes state.
            currentModule = cloneOperation.findModuleByName(logicName);
            if (currentModule != null) {
                // The sms module under dark mode keeps its previous state, because this returns
                // before state 17 is set.
                if ("sms".equals(currentModule.getLogicName()) && UiUtil.isDarkMode()) {
                    return;
                }
                currentModule.setState(17);
            }
        }
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.quick_send_base);
        RingUtil.adjustMarginById(this, R.id.quick_send_base);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Alpha 0 makes the activity's own window invisible, so only the progress dialog shows.
        layoutParams.alpha = 0.0f;
        window.setAttributes(layoutParams);
        showProgressDialog();
    }

    /**
     * Builds a new dialog on every call; onCancelDismissed relies on this to bring the progress
     * view back after the cancel prompt.
     */
    public final void showProgressDialog() {
        BiTranUtil.reportTransmissionView(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.quick_send, null);
        transNameTextView = layout.findViewById(R.id.old_trans_name);
        mProgressBar = layout.findViewById(R.id.old_send_status);
        transNameTextView.setText(getString(R.string.data_transfering));
        tick = layout.findViewById(R.id.ic_send_success);
        progressDialog = WidgetBuilder.createDialog(this);
        progressDialog.setCustomContentView(layout);
        // Back can dismiss it, but a touch outside cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        String cancelText = getResources().getString(R.string.cancel);
        progressDialog.setNegativeButton(cancelText, (dialog, which) -> {
                onCancelButtonClicked(dialog, which);
        });
        showDialogIfActive(getDialog(progressDialog));
    }

    public boolean transferDone = false;

    /**
     * Marks the transfer done before anything else, so later cancel or disconnect messages do
     * nothing; the cache directory is then deleted on a separate thread.
     */
    public final void finishTransfer() {
        Logger2.info(TAG, " receive all file upload finish");
        PerformanceLogUtil.recordTiming("transfer", "End");
        transferDone = true;
        ArrayList<String> delPaths = new ArrayList<>();
        delPaths.add(StorageUtils.getCacheDirPath(this));
        Thread thread = new DeleteThread(this, delPaths, true);
        thread.setName("deleteThread");
        thread.start();
        showTransferCompleteDialog();
    }

    /**
     * Releases clicks, the wake lock and the listener state, wakes and unlocks the screen, and
     * swaps the progress dialog for one with a tick and a closing tip.
     */
    private void showTransferCompleteDialog() {
        WifiHotspotManager.resetWifiScanTime();
        DataCache.getInstance().setCloudBackup(true);
        ClickUtils.setClickEnabled(true, getApplicationContext());
        // With one backup run still working, for example the account backup, the listener stays
        // set and a rebind still reaches resumeAfterBind.
        if (backupThreadCount == 0) {
            registerListener = null;
        }
        releaseWakeLock();

        OffScreenTransUtil.wakeUpAndUnlock(this);
        isWakeLockDisabled = true;
        NamedPrefs deviceInfo = new NamedPrefs("deviceInfo");
        // Stored as 0 in the "deviceInfo" preferences at completion.
        deviceInfo.putLong("import_time", 0L);

        // The old dialog is dismissed before the field points to the new completion dialog, so
        // onDestroy dismisses the right one.
        progressDialog.dismiss();
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.quick_send, null);
        transNameTextView = layout.findViewById(R.id.old_trans_name);
        botTipsView = layout.findViewById(R.id.close_tips);
        mProgressBar = layout.findViewById(R.id.old_send_status);
        mProgressBar.setVisibility(View.GONE);
        tick = layout.findViewById(R.id.ic_send_success);
        tick.setVisibility(View.VISIBLE);

        transNameTextView.setText(getString(R.string.clone_migration_complete));
        botTipsView.setText(getString(R.string.old_finish_tip));

        progressDialog = WidgetBuilder.createDialog(this);
        progressDialog.setCustomContentView(layout);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        String know = getResources().getString(R.string.know_btn);
        // Confirming here goes to onCompleteConfirmed, which tears down the session and closes
        // every activity.
        progressDialog.setNegativeButton(know, (dialog, which) -> {
            onCompleteConfirmed(dialog, which);
        });
        showDialogIfActive(getDialog(progressDialog));
    }

    /**
     * Asks for confirmation: OK cancels and closes everything, while the negative button restores
     * the progress dialog.
     */
    private void showCancelDialog() {
        Logger2.info(TAG, "onClickCancel");
        cancelDialog = WidgetBuilder.createDialog(this);
        int res = R.string.cancel_alart_tips;
        UiUtil.setDialogMessage(cancelDialog, this, getResources().getString(res));
        cancelDialog.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
            onCancelConfirmed(dialog, which);
        });
        cancelDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            onCancelDismissed(dialog, which);
        });
        cancelDialog.show();
    }

    /**
     * Reuses cancelClone for teardown after success, so the service job is aborted, status 7 is
     * stored and the session is released before all activities finish.
     */
    public final void onCompleteConfirmed(DialogInterface dialog, int which) {
        BiTranUtil.reportTransmissionComplete(this);
        Logger2.info(TAG, "press ok, complete.");
        cancelClone();
        progressDialog.dismiss();
        BackupAppManager.getInstance().finishAll();
    }

    public final void onCancelConfirmed(DialogInterface dialog, int which) {
        cancelClone();
        progressDialog.dismiss();
        BackupAppManager.getInstance().finishAll();
    }

    /**
     * Dismisses both dialogs, then rebuilds a fresh progress dialog with showProgressDialog.
     */
    public final void onCancelDismissed(DialogInterface dialog, int which) {
        cancelDialog.dismiss();
        progressDialog.dismiss();
        showProgressDialog();
    }

    public final void onCancelButtonClicked(DialogInterface dialog, int which) {
        showCancelDialog();
    }

    /**
     * isOobe is true only when the record count equals 5; a count of 4, for example, gives false.
     */
    public void initBundleExtras() {
        extra = SpaceCache.getInstance().getOldPhoneExtras();
        if (extra == null) {
            extra = new Bundle();
        }
        putBackupExtras();
        extra.putBoolean("isOobe", DataCache.getInstance().getRecordCount() == 5);
        extra.putBoolean("isUseDataTrans", DataCache.getInstance().isDataTransferEnabled());
        extra.putBoolean("isPerformanceHidiskService", DataCache.getInstance().isNewPhoneHiDiskService());
        extra.putBoolean("SupportTaskParallelOptimization", DataCache.getInstance().isNewPhoneSupportCloneCapable());
        extra.putBoolean("isNewPhonePmsSupportDecompressTarByPath", DataCache.getInstance().isNewPhoneTarDecompressByPath());
    }

    /**
     * Reloads extra from SpaceCache and adds the module ability and module-extra bundles, then
     * marks the run as resuming from a break point.
     */
    public void putBackupExtras() {
        extra = SpaceCache.getInstance().getOldPhoneExtras();
        if (extra == null) {
            extra = new Bundle();
        }
        Bundle allModulesAbility = DataCache.getInstance().getModuleAbilities();
        extra.putBundle("AllModulesAbility", allModulesAbility);
        Bundle moduleExtraValue = DataCache.getInstance().getModuleExtras();
        extra.putBundle("ModuleExtraValue", moduleExtraValue);
        extra.putBoolean("isFromBreakPoint", true);
    }

    /**
     * Only receivers that hold the given permission get this broadcast.
     */
    public void sendCompleteBroadcast(final String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent, "com.android.permission.RECV_HICLONE_BROADCAST");
    }


    /**
     * 处理通用消息
     *
     * @param msg 消息
     */
    private void processCommonMessage(Message msg) {
        Logger2.infoArgs(TAG, "processCommonMessage: ", msg.what, ", arg1: ", msg.arg1, ", arg2: ", msg.arg2);
        int what = msg.what;
        // Messages that match no module are dropped before the switch, so the handlers below never
        // see an unknown module.
        ProgressModule progressInfo = cloneOperation.findModuleByMessage(msg);
        if (Objects.isNull(progressInfo)) {
            return;
        }
        switch (what) {
            case 28:
                markModuleFinished(progressInfo);
                break;

            case 12:
                processModuleBackupFailed(progressInfo);
                break;

            case 0:
                processModuleBackupSuccess(progressInfo, msg);
                break;

            case 2:
                processModuleBackupDone(msg, progressInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Sets state 14 and the normal flag on the module named in the message.
     */
    private void markModuleFinished(ProgressModule progressInfo) {
        if (progressInfo == null) {
            return;
        }
        progressInfo.setState(14);
        progressInfo.setNormal(true);
        SpeedCalculator calculator = new SpeedCalculator(progressInfo.getLogicName());
        calculator.setPreviousTime(System.currentTimeMillis());
    }

    /**
     * Records the module's file list and encryption info, queues its upload, and sends the
     * all-complete broadcast once no module is pending.
     */
    private void processModuleBackupDone(Message msg, ProgressModule progressInfo) {
        if (progressInfo == null) {
            Logger2.info(TAG, "processEventOneModuleBackDone progressInfo is null");
            return;
        }
        String moduleName = progressInfo.getLogicName();
        Logger2.infoArgs(TAG, "module backup complete, module name :", moduleName, ", backup total num :",
            progressInfo.getTotal(), ",backup success num : ", progressInfo.getSuccess());
        // The name is removed before the bundle check, so a module without a bundle still counts
        // toward completion.
        pendingModules.remove(moduleName);
        Bundle bundle = msg.getData();
        // Without a bundle the module gets no upload, no broadcast check and no progress report.
        if (null == bundle) {
            return;
        }
        progressInfo.setUploadList(BundleUtils.getStringList(bundle, "module_file_list"));
        progressInfo.setEncryptInfo(BundleUtils.getEncryptInfo(bundle, "module_encrypt_info"));
        // 获取到info后启动upLoadFile
        startUploadIfAllowed(progressInfo);
        // 所有模块一键备份的结果上报.
        if (pendingModules.size() == 0) {
            sendCompleteBroadcast("com.huawei.KoBackup.intent.action.BACKUP_ALL_COMPLETE");
        }
        BiTranUtil.reportModuleLoadProgress(getApplicationContext(), progressInfo);
    }

    /**
     * Marks the module abnormal, then gives it the same done state as a success.
     */
    private void processModuleBackupFailed(ProgressModule progressInfo) {
        if (progressInfo != null) {
            progressInfo.setNormal(false);
            markModuleDone(progressInfo);
        }
    }

    private void processModuleBackupSuccess(ProgressModule progressInfo, Message msg) {
        if (progressInfo == null) {
            return;
        }
        // The success details are logged only when LogFilter accepts the arg1 and arg2 pair.
        if (LogFilter.getInstance().isLoggable(msg.arg1, msg.arg2)) {
            Logger2.infoArgs(TAG, "processEventOneModuleBackSuccess: ", msg.what, ", message: ", msg.arg1,
                ", arg2: ", msg.arg2);
        }
        markModuleDone(progressInfo);
    }

    /**
     * 模块备份完成的处理
     *
     * @param progressInfo 进度信息
     */
    private void markModuleDone(ProgressModule progressInfo) {
        progressInfo.setState(11);
    }

    private void startUploadIfAllowed(ProgressModule progressInfo) {
        if (!isServiceAbort && !clickedCancel) {
            runModuleCommand(progressInfo);
        } else {
            // 服务端已经中止或者客户端点了停止
            Logger2.warn(TAG, "startUpLoad is cancel");
        }
    }

    /**
     * Creates the upload executor lazily, or again if it was shut down; its single thread runs
     * uploads one at a time in the order submitted.
     */
    private void runModuleCommand(ProgressModule progressInfo) {
        try {
            if (dftpExecutor == null || dftpExecutor.isShutdown()) {
                dftpExecutor = Executors.newSingleThreadExecutor();
            }
            dftpExecutor.submit(new UploadFilesTask(progressInfo, this));
        } catch (RejectedExecutionException e) {
            Logger2.error(TAG, "executeDftpCommand RejectedExecutionException, msg:");
        } catch (Exception e) {
            Logger2.error(TAG, "executeDftpCommand error");
        }
    }

    /**
     * Builds display entries: the settings modules always, the account modules only when DataCache
     * reports compression.
     */
    private void addOobeModules() {
        Map<String, Integer[]> map = SpaceCache.getInstance().getSettingsModuleMap();
        // 先添加设置项的模块名和文案
        addModulesFromMap(map, uploadModules);
        // 增加显示项 华为账号登录信息
        if (DataCache.getInstance().isCompressed()) {
            addModulesFromMap(map, uploadHwidModules);
        }
    }

    /**
     * Each name gets an entry with type 508 and state 14; a display string id is set only when the
     * map has that name, taken from the first element of its array.
     */
    public final void addModulesFromMap(Map<String, Integer[]> map, String[] modules) {
        ProgressModule hwidListMessage;
        for (String moduleName : modules) {
            hwidListMessage = new ProgressModule();
            hwidListMessage.setType(508);
            hwidListMessage.setState(14);
            hwidListMessage.setLogicName(moduleName);
            if (map.containsKey(moduleName)) {
                // requireNonNull throws if the name maps to a null array; a name absent from the
                // map never reaches this line.
                int displayNameStrId = Objects.requireNonNull(map.get(moduleName))[0];
                hwidListMessage.setDisplayNameStrId(displayNameStrId);
            }
            progressModuleList.add(hwidListMessage);
        }
    }

}
