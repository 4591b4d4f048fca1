/*
 * Lists apps already present on the new device, taken from the "installed_app_list" extra of the
 * launch intent. onInitViews reads the list, initLayout sets up the action bar, and initData
 * inflates the layout and finds the list and count views. onCreate fills those views once
 * super.onCreate returns. The action bar home item and the back icon both close the screen.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.InstallAppAdapter;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;

import java.util.ArrayList;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.ui.ViewUtils;

import app.backup.util.ResourceUtil;

import app.clone2.RingUtil;

import app.log.Logger2;

import app.util3.EmptyChecks;

import app.json2.BundleUtils;

/**
 * Shows the list of apps that already exist on the new device.
 */
public class InstalledAppListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts empty, so a missing or non-list extra leaves it empty and onCreate skips filling the
     * views.
     */
    public ArrayList<ProgressModule> installedApps = new ArrayList();

    public ListView appListView;

    public TextView appCountView;

    @Override
    public String getCustomTitle() {
        return getString(StringResources.clone_new_device_app_exists);
    }

    @Override
    public void onInitViews() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        // Only the container type is checked by instanceof; the element type is not, so the cast
        // is unchecked.
        Object object = BundleUtils.getSerializable(getIntent().getExtras(), "installed_app_list");
        if (object instanceof ArrayList) {
            installedApps = (ArrayList<ProgressModule>) object;
        }
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable homeIcon = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (this.actionBar != null) {
            ActionBarHelper mActionBarHelper = new ActionBarHelper(this.actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                // Passing 4 as both value and mask changes only that one display option bit and
                // leaves the rest. Otherwise the back drawable is set as a start icon with this
                // activity as its click listener.
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                mActionBarHelper.setStartIcon(true, homeIcon, this);
            }
            mActionBarHelper.setTitle(getCustomTitle());
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.activity_installapplist);
        RingUtil.adjustMarginById(this, ResourceIds.install_app_main);

        appListView = (ListView) ViewUtils.findActivityView(this, ResourceIds.install_app_listview);
        appCountView = (TextView) ViewUtils.findActivityView(this, ResourceIds.install_app_count);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Accepts either the framework "icon1" id, looked up by name at runtime, or the app's
        // left_icon id; any other view is ignored.
        if (v.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
                || v.getId() == ResourceIds.left_icon) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on appCountView and appListView being set by the time super.onCreate returns;
        // with no apps it logs and leaves both views unfilled.
        if (EmptyChecks.isCollectionEmpty(installedApps)) {
            Logger2.e("InstalledAppListActivity", "installed app list is empty");
            return;
        }
        int appCount = installedApps.size();
        // appCount is passed twice: once to choose the plural form and once as the format
        // argument, e.g. 3 picks the plural form and prints 3.
        appCountView.setText(ResourceUtil.getQuantityStringById(this, StringIds.clone_exist_app_tip, appCount, appCount));
        InstallAppAdapter adapter = new InstallAppAdapter(this, installedApps);
        appListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles only the action bar home item; every other item goes to the superclass.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
