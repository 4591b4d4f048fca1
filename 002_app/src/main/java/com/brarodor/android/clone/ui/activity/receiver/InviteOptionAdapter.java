package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.view.OptionListAdapter;

/**
 * The share options of the "cannot connect" screen's invite dialog.
 */
class InviteOptionAdapter extends OptionListAdapter {
    InviteOptionAdapter(WaitConnectWifiFailAcitivty activity) {
        super(activity, () -> activity.shareOptions);
    }
}
