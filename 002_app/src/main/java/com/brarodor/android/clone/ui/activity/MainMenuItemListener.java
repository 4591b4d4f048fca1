/*
 * Closes the start screen's menu dialog and acts on the tapped item's index.
 */
package com.brarodor.android.clone.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.brarodor.android.clone.ui.activity.menu.AboutActivity;

/**
 * The start screen's menu: the first item (the device setting) renames this phone, the second
 * shows the about screen.
 */
class MainMenuItemListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    MainMenuItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the item's index: only 0 renames; 1 and any other index open AboutActivity.
        if (which == 0) {
            activity.showRenameDialog();
        } else {
            activity.startActivity(new Intent(activity, AboutActivity.class));
        }
    }
}
