/*
 * Shows a detail screen where the user chooses whether to install, and hands that choice back to
 * the calling activity as a boolean extra. The install-now button finishes at once with true. The
 * not-install button first opens a confirmation dialog, and only its positive button finishes with
 * false. The action-bar back icons and the home item close the screen without setting a result.
 * The dialog field is shared with onDestroy so a dialog still open can be dismissed.
 */
package com.huawei.android.clone.cust.lighthouse;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.backup2.DialogHelper;
import app.log.Logger2;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.brarodor.android.clone.R;

/**
 * lighthouse detail
 */
public class LightHouseInstallDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created only in initLayout, and only when both the title and the action bar are non-null;
     * otherwise it stays null.
     */
    public ActionBarHelper actionBarHelper;
    public HwButton installNowButton;
    public HwButton notInstallButton;

    /**
     * Holds the most recent dialog from showNotInstallDialog; it stays null until that dialog is
     * first shown.
     */
    public HwDialogInterface dialog = null;

    /**
     * Result code -1 is Activity.RESULT_OK; the caller reads the choice from "key_install_lh", for
     * example true from the install-now button and false from a confirmed dialog.
     */
    public final void finishWithResult(boolean installLh) {
        Intent intent = new Intent();
        intent.putExtra("key_install_lh", installLh);
        setResult(-1, intent);
        finish();
    }

    /**
     * Request code 548 must match the one checked in onButtonClick; this activity receives
     * the dialog's button clicks.
     */
    public final void showNotInstallDialog() {
        dialog = DialogHelper.showMessageDialogWithText(this, null, getString(StringResources.not_install_hint),
                getString(StringResources.btn_ok), getString(StringResources.cancel), this, 548, false, false);
    }

    @Override
    public String getCustomTitle() {
        return getString(StringResources.install_detail);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        String actionBarTitle = getCustomTitle();
        if (actionBarTitle != null) {
            ActionBar actionBar = this.actionBar;
            if (actionBar != null) {
                this.actionBarHelper = new ActionBarHelper(actionBar, this);

                // Passing 4 as both the flags and the mask is ActionBar.DISPLAY_HOME_AS_UP, so
                // only that bit changes and home taps reach onOptionsItemSelected; otherwise a
                // custom start icon is set with this activity as its listener.
                if (WidgetBuilder.isEmui50()) {
                    this.actionBar.setDisplayOptions(4, 4);
                } else {
                    Logger2.warn("LightHouseInstallDetailActivity", "isEmui50 false");
                    Drawable myUpButtonDrawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                    this.actionBarHelper.setStartIcon(true, myUpButtonDrawable, this);
                }
                this.actionBarHelper.setTitle(actionBarTitle);
            }
        }
    }

    @Override
    public void onButtonClick(int requestCode, View fromView, int which) {
        // 548 is the "not install" confirmation dialog, -1 its positive button
        if (requestCode == 548 && which == -1) {
            this.finishWithResult(false);
        }
    }

    @Override
    public void onInitViews() {
        Logger2.info("LightHouseInstallDetailActivity", "initView");
        setContentView(R.layout.lighthouse_install_detail);
        this.installNowButton = (HwButton) findViewById(ResourceIds.lh_detail_install_now);
        this.installNowButton.setOnClickListener(this);
        this.notInstallButton = (HwButton) findViewById(ResourceIds.not_install);
        this.notInstallButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }

        int id = view.getId();
        // back icons of the action bar
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") || id == ResourceIds.left_icon) {
            finish();
        } else if (id == ResourceIds.lh_detail_install_now) {
            this.finishWithResult(true);
        } else if (id == ResourceIds.not_install) {
            showNotInstallDialog();
        } else {
            Logger2.info("LightHouseInstallDetailActivity", "not care");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a confirmation dialog that may still be showing, so its window does not
        // outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item falls through to the superclass; the home item finishes without a result,
        // like the back icons.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    
}
