/*
 * Drives the sending side of a clone. It reads the launch intent, builds the pending module list
 * and asks the bound service to back those modules up on a background thread. Service events
 * arrive through MemoryLowListener into processCommonMessage; upload, media-loading and socket
 * events arrive on UploadHandler. Both paths update module states, the progress calculator and the
 * list adapter, and each finished module goes to a one-thread upload pool. Media modules wait for
 * the media loader, selected modules wait until nothing is pending, and the wallet card goes last.
 * A one-second timer pushes progress to the new phone.
 */
package com.huawei.android.clone.activity.sender;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.activity.receiver.AbsExecuteActivity;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.clone.receiver.WifiReceiver;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import logging.LogSampler;
import app.log.Logger2;
import app.log.PerformanceLogUtil;
import app.log.TimingLogger;

import app.backup.task.MessageDispatcher;
import app.backup.task.DataGridSelectOperation;
import app.backup.task.ExecuteOperation;
import app.backup.task.MediaFilesLoadThread;
import app.backup.task.ModuleMessageDispatcher;

import app.backup.tasks.BackupCacheManager;
import cache.BackupTaskController;
import app.cache.CacheCleaner;
import cache.MediaTarDb;

import app.backup2.DialogHelper;
import app.backup2.FailListCache;
import app.backup2.LocaleUtils;
import app.backup2.ProgressModuleCache;
import app.backup2.SpaceCache;

import app.clone.report.BiTranUtil;
import app.clone.report.TransferTimeRecorder;

import app.prirafen.WalletCardUtil;

import app.resources.BackupAppManager;

import app.migration.AppInstallSourceModule;

import dftp.AbstractDftpClientManager;

import app.ui.UiUtil;

import app.progress.ClockSpeedCalculator;
import app.progress.ReceiveProgressCalculator;
import app.progress.ReceiveSpeedCalculator;
import app.progress.SendSpeedCalculator;
import app.progress.SpeedCalculator;
import app.progress.SpeedFilter;

import app.transfer.BreakpointManager;
import app.transfer.CloneSessionHolder;
import app.transfer.OldDeviceLogic;
import app.transfer.OldDeviceMsgRegistry;
import app.transfer.SendStateManager;
import app.transfer.TransferManager;
import app.transfer.UploadFilesTask;

import app.util.UiUtils;
import app.util2.BreakTransHelper;
import app.util2.ClickUtils;
import app.util2.OffScreenTransUtil;
import app.util3.FileUtils2;
import app.util3.IntentHelper;
import app.util3.StorageUtils;

import app.clone2.DataCache;
import app.clone2.DeleteThread;
import app.clone2.FtpServerUtil;

import app.ble.BleUtils;
import app.hotspot.WifiHotspotManager;
import app.json2.BundleUtils;
import app.json2.JsonUtils;
import app.message.MessageCallbackAdapter;
import app.backup.util.BackupScheduleUtil;
import app.backup.util.CloneUtil;
import app.backup.util.ResourceUtil;
import app.sample.TaskScheduler;
import device.wifi.ConnectDataCache;

import app.task.ModuleTaskManager;
import network.NetworkResetHelper;
import app.message.MessageCallback;
import service.ServiceBindCallback;
import storagepath.StorageHelper;
import broadcast.LocalBroadcastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity of step MAIN PROCESS which appear when backup on old phone
 */
public class OldPhoneExecuteActivity extends OldPhoneExeBaseActivity
		implements View.OnClickListener, ExpandableListView.OnGroupClickListener, View.OnTouchListener {
	private static final String TAG = "OldPhoneExecuteActivity";
	/**
	 * Live instance count: raised in onCreate, lowered in finish and onDestroy through
	 * decrementInstanceCount, which clamps it at zero.
	 */
	public static int instanceCount;

	/**
	 * Ticks the send progress once a second while the transfer runs.
	 */
	public Timer sendProgressTimer;

	/**
	 * Built anew on each showCancelDialog call; its negative button dismisses through this field,
	 * so the field must hold the dialog being shown.
	 */
	public HwDialogInterface cancelDialog;

	/**
	 * While this dialog is showing, handleTemperatureWarning shows no temperature or decelerate
	 * dialog; onDestroy dismisses it if set.
	 */
	public HwDialogInterface disconnectDialog;

	/**
	 * The module being sent, whose speed the filter smooths.
	 */

	/**
	 * Remaining time the previous screen estimated, from the start intent.
	 */
	public long estimatedRestTime;

	/**
	 * Gates the speed: when false, getFilteredSpeed hands zero to the filter. It is set true on
	 * module upload start and on message 2149, and false on 2148 and after all files are uploaded.
	 */
	public boolean isTransferActive = false;

	public boolean isUiReady = false;

	/**
	 * True from the com.tencent.mm module's apk start or completion until its apk end or upload
	 * start; while true, handleFileTransferred skips refreshUploadState so the forced 100 percent
	 * text stays.
	 */
	public boolean isWeChatTransferring = false;

	/**
	 * WeChat data is sent first, before the other modules.
	 */
	public boolean isWechatFirst = false;

	/**
	 * Set in onModuleCompleted as the com.tencent.mm module's real size plus its data size, e.g.
	 * 300 + 700 = 1000.
	 */
	public long weChatTotalSize;

	/**
	 * Built in clearRegisterListener and run through registerListener; the backup thread nulls it
	 * in its finally block, after which registerListener does nothing.
	 */
	public ServiceBindCallback serviceBindListener;
	/**
	 * Static so it outlives one instance: set true when state is saved or restored, false in
	 * finish and after the backup request. While true, onCreate skips the session reset and
	 * onDestroy skips the shared teardown.
	 */
	public static boolean isReCreating;
	public MessageCallback messageCallback;
	/**
	 * Read from key_action, defaulting to 113 when the intent lacks it.
	 */
	public int actionFlag;
	/**
	 * Read from key_storage (default 1) and passed to StorageUtils.getStoragePath when the backup
	 * is requested.
	 */
	public int storageType;
	/**
	 * Found by BackupScheduleUtil from the pending names; when this module finishes sending, or
	 * when it is empty, the first finished module sets isWechatFirst.
	 */
	public String packageBeforeWechat;
	/**
	 * Saved under CUR_MODULE_NAME_FOR_INIT in onSaveInstanceState and read back in
	 * restoreInfoFromIntent, with an empty default.
	 */
	public String currentModuleNameForInit;
	public Intent launchIntent;
	public long estimatedTotalSize;
	/**
	 * When false, a RemoteException from doBackup, on first bind or on restart, finishes the
	 * activity.
	 */
	public boolean keepAliveOnError = false;
	public TransferManager transferManager;
	public SendStateManager sendStateManager = null;
	public ClockSpeedCalculator clockSpeedCalculator = null;
	/**
	 * Overwritten with the calculator's transferred size on each progress tick.
	 */
	public long hasBeenSentSize = 0L;
	/**
	 * One-thread pool made lazily in executeDftpCommand, so uploads run one at a time in
	 * submission order; stopThreadPool shuts it and sets it to null.
	 */
	public ThreadPoolExecutor uploadExecutor;
	/**
	 * Names still waiting for backup: filled in onInitViews and removed as each module finishes.
	 * doBackup gets it as an array, so a restart asks only for what is left; when it empties,
	 * waiting app modules are sent.
	 */
	public List<String> pendingModuleNames = new ArrayList<>();
	/**
	 * Set to null in onDestroy; updateModuleStatus checks for null and returns, so late transfer
	 * messages do nothing.
	 */
	public Map<String, ProgressModule> backupModuleMap = new HashMap<>();
	/**
	 * Set by onServiceCleanup or the 20 s abort fallback; while true, startUpload sends nothing.
	 */
	public boolean serviceAborted = false;
	/**
	 * Set once the message that all files are uploaded arrives; after that, disconnect and cancel
	 * messages no longer open the disconnect flow or cancel the clone.
	 */
	public boolean allFileUploadFinished = false;
	/**
	 * Until true, modules of type 508 or 507 park in waitingMediaModules instead of uploading; set
	 * by the loader's internal-media message or on breakpoint or recreate start.
	 */
	public boolean isInternalMediaLoaded = false;
	/**
	 * Until true, media modules not yet reported loaded park in waitingMediaModules, and waiting
	 * app modules are held back even once nothing is pending.
	 */
	public boolean isAllMediaCacheDone = false;
	/**
	 * In dark mode the finished sms module is held here until chatSms starts uploading.
	 */
	public ProgressModule smsModule;
	/**
	 * Modules whose load-done message came before their backup finished; handleMediaModuleUpload
	 * sends these at once even before all media is cached.
	 */
	public List<ProgressModule> loadedModules = new ArrayList<>();
	/**
	 * Modules parked until media loading allows them; released by handleInternalMediaLoaded (types
	 * 507, 526, 508), handleModuleLoadDone (one by name) or handleAllMediaLoaded (all).
	 */
	public List<ProgressModule> waitingMediaModules = new ArrayList<>();
	/**
	 * Modules held until no backup is pending and media caching is done; sendWaitingAppModules
	 * sends them and then clears the list.
	 */
	public List<ProgressModule> waitingAppModules = new ArrayList<>();
	public WifiReceiver wifiReceiver = new WifiReceiver();
	public HwDialogInterface decelerateDialog;
	/**
	 * Lets showDecelerateDialog show its dialog at most once per instance.
	 */
	public boolean decelerateDialogShown = false;
	public final Object stateLock = new Object();
	/**
	 * Failed file names gathered from media transfer results; refreshMediaFailItems sorts them
	 * into FailListCache when a media module finishes, then clears them.
	 */
	public List<String> mediaFailFileNames = new ArrayList<>();
	/**
	 * Lets only the first module upload start record the transfer start timing; reset to true in
	 * onCreate.
	 */
	public boolean isFirstModuleStart = true;
	/**
	 * Smooths the raw speed per module; modules are registered in onInitViews and marked filtered
	 * when their backup is done.
	 */
	public SpeedFilter speedFilter = new SpeedFilter();
	/**
	 * Set once chatSms has been sent, so a later dark-mode sms module uploads at once instead of
	 * waiting.
	 */
	public boolean chatSmsStarted = false;
	/**
	 * Makes the memory-low and secondary-text paths cancel the clone at most once between them.
	 */
	public boolean memoryLowHandled = false;
	/**
	 * Made when the activity object is built, so it binds to the Looper of the thread that builds
	 * it; timers, threads and the service post here to reach UI state.
	 */
	public Handler uploadHandler = new UploadHandler();

	/**
	 * Clamped so extra calls leave the count at zero instead of going negative.
	 */
	private static void decrementInstanceCount() {
		if (instanceCount > 0) {
			instanceCount--;
		}
	}

	private static void incrementInstanceCount() {
		instanceCount++;
	}

	public static void setReCreating(boolean isReCreating) {
		OldPhoneExecuteActivity.isReCreating = isReCreating;
	}

	/**
	 * get create Activity num
	 *
	 * @return Activity num
	 */
	public static int getInstanceCount() {
		return instanceCount;
	}

	@Override
	public void onScreenOff() {
		// Posts the transfer notification with the screen off only when results are not showing
		// and the transfer is not paused.
		if (!DataCache.getInstance().isSyncing() && !pausedFlag) {
			sendTransNotification(notifyManager, transInfo, 0, true);
		}
	}

	/**
	 * when config change exe
	 *
	 * @param newConfig the new configuration
	 */
	@Override
	public void onConfigurationUpdated(Configuration newConfig) {
		Logger2.infoArgs(TAG, "newConfig is:", newConfig);
	}

	@Override
	public void onThermalHigh(int protocolVersion) {
		Logger2.info(TAG, "old phone trans onThermalHigh callback");
		// The protocol version is stored before message 2303 is posted, because
		// handleTemperatureWarning picks its dialog by this version on the handler thread.
		DataCache.getInstance().setProtocolVersion(protocolVersion);
		uploadHandler.sendEmptyMessage(2303);
	}

	@Override
	public void onInitViews() {
		Logger2.info(TAG, "Init data.");
		// Transfer size is measured from the bytes already sent when this screen starts.
		SpaceCache.getInstance().resetBeginTransferSize(getTransferredSize());
		sessionHolder = CloneSessionHolder.getInstance();
		// Breakpoint data (task time, session, version) is saved and the stale backup cache
		// deleted before this run reads its intent.
		initBreakpointState();
		launchIntent = getIntent();
		if (launchIntent != null) {
			// Each value has a default, so a missing extra leaves e.g. storageType at 1 and
			// estimatedTotalSize at 0.
			actionFlag = IntentHelper.getSafeInt(launchIntent, "key_action", 113);
			storageType = IntentHelper.getSafeInt(launchIntent, "key_storage", 1);
			estimatedTotalSize = IntentHelper.getSafeLong(launchIntent, "key_total_size", 0L);
			fromBreakPoint = IntentHelper.getSafeBoolean(launchIntent, "key_is_break_point", false);
			estimatedRestTime = IntentHelper.getSafeLong(launchIntent, "key_rest_time", 0L);
			Logger2.infoArgs(TAG, "actionFlag:", actionFlag, " estimatedTotalSize:", estimatedTotalSize);
		}
		executeOperation = new ExecuteOperation();
		totalModuleCount = executeOperation.getModuleNames().length;
		initCloneState();
		Logger2.infoArgs(TAG, "Total module count:", totalModuleCount);
		// The pending list is a copy of the module names that later calls can shrink without
		// touching executeOperation.
		Collections.addAll(pendingModuleNames, executeOperation.getModuleNames());
		packageBeforeWechat = BackupScheduleUtil.findPackageBeforeWechat(pendingModuleNames);
		isWechatFirst = BackupScheduleUtil.isWechatFirst();
		// Reorders the pending names only when the new phone reports the clone capability but its
		// feature is not enabled.
		if (DataCache.getInstance().isNewPhoneSupportCloneCapable()
				&& !DataCache.getInstance().isNewPhoneFeatureEnabled()) {
			new DataGridSelectOperation().sortModuleNames(pendingModuleNames);
		}
		List<ProgressModule> allModules = executeOperation.getModules();
		oldPhoneModule = executeOperation.getFirstModule();
		transferManager = new TransferManager();
		transferManager.setModules(allModules);
		sendStateManager = SendStateManager.getInstance();
		// The shared calculator in SEND mode feeds the timer, the speed tasks and the file
		// transfer handlers.
		progressCalculator = ReceiveProgressCalculator.getInstance(SpaceCache.getInstance().getAllModules(),
				ReceiveProgressCalculator.TransferMode.SEND);
		speedThread = new AbsExecuteActivity.SpeedThread(this, true);
		speedThread.setName("transSpeedThread");
		speedThread.start();
		sendProgressTimer = new Timer("sendProgressTimer");
		// First tick after 1 s, then one each second; each tick runs sendProgressUpdate on the
		// timer's own thread.
		sendProgressTimer.schedule(new ProgressTimerTask(), 1000L, 1000L);
		// On a breakpoint resume or recreate, media loading is skipped: both media flags are set
		// so media modules upload at once, and one progress update goes out now.
		if (fromBreakPoint || isReCreating) {
			Logger2.debugArgs(TAG, "initData, isReCreating: ", isReCreating, " fromBreakPoint: ", fromBreakPoint);
			isInternalMediaLoaded = true;
			isAllMediaCacheDone = true;
			sendProgressUpdate();
		} else {
			startMediaFilesLoadThread();
		}
		speedFilter.registerFilterModules(sessionHolder.getSessionModules());
	}

	/**
	 * Marks a clone as running before the first module is sent: the finished flags that the end of
	 * the previous session left set (here and in DataCache) are cleared, as is the clone-end
	 * setting.
	 */
	public final void initCloneState() {
		// Cleared before any module is sent so finished flags left by a previous session do not
		// end this one early.
		cloneFinished = false;
		DataCache.getInstance().setSendFinished(false);
		ClickUtils.setCloneEnd(false, getApplicationContext());
	}

	/**
	 * Stops every speed and progress producer: the speed calculators' pool, the speed thread and
	 * the progress timer.
	 */
	public final void stopSpeedTasks() {
		// shutdownNow drops the scheduled speed tasks; startSpeedCalculators builds a new pool if
		// a later upload starts.
		if (scanExecutor != null && !scanExecutor.isShutdown()) {
			scanExecutor.shutdownNow();
		}
		if (speedThread != null) {
			// The thread is stopped and the field nulled so a second call does nothing.
			speedThread.stopRunning();
			speedThread = null;
		}
		cancelSendProgressTimer();
	}

	/**
	 * Ends the transfer on this side (the user confirmed the stop, or the new phone confirmed the
	 * cancel): the producers and the media loader stop, and the clone session with its FTP server is
	 * released.
	 */
	public final void stopTransfer() {
		stopSpeedTasks();
		finishTransfer();
		releaseCloneSession();
	}

	/**
	 * Nulls the timer after cancel, so the calls from stopSpeedTasks and onDestroy can both run
	 * safely.
	 */
	public final void cancelSendProgressTimer() {
		if (sendProgressTimer != null) {
			sendProgressTimer.cancel();
			sendProgressTimer = null;
		}
	}

	/**
	 * The method finishes current activity
	 */
	@Override
	public void finish() {
		Logger2.info(TAG, "finish");
		// Clearing isReCreating first makes the coming onDestroy run the full session teardown.
		setReCreating(false);
		decrementInstanceCount();
		super.finish();
	}

	@Override
	public void onButtonClick(int dialogId, View v, int which) {
		// Routes dialog buttons by the request id given when each dialog was shown: 8 is the
		// storage error dialog from handleModuleError and 551 is the decelerate dialog. Id 508
		// stops only on the positive button; id 210 aborts on any button.
		switch (dialogId) {
			case 508:
				if (which == DialogInterface.BUTTON_POSITIVE) {
					executeOperation.abortTask();
					stopTransfer();
					finish();
				}
				break;
			case 210:
				DialogHelper.dismissDialog(this);
				stopSpeedTasks();
				executeOperation.abortTask();
				finish();
				break;
			case 8:
				if (!DataCache.getInstance().isSyncing()) {
					onCancelDialogResult(which);
				}
				break;
			case 1001:
				onCancelDialogResult(which);
				break;
			case 539:
				Logger2.error(TAG, "old phone click dialog");
				dialogFlag = true;
				if (temperatureDialog != null) {
					temperatureDialog.dismiss();
				}
				break;
			case 550:
				Logger2.info(TAG, "click old phone unfold dialog");
				if (unfoldDialog != null) {
					unfoldDialog.dismiss();
				}
				break;
			case 551:
				Logger2.info(TAG, "click old phone decelerate dialog");
				if (decelerateDialog != null) {
					decelerateDialog.dismiss();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * When click dialog cancel button exe this method
	 *
	 * @param which is dialog`s button click number
	 */
	public final void onCancelDialogResult(int which) {
		// Only the positive button cancels, and only when the service is bound.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (service != null) {
				cancelClone();
			}
		}
	}

	/**
	 * jobs done in onPrepareUi
	 */
	@Override
	public void onPrepareUi() {
		super.onPrepareUi();
		// Gives OldDeviceLogic the upload handler, the transfer manager and the full module name
		// list.
		OldDeviceLogic.getInstance().setUploadManager(uploadHandler, transferManager);
		OldDeviceLogic.getInstance().setTotalUploadModules(executeOperation.getModuleNames());
	}

	@Override
	public MessageDispatcher getClientManager() {
		// Makes a new dispatcher on each call and keeps it in clientManager, the one
		// onServiceBindHook then configures.
		clientManager = new ModuleMessageDispatcher();
		return clientManager;
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			Logger2.info(TAG, "view is null");
			return;
		}
		int viewId = v.getId();
		if (viewId == R.id.btn_finish) {
			Logger2.info(TAG, "behavior:onclick btn_finish");
			finishAllActivities();
		} else if (viewId == R.id.btn_cancel) {
			Logger2.info(TAG, "behavior:onclick btn_cancel");
			// Ignored once a cancel has been confirmed, so the dialog cannot stack.
			if (cancelledByUser) {
				Logger2.debug(TAG, "isClickCancel is true, return btn_cancel");
				return;
			}
			showCancelDialog();
		} else if (viewId == android.R.id.icon1 || viewId == R.id.left_icon) {
			Logger2.info(TAG, "onclick left_icon");
			handleExit();
		} else {
			Logger2.verbose(TAG, "onClick could not find id");
		}
	}

	private void showCancelDialog() {
		Logger2.info(TAG, "onClickCancel");
		// Each call builds a new dialog; the positive button cancels the clone and the negative
		// button only dismisses.
		cancelDialog = WidgetBuilder.createDialog(this);
		UiUtil.setDialogMessage(cancelDialog, this, getResources().getString(R.string.cancel_alart_tips));
		cancelDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelClone();
			}
		});
		cancelDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelDialog.dismiss();
			}
		});
		cancelDialog.show();
	}

	private void finishAllActivities() {
		Logger2.info(TAG, "life_cycle:finishAll.");
		BackupAppManager.getInstance().finishAllActivities();
	}

	/**
	 * screen config change exe
	 *
	 * @param newConfig the new configuration
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation is read from the current resources, not from newConfig, before the layout is
		// switched.
		Configuration config = OldPhoneExecuteActivity.this.getResources().getConfiguration();
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		applyOrientationLayout(isLandscape);
	}

	/**
	 * when this activity create exe
	 *
	 * @param savedInstanceState is use to revert data
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger2.info(TAG, "life_cycle:onCreate.");
		TimingLogger.markActivityCreate(System.currentTimeMillis(), true);
		isUiReady = false;
		incrementInstanceCount();
		// Runs before the isReCreating check: a non-null saved state sets isReCreating, so a
		// restored activity skips the session reset below.
		restoreInfoFromIntent(savedInstanceState);
		BackupCacheManager.setCacheMode(DataCache.getInstance().isDftpTarSupported());
		// Only on a fresh start are the syncing and cloud flags and the tasks reset. The tar db
		// update has no selection, so tarOver becomes -1 on every row, on a thread off the main
		// one.
		if (!isReCreating) {
			DataCache.getInstance().setSyncing(false);
			DataCache.getInstance().setCloudBackup(false);
			BackupTaskController.resetTasks(this);
			// reset tarOver of the media tar db
			Thread initTarDbThread = new Thread(new Runnable() {
				@Override
				public void run() {
					ContentResolver contentResolver = OldPhoneExecuteActivity.this.getContentResolver();
					ContentValues contentValues = new ContentValues();
					contentValues.put("tarOver", Integer.valueOf(-1));
					contentResolver.update(MediaTarDb.CONTENT_URI, contentValues, null, null);
					Logger2.info(TAG, " Init media tar db");
				}
			}, "initContentValuesThread");
			initTarDbThread.start();
		}
		// super.onCreate runs after the resets above.
		super.onCreate(savedInstanceState);
		resetMonitorFlags();
		isFirstModuleStart = true;
		FileUtils2.setStorageRoot(StorageHelper.getRootDir(getApplicationContext()));
		TaskScheduler.getInstance()
				.attach(this);
		LocalBroadcastHelper.getInstance(this)
				.registerReceiver(wifiReceiver, UiUtils.createWifiFilter());
		// The result of showUnfoldDialog becomes isPaused, which handleTemperatureWarning needs to
		// be true before it shows any temperature dialog.
		isPaused = showUnfoldDialog();
		if (DataCache.getInstance().isMirrorEnabled()) {
			// The USB receiver is registered only in mirror mode, and DataCache records that it is
			// registered.
			registerReceiver(usbStateReceiver, UiUtils.createUsbFilter());
			DataCache.getInstance().setUsbReceiverRegistered(true);
		}
	}

	@Override
	public void onDestroy() {
		// Shared session state is torn down only when the activity is not being recreated;
		// removing handler callbacks also drops pending restart retries and the 20 s abort
		// fallback.
		if (!isReCreating) {
			DataCache.getInstance().clearCacheManager();
			// The next sending screen of this process (a resumed send) backs up again.
			DataCache.getInstance().setLockedScreen(false);
			SendStateManager.reset();
			ReceiveProgressCalculator.clearInstance();
			CloneSessionHolder.releaseInstance();
			FtpServerUtil.deleteOldFiles(BackupAppManager.getInstance().getApplication(), DataCache.getInstance().isUseDataTrans());
			OldDeviceMsgRegistry.getInstance()
					.unregisterMsgs();
			CloneProtOldPhoneAgent.getInstance()
					.abortReconnecting();
			NetworkResetHelper.reset();
			BackupTaskController.resetTasks(this);
			ProgressModuleCache.getInstance()
					.clearAll();
			FailListCache.getInstance()
					.clear();
			CacheCleaner.clearCache();
			WifiHotspotManager.clearBoundWifiNetwork(this);
			uploadHandler.removeCallbacksAndMessages(null);
		}
		// These steps run on every destroy, recreate included, because the timer, pool, threads
		// and dialogs belong to this instance.
		cancelSendProgressTimer();
		stopThreadPool();
		stopSpeedTasks();
		dismissProgressDialog();
		decrementInstanceCount();
		Logger2.info(TAG, "life_cycle:onDestroy clearNotify");
		clearNotify();
		serviceAborted = false;
		backupModuleMap.clear();
		// Setting the map to null makes updateModuleStatus return early for any message that
		// arrives after destroy.
		backupModuleMap = null;
		TaskScheduler.getInstance()
				.detach();
		WifiHotspotManager.resetWifiScanTime();
		if (DataCache.getInstance().isDataTransferEnabled()) {
			BackupCacheManager.getInstance(this).release();
		}
		LocalBroadcastHelper.getInstance(this)
				.unregisterReceiver(wifiReceiver);
		if (unfoldDialog != null) {
			unfoldDialog.dismiss();
		}
		if (temperatureDialog != null) {
			temperatureDialog.dismiss();
		}
		if (decelerateDialog != null) {
			decelerateDialog.dismiss();
		}
		if (disconnectDialog != null) {
			disconnectDialog.dismiss();
		}
		WalletCardUtil.unregisterObserver();
		ModuleTaskManager.getInstance().removeTask("WalletCard");
		super.onDestroy();
	}

	/**
	 * A new loader is built on each call, so isAlive is false and it starts. It reports to
	 * uploadHandler, where handleMediaLoadMessage handles messages 1108 to 1110.
	 */
	public final void startMediaFilesLoadThread() {
		loadThread = new MediaFilesLoadThread(uploadHandler);
		loadThread.setTaskType(106);
		loadThread.setFileNames(executeOperation.getModuleNames());
		if (!loadThread.isAlive()) {
			loadThread.start();
		}
	}

	/**
	 * list view group click exe
	 *
	 * @param parent the list view
	 * @param view list item layout
	 * @param groupPosition the group position
	 * @param id the group id
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		// Returning true consumes the click so the group does not expand; only modules of type 510
		// or 518, and groups that are not ProgressModule, return false and expand.
		Object obj = adapter.getGroup(groupPosition);
		if (obj instanceof ProgressModule) {
			ProgressModule module = (ProgressModule) obj;
			if (module.getType() == 510 || module.getType() == 518) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and sent to handleExit, which either finishes or asks to confirm
		// the cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleExit();
			return true;
		}
		// A null event for any other key is consumed rather than passed to super.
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
		if (item.getItemId() == android.R.id.home) {
			handleExit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		Logger2.info(TAG, "life_cycle:onPause.");
		super.onPause();
		// Leaving the screen shows a notification unless student mode is set or results are
		// showing.
		isInBackground = true;
		boolean isShowResult = DataCache.getInstance().isSyncing();
		if (!BaseActivity.isStudentModeSet() && !isShowResult) {
			Logger2.infoArgs(TAG, "isExit:", BaseActivity.isStudentModeSet(), " isShowResult:", isShowResult,
					"; onPause sendNotify");
			sendCompletionNotify();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger2.info(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		Logger2.info(TAG, "life_cycle:onResume.");
		super.onResume();
		isInBackground = false;
		Logger2.info(TAG, "clearNotify");
		clearNotify();
		// The upload CPU affinity is set again on each resume.
		OldDeviceLogic.getInstance().setDftpCpuAffinity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger2.info(TAG, "onSaveInstanceState");
		// Without a bundle nothing is saved and super is not called.
		if (outState == null) {
			return;
		}
		super.onSaveInstanceState(outState);
		// Flags recreation so the next onCreate and this instance's onDestroy keep the running
		// session.
		isExitFlag = true;
		setReCreating(true);
		outState.putString("CUR_MODULE_NAME_FOR_INIT", currentModuleNameForInit);
		outState.putBoolean("needShowDissconect", true);
	}

	public final void handleExit() {
		// Once results show, exit finishes at once; during a transfer the user must confirm the
		// cancel.
		if (DataCache.getInstance().isSyncing()) {
			finish();
		} else {
			showCancelDialog();
		}
	}

	@Override
	public void onServiceBindHook() {
		// The listener sends first messages to processCommonMessage and third messages (memory
		// low) to cancelClone.
		messageCallback = new MemoryLowListener();
		if (clientManager != null) {
			clientManager.setService(executeOperation);
			clientManager.setCallback(messageCallback);
			clientManager.setView(this);
		}
	}

	@Override
	public void clearRegisterListener() {
		// registerListener delegates to serviceBindListener, so it does nothing after the backup
		// thread nulls that field.
		registerListener = () -> {
			if (serviceBindListener != null) {
				serviceBindListener.onServiceBound();
			}
		};
		serviceBindListener = new ServiceBindCallback() {
			@Override
			public void onServiceBound() {
				// Without a bound service the screen cannot back up, so it finishes.
				if (service == null) {
					finish();
					return;
				}
				if (executeOperation != null) {
					executeOperation.attach(clientId, service);
				}
				// isLockedScreen is set after doBackup succeeds and cleared only in a full
				// onDestroy, so a recreated activity does not request the backup again.
				if (!DataCache.getInstance().isLockedScreen()) {
					// The remote call runs on its own thread, off the main thread.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if (service != null && executeOperation != null) {
									// buildBundle fills extraBundle before doBackup reads it.
									buildBundle();
									service.doBackup(clientId, getStoragePath(),
											executeOperation.getOperationKey(),
											pendingModuleNames.toArray(new String[0]), extraBundle);
									DataCache.getInstance().setLockedScreen(true);
								} else {
									Logger2.info(TAG, "mService or cloneOperation is null");
								}
							} catch (RemoteException e) {
								if (!keepAliveOnError) {
									finish();
								}
								Logger2.error(TAG, "setServiceBindListener RemoteException happen");
							} finally {
								// Whatever the outcome, the listener is dropped and the recreate
								// flag cleared, so the backup is requested only once.
								serviceBindListener = null;
								setReCreating(false);
							}
						}
					}, "backupThread");
					t.start();
				} else {
					Logger2.debug(TAG, "service has doBackup before!");
				}
				// A cancel requested before the service was bound is applied now, and its flag
				// cleared so it applies once.
				if (OldDeviceLogic.getInstance().isCloneCancelled()) {
					Logger2.info(TAG, "data clone is canceled");
					OldDeviceLogic.getInstance().setCancelCloneData(false);
					cancelClone();
				}
			}
		};
	}

	public final boolean hasErrorCode(Bundle bundle) {
		// True only when the bundle's ErrorCode is exactly 1.
		return BundleUtils.getInt(bundle, "ErrorCode") == 1;
	}

	/**
	 * On the error code the module is recorded as short of space with its minimum size;
	 * com.tencent.mm also records wechat_record, with that module's own minimum.
	 */
	public final void recordModuleError(ProgressModule module, String moduleName, Bundle bundle) {
		if (hasErrorCode(bundle)) {
			SpaceCache.getInstance().addNotEnoughModule(module, 1);
			SpaceCache.getInstance().addOldPhoneMinSize(moduleName, SpaceCache.getModuleMinNeedSize(module));
			if ("com.tencent.mm".equals(moduleName)) {
				ProgressModule wechatModule = executeOperation
						.findModuleByName("wechat_record");
				SpaceCache.getInstance().addNotEnoughModule(wechatModule, 1);
				SpaceCache.getInstance()
						.addOldPhoneMinSize("wechat_record", SpaceCache.getModuleMinNeedSize(wechatModule));
			}
		}
	}

	/**
	 * Message 39 is handled before the module lookup, so it runs even when no module matches;
	 * every other id needs a matching module.
	 */
	public final void processCommonMessage(Message msg) {
		int what = msg.what;
		if (what != 0) {
			Logger2.infoArgs(TAG, "processCommonMessage: ", what, ", arg1: ", msg.arg1, ", arg2: ", msg.arg2);
		}
		int messageId = msg.what;
		ProgressModule module = executeOperation.findModuleByMessage(msg);
		if (msg.what == 39) {
			processEventAppIconUpload();
		}
		if (module == null) {
			return;
		}
		switch (messageId) {
			case 0:
				processEventOneModuleBackSuccess(module, msg);
				break;
			case 2:
				processEventOneModuleBackDone(msg, module);
				break;
			case 23:
				markModuleAbnormal(module);
				break;
			case 28:
				onModuleCompleted(module);
				break;
			case 1067:
				onDataDamaged(module);
				break;
			case 11:
				handleModuleError(module);
				break;
			case 12:
				processEventOneModuleBackFail(module);
				break;
			case 20:
				onApkBackupStart(module);
				break;
			case 21:
				onApkBackupEnd(module);
				break;
			default:
				break;
		}
	}

	/**
	 * Marks the module abnormal first, so it is abnormal even when no dialog is shown. The dialog
	 * uses id 8, which onButtonClick routes to onCancelDialogResult.
	 */
	public final void handleModuleError(ProgressModule moduleInfo) {
		markModuleAbnormal(moduleInfo);
		if (!shouldShowErrorDialog()) {
			Logger2.info(TAG, "needShowError()=false");
			return;
		}
		DialogHelper.showMessageDialog(this, getStringById(R.string.dialog_title),
				getStringById(R.string.read_storage_error), this, 8, 1, false, false);
	}

	public final void markModuleAbnormal(ProgressModule module) {
		if (module != null) {
			module.setNormal(false);
		}
	}

	/**
	 * For com.tencent.mm the percentage is forced to 100 and the preparing text shows, with
	 * deviceName from the start event.
	 */
	public final void onApkBackupEnd(ProgressModule module) {
		if (module != null) {
			if ("com.tencent.mm".equals(module.getLogicName())) {
				isWeChatTransferring = false;
				estimatedProgress = 100.0F;
				percentText.setText(LocaleUtils.formatPercent(Math.round(100.0F)));
				speedText.setText(ResourceUtil
						.getFormattedStringById(this, R.string.clone_preparing, deviceName));
			}
			Logger2.infoArgs(TAG, "apk backup end: ", module.getLogicName());
		}
	}

	public final void onApkBackupStart(ProgressModule module) {
		if (module != null) {
			if ("com.tencent.mm".equals(module.getLogicName())) {
				deviceName = module.getAppName();
				isWeChatTransferring = true;
			}
			Logger2.infoArgs(TAG, "apk backup start: ", module.getLogicName());
		}
	}

	public final void onDataDamaged(ProgressModule module) {
		if (module != null) {
			module.setDataDamaged(true);
			module.setNormal(false);
		}
	}

	/**
	 * Each completed module moves to state 14 and gets a new SpeedCalculator timed from now,
	 * registered under its logic name.
	 */
	public final void onModuleCompleted(ProgressModule module) {
		if (module != null) {
			if ("com.tencent.mm".equals(module.getLogicName())) {
				deviceName = module.getAppName();
				isWeChatTransferring = true;
				weChatTotalSize = module.getRealSize() + module.getDataSize();
			}
			module.setState(14);
			module.setNormal(true);
			sendStateManager.addToBackup(module.getLogicName(), "");
			SpeedCalculator mComputer = new SpeedCalculator(module.getLogicName());
			mComputer.setPreviousTime(System.currentTimeMillis());
			progressCalculator.registerCalculator(module.getLogicName(), mComputer);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onServiceTimeOut() {
		Logger2.info(TAG, "onServiceTimeOut");
		// The result code -1 is Activity.RESULT_OK.
		setResult(-1, new Intent());
		DialogHelper.dismissDialog(this);
		stopSpeedTasks();
		stopCloneForegroundService();
	}

	@Override
	public void onServiceCleanup() {
		Logger2.info(TAG, "onServiceAbort");
		serviceAborted = true;
		stopCloneForegroundService();
		// The progress dialog is dismissed 2 s later on the handler thread.
		uploadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger2.info(TAG, "dismissProgressDialog onServiceAbort");
				dismissProgressDialog();
			}
		}, 2000L);
	}

	@Override
	public void onServiceIdle() {
		Logger2.debug(TAG, "onServiceRestart");
		// The first pending module is counted as failed and passed through the done path with an
		// empty message, which removes it from pending, so the restart below does not ask for it
		// again.
		if (pendingModuleNames.size() > 0) {
			String moduleName = pendingModuleNames.get(0);
			ProgressModule moduleInfo = executeOperation.loadModule(moduleName);
			processEventOneModuleBackFail(moduleInfo);
			processEventOneModuleBackDone(Message.obtain(), moduleInfo);
		}
		restartCount = 0;
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// Waits for the rebind: the check runs every 2 s. If the service is still unbound
				// on the fifth check, about 10 s in, message 1052 is sent instead of the backup
				// request.
				if (service != null && isBound) {
					try {
						if (pendingModuleNames.size() > 0) {
							Logger2.debugArgs(TAG, "doBackup on restart: ",
									TextUtils.join(", ", pendingModuleNames));
							buildBundle();
							service.doBackup(clientId, getStoragePath(), executeOperation.getOperationKey(),
									pendingModuleNames.toArray(new String[0]), extraBundle);
						} else {
							Logger2.debug(TAG, "onServiceRestart needBackupItems is 0");
						}
					} catch (RemoteException e) {
						if (!keepAliveOnError) {
							finish();
						}
						Logger2.error(TAG, "onServiceRestart RemoteException happen");
					}
				} else {
					restartCount++;
					if (restartCount < 5) {
						Logger2.debugArgs(TAG, "wait service times: ", restartCount);
						uploadHandler.postDelayed(this, 2000L);
					} else {
						Logger2.debug(TAG, "restart service error after 5 times!");
						if (clientManager != null) {
							clientManager.sendWhat(1052);
						}
					}
				}
			}
		};
		uploadHandler.postDelayed(r, 2000L);
	}

	/**
	 * Once nothing is pending, waiting app modules are sent only if media caching is done
	 * (otherwise handleAllMediaLoaded sends them), and the all-complete broadcast goes out.
	 */
	public final void onModuleProcessed(ProgressModule progressModule) {
		if (pendingModuleNames.size() == 0) {
			if (isAllMediaCacheDone) {
				sendWaitingAppModules();
			}
			sendActionBroadcast("com.huawei.KoBackup.intent.action.BACKUP_ALL_COMPLETE");
		}
		BiTranUtil.reportModuleLoadProgress(getApplicationContext(), progressModule);
	}

	/**
	 * shutdownNow interrupts running uploads and the wait is capped at 100 ms; the field is always
	 * nulled so the next executeDftpCommand makes a new pool.
	 */
	public final void stopThreadPool() {
		try {
			ThreadPoolExecutor executor = uploadExecutor;
			if (executor != null) {
				executor.shutdownNow();
				uploadExecutor.awaitTermination(100L, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			Logger2.warn(TAG, "stop ThreadPool InterruptedException: ", e.getMessage());
		} catch (Exception e) {
			Logger2.error(TAG, "stop ThreadPool error");
		} finally {
			uploadExecutor = null;
		}
	}

	/**
	 * Builds a module named AppIcon of type 507 and reports its upload progress with code 3 and
	 * its real size, which is never set here.
	 */
	public final void processEventAppIconUpload() {
		ProgressModule module = new ProgressModule();
		module.setLogicName("AppIcon");
		module.setType(507);
		module.setVersionCode(0);
		module.setVersionName("");
		OldDeviceLogic.getInstance()
				.notifyUploadProgress(module.getLogicName(), module.getType(), module.getVersionCode(),
						module.getVersionName(), 3, module.getRealSize());
	}

	/**
	 * The wallet card module is given a real size of 1000 and queued like any other upload.
	 */
	public final void processEventUploadWalletCard() {
		Logger2.info(TAG, "processEventUploadWalletCard");
		ProgressModule module = new ProgressModule();
		module.setLogicName("WalletCard");
		module.setType(528);
		module.setVersionCode(0);
		module.setVersionName("");
		module.setRealSize(1000L);
		executeDftpCommand(module);
	}

	/**
	 * Only media modules other than wechat_record log their failed files, each with code -121, in
	 * sorted order.
	 */
	private void refreshMediaFailItems(ProgressModule module) {
		if (!BackupObject.isMediaModuleExceptWechatRecord(module.getLogicName())) {
			return;
		}
		Logger2.infoArgs(TAG, "refreshMediaModuleFailItems size is ", mediaFailFileNames.size());
		Collections.sort(mediaFailFileNames);
		for (String fileName : mediaFailFileNames) {
			FailListCache.getInstance()
					.addFileFailure(module.getLogicName(), getString(module.getDisplayNameStrId()), fileName,
							-121);
		}
		mediaFailFileNames.clear();
	}

	/**
	 * For com.tencent.mm the percentage is forced to 100 and the preparing text shown when its
	 * files start uploading.
	 */
	public final void refreshUploadStart(ProgressModule module, int totalNum) {
		if (module == null) {
			Logger2.debug(TAG, "param module is null.");
			return;
		}
		if ("com.tencent.mm".equals(module.getLogicName())) {
			isWeChatTransferring = false;
			estimatedProgress = 100.0F;
			percentText.setText(LocaleUtils.formatPercent(Math.round(100.0F)));
			speedText.setText(getString(R.string.clone_preparing, deviceName));
		}
		Logger2.infoArgs(TAG, "refresh upload start: ", module.getLogicName(), ", totalNum: ", totalNum);
	}

	public final void refreshUploadFinish(CloneProtDataDefine.OneFileTransfedInfo info) {
		if (info == null) {
			Logger2.debug(TAG, " param info is null.");
			return;
		}
		Logger2.infoArgs(TAG, "refresh upload finish: ", info.module, ", ", info.successCount, ", ", info.total, ", ",
				FileUtils2.getFileName(info.ftpPath));
	}

	/**
	 * An error dialog is not stacked over one whose request code is 8 or 210.
	 */
	public final boolean shouldShowErrorDialog() {
		int dialogCode = DialogHelper.getRequestCode();
		if (dialogCode != 8 && dialogCode != 210) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Despite its name, this reads the saved instance state; a non-null bundle marks the activity
	 * as recreated.
	 */
	public final void restoreInfoFromIntent(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentModuleNameForInit = BundleUtils.getStringOrDefault(savedInstanceState,
					"CUR_MODULE_NAME_FOR_INIT", "");
			isExitFlag = BundleUtils.getBoolean(savedInstanceState, "needShowDissconect", false);
			setReCreating(true);
			Logger2.infoArgs(TAG, "restoreInfoFromIntent value currentModuleNameForInit: ",
					currentModuleNameForInit);
		}
	}

	/**
	 * Runs on the timer thread: it posts the info as message 2302 so the UI updates on the
	 * handler, and also sends the same info to the new phone.
	 */
	public final void sendProgressUpdate() {
		long transSpeed = getFilteredSpeed();
		hasBeenSentSize = progressCalculator.getTransferredSize();
		Logger2.infoArgs(TAG, "hasBeenSentSize ", hasBeenSentSize);
		long remainTime = progressCalculator.getEstimatedRemaining(true);
		int progress = progressCalculator.getTransferPercentage();
		CloneProtDataDefine.SendProgressInfo sendProgressInfo = new CloneProtDataDefine.SendProgressInfo(remainTime,
				progress, progressCalculator.getTransferredSize(), transSpeed);
		Handler handler = uploadHandler;
		handler.sendMessage(Message.obtain(handler, 2302, sendProgressInfo));
		OldDeviceLogic.getInstance().sendProgressInfo2(sendProgressInfo);
		Logger2.infoArgs(TAG, "send progress: ", sendProgressInfo.getProgress(),
				", remain: ", sendProgressInfo.getRemainTimes(), ", speed: ", sendProgressInfo.getTransSpeed(),
				", sentSize: ", sendProgressInfo.getSentSize());
	}

	/**
	 * use to send upload notic if can upload
	 *
	 * @param module is module`s object
	 * @param moduleName is module`s name
	 * @param moduleType is module`s type
	 */
	public final void dispatchModuleUpload(ProgressModule module, String moduleName, int moduleType) {
		// Checks run in order: selected modules wait for the app list; types 508 and 507 wait if
		// internal media is not loaded; WalletCard is skipped here, as checkWalletCardUpload sends
		// it. In dark mode sms waits for chatSms, and chatSms sends any held sms before itself.
		if (DataCache.getInstance()
				.isSelectedModule(moduleName)) {
			Logger2.infoArgs(TAG, "[SplitTar], add app to waiting upload queue, ", moduleName);
			waitingAppModules.add(module);
		} else if (!isInternalMediaLoaded && (moduleType == 508 || moduleType == 507)) {
			Logger2.infoArgs(TAG, "isAllMediaCacheDone false, add to wait list: ", moduleName);
			waitingMediaModules.add(module);
		} else if ("WalletCard".equals(moduleName)) {
			Logger2.info(TAG, "wallet to be sent last");
		} else if ("sms".equals(moduleName) && UiUtil.isDarkMode()) {
			smsModule = module;
			if (chatSmsStarted && module != null) {
				module.setState(18);
				startUpload(smsModule);
			}
		} else if ("chatSms".equals(moduleName)) {
			if (smsModule != null) {
				smsModule.setState(18);
				startUpload(smsModule);
			}
			startUpload(module);
			chatSmsStarted = true;
		} else {
			startUpload(module);
		}
	}

	public final void startUpload(ProgressModule module) {
		String moduleName = module.getLogicName();
		// Nothing is sent once the service has aborted or the user has cancelled.
		if (!serviceAborted && !cancelledByUser) {
			handleAppMigrationModule(module);
			// Progress for the module is reset to 0 before it is queued.
			sendStateManager.recordProgress(moduleName, 0);
			executeDftpCommand(module);
			return;
		}
		Logger2.debug(TAG, "startUpLoad is cancel");
	}

	/**
	 * The first module of type 507 or 526 queues the install-source module ahead of itself; on the
	 * one-thread pool it uploads first, and the enabled flag stops it being queued twice.
	 */
	public final void handleAppMigrationModule(ProgressModule module) {
		if (!AppInstallSourceModule.isEnabled() && (module.getType() == 507
				|| module.getType() == 526)) {
			AppInstallSourceModule.initModule();
			executeDftpCommand(AppInstallSourceModule.getModule());
			AppInstallSourceModule.setEnabled(true);
		}
	}

	/**
	 * The module is marked uploading before it is queued, even if queueing then fails and is only
	 * logged.
	 */
	public final void executeDftpCommand(ProgressModule module) {
		OldDeviceLogic.getInstance()
				.markModuleUploading(module.getLogicName());
		try {
			if (uploadExecutor == null || uploadExecutor.isShutdown()) {
				ExecutorService es = Executors.newFixedThreadPool(1);
				if (es instanceof ThreadPoolExecutor) {
					uploadExecutor = (ThreadPoolExecutor) es;
				}
			}
			uploadExecutor.execute(new UploadFilesTask(module, this));
		} catch (IllegalArgumentException e) {
			Logger2.warn(TAG, "executeDftpCommand IllegalArgumentException, msg:", e.getMessage());
		} catch (Exception e) {
			Logger2.error(TAG, "executeDftpCommand error");
		}
	}

	/**
	 * For type 507, current data size = appDataSize × arg1 / arg2, capped at the total: 1000 × 3 /
	 * 4 = 750. arg2 of 0 gives 0, and arg1 equal to arg2 sets the full total.
	 */
	public final void processEventOneModuleBackSuccess(ProgressModule module, Message msg) {
		if (module != null) {
			if (LogSampler.getInstance()
					.shouldLog(msg.arg1, msg.arg2)) {
				Logger2.infoArgs(TAG, "processEventOneModuleBackSuccess: ", msg.what, ", message: ", msg.arg1,
						", arg2: ", msg.arg2);
			}
			if (module.getType() == 507) {
				module.setRealAppDataTotalSize(module.getAppDataSize());
				long dataCurSize =
						msg.arg2 > 0 ? module.getAppDataSize() * msg.arg1 / msg.arg2 : 0L;
				if (dataCurSize >= module.getAppDataSize()) {
					dataCurSize = module.getAppDataSize();
				}
				module.setRealAppDataCurSize(dataCurSize);
				Logger2.infoArgs(TAG, module.getLogicName(), " set restore size ",
						module.getRealAppDataCurSize(), " / ", module.getRealAppDataTotalSize());
				if (msg.arg1 == msg.arg2) {
					module.setRealAppDataCurSize(module.getRealAppDataTotalSize());
					Logger2.infoArgs(TAG, module.getLogicName(), " restore finish, set restore size ",
							module.getRealAppDataCurSize(), " / ", module.getRealAppDataTotalSize());
				}
			}
			progressCalculator.onModuleRestored(module);
			// sms and chatSms success counts are not raised from backup messages.
			if (!"sms".equals(module.getLogicName()) && !"chatSms".equals(module.getLogicName())) {
				module.addSuccess(getBackupSuccessNum(msg));
			}
			refreshModuleState(module);
		}
	}

	public final void processEventOneModuleBackFail(ProgressModule moduleInfo) {
		if (moduleInfo != null) {
			moduleInfo.setNormal(false);
			refreshModuleState(moduleInfo);
			progressCalculator.onModuleRestored(moduleInfo);
		}
	}

	// refreshes the list every 10 completed items and when the module is done
	public final void refreshModuleState(ProgressModule module) {
		// With a total of 25, the list refreshes at completed counts 0, 10, 20 and 25; a total of
		// 0 never refreshes.
		module.setState(11);
		if (module.getTotal() > 0
				&& (module.getCompleted() % 10 == 0 || module.getCompleted() == module.getTotal())) {
			sendStateManager.updateProgress(module.getLogicName(), module);
			adapter.notifyDataSetChanged();
		}
	}

	public final long getFilteredSpeed() {
		// The raw speed is 0 while no transfer is active, so the filter decays the shown speed
		// instead of holding a stale value.
		long rawSpeed = isTransferActive ? AbsExecuteActivity.getTransSpeed() : 0L;
		return speedFilter.filterSpeed(rawSpeed, oldPhoneModule);
	}

	public final void checkWalletCardUpload() {
		Logger2.infoArgs(TAG, "processEventUploadWalletCard begin isSelectWalletCard is ",
				DataCache.getInstance().isSelectWalletCard());
		if (DataCache.getInstance()
				.isSelectWalletCard()) {
			processEventUploadWalletCard();
		}
	}

	/**
	 * A finished backup leaves pending, and its module is then routed by kind: media modules go to
	 * handleMediaModuleUpload, the rest read their file list and metadata from the bundle and go
	 * to dispatchModuleUpload.
	 */
	public final void processEventOneModuleBackDone(Message msg, ProgressModule moduleInfo) {
		if (moduleInfo == null) {
			Logger2.info(TAG, "processEventOneModuleBackDone progressInfo is null");
			return;
		}
		String moduleName = moduleInfo.getLogicName();
		Logger2.infoArgs(TAG, "module backup complete, module name :", moduleName,
				", backup total num :", moduleInfo.getTotal(), ",backup success num : ",
				moduleInfo.getSuccess());
		pendingModuleNames.remove(moduleName);
		speedFilter.markFiltered(moduleName);
		if (BackupObject.isMediaModule(moduleName)) {
			handleMediaModuleUpload(moduleInfo, moduleName);
		} else {
			// In dark mode sms keeps its state until chatSms releases it.
			if (!"sms".equals(moduleName) || !UiUtil.isDarkMode()) {
				moduleInfo.setState(18);
			}
			Bundle bundle = msg.getData();
			// A missing bundle returns before onModuleProcessed, so no completion check runs for
			// this message.
			if (bundle == null) {
				return;
			}
			recordModuleError(moduleInfo, moduleName, bundle);
			moduleInfo.setUploadList(BundleUtils.getStringList(bundle, "module_file_list"));
			moduleInfo.setEncryptInfo(BundleUtils.getString(bundle, "module_encrypt_info"));
			int moduleType = moduleInfo.getType();
			// Only type 507 takes version data from the bundle.
			if (moduleType == 507) {
				int versionCode = BundleUtils.getInt(bundle, "VersionCode");
				String versionName = BundleUtils.getString(bundle, "VersionName");
				moduleInfo.setVersionCode(versionCode);
				moduleInfo.setVersionName(versionName);
			}
			sendStateManager.removeFromBackup(moduleName);
			progressCalculator.resetModuleTimes(moduleInfo);
			dispatchModuleUpload(moduleInfo, moduleName, moduleType);
		}
		onModuleProcessed(moduleInfo);
	}

	/**
	 * Backup messages count one success unless the bundle gives a delta count.
	 */
	public final int getBackupSuccessNum(Message msg) {
		if (msg.getData() != null && msg.getData()
				.containsKey("delta_backup_success_num")) {
			return BundleUtils.getInt(msg.getData(), "delta_backup_success_num");
		} else {
			return 1;
		}
	}

	/**
	 * The monitor flags are reset on each create so a new screen starts with no finished or failed
	 * module recorded.
	 */
	private void resetMonitorFlags() {
		CloneProtDataDefine.getMonitor()
				.put("isHandleOneDataTransFinish", false);
		CloneProtDataDefine.getMonitor()
				.put("isOneModuleRestoreFail", false);
		CloneProtDataDefine.getMonitor()
				.put("isUploadOneModuleFinish", false);
	}

	/**
	 * wechat_record waits with the app modules if com.tencent.mm is selected. Other media modules
	 * wait unless all media is cached or the module's load already finished; otherwise they are
	 * cached when data transfer is enabled and uploaded.
	 */
	public final void handleMediaModuleUpload(ProgressModule moduleInfo, String moduleName) {
		if ("wechat_record".equals(moduleName)
				&& DataCache.getInstance().isSelectedModule("com.tencent.mm")) {
			waitingAppModules.add(moduleInfo);
		} else if (!isAllMediaCacheDone && !loadedModules.contains(moduleInfo)) {
			Logger2.infoArgs(TAG, "isAllMediaCacheDone false, add to wait list: ", moduleName);
			waitingMediaModules.add(moduleInfo);
		} else {
			Logger2.infoArgs(TAG, "isAllMediaCacheDone true, startUpload ", moduleName);
			moduleInfo.setState(18);
			sendStateManager.removeFromBackup(moduleName);
			if (DataCache.getInstance().isDataTransferEnabled()) {
				BackupCacheManager.getInstance(this)
						.cacheModule(this, moduleName);
			}
			startUpload(moduleInfo);
		}
	}

	/**
	 * A network-available reply asks the wallet provider to move the card out. Otherwise the
	 * wallet step ends here: the finish latch counts down, a completed WalletCard result is posted
	 * as 2130 (handled by handleFileTransferred), and the client stops.
	 */
	private void processNewPhoneWallet(Message msg) {
		String json = msg.obj instanceof String ? (String) msg.obj : null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String messageId = JsonUtils.getString(jsonObject, "messageId");
			switch (messageId) {
				case "newPhoneNetworkNotify":
					boolean isNetLived = JsonUtils.getBoolean(jsonObject, "isNetworkAvailable");
					Logger2.warn(TAG, "isNetworkAvailable\uff1a", isNetLived);
					if (isNetLived) {
						WalletCardUtil.callWalletProvider(OldPhoneExecuteActivity.this,
								"wallet_to_clone", "notifyMoveOutTransCard", new Bundle(), "");
					} else {
						AbstractDftpClientManager.getModuleUploadFinishLatch().countDown();
						CloneProtDataDefine.OneFileTransfedInfo info = new CloneProtDataDefine.OneFileTransfedInfo();
						info.isModuleCompleted = true;
						info.module = "WalletCard";
						OldDeviceLogic.getInstance().postMessageWithBundle(2130, 0, 0, info, new Bundle());
						CloneProtOldPhoneAgent.getInstance()
							.sendAllFileTransfed();
						OldDeviceLogic.stopDftpClient();
						BleUtils.openBluetooth();
					}
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			Logger2.error(TAG, "processNewPhoneWallet json JSONException");
		} catch (Exception e) {
			Logger2.error(TAG, "processNewPhoneWallet json error");
		}
	}

	/**
	 * Tries the transfer, media-load and socket handlers in that order and stops at the first that
	 * claims the id; only unclaimed ids reach the switch below.
	 */
	public class UploadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			Object resultMessage = msg.obj;
			int what = msg.what;
			// Per-file progress (2132) is left out of the log.
			if (what != 2132) {
				Logger2.infoArgs(TAG, "handle Message from socket,msg.what: ", what);
			}
			boolean isSpecialHandleCompleted = handleSpecialMessage(msg, resultMessage);
			if (isSpecialHandleCompleted) {
				return;
			}
			boolean isMediaHandleCompleted = handleMediaLoadMessage(msg);
			if (isMediaHandleCompleted) {
				return;
			}
			boolean isSocketHandleCompleted = handleSocketMessage(msg);
			if (isSocketHandleCompleted) {
				return;
			}
			switch (msg.what) {
				case 1106:
					stopTransfer();
					break;
				case 1107:
					cancelCloneIfRunning();
					break;
				case 1408:
					handleReconnectFailed();
					break;
				case 2117:
					handleServiceAbortDelayed();
					break;
				case 2128:
					handleServiceAbort();
					break;
				case 2319:
					showDecelerateDialog();
					break;
				case 2331:
					// handle wallet protocol.
					processNewPhoneWallet(msg);
					break;
				case 2302:
					updateSendProgress(msg);
					break;
				case 2303:
					handleTemperatureWarning();
					break;
				default:
					break;
			}
		}

		/**
		 * Returns true for the upload start, file done, all done and file progress ids, so
		 * handleMessage stops there.
		 */
		public final boolean handleSpecialMessage(Message msg, Object resultMessage) {
			switch (msg.what) {
				case 2143:
					handleModuleUploadStart(msg, resultMessage);
					return true;
				case 2130:
					handleFileTransferred(msg, resultMessage);
					return true;
				case 2131:
					handleAllFilesUploaded();
					return true;
				case 2132:
					handleFileProgress(resultMessage);
					return true;
				default:
					return false;
			}
		}

		/**
		 * During a user cancel the progress dialog stays until the abort is done; in all other
		 * cases it is dismissed.
		 */
		public final void handleServiceAbort() {
			if (cancelledByUser && !serviceAborted) {
				Logger2.info(TAG, "isClickCancel && !isServiceAbortDone");
			} else {
				dismissProgressDialog();
			}
		}

		/**
		 * During a user cancel the dialog stays up: if the abort has not ended after 20 s, it is
		 * treated as done.
		 */
		public final void handleServiceAbortDelayed() {
			if (cancelledByUser && !serviceAborted) {
				Logger2.info(TAG, " cancelledByUser && !isServiceAbortDone");
				// If the abort has not finished after 20 s, it is treated as done, the service is
				// stopped and the screen ends as cancelled.
				uploadHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger2.info(TAG, " dismissProgressDialog onServiceAbort");
						serviceAborted = true;
						dismissProgressDialog();
						stopCloneForegroundService();
						refreshFailUi();
					}
				}, 20000L);
			} else {
				dismissProgressDialog();
			}
			// A drop before all files are uploaded, not caused by the user and without remote
			// authorization, opens the disconnect flow.
			if (!allFileUploadFinished && !cancelledByUser && !DataCache.getInstance()
					.isRemoteAuthorizedFlag()) {
				handleDisconnect();
			}
		}

		public final void handleFileProgress(Object resultMessage) {
			if (resultMessage instanceof CloneProtDataDefine.OneFileTransfProgress) {
				CloneProtDataDefine.OneFileTransfProgress progress =
						(CloneProtDataDefine.OneFileTransfProgress) resultMessage;
				progressCalculator.onFileProgress(progress);
			}
		}

		/**
		 * Cancels only while files are still being sent and no cancel has been confirmed.
		 */
		public final void cancelCloneIfRunning() {
			if (!allFileUploadFinished && !cancelledByUser) {
				cancelClone();
			}
		}

		/**
		 * Returns true for the three media-load ids so handleMessage stops there.
		 */
		public final boolean handleMediaLoadMessage(Message msg) {
			switch (msg.what) {
				case 1108:
					handleAllMediaLoaded(msg);
					return true;
				case 1109:
					handleInternalMediaLoaded();
					return true;
				case 1110:
					handleModuleLoadDone(msg);
					return true;
				default:
					return false;
			}
		}

		/**
		 * An obj of false saves the media done flag for breakpoint resume; then every parked media
		 * module is cached if enabled and uploaded, and the app list follows if nothing is
		 * pending.
		 */
		public final void handleAllMediaLoaded(Message msg) {
			Logger2.info(TAG, "All media data load finish.");
			if (msg.obj instanceof Boolean) {
				boolean needRestoreFileDone = (Boolean) msg.obj;
				if (!needRestoreFileDone) {
					Logger2.infoArgs(TAG, "media cache is done : ", needRestoreFileDone);
					BreakpointManager.getInstance().saveMediaFileDoneFlag();
				}
			}
			isAllMediaCacheDone = true;
			releaseLoadThread();
			for (ProgressModule module : waitingMediaModules) {
				module.setState(18);
				sendStateManager.removeFromBackup(module.getLogicName());
				if (DataCache.getInstance().isDataTransferEnabled()) {
					BackupCacheManager.getInstance(OldPhoneExecuteActivity.this)
							.cacheModule(OldPhoneExecuteActivity.this, module.getLogicName());
				}
				startUpload(module);
			}
			waitingMediaModules.clear();
			if (pendingModuleNames.size() == 0) {
				sendWaitingAppModules();
			}
		}

		/**
		 * Only parked modules of type 507, 526 or 508 are released; other media modules keep
		 * waiting for the full load.
		 */
		public final void handleInternalMediaLoaded() {
			Logger2.info(TAG, "Internal media data load finish.");
			isInternalMediaLoaded = true;
			List<ProgressModule> handledList = new ArrayList<>();
			for (ProgressModule module : waitingMediaModules) {
				if (module.getType() != 507
						&& module.getType() != 526
						&& module.getType() != 508) {
					continue;
				}
				module.setState(18);
				sendStateManager.removeFromBackup(module.getLogicName());
				if (DataCache.getInstance().isDataTransferEnabled()) {
					BackupCacheManager.getInstance(OldPhoneExecuteActivity.this)
							.cacheModule(OldPhoneExecuteActivity.this, module.getLogicName());
				}
				startUpload(module);
				handledList.add(module);
			}
			waitingMediaModules.removeAll(handledList);
		}

		/**
		 * A parked module is uploaded at once; one not yet parked is remembered in loadedModules
		 * so handleMediaModuleUpload sends it without waiting.
		 */
		public final void handleModuleLoadDone(Message msg) {
			if (msg.obj instanceof String) {
				String moduleName = (String) msg.obj;
				Logger2.infoArgs(TAG, "Process ", moduleName, " load done.");
				ProgressModule module = executeOperation.findModuleByName(moduleName);
				if (module == null) {
					return;
				}
				if (waitingMediaModules.contains(module)) {
					module.setState(18);
					sendStateManager.removeFromBackup(module.getLogicName());
					if (DataCache.getInstance().isDataTransferEnabled()) {
						BackupCacheManager.getInstance(OldPhoneExecuteActivity.this)
								.cacheModule(OldPhoneExecuteActivity.this, module.getLogicName());
					}
					startUpload(module);
					waitingMediaModules.remove(module);
				} else {
					loadedModules.add(module);
				}
			}
		}

		/**
		 * Any id in the switch counts as handled; only the default returns false.
		 */
		public final boolean handleSocketMessage(Message msg) {
			switch (msg.what) {
				case 2050:
					handleReconnectFailed();
					break;
				case 2104:
					handleDisconnect();
					break;
				// On message 2149 the speed and percent views come back, the running module is
				// refreshed and the progress dialog closes.
				case 2149:
					isTransferActive = true;
					speedText.setVisibility(View.VISIBLE);
					percentText.setVisibility(View.VISIBLE);
					infoText.setVisibility(View.GONE);
					refreshNowRunningModule();
					dismissProgressDialog();
					break;
				// On message 2148 the speed drops to 0 and the reconnecting view shows.
				case 2148:
					updateSpeedText(0L);
					isTransferActive = false;
					showReconnectingView();
					break;
				case 2300:
					OldDeviceLogic.getInstance()
							.connectWifiHotspot(uploadHandler,
									ConnectDataCache.getInstance()
											.getProductKey(),
									ConnectDataCache.getInstance()
											.getRegion());
					break;
				default:
					return false;
			}
			return true;
		}

		/**
		 * When results are showing, the reconnect view is skipped; otherwise it replaces the speed
		 * and percent views and wakes the screen.
		 */
		public final void showReconnectingView() {
			if (!DataCache.getInstance().isSyncing()) {
				networkIcon.setVisibility(View.GONE);
				speedText.setVisibility(View.GONE);
				percentText.setVisibility(View.GONE);
				infoText.setVisibility(View.VISIBLE);
				infoText.setText(getResources()
						.getString(R.string.clone_try_to_reconnect, Integer.valueOf(2)));
				OffScreenTransUtil.wakeUpAndUnlock(OldPhoneExecuteActivity.this);
			} else {
				Logger2.info(TAG, "is show result, not show the reconnect dialog");
			}
		}

		/**
		 * The dialog is always dismissed; the disconnect flow starts only while files remain and
		 * no cancel was confirmed.
		 */
		public final void handleReconnectFailed() {
			dismissProgressDialog();
			if (!allFileUploadFinished && !cancelledByUser) {
				handleDisconnect();
			}
		}

		/**
		 * Each transferred file updates the calculator and counts, then moves its module from
		 * state 18 to 17 before the finish checks.
		 */
		public final void handleFileTransferred(Message msg, Object resultMessage) {
			if (resultMessage instanceof CloneProtDataDefine.OneFileTransfedInfo) {
				CloneProtDataDefine.OneFileTransfedInfo info =
						(CloneProtDataDefine.OneFileTransfedInfo) resultMessage;
				progressCalculator.increaseRefreshCount();
				progressCalculator.onFileTransferred(info);
				updateModuleStatus(info);
				ProgressModule module = executeOperation.findModuleByName(info.module);
				if (module == null) {
					Logger2.info(TAG, "handleUploadFinish, module is null");
					return;
				}
				updateMediaRestoreInfo(msg, info, module);
				if (module.getState() == 18) {
					module.setState(17);
				}
				handleModuleUploadFinish(info, module);
				if (!isWeChatTransferring) {
					refreshUploadState(progressCalculator.getEstimatedRemaining(true));
				}
				refreshUploadFinish(info);
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * When packageBeforeWechat finishes, or is empty, the first finished module sets
		 * isWechatFirst; e.g. with it empty, the first finished module sets it.
		 */
		public final void handleModuleUploadFinish(CloneProtDataDefine.OneFileTransfedInfo info, ProgressModule module) {
			if (info.isModuleCompleted) {
				if (!isWechatFirst && (TextUtils.isEmpty(packageBeforeWechat)
						|| packageBeforeWechat.equals(info.module))) {
					isWechatFirst = true;
				}
				Logger2.infoArgs(TAG, "module send completed, module name: ", info.module,
						", send total num: ", info.total, ", send success num: ", info.successCount);
				TransferTimeRecorder.reportTransModuleTime(OldPhoneExecuteActivity.this, info.module);
				sendStateManager.removeProgress(info.module);
				TimingLogger.logModuleEnd(module.getLogicName(), 2, module.getStartTransTime(),
						System.currentTimeMillis(), module.getTransportedSize());
				Logger2.infoArgs(TAG, "handleUploadFinish module = ", module.getLogicName());
				module.setState(12);
				adapter.notifyDataSetChanged();
				if ("chatSms".equals(info.module)) {
					Thread uploadRcsThread = new Thread(new Runnable() {
						@Override
						public void run() {
							CloneUtil.uploadRcsBackupComplete(OldPhoneExecuteActivity.this);
						}
					}, "uploadRcsThread");
					uploadRcsThread.start();
				}
				// Fail reason -21 also records the module as short of space with flag 0; reasons
				// -21 and -20 both end in state 19.
				if (info.getFailReason() == -21) {
					SpaceCache.getInstance().addNotEnoughModule(module, 0);
					module.setState(19);
					adapter.notifyDataSetChanged();
				}
				if (info.getFailReason() == -20) {
					module.setState(19);
					adapter.notifyDataSetChanged();
				} else {
					Logger2.debug(TAG, "other type fail");
				}
				refreshMediaFailItems(module);
			}
		}

		/**
		 * Three tasks share a three-thread pool: clock speed every 3 s from 3 s, receive speed
		 * first at 10 s then every 20 s, send speed every 5 s.
		 */
		public final void startSpeedCalculators() {
			scanExecutor = new ScheduledThreadPoolExecutor(3);
			clockSpeedCalculator = new ClockSpeedCalculator(progressCalculator);
			try {
				scanExecutor.scheduleAtFixedRate(clockSpeedCalculator, 3000L,
						3000L, TimeUnit.MILLISECONDS);
				ReceiveSpeedCalculator receiveSpeedCalculator = new ReceiveSpeedCalculator(progressCalculator);
				scanExecutor.scheduleAtFixedRate(receiveSpeedCalculator, 10000L,
						20000L, TimeUnit.MILLISECONDS);
				SendSpeedCalculator sendSpeedCalculator = new SendSpeedCalculator(progressCalculator);
				scanExecutor.scheduleAtFixedRate(sendSpeedCalculator, 5000L,
						5000L, TimeUnit.MILLISECONDS);
			} catch (RejectedExecutionException e) {
				Logger2.warn(TAG, "startSpeedCalculateExecutor error, ", e.getMessage());
			}
		}

		/**
		 * Only media modules add the successful file size to their restore size and gather names
		 * of failed files.
		 */
		public final void updateMediaRestoreInfo(Message msg, CloneProtDataDefine.OneFileTransfedInfo info, ProgressModule module) {
			if (BackupObject.isMediaModule(module.getLogicName())) {
				if (msg != null && msg.getData() != null) {
					long fileSize = msg.getData().getLong("SUCCESS_FILE_SIZE", 0L);
					module.setRestoreSize(module.getRestoreSize() + fileSize);
				}
				if (!info.isSuccess) {
					List<String> fileList = FileUtils2.getModuleFileList(module.getLogicName(), info.ftpPath);
					if (!fileList.isEmpty()) {
						mediaFailFileNames.addAll(fileList);
					}
				}
			}
		}

		/**
		 * Resets the transferred count, deletes the clone data dir and the AppIcon dir on a
		 * separate thread, stops the speed producers and shows the finished screen.
		 */
		public final void handleAllFilesUploaded() {
			Logger2.info(TAG, " receive all file upload finish");
			PerformanceLogUtil.recordTiming("transfer", "End");
			allFileUploadFinished = true;
			isTransferActive = false;
			progressCalculator.resetTransferred();
			List<String> deleteFilePathList = new ArrayList<>();
			deleteFilePathList.add(StorageUtils.getCloneDataDir(OldPhoneExecuteActivity.this));
			deleteFilePathList.add(OldPhoneExecuteActivity.this
					.getFilesDir() + File.separator + "AppIcon");
			Thread deleteThread = new DeleteThread(OldPhoneExecuteActivity.this, deleteFilePathList, true);
			deleteThread.setName("deleteThread");
			deleteThread.start();
			stopSpeedTasks();
			refreshCompleteUi();
		}

		/**
		 * The first module start records the transfer start. Each start gets a calculator timed
		 * from now, becomes the current module, and starts the speed tasks if their pool is
		 * missing or shut down.
		 */
		public final void handleModuleUploadStart(Message msg, Object resultMessage) {
			Logger2.info(TAG, "One module upload start.");
			if (isFirstModuleStart) {
				PerformanceLogUtil.recordTiming("transfer", "Start");
				isFirstModuleStart = false;
			}
			if (resultMessage instanceof String) {
				String moduleName = (String) resultMessage;
				TransferTimeRecorder.startTransModuleTime(moduleName);
				SpeedCalculator speedComputer = new SpeedCalculator(moduleName);
				long currentTime = System.currentTimeMillis();
				speedComputer.setPreviousTime(currentTime);
				progressCalculator.addFileCalculator(moduleName, speedComputer);
				ProgressModule module = executeOperation.findModuleByName(moduleName);
				oldPhoneModule = module;
				refreshNowRunningModule();
				if (module != null) {
					module.setStartTransTime(currentTime);
					TimingLogger.logModuleStart(module.getLogicName(), 2, currentTime,
							BackupAppManager.getInstance().getApplication());
					if (!"sms".equals(module.getLogicName()) || !UiUtil.isDarkMode()) {
						module.setState(17);
					}
					refreshUploadStart(module, msg.arg1);
					isTransferActive = true;
				}
				if (scanExecutor == null || scanExecutor.isShutdown()) {
					startSpeedCalculators();
				}
			}
			adapter.setRefreshAll(true);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only media modules and those that show system transfers take counts from the result;
	 * galleryData keeps its total. completed = success + fail, and any failure, or a total and
	 * success of 0, marks the module abnormal.
	 */
	public final void updateModuleStatus(CloneProtDataDefine.OneFileTransfedInfo info) {
		if (backupModuleMap == null) {
			Logger2.info(TAG, " backupMap = null");
			return;
		}
		ProgressModule logicInfo = executeOperation.findModuleByName(info.module);
		if (logicInfo == null) {
			Logger2.info(TAG, "logicInfo = null");
			return;
		}
		if (BackupObject.isMediaModule(logicInfo.getLogicName())
				|| BackupObject.isShowTransSysModule(logicInfo.getLogicName())) {
			if (!logicInfo.getLogicName().equals("galleryData")) {
				logicInfo.setTotal(info.total);
			}
			logicInfo.setSuccess(info.successCount);
			logicInfo.setCompleted(info.successCount + info.failCount);
			if (info.failCount > 0 || (info.total == 0 && info.successCount == 0)) {
				logicInfo.setNormal(false);
			}
		}
	}

	/**
	 * Saves the task time, the new phone session and the clone version, then deletes the backup
	 * cache dir.
	 */
	public final void initBreakpointState() {
		BreakpointManager.getInstance()
				.saveTaskTime(System.currentTimeMillis());
		BreakpointManager.getInstance()
				.saveNewPhoneSession();
		BreakpointManager.getInstance()
				.saveCloneVersion();
		BreakTransHelper.deleteCacheBakDir();
	}

	public final String getStoragePath() {
		return StorageUtils.getStoragePath(BackupAppManager.getInstance()
				.getApplication(),
			storageType, DataCache.getInstance()
				.isUseDataTrans());
	}

	/**
	 * Synchronized so the sends from onModuleProcessed and handleAllMediaLoaded cannot interleave;
	 * the list is cleared after sending, and the wallet card goes last.
	 */
	public final synchronized void sendWaitingAppModules() {
		Logger2.info(TAG, "[SplitTar], send app module in waiting list");
		for (ProgressModule module : waitingAppModules) {
			startUpload(module);
			if ("wechat_record".equals(module.getLogicName())) {
				BackupCacheManager.getInstance(this).cacheModule(this, module.getLogicName());
			}
		}
		waitingAppModules.clear();
		checkWalletCardUpload();
	}

	/**
	 * Runs on the Timer thread, not the UI thread.
	 */
	public class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			sendProgressUpdate();
		}
	}

	/**
	 * Does nothing while the disconnect dialog shows, below protocol version 2, or when isPaused
	 * is false; version 4 and up shows the decelerate dialog, versions 2 and 3 the high
	 * temperature one.
	 */
	private void handleTemperatureWarning() {
		if (disconnectDialog != null && disconnectDialog.isShowing()) {
			Logger2.error(TAG, "disconnect dialog is showing, no show high temperature dialog");
			return;
		}
		int protocolVersion = DataCache.getInstance().getProtocolVersion();
		if (protocolVersion < 2 || !isPaused) {
			return;
		}
		if (protocolVersion >= 4) {
			showDecelerateDialog();
		} else {
			showHighTemperatureDialog();
		}
	}

	/**
	 * Skipped when finishing, unsupported or already shown; the unfold and temperature dialogs are
	 * closed first so only this one shows.
	 */
	private void showDecelerateDialog() {
		if (isFinishing()) {
			return;
		}
		if (!ClickUtils.isDecelerateSupported() || decelerateDialogShown) {
			return;
		}
		if (unfoldDialog != null && unfoldDialog.isShowing()) {
			unfoldDialog.dismiss();
		}
		if (temperatureDialog != null && temperatureDialog.isShowing()) {
			temperatureDialog.dismiss();
		}
		boolean isNewPhone = DataCache.getInstance().getTransferMode() >= 3;
		Logger2.infoArgs(TAG, "old phone show decelerate dialog is old phone: ",
				DataCache.getInstance().getProtocolVersion() >= 4,
				", is new phone: ", isNewPhone);
		decelerateDialog = DialogHelper
				.showMessageDialogWithText(this, getString(R.string.clone_tips),
						getString(R.string.clone_decelerate_tips), getString(R.string.know_btn),
						null, this, 551, false, false);
		decelerateDialogShown = true;
	}

	/**
	 * Relays first messages to processCommonMessage and, on the third (memory low), cancels the
	 * clone unless the user already did.
	 */
	public class MemoryLowListener extends MessageCallbackAdapter {
		@Override
		public void onFirstMessage(Message msg) {
			if (msg == null) {
				return;
			}
			processCommonMessage(msg);
		}

		/**
		 * enter memory low deal with logic
		 *
		 * @param msg message
		 */
		@Override
		public void onThirdMessage(Message msg) {
			Logger2.info(TAG, "onMemoryLow msg");
			memoryLowHandled = true;
			if (cancelledByUser) {
				Logger2.info(TAG, "isClickCancel true, don't twice do cancel clone");
			} else {
				cancelClone();
			}
		}
	}

	/**
	 * The first secondary-text change outside a cloud backup and before an abort cancels the
	 * clone; memoryLowHandled stops a repeat.
	 */
	@Override
	public void onSecondaryTextChanged(String message) {
		if (!DataCache.getInstance().isCloudBackup() && !serviceAborted && !memoryLowHandled) {
			memoryLowHandled = true;
			cancelClone();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches still reach the view's normal handling.
		return false;
	}
}
