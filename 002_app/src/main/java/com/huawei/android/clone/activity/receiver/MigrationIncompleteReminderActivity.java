/*
 * Shows the kinds of data that cannot be migrated as an expandable list of titles, each with one
 * intro text. onInitViews copies the grouped items from SpaceCache and inserts extra entries at
 * the top. initData inflates the layout and finds the list, and onCreate builds the adapter, so
 * the lists and the view must both be ready when super.onCreate returns. Expanding a group
 * collapses the others, so only one group stays open at a time.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.adapter.ExpandableIntroAdapter;

import app.backup2.SpaceCache;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;

import app.clone2.RingUtil;

import java.util.ArrayList;
import java.util.List;

import app.migration.ProgressCounter;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.util2.TabletResolver;

import app.ui.ViewUtils;

import app.util3.IntentHelper;

/**
 * Activity to display the data that is not supported for migration
 */
public class MigrationIncompleteReminderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Group headers; the header at index i pairs with the child list at index i in childItems, so
     * both lists must change together.
     */
    public List<ProgressCounter> groupItems;

    public List<List<ProgressCounter>> childItems;

    public ExpandableListView expandableListView;

    @Override
    public String getCustomTitle() {
        return getString(StringResources.clone_not_support_data);
    }

    /**
     * Inserts at index 0 in both lists so each header stays aligned with its child; a later call
     * lands above an earlier one.
     */
    public final void addNotSupportedItem(ProgressCounter title, ProgressCounter message) {
        this.groupItems.add(0, title);
        List<ProgressCounter> child = new ArrayList();
        child.add(message);
        this.childItems.add(0, child);
    }

    public final void collapseOtherGroups(int groupPosition, int groupCount) {
        for (int i = 0; i < groupCount; i++) {
            // Runs right after groupPosition expands, so the condition holds and every other group
            // is collapsed: with three groups, expanding 1 collapses 0 and 2.
            if (groupPosition != i && this.expandableListView.isGroupExpanded(groupPosition)) {
                this.expandableListView.collapseGroup(i);
            }
        }
    }

    @Override
    public void onInitViews() {
        // Copies into new ArrayLists, so the inserts below go into these copies and not into the
        // lists returned by the cache.
        this.groupItems = new ArrayList(SpaceCache.getInstance().getPrivacyItems());
        this.childItems = new ArrayList(SpaceCache.getInstance().getGroupedItems());

        // The app-data entry is always added, so a cache list [A, B] becomes [app, A, B].
        addNotSupportedItem(new ProgressCounter(DrawableIds.not_support_app, StringResources.clone_compatible_app_data), new ProgressCounter(StringResources.clone_compatible_app_data_intro, 0, false));

        Intent intent = getIntent();
        // The privacy entry needs the isPrivacyChild extra to be present and true; being added
        // second, it ends up on top: [privacy, app, A, B].
        if (intent != null && IntentHelper.hasExtraSafe(intent, "isPrivacyChild") && IntentHelper.getSafeBoolean(intent, "isPrivacyChild", false)) {
            addNotSupportedItem(new ProgressCounter(DrawableIds.not_support_privacy_zoom, StringResources.clone_privacy_space_data), new ProgressCounter(TabletResolver.getTabletResId(StringResources.clone_privacy_space_migration_phone), 0, false));
        }
    }

    public final void setupExpandableList() {
        final ExpandableIntroAdapter adapter = new ExpandableIntroAdapter(this, this.groupItems, this.childItems, null);
        // A null indicator removes the default expand arrow.
        this.expandableListView.setGroupIndicator(null);
        // 2 is View.OVER_SCROLL_NEVER, which turns off the overscroll effect.
        this.expandableListView.setOverScrollMode(2);
        this.expandableListView.setAdapter(adapter);
        this.expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The count is read from the adapter when a group expands, so it includes the
                // entries inserted in onInitViews.
                int groupCount = adapter.getGroupCount();
                collapseOtherGroups(groupPosition, groupCount);
            }
        });
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        if (this.actionBar != null) {
            Drawable leftArrow = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
            ActionBarHelper actionBarHelper = new ActionBarHelper(this.actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                // Flags and mask 4 set only DISPLAY_HOME_AS_UP, so the arrow arrives as
                // android.R.id.home.
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                actionBarHelper.setStartIcon(true, leftArrow, this);
            }
            actionBarHelper.setTitle(getCustomTitle());
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.migration_intro_activity);
        RingUtil.setDisplaySideMode2(this);
        this.expandableListView = (ExpandableListView) ViewUtils.findActivityView(this, ResourceIds.migration_intro_elv);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int viewId = view.getId();
        if (viewId == Resources.getSystem().getIdentifier("icon1", "id", "android") || viewId == ResourceIds.left_icon) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By the time super.onCreate returns, initData must have set expandableListView and
        // onInitViews must have filled both lists.
        setupExpandableList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            // After finishing, the item is still passed to super and its result is returned,
            // rather than returning true here.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
