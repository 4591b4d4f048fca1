package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.view.OptionListAdapter;

/**
 * The share options of the search-failed screen's invite dialog.
 */
class ShareOptionsAdapter extends OptionListAdapter {
    ShareOptionsAdapter(SearchWifiFailActivity activity) {
        super(activity, () -> activity.shareOptions);
    }
}
