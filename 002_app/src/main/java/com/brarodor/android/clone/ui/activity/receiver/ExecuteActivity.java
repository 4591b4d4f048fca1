/*
 * Runs the receiving and restore screen of a clone transfer and doubles as the list adapter's data
 * source. initData builds the module tables, registers a handler with CloneManager and starts the
 * clone. Service messages update per-module LogicDataInfo objects in moduleStates, keyed by module
 * key, through the logicEntries table. Received files queue in TransferManager. startRestore and
 * startRestore2 hand the head of that queue to the remote service, and finishModule restarts the
 * cycle until the queue is empty and every module is counted. The result view then replaces the
 * progress view, and stopCloneService closes the service on a one-shot thread.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.backupRemoteService.IRemoteService;
import com.brarodor.android.clone.backupRemoteService.IRemoteServiceCallback;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.action.ActionHelper;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.activity.RemoteServiceConnection;
import com.brarodor.android.clone.ui.logic.CloneManager;
import com.brarodor.android.clone.ui.logic.ModuleStatistics;
import com.brarodor.android.clone.ui.logic.RestoreDetailStore;
import com.brarodor.android.clone.ui.logic.TransferManager;
import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;
import com.brarodor.android.clone.ui.model.AppInfo;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.LogicDataInfo;
import com.brarodor.android.clone.ui.util.ModuleTypeMapper;
import com.brarodor.android.clone.ui.util.SizeFormatter;
import app.clone2.DeleteThread;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.DialogActionListener;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.brarodor.android.clone.ui.view.ListAdapter;
import com.brarodor.android.clone.ui.view.ScaleAnimalView;
import com.brarodor.android.clone.ui.view.SlidingUpPanelLayout;
import com.brarodor.android.clone.util.DeviceUtils;
import com.brarodor.android.clone.util.Logger;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 
 * 恢复页面
 * 
 * 
 */
public class ExecuteActivity extends BaseActivity implements
		ListAdapter.AdapterCallback {


	/**
	 * Registered in registerMediaReceiver and unregistered in onDestroy, which also nulls it so
	 * the receiver is unregistered only once.
	 */
	protected BroadcastReceiver mediaReceiver = null;

	// 是否恢复完成了
	protected boolean completed = false;

	/**
	 * When set, startRestore treats an empty done-file queue as the end of the restore even if the
	 * finished count has not reached moduleTotal.
	 */
	boolean allDone = false;

	/**
	 * When true, startRestore and updatePercent return at once, onServiceError does nothing, and
	 * pending, receiving and importing rows are drawn in their error or finished form.
	 */
	protected boolean stopped = false;

	/**
	 * Set by abortRestore and cancelClone so startRestore stops sending further modules while the
	 * service is shut down; exitAfterRestore and onMenuKnow clear it again.
	 */
	boolean settingsRestoring = false;

	/**
	 * 恢复被取消
	 */
	boolean importCancelled = false;

	boolean paused = false;

	boolean interrupted = false;

	boolean timedOut = false;

	/**
	 * Set by showResultView; onCancelPressed uses it to choose between leaving the screen and
	 * asking whether to cancel.
	 */
	boolean resultShown = false;

	/**
	 * Set by CloseServiceThread just before it closes the service; once true, exitAfterRestore
	 * finishes the activity instead of starting another close.
	 */
	private boolean closing = false;

	/**
	 * Set by showPositiveDialog; afterwards updatePercent and onServiceError ignore input and row
	 * binders draw error states.
	 */
	protected boolean errorShown = false;

	/**
	 * 是否是因为内存不足导致的失败
	 */
	protected boolean unfinishedWarning = false;

	/**
	 * 服务停止
	 */
	protected boolean serviceError = false;

	/**
	 * Created lazily in startRestore2 to retry a restore one second later when a rebind has not
	 * yet produced remoteService; cancelled and nulled once the service is present.
	 */
	private Timer reconnectTimer = null;

	/**
	 * Single slot for the general dialogs; showPositiveDialog and showNotInstalledDialog dismiss
	 * whatever is showing here before replacing it, so only one of them is visible at a time.
	 */
	HwDialogCustom dialog;

	private LayoutInflater inflater;

	private View.OnClickListener clickListener;

	/**
	 * Count from transferManager.getTotalCount; startRestore compares the finished count with it
	 * to detect the end, and scrollListTo uses it as the upper bound for list positions.
	 */
	private int moduleTotal = 0;

	TransferManager transferManager;

	/**
	 * 当前适配器所处理的所有数据项
	 */
	private ArrayList<AppListItem> modules;

	/**
	 * Keys whose status text includes success counts; see buildItemStatusText.
	 */
	private List<String> builtinModules;

	/**
	 * Keys whose receiving text shows a (current/total) counter in updateReceivingText.
	 */
	private List<String> mediaModules;

	/**
	 * Maps each module key to its row position in modules, built once in initData so
	 * updateReceivingText can find the row on screen.
	 */
	private Map<String, Integer> moduleIndexMap;

	/** 记录接收模块的状态 */
	HashMap<String, LogicDataInfo> moduleStates = new HashMap<String, LogicDataInfo>();

	/**
	 * Dispatch table for handleLogicMessage: each entry pairs a message what-code with the
	 * callback that receives the module's LogicDataInfo, and the first matching entry handles the
	 * message. Codes 29 and 6 both go to a ModuleStartImportCallback.
	 */
	public final LogicEntry[] logicEntries = {
			new LogicEntry(3, new ModuleReceiveCallback(this)),
			new LogicEntry(29, new ModuleStartImportCallback(this)),
			new LogicEntry(1, new ModuleFinishCallback(this)),
			new LogicEntry(6, new ModuleStartImportCallback(this)),
			new LogicEntry(13, new ToBeUninstalledCallback(this)),
			new LogicEntry(9, new BackupMessageCallback(this)),
			new LogicEntry(68, new ModuleNotSupportCallback(this)),
			new LogicEntry(7, new BackupFileCompletedCallback(this)),
			new LogicEntry(8, new RestoreFileCompletedCallback(this)) };

	public String lastModule = null;

	/**
	 * 应用安装处理对象.
	 */
	private com.huawei.android.common.logic.ApkInstaller appInstaller;

	/**
	 * Singleton taken in initData; CloseServiceThread and onDestroy null it, after which
	 * cancelClone and the finish step in startRestore skip their CloneManager calls.
	 */
	private CloneManager cloneManager;

	ScheduledThreadPoolExecutor executor = null;

	/**
	 * Receives one of two empty messages from CloseServiceThread, depending on whether the service
	 * reports itself closed.
	 */
	private Handler closeHandler = new CloseServiceHandler(this);

	/**
	 * Created at most once, by stopCloneService; later calls see it non-null and only start the
	 * status thread.
	 */
	CloseServiceThread closeThread;

	/**
	 * 记录底部完成个数和成功失败相关数据
	 */
	ModuleStatistics moduleStats;

	RestoreDetailStore dataStore = null;

	/**
	 * Starts as the size of modules and drops by one in each finishModule. After the queue drains,
	 * a positive value selects showFailUI and is the number shown there. For example, with 5 rows
	 * and 3 finished modules, it shows 2 unfinished.
	 */
	int initialModuleCount = 0;

	/**
	 * Read once from DeviceUtils.isAppInstallMode. When true, no local installer is created, type
	 * 107 modules are restored by the service, rows are not clickable, and the not-installed
	 * dialog is skipped.
	 */
	boolean useAppInstall = false;

	/**
	 * DeleteThread built lazily over the default module path and started only while still NEW.
	 * This keeps the calls from stopCloneService and onDestroy from starting it twice.
	 */
	private DeleteThread cloneThread;

	/**
	 * Built with this activity as its AdapterCallback, so getCount, getView, getItemViewType and
	 * isEnabled below supply its rows.
	 */
	ListAdapter adapter;

	private ListView listView;

	/**
	 * Registered with CloneManager in initData and unregistered in stopCloneService, so clone
	 * events stop arriving once shutdown begins.
	 */
	private Handler cloneCallbackHandler = new CloneCallbackHandler(this);

	/**
	 * Wrapped by ServiceCallbackForwarder in getRemoteCallback, so remote service callbacks reach
	 * this activity through it.
	 */
	Handler uiHandler = new UiHandler(this);

	/**
	 * 单项的恢复进度
	 */
	private double lastPercent = 0;

	/**
	 * Found only after showResultView inflates the result layout; null before that.
	 */
	private TextView resultText = null;

	/**
	 * Comes from the progress layout inflated in initProgressView and is written by both
	 * remaining-time methods.
	 */
	private TextView remainTimeText = null;

	private TextView resultDetailText = null;

	/**
	 * Result background image, switched between the finish and fail drawables.
	 */
	private ImageView finishBgView = null;

	/**
	 * 底部进度
	 */
	private TextView percentText = null;

	/**
	 * 恢复过程的动画视图
	 */
	private ScaleAnimalView animalView;

	/**
	 * Hidden in showResultView, where knowMenu is shown in its place; both use clickListener.
	 */
	private HwCustomMenuItem cancelMenu;

	private HwCustomMenuItem knowMenu;

	/**
	 * Replaced by a new non-cancelable dialog on each progressDialog call.
	 */
	HwProgressDialogCustom progressDialog;

	/**
	 * Found in initProgressView and passed to ActionBarHelper in initMenu.
	 */
	private View titleBar;

	private ActionBarHelper titleBarController;

	private LinearLayout topBar;

	/**
	 * Sliding panel whose scrollable child is listView.
	 */
	private SlidingUpPanelLayout slidingPanel;

	/**
	 * Confirmation dialog built anew by each showCancelConfirmDialog call.
	 */
	HwDialogCustom cancelDialog;

	/**
	 * 初始化需要特殊处理的数据项
	 */
	private void initBuiltinModules() {
		// Matching uses List.contains, so it is case-sensitive; "Memo" matches only that exact
		// spelling.
		builtinModules = new ArrayList<String>();
		builtinModules.add("contact");
		builtinModules.add("sms");
		builtinModules.add("mms");
		builtinModules.add("calllog");
		builtinModules.add("picture");
		builtinModules.add("video");
		builtinModules.add("audio");
		builtinModules.add("document");
		builtinModules.add("alarm");
		builtinModules.add("calendar");
		builtinModules.add("notepad");
		builtinModules.add("Memo");
	}

	/**
	 * Listens for ACTION_MEDIA_SHARED; the file data scheme is needed because an IntentFilter
	 * without a scheme does not match intents that carry a file URI.
	 */
	protected void registerMediaReceiver() {
		IntentFilter filter = new IntentFilter();

		filter.addAction(android.content.Intent.ACTION_MEDIA_SHARED);
		filter.addDataScheme("file");

		mediaReceiver = new MediaSharedReceiver(this);

		registerReceiver(mediaReceiver, filter);
	}

	/**
	 * Ignored once the restore has completed, stopped or shown an error. Otherwise serviceError
	 * makes showFailUI add the service-state detail line, and cancelClone tears the session down.
	 */
	protected void onServiceError(String id) {
		if (completed || stopped || errorShown) {
			return;
		}

		serviceError = true;
		cancelClone();
	}

	/**
	 * Called when a file finishes transferring; decides whether that file can start restoring
	 * right away.
	 */
	final void onOneFileCompleted() {
		ArrayList<CloneProtDataDefine.OneFileTransfedInfo> transDoneFileInfos = transferManager.getTransDoneFiles();
		// Acts only when this file is the sole queued entry; when more are queued, startRestore
		// works through them from the head after each finishModule.
		if (transDoneFileInfos.size() != 1) {
			return;
		}

		CloneProtDataDefine.OneFileTransfedInfo oneFileTransInfo = transDoneFileInfos
				.get(0);

		// 获取当前恢复的是哪个模块.
		AppListItem moduleInfo = transferManager.findModule(oneFileTransInfo);
		if (Logger.isDebugEnabled()) {
			Logger.debug("ExecuteActivity", "on Recv one item trans completed, module: " + moduleInfo);
		}

		// A file that matches no module is dropped by clearing the list, which here holds only
		// that file.
		if (moduleInfo == null) {
			transDoneFileInfos.clear();
			return;
		}

		String logicName = moduleInfo.key;
		
		// Files of modules marked skipped by markModuleSkipped leave the queue without being
		// restored.
		if (moduleStates.containsKey(logicName)) {
			LogicDataInfo logicDataInfo = moduleStates.get(logicName);
			if (logicDataInfo.isSkipped()) {
				transferManager.removeTransDoneFile(oneFileTransInfo);
				return;
			}
		}

		startRestore2(moduleInfo, oneFileTransInfo);
	}

	/**
	 * settingsRestoring is set first so startRestore stops dispatching. The method then shows a
	 * blocking progress dialog and the failure view, asks the service to abort, and closes the
	 * service.
	 */
	final void abortRestore() {
		this.settingsRestoring = true;
		this.progressDialog(getString(R.string.restoreing_net_settings));

		this.showFailUI();
		Logger.info("ExecuteActivity",
				"mService != null : " + (remoteService != null));

		try {
			if (remoteService != null) {
				remoteService.abortDoing();
			}
		} catch (RemoteException e) {
			// 套接字断开,服务已realse,捕获异常
		}
		// Stops any scheduled work immediately, interrupting running tasks, before the service is
		// closed.
		if (executor != null && !executor.isShutdown()) {
			executor.shutdownNow();
		}

		this.stopCloneService();
	}

	private void showNegativeDialog(String title, String msg) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new NegativeButtonListener(this));
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * errorShown is set before the dialog appears, so progress updates stop and rows redraw as
	 * errors. The dialog is not cancelable, so back and outside touches cannot dismiss it.
	 */
	protected void showPositiveDialog(String title, String msg) {
		errorShown = true;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(getResources().getString(R.string.btn_ok),
				new PositiveButtonListener(this));
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 刷新当前正在恢复的模块以及剩余时间
	 * 恢复初始化的时候
	 */
	private void showRemainTime() {
		// Uses the total remaining time; refreshCurrentRemainTime shows the current one instead.
		// Needs moduleStats from initData.
		String timeSize = SizeFormatter.formatTime(moduleStats.getTotalRemainTime(), this);
		String timeStr = String.format(getResources().getString(
						R.string.remain_time), timeSize);
		remainTimeText.setText(timeStr);
	}

	/**
	 * 刷新当前正在恢复的剩余时间
	 */
	private void refreshCurrentRemainTime() {
		String timeSize = SizeFormatter.formatTime(moduleStats.getCurrentRemainTime(), this);
		String timeStr = String.format(getResources().getString(
						R.string.remain_time), timeSize);
		if (Logger.isDebugEnabled())
			Logger.debug("ExecuteActivity",
					" refreshCurUploadState time= " + timeSize);
		remainTimeText.setText(timeStr);
	}

	/**
	 * 更新进度显示
	 * 
	 * @param progress
	 *            进度
	 */
	void updatePercent(double progress) {
		// Values of 100 or more are ignored, leaving completion to the result view. Remaining time
		// is refreshed on every accepted call, but the percent text only changes on larger steps.
		if (stopped || errorShown || progress >= 100) {
			return;
		}
		refreshCurrentRemainTime();
		if (Logger.isDebugEnabled())
			Logger.debug("ExecuteActivity",
					" refreshPercent progress= "
							+ progress);
		// Example: with lastPercent 10, progress 10.4 changes nothing; 10.6 writes "11" and
		// becomes the new lastPercent.
		if (progress - lastPercent > 0.5) {
			// The "0" pattern rounds to a whole number with half-even rounding, so 10.6 shows "11"
			// and 12.5 shows "12".
			DecimalFormat df = new DecimalFormat("0");
			StringBuilder progressStr = new StringBuilder(df.format(progress)
					.toString());
			if (percentText != null) {
				percentText.setText(progressStr);
			}
			lastPercent = progress;
		}
	}

	/**
	 * Drops the module from TransferManager by logic name.
	 */
	private void removeModuleData(LogicDataInfo logicDataInfo) {
		transferManager.removeModule(logicDataInfo.getLogicName());
	}

	/**
	 * 完成模块，并且请求下一个恢复模块
	 * 
	 * @param logicDataInfo
	 */
	void finishModule(LogicDataInfo logicDataInfo) {
		// The finished count is raised, and the unfinished count that the result shows lowered,
		// before the module is removed, so the completion check in startRestore sees them.
		// startRestore then either restores the next queued file or shows the result.
		moduleStats.addFinishedModule();
		initialModuleCount--;
		removeModuleData(logicDataInfo);

		// 递归调用，进行下一个模块的恢复
		startRestore();
	}

	/**
	 * Pairs a what-code with the callback that handles it.
	 */
	private static class LogicEntry {
		int what;
		LogicCallback callback;

		LogicEntry(int w, LogicCallback cb) {
			this.what = w;
			this.callback = cb;
		}
	}

	/**
	 * Receives the shared LogicDataInfo for the module named in the message.
	 */
	protected interface LogicCallback {
		void onLogicResult(LogicDataInfo result);
	}

	/**
	 * 处理单个模块数据的recv/import/finish/install/uninstall的消息
	 * 
	 * @param msg
	 */
	public void handleLogicMessage(Message msg) {
		int messageWhat = msg.what;
		// arg1 and arg2 carry values stored on the module below; obj, when present, is the module
		// key as a string.
		int fieldName = msg.arg1;
		int moduleSuccessCount = msg.arg2;
		String logicName = null;
		if (msg.obj != null) {
			logicName = msg.obj.toString();
		}
		if (Logger.isDebugEnabled()) {
			Logger.debug(
							"ExecuteActivity",
							"handlerLogicMessage(): handle restore info msg.what: "
									+ msg.what + " ,msg.arg1=" + msg.arg1
									+ ", msg.arg2=" + msg.arg2
									+ ",logicName= " + logicName);
		}

		// The first entry whose code equals msg.what handles the message; a code with no entry
		// falls through and nothing happens.
		for (LogicEntry entry : logicEntries) {
			if (entry.what != messageWhat)
				continue;

			LogicDataInfo logicDataInfo = new LogicDataInfo();
			if (logicName != null && !"".equals(logicName)) {
				// The first message for a key creates and stores its LogicDataInfo, so later
				// messages and the row binders share one object.
				if (!moduleStates.containsKey(logicName)) {
					logicDataInfo.setLogicName(logicName);
					moduleStates.put(logicName, logicDataInfo);
				} else {
					logicDataInfo = moduleStates.get(logicName);
				}
				if (logicDataInfo != null) {
					// A zero arg1 or arg2 leaves the stored value alone, so a message carrying
					// only one field does not erase the other. arg1 fills both currentIndex and
					// resultCode.
					if (fieldName != 0) {
						logicDataInfo.setCurrentIndex(fieldName);
						logicDataInfo.setResultCode(fieldName);
					}
					if (moduleSuccessCount != 0) {
						logicDataInfo.setTotal(moduleSuccessCount);
					}
					// The module's extra is copied on every dispatch before the callback runs.
					AppListItem moduleItem = transferManager
							.getModule(logicDataInfo.getLogicName());
					logicDataInfo.setExtra(moduleItem.extra);
					entry.callback.onLogicResult(logicDataInfo);
				} else {
					if (Logger.isErrorEnabled())
						Logger.error(
							"ExecuteActivity",
							"logicDataInfo is null.");
				}
			} else {
				if (Logger.isErrorEnabled())
				Logger.error("ExecuteActivity", "logicDataInfo logic name is null.");
			}
			// Ends the scan after the matching entry, whether or not it had a usable name.
			break;
		}
	}

	/**
	 * Also stores the forwarder in the inherited remoteCallback field.
	 */
	@Override
	protected IRemoteServiceCallback getRemoteCallback() {
		
		return remoteCallback = new ServiceCallbackForwarder(uiHandler);
	}

	@Override
	protected String getTitleText() {
		// Empty once completed; otherwise the receiving-data title.
		return completed ? "" : getResources().getString(R.string.receiving_data);
	}

	@Override
	protected void initMenu() {
		// Uses the titleBar view found in initProgressView.
		titleBarController = new ActionBarHelper(titleBar, this, true);
		titleBarController.setTitle(getTitleText());
		titleBarController.setBackgroundResource(R.drawable.blue_bg);
		titleBarController.setTitleColor(R.color.white);
	}

	@Override
	protected void initExtra() {
		// The media receiver is registered here and unregistered in onDestroy.
		registerMediaReceiver();
	}

	@Override
	protected void initContentView() {
		if (Logger.isDebugEnabled())
			Logger.debug("ExecuteActivity", " initView");
		// The progress part of this layout is a ViewStub, inflated by initProgressView.
		setContentView(R.layout.new_exe_act);

		initProgressView();
	}

	private void initProgressView() {
		// If the stub is not found, nothing in this block runs, and the fields set here stay null.
		ViewStub stub = (ViewStub) findViewById(R.id.recv_progress_id);
		if (stub != null) {
			stub.inflate();
			
			titleBar = findViewById(R.id.title_bar);

			slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.uppanel);
			topBar = (LinearLayout) findViewById(R.id.top_bar);
			listView = (ListView) findViewById(R.id.list_lv);
			
			cancelMenu = (HwCustomMenuItem) findViewById(R.id.menu_cancel);
			knowMenu = (HwCustomMenuItem) findViewById(R.id.menu_know);

			
			slidingPanel.setSlidingEnabled(true);
			
			slidingPanel.setScrollableView(listView);
			
			// Uses the adapter created in initData; the inflater below comes from there too.
			listView.setAdapter(adapter);
			
			// The progress view becomes the top bar's only child; showResultView later swaps it
			// for the result layout the same way.
			topBar.removeAllViews();
			View progressView = inflater.inflate(R.layout.receiving_progress, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			progressView.setLayoutParams(params);
			
			percentText = (TextView) progressView.findViewById(R.id.percent_number);
			remainTimeText = (TextView) progressView.findViewById(R.id.cur_remain_time);
			animalView = (ScaleAnimalView) progressView.findViewById(R.id.animal);
			animalView.setAutoRepeat(true);
			animalView.setScaleSize(8);// size
			animalView.start();
			topBar.addView(progressView, params);

			// Fills the remaining-time text at once.
			showRemainTime();
		}
	}
	
	/**
	 * Nulling percentText makes later updatePercent calls skip the text write; the animation is
	 * stopped and released.
	 */
	private void hideProgressView() {
		percentText = null;
		if (animalView != null) {
			animalView.stop();
			animalView = null;
		}
	}

	/**
	 * Marks the result as shown, swaps the cancel menu for the confirm menu, and replaces the top
	 * bar content with the result layout.
	 */
	private void showResultView() {
		resultShown = true;
		cancelMenu.setVisibility(View.GONE);
		knowMenu.setVisibility(View.VISIBLE);
        topBar.removeAllViews();
		View resultView = inflater.inflate(R.layout.execute_topbar, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		resultView.setLayoutParams(params);
		topBar.addView(resultView, params);
		
		resultText = (TextView) resultView.findViewById(R.id.result);
		resultDetailText = (TextView) resultView.findViewById(R.id.result_detail);
		finishBgView = (ImageView) resultView.findViewById(R.id.finish_bg);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Logger.isDebugEnabled())
			Logger.debug("ExecuteActivity",
					" onConfigurationChanged");
	}

	/**
	 * If the close thread has already begun (closing set), the activity just finishes. Otherwise
	 * it shows the progress dialog and starts the close through stopCloneService.
	 */
	final void exitAfterRestore() {
		if (closing) {
			finish();

		} else {
			this.settingsRestoring = false;
			this.progressDialog(getString(R.string.restoreing_net_settings));
			stopCloneService();
		}
	}

	/**
	 * 点击了知道了按钮的处理方法
	 */
	private void onMenuKnow() {
		// In install mode the app rows need no prompt; otherwise, when any app is still not
		// installed, the user is asked before exiting.
		this.settingsRestoring = false;
		if (useAppInstall) {
			exitAfterRestore();
		} else {
			ArrayList<AppListItem> notInstalledApps = transferManager
					.getNotInstalledApps();
			if (notInstalledApps != null && notInstalledApps.size() > 0) {
				showNotInstalledDialog();
			} else {
				exitAfterRestore();
			}
		}

	}

	/**
	 * 按下返回键的处理方法
	 */
	private void onCancelPressed() {
		// With the result showing, back behaves like the confirm menu; before that it asks whether
		// to cancel the import.
		if (resultShown) {
			if (!useAppInstall) {
				ArrayList<AppListItem> notInstalledApps = transferManager
						.getNotInstalledApps();
				if (notInstalledApps != null && notInstalledApps.size() > 0) {
					showNotInstalledDialog();
				} else {
					exitAfterRestore();
				}
			} else {
				exitAfterRestore();
			}
		} else {
			showCancelConfirmDialog();

		}
	}

	private void showCancelConfirmDialog() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdownNow();
		}

		// Buttons go to CancelConfirmClickListener and CancelDismissClickListener; not cancelable,
		// so one of them must be chosen.
		cancelDialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
		cancelDialog.setTitle(getString(R.string.dialog_title));
		cancelDialog.setMessage(getString(R.string.cancel_import_tip));
		cancelDialog.setPositiveButton(getResources().getString(R.string.btn_ok),
				new CancelConfirmClickListener(this));
		cancelDialog.setNegativeButton(getResources().getString(R.string.cancel),
				new CancelDismissClickListener(this));
		cancelDialog.setCancelable(false);
		// Shown only while the activity is not finishing; any exception from show is swallowed.
		if (!this.isFinishing()) {
			try{
				cancelDialog.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 
	 * 将logicName对应的项设置为已完成，跳过
	 * 
	 * @param logicName
	 *            模块相应的id
	 */
	private void markModuleSkipped(String logicName) {
		// Unknown names are ignored. Status 4 with success and skipped makes bindModuleItem draw
		// the row through bindAppItem as done, and onOneFileCompleted drops its files.
		AppListItem moduleItem = transferManager.getModule(logicName);
		if (moduleItem == null) {
			return;
		}
		LogicDataInfo logicDataInfo = new LogicDataInfo();
		if (!moduleStates.containsKey(moduleItem.key)) {
			logicDataInfo.setLogicName(moduleItem.key);
			moduleStates.put(moduleItem.key, logicDataInfo);
		} else {
			logicDataInfo = moduleStates.get(moduleItem.key);
		}

		logicDataInfo.setFinished(true);
		logicDataInfo.setStatus(4);
		logicDataInfo.setSuccess(true);
		logicDataInfo.setSkipped(true);
		adapter.notifyDataSetChanged();
		transferManager.skipModule(logicName);
	}

	/**
	 * 安装apk包
	 * 
	 * @param filePath
	 */
	private void installApk(String filePath) {
		// Does nothing in install mode, where appInstaller is never created.
		if (Logger.isDebugEnabled())
			Logger.debug("ExecuteActivity",
					" do install apk :" + filePath);
		if (appInstaller != null) {
			appInstaller.install(filePath);
		}
	}

	private void initMediaModules() {
		mediaModules = new ArrayList<String>();
		mediaModules.add("picture");
		mediaModules.add("audio");
		mediaModules.add("video");
		mediaModules.add("document");
	}

	@Override
	protected void initData() {
		// Sets up the lookup lists and install mode first, then the adapter, inflater and clone
		// manager, then the transfer data and statistics. startClone runs last, after the handler
		// is registered and every table is built.
		moduleIndexMap = new HashMap<String, Integer>();
		initMediaModules();
		initBuiltinModules();
		useAppInstall = DeviceUtils.isAppInstallMode(getApplicationContext());
		if (!useAppInstall) {
			appInstaller = new ApkInstaller(this,this);
		}
		stopped = false;

		clickListener = new ButtonClickListener();

		// 适配器初始化
		adapter = new ListAdapter(this);

		inflater = this.getLayoutInflater();

		cloneManager = CloneManager.getInstance();
		
		cloneManager.registerHandler(cloneCallbackHandler);

		transferManager = new TransferManager(this);
		modules = transferManager.getModules();
		initialModuleCount = modules.size();
		
		int allImportModuleCount = modules.size();
		// Row index per key, used later to find a module's row on screen.
		for (int i = 0; i < allImportModuleCount; i++) {
			moduleIndexMap.put(modules.get(i).key, i);
		}
		// Uses the totals of the transfer data set up elsewhere; ModuleStatistics also supplies
		// the remaining times.
		moduleTotal = transferManager.getTotalCount();
		moduleStats = new ModuleStatistics(AppInfoManager.getInstance()
				.getTransferData());

		serviceConnection = new RemoteServiceConnection(this);

		cloneManager.startClone();
	}

	@Override
	protected void initListeners() {
		// percentText is null if the progress stub was not found.
		if (percentText != null)
			percentText.setText("0");

		knowMenu.setOnClickListener(clickListener);
		cancelMenu.setOnClickListener(clickListener);
	}

	@Override
	protected void startBackupService() {
		startAndBindService();
	}

	/**
	 * Binds by an action named after IRemoteService; the result only says whether the bind request
	 * was accepted, since the connection arrives asynchronously.
	 */
	private boolean bindRemoteService() {
		Intent intent = new Intent(IRemoteService.class.getName());
		boolean success = bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		return success;
	}

	@Override
	protected void clearCallback() {
		// Installs a fresh ExecuteCallback in the inherited callback field.
		callback = new ExecuteCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Unregistering first stops further CloneManager events. The close thread is then started at
	 * most once, and the DeleteThread is started.
	 */
	final void stopCloneService() {
		if (cloneManager != null) {
			cloneManager.unregisterHandler(cloneCallbackHandler);
		}

		if (closeThread == null) {
			closeThread = new CloseServiceThread();
			closeThread.startOnce();
		}

		startStatusThread();
	}

	/**
	 * 关闭服务.
	 */
	class CloseServiceThread extends Thread {
		private CloseServiceThread() {
		}

		/**
		 * Thread.start throws on a thread past NEW, so the state check makes repeat calls no-ops;
		 * synchronized keeps two callers from both seeing NEW.
		 */
		synchronized void startOnce() {
			if (Thread.State.NEW == this.getState()) {
				if (Logger.isDebugEnabled())
					Logger.debug("ExecuteActivity",
							"begin close clone service");
				this.start();
			}
		}

		@Override
		public void run() {

			// Works on a local copy so that onDestroy nulling the field mid-run does not affect
			// this close.
			CloneManager manager = cloneManager;
			if (manager != null) {
				closing = true;

				manager.closeService();
				manager.closeConnection();

				// SizeFormatter is reset only when the service reports closed; the handler gets a
				// different message in each case.
				if (manager.isServiceClosed()) {
					SizeFormatter.reset();
					closeHandler.sendEmptyMessage(1105);
				} else {
					closeHandler.sendEmptyMessage(1106);
				}

				// 重置引用对象
				cloneManager = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// startStatusThread is called again so the DeleteThread also runs when the activity ends
		// without a close. transferManager and moduleStates are released here.
		super.onDestroy();
		if (mediaReceiver != null) {
			this.unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}

		if (appInstaller != null) {
			appInstaller.release();
		}
		startStatusThread();
		transferManager.release();
		transferManager = null;
		
		moduleStates.clear();
		moduleStates = null;
		cloneManager = null;
		AppInfoManager.getInstance().release();

		
	}

	/**
	 * Acts only for request 3. With no name, or a name not found in TransferManager, it scrolls to
	 * row moduleStates.size() - 1; for example, 4 tracked modules with an unknown name give row 3.
	 */
	void scrollToModule(int requestName, String logicName) {
		if (requestName == 3) {
			int iLogicDataSize = moduleStates.size();
			if (logicName == null) {
				if (iLogicDataSize > 0) {
					scrollListTo(iLogicDataSize - 1);
				}
			} else {
				int position = transferManager.indexOf(logicName);
				if (position == -1) {
					if (iLogicDataSize > 0) {
						scrollListTo(iLogicDataSize - 1);
					}
				} else {
					scrollListTo(position);
				}
			}
		}
	}

	/**
	 * Moves the list only when the target is at or past the second-last visible row, or above the
	 * first.
	 */
	private void scrollListTo(int newPos) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();

		// Example: first 0, last 5, target 4 selects row 2 if 2 is below moduleTotal, otherwise
		// row 4.
		if (newPos == last - 1) {
			int lastButOneIndex = first + 2;
			if (lastButOneIndex < moduleTotal) {
				listView.setSelection(first + 2);
			} else {
				listView.setSelection(newPos);
			}
		} else if (newPos >= last) {
			int delta = last - first;
			int pos = newPos - delta + 2;
			if (pos < moduleTotal) {
				listView.setSelection(pos);
			} else {
				listView.setSelection(newPos);
			}
		} else if (newPos < first) {
			listView.setSelection(newPos);
		}
	}

	/**
	 * 恢复指定的模块.
	 * 
	 * @param moduleInfo
	 *            模块
	 * @param oneFileTransInfo
	 *            模块的传输信息
	 */
	public void doRestore(AppListItem moduleInfo,
			CloneProtDataDefine.OneFileTransfedInfo oneFileTransInfo) {
		if (Logger.isDebugEnabled())
			Logger.debug(
							"ExecuteActivity",
							"doRestore module:"
									+ moduleInfo.key + " ,transInfo= "
									+ oneFileTransInfo.toString());
		// Does nothing if the module has no LogicDataInfo. A RemoteException is logged, and the
		// module stays at status 3.
		try {
			int moduleType = moduleInfo.type;
			LogicDataInfo logicDataInfo = moduleStates
					.get(moduleInfo.key);
			if (logicDataInfo != null) {
				logicDataInfo.setStatus(3);
				// Transfer counts are copied for every type except 106, 107 and 108.
				if (moduleType != 106
						&& moduleType != 108
						&& moduleType != 107) {
					logicDataInfo.setTotal(oneFileTransInfo.total);
					logicDataInfo.setSuccessCount(oneFileTransInfo.successCount);
					logicDataInfo.setFailCount(oneFileTransInfo.failCount);
				}
				// Outside install mode, type 107 is not sent to the service. It is marked finished
				// with the transfer's success flag, its row redraws, and finishModule moves on to
				// the next file.
				if (moduleType == 107) {
					if (useAppInstall) {
						remoteService.doRestore(ModuleTypeMapper
								.getInstance().getModuleByType(moduleType), moduleInfo.key);
					} else {
						logicDataInfo.setFinished(true);
						logicDataInfo.setStatus(4);
						if (oneFileTransInfo.isSuccess) {
							logicDataInfo.setSuccess(true);
						} else {
							logicDataInfo.setSuccess(false);
						}
						adapter.notifyDataSetChanged();
						scrollToModule(
								3,
								logicDataInfo.getLogicName());
						finishModule(logicDataInfo);
					}
				} else if (moduleType == 108) {
					// Types 108 and 107 in install mode look their service module up by type; all
					// others look it up by module key.
					remoteService.doRestore(ModuleTypeMapper
							.getInstance().getModuleByType(moduleType), moduleInfo.key);
				} else {
					remoteService.doRestore(ModuleTypeMapper
							.getInstance().getModuleByName(moduleInfo.key), moduleInfo.key);
				}

			}
		} catch (RemoteException e) {
			if (Logger.isErrorEnabled())
				Logger.error("ExecuteActivity", "", e);
		}
	}

	/**
	 * 启动恢复.
	 * 
	 * @param moduleInfo
	 *            模块
	 * @param oneFileTransInfo
	 *            模块的传输信息
	 */
	public void startRestore2(AppListItem moduleInfo,
			CloneProtDataDefine.OneFileTransfedInfo oneFileTransInfo) {
		if (Logger.isDebugEnabled())
			Logger.debug("ExecuteActivity",
					" startRestore() module logic name="
							+ moduleInfo.key);
		// Status 3 or 4 means the module is already importing or done, so the call returns to
		// avoid restoring it twice.
		if (moduleStates.containsKey(moduleInfo.key)) {
			LogicDataInfo logicDataInfo = moduleStates.get(moduleInfo.key);
			if (logicDataInfo.getStatus() == 4
					|| logicDataInfo.getStatus() == 3) {
				return;
			}
		}
		// Binding is asynchronous, so remoteService may still be null right after a successful
		// bind request; then RestoreRetryTask is scheduled on the shared timer for one second
		// later.
		if (remoteService == null) {
			if (Logger.isErrorEnabled())
				Logger.error(
						"ExecuteActivity",
						"bind service broken! should never rich here. now re-start the service and binding.");
			boolean result = bindRemoteService();
			if (!result) {
				if (Logger.isErrorEnabled())
					Logger.error("ExecuteActivity", "re-bind broken!",
							new RuntimeException("re-bind broken!"));
			} else {
				if (remoteService == null) {
					if(reconnectTimer == null) {
						reconnectTimer = new Timer();
					}
					reconnectTimer.schedule(new RestoreRetryTask(this,
							moduleInfo, oneFileTransInfo), 1000);
				} else {
					if (reconnectTimer != null) {
						reconnectTimer.cancel();
						reconnectTimer = null;
					}
					doRestore(moduleInfo, oneFileTransInfo);
				}
			}
		} else {
			doRestore(moduleInfo, oneFileTransInfo);
		}
	}

	private void startStatusThread() {
		// Builds the DeleteThread over the default module's path.
		String modulePath = ModuleTypeMapper.getInstance()
				.getModulePath(ModuleTypeMapper.getInstance().getDefaultModule());
		ArrayList<String> types = new ArrayList<String>();
		types.add(modulePath);
		if (cloneThread == null) {
			cloneThread = new DeleteThread(this,
					types, true, true);
		}
		if (Thread.State.NEW == this.cloneThread.getState()) {
			this.cloneThread.start();
		}
	}

	/**
	 * 启动恢复.
	 */
	public void startRestore() {
		if (Logger.isDebugEnabled())
			Logger.debug("ExecuteActivity",
					"startRestore");
		// Returns while stopped or while the service is being torn down.
		if (stopped || settingsRestoring) {
			return;
		}

		ArrayList<CloneProtDataDefine.OneFileTransfedInfo> transDoneFileInfos = transferManager
				.getTransDoneFiles();
		// Only the head of the queue is considered, and only when its module is at status 2 (drawn
		// by bindWaitItem); otherwise nothing happens until a later event calls again.
		if (transDoneFileInfos.size() > 0) {
			CloneProtDataDefine.OneFileTransfedInfo transFileInfo = transDoneFileInfos.get(0);

			AppListItem moduleInfo = transferManager.findModule(transFileInfo);
			if (moduleInfo != null) {
				if (moduleStates.containsKey(moduleInfo.key)) {
					LogicDataInfo logicDataInfo = moduleStates.get(moduleInfo.key);
					if (logicDataInfo.getStatus() == 2) {
						startRestore2(moduleInfo, transFileInfo);
					}
				}
			}

		} else {
			// The end is an empty queue plus either allDone or finished count equal to
			// moduleTotal. For example, 6 of 6 finished ends the restore, while 5 of 6 keeps
			// waiting.
			if (allDone || moduleTotal == moduleStats.getFinishedCount()) {
				if (cloneManager != null) {
					cloneManager.onAllFinished();
				}

				if (executor != null && !executor.isShutdown()) {
					executor.shutdownNow();
				}

				if (useAppInstall) {
					transferManager.finishAppRestore();
				}

				// Any module that never reached finishModule selects the failure view.
				if (initialModuleCount > 0) {
					this.showFailUI();
				} else {
					this.showCompleteUI();
				}
			}
		}
	}

	/**
	 * 取消恢复流程
	 */
	final void cancelClone() {
		// Does nothing once cloneManager has been nulled by the close thread or onDestroy.
		if (cloneManager != null) {
			if (executor != null && !executor.isShutdown()) {
				executor.shutdownNow();
			}

			cloneManager.stopClone();

			this.settingsRestoring = true;
			this.progressDialog(getString(R.string.restoreing_net_settings));
			try {
				remoteService.abortDoing();
			} catch (RemoteException e) {
			}

			stopCloneService();
		}
	}

	/**
	 * 显示恢复完成.
	 */
	final void showCompleteUI() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("ExecuteActivity",
					" refreshCompleteUI transModuleCount= "
							+ moduleStats.getFinishedCount());
			Logger.debug("ExecuteActivity",
					"refreshCompleteUI totalModuleCount= "
							+ moduleTotal);
		}

		// completed is set first, so onServiceError ignores later errors and getTitleText returns
		// empty.
		completed = true;
		hideProgressView();
		showResultView();
		resultText.setTextColor(getResources().getColor(R.color.white_d8));
		resultText.setText(getResources().getString(R.string.has_complete));

		finishBgView.setVisibility(View.VISIBLE);
		finishBgView.setImageDrawable(getResources().getDrawable(R.drawable.import_finish));
		// Rows are redrawn when fewer modules finished than the total.
		if (moduleStats.getFinishedCount() < moduleTotal) {
			adapter.notifyDataSetChanged();
		}
		onRestoreIdle();
	}

	/**
	 * 显示恢复失败.里面的数字代表失败的项
	 */
	final void showFailUI() {
		// resultText is chosen in this order: cancelled text, then the unfinished count, then the
		// complete text. unfinishedWarning then overrides it with the single-failure text and a
		// memory tip, while serviceError only adds the detail line.
		hideProgressView();
		showResultView();

		finishBgView.setImageDrawable(getResources().getDrawable(R.drawable.import_fail));
		finishBgView.setVisibility(View.VISIBLE);
		resultText.setTextColor(getResources().getColor(R.color.white_d8));
		if (importCancelled) {
			resultText.setText(getResources().getString(
					R.string.import_cancel));
		} else {
			if (initialModuleCount > 0) {
				resultText.setText(getResources().getString(R.string.nufinish_num, initialModuleCount));
			} else {
				resultText.setText(getResources().getString(
						R.string.has_complete));
			}
		}
		if (unfinishedWarning) {
			resultDetailText.setVisibility(View.VISIBLE);
			resultText.setText(getResources().getString(
					R.string.one_unfinish));
			resultDetailText.setText(getString(R.string.cur_memory_tip));
		} else if(serviceError){
			resultDetailText.setVisibility(View.VISIBLE);
			resultDetailText.setText(getString(R.string.service_state_error));
		} else {
			resultDetailText.setVisibility(View.GONE);
		}
		
		onRestoreIdle();
	}

	private void onRestoreIdle() {
	}

	private void progressDialog(String message) {
		// Always builds a new dialog, which is not cancelable and is shown only while the activity
		// is not finishing.
		progressDialog = new HwProgressDialogCustom(this, R.style.CustomDialogTheme);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		if (!this.isFinishing()) {
			try{
				progressDialog.show();
			} catch (Exception e) {
			}
		}	
	}

	private void showNotInstalledDialog() {
		// OK goes to NotInstalledConfirmListener and cancel to NegativeButtonListener.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
		dialog.setTitle(getResources().getString(R.string.dialog_title));
		dialog.setMessage(getResources().getString(R.string.app_not_installed_alert));
		dialog.setPositiveButton(getResources().getString(R.string.btn_ok),
				new NotInstalledConfirmListener(this));
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new NegativeButtonListener(this));
		dialog.setCancelable(false);
		dialog.show();
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches by view id for the two menu items and the install buttons set up in
			// getView.
			switch (v.getId()) {
			case R.id.menu_cancel:
				showCancelConfirmDialog();
				break;
			case R.id.menu_know:
				onMenuKnow();
				break;
			case R.id.install_button:
				AppInfo appInfo = (AppInfo) v.getTag();
				if (appInfo != null) {
					String apkPath = SizeFormatter.getApkPath(appInfo.getFileName());
					installApk(apkPath);
				}
			}
		}
	}

	/**
	 * cataName exists in every row layout; progressText and moduleText are absent from category
	 * rows, and installButton exists only in type 107 rows.
	 */
	static class ViewHolder {
		/**
		 * 组行名称
		 */
		TextView cataName;

		/**
		 * 右侧的结果图标
		 */
		TextView progressText;

		/**
		 * 模块状态文字
		 */
		TextView moduleText;

		Button installButton;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed and routed to onCancelPressed, always returning true.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			onCancelPressed();
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 设置条目的导入中失败的打印，为右边的红色按钮失败，<span
	 * style="color:red; ">x</span>
	 * 
	 * @param holder
	 *            条目holder指引，
	 * @param moduleItem
	 *            模块对应的条目，标识取消该条目后的文字内容
	 */
	private void setErrorItem(ViewHolder holder, AppListItem moduleItem) {
		if (holder.installButton != null) {
			holder.installButton.setVisibility(View.GONE);
		}
		// Shows the error icon with an empty label in place of the install button.
		holder.progressText.setVisibility(View.VISIBLE);
		holder.progressText.setText("");
		holder.progressText.setBackgroundResource(R.drawable.finish_error);
		if (moduleItem.type == 107) {
			holder.moduleText.setText(getResources().getString(R.string.one_unfinish));
		} else {
			holder.moduleText.setText(getResources().getString(R.string.one_unfinish));
		}
	}

	/**
	 * 设置条目的导入结果的打印
	 * 
	 * @param holder
	 *            条目holder指引，
	 * @param logicDataInfo
	 *            模块对应的进度
	 */
	private void bindRestoreResult(ViewHolder holder, LogicDataInfo logicDataInfo) {
		holder.progressText.setText("");
		holder.progressText.setVisibility(View.VISIBLE);
		if (holder.installButton != null) {
			holder.installButton.setVisibility(View.GONE);
		}
		// The success icon needs at least one success and all items successful. For example, 5 of
		// 5 shows success, while 0 of 0 or 4 of 5 shows the error icon.
		if (logicDataInfo.getSuccessCount() > 0 && logicDataInfo.getSuccessCount() == logicDataInfo.getTotal()) {
			holder.progressText.setBackgroundResource(R.drawable.finish);
		} else {
			holder.progressText
					.setBackgroundResource(R.drawable.finish_error);
			Logger.error(
						"ExecuteActivity",
						"restore fail : " + logicDataInfo.getLogicName());
		}
		holder.moduleText.setText(buildItemStatusText(logicDataInfo));
	}

	private String buildItemStatusText(LogicDataInfo logicDataInfo) {
		// Example: key "sms", total 10, success 7 gives half_finish with 7 and 3. Zero successes
		// with result code 68 gives the mismatch text, and more successes than total falls to
		// has_complete.
		String statusText = "";
		if (logicDataInfo.getSuccessCount() < 1) {
			if (logicDataInfo.getResultCode() == 68) {
				statusText = getString(R.string.data_missmath);
			} else {
				statusText = getString(R.string.one_unfinish);
			}
		} else if (logicDataInfo.getTotal() == logicDataInfo.getSuccessCount()) {
			if (builtinModules.contains(logicDataInfo.getLogicName())) {
				statusText = getString(R.string.one_finish, "(" + logicDataInfo.getSuccessCount() + ")");
			} else {
				statusText = getString(R.string.has_complete);
			}
		} else if (logicDataInfo.getTotal() > logicDataInfo.getSuccessCount()) {
			if (builtinModules.contains(logicDataInfo.getLogicName())) {
				statusText = getString(R.string.half_finish,
						new Object[] { logicDataInfo.getSuccessCount(),
						(logicDataInfo.getTotal() - logicDataInfo.getSuccessCount()) });
			} else {
				if (logicDataInfo.getResultCode() == 68) {
					statusText = getString(R.string.data_missmath);
				} else {
					statusText = getString(R.string.one_unfinish);
				}
			}
		} else {
			statusText = getString(R.string.has_complete);
		}
		return statusText;
	}

	/**
	 * 设置条目的导入成功 挂载 失败 的打印
	 * 
	 * @param holder
	 *            条目holder指引，
	 * @param moduleItem
	 *            模块对应的条目，标识取消该条目后的文字内容
	 * @param logicDataInfo
	 *            模块对应的进度
	 */
	private void bindAppItem(ViewHolder holder,
			AppListItem moduleItem, LogicDataInfo logicDataInfo) {
		holder.progressText.setVisibility(View.VISIBLE);
		// Type 107 rows in install mode show success or error. Outside it, an installed app shows
		// the install-success text, and an uninstalled one hides the icon and offers the install
		// button; other types go to bindRestoreResult.
		if (moduleItem.type == 107) {
			if (logicDataInfo.isSuccess()) { // 安装成功
				if (useAppInstall) {
					// install no need to show the right button in mobile
					// install mode.
					if (holder.installButton != null) {
						holder.installButton.setVisibility(View.GONE);
					}
					holder.progressText.setText("");
					holder.progressText.setBackgroundResource(R.drawable.finish);
					holder.moduleText.setText(getResources().getString(R.string.has_complete));
				} else { // show install button in phone clone mode.
					if (logicDataInfo.isInstalled()) { // 已安装
						holder.progressText.setVisibility(View.VISIBLE);
						holder.progressText.setText("");
						holder.progressText
								.setBackgroundResource(R.drawable.finish);
						holder.moduleText
								.setText(R.string.install_suc);

						if (holder.installButton != null) {
							holder.installButton.setVisibility(View.GONE);
						}
					} else { // 未安装
						holder.progressText.setVisibility(View.GONE);
						holder.moduleText.setText(R.string.has_complete);
						if (holder.installButton != null) {
							holder.installButton
									.setVisibility(View.VISIBLE);
						}
					}
				}
			} else { // 失败
				holder.progressText.setVisibility(View.VISIBLE);
				holder.progressText.setText("");
				holder.progressText
						.setBackgroundResource(R.drawable.finish_error);
				holder.moduleText.setText(buildErrorText(logicDataInfo));
			}
		} else {
			bindRestoreResult(holder, logicDataInfo);
		}
	}

	private String buildErrorText(LogicDataInfo logicDataInfo) {
		String errorText = "";
		// Four result codes, stored from arg1 in handleLogicMessage, each get their own message;
		// any other code gets the generic unfinished text.
		switch (logicDataInfo.getResultCode()) {
		case -104:
			errorText = getString(R.string.app_signature_mismatching);
			break;
		case -12:
			errorText = getString(R.string.sys_version_low);
			break;
		case -8:
			errorText = getString(R.string.app_signature_conflict);
			break;
		case 101:
			errorText = getString(R.string.app_file_error);
			break;
		default:
			errorText = getString(R.string.one_unfinish);
			break;
		}
		return errorText;
	}

	/**
	 * 
	 * 设置条目的为等待恢复的状态
	 * 
	 * @param holder
	 *            条目holder指引，
	 * @param moduleItem
	 *            模块对应的条目，标识取消该条目后的文字内容
	 */
	private void bindPendingItem(ViewHolder holder,
			AppListItem moduleItem) {
		// Once stopped or an error is shown, rows that never started are drawn as errors instead
		// of pending.
		if (stopped) {
			setErrorItem(holder, moduleItem);
		} else if (errorShown) {
			setErrorItem(holder, moduleItem);
		} else {
			if (holder.installButton != null) {
				holder.installButton.setVisibility(View.GONE);
			}
			holder.progressText.setVisibility(View.GONE);
			holder.moduleText.setText(getResources().getString(R.string.execute_pending));
		}
	}

	/**
	 * 绑定为正在接收对应的条目
	 * 
	 * @param holder
	 *            条目的持有者
	 * @param moduleItem
	 *            接收绑定的项
	 */
	private void bindRecvItem(ViewHolder holder, AppListItem moduleItem) {
		if (stopped || errorShown) {
			setErrorItem(holder, moduleItem);
		} else {
			holder.progressText.setVisibility(View.GONE);
			// Types 112, 105, 110 and 109 start the counter at zero through updateReceivingText,
			// which writes into the visible row's own view rather than this holder.
			switch (moduleItem.type) {
			case 112:
			case 105:
			case 110:
			case 109:
				updateReceivingText(moduleItem.key, 0,
						moduleItem.count);
				break;
			default:
				holder.moduleText.setText(getResources().getString(R.string.recving));
				break;
			}

			if (holder.installButton != null) {
				holder.installButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 绑定为等待导入的条目
	 * 
	 * @param holder
	 *            条目的持有者
	 * @param moduleItem
	 *            接收绑定的项
	 */
	private void bindWaitItem(ViewHolder holder, AppListItem moduleItem) {
		int importModuleId = moduleItem.type;
		// After stop or error, a waiting type 107 row outside install mode is offered for install;
		// in install mode it is drawn as failed.
		if (stopped || errorShown) {
			if (importModuleId == 107) {
				if (!useAppInstall) {
					holder.progressText.setVisibility(View.GONE);
					holder.moduleText.setText(R.string.complete);
					if (holder.installButton != null) {
						holder.installButton.setVisibility(View.VISIBLE);
					}
				} else {
					holder.progressText.setVisibility(View.VISIBLE);
					holder.progressText.setText("");
					holder.progressText
							.setBackgroundResource(R.drawable.finish_error);
					holder.moduleText.setText(getResources().getString(R.string.one_unfinish));
					if (holder.installButton != null) {
						holder.installButton.setVisibility(View.GONE);
					}
				}
			} else {
				holder.progressText.setVisibility(View.GONE);
				holder.moduleText.setText(getResources().getString(R.string.wait_importing));
				if (holder.installButton != null) {
					holder.installButton.setVisibility(View.GONE);
				}
			}
		} else {
			holder.progressText.setVisibility(View.GONE);
			holder.moduleText.setText(getResources().getString(R.string.wait_importing));
			if (holder.installButton != null) {
				holder.installButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 绑定正在导入中的条目
	 * 
	 * @param holder
	 *            条目的持有者
	 * @param importModuleId
	 *            模块类型
	 * @param logicDataInfo
	 *            模块对应的进度
	 */
	private void bindImportItem(ViewHolder holder,
			int importModuleId, LogicDataInfo logicDataInfo) {
		// After stop or error, importing rows show a final state; while running they only show the
		// importing text.
		if (stopped || errorShown) {
			if (importModuleId == 107) {
				if (useAppInstall) {
					holder.progressText.setVisibility(View.VISIBLE);
					holder.progressText.setText("");
					holder.progressText
							.setBackgroundResource(R.drawable.finish_error);
					holder.moduleText.setText(getResources().getString(R.string.one_unfinish));
					if (holder.installButton != null) {
						holder.installButton.setVisibility(View.GONE);
					}
				} else {
					holder.progressText.setVisibility(View.GONE);
					holder.moduleText.setText(getResources().getString(R.string.has_complete));
					if (holder.installButton != null) {
						holder.installButton.setVisibility(View.VISIBLE);
					}
				}
			} else {
				bindRestoreResult(holder, logicDataInfo);
			}
		} else {
			holder.progressText.setVisibility(View.GONE);
			if (holder.installButton != null) {
				holder.installButton.setVisibility(View.GONE);
			}
			holder.moduleText.setText(R.string.importing);
		}
	}

	/**
	 * 绑定指定的模块数据显示项
	 * 
	 * @param holder
	 *            持有者
	 * @param logicName
	 *            logicName
	 */
	private void bindModuleItem(ViewHolder holder,
			String logicName) {
		// Category rows (type 104) and holders without both text views return early. Status then
		// picks the binder: no state or 0 pending, 1 receiving, 2 waiting, 3 importing, 4 result;
		// any other status leaves progressText hidden.
		if (holder == null || holder.moduleText == null
				|| holder.progressText == null) {
			return;
		}
		AppListItem moduleItem = transferManager.getModule(logicName);
		if(moduleItem == null || moduleItem.type == 104){
			return;
		}
		holder.progressText.setVisibility(View.GONE);
		if (!moduleStates.containsKey(logicName)) {
			bindPendingItem(holder, moduleItem);
		} else {
			LogicDataInfo logicDataInfo = moduleStates.get(logicName);
			int status = logicDataInfo.getStatus();
			switch (status) {
			case 0:
				bindPendingItem(holder, moduleItem);
				break;
			case 1:
				bindRecvItem(holder, moduleItem);
				break;
			case 2:
				bindWaitItem(holder, moduleItem);
				break;
			case 3:
				bindImportItem(holder, moduleItem.type,
						logicDataInfo);
				break;
			case 4:
				bindAppItem(holder, moduleItem, logicDataInfo);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// An adapter created before initData sets modules sees zero rows.
		return this.modules != null ? this.modules.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row's layout is picked from its type; recycled views reuse their holder, which
		// works because the ListView recycles per view type.
		ViewHolder holder = null;
		AppListItem category = this.modules.get(position);
		int typeId = this.getItemViewType(position);
		if (convertView == null) {
			switch (typeId) {
			case 104:
				convertView = inflater
						.inflate(R.layout.exe_catatory, null);
				holder = new ViewHolder();
				holder.cataName = (TextView) convertView
						.findViewById(R.id.cata_name);
				convertView.setTag(holder);
				break;
			case 107:// app
				convertView = inflater.inflate(
						R.layout.import_app_progress_item, null);
				holder = new ViewHolder();
				holder.cataName = (TextView) convertView
						.findViewById(R.id.module_tx);
				holder.progressText = (TextView) convertView
						.findViewById(R.id.progress_tx);
				holder.moduleText = (TextView) convertView
						.findViewById(R.id.module_print);
				holder.installButton = (Button) convertView
						.findViewById(R.id.install_button);
				convertView.setTag(holder);
				break;
			case 105:
			case 106:
			case 108:
			case 109:
			case 110:
			case 112:
				convertView = inflater.inflate(
						R.layout.import_progress_item, null);
				holder = new ViewHolder();
				holder.cataName = (TextView) convertView
						.findViewById(R.id.module_tx);
				holder.progressText = (TextView) convertView
						.findViewById(R.id.progress_tx);
				holder.moduleText = (TextView) convertView
						.findViewById(R.id.module_print);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each install button gets the shared listener and this row's item as its tag.
		holder.cataName.setText(category.name);
		if (holder.installButton != null) {
			holder.installButton.setOnClickListener(clickListener);
			holder.installButton.setTag(category);
		}
		bindModuleItem(holder, category.key);
		return convertView;
	}

	/**
	 * 将指定模块的接收过程中呈现接收的数量以及总数量 如视频（1/5），音频（1/5）
	 * 
	 * @param logicName
	 *            对应的模块
	 * @param currIndex
	 *            当前接收到了第几个
	 * @param total
	 *            接收指定模块的总量
	 */
	void updateReceivingText(String logicName, int currIndex,
			int total) {
		// Only rows currently on screen are updated; off-screen rows get their text from getView
		// when they scroll in.
		if (moduleIndexMap == null || !moduleIndexMap.containsKey(logicName)) {
			return;
		}
		int index = moduleIndexMap.get(logicName);
		if (index < listView.getFirstVisiblePosition()
				|| index > listView.getLastVisiblePosition()) {
			return;
		}
		int pos = index - listView.getFirstVisiblePosition();
		View view = listView.getChildAt(pos);
		if (view != null) {
			TextView moduleText = (TextView) view
					.findViewById(R.id.module_print);
			if (mediaModules.contains(logicName) && total > 0) { // media
				// The counter is shown one-based but capped at total: currIndex 0 of 5 shows
				// "(1/5)", and 5 of 5 stays "(5/5)".
				currIndex = currIndex < total ? (currIndex + 1) : currIndex;
				String curTotal = "(" + currIndex + "/" + total + ")";
				moduleText.setText(getString(R.string.recving_num, curTotal));
			} else {
				moduleText.setText(getString(R.string.recving));
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The module type is the view type, so type values must stay below getViewTypeCount.
		int itemType = this.modules.get(position).type;
		return itemType;
	}

	/**
	 * 注意此函数的调整，如新建项CatagoryItem的时候，记得自增类型，以便于通知到该项更新
	 */
	@Override
	public int getViewTypeCount() {
		// ListView requires each view type to be below this count, so types up to 112 are valid.
		return 113;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only app rows (type 107) are clickable, and none of them in install mode.
		if (useAppInstall) {
			return false;
		}
		return this.modules.get(position).type == 107;
	}

	class CancelDialogListener implements DialogActionListener {

		@Override
		public void onConfirm(Dialog dialog) {
			// Dismisses first, then cancels the clone and reports the cancellation through
			// ActionHelper.
			dialog.dismiss();
			cancelClone();
			ActionHelper.onImportCancelled(ExecuteActivity.this
					.getApplicationContext());
		}

		@Override
		public void onCancel(Dialog dialog) {
			dialog.dismiss();
		}
	}
}
