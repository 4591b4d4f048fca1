/*
 * Fills the audio screen once its media data is loaded. The base handler is given 109, and
 * onDataLoaded takes the audio items, releases the wake lock, and then shows either the list or
 * the empty message.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.view.View;

import com.brarodor.android.clone.ui.logic.SelectScreenHandler;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;

import java.util.ArrayList;

/**
 * The audio screen's handler: once the audio files are found they are listed.
 */
class AudioHandler extends SelectScreenHandler<AudioSelectActivity> {
    AudioHandler(AudioSelectActivity activity) {
        super(activity, 109);
    }

    @Override
    protected void onDataLoaded(AudioSelectActivity activity) {
        ArrayList<AppListItem> found = AppInfoManager.getInstance().getAudioItems();
        // A null result becomes an empty list, so the isEmpty check and the adapter never see
        // null.
        activity.items = found == null ? new ArrayList<AppListItem>() : found;
        // loaded is set before the views change, which marks the scan as done for the screen.
        activity.loaded = true;
        activity.releaseWakeLock();
        activity.loadingLayout.setVisibility(View.GONE);
        if (activity.items.isEmpty()) {
            activity.errorText.setVisibility(View.VISIBLE);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
