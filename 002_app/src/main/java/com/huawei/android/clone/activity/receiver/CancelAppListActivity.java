/*
 * Shows the apps named in the "cancel_app_list" intent extra in a list under a "canceled" title
 * with a back control. initData reads that extra into cancelApps, onInitViews inflates the layout
 * and finds the ListView, and onCreate attaches a CancelAppAdapter after the superclass has run.
 * Tapping the start icon, the platform icon1 view or the home menu item closes the screen.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.adapter.CancelAppAdapter;
import app.log.Logger2;
import app.clone2.RingUtil;
import app.json2.BundleUtils;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.ViewUtils;
import app.util3.EmptyChecks;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;

import java.util.ArrayList;

import com.huawei.android.backup.base.widget.ActionBarHelper;

public class CancelAppListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts empty, so if the extra is missing or not an ArrayList, onCreate sees an empty list.
     */
    public ArrayList<ProgressModule> cancelApps = new ArrayList<>();
    public ListView listView;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Two ids are accepted: the platform "icon1" id, found by name at runtime, and the app's
        // own left_icon id, so both action-bar styles close the screen.
        if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android") || view.getId() == ResourceIds.left_icon) {
            finish();
        }
    }

    @Override // com.huawei.android.common.activity.BaseActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With an empty list no adapter is attached, and the list view stays blank.
        if (EmptyChecks.isCollectionEmpty(this.cancelApps)) {
            Logger2.warn("CancelAppListActivity", "app list is empty");
            return;
        }
        CancelAppAdapter cancelAppAdapter = new CancelAppAdapter(this, this.cancelApps);
        this.listView.setAdapter(cancelAppAdapter);
    }

    @Override // com.huawei.android.common.activity.BaseActivity
    public String getCustomTitle() {
        return getString(StringResources.canceled_msg);
    }

    @Override // com.huawei.android.common.activity.BaseActivity
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable drawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        ActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar, this);
            // On EMUI 5.0 the standard up arrow is used. Display option 4 is
            // ActionBar.DISPLAY_HOME_AS_UP, and the mask of 4 changes only that bit. On other
            // versions a custom start icon with this activity as click listener is used instead.
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                actionBarHelper.setStartIcon(true, drawable, this);
            }
            actionBarHelper.setTitle(getCustomTitle());
        }
    }

    @Override // com.huawei.android.common.activity.BaseActivity
    public void onInitViews() {
        setContentView(LayoutIds.activity_cancelapplist);
        RingUtil.adjustMarginById(this, ResourceIds.cancel_app_main);
        this.listView = (ListView) ViewUtils.findActivityView(this, ResourceIds.cancel_app_listview);
    }

    @Override // android.app.Activity, android.view.Window.Callback
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home item is handled here; a null item or any other id goes to the superclass.
        if (menuItem == null || menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override // com.huawei.android.common.activity.BaseActivity
    public void initData() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Object safeObject = BundleUtils.getSafeObject(intent.getExtras(), "cancel_app_list");
        // The instanceof check guards against a wrong type under the key. The element type is not
        // checked, so cancelApps assumes the list holds ProgressModule objects.
        if (safeObject instanceof ArrayList) {
            this.cancelApps = (ArrayList) safeObject;
        }
    }
}
