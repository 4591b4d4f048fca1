/*
 * Fills the video screen once its data has loaded. The found items replace the screen's list, the
 * selection is built, the loading view is hidden, and an error text is shown when no video was
 * found.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.view.View;

import com.brarodor.android.clone.ui.logic.SelectScreenHandler;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;

import java.util.ArrayList;

/**
 * The video screen's handler: once the videos are found they are listed.
 */
class VideoSelectHandler extends SelectScreenHandler<VideoSelectActivity> {
    VideoSelectHandler(VideoSelectActivity activity) {
        super(activity, 110);
    }

    @Override
    protected void onDataLoaded(VideoSelectActivity activity) {
        ArrayList<AppListItem> found = AppInfoManager.getInstance().getVideoItems();
        // A null result becomes an empty list, so the later isEmpty check and the adapter never
        // see null.
        activity.items = found == null ? new ArrayList<AppListItem>() : found;
        // This is set before initSelection, which runs on the new item list.
        activity.loaded = true;
        activity.initSelection();
        activity.loadingLayout.setVisibility(View.GONE);
        if (activity.items.isEmpty()) {
            activity.errorText.setVisibility(View.VISIBLE);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
