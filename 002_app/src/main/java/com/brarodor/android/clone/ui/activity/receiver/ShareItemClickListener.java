/*
 * Forwards a tap in the share list to InviteShare, passing the tapped row's position as the chosen
 * option.
 */
package com.brarodor.android.clone.ui.activity.receiver;

import android.view.View;
import android.widget.AdapterView;

import com.brarodor.android.clone.ui.view.InviteShare;

/**
 * A share option tapped on the waiting screen: the app is shared that way and the dialog closes.
 */
class ShareItemClickListener implements AdapterView.OnItemClickListener {
    private final WaitConnectActivity activity;

    ShareItemClickListener(WaitConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.dismissDialog();
        // The position is passed unchanged, so the order of the share list must match the order
        // InviteShare.share expects.
        InviteShare.share(activity, position);
    }
}
