/*
 * Deletes the selected files from the activity's apkList, then resets selectedCount and
 * allSelected and redraws through the activity's own methods.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.DialogInterface;

import com.huawei.android.backup.base.model.ApkItem;

import app.log.Logger2;

import java.io.File;
import java.util.Iterator;

/**
 * "Delete" of the delete confirmation: removes the selected package files and their rows, then
 * shows the list (or the empty page) with nothing selected.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    private final UnerectedApkActivity activity;

    ConfirmDeleteListener(UnerectedApkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.deleteDialog != null) {
            activity.deleteDialog.dismiss();
        }
        // Removal goes through the iterator, since removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator it = activity.apkList.iterator(); it.hasNext(); ) {
            ApkItem item = (ApkItem) it.next();
            if (!item.isSelected()) {
                continue;
            }
            File file = new File(item.getFilePath());
            // A file that is already gone still drops its row; only a failed delete keeps the row,
            // deselected so that the zero count set below stays true.
            if (file.exists() && !file.delete()) {
                Logger2.warn("ConfirmDeleteListener", "delete failed: ", item.getName());
                item.setSelected(false);
                continue;
            }
            it.remove();
        }
        activity.selectedCount = 0;
        activity.allSelected = false;
        activity.showSelectAllMenu();
        // The layout is rebuilt before choosing between the empty view and refreshing the adapter.
        activity.initLayout();
        if (activity.apkList.isEmpty()) {
            activity.showEmptyView();
        } else {
            activity.updateDeleteMenu();
            activity.apkAdapter.notifyDataSetChanged();
        }
    }
}
