/*
 * Sender-side Wi-Fi search failure screen that shows help as a WifiFailDialog and goes back to
 * LocalOldDeviceActivity to retry.
 */
package com.brarodor.android.clone.activity.sender;

import android.content.Intent;

import com.brarodor.android.clone.dialog.WifiFailDialog;
import com.huawei.android.clone.activity.sender.SearchWifiFailActivity;

public class LocalSearchWifiFailActivity extends SearchWifiFailActivity {
    @Override
    protected void goToOldDevice() {
        Intent cloneReceiver = new Intent().setClass(this, LocalOldDeviceActivity.class);
        // CLEAR_TOP finishes activities above an existing LocalOldDeviceActivity rather than
        // opening a second one.
        cloneReceiver.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cloneReceiver);
        finish();
    }

    @Override
    protected void showWifiHelpDialog() {
        WifiFailDialog wifiFailDialog = new WifiFailDialog(this);
        wifiFailDialog.show();
    }
}
