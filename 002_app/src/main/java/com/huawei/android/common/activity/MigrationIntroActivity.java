/*
 * Shows an expandable list. Its groups are SpaceCache's privacy items and its children are
 * SpaceCache's grouped items, with one extra compatible-app-data group inserted first. onInitViews
 * builds the two lists and initData sets the layout and finds the list view. onCreate then
 * attaches the adapter and an expand listener after super.onCreate. The start icon, the platform
 * icon or the home button finishes the activity.
 */
package com.huawei.android.common.activity;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.adapter.ExpandableIntroAdapter;
import app.backup2.SpaceCache;
import app.clone2.RingUtil;
import app.log.Logger2;
import app.migration.ProgressCounter;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.ViewUtils;

import com.huawei.cp3.widget.WidgetBuilder;

import java.util.ArrayList;
import java.util.List;

public class MigrationIntroActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MigrationIntroActivity";

    public List<ProgressCounter> groups;

    public List<List<ProgressCounter>> children;

    public ExpandableListView expandableList;

    /**
     * Static accessor the anonymous expand listener uses to reach the list view.
     */
    public static ExpandableListView getExpandableList(MigrationIntroActivity migrationIntroActivity) {
        return migrationIntroActivity.expandableList;
    }

    /**
     * Inserts the group and its one-element child list at index 0 of both lists. This keeps group
     * i's children at children index i.
     */
    private void addGroup(ProgressCounter group, ProgressCounter child) {
        groups.add(0, group);
        List<ProgressCounter> childList = new ArrayList<ProgressCounter>();
        childList.add(child);
        children.add(0, childList);
    }

    @Override
    public String getCustomTitle() {
        return getString(StringResources.clone_old_phone_not_support);
    }

    @Override
    public void onInitViews() {
        // Copies into new lists so the insertion in addGroup does not modify the lists returned by
        // SpaceCache.
        groups = new ArrayList<>(SpaceCache.getInstance().getPrivacyItems());
        children = new ArrayList<>(SpaceCache.getInstance().getGroupedItems());
        // The compatible-app-data entry ends up as the first group, with exactly one child.
        addGroup(new ProgressCounter(DrawableIds.not_support_app,
            StringResources.clone_compatible_app_data), new ProgressCounter(
            StringResources.clone_compatible_app_data_intro, 0, false));
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        String title = getCustomTitle();
        if (title != null && actionBar != null) {
            ActionBarHelper actionbarHelper = new ActionBarHelper(actionBar, this);
            // Under isEmui50 the start icon is turned off and the standard home-as-up arrow is
            // used, which onOptionsItemSelected handles. Otherwise a back icon is set with this
            // activity as its listener, which onClick handles.
            if (WidgetBuilder.isEmui50()) {
                actionbarHelper.setStartIcon(false, null, this);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                actionbarHelper.setStartIcon(true, getResources().
                    getDrawable(DrawableIds.clone_ic_switcher_back_blue), this);
            }
            actionbarHelper.setTitle(title);
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.migration_intro_activity);
        RingUtil.setDisplaySideMode2(this);
        expandableList = (ExpandableListView) ViewUtils
            .findActivityView(this, ResourceIds.migration_intro_elv);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // The platform id named "icon1" is looked up by name at runtime. Either that view or the
        // app's left_icon finishes the screen.
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") ||
            id == ResourceIds.left_icon) {
            Logger2.info(TAG, "life_cycle:TipsActivity is finished.");
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // groups, children and expandableList are assigned only in onInitViews and initData, so
        // they must be set by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        final ExpandableIntroAdapter adapter = new ExpandableIntroAdapter(this,
            groups, children, null);
        expandableList.setGroupIndicator(null);
        expandableList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        expandableList.setAdapter(adapter);
        
        // On expansion the listener walks every other group index. It collapses that group
        // whenever the just-expanded group reports itself expanded.
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                int groupCount = adapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (groupPosition == i) {
                        continue;
                    }
                    if (getExpandableList(MigrationIntroActivity.this).isGroupExpanded(groupPosition)) {
                        getExpandableList(MigrationIntroActivity.this).collapseGroup(i);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the home button but still passes the item to super and returns its result.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
