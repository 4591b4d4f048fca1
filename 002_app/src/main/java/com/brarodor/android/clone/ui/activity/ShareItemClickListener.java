/*
 * Closes the start screen's invite dialog and shares the app by the tapped option.
 */
package com.brarodor.android.clone.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brarodor.android.clone.ui.view.InviteShare;

/**
 * A share option tapped in the invite dialog: the app is shared that way and the dialog closes.
 */
class ShareItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    ShareItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.dismissInviteDialog();
        // position, the tapped row's index, goes unchanged to InviteShare.share, so the rows must
        // stay in the order it expects.
        InviteShare.share(activity, position);
    }
}
