/*
 * Receives trust-circle login and logout broadcasts and forwards them to the application-wide
 * manager singleton; any other action, or none, is only logged.
 */
package com.huawei.nearby.huaweiId;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.nearby.util.Logger;

public class HwAccountReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.verbose("HwAccountReceiver", "no context or intent");
            return;
        }
        String action = intent.getAction();
        Logger.info("HwAccountReceiver", "onReceive action:" + action);
        // The manager is fetched with the application context because the receiver's own context
        // is only valid during onReceive; it is fetched before the switch, so an unknown action
        // still creates it.
        HuaweiIdManager huaweiIdManager = HuaweiIdManager.getInstance(context.getApplicationContext());
        // an intent without action is reported as unknown
        switch (action == null ? "" : action) {
            case "com.huawei.trustcircle.intent.action.TRUSTCIRCLE_LOGIN":
                huaweiIdManager.onLogin();
                break;
            case "com.huawei.trustcircle.intent.action.TRUSTCIRCLE_LOGOUT":
                huaweiIdManager.onLogout();
                break;
            default:
                Logger.warn("HwAccountReceiver", "onReceive: unknown action:" + action);
                break;
        }
    }
}
