/*
 * Receiver-side waiting screen that fills in the hooks of the base WaitConnectActivity. The
 * connection agent it asks for is a ConnectWorker built by createConnectActivity, a Wi-Fi failure
 * is reported with a WifiFailDialog, and the failure path replaces this screen with
 * LocalWaitWifiFailAcitivty.
 */
package com.brarodor.android.clone.activity.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brarodor.android.clone.activity.ConnectWorker;
import com.brarodor.android.clone.dialog.WifiFailDialog;
import com.huawei.android.clone.activity.receiver.WaitConnectActivity;

import app.quavalix.QuavaLixManager;

public class LocalWaitConnectActivity extends WaitConnectActivity {
    @Override
    protected QuavaLixManager createCloneAgent(Context context, Handler handler, boolean isNewDev) {
        return createConnectActivity(context, handler, isNewDev);
    }

    @Override
    protected void showFailDialog() {
        WifiFailDialog wifiFailDialog = new WifiFailDialog(this);
        wifiFailDialog.show();
    }

    @Override
    protected void startWifiFailActivity() {
        Intent intent = new Intent().setClass(this, LocalWaitWifiFailAcitivty.class);
        startActivity(intent);
        // Finishing here means the failure screen comes back by starting a new
        // LocalWaitConnectActivity.
        finish();
    }

    protected ConnectWorker createConnectActivity(Context context, Handler handler, boolean isNewDev) {
        return new ConnectWorker(context, handler, isNewDev);
    }
}
