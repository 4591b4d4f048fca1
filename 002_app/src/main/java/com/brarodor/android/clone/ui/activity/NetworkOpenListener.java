/*
 * Closes the network dialog and opens the system's Wi-Fi settings.
 */
package com.brarodor.android.clone.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Open" on the network dialog: the Wi-Fi settings are shown.
 */
class NetworkOpenListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    NetworkOpenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The start screen is not finished, so it stays underneath the settings screen.
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
