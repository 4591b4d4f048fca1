/*
 * Shows the modules that failed during a migration as a list. The list is read from
 * ProgressModuleCache under the key "fail_data". onInitViews loads it, initLayout gives the action
 * bar a back control and title, and initData inflates the layout and binds the list to a
 * MigrationFailAdapter. failedModules must therefore be loaded before initData builds the adapter.
 * The start-icon click and the home menu item both finish the activity.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.backup2.ProgressModuleCache;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import app.clone2.RingUtil;

import clone.adapter.MigrationFailAdapter;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.ui.UiUtil;
import app.ui.ViewUtils;

/**
 * Activity to display failed modules
 */
public class MigrationFailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handed to the adapter as it is, so its entries drive every row of the list.
     */
    public List<ProgressModule> failedModules;

    public ListView listView;

    @Override
    public void onInitViews() {
        this.failedModules = ProgressModuleCache.getInstance().getNamedModules("fail_data");
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable leftArrow = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (this.actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(this.actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                // Flags 4 with mask 4 turn on only ActionBar.DISPLAY_HOME_AS_UP and leave the
                // other display options as they were, so a tap on the arrow arrives as
                // android.R.id.home in onOptionsItemSelected.
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                // In this branch the activity itself is passed as the listener, which is why
                // onClick checks for the start-icon ids.
                actionBarHelper.setStartIcon(true, leftArrow, this);
            }
            actionBarHelper.setTitle(getResources().getString(StringResources.clone_transfer_failed_optimization));
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.clone_migration_fail);
        RingUtil.adjustMarginById(this, ResourceIds.migration_fail_layout);
        RelativeLayout layout = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.migration_fail_layout);
        // Making the root focusable while removing its default highlight lets it take focus
        // without drawing a focus frame.
        layout.setFocusable(true);
        UiUtil.disableDefaultFocusHighlight(layout);
        this.listView = (ListView) ViewUtils.findActivityView(this, ResourceIds.list_lv);
        HwScrollbarView view = (HwScrollbarView) ViewUtils.findActivityView(this, ResourceIds.fail_scrollbarview);
        com.huawei.uikit.hwscrollbarview.widget.a_2.g(this.listView, view);
        MigrationFailAdapter adapter = new MigrationFailAdapter(this, this.failedModules);
        this.listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Matches either the platform "icon1" id, looked up by name at run time (getIdentifier
        // gives 0 when no such id exists), or the app's own left_icon.
        if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || view.getId() == ResourceIds.left_icon) {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as unhandled instead of being passed to super.
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
