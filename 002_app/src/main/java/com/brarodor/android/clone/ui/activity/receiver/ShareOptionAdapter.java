package com.brarodor.android.clone.ui.activity.receiver;

import com.brarodor.android.clone.ui.view.OptionListAdapter;

/**
 * The share options of the waiting screen's invite dialog.
 */
class ShareOptionAdapter extends OptionListAdapter {
    ShareOptionAdapter(WaitConnectActivity activity) {
        super(activity, () -> activity.shareOptions);
    }
}
