/*
 * Static screen stating that migration is not supported: it sets an action bar title with a back
 * control, inflates a fixed layout with its margins adjusted, and closes when a back icon or the
 * handled menu item is used. onInitViews is empty because the screen shows no data.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.clone2.RingUtil;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;

public class NoSupportMigrationThirdActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onInitViews() {
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable upIcon = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (this.actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(this.actionBar, this);
            // On EMUI 5.0 only the display options are set; elsewhere the back drawable becomes
            // the start icon.
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                actionBarHelper.setStartIcon(true, upIcon, this);
            }
            actionBarHelper.setTitle(getResources().getString(StringResources.clone_migration_no_support));
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.clone_no_support_migrate_third);
        RingUtil.adjustMarginById(this, ResourceIds.no_support_migration_third_layout);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Either the framework 'icon1' view or left_icon finishes the screen; anything else is
        // only logged.
        if (v.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android") || v.getId() == ResourceIds.left_icon) {
            finish();
        } else {
            Logger2.d("NoSupportMigrationThirdActivity", "onClick could not find id");
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item or any id but the single handled one falls through to the superclass.
        if (item == null || item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
