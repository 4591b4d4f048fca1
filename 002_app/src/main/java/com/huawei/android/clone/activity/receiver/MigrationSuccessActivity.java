/*
 * Shows the modules that migrated successfully and can show a tip dialog about compatible apps and
 * the wallpaper. onInitViews reads the cached 'success_data' modules, derives the two tip flags
 * from them and takes the migrate record id from the intent. initData then binds the list adapter
 * to those values and, only while SpaceCache reports ready, builds the dialog. updateTipViews
 * shows that dialog and clears the ready flag, so the dialog is not built again until something
 * sets the flag anew. The back icons and the one handled menu item close the screen.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import clone.adapter.MigrationSuccessAdapter;
import app.backup2.DialogHelper;
import app.backup2.ProgressModuleCache;
import app.backup2.SpaceCache;
import app.clone2.RingUtil;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.EmptyChecks;
import app.util3.IntentHelper;

import java.util.List;
import app.resources.StringResources;

public class MigrationSuccessActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Modules read from ProgressModuleCache under 'success_data'; when it is empty both tip flags
     * stay false.
     */
    public List<ProgressModule> successData;

    public ListView listView;

    public View dialogView;

    /**
     * True when successData holds a module of type 507; drives the compatible-app half of the
     * dialog.
     */
    public boolean hasCompatibleApp;

    /**
     * True when successData holds a module of type 508 whose logic name is 'wallpaper'.
     */
    public boolean hasWallpaper;

    public TextView compatibleAppText;

    public TextView wallpaperTipText;

    public TextView mark1Text;

    public TextView mark2Text;

    public LinearLayout dialogLayout1;

    public LinearLayout dialogLayout2;

    /**
     * Record id handed to the list adapter; stays 0 when the intent lacks the extra.
     */
    public long migrateRecordId;

    /**
     * Returns true at the first module whose type equals moduleType; with mustCheckWallpaper its
     * logic name must also equal 'wallpaper'. A list that EmptyChecks reports empty yields false
     * without looping.
     */
    public final boolean hasProgressModule(int moduleType, boolean mustCheckWallpaper) {
        if (EmptyChecks.isCollectionEmpty(this.successData)) {
            return false;
        }
        boolean isHas = false;
        for (ProgressModule progressModule : this.successData) {
            if (!mustCheckWallpaper) {
                if (progressModule.getType() == moduleType) {
                    isHas = true;
                    break;
                }
            } else if (progressModule.getType() == moduleType && progressModule.getLogicName().equals("wallpaper")) {
                isHas = true;
                break;
            }
        }
        return isHas;
    }

    /**
     * Sets the dialog rows from the two flags, then shows the dialog. Afterwards compatibleAppText
     * is visible only with hasCompatibleApp and wallpaperTipText only with hasWallpaper.
     * dialogLayout1 is hidden without a compatible app and dialogLayout2 without wallpaper. For
     * example, hasCompatibleApp true and hasWallpaper false hides mark1Text and dialogLayout2,
     * while the reverse hides mark2Text and dialogLayout1.
     */
    public final void updateTipViews() {
        if (this.hasCompatibleApp) {
            this.compatibleAppText.setVisibility(View.VISIBLE);
            this.compatibleAppText.setText(getString(StringResources.clone_trans_success_compatible_app));
            if (this.hasWallpaper) {
                this.wallpaperTipText.setVisibility(View.VISIBLE);
                this.wallpaperTipText.setText(getString(StringResources.clone_trans_success_wallpaper_tip_device));
            } else {
                this.mark1Text.setVisibility(View.GONE);
                this.dialogLayout2.setVisibility(View.GONE);
            }
        } else {
            this.dialogLayout1.setVisibility(View.GONE);
            if (this.hasWallpaper) {
                this.mark2Text.setVisibility(View.GONE);
                this.wallpaperTipText.setVisibility(View.VISIBLE);
                this.wallpaperTipText.setText(getString(StringResources.clone_trans_success_wallpaper_tip_device));
            } else {
                this.dialogLayout2.setVisibility(View.GONE);
            }
        }
        // This pass checks hasWallpaper first but gives each flag combination the same settings as
        // the pass above; a change to one pass must be matched in the other, or this later pass
        // decides the result.
        if (this.hasWallpaper) {
            this.wallpaperTipText.setVisibility(View.VISIBLE);
            this.wallpaperTipText.setText(getString(StringResources.clone_trans_success_wallpaper_tip_device));
            if (this.hasCompatibleApp) {
                this.compatibleAppText.setVisibility(View.VISIBLE);
                this.compatibleAppText.setText(getString(StringResources.clone_trans_success_compatible_app));
            } else {
                this.mark2Text.setVisibility(View.GONE);
                this.dialogLayout1.setVisibility(View.GONE);
            }
        } else {
            this.dialogLayout2.setVisibility(View.GONE);
            if (this.hasCompatibleApp) {
                this.mark1Text.setVisibility(View.GONE);
                this.compatibleAppText.setVisibility(View.VISIBLE);
                this.compatibleAppText.setText(getString(StringResources.clone_trans_success_compatible_app));
            } else {
                this.dialogLayout1.setVisibility(View.GONE);
            }
        }
        // Dialog id 530 and this activity as listener route the 'know' button to onButtonClick,
        // which dismisses on that same id.
        DialogHelper.showCustomMessageDialog(this, "", this.dialogView, getString(StringResources.know_btn), null, this, 530, false, false);
        // Clearing the flag makes a later initData skip the dialog until the flag is set again.
        SpaceCache.getInstance().setReadyForClone(false);
    }

    /**
     * Inflates the dialog layout and binds its rows; updateTipViews runs only when at least one
     * tip applies, so with neither flag the views are built but nothing is shown and the ready
     * flag stays set.
     */
    public final void initDialogViews() {
        this.dialogView = LayoutInflater.from(this).inflate(LayoutIds.clone_migration_success_dialog_view, null);
        this.compatibleAppText = (TextView) this.dialogView.findViewById(ResourceIds.dialog_message_text1);
        this.wallpaperTipText = (TextView) this.dialogView.findViewById(ResourceIds.dialog_message_text2);
        this.mark1Text = (TextView) this.dialogView.findViewById(ResourceIds.mark_1);
        this.mark2Text = (TextView) this.dialogView.findViewById(ResourceIds.mark_2);
        this.dialogLayout1 = (LinearLayout) this.dialogView.findViewById(ResourceIds.dialog_message_layout1);
        this.dialogLayout2 = (LinearLayout) this.dialogView.findViewById(ResourceIds.dialog_message_layout2);
        if (this.hasCompatibleApp || this.hasWallpaper) {
            updateTipViews();
        }
    }

    @Override
    public void onInitViews() {
        // Both flags below are computed from this list, so it must be read first.
        this.successData = ProgressModuleCache.getInstance().getNamedModules("success_data");
        this.hasCompatibleApp = hasProgressModule(507, false);
        this.hasWallpaper = hasProgressModule(508, true);
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 0 when the extra is missing.
            this.migrateRecordId = IntentHelper.getSafeLong(intent, "migrate_record_id", 0L);
        }
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable upIcon = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (this.actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(this.actionBar, this);
            // On EMUI 5.0 only the bar's display options are set; otherwise the back drawable is
            // installed as the start icon.
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                actionBarHelper.setStartIcon(true, upIcon, this);
            }
            actionBarHelper.setTitle(getResources().getString(StringResources.clone_transfer_success_optimization));
        }
    }

    @Override
    public void onButtonClick(int id, View viewParent, int which) {
        if (id == 530) {
            DialogHelper.dismissDialog(this);
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.clone_migration_success);
        RingUtil.adjustMarginById(this, ResourceIds.mainlayout);
        RelativeLayout layoutView = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.mainlayout);
        layoutView.setFocusable(true);
        UiUtil.disableDefaultFocusHighlight(layoutView);
        this.listView = (ListView) ViewUtils.findActivityView(this, ResourceIds.list_lv);
        HwScrollbarView scrollbar = (HwScrollbarView) ViewUtils.findActivityView(this, ResourceIds.success_scrollbarview);
        com.huawei.uikit.hwscrollbarview.widget.a_2.g(this.listView, scrollbar);
        // The adapter takes successData and migrateRecordId, so onInitViews must have filled them
        // before this runs.
        MigrationSuccessAdapter adapter = new MigrationSuccessAdapter(this, this.successData, this.migrateRecordId);
        this.listView.setAdapter(adapter);
        // The dialog is built only while SpaceCache reports ready; updateTipViews clears that
        // state once shown.
        if (SpaceCache.getInstance().isReadyForClone()) {
            initDialogViews();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Either the framework's 'icon1' view or the layout's left_icon closes the screen; other
        // ids are only logged.
        if (v.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android") || v.getId() == ResourceIds.left_icon) {
            finish();
        } else {
            Logger2.d("MigrationSuccessActivity", "onClick could not find id");
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the one matching item id closes the screen; a null item or any other id goes to the
        // superclass.
        if (item == null || item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch event to the view's own handling.
        return false;
    }
}
