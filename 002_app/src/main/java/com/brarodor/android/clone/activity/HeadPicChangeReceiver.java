/*
 * A broadcast receiver that holds its settings screen and calls loginAccount on it for any
 * broadcast it gets.
 */
package com.brarodor.android.clone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The account's picture changed: the settings screen signs in again to get the new one.
 */
class HeadPicChangeReceiver extends BroadcastReceiver {
    private final LocalSettingsActivity activity;

    HeadPicChangeReceiver(LocalSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A finishing screen is skipped, so no sign-in starts for a screen that is closing.
        if (!activity.isFinishing()) {
            activity.loginAccount();
        }
    }
}
