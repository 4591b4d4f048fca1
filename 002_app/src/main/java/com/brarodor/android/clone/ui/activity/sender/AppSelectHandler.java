/*
 * Intercepts the installed-app report before the shared select-screen handling. A bundle counts as
 * the app list when any nested bundle holds apkSize. The first such report fills the activity,
 * restores the saved picks and swaps the loading view for the list. Later reports are dropped once
 * hasCachedApps is set, and every other message falls through to SelectScreenHandler.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.os.Bundle;
import android.view.View;

import com.brarodor.android.clone.ui.logic.SelectScreenHandler;
import com.brarodor.android.clone.ui.model.AppInfoManager;

/**
 * The app screen's handler. The backup service's report of the installed apps (a bundle with one
 * bundle per package) fills the list: saved picks are restored, else the picks follow the apps'
 * versions on the other phone.
 */
class AppSelectHandler extends SelectScreenHandler<AppSelectActivity> {
    AppSelectHandler(AppSelectActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        Bundle data = msg.peekData();
        if (data != null && isAppList(data)) {
            AppSelectActivity activity = getActivity();
            // Skipped when the screen already holds apps, so a repeated report does not refill the
            // list.
            if (activity != null && !activity.isFinishing() && !activity.hasCachedApps) {
                showApps(activity, data);
            }
            return;
        }
        super.handleMessage(msg);
    }

    /**
     * Looks one level deep only: a value that is not a bundle gives null from getBundle and is
     * passed over, and an empty bundle gives false.
     */
    private static boolean isAppList(Bundle data) {
        for (String key : data.keySet()) {
            Bundle app = data.getBundle(key);
            if (app != null && app.containsKey("apkSize")) {
                return true;
            }
        }
        return false;
    }

    private void showApps(AppSelectActivity activity, Bundle data) {
        AppSelectActivity.access$2900(activity, data);
        activity.hasCachedApps = true;
        activity.restoreSelection(activity.appList);
        activity.loadingLayout.setVisibility(View.GONE);
        activity.menuLayout.setVisibility(View.VISIBLE);
        // An empty list shows the error text and never sets the adapter.
        if (activity.appList.isEmpty()) {
            activity.errorText.setVisibility(View.VISIBLE);
        } else {
            activity.listView.setAdapter(activity.listAdapter);
        }
        // With no saved selection the wake lock is released here; otherwise the list is redrawn to
        // show the restored picks.
        if (AppInfoManager.getInstance().getSelectedApps() == null) {
            activity.releaseWakeLock();
        } else {
            activity.listAdapter.notifyDataSetChanged();
        }
    }
}
