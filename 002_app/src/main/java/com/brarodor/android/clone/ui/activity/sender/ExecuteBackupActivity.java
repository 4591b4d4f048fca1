/*
 * Runs and shows the sending side of a transfer, in which the selected modules are passed to a
 * bound remote backup service. initData builds the module manager, the transfer state and cached
 * file path lists, and initListeners hands the logic handler and module manager to the
 * BackupManager singleton. Service callbacks reach uiHandler. Logic messages are matched by code
 * against handlerTable, and a LogicDataInfo kept in logicDataMap is passed to the matching
 * handler, while per-file updates change the status text, counters and completion flags. When
 * sending ends or fails, the sending views are dropped and a result layout is inflated, and the
 * class, as the ListAdapter callback, builds one result row per module from logicDataMap.
 * Cancelling from the back key or the cancel button asks for confirmation, then aborts both the
 * BackupManager and the remote service.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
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
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.backupRemoteService.IRemoteServiceCallback;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.action.ActionHelper;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.activity.RemoteServiceConnection;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.logic.SendModuleManager;
import com.brarodor.android.clone.ui.logic.TransferState;
import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.LogicDataInfo;
import com.brarodor.android.clone.ui.model.MediaFileItem;
import com.brarodor.android.clone.ui.util.SizeFormatter;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.DialogActionListener;
import com.brarodor.android.clone.ui.view.ListAdapter;
import com.brarodor.android.clone.ui.view.ScaleAnimalView;
import com.brarodor.android.clone.util.CloneConstants;
import com.brarodor.android.clone.util.Logger;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 导出执行界面
 */
public class ExecuteBackupActivity extends BaseActivity implements ListAdapter.AdapterCallback {
	private static final String TAG = "ExecuteBackupActivity";

	/**
	 * Shared ButtonClickListener built in initData; initSendingViews attaches it to the cancel
	 * button, so it is still null there unless initData has already run.
	 */
	private View.OnClickListener clickListener;
	private Button cancelButton;
	private TextView resultTipsView;
	private TextView resultDetailView;
	private LayoutInflater layoutInflater;
	
	private ScaleAnimalView animalView;	
	private TextView curStateView;
	private TextView curRemainTimeView;

	SendModuleManager moduleManager;
	private ListAdapter resultAdapter;
	private ActionBarHelper titleBarHelper;
	private HwProgressDialogCustom progressDialog;
	private HwDialogCustom dialog;
	/**
	 * Set to "%1d/%2d" in initData; for success 12 and total 15 the result rows read "12/15", and
	 * the width of 2 pads a one-digit total, so 3 and 5 give "3/ 5".
	 */
	private String progressFormat;
	protected BroadcastReceiver mediaReceiver = null;
    /**
     * Set by refreshCompleteUI; once true, onServiceError stays silent and getTitleText returns an
     * empty title.
     */
    protected boolean isSendFinished = false;
    boolean isStopped = false;
    protected boolean isImportMode = false;
	/**
	 * Set by abortTransfer; from then on startUpload refuses new modules and the done button
	 * finishes the activity.
	 */
	boolean isCancelled = false;
	/**
	 * Raised by showErrorDialog so that a later service error does not pile a second error path on
	 * top of the dialog.
	 */
	protected boolean isDialogShowing = false;
	/**
	 * Set only when the result ViewStub inflates; it moves the back key and the done button from
	 * confirm-cancel to finish.
	 */
	boolean resultLayoutShown = false;
	private ArrayList<AppListItem> moduleList;

	
	/**
	 * Per-module progress keyed by logic name or module key; filled by handleLogicMessage and
	 * recordResult, updated by handleModuleCompleted, and read by bindResultItem to choose a row's
	 * icon and counts. onDestroy clears it and sets it to null.
	 */
	private HashMap<String, LogicDataInfo> logicDataMap = new HashMap<String, LogicDataInfo>();
	public String currentModuleName = null;
	private int totalModuleCount =  0;
	protected ArrayList<String> moduleNames = null;
	TransferState transferState = null;

	/**
	 * Cached file paths for the modules in CloneConstants.FILE_MODULES that have children;
	 * startUpload prefers these over the list carried in a logic message.
	 */
	private HashMap<String, ArrayList<String>> moduleFileLists;

    TextView errorTextView;
    private ImageView resultImageView;
	private View sendingRootView;
	private View titleBarView;

	/**
	 * Passed to BackupManager in initListeners, so that logic events from it are delivered on this
	 * activity's handler.
	 */
	private Handler logicHandler = new LogicMessageHandler(this);
	Handler uiHandler = new UiRefreshHandler(this);

	/**
	 * Maps a Message.what code to its handler; handleLogicMessage scans in order and uses the
	 * first entry whose code matches, and codes not listed here are ignored.
	 */
	public final HandlerEntry[] handlerTable = {
			new HandlerEntry(2, new LogicMsg2Handler(this)),
			new HandlerEntry(28, new LogicMsg28Handler(this)),
			new HandlerEntry(0, new LogicMsg0Handler(this)),
			new HandlerEntry(6, new LogicMsg6Handler(this)),
			new HandlerEntry(12, new LogicMsg12Handler(this))};

	/**
	 * Static forwarders that let code outside this class reach the private methods below, passing
	 * the activity and arguments unchanged.
	 */
	static void access$3000(ExecuteBackupActivity activity, CloneProtDataDefine.OneFileTransfedInfo info) {
		activity.handleModuleCompleted(info);
	}

	static void access$3100(ExecuteBackupActivity activity, AppListItem moduleInfo, int modulePackageNum) {
		activity.refreshCurUploadState(moduleInfo, modulePackageNum);
	}

	static void access$3200(ExecuteBackupActivity activity, String prompt) {
		activity.showProgressDialog(prompt);
	}

	static void access$3600(ExecuteBackupActivity activity, CloneProtDataDefine.OneFileTransfedInfo info) {
		activity.updateCurrentState(info);
	}
	
	/**
	 * Registers MediaStateReceiver for storage unmount, eject, removal and share broadcasts; these
	 * intents carry a file: URI, so the filter needs the "file" data scheme or it would not match
	 * them. onDestroy unregisters the receiver.
	 */
	protected void fetchModuleInfo() {
		IntentFilter filter = new IntentFilter();
        filter.addAction(android.content.Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(android.content.Intent.ACTION_MEDIA_EJECT);
        filter.addAction(android.content.Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(android.content.Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(android.content.Intent.ACTION_MEDIA_SHARED);
        filter.addDataScheme("file"); 
	    mediaReceiver = new MediaStateReceiver(this);
		registerReceiver(mediaReceiver, filter);
    }

	/**
	 * Acts only while a send is still running, not in import mode and with no error dialog up: it
	 * shows the error text, if that view exists, and then aborts the transfer.
	 */
	protected void onServiceError(String logicName) {
        if (!isSendFinished && !isImportMode && !isDialogShowing) {
            if (null != errorTextView) {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(getString(R.string.service_state_error));
            }
            abortTransfer();
        }
    }

    /**
     * The first call for a key creates a completed entry with an export count of one and the
     * module's count as total; each later call for the same key only increments the export count.
     */
    private void recordResult(AppListItem ml) {
		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, " recordResult bigModule info = " + ml.key);
		}
		
	    if (!logicDataMap.containsKey(ml.key)) {
	        LogicDataInfo logicDataInfo = new LogicDataInfo();
	        logicDataInfo.setLogicName(ml.key);

	        logicDataInfo.increaseExportNum();
	        logicDataInfo.setTotal(ml.count);
			logicDataInfo.setCompleted(true);
			logicDataMap.put(ml.key, logicDataInfo);
	    } else {
            logicDataMap.get(ml.key).increaseExportNum();
	    }
        
        if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, " recordResult importMap = " + logicDataMap.entrySet() );
		}
    }

	
	/**
	 * Marks the message's module as completed, if it has an entry. Types 106 and 108 stop there,
	 * and type 107 also records the big "app" module. Any other type copies the counts; for total
	 * 10, success 8 and fail 2 the entry gets total 10, success 8 and all-success false. A module
	 * with no map entry is left alone.
	 */
	private void handleModuleCompleted(CloneProtDataDefine.OneFileTransfedInfo fileMsg) {
		boolean isModuleCompleted = true;
        LogicDataInfo logicDataInfo = logicDataMap.get(fileMsg.module);
		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, " info upload isModuleCompleted " + fileMsg.module + ", logicInfo=" + logicDataInfo);
		}
		if (null != logicDataInfo) {
		    logicDataInfo.setCompleted(isModuleCompleted);
		    AppListItem moduleInfo = moduleManager.getModuleByLogic(logicDataInfo);
		    if (null != moduleInfo) {
		        int type = moduleInfo.type;
		        switch (type) {
			        case 106:
			        	break;
			        case 108:
			        	break;
			        case 107:
			    		AppListItem bi = moduleManager.getBigModule("app");
			    		recordResult(bi);
			        	break;
			        default:
			        	logicDataInfo.setTotal(fileMsg.total);
			        	logicDataInfo.setSuccessCount(fileMsg.successCount);
			        	if (fileMsg.failCount > 0) {
			        		logicDataInfo.setAllSuccess(false);
			        	}
			        	break;
		        }
		    }
		}
    }

	/**
	 * The wake lock flag is enabled before acquiring, in that order.
	 */
	final void acquireWakeLock() 
	{
		BackupManager.getInstance().setWakeLockEnabled(true);
    	BackupManager.getInstance().acquireWakeLock();
	}

	final void dismissProgressDialog() 
	{
		if (progressDialog != null) {
			progressDialog.dismiss();
		}											
	}
	
	/**
	 * One row of handlerTable: a message code and the handler that receives the resolved
	 * LogicDataInfo.
	 */
	private static class HandlerEntry {
		int type;
		LogicHandler callback;
		HandlerEntry(int t, LogicHandler c) {
			type = t;
			callback = c;
		}
	}

	protected interface LogicHandler {
		void handle(LogicDataInfo logicInfo);
	}

	/**
	 * The flag is raised before anything else so onServiceError is muted while the dialog is
	 * shown. A dialog that is already showing is dismissed and replaced, and since the new one is
	 * not cancelable, only its OK button closes it.
	 */
	protected void showErrorDialog(String title, String message) {
        isDialogShowing = true;
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		
		dialog = 
			new HwDialogCustom(this,
							R.style.CustomDialogTheme);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new ErrorDialogOkListener(this));
		
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * With nothing preparing, the sending text names the file message's module; otherwise the
	 * preparing text names the transfer state's current module, using its display name when the
	 * module manager knows it. Nothing happens once hideSendingViews has nulled the view.
	 */
	private void updateCurrentState(CloneProtDataDefine.OneFileTransfedInfo fileMsg) {
		String curState = null;
		String module;
		if (curStateView != null) {
		    if (transferState.getPreparingModules() == null) {
		        curState = getResources().getString(
                        R.string.sending_state);
		        module = fileMsg.module;
		    } else {
		        curState = getResources().getString(
                        R.string.prepareing_state);
		        module = transferState.getCurrentModule();
		        AppListItem moduleInfo = moduleManager.getModuleByName(module);
		        if (null != moduleInfo) {
		            module = moduleInfo.name;
		        }
		    }
            String stateText = String.format(curState, module);
            curStateView.setText(stateText);
		}
	}

	/**
	 * Cache of the last looked-up module, so repeated file messages for the same module skip
	 * getModuleByName; it only changes when a lookup succeeds, and an unknown module keeps type 0.
	 */
	private int lastModuleType = 0;
	private String lastModuleKey = null;
	final void updateRemainTime(CloneProtDataDefine.OneFileTransfedInfo fileMsg) {
	    int moduleType = 0;
	    if (null != fileMsg) {
		    String modulePath = fileMsg.module;
		    if (null != lastModuleKey && lastModuleKey.equals(modulePath)) {
		    	moduleType = lastModuleType;
	        } else {
	            AppListItem moduleInfo = moduleManager.getModuleByName(modulePath);
	            if (null != moduleInfo) {
	                moduleType = moduleInfo.type;
	                lastModuleType = moduleType;
	                lastModuleKey = fileMsg.module;
	            }
	        }
	        if (curRemainTimeView != null) {
	        	StringBuilder sb = null;

	        	// For types 105, 109, 110 and 112 it shows the number of the file being sent over
	        	// the total: success 3 of 10 shows "4/10", with File.separator as the slash. Once
	        	// success reaches the total the text is left unchanged; every other type,
	        	// including an unknown module, clears it.
	        	switch (moduleType) {
					case 105:
					case 109:
					case 110:
					case 112:
						if (fileMsg.successCount < fileMsg.total) {
							sb = new StringBuilder(32);
							sb.append(fileMsg.successCount + 1)
								.append(File.separator)
								.append(fileMsg.total);		
							String timeText = sb.toString();
				    		curRemainTimeView.setText(timeText);
						}
						break;
					default:
						curRemainTimeView.setText("");
						break;
	    		}
			}
	    }
	}

	/**
	 * Reads what as the handler code, arg1 as a category type and arg2 as a total (each applied
	 * only when non-zero), obj as the logic name and the bundle entry under that name as its file
	 * list. For what 6, arg2 20 and obj "a", the entry for "a" gets total 20 and goes to the
	 * code-6 handler.
	 */
	public void handleLogicMessage(Message msg) {
        int type = msg.what;
        int successNum = msg.arg1;
        int exceptionNum = msg.arg2;
		Bundle data = msg.getData();
		String logicName = null;
		if(msg.obj != null) {
			logicName = msg.obj.toString();
		}
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "handlerLogicMessage(): handle restore info msg.what: "
                    + msg.what + " ,msg.arg1=" + msg.arg1 + ", msg.arg2=" + msg.arg2 + ",logicName= " + logicName);
        }
        for (HandlerEntry entry : handlerTable) {
            if (entry.type != type) {
                continue;
            }
			LogicDataInfo logicDataInfo = new LogicDataInfo();
			// A message without a logic name cannot be keyed into logicDataMap, so it is logged
			// and dropped before any handler runs.
			if (logicName == null || "".equals(logicName)) {
				if (Logger.isErrorEnabled()) {
					Logger.error(TAG, "logicDataInfo logic name is null.");
				}
				break;
			}
			// Existing entries are reused so that counts set earlier survive; whenever a bundle is
			// present the file list is replaced, and getStringArrayList gives null if the bundle
			// has no such key.
			if (!logicDataMap.containsKey(logicName)) {
				logicDataInfo.setLogicName(logicName);
				if (data != null) {
					ArrayList<String> fileList = data.getStringArrayList(logicName);
					logicDataInfo.setFileList(fileList);
				}
				logicDataMap.put(logicName, logicDataInfo);
			} else {
				logicDataInfo = logicDataMap.get(logicName);
				if (data != null) {
					ArrayList<String> fileList = data.getStringArrayList(logicName);
					logicDataInfo.setFileList(fileList);
				}
			}

            if (logicDataInfo != null) {
                if (successNum != 0) {
                    logicDataInfo.setCategoryType(successNum);
                }
                if (exceptionNum != 0) {
                    logicDataInfo.setTotal(exceptionNum);
                }
				AppListItem appListItem = moduleManager.getModuleByLogic(logicDataInfo);

				// The module's own categoryType overwrites any value taken from arg1 before the
				// handler receives the entry.
				int categoryType = appListItem.categoryType;
				logicDataInfo.setCategoryType(categoryType);
                entry.callback.handle(logicDataInfo);
            } else {
                if (Logger.isErrorEnabled()) {
                    Logger.error(TAG, "logicDataInfo is null.");
                }
            }
            break;
		}
	}

	@Override
	protected IRemoteServiceCallback getRemoteCallback() {
		// Keeps the forwarder in the inherited remoteCallback field and routes remote service
		// callbacks onto uiHandler.
		return remoteCallback = new ServiceCallbackForwarder(uiHandler);
	}

	@Override
	protected String getTitleText() {
		return isSendFinished ? "" : getResources().getString(R.string.sending_msg); 
	}

	@Override
	protected void setTranslucentStatus() {
	}

	@Override
	protected void initMenu() {
		// Uses the title bar found by initSendingViews; if that has not run, the helper gets a
		// null view.
		titleBarHelper = new ActionBarHelper(titleBarView, this, false);
		titleBarHelper.setTitle(getTitleText());
		titleBarHelper.setBackgroundResource(R.color.bf_zereo);
	}

	@Override
	protected void initExtra() {
	    fetchModuleInfo();	    
	}

	@Override
	protected void initContentView() {
		if(Logger.isDebugEnabled()) Logger.debug(TAG, " initView");		
		setContentView(R.layout.exe_backup_act);	
		
		initSendingViews();
	}
	
	/**
	 * Initialize the views available while sending the data
	 */
	private void initSendingViews() {
		// The sending views sit in a ViewStub, so their ids can only be found after inflate, and a
		// stub can be inflated just once.
		ViewStub viewStub = (ViewStub) findViewById(R.id.sending_layout_id);
		viewStub.inflate();
		
		sendingRootView = findViewById(R.id.sending_root);
		titleBarView = findViewById(R.id.title_bar);
		curStateView = (TextView)findViewById(R.id.cur_state);
        curRemainTimeView = (TextView)findViewById(R.id.cur_remain_time);

        animalView = (ScaleAnimalView) findViewById(R.id.animal);
		animalView.setScaleAnimation(false);
		String text = getString(R.string.myself_device, SizeFormatter.getDeviceName());
		animalView.setDeviceName(text);
		animalView.playEntrance();
        
        cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(clickListener);
		
		// Needs curStateView and moduleManager already set, so it runs last.
		updateInitialState();
	}
	
	/**
	 * Hides and eventually frees up the views used for indicating the sending progress
	 */
	private void hideSendingViews() {
		// The sending views are hidden and their fields set to null, so later status updates,
		// which check those fields for null, do nothing after sending ends.
		if (sendingRootView != null) {
			sendingRootView.setVisibility(View.GONE);
		}

		if (null != titleBarView) {
			titleBarView.setVisibility(View.GONE);
			titleBarView = null;
		}
		
		curStateView = null;
		curRemainTimeView = null;

		if (null != animalView) {
			animalView.stopAnimation();
			animalView = null;
		}
		
		cancelButton = null;
		sendingRootView = null;
	}
	
	/**
	 * After the first inflate the stub leaves the hierarchy and findViewById returns null, so a
	 * repeated call skips the body and keeps the views found the first time.
	 */
	private void showResultLayout() {
		ViewStub statusStub = (ViewStub) findViewById(R.id.result_layout_id);
		if (statusStub != null) {
			statusStub.inflate();
			resultLayoutShown = true;

			View statusTitleBar = findViewById(R.id.hw_title);
			ActionBarHelper titleBarHelper = new ActionBarHelper(statusTitleBar, this, false);
			String statusTitle = getResources().getString(R.string.sending_msg);
			titleBarHelper.setTitle(statusTitle);
			titleBarHelper.setBackgroundResource(R.color.bf_zereo);

			resultImageView = (ImageView) findViewById(R.id.iv_result);
			resultTipsView = (TextView) findViewById(R.id.tv_result_tips);
			resultDetailView = (TextView) findViewById(R.id.tv_result_detail);
			Button done = (Button) findViewById(R.id.done);
			done.setOnClickListener(new ButtonClickListener());
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(Logger.isDebugEnabled()) Logger.debug(TAG, " onConfigurationChanged");
	}
	
	/**
	 * Finishes only after a cancel or once the result layout is shown; before that the done button
	 * does nothing.
	 */
	private void onDoneClicked() {
		if (isCancelled) {
			finish();
		}
		else if (resultLayoutShown) {
			isCancelled = false;
			finish();
		}
	}
	
	/**
	 * Once results are shown, back simply finishes, whether or not the send was cancelled; while
	 * sending, it asks for confirmation first.
	 */
	private void onCancelRequested() {
		if (resultLayoutShown) {
			if (isCancelled) {
				finish();
			}
			else {
				finish();
			}
		}
		else {
			showCancelConfirm();
		}
	}
	
	/**
	 * Shows the confirmation dialog asking whether the user wants to abort the sending process
	 */
	private void showCancelConfirm() {
	    showConfirmDialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.cancel_export_tip), new CancelDialogListener());
	}
	
	/**
	 * Confirming dismisses the dialog, aborts the transfer and reports the cancel through
	 * ActionHelper with the application context; declining only dismisses it.
	 */
	private class CancelDialogListener implements DialogActionListener {
		
		@Override
		public void onConfirm(Dialog dialog) {
			dialog.dismiss();			
			abortTransfer();
			ActionHelper.onTransferCancelled(getApplicationContext());
		}

		@Override
		public void onCancel(Dialog dialog) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Shared by the cancel and done buttons and dispatched by view id; other ids are ignored.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.done:
				onDoneClicked();
				break;
			case R.id.cancel:
				showCancelConfirm();
				break;
			}
		}
	}
	
	@Override
	protected void initData() {	
		clickListener = new ButtonClickListener();
		progressFormat = "%1d/%2d";
		resultAdapter = new ListAdapter(this);
		layoutInflater = getLayoutInflater();

		moduleManager = new SendModuleManager(this);				
		transferState = new TransferState();
		
		moduleList = moduleManager.getModuleList();		
		totalModuleCount = moduleManager.getTotalModuleCount();			
		moduleNames = moduleManager.getModuleNames();

		// Modules named in CloneConstants.FILE_MODULES that have children are cast to
		// MediaFileItem, so each such module must be one. The map is created on the first
		// iteration even when no module matches.
		for (String smallModuleModuleName: CloneConstants.FILE_MODULES) {
		    AppListItem moduleInfo = moduleManager.getModuleByName(smallModuleModuleName);
		    if (moduleFileLists == null) {
		        moduleFileLists = new HashMap<String, ArrayList<String>>();
		    }
		    if (moduleInfo != null && moduleInfo.getChildren().size() > 0) {
			    MediaFileItem fileModuleInfo = (MediaFileItem)moduleInfo;
			    ArrayList<String> fileList = moduleManager.getFilePaths(fileModuleInfo);
			    moduleFileLists.put(smallModuleModuleName, fileList);
		    }
		}
		serviceConnection = new RemoteServiceConnection(this);	
	}


	@Override
	protected void initListeners() {
	    // The singleton receives the logic handler, module manager and this activity, then the
	    // total count used to track progress.
	    BackupManager.getInstance().init(logicHandler, moduleManager, this);
        BackupManager.getInstance().setTotalModuleCount(totalModuleCount);
	}

	@Override
	protected void startBackupService() {
        startAndBindService();
	}

	@Override
	protected void clearCallback() {
		// Replaces the inherited callback with one bound to this activity.
		callback = new BackupActivityCallback(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the media receiver, the progress map and the shared AppInfoManager data after
		// the superclass teardown.
		super.onDestroy();

		if (null != mediaReceiver) {
			unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}

        moduleManager = null;
        logicDataMap.clear();
        logicDataMap = null;
		AppInfoManager.getInstance().release();
	}
	
	/**
	 * Shows the preparing text built from the preparing module's display name, or its raw name
	 * when unknown, with the preparing module names string appended directly after it.
	 */
	final void refreshPreparingState() {
		if (curStateView != null) {
			String preparingModules = transferState.getPreparingModules();
			String prepareingModuleNames = transferState.getPreparingModuleNames();
			if (null != preparingModules) {
			    String preparState = getResources().getString(
	                    R.string.prepareing_state);
			    String targetModules = preparingModules;
			    AppListItem moduleInfo = moduleManager.getModuleByName(targetModules);
				if (null != moduleInfo) {
					targetModules = moduleInfo.name;
				}
				String moduleState = String.format(preparState,
						new StringBuilder(targetModules).append(prepareingModuleNames).toString());
				
				curStateView.setText(moduleState);
			}			
		}
	}

    /**
     * Sets the sending or preparing text as in updateCurrentState, then for types 105, 109, 110
     * and 112 shows the first package over the count: a count of 12 gives "1/12". Other types
     * clear the count.
     */
    private void refreshCurUploadState(AppListItem moduleInfo, int modulePackageNum) {
		if (Logger.isDebugEnabled()) {
			Logger.debug(TAG, " refreshCurUploadState module name= " + moduleInfo.name);
		}
        String curState = null;
        if (curStateView != null) {
			String preparingModules = transferState.getPreparingModules(); 
            if (preparingModules == null) {
                curState = getResources().getString(R.string.sending_state);
				preparingModules = moduleInfo.name;
            } else {
                curState = getResources().getString(
                        R.string.prepareing_state);
				AppListItem preModuleInfo = moduleManager.getModuleByName(preparingModules);
				if (null != preModuleInfo) {
					preparingModules = preModuleInfo.name;
				}
            }
			String moduleState = String.format(curState, preparingModules);
            curStateView.setText(moduleState);
            if (curRemainTimeView != null) {
                curRemainTimeView.setText("");
            }
        }
        
        if (curRemainTimeView != null) {
        	StringBuilder sb = null;
        	String remainTime = "";
			int type = moduleInfo.type;
        	switch (type) {
				case 105:
				case 109:
				case 110:
				case 112:
	                sb = new StringBuilder(16)
	                        .append(1)
	                        .append(File.separator)
	                        .append(modulePackageNum);
	                remainTime = sb.toString();
		    		curRemainTimeView.setText(remainTime);
					break;
				default:
					curRemainTimeView.setText("");
					break;
			}
		}
    }

	/**
	 * Names the first module, or the first child of a type 107 module, which must then have at
	 * least one child; the sending text is used unless a module is already preparing.
	 */
	private void updateInitialState() {
		AppListItem bigModuleInfo = moduleManager.getFirstModule();
		String modulePath = bigModuleInfo.name;
		if (107 == bigModuleInfo.type) {
			AppListItem moduleInfo = (AppListItem) bigModuleInfo.getChildren().get(0);
			modulePath = moduleInfo.name;
		} 
        String stateText = getResources().getString(
            R.string.prepareing_state);
        if (transferState.getPreparingModules() == null) {
            stateText = getResources().getString(
                    R.string.sending_state);
        }
        curStateView.setText(String.format(stateText, modulePath));
	}

	/**
	 * Ignored once cancelled or in import mode. The cached file list wins over the one in
	 * logicDataInfo, and the module key is recorded in the transfer state with 0 before
	 * BackupManager is asked to upload it.
	 */
	public void startUpload(String logicName, LogicDataInfo logicDataInfo) {
		if (Logger.isDebugEnabled()) {
			Logger.verbose(TAG, "startUpLoad logicName=" + logicName);
		}
        if (isImportMode || isCancelled) {
            return;
        }
        AppListItem bigModuleInfo = moduleManager.getModuleByName(logicName);
        ArrayList<String> logicFilePathList =
				moduleFileLists.containsKey(logicName) ? moduleFileLists.get(logicName) : logicDataInfo.getFileList();
		transferState.addModule(bigModuleInfo.key, Integer.valueOf(0));
        BackupManager.getInstance().uploadModule(logicName, bigModuleInfo.type, logicFilePathList);
	}
	
	/**
	 * Marks the send finished before swapping layouts, so getTitleText and onServiceError see the
	 * finished state.
	 */
	final void refreshCompleteUI() {
		if(Logger.isDebugEnabled()) Logger.debug(TAG, "refreshCompleteUI totalModuleCount= " + totalModuleCount );		
		isSendFinished = true;
		hideSendingViews();
		showResultLayout();

		onResultRefreshed();
	}

	/**
	 * Relies on showResultLayout having found the result views. The tip reads import-cancel in
	 * import mode and send-fail otherwise, with the detail line hidden but still taking space.
	 */
	final void refreshFailedUI() {
		hideSendingViews();
		showResultLayout();
		resultImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_noresults));
		resultImageView.setVisibility(View.VISIBLE);
		resultDetailView.setVisibility(View.INVISIBLE);
        String statusSummary = null;
        
        if (isImportMode) {
            statusSummary = getResources().getString(R.string.import_cancel);
        } else {
            statusSummary = getResources().getString(R.string.send_fail);
        }
		resultTipsView.setText(statusSummary);
		resultTipsView.setTextColor(getResources().getColor(R.color.black_65));	
		onResultRefreshed();
	}
	
	private void onResultRefreshed() {
	}
	
	//	Dialogs
	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog(String prompt) 
	{
		// Builds a new non-cancelable wait dialog on every call; dismissProgressDialog closes only
		// the most recent one.
		progressDialog = new HwProgressDialogCustom(this, R.style.CustomDialogTheme);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retEvent = false;
		// Back is always consumed and routed to onCancelRequested; any other key goes to the
		// superclass handler, and its result is returned.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				onCancelRequested();
				retEvent = true;
				break;
			default:
				retEvent = super.onKeyUp(keyCode, event);
				break;
		}
		return retEvent;
	}
	
	//	Transfer abort
	/**
	 * 结束传输
	 */
	final void abortTransfer() {
		// BackupManager is stopped and the cancel flag set before the remote call, so a
		// RemoteException, which is swallowed, still leaves the local side aborted.
		BackupManager.getInstance().abortBackup();
		isCancelled = true;
		try {
			remoteService.abortDoing();
		}
		catch (RemoteException e) {}
	}	

	//	ResultAdapterCallback
	private void bindFinishedItem(ResultItemHolder rih, LogicDataInfo logicDataInfo) {
		// Equal counts show the finish icon and anything else the error icon; success 8 of total
		// 10 gives the error icon and "8/10".
		String progressFormatString = progressFormat;
		int allSuccessNum = logicDataInfo.getSuccessCount();
		int allNum = logicDataInfo.getTotal();
		rih.progressView.setVisibility(View.VISIBLE);
		rih.progressView.setText("");
        if (allSuccessNum == allNum) {
            rih.progressView.setBackgroundResource(R.drawable.finish);
        } else {
            rih.progressView.setBackgroundResource(R.drawable.finish_error);
        }
		
		rih.detailView.setText(String.format(progressFormatString, Integer.valueOf(allSuccessNum), Integer.valueOf(allNum)));
	}

	private void bindFinishedLogicItem(ResultItemHolder rih, LogicDataInfo logicDataInfo) {
		bindFinishedItem(rih, logicDataInfo);
	}

	/**
	 * For a module with no progress entry, the row shows the error icon and zero over the big
	 * module's count.
	 */
	private void bindMissingItem(ResultItemHolder rih, String bigModuleName) {
		rih.progressView.setVisibility(View.VISIBLE);
		rih.progressView.setText("");
        rih.progressView.setBackgroundResource(R.drawable.finish_error);

		AppListItem bigModuleInfo = moduleManager.getBigModule(bigModuleName);
		String progressFormatString = progressFormat;
		rih.detailView.setText(String.format(progressFormatString, Integer.valueOf(0), Integer.valueOf(bigModuleInfo.count)));
	}
	
	/**
	 * Type 106 takes its total from the progress entry; other types take it from the module's
	 * count.
	 */
	private void bindUnfinishedItem(ResultItemHolder rih, AppListItem bigModuleInfo, LogicDataInfo logicDataInfo) {
		rih.progressView.setVisibility(View.VISIBLE);
		rih.progressView.setText("");
        rih.progressView.setBackgroundResource(R.drawable.finish_error);

		String progressFormatString = progressFormat;
		if (bigModuleInfo.type != 106) {
			rih.detailView.setText(String.format(progressFormatString, Integer.valueOf(0), Integer.valueOf(bigModuleInfo.count)));
		} else {
			rih.detailView.setText(String.format(progressFormatString, Integer.valueOf(0), Integer.valueOf(logicDataInfo.getTotal())));
		}
	}

	/**
	 * The progress view is hidden first, so a recycled row whose entry has no matching big module
	 * keeps no stale icon. A missing entry, a completed entry and an unfinished entry each get
	 * their own binder.
	 */
	private void bindResultItem(ResultItemHolder rih, String logicName) {
		if ((null != rih.detailView) && (null != rih.progressView)) {
			rih.progressView.setVisibility(View.GONE);
			LogicDataInfo logicDataInfo = logicDataMap.get(logicName);
			if (!logicDataMap.containsKey(logicName)) {
				bindMissingItem(rih, logicName);
			}
			else {
				AppListItem bigModuleInfo = moduleManager.getBigModule(logicDataInfo.getLogicName());
				if (null != bigModuleInfo) {
					if (logicDataInfo.isCompleted()) {
						bindFinishedLogicItem(rih, logicDataInfo);
					}
					else {
						bindUnfinishedItem(rih, bigModuleInfo, logicDataInfo);
					}
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		int n = (moduleList != null) ? moduleList.size() : 0;
		return n;
	}

	@Override
	public View getView(int index, View view, ViewGroup container) {
		// Recycles row views: a new row stores its holder as the view tag, and a reused row reads
		// the holder back instead of searching for views again.
		View workView;
		ResultItemHolder rih;
		AppListItem moduleInfo = moduleList.get(index);			
		
		if (view == null) {										
			workView = layoutInflater.inflate(R.layout.export_result_item, null);
			rih = new ResultItemHolder();
			rih.nameView = (TextView)workView.findViewById(R.id.module_tx);
			rih.progressView = (TextView)workView.findViewById(R.id.progress_tx);
			rih.detailView = (TextView)workView.findViewById(R.id.module_print);
			workView.setTag(rih);
		}
		else {
			workView = view;
			rih = (ResultItemHolder)workView.getTag();
		}		
		rih.nameView.setText(moduleInfo.name);
		bindResultItem(rih, moduleInfo.key);
		return workView;
	}
	
	@Override
	public boolean isEnabled(int index) {	
		return true;
	}


	@Override
	public int getItemViewType(int index) {return 0;}
	@Override
	public int getViewTypeCount() {return 1;}

	
	static class ResultItemHolder {			
		
		TextView nameView;
		TextView progressView;
		TextView detailView;
	}
}
