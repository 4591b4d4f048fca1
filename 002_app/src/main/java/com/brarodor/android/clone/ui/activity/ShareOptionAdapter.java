package com.brarodor.android.clone.ui.activity;

import com.brarodor.android.clone.ui.view.OptionListAdapter;

/**
 * The share options of the start screen's invite dialog.
 */
class ShareOptionAdapter extends OptionListAdapter {
    ShareOptionAdapter(MainActivity activity) {
        super(activity, () -> activity.shareOptions);
    }
}
