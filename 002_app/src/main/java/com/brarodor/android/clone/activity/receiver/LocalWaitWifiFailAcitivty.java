/*
 * Receiver-side Wi-Fi failure screen that shows retry help as a WifiFailDialog and returns to
 * LocalWaitConnectActivity when waiting resumes.
 */
package com.brarodor.android.clone.activity.receiver;

import android.content.Intent;

import com.brarodor.android.clone.dialog.WifiFailDialog;
import com.huawei.android.clone.activity.receiver.WaitConnectWifiFailAcitivty;

public class LocalWaitWifiFailAcitivty extends WaitConnectWifiFailAcitivty {
    @Override
    protected void showRetryDialog() {
        WifiFailDialog wifiFailDialog = new WifiFailDialog(this);
        wifiFailDialog.show();
    }

    @Override
    protected void openWaitConnect() {
        Intent intent = new Intent().setClass(this, LocalWaitConnectActivity.class);
        // CLEAR_TOP finishes any activities above an existing LocalWaitConnectActivity instead of
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
