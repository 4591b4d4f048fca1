package com.huawei.android.update;

import android.app.Activity;

import app.update.MarketUpdateHelper;

/**
 * Asks the app market whether a newer version of this app exists; the market's own dialog offers
 * it, and the user is told when there is none.
 */
public class UpdateNotifier extends MarketUpdateHelper {
    public UpdateNotifier(Activity activity) {
        super(activity);
    }

    public void start() {
        checkTargetAppUpdate();
    }
}
