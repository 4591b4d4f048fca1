/*
 * Handles a tap on a share option: the invite dialog is closed and the tapped row's position is
 * handed to InviteShare as the chosen way to share.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.view.View;
import android.widget.AdapterView;

import com.brarodor.android.clone.ui.view.InviteShare;

/**
 * A share option tapped: the app is shared that way and the invite dialog closes.
 */
class ShareOptionClickListener implements AdapterView.OnItemClickListener {
    private final SearchWifiFailActivity activity;

    ShareOptionClickListener(SearchWifiFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog may not exist; sharing still runs without it.
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        // The list position is used directly as the share option, so the option list and
        // InviteShare must keep the same order.
        InviteShare.share(activity, position);
    }
}
