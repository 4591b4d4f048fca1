/*
 * Shows a help screen of question-and-answer pairs in an expandable list, with a back control in
 * the action bar. onInitViews fills two parallel lists: question titles, and one answer list per
 * question. The first two entries use region-specific wording. The anonymous adapter reads those
 * lists directly to build group and child rows, and initData attaches it to the list view.
 * Expanding a group collapses the others, and an intent extra can open the support-transfer
 * question at launch.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.MigrationIntroActivity;
import com.huawei.android.common.widget.DividingLineView;
import com.huawei.cp3.widget.WidgetBuilder;

import app.clone2.RingUtil;
import app.log.Logger2;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.ViewUtils;
import app.util.UiUtils;
import app.util2.AccessibilityUtils;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.region.RegionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TipsActivity extends BaseActivity implements View.OnClickListener {
    public ActionBarHelper actionBarHelper;

    /**
     * Question titles, one per group; index i lines up with index i of childItems.
     */
    public List<String> groupTitles;

    /**
     * Answer lists parallel to groupTitles; addQuestion gives every group exactly one list, built
     * from its answers array.
     */
    public List<List<String>> childItems;

    public ExpandableListView expandableListView;

    /**
     * Stores the current orientation flag on the activity and returns it unchanged; getChildView
     * calls it on each child row drawn.
     */
    public static boolean updateChildLandscape(TipsActivity activity, boolean isLandscape) {
        activity.isLandscape = isLandscape;
        return isLandscape;
    }

    /**
     * Same as updateChildLandscape, called from getGroupView on each group row drawn.
     */
    public static boolean updateGroupLandscape(TipsActivity activity, boolean isLandscape) {
        activity.isLandscape = isLandscape;
        return isLandscape;
    }

    @Override
    public String getCustomTitle() {
        return getString(StringResources.tips_app_name);
    }

    /**
     * Appends the question and a mutable copy of its answers at the same index in both lists, so a
     * group's position also finds its answers; call order sets display order.
     */
    public final void addQuestion(String question, String[] answers) {
        this.groupTitles.add(question);
        ArrayList answerList = new ArrayList(Arrays.asList(answers));
        this.childItems.add(answerList);
    }

    /**
     * Serves groups and children straight from groupTitles and childItems. Observer registration
     * is ignored, so entries added after the list gets this adapter are not pushed to the view.
     */
    public ExpandableListAdapter expandableAdapter = new ExpandableListAdapter() {
        @Override
        public int getGroupCount() {
            return TipsActivity.this.groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return TipsActivity.this.childItems.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return TipsActivity.this.groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the group's first answer for any childPosition.
            return TipsActivity.this.childItems.get(groupPosition).get(0);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView, then styles it by
            // expansion state.
            View itemView = TipsActivity.this.getLayoutInflater().inflate(LayoutIds.tips_item_expandablelistview_group, null);
            RelativeLayout relativeLayout = (RelativeLayout) ViewUtils.findChildView(itemView, ResourceIds.rl_info_item);
            TextView textView = (TextView) ViewUtils.findChildView(itemView, ResourceIds.tv_group);
            ImageView imageView = (ImageView) ViewUtils.findChildView(itemView, ResourceIds.arrow);
            // An expanded group gets an up arrow and a card rounded only on top, so it joins the
            // answer below; a collapsed group gets a down arrow and a fully rounded card.
            if (isExpanded) {
                imageView.setImageDrawable(TipsActivity.this.getResources().getDrawable(DrawableIds.ic_arrow_up));
                relativeLayout.setBackgroundResource(DrawableIds.tip_round_card_top_selector);
                AccessibilityUtils.markWindowTitle(itemView);
            } else {
                imageView.setImageDrawable(TipsActivity.this.getResources().getDrawable(DrawableIds.ic_arrow_down));
                relativeLayout.setBackgroundResource(DrawableIds.tip_round_card_selector);
                AccessibilityUtils.markTarget(itemView);
            }
            DividingLineView dividingLineView = (DividingLineView) ViewUtils
                .findChildView(itemView, ResourceIds.tip_line);
            // The first group never shows a divider above it.
            if (groupPosition == getGroupCount() || groupPosition == 0) {
                dividingLineView.setVisibility(View.GONE);
            } else {
                dividingLineView.setVisibility(View.VISIBLE);
            }
            if (TipsActivity.this.groupTitles != null) {
                textView.setText(TipsActivity.this.groupTitles.get(groupPosition));
            }
            // Refreshes the activity's landscape flag from the current configuration each time a
            // group row is built.
            TipsActivity.updateGroupLandscape(TipsActivity.this,
                    TipsActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            return itemView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            View itemView = TipsActivity.this.getLayoutInflater().inflate(LayoutIds.tips_item_expandablelistview_child, null);
            TextView textView = (TextView) ViewUtils.findChildView(itemView, ResourceIds.tv_child);
            // Checks the index range and null entries; if any check fails, the row keeps the
            // layout's default text.
            if (groupPosition >= 0 && TipsActivity.this.childItems != null
                    && groupPosition < TipsActivity.this.childItems.size()
                    && TipsActivity.this.childItems.get(groupPosition) != null) {
                textView.setText(TipsActivity.this.childItems.get(groupPosition).get(0));
            }
            // Position 4 is question04 in the order onInitViews adds entries (two region-dependent
            // entries, then question02, question03, question04). So that answer is tinted blue and
            // opens MigrationIntroActivity when tapped.
            if (groupPosition == 4) {
                textView.setTextColor(TipsActivity.this.getResources().getColor(ColorRes.emui_functional_blue));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SafeActivityUtils.startActivitySafely(TipsActivity.this,
                            new Intent(TipsActivity.this, MigrationIntroActivity.class), "TipsActivity");
                    }
                });
            }
            TipsActivity.updateChildLandscape(TipsActivity.this,
                    TipsActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            AccessibilityUtils.resetHeading(itemView);
            AccessibilityUtils.markImportant(itemView);
            return itemView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when no questions were added.
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }
    };

    /**
     * Both region branches add exactly two entries, so later questions keep fixed positions.
     * question02 is at 2, question03 at 3, question04 at 4, the support-transfer question at 5 and
     * question06 at 6: seven groups in all.
     */
    @Override
    public void onInitViews() {
        Logger2.info("TipsActivity", "Init data.");
        // Starting capacities only; the lists hold seven entries when this method ends.
        this.groupTitles = new ArrayList(16);
        this.childItems = new ArrayList(64);
        if (UiUtils.isSpecialRegion() || RegionUtils.isWlanRegion()) {
            addQuestion(getString(StringResources.question07_wlan), new String[] {getString(StringResources.answer07_wlan)});
            addQuestion(getString(StringResources.question01_wlan),
                    new String[] {getString(StringResources.answer01_wlan_application)});
        } else {
            addQuestion(getString(StringResources.question07), new String[] {getString(StringResources.answer07)});
            addQuestion(getString(StringResources.question01),
                    new String[] {getString(StringResources.answer01_application)});
        }
        addQuestion(getString(StringResources.question02),
                new String[] {getString(StringResources.answer02_application)});
        addQuestion(getString(StringResources.question03), new String[] {getString(StringResources.answer03)});
        // The app-name resource is chosen through TabletResolver before being formatted into
        // answer04_application.
        String appName = getString(TabletResolver.getTabletResId(StringResources.phone_clone_app_name));
        addQuestion(getString(StringResources.question04),
                new String[] {getString(StringResources.answer04_application, appName)});
        addQuestion(getString(StringResources.clone_question_support_transfer),
                new String[] {getString(StringResources.clone_old_phone_not_support)});
        addQuestion(getString(StringResources.question06), new String[] {getString(StringResources.answer06)});
    }

    /**
     * Builds the back control only when the title is non-null and an action bar exists. On EMUI
     * 5.0, display options (4, 4) set ActionBar.DISPLAY_HOME_AS_UP, which onOptionsItemSelected
     * handles. Otherwise a blue back icon is installed with this activity as listener, which
     * onClick handles.
     */
    @Override
    public void initLayout() {
        Logger2.info("TipsActivity", "Init title view.");
        this.actionBar = getActionBar();
        String customTitle = getCustomTitle();
        if (customTitle != null) {
            ActionBar bar = this.actionBar;
            if (bar != null) {
                this.actionBarHelper = new ActionBarHelper(bar, this);
                if (WidgetBuilder.isEmui50()) {
                    this.actionBar.setDisplayOptions(4, 4);
                } else {
                    this.actionBarHelper.setStartIcon(true,
                            getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue), this);
                }
                this.actionBarHelper.setTitle(customTitle);
            }
        }
    }

    /**
     * The support-group lookup below reads groupTitles and is skipped while that list is null.
     */
    @Override
    public void initData() {
        Logger2.info("TipsActivity", "Init View.");
        setContentView(LayoutIds.tip_activity);
        RingUtil.setDisplaySideMode2(this);
        this.expandableListView = (ExpandableListView) ViewUtils
            .findActivityView(this, ResourceIds.expandableListview);
        // The rows draw their own arrow and dividing line, so the built-in group indicator and
        // divider are removed.
        this.expandableListView.setGroupIndicator(null);
        // 2 is View.OVER_SCROLL_NEVER; a cache colour hint of 0 is transparent.
        this.expandableListView.setOverScrollMode(2);
        this.expandableListView.setAdapter(this.expandableAdapter);
        this.expandableListView.setCacheColorHint(0);
        this.expandableListView.setDivider(null);
        // Keep only the newly expanded group open.
        this.expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < TipsActivity.this.expandableAdapter.getGroupCount(); i++) {
                    // groupPosition has just been expanded, so this check holds and every other
                    // index is collapsed.
                    if (i != groupPosition && TipsActivity.this.expandableListView.isGroupExpanded(groupPosition)) {
                        TipsActivity.this.expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        // When is_expand_support_group is set, the group is found by its title text (position 5
        // from onInitViews), then selected and expanded. Expanding it fires the listener above,
        // which collapses the rest.
        if (bundle != null && bundle.getBoolean("is_expand_support_group", false) && this.groupTitles != null) {
            int indexOf = this.groupTitles.indexOf(getString(StringResources.clone_question_support_transfer));
            if (indexOf != -1) {
                this.expandableListView.setSelectedGroup(indexOf);
                this.expandableListView.expandGroup(indexOf);
            } else {
                Logger2.info("TipsActivity", "expendIndex not find");
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        Logger2.infoArgs("TipsActivity", "behavior:Clicked id is ", id);
        // The system icon1 id, looked up by name at runtime, and the custom left_icon both count
        // as back and close the screen.
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") || id == ResourceIds.left_icon) {
            Logger2.info("TipsActivity", "life_cycle:TipsActivity is finished.");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Closes on the home (up) item, but still passes the item to the superclass and returns
        // its result.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
