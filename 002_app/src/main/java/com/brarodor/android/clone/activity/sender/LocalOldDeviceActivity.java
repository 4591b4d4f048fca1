/*
 * Sender-side screen for the old device that gives the base OldDeviceActivity its app-specific
 * parts. The connection manager comes from createConnectActivity as a ConnectWorker, help is shown
 * as a WifiFailDialog, and a failed Wi-Fi search hands over to LocalSearchWifiFailActivity, which
 * later reopens this screen.
 */
package com.brarodor.android.clone.activity.sender;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brarodor.android.clone.activity.ConnectWorker;
import com.brarodor.android.clone.dialog.WifiFailDialog;
import com.huawei.android.clone.activity.sender.OldDeviceActivity;

import app.quavalix.QuavaLixManager;

public class LocalOldDeviceActivity extends OldDeviceActivity {
    @Override
    protected QuavaLixManager createConnectionManager(Context context, Handler handler, boolean isNewDev) {
        return createConnectActivity(context, handler, isNewDev);
    }

    @Override
    protected void showHelpDialog() {
        WifiFailDialog wifiFailDialog = new WifiFailDialog(this);
        wifiFailDialog.show();
    }

    @Override
    protected void startSearchWifiFail() {
        Intent intent = new Intent().setClass(this, LocalSearchWifiFailActivity.class);
        startActivity(intent);
        // Closing this screen leaves LocalSearchWifiFailActivity to start it again through
        // goToOldDevice.
        finish();
    }

    /**
     * Kept separate from createConnectionManager so a subclass can supply a different ConnectWorker.
     */
    protected ConnectWorker createConnectActivity(Context context, Handler handler, boolean isNewDev) {
        return new ConnectWorker(context, handler, isNewDev);
    }
}
