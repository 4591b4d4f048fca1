/*
 * Lists the apps passed in the launching intent under "virus_app_list" and shows how many there
 * are. onInitViews copies that list from the intent extras. initLayout sets up the action bar with
 * an up control. initData inflates the layout and looks up the list view and the count label.
 * onCreate then fills the count text and attaches a VirusAppAdapter, and skips both when the list
 * is empty. Tapping the up control or the start icon finishes the screen through
 * onOptionsItemSelected or onClick.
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

import app.adapter.VirusAppAdapter;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import java.util.ArrayList;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.json2.BundleUtils;

import app.util3.EmptyChecks;

import app.backup.util.ResourceUtil;

import app.clone2.RingUtil;

import app.ui.ViewUtils;

import app.log.Logger2;

public class VirusAppListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VirusAppListActivity";
    /**
     * Starts as an empty list, so the emptiness check in onCreate still works when the intent
     * carries no list.
     */
    public ArrayList<ProgressModule> mVirusAppList = new ArrayList<>();
    public ListView mListView;
    public TextView mAppCount;

    @Override
    public String getCustomTitle() {
        return getString(StringResources.clone_virus_app);
    }

    @Override
    public void onInitViews() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        Object list = BundleUtils.getValue(getIntent().getExtras(), "virus_app_list");
        // Only an ArrayList is taken. Any other value or a missing key leaves the empty default in
        // place. The cast is unchecked, so the element types are not verified here.
        if (list instanceof ArrayList) {
            mVirusAppList = (ArrayList<ProgressModule>) list;
        }
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable upDrawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (this.actionBar == null) {
            return;
        }
        ActionBarHelper helper = new ActionBarHelper(this.actionBar, this);
        // On EMUI 5.0 the platform home-as-up option is used and handled in onOptionsItemSelected.
        // Otherwise the helper draws a start icon whose clicks reach onClick, with this activity
        // as the listener.
        if (WidgetBuilder.isEmui50()) {
            this.actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        } else {
            helper.setStartIcon(true, upDrawable, this);
        }
        helper.setTitle(getCustomTitle());
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.activity_virusapplist);
        RingUtil.adjustMarginById(this, ResourceIds.virus_app_main);

        mListView = (ListView) ViewUtils.findActivityView(this, ResourceIds.virus_app_listview);
        mAppCount = (TextView) ViewUtils.findActivityView(this, ResourceIds.virus_app_count);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        // Matches either the framework "icon1" id, looked up by name at runtime, or the app's
        // left_icon id, so both start-icon variants close the screen.
        if (viewId == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || viewId == ResourceIds.left_icon) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no apps, the count label and the list adapter are left untouched.
        if (EmptyChecks.isCollectionEmpty(mVirusAppList)) {
            Logger2.warn(TAG, "app list is empty");
            return;
        }
        int size = mVirusAppList.size();
        // size is passed twice, once as the quantity that picks the plural form and once as the
        // format argument. For example, 3 apps selects the plural text and fills in 3.
        mAppCount.setText(ResourceUtil.getQuantityStringById(this,
            StringIds.clone_virus_app_detail, size, size));
        VirusAppAdapter adapter = new VirusAppAdapter(VirusAppListActivity.this, mVirusAppList);
        mListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the home-as-up control enabled in initLayout. Any other
        // item goes to the base class.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
