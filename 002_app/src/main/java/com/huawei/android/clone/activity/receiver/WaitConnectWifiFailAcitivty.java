/*
 * Shows a waiting screen with two tips, a progress overlay and a help link; tapping the link calls
 * onStateChange(1), which opens HelpDialog. The retry button reopens WaitConnectActivity with
 * clear-top and closes this screen. Pressing back shuts down the CloneProtNewPhoneAgent singleton
 * before finishing.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;
import com.huawei.android.clone.view.HelpDialog;
import com.huawei.android.clone.view.ProgressOverlay;
import com.huawei.android.common.activity.BaseActivity;

public class WaitConnectWifiFailAcitivty extends BaseActivity implements View.OnClickListener {
    private View customView;

    private Button researchButton;

    @Override
    public void initLayout() {
    }

    @Override
    public void initData() {
        // The content view is set inside initData, so every findViewById below depends on this
        // call coming first.
        setContentView(R.layout.clone_waitconnect_wifi_fail);
        ((TextView) findViewById(R.id.tv_tip1)).setText(getResources().getString(R.string.confirm_tips1_new, new Object[]{getString(R.string.phone_clone_app_name)}));
        ((TextView) findViewById(R.id.tv_tip2)).setText(getResources().getString(R.string.confirm_tips2, new Object[]{getString(R.string.old_phone)}));
        TextView iv = (TextView) findViewById(R.id.iv_tip);
        // The tip opens the help dialog (state 1) when tapped.
        iv.setText(R.string.help);
        iv.setOnClickListener(v -> onStateChange(1));
        this.customView = findViewById(R.id.custom);
        ProgressOverlay progress = new ProgressOverlay(this.customView, this, true);
        progress.setTitle(getResources().getString(R.string.receiving_data));
        progress.setTitleColor(R.color.white);
        this.researchButton = (Button) findViewById(R.id.bt_research);
        this.researchButton.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.code_part)).setOnClickListener(this);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing WaitConnectActivity back to the front and removes
     * activities above it. This screen then finishes itself as well.
     */
    protected void openWaitConnect() {
        Intent mIntent = new Intent().setClass(this, WaitConnectActivity.class);
        // 67108864 = Intent.FLAG_ACTIVITY_CLEAR_TOP
        mIntent.setFlags(67108864);
        startActivity(mIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. After the agent is shut down, the event still goes to super.
        if (keyCode == 4) {
            cancelConnection();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancelConnection() {
        CloneProtNewPhoneAgent.getInstance().shutdown();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_research) {
            openWaitConnect();
        }
    }

    protected void showRetryDialog() {
        new HelpDialog(this).show();
    }

    @Override
    public void onSecondaryTextChanged(String string) {
    }

    private void onConnectTimeout() {
        showRetryDialog();
    }

    /**
     * Only result code 1 is acted on; every other value is ignored.
     */
    public void onStateChange(int resultCode) {
        if (1 == resultCode) {
            onConnectTimeout();
        }
    }
}
