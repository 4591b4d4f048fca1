/*
 * Shows the receiving phone's screen for when the old phone could not be found. Retrying
 * relaunches WaitConnectActivity, tapping the code area opens a dialog listing ways to share the
 * app, and back stops the backup and returns to MainActivity. The overridden init hooks build the
 * layout, action bar and share option list, and the dialog's adapter reads that list through a
 * supplier.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.activity.MainActivity;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;

import java.util.ArrayList;
import java.util.List;
import com.brarodor.android.clone.ui.view.OptionListAdapter;

/**
 * Description:新机搜索不到旧机提示界面
 */
public class WaitConnectWifiFailAcitivty extends BaseActivity implements
		View.OnClickListener {

	private View customView;

	private Button researchButton;
	
	HwDialogCustom inviteDialog;
	
	List<String> shareOptions;
	
	/**
	 * The lambda reads the field each time it is called, so the adapter can be created here,
	 * before initData assigns shareOptions.
	 */
	BaseAdapter optionAdapter = new OptionListAdapter(this, () -> this.shareOptions);

	@Override
	protected void initMenu() {
		// customView is assigned in initContentView, so this relies on that method having run
		// first.
		ActionBarHelper actionBar = new ActionBarHelper(customView, this, true);
		
		actionBar.setTitle(getResources().getString(R.string.receiving_data));
		actionBar.setTitleColor(R.color.white);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.waitconnect_wifi_fail);
		
		((TextView)findViewById(R.id.tv_tip2)).setText(getResources().getString(R.string.confirm_tips2, getString(R.string.old_phone)));

		customView = findViewById(R.id.custom);
		
		researchButton = (Button)findViewById(R.id.bt_research);
		researchButton.setOnClickListener(this);
		
		((LinearLayout)findViewById(R.id.code_part)).setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		super.initData();
		shareOptions = new ArrayList<String>();
		shareOptions.add(getString(R.string.share_bluetooth));
		shareOptions.add(getString(R.string.share_other));
	}
	
	/**
	 * 重新获取可连接设备信息
	 */
	private void fetchModuleInfo() {
		Intent successIntent = new Intent()
				.setClass(this, WaitConnectActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses a WaitConnectActivity already in the task and removes the
		// activities above it; finish() also ends this screen.
		successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(successIntent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After returnToMain the call still falls through to super.onKeyDown, so the default back
		// handling runs as well.
		if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
			
			returnToMain();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回时通知停止备份
	 */
	private void returnToMain() {
		// The backup is stopped before navigating away, so leaving by back ends it rather than
		// only closing this screen.
		BackupManager.getInstance().stopBackup();
		Intent mainActivity = new Intent().setClass(this,
				MainActivity.class);
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainActivity);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.code_part:
			showInviteDialog();
			break;
		case R.id.bt_research:
			fetchModuleInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示邀请安装对话框
	 */
	private void showInviteDialog() {
		// A new dialog is built on each tap and replaces the field. It is not cancelable, and its
		// key events go to InviteKeyListener.
		inviteDialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
        inviteDialog.setTitle(getResources().getString(R.string.invite_install));
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_free_download, null);
        
        ListView lv = (ListView) view.findViewById(R.id.listview);
        lv.setAdapter(optionAdapter);
        lv.setOnItemClickListener(new InviteItemClickListener(this));
        inviteDialog.setCustomContentView(view);
		
        inviteDialog.setPositiveButton(getResources().getString(R.string.know), null);
        inviteDialog.setCancelable(false);
        inviteDialog.setOnKeyListener(new InviteKeyListener(this));
        inviteDialog.show();
	}
	
}
