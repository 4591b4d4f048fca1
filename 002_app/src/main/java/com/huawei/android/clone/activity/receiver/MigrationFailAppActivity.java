/*
 * Lists the apps that failed to migrate, using app names, package names and a failure-reason flag
 * taken from the launching intent. onInitViews reads the extras, initLayout sets up the action
 * bar, and initData inflates the layout and finds the list. onCreate then builds a
 * FailedAppAdapter from those fields. The back icon and the home menu item both close the screen.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.adapter.FailedAppAdapter;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;

import app.clone2.RingUtil;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.ui.ViewUtils;

import app.util3.IntentHelper;

/**
 * Displays the failed application names after migration.
 */
public class MigrationFailAppActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both lists stay empty when getIntent returns null, because onInitViews then leaves them
     * unchanged.
     */
    public List<String> packageNames = new ArrayList();

    public List<String> appNames = new ArrayList();

    public ListView listView;

    /**
     * Read from the "application_fail_reason" extra with a default of false, and passed straight
     * to the adapter.
     */
    public boolean failReason;

    @Override
    public String getCustomTitle() {
        return getString(StringResources.application);
    }

    @Override
    public void onInitViews() {
        Intent intent = getIntent();
        if (intent != null) {
            this.appNames = IntentHelper.getSafeStringArrayList(intent, "fail_app_name");
            this.packageNames = IntentHelper.getSafeStringArrayList(intent, "fail_app_package_name");
            this.failReason = IntentHelper.getSafeBoolean(intent, "application_fail_reason", false);
        }
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable leftArrow = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (this.actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(this.actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                // Flags and mask 4 set only DISPLAY_HOME_AS_UP, so the back arrow comes back as
                // android.R.id.home in onOptionsItemSelected.
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                // Here the activity is registered as the start icon's listener, which onClick
                // answers by finishing.
                actionBarHelper.setStartIcon(true, leftArrow, this);
            }
            actionBarHelper.setTitle(getCustomTitle());
        }
    }


    @Override
    public void initData() {
        setContentView(LayoutIds.activity_fail_applist);
        RingUtil.adjustMarginById(this, ResourceIds.fail_app_main);
        this.listView = (ListView) ViewUtils.findActivityView(this, ResourceIds.fail_app_listview);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // Compares the view id against the platform "icon1" id, looked up by name, and against the
        // app's left_icon.
        if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || view.getId() == ResourceIds.left_icon) {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By the time super.onCreate returns, initData must have assigned listView and onInitViews
        // must have filled the lists; otherwise setAdapter would be called on null.
        FailedAppAdapter adapter =
                new FailedAppAdapter(this, this.appNames, this.packageNames, this.failReason);
        this.listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than home, including null, is left to the base class.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
