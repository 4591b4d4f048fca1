/*
 * Shows a screen with connection tips, a help link and a button to search again. initData, not
 * initLayout, sets the content view and wires the views, so every view lookup depends on that
 * call. Tapping the research button returns to OldDeviceActivity and closes this screen. The back
 * key shuts down the Wi-Fi scan in OldDeviceLogic before finishing. The help tip goes through
 * onResult with mode 1 to show a HelpDialog.
 */
package com.huawei.android.clone.activity.sender;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import com.huawei.android.clone.view.HelpDialog;
import com.huawei.android.clone.view.ProgressOverlay;
import com.huawei.android.common.activity.BaseActivity;

import app.transfer.OldDeviceLogic;

public class SearchWifiFailActivity extends BaseActivity implements View.OnClickListener {
    private View customView = null;

    private ProgressOverlay statusView = null;

    private Button researchButton = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the scan and finishes, then still passes the key on to the parent handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cleanupAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void goToOldDevice() {
        Intent intent = new Intent().setClass(this, OldDeviceActivity.class);
        // CLEAR_TOP closes the activities above an OldDeviceActivity already in the task instead
        // of stacking another one; finish() then removes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void cleanupAndFinish() {
        OldDeviceLogic.getInstance().shutdownScanWifi();
        finish();
    }

    @Override
    public void initLayout() {
    }

    @Override
    public void initData() {
        setContentView(R.layout.clone_searchwifi_fail_activity);

        customView = findViewById(R.id.custom);
        // The overlay is built on the custom container, so it must come after setContentView and
        // that lookup.
        statusView = new ProgressOverlay(customView, this, true);
        statusView.setTitle(R.string.sending_msg);
        statusView.setTitleColor(R.color.black);

        TextView textView = (TextView) findViewById(R.id.iv_tip);

        // The tip opens the help dialog (onResult mode 1) when tapped.
        textView.setText(R.string.help);
        textView.setOnClickListener(v -> onResult(1));

        TextView tv1 = (TextView) findViewById(R.id.tv_tip1);
        tv1.setText(getResources().getString(R.string.confirm_tips1_new,
                getString(R.string.phone_clone_app_name)));

        TextView tv2 = (TextView) findViewById(R.id.tv_tip2);
        tv2.setText(getResources().getString(R.string.confirm_tips2,
                getString(R.string.new_phone)));

        researchButton = (Button) findViewById(R.id.bt_research);
        researchButton.setOnClickListener(this);
        LinearLayout codePart = (LinearLayout) findViewById(R.id.code_part);
        codePart.setOnClickListener(this);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
    }

    protected void showWifiHelpDialog() {
        (new HelpDialog(this)).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_research) {
            goToOldDevice();
        }
    }

    @Override
    public void onSecondaryTextChanged(String action) {
    }

    private void showHelpDialog() {
        showWifiHelpDialog();
    }

    public void onResult(int mode) {
        // Only mode 1 does anything; any other value is ignored.
        if (mode == 1) {
            showHelpDialog();
        }
    }
}
