/*
 * Runs the receiving phone's waiting screen. initData reads the device name and icon code from the
 * "deviceInfo" prefs, falling back to Build.MODEL and "00", and creates the SearchHelper, the
 * CloneConfig controller and the share options. initContentView builds the search view and starts
 * a wave animation that repeats every 600 ms. onResume starts discovery until a connection is
 * marked, and onPause cancels it. Handler messages go to the handle* methods, which drive
 * cloneController through the handshake, upgrade progress and results. All plain dialogs share the
 * one dialog field, and each show method dismisses the dialog shown before it.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.backupRemoteService.IRemoteServiceCallback;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.logic.CloneConfig;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.activity.RemoteServiceConnection;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.logic.ConnectionManager;
import com.brarodor.android.clone.ui.logic.DiscoveryController;
import com.brarodor.android.clone.ui.logic.SearchHelper;
import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;
import app.prefs.NamedPrefs;
import com.brarodor.android.clone.ui.util.SizeFormatter;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.util.IconUtil;
import com.brarodor.android.clone.util.Logger;
import com.huawei.android.selfupdate.util.FileHashUtil;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.brarodor.android.clone.ui.view.OptionListAdapter;

public class WaitConnectActivity extends BaseActivity implements View.OnClickListener {

	private TextView deviceNameText, searchTipsText;
	TextView currentNetworkText, currentNetworkDetail;
	private ImageView devicePortrait, searchCircle;
	ImageView searchCircle1, searchCircle2, searchCircle3;
	HwDialogCustom dialog;
	private HwProgressDialogCustom progressDialog;
	private View titleView;
	private LinearLayout networkClosedLayout;
	LinearLayout networkOpenLayout;
	/**
	 * A single thread drives the wave animation task. It is stopped with shutdownNow in onDestroy.
	 */
	private ScheduledThreadPoolExecutor animationExecutor = new ScheduledThreadPoolExecutor(1);
	String deviceKey, deviceName, deviceIcon;
	SearchHelper searchHelper;
	DiscoveryController discoveryController;

	List<String> shareOptions;

	/**
	 * The lambda reads shareOptions each time it is called, so the adapter sees the list that
	 * initData assigns later.
	 */
	BaseAdapter shareAdapter = new OptionListAdapter(this, () -> this.shareOptions);
	
	int stateFlag = 0;
	CloneConfig cloneController = null;
	/**
	 * Makes fetchModuleInfo release and finish only once. onDestroy resets it.
	 */
	private boolean finishRequested = false;
	/**
	 * Set true by handleShakeResult and cleared by acquireWakeLock. While it is true, onResume
	 * does not restart discovery.
	 */
	boolean connectedFlag = false;


	private Handler searchHandler = new SearchHandler(this);

	private Handler protocolHandler = new ProtocolHandler(this);

	Handler statusHandler = new StatusHandler(this);

	Handler eventHandler = new EventHandler(this);

	/**
	 * 开始搜索
	 */
	final void acquireWakeLock() {
		// Resets the connection state, clears the connected mark and restarts discovery, reusing
		// an existing controller if there is one.
		ConnectionManager.getInstance().reset();
		connectedFlag = false;
		startDiscovery();
	}

	/**
	 * 新机匹配版本信息
	 *
	 * @param msg
	 */
	void handleShakeHandInfo(Message msg) {
		CloneProtDataDefine.ShakehandInfo shakehandInfo = (CloneProtDataDefine.ShakehandInfo) msg.obj;
		if (shakehandInfo != null) {
			// Only a strictly higher local protocol version asks for an upgrade. For example, 3
			// against 2 calls notifyUpgrade, while 2 against 2 or 2 against 3 calls
			// notifyDowngrade. A null payload does nothing.
			if (shakehandInfo.selfProtVer > shakehandInfo.anotherProtVer) {
				cloneController.notifyUpgrade(true);
			} else {
				cloneController.notifyDowngrade();
			}
		}

	}

	void handleStartClientMsg(Message msg) {
		// The payload is split on "/" and only the first segment is passed on, together with the
		// fixed value 2122. For example, "a/b" gives "a".
		String[] strPort = ((String) msg.obj).split("/");
		if (strPort == null) {
			cloneController.stopClient();
			return;
		}
		if(strPort[0] == null) {
			Logger.d("WaitConnectActivity", "MSG_START_CLENT strPort null");
			cloneController.stopClient();
			return;
		}
		cloneController.startClient(2122, strPort[0]);
	}

	/**
	 * 升级进度
	 *
	 * @param msg
	 */
	final void handleUpgradeProgress(Message msg) {
		// Four cases are handled: "success", "fail", "usercancel", and anything else, which is
		// treated as progress text. For example, "45%" shows the notice followed by " 45%" and
		// passes 45. Text with no integer before the first '%' throws NumberFormatException.
		String mes = (String) msg.obj;
		if (mes.equals("success")) { // 升级成功
			cloneController.stopClient();
			cloneController.hideProgress();
			cloneController.onUpgradeSuccess();
		} else if (mes.equals("fail")) {
			Toast.makeText(WaitConnectActivity.this, getResources().getString(R.string.upgrade_fail), Toast.LENGTH_LONG).show();
			cloneController.stopClient();
			cloneController.hideProgress();
			cloneController.resetUpgrade();
			showInstallDialog();
		} else if (mes.equals("usercancel")) {
			Toast.makeText(WaitConnectActivity.this, getResources().getString(R.string.upgrade_user_cancel), Toast.LENGTH_LONG).show();
			cloneController.stopClient();
			cloneController.hideProgress();
			cloneController.onUpgradeCancelled();
			cloneController.resetUpgrade();
		} else {
			String strUpgradeNotice = getString(R.string.upgrade_notice) + " " + mes;
			cloneController.updateUpgradeProgress(strUpgradeNotice, Integer.parseInt(mes.split("%")[0]));
		}
	}

	/**
	 * 握手标识
	 *
	 * @param msg
	 */
	final void handleShakeResult(Message msg) {
		String strBuff = (String) msg.obj;
		// A null payload returns here, before the connected mark is set and before discovery is
		// stopped.
		if (strBuff == null) {
			if (Logger.isInfoEnabled())
				Logger.d("WaitConnectActivity", "procMsgShakeSuc null info");
			return;
		}
		if (strBuff.equals("success")) {
			/**
			 * 获取对方设备信息
			 */
			try {
				// remoteService is held by the base class. A RemoteException is only logged.
				remoteService.getNewDeviceInfo();
			} catch (RemoteException e) {
				Logger.e("WaitConnectActivity", e.toString());
			}
		} else if (strBuff.equals("noticehigher")) { // 对方版本比当前
													// 版本高
			cloneController.notifyUpgrade(true);
		} else if (strBuff.equals("noticelower")) {// 对方版本比当前
													// 版本低
			cloneController.notifyDowngrade();
		} else if (strBuff.equals("zeroupgradehigher")) { // 对方版本比零版本高
			cloneController.notifyUpgrade(false);
		} else if (strBuff.equals("zeroupgradelower")) {// 对方版本比零版本低
			cloneController.showAlert(0, R.string.alert_old_phone_low, false);
		}
		// This and the following steps run for every non-null payload, including values that none
		// of the branches above match.
		setSearchTips(String.format(getResources().getString(R.string.connect_phone), AppInfoManager.getInstance().getPeerDeviceInfo().getName()));
		/**
		 * 标识连接成功
		 */
		connectedFlag = true;
		// Stopping discovery here, together with connectedFlag, keeps onResume from restarting the
		// search.
		stopDiscovery();
	}


	/**
	 * 获取返回码
	 *
	 * @param msg
	 */
	final void handleReturnCode(Message msg) {
		// The client is stopped and the progress is hidden whatever arg1 is. arg1 is only written
		// to the log.
		cloneController.stopClient();
		cloneController.hideProgress();
		if (msg.arg1 == 1) {
			Logger.d("WaitConnectActivity", "returnCode:" + msg.arg1);
		} else if (msg.arg1 == 2) {
			Logger.d("WaitConnectActivity", "returnCode:" + msg.arg1);
		} else {
			Logger.d("WaitConnectActivity", "returnCode:" + msg.arg1);
		}
	}

	/**
	 * 升级结果
	 *
	 * @param msg
	 */
	final void handleUpgradeResult(Message msg) {
		String result = (String) msg.obj;
		// An empty result only stops the client and hides the progress. Any other value also
		// resets the upgrade and is then parsed as an int, and a non-numeric value throws
		// NumberFormatException.
		if (result.equals("")) {

			cloneController.stopClient();
			cloneController.hideProgress();
		} else {

			cloneController.stopClient();
			cloneController.hideProgress();
			cloneController.resetUpgrade();
			int reason = Integer.parseInt((String)msg.obj);

			if (reason == CloneConfig.UPGRADE_USER_CANCEL) {
				Toast.makeText(WaitConnectActivity.this, getResources().getString(R.string.upgrade_user_cancel),
						Toast.LENGTH_LONG).show();

			} else if (reason == CloneConfig.UPGRADE_FAILED) {
				Toast.makeText(WaitConnectActivity.this, getResources().getString(R.string.upgrade_fail), Toast.LENGTH_LONG).show();
				showInstallDialog();
			} else if (reason == CloneConfig.UPGRADE_SUCCESS) {
			}

		}
	}

	final void showNegativeDialog(String title, String message) {
		// Dismissing first keeps the dialog field pointing only at the dialog on screen.
		dismissDialog();
		dialog = new HwDialogCustom(WaitConnectActivity.this, R.style.CustomDialogTheme);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setNegativeButton(getResources().getString(R.string.cancel), new CancelClickListener(this));
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 构建AppInfo数据
	 */
	final CloneProtDataDefine.PhoneCloneAppInfo buildPhoneCloneAppInfo() {
		// These defaults are used if any lookup below throws: empty version, code 0, empty path
		// and size 0. The exception is swallowed.
		String version = "";
		int versionCode = 0;
		String path = "";
		long size = 0;
		try {
			PackageManager packageManager = this.getPackageManager();
			String packageName = getPackageName();
			version = packageManager.getPackageInfo(packageName, 0).versionName;
			versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
			path = this.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.sourceDir;
			List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			// Finds this package among the installed applications and takes the byte length of its
			// publicSourceDir, stopping at the first match.
			for (int i = 0; i < packages.size(); i++) {
				ApplicationInfo packageInfo = packages.get(i);
				if (packageInfo.packageName.equals(packageName)) {
					File file = new File(packageInfo.publicSourceDir);
					size = file.length();
					break;
				}
			}
		} catch (Exception e) {

		}
		// The hash is computed from sourceDir, which is still the empty default if the lookup
		// failed before assigning it.
		String hashCode = FileHashUtil.getFileHash(path);
		CloneProtDataDefine.PhoneCloneAppInfo data = new CloneProtDataDefine.PhoneCloneAppInfo(version, versionCode, size, hashCode);
		// The same object is stored in AppInfoManager and also returned.
		AppInfoManager.getInstance().setLocalAppInfo(data);
		return data;
	}

	protected void showPositiveDialog(String title, String message) {
		dismissDialog();
		dialog = new HwDialogCustom(WaitConnectActivity.this, R.style.CustomDialogTheme);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new PositiveOkListener(this));
		dialog.setCancelable(false);
		// show is skipped while the activity is finishing, and any exception it throws is ignored.
		if (!WaitConnectActivity.this.isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
	}

	private void setSearchTips(String tips) {
		searchTipsText.setText(tips);
	}

	final void startDiscovery() {
		// The controller is created once, on searchHandler, and reused until onDestroy clears it.
		if (null == discoveryController)
			discoveryController = new DiscoveryController(WaitConnectActivity.this, searchHandler);
		discoveryController.startSearch();
	}

	final void stopDiscovery() {
		if (discoveryController != null) {
			discoveryController.stopSearch();
		}
	}

	@Override
	protected void initMenu() {
		ActionBarHelper titleBar = new ActionBarHelper(titleView, this, true);
		titleBar.setTitle(getResources().getString(R.string.receiving_data));
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.wait_connect_act);

		titleView = findViewById(R.id.rl_newphone_title);
		// 搜索控件
		View linearSearchView = findViewById(R.id.seraching_animation);
		deviceNameText = (TextView) linearSearchView.findViewById(R.id.device_name);
		deviceNameText.setTextColor(Color.WHITE);
		devicePortrait = (ImageView) linearSearchView.findViewById(R.id.device_portrait);
		networkClosedLayout = (LinearLayout) findViewById(R.id.ll_currentnetwork_close);
		networkOpenLayout = (LinearLayout) findViewById(R.id.ll_currentnetwork_open);
		currentNetworkText = (TextView) findViewById(R.id.tv_currentnetwork);
		currentNetworkDetail = (TextView) findViewById(R.id.tv_currentnetwork_detail);
		// Reads deviceName and deviceIcon, which initData sets.
		updateDeviceInfo();

		/** 搜索过程的提示 */
		searchTipsText = (TextView) linearSearchView.findViewById(R.id.tv_serach_tips);
		searchTipsText.setText(getResources().getString(R.string.click_old_Phone_tips, getString(R.string.old_phone)));
		searchTipsText.setTextColor(Color.WHITE);

		searchCircle = (ImageView) linearSearchView.findViewById(R.id.iv_serach_circle);
		searchCircle1 = (ImageView) linearSearchView.findViewById(R.id.iv_serach_circle1);
		searchCircle2 = (ImageView) linearSearchView.findViewById(R.id.iv_serach_circle2);
		searchCircle3 = (ImageView) linearSearchView.findViewById(R.id.iv_serach_circle3);

		searchCircle.setImageResource(R.drawable.loading2_white);

		searchCircle1.setImageResource(R.drawable.ic_newphone_seraching_wave);
		searchCircle2.setImageResource(R.drawable.ic_newphone_seraching_wave);
		searchCircle3.setImageResource(R.drawable.ic_newphone_seraching_wave);

		// The task is scheduled at a fixed rate, starting at once and repeating every 600 ms, on
		// the executor's thread.
		animationExecutor.scheduleAtFixedRate(new WaveAnimationTask(this), 0, 600, TimeUnit.MILLISECONDS);

	}

	final void animateCircle1() {
		animateRing(searchCircle1);
	}

	final void animateCircle2() {
		animateRing(searchCircle2);
	}

	final void animateCircle3() {
		animateRing(searchCircle3);
	}

	private void animateRing(ImageView ring) {
		AnimatorSet animatorSet = new AnimatorSet();
		// Each ring shrinks from 2.5x to 1x over 1800 ms. Its alpha keyframes are evenly spaced: 0
		// at 0 ms, 0.4 at 600 ms, 0.3 at 1200 ms and 0 at 1800 ms.
		animatorSet.playTogether(ObjectAnimator.ofFloat(ring, "scaleX", 2.5f, 1f),
				ObjectAnimator.ofFloat(ring, "scaleY", 2.5f, 1f),
				ObjectAnimator.ofFloat(ring, "alpha", 0f, 0.4f, 0.3f, 0f));
		animatorSet.setDuration(1800);
		animatorSet.start();
	}

	private void updateDeviceInfo() {
		deviceNameText.setText(getString(R.string.myself_device, deviceName));
		// The stored icon code, or "00" by default, is mapped to a drawable resource.
		Drawable portraitDrawable = getResources().getDrawable(IconUtil.getIconRes(deviceIcon));
		devicePortrait.setImageDrawable(portraitDrawable);
	}

	@Override
	protected void initData() {
		NamedPrefs deviceInfoPref = new NamedPrefs(this, "deviceInfo");
		deviceIcon = deviceInfoPref.getString("device_icon", "00");
		deviceName = deviceInfoPref.getString("device_name", Build.MODEL);
		// The key is built from the name and the icon code.
		deviceKey = SizeFormatter.buildDeviceKey(deviceName, deviceIcon);// 自己的deviceKey
		searchHelper = new SearchHelper(protocolHandler);

		serviceConnection = new RemoteServiceConnection(this);

		// Both SearchHelper and CloneConfig post to protocolHandler.
		cloneController = new CloneConfig(this, protocolHandler, false);

		shareOptions = new ArrayList<String>();
		shareOptions.add(getString(R.string.share_bluetooth));
		shareOptions.add(getString(R.string.share_other));

	}

	@Override
	protected void initListeners() {
		// All three views route their clicks to onClick.
		findViewById(R.id.code_part).setOnClickListener(this);

		networkClosedLayout.setOnClickListener(this);
		networkOpenLayout.setOnClickListener(this);
	}

	private void releaseSearchHelper() {
		if (searchHelper != null) {
			// The reference is cleared after release, so a second call does nothing.
			searchHelper.release();
			searchHelper = null;
		}
	}

	@Override
	protected void startBackupService() {
		// 启动服务
		startAndBindService();
		// searchHelper may already have been released and set to null by fetchModuleInfo.
		if (searchHelper != null) {
			searchHelper.setDeviceInfo(deviceName, deviceIcon);
		}
	}

	@Override
	protected IRemoteServiceCallback getRemoteCallback() {
		// A new forwarder wrapping statusHandler is created and stored in the base field on every
		// call.
		remoteCallback = new ServiceCallbackForwarder(statusHandler);
		return remoteCallback;
	}

	final void fetchModuleInfo() {
		// The first call releases the helper and finishes the activity. Later calls do nothing
		// until onDestroy resets the flag.
		if (!finishRequested) {
			releaseSearchHelper();
			finishRequested = true;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Logger.isDebugEnabled())
			Logger.d("WaitConnectActivity", " onDestroy");
		// Teardown order: release the helper, drop the protocol handler reference, release and
		// clear the controller, cancel and clear discovery, then interrupt the animation thread.
		finishRequested = false;
		releaseSearchHelper();
		if (protocolHandler != null) {
			protocolHandler = null;
		}
		if (cloneController != null) {
			cloneController.release();
			cloneController = null;
		}
		if (discoveryController != null) {
			discoveryController.cancel();
			discoveryController = null;
		}
		animationExecutor.shutdownNow();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (discoveryController != null) {
			// Uses cancel, not stopSearch, and keeps the controller, so startDiscovery in onResume
			// reuses it.
			discoveryController.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!connectedFlag)
			startDiscovery();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back opens an exit confirmation dialog instead of leaving the activity directly.
			showExitDialog(getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.alert_cancle_content));
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void showProgressDialog(String message) {
		// Created once and reused; only the message is updated on later calls.
		if (progressDialog == null) {
			progressDialog = new HwProgressDialogCustom(this, R.style.CustomDialogTheme);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		if (!WaitConnectActivity.this.isFinishing()) {
			try {
				progressDialog.show();
			} catch (Exception e) {
			}
		}
	}

	final void dismissProgressDialog() {
		// Skipped when there is no dialog or the activity is finishing, and exceptions from
		// dismiss are ignored.
		if ((progressDialog != null) && (!WaitConnectActivity.this.isFinishing())) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.code_part:
			showInstallDialog();
			break;
		case R.id.ll_currentnetwork_close:
			// The two layouts swap: tapping one hides it and shows the other. INVISIBLE keeps the
			// hidden view's space in the layout.
			networkClosedLayout.setVisibility(View.INVISIBLE);
			networkOpenLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_currentnetwork_open:
			networkOpenLayout.setVisibility(View.INVISIBLE);
			networkClosedLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	final void showConfirmDialog(String title, String message) {
		dismissDialog();
		dialog = new HwDialogCustom(WaitConnectActivity.this, R.style.CustomDialogTheme);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(getResources().getString(R.string.know), new ConfirmKnowListener(this));
		dialog.setCancelable(false);
		if (!WaitConnectActivity.this.isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
	}

	private void showInstallDialog() {
		dismissDialog();

		dialog = new HwDialogCustom(WaitConnectActivity.this, R.style.CustomDialogTheme);
		dialog.setTitle(getResources().getString(R.string.invite_install));

		LayoutInflater li = LayoutInflater.from(WaitConnectActivity.this);
		View v = li.inflate(R.layout.dialog_free_download, null);
		// The dialog's list shows the two share options through shareAdapter, and taps go to
		// ShareItemClickListener.
		ListView shareListView = (ListView) v.findViewById(R.id.listview);
		shareListView.setAdapter(shareAdapter);
		shareListView.setOnItemClickListener(new ShareItemClickListener(this));
		dialog.setCustomContentView(v);

		// A null listener gives the button no extra action of its own.
		dialog.setPositiveButton(getResources().getString(R.string.know), null);

		dialog.setCancelable(false);
		// The dialog cannot be cancelled, so key presses go through InstallDialogKeyListener.
		dialog.setOnKeyListener(new InstallDialogKeyListener(this));
		dialog.show();
	}

	private void showExitDialog(String title, String message) {
		dismissDialog();
		dialog = new HwDialogCustom(WaitConnectActivity.this, R.style.CustomDialogTheme);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new ExitConfirmListener(this));
		// The negative button reuses the listener from the confirm dialog.
		dialog.setNegativeButton(getResources().getString(R.string.cancel), new ConfirmKnowListener(this));
		dialog.setCancelable(false);
		dialog.show();
	}

	final void dismissDialog() {
		// The field is cleared only when the dialog is showing. A dialog that is not showing stays
		// referenced until the next one replaces it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
