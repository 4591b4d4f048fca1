/*
 * Shares the app from the "cannot connect" screen by the tapped option, closing the invite dialog
 * first.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.view.View;
import android.widget.AdapterView;

import com.brarodor.android.clone.ui.view.InviteShare;

/**
 * A share option tapped on the "cannot connect" screen: the app is shared that way.
 */
class InviteItemClickListener implements AdapterView.OnItemClickListener {
    private final WaitConnectWifiFailAcitivty activity;

    InviteItemClickListener(WaitConnectWifiFailAcitivty activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null inviteDialog is skipped and the share still runs.
        if (activity.inviteDialog != null) {
            activity.inviteDialog.dismiss();
        }
        // position goes unchanged to InviteShare.share, as in the start screen's
        // ShareItemClickListener.
        InviteShare.share(activity, position);
    }
}
