/*
 * Fills the picture folder screen once its data is loaded. The base handler is given 105, and
 * onDataLoaded takes the folders, shows either the list or the empty message, and updates the
 * select-all button.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.view.View;

import com.brarodor.android.clone.ui.logic.SelectScreenHandler;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;

import java.util.ArrayList;

/**
 * The picture folder screen's handler: once the folders are found they are listed.
 */
class PictureFolderHandler extends SelectScreenHandler<PictureFolderSelectActivity> {
    PictureFolderHandler(PictureFolderSelectActivity activity) {
        super(activity, 105);
    }

    @Override
    protected void onDataLoaded(PictureFolderSelectActivity activity) {
        ArrayList<AppListItem> found = AppInfoManager.getInstance().getPictureFolders();
        // A null result becomes an empty list, so the views and the empty check never see null.
        activity.folders = found == null ? new ArrayList<AppListItem>() : found;
        activity.loaded = true;
        activity.releaseWakeLock();
        activity.loadingLayout.setVisibility(View.GONE);
        if (activity.folders.isEmpty()) {
            activity.errorText.setVisibility(View.VISIBLE);
        }
        // The select-all button is updated after folders is set, so it reflects the loaded list.
        activity.updateSelectAllButton();
        activity.acquireWakeLock();
        activity.adapter.notifyDataSetChanged();
    }
}
