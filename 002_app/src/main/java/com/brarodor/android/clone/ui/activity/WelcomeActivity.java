/*
 * Shows the welcome screen and starts app setup behind it. onCreate reads the first-launch flag,
 * starts a background thread that runs BackgroundInitTask, attaches ActionHelper, runs
 * AppInitializer, and then schedules SplashTimerTask to run once after 2000 ms. Nothing in this
 * class calls shutdownServices or copyInstallerIfFirstRun, so they are left for other classes in
 * the package to call.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.cloneprotocol.CloneProtNewPhoneAgent;
import com.brarodor.android.clone.action.ActionHelper;
import com.brarodor.android.clone.common.AppInitializer;
import com.brarodor.android.clone.core.CloneServiceManager;
import com.brarodor.android.clone.network.NetworkChecker;
import app.prefs.NamedPrefs;
import com.brarodor.android.clone.util.AssetUtil;
import com.brarodor.android.clone.util.LaunchUtil;

import java.util.Timer;

public class WelcomeActivity extends Activity {
	
	/**
	 * Written once in onCreate and only read afterwards, by copyInstallerIfFirstRun.
	 */
	boolean isFirstRun;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		// Set before the background thread and the timer are created, so the flag already holds
		// its value when either of them starts.
		isFirstRun = LaunchUtil.isFirstLaunch(getApplicationContext());
		
		startBackgroundTask();
			
		ActionHelper.attach(WelcomeActivity.this);
		
		AppInitializer.init();
		
		startSplashTimer();
	}
	
	private void startSplashTimer() {
		Timer timer = new Timer();
		// Runs once after 2000 ms on the Timer's own thread, not on the UI thread.
		timer.schedule(new SplashTimerTask(this), 2000);
	}

	final void shutdownServices() {
		CloneServiceManager.stopAll();
		// Stops the service manager, the protocol agent and the network checker, in that order.
		CloneProtNewPhoneAgent.getInstance().shutdown();
		NetworkChecker.getInstance().stop();
	}

	final void copyInstallerIfFirstRun() {
		// When this is not the first launch, the method does nothing.
		if (isFirstRun) {
			AssetUtil.copyAsset(getApplicationContext(), "PhoneCloneFileBackup.apk");
			saveDeviceName();
		}
	}

	private void saveDeviceName() {
		/** 保存机型名称 */
		NamedPrefs savePref = new NamedPrefs(WelcomeActivity.this,"deviceInfo");
		// An existing name is kept; a value is written only when none is stored yet. For example,
		// a model of "ab x1" is stored as "AB X1", with every occurrence of the fixed prefix
		// literal removed after upper-casing.
		if(savePref.getString("device_name",null)==null){
			savePref.putString("device_name", Build.MODEL.toUpperCase().replace("HUAWEI ", ""));
		}
	}
	
	/**
	 * 后台任务方法 
	 */
	private void startBackgroundTask(){
		// The work runs on its own thread, so onCreate does not wait for it.
		Thread backThread = new Thread(new BackgroundInitTask(this));
		backThread.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 屏蔽后退键
			return false;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
