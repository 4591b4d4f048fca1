/*
 * Offers three ways out of this screen: the retry button opens OldDeviceActivity, the back key
 * resets BackupManager and returns to MainActivity, and tapping the code area opens a dialog of
 * share options. initData fills the two option strings. The list adapter reads them through a
 * supplier when the dialog's list is drawn. Taps on an option go to ShareOptionClickListener and
 * dialog keys go to ShareOptionKeyListener.
 */
package com.brarodor.android.clone.ui.activity.sender;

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

public class SearchWifiFailActivity extends BaseActivity implements View.OnClickListener {
    private View customView;
    private ActionBarHelper actionBar;
    private Button retryButton;
    // 免安装分享dialog
    HwDialogCustom dialog;
    /**
     * The adapter is built during field initialization, before initData creates shareOptions, so
     * it gets a supplier that reads the field when asked instead of the list itself.
     */
    BaseAdapter optionsAdapter = new OptionListAdapter(this, () -> this.shareOptions);
    List<String> shareOptions;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through openMainActivity, but the event is still passed on to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openMainActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openOldDevice() {
        Intent intent = new Intent().setClass(this, OldDeviceActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an OldDeviceActivity already in the task is brought
        // forward with the activities above it cleared, instead of a second copy being stacked;
        // this screen then finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openMainActivity() {
        BackupManager backupManager = BackupManager.getInstance();
        backupManager.reset();
        Intent intent = new Intent().setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void setTranslucentStatus() {
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.searchwifi_fail_activity);
        customView = findViewById(R.id.custom);

        TextView mTvTip2 = (TextView) findViewById(R.id.tv_tip2);
        // The tip string is a format whose argument is filled with the new_phone text.
        mTvTip2.setText(getResources().getString(R.string.confirm_tips2, getString(R.string.new_phone)));

        retryButton = (Button) findViewById(R.id.bt_research);
        retryButton.setOnClickListener(this);
        LinearLayout imageLayout = (LinearLayout) findViewById(R.id.code_part);
        imageLayout.setOnClickListener(this);
    }

    @Override
    protected void initMenu() {
        actionBar = new ActionBarHelper(customView, this, false);
        actionBar.setTitle(R.string.sending_msg);
        actionBar.setTitleColor(R.color.title_text_color);
    }

    @Override
    protected void initData() {
        super.initData();

        shareOptions = new ArrayList<String>();
        shareOptions.add(getString(R.string.share_bluetooth));
        shareOptions.add(getString(R.string.share_other));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_part:
                showShareDialog();
                break;
            case R.id.bt_research:
                openOldDevice();
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        // A new dialog is built on every tap and stored in the field, replacing any earlier one.
        dialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
        dialog.setTitle(getResources().getString(R.string.invite_install));

        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_free_download, null);
        ListView listView = (ListView) customView.findViewById(R.id.listview);
        listView.setAdapter(optionsAdapter);
        listView.setOnItemClickListener(new ShareOptionClickListener(this));
        dialog.setCustomContentView(customView);
        dialog.setPositiveButton(getResources().getString(R.string.know), null);
        // With cancelling disabled, back does not dismiss the dialog by itself; key handling rests
        // with ShareOptionKeyListener set next.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new ShareOptionKeyListener(this));
        dialog.show();
    }
}
