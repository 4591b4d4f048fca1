/*
 * Shows a report of apps that were not migrated, split into four groups: installed, compatible,
 * cancelled and virus. onInitViews copies each group's list and count out of the intent extras,
 * and initData inflates the layout and wires the four cards to onClick. onCreate then shows or
 * hides each card by its count. Tapping a card opens the matching detail activity with that
 * group's list. Card visibility follows the counts, not the list sizes, so a group's two extras
 * can disagree.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.backup2.FormatUtils;
import app.json2.BundleUtils;
import app.clone2.RingUtil;
import app.log.Logger2;
import app.util2.SafeActivityUtils;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.backup.util.ResourceUtil;
import app.ui.ViewUtils;

import java.util.ArrayList;
import app.resources.StringResources;

/**
 * Holds four parallel sets of card, count label, app list and count, one set per group.
 */
public class NotMigrationAppListActivity extends BaseActivity implements View.OnClickListener {
    public HwAdvancedCardView existAppCard;

    public HwAdvancedCardView compatibleAppCard;

    public HwAdvancedCardView cancelAppCard;

    public HwAdvancedCardView virusAppCard;

    public TextView existAppNumText;

    public TextView compatibleAppNumText;

    public TextView cancelAppNumText;

    public TextView virusAppNumText;

    /**
     * Each list starts empty and is replaced only when its extra is an ArrayList, so a missing or
     * wrongly typed extra leaves an empty list rather than null.
     */
    public ArrayList<ProgressModule> installedAppList = new ArrayList();

    public ArrayList<ProgressModule> compatibleAppList = new ArrayList();

    public ArrayList<ProgressModule> cancelAppList = new ArrayList();

    public ArrayList<ProgressModule> virusAppList = new ArrayList();

    /**
     * Counts come from their own extras and alone decide whether a card shows and what number it
     * carries.
     */
    public int installedAppCount;

    public int compatibleAppCount;

    public int cancelAppCount;

    public int virusAppCount;

    /**
     * Passed on only to the compatible-app detail screen.
     */
    public long migrateRecordId;

    @Override
    public String getCustomTitle() {
        return ResourceUtil.getStringById(this, StringResources.clone_not_support_app_report);
    }

    @Override
    public void onInitViews() {
        // Without an intent or extras every field keeps its initial value: empty lists, zero
        // counts and record id 0.
        if (!(getIntent() == null || getIntent().getExtras() == null)) {
            Object apps = BundleUtils.getSerializable(getIntent().getExtras(), "installed_app_list");
            // The instanceof test guards the cast only; the element type of the list is not
            // checked.
            if (apps instanceof ArrayList) {
                this.installedAppList = (ArrayList) apps;
            }
            Object compatibleApps = BundleUtils.getSerializable(getIntent().getExtras(), "compatible_app_list");
            this.installedAppCount = BundleUtils.getInt(getIntent().getExtras(), "installed_app_count");
            if (compatibleApps instanceof ArrayList) {
                this.compatibleAppList = (ArrayList) compatibleApps;
            }
            this.compatibleAppCount = BundleUtils.getInt(getIntent().getExtras(), "compatible_app_count");
            Object cancelApps = BundleUtils.getSerializable(getIntent().getExtras(), "cancel_app_list");
            if (cancelApps instanceof ArrayList) {
                this.cancelAppList = (ArrayList) cancelApps;
            }
            this.cancelAppCount = BundleUtils.getInt(getIntent().getExtras(), "cancel_app_count");
            Object virusApps = BundleUtils.getSerializable(getIntent().getExtras(), "virus_app_list");
            if (virusApps instanceof ArrayList) {
                this.virusAppList = (ArrayList) virusApps;
            }
            this.virusAppCount = BundleUtils.getInt(getIntent().getExtras(), "virus_app_count");
            this.migrateRecordId = BundleUtils.getLong(getIntent().getExtras(), "migrate_record_id");
        }
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable upIcon = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (this.actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(this.actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                actionBarHelper.setStartIcon(true, upIcon, this);
            }
            actionBarHelper.setTitle(getCustomTitle());
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.clone_not_migration_app_list);
        RingUtil.adjustMarginById(this, ResourceIds.mainlayout);
        this.existAppCard = (HwAdvancedCardView) ViewUtils.findActivityView(this, ResourceIds.app_exist_card_layout);
        this.compatibleAppCard = (HwAdvancedCardView) ViewUtils.findActivityView(this, ResourceIds.app_compatible_card_layout);
        this.cancelAppCard = (HwAdvancedCardView) ViewUtils.findActivityView(this, ResourceIds.app_cancel_card_layout);
        this.virusAppCard = (HwAdvancedCardView) ViewUtils.findActivityView(this, ResourceIds.app_virus_card_layout);
        // All four cards share this activity as listener, and onClick tells them apart by view id.
        this.existAppCard.setOnClickListener(this);
        this.compatibleAppCard.setOnClickListener(this);
        this.cancelAppCard.setOnClickListener(this);
        this.virusAppCard.setOnClickListener(this);
        this.existAppNumText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_exist_app_num);
        this.compatibleAppNumText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_compatible_app_num);
        this.cancelAppNumText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_cancel_app_num);
        this.virusAppNumText = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_virus_app_num);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Intent intent;
        // Back icons are matched first; each card id then opens its own detail screen with that
        // group's list as an extra.
        if (v.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android") || v.getId() == ResourceIds.left_icon) {
            finish();
        } else if (v.getId() == ResourceIds.app_exist_card_layout) {
            intent = new Intent(this, InstalledAppListActivity.class);
            intent.putExtra("installed_app_list", this.installedAppList);
            SafeActivityUtils.startActivitySafely(this, intent, "NotMigrationAppListActivity");
        } else if (v.getId() == ResourceIds.app_compatible_card_layout) {
            intent = new Intent(this, CompatibleAppListActivity.class);
            intent.putExtra("compatible_app_list", this.compatibleAppList);
            // Only the compatible-app screen also receives the record id.
            intent.putExtra("migrate_record_id", this.migrateRecordId);
            SafeActivityUtils.startActivitySafely(this, intent, "NotMigrationAppListActivity");
        } else if (v.getId() == ResourceIds.app_cancel_card_layout) {
            intent = new Intent(this, CancelAppListActivity.class);
            intent.putExtra("cancel_app_list", this.cancelAppList);
            SafeActivityUtils.startActivitySafely(this, intent, "NotMigrationAppListActivity");
        } else if (v.getId() == ResourceIds.app_virus_card_layout) {
            intent = new Intent(this, VirusAppListActivity.class);
            intent.putExtra("virus_app_list", this.virusAppList);
            SafeActivityUtils.startActivitySafely(this, intent, "NotMigrationAppListActivity");
        } else {
            Logger2.d("NotMigrationAppListActivity", "onClick could not find id");
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        // The cards and labels must already be set when super.onCreate returns, because the lines
        // below dereference them.
        super.onCreate(arg0);
        // A count of 0 hides the card. Otherwise the card is shown with
        // a plural label. For example, a count of 3 picks the clone_items form for 3 and inserts 3
        // as formatted by FormatUtils.
        if (this.installedAppCount == 0) {
            this.existAppCard.setVisibility(View.GONE);
        } else {
            this.existAppCard.setVisibility(View.VISIBLE);
            this.existAppNumText.setText(
                    ResourceUtil.getQuantityStringById(this, StringIds.clone_items, this.installedAppCount, FormatUtils.formatNumber(this.installedAppCount)));
        }
        if (this.compatibleAppCount == 0) {
            this.compatibleAppCard.setVisibility(View.GONE);
        } else {
            this.compatibleAppCard.setVisibility(View.VISIBLE);
            this.compatibleAppNumText.setText(
                    ResourceUtil.getQuantityStringById(this, StringIds.clone_items, this.compatibleAppCount, FormatUtils.formatNumber(this.compatibleAppCount)));
        }
        if (this.cancelAppCount == 0) {
            this.cancelAppCard.setVisibility(View.GONE);
        } else {
            this.cancelAppCard.setVisibility(View.VISIBLE);
            this.cancelAppNumText.setText(
                    ResourceUtil.getQuantityStringById(this, StringIds.clone_items, this.cancelAppCount, FormatUtils.formatNumber(this.cancelAppCount)));
        }
        if (this.virusAppCount == 0) {
            this.virusAppCard.setVisibility(View.GONE);
            // Returning here leaves the virus label untouched.
            return;
        }
        this.virusAppCard.setVisibility(View.VISIBLE);
        this.virusAppNumText.setText(
                ResourceUtil.getQuantityStringById(this, StringIds.clone_items, this.virusAppCount, FormatUtils.formatNumber(this.virusAppCount)));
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
