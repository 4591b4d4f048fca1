/*
 * Fills the document screen once its data is loaded. The base handler is given 112, and
 * onDataLoaded takes the document items, releases the wake lock, and then shows either the list or
 * the empty message.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.view.View;

import com.brarodor.android.clone.ui.logic.SelectScreenHandler;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;

import java.util.ArrayList;

/**
 * The document screen's handler: once the documents are found they are listed.
 */
class DocHandler extends SelectScreenHandler<DocSelectActivity> {
    DocHandler(DocSelectActivity activity) {
        super(activity, 112);
    }

    @Override
    protected void onDataLoaded(DocSelectActivity activity) {
        ArrayList<AppListItem> found = AppInfoManager.getInstance().getDocItems();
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
