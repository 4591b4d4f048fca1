/*
 * Shows the apps that a migration added or updated, split into two sub-tabs. onCreate sets the
 * layout and calls initViews, which finds the views, reads the record id from the intent, and
 * gives the two fragments the new-app and updated-app lists. loadAppModules then sorts the cached
 * modules into those same lists, and setupTabs builds the tabs from how many entries each list
 * holds. Clicks from the action bar icon and the sub-tab are handled in onClick, and orientation
 * is checked again on each configuration change.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

import app.resources.BackupAppManager;
import app.resources.BoolResIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.log.Logger2;

import app.migration.ui2.MigrationHistoryFragment;
import app.migration.ui2.MigrationProgressFragment;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.backup2.ProgressModuleCache;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

import app.json2.BundleUtils;

import app.util3.EmptyChecks;
import app.util3.IntentHelper;

import app.clone2.RingUtil;

/**
 * 向用户展示新安装和更新的应用详情
 */
public class AddAndUpdateAppDetailActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "AddAndUpdateAppDetailActivity";

    public ViewPager viewPager;
    public HwSubTabWidget subTabWidget;

    /**
     * Created in setupTabs only when subTabWidget was found, and left null otherwise.
     */
    public com.huawei.uikit.hwsubtab.widget.b_2 tabAdapter;

    public MigrationHistoryFragment addAppFragment;

    public MigrationProgressFragment updateAppFragment;

    /**
     * The same list object is handed to addAppFragment before loadAppModules fills it. Nothing
     * here clears it, so each extra call to loadAppModules adds the same modules again.
     */
    public List<ProgressModule> newAppList = new ArrayList<>();

    public List<ProgressModule> updateAppList = new ArrayList<>();

    /**
     * Stays 0 when the intent is null or has no "migrate_record_id" extra.
     */
    public long migrateRecordId;

    /**
     * Returns 0 when there is no intent or it carries no extras, so callers always get a number.
     */
    public final long getWechatRecordSize() {
        Bundle extras = null;
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }

        return extras != null ? BundleUtils.getLong(extras, "wechat_record_size") : 0L;
    }

    /**
     * Does nothing if the sub-tab view was not found. Both tab labels are built first, but a tab
     * is only registered when its list has entries.
     */
    public final void setupTabs() {
        if (subTabWidget != null) {
            com.huawei.uikit.hwsubtab.widget.a_2 addAppTab = subTabWidget
                    .V(getResources().getString(StringResources.clone_migration_app_add));
            com.huawei.uikit.hwsubtab.widget.a_2 updateAppTab =
                    subTabWidget
                            .V(getResources().getString(StringResources.clone_migration_app_update));
            tabAdapter = new com.huawei.uikit.hwsubtab.widget.b_2(getSupportFragmentManager(),
                    viewPager, subTabWidget);

            // If newAppList is empty, only the update tab is added. This branch also runs when
            // both lists are empty, so the update tab is shown on its own.
            if (newAppList != null && newAppList.size() == 0) {
                tabAdapter.E(updateAppTab, updateAppFragment, null, true);
            } else if (updateAppList != null && updateAppList.size() == 0) {
                tabAdapter.E(addAppTab, addAppFragment, null, true);
            } else {
                tabAdapter.E(addAppTab, addAppFragment, null, true);
                tabAdapter.E(updateAppTab, updateAppFragment, null, false);
            }
        }

    }

    /**
     * Takes the cached modules for 510 and keeps only those of type 507. For example, a type-507
     * module with isNewApp() of 0 goes to updateAppList, one with 1 goes to newAppList, and a
     * module of any other type is skipped.
     */
    public final void loadAppModules() {
        List<ProgressModule> modules = ProgressModuleCache.getInstance()
                .getModules(510, true);
        if (EmptyChecks.isCollectionEmpty(modules)) {
            return;
        }

        for (ProgressModule module : modules) {
            if (module.getType() == 507) {
                if (module.isNewApp() == 0) {
                    updateAppList.add(module);
                } else {
                    newAppList.add(module);
                }
            }
        }

    }

    public final void setupActionBar() {
        // The back drawable is loaded even when there is no action bar; it is only used in the
        // else branch below.
        ActionBar actionBar = getActionBar();
        Drawable back = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                        ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                // Passes this activity as the click listener, so a tap on the start icon reaches
                // onClick through the left_icon id.
                actionBarHelper.setStartIcon(true, back, this);
            }
            actionBarHelper.setTitle(getResources()
                    .getString(StringResources.item_app_and_data_group));
        }
    }

    public final void initViews() {
        int layoutId = ResourceIds.migration_success_app_layout;
        // Margins are adjusted before the layout is looked up. setContentView must already have
        // run, or these lookups find no views.
        RingUtil.adjustMarginById(this, layoutId);
        RelativeLayout appLayout = (RelativeLayout) ViewUtils.findActivityView(this, layoutId);
        appLayout.setFocusable(true);
        UiUtil.disableDefaultFocusHighlight(appLayout);
        viewPager = (ViewPager) ViewUtils.findActivityView(this,
                ResourceIds.viewpager);
        subTabWidget = (HwSubTabWidget) ViewUtils.findActivityView(this,
                ResourceIds.app_subtab);
        UiUtil.disableDefaultFocusHighlight(subTabWidget);
        Intent intent = getIntent();
        if (intent != null) {
            migrateRecordId = IntentHelper.getSafeLong(intent, "migrate_record_id", 0L);
        }
        if (addAppFragment == null) {
            addAppFragment = new MigrationHistoryFragment();
        }
        // The record size and id are read before loadAppModules runs, so at this point the lists
        // passed here are still empty.
        addAppFragment.setProgressData(newAppList, getWechatRecordSize(), migrateRecordId);
        if (updateAppFragment == null) {
            updateAppFragment = new MigrationProgressFragment();
        }
        updateAppFragment.setProgressData(updateAppList, getWechatRecordSize(), migrateRecordId);
        // Must run before setupTabs, because the tab choice depends on the list sizes filled here.
        loadAppModules();
        setupTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered with BackupAppManager here and removed in onDestroy, so each created instance
        // is removed again when it is destroyed.
        super.onCreate(savedInstanceState);

        UiUtil.setStatusBarImmersive(this);
        setContentView(LayoutIds.clone_appdata_main);
        BackupAppManager.getInstance().addActivity(this);

        // initViews runs before setupActionBar.
        initViews();
        setupActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BackupAppManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set Request Orientation.
     *
     * @param activity activity
     */
    public final void updateRequestedOrientation(Activity activity) {
        // When the landscape-capable flag is set, a requested orientation of unspecified, sensor
        // or full sensor is left alone, and any other (such as portrait) is reset to unspecified.
        // Without the flag, portrait is forced.
        Logger2.info(TAG, "Set Request Orientation.");
        if (activity == null) {
            return;
        }

        if (activity.getResources().getBoolean(BoolResIds.phoneclone_config_land_capable)) {
            int currentOrientation = activity.getRequestedOrientation();
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR
                || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                return;
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // The system "icon1" id and left_icon both close the screen. A tap on the sub-tab widget
        // moves the pager to the selected sub-tab's position.
        if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || view.getId() == ResourceIds.left_icon) {
            finish();
        } else if (view.getId() == ResourceIds.app_subtab) {
            viewPager.setCurrentItem(subTabWidget.getSelectedSubTabPostion());
        } else {
            Logger2.debug(TAG, "onClick could not find id");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.infoJoined(TAG, "onConfigurationChanged, class is: ", this.getClass().getSimpleName());
        super.onConfigurationChanged(newConfig);
        // Runs after the superclass handles the change, so the orientation rule is applied again
        // on every configuration change.
        updateRequestedOrientation(this);
    }
}
