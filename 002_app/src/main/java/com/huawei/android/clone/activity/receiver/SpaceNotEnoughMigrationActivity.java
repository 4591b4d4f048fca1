/*
 * Lists the data modules that lack space on the old and new phone. Each phone's modules are split
 * into an internal storage list and an external card list, with a required-size tip for each
 * phone. onCreate binds the four list views. onInitViews reads both module lists from
 * ProgressModuleCache and the old phone's minimum size from the intent. The two show methods
 * filter modules into SUPPORTED_TYPES order, sort them by the _sd name suffix into the four lists,
 * and reveal the matching views. initData attaches one disabled adapter list per view to those
 * same list instances.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.util.view.NoScrollListView;
import com.huawei.cp3.widget.WidgetBuilder;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.ui.ViewUtils;

import app.backup2.ProgressModuleCache;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.util3.IntentHelper;

import app.clone2.RingUtil;

import clone.adapter.SpaceNotEnoughMigrationAdapter;

/**
 * SpaceNotEnoughMigration activity
 *
 */
public class SpaceNotEnoughMigrationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SpaceNotEnoughMigrationActivity";

    // module types that are listed, in display order
    public static final List<Integer> SUPPORTED_TYPES = new ArrayList<>();

    public NoScrollListView oldInternalList;

    public NoScrollListView oldExternalList;

    public NoScrollListView newInternalList;

    public NoScrollListView newExternalList;

    /**
     * Read from the intent in onInitViews, with 0 as the default. The old phone's tip shows this
     * value instead of a sum of module sizes.
     */
    public long oldPhoneMinNeedSize;

    /**
     * Replaced by the cache's list in onInitViews; the show methods treat null like an empty list
     * and return early.
     */
    public List<ProgressModule> newPhoneModules = new ArrayList(0);

    public List<ProgressModule> oldPhoneModules = new ArrayList(0);

    /**
     * These four lists are never reassigned, so the adapters built in initData and the show
     * methods work on the same instances.
     */
    public List<ProgressModule> oldInternalModules = new ArrayList<>();

    public List<ProgressModule> oldExternalModules = new ArrayList<>();

    public List<ProgressModule> newInternalModules = new ArrayList<>();

    public List<ProgressModule> newExternalModules = new ArrayList<>();

    static {
        // The order of these adds is the order filterSupportedModules produces. A module whose
        // type is not added here appears in neither phone's lists.
        SUPPORTED_TYPES.add(500);
        SUPPORTED_TYPES.add(502);
        SUPPORTED_TYPES.add(501);
        SUPPORTED_TYPES.add(522);
        SUPPORTED_TYPES.add(523);
        SUPPORTED_TYPES.add(521);
        SUPPORTED_TYPES.add(503);
        SUPPORTED_TYPES.add(504);
        SUPPORTED_TYPES.add(505);
        SUPPORTED_TYPES.add(506);
        SUPPORTED_TYPES.add(508);
        SUPPORTED_TYPES.add(507);
        SUPPORTED_TYPES.add(517);
        SUPPORTED_TYPES.add(512);
        SUPPORTED_TYPES.add(513);
        SUPPORTED_TYPES.add(514);
        SUPPORTED_TYPES.add(515);
        SUPPORTED_TYPES.add(524);
        SUPPORTED_TYPES.add(525);
    }

    /**
     * Overwrites the real size of the sms, soundrecorder and contact modules with the totals
     * summed for types 502, 523 and 500. It then adds the module unless it is chatSms, contactFA
     * or callRecorder. Excluded modules still count toward the new phone's total, because that sum
     * is taken before this call.
     */
    public final void addModuleWithSize(long appSmsSize, long audioSize, long videoSize,
        ProgressModule mod, List<ProgressModule> items) {
        if (mod.getLogicName().equals("sms")) {
            mod.setRealSize(appSmsSize);
        }
        if (mod.getLogicName().equals("soundrecorder")) {
            mod.setRealSize(audioSize);
        }
        if (mod.getLogicName().equals("contact")) {
            mod.setRealSize(videoSize);
        }
        if (mod.getLogicName().equals("chatSms")
            || mod.getLogicName().equals("contactFA")
            || mod.getLogicName().equals("callRecorder")) {
            return;
        }
        items.add(mod);
    }

    /**
     * Loops types on the outside and modules on the inside, so output follows SUPPORTED_TYPES
     * order. For example, modules typed 523, 999 and 500 yield the 500 module, then the 523
     * module, and 999 is dropped. The LinkedHashSet keeps insertion order and skips a module equal
     * to one already added.
     */
    public final Set<ProgressModule> filterSupportedModules(List<ProgressModule> mods) {
        Set<ProgressModule> filtModList = new LinkedHashSet<>(mods.size());
        for (int supType : SUPPORTED_TYPES) {
            for (ProgressModule modGroup : mods) {
                if (modGroup.getType() == supType) {
                    filtModList.add(modGroup);
                }
            }
        }
        return filtModList;
    }

    /**
     * Each non-empty list is shown. The internal storage card is revealed only when both lists
     * have data, and the external card whenever external data exists.
     */
    public final void updateListVisibility() {
        boolean hasInternalData = (newInternalModules != null) && (newInternalModules.size() > 0);
        boolean hasExternalData = (newExternalModules != null) && (newExternalModules.size() > 0);
        if (hasInternalData) {
            newInternalList.setVisibility(View.VISIBLE);
        }
        if (hasExternalData) {
            newExternalList.setVisibility(View.VISIBLE);
        }
        if (hasExternalData) {
            if (hasInternalData) {
                View internalCard = ViewUtils.findActivityView(this, ResourceIds.new_internal_storage);
                internalCard.setVisibility(View.VISIBLE);
            }
            View externalCard = ViewUtils.findActivityView(this, ResourceIds.new_external_card);
            externalCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInitViews() {
        Intent getIntent = getIntent();
        if (getIntent != null) {
            // Without the extra, or with a null intent, the size stays 0 and the tip shows a zero
            // size.
            oldPhoneMinNeedSize = IntentHelper.getSafeLong(getIntent, "oldPhoneMinNeedSize", 0L); // 0L默认值
        }
        newPhoneModules = ProgressModuleCache.getInstance().getNamedModules(
            "newPhoneLackSpaceApps"); // app key
        oldPhoneModules = ProgressModuleCache.getInstance().getNamedModules(
            "oldPhoneLackSpaceApps"); // app key
        // Each phone's section is filled independently; a null or empty module list makes its
        // method return without changing any view.
        showOldPhoneLackSpace();
        showNewPhoneLackSpace();
    }

    public final void showNewPhoneLackSpace() {
        if (newPhoneModules == null || newPhoneModules.isEmpty()) {
            return;
        }
        Logger2.debug(TAG, " newPhoneListView.size = ", newPhoneModules.size());
        Set<ProgressModule> supportPhoneList = filterSupportedModules(newPhoneModules);
        View newNotEnoughLayout = ViewUtils.findActivityView(this, ResourceIds.new_not_enough_layout);
        newNotEnoughLayout.setVisibility(View.VISIBLE);

        long appSmsSize = 0L;
        long appSize = 0L;
        long audioSize = 0L;
        long videoSize = 0L;
        // Per-type sums over the filtered modules; they are passed to addModuleWithSize for the
        // sms, soundrecorder and contact modules.
        for (ProgressModule mod : supportPhoneList) {
            if (mod.getType() == 502) {
                appSmsSize = appSmsSize + mod.getRealSize(); // module real size
            }
            if (mod.getType() == 524) {
                appSize = appSize + mod.getRealSize();
            }
            if (mod.getType() == 523) {
                audioSize = audioSize + mod.getRealSize();
            }
            if (mod.getType() == 500) {
                videoSize = videoSize + mod.getRealSize();
            }
        }
        // the total starts from a fixed reserve
        long mTotalNeedSize = 2000000000L;

        // Each module's size is added before addModuleWithSize may overwrite it. For example,
        // 2,000,000,000 + 300,000,000 + 700,000,000 gives 3,000,000,000 bytes, which
        // Formatter.formatFileSize turns into a readable size.
        for (ProgressModule modules2 : supportPhoneList) {
            mTotalNeedSize = mTotalNeedSize + modules2.getRealSize(); // need size
            // A logic name ending in _sd goes to the external list with its size unchanged, and is
            // never subject to the name exclusions in addModuleWithSize.
            if (modules2.getLogicName().endsWith("_sd")) {
                newExternalModules.add(modules2); // add external module
            } else {
                addModuleWithSize(appSmsSize, audioSize, videoSize, modules2, newInternalModules);
            }
        }

        TextView newNeedSpaceTip = (TextView) ViewUtils.findActivityView(this, ResourceIds.new_need_space_tip);
        String formatTotalNeedSize = Formatter.formatFileSize(this, mTotalNeedSize);
        newNeedSpaceTip.setText(
            getString(StringResources.new_phone_transfer_need_device, formatTotalNeedSize));

        // Runs after both module lists are filled, because visibility depends on whether each list
        // is empty.
        updateListVisibility();
    }

    public final void showOldPhoneLackSpace() {
        if (oldPhoneModules == null || oldPhoneModules.isEmpty()) {
            return;
        }
        Logger2.debug(TAG, "oldPhoneListView size = ", oldPhoneModules.size());
        Set<ProgressModule> supportPhoneList = filterSupportedModules(oldPhoneModules);
        View oldNotEnoughLayout = ViewUtils.findActivityView(this, ResourceIds.old_not_enough_layout);
        oldNotEnoughLayout.setVisibility(View.VISIBLE);

        long appSmsSize = 0L;
        long appSize = 0L;
        long audioSize = 0L;
        long videoSize = 0L;
        for (ProgressModule mod : supportPhoneList) {
            if (mod.getType() == 502) {
                appSmsSize = appSmsSize + mod.getRealSize();
            }
            if (mod.getType() == 524) {
                appSize = appSize + mod.getRealSize();
            }
            if (mod.getType() == 523) {
                audioSize = audioSize + mod.getRealSize();
            }
            if (mod.getType() == 500) {
                videoSize = videoSize + mod.getRealSize();
            }
        }

        // Same split as the new phone, but no total is summed; the tip uses oldPhoneMinNeedSize
        // instead.
        for (ProgressModule modules2 : supportPhoneList) {
            if (modules2.getLogicName().endsWith("_sd")) {
                oldExternalModules.add(modules2); // add external data
            } else {
                addModuleWithSize(appSmsSize, audioSize, videoSize, modules2, oldInternalModules);
            }
        }

        TextView oldNeedSpaceTip = (TextView) ViewUtils.findActivityView(this, ResourceIds.old_need_space_tip);
        String formatTotalNeedSize = Formatter.formatFileSize(this, oldPhoneMinNeedSize);
        oldNeedSpaceTip.setText(getString(StringResources.old_phone_transfer_need_device, formatTotalNeedSize));

        // The same visibility rules as updateListVisibility, applied to the old phone's lists and
        // cards.
        boolean hasInternalData = (oldInternalModules != null) && (oldInternalModules.size() > 0);
        boolean hasExternalData = (oldExternalModules != null) && (oldExternalModules.size() > 0);
        if (hasInternalData) {
            oldInternalList.setVisibility(View.VISIBLE);
        }
        if (hasExternalData) {
            oldExternalList.setVisibility(View.VISIBLE);
        }
        if (hasExternalData) {
            if (hasInternalData) {
                View internalCard = ViewUtils.findActivityView(this, ResourceIds.old_internal_storage);
                internalCard.setVisibility(View.VISIBLE);
            }
            View externalCard = ViewUtils.findActivityView(this, ResourceIds.old_external_card);
            externalCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable drawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(4, 4);
            } else {
                actionBarHelper.setStartIcon(true, drawable, this);
            }
            actionBarHelper.setTitle(getResources().
                    getString(StringResources.clone_transfer_not_enough_title));
        }
    }

    @Override
    public void initData() {
        // Each list view is disabled after its adapter is attached, so it only displays items.
        SpaceNotEnoughMigrationAdapter listAdpter =
            new SpaceNotEnoughMigrationAdapter(SpaceNotEnoughMigrationActivity.this, oldInternalModules);
        oldInternalList.setAdapter(listAdpter); // set adapter
        oldInternalList.setEnabled(false);

        SpaceNotEnoughMigrationAdapter listAdpter2 =
            new SpaceNotEnoughMigrationAdapter(SpaceNotEnoughMigrationActivity.this, oldExternalModules);
        oldExternalList.setAdapter(listAdpter2);
        oldExternalList.setEnabled(false);

        SpaceNotEnoughMigrationAdapter listAdpter3 =
            new SpaceNotEnoughMigrationAdapter(SpaceNotEnoughMigrationActivity.this, newInternalModules);
        newInternalList.setAdapter(listAdpter3);
        newInternalList.setEnabled(false);

        SpaceNotEnoughMigrationAdapter listAdpter4 =
            new SpaceNotEnoughMigrationAdapter(SpaceNotEnoughMigrationActivity.this, newExternalModules);
        newExternalList.setAdapter(listAdpter4);
        newExternalList.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The back icon is matched by the platform's icon1 id, looked up by name, or by left_icon;
        // either one finishes the activity.
        if (v.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || v.getId() == ResourceIds.left_icon) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view and the four list views are bound before the base onCreate, so the list
        // fields are set before anything it triggers can use them.
        setContentView(LayoutIds.space_not_enough_migration);
        RingUtil.adjustMarginById(this, ResourceIds.space_not_enough_migration);

        oldInternalList = (NoScrollListView) ViewUtils
            .findActivityView(this, ResourceIds.list_old_not_enough_internal_storage);
        oldExternalList = (NoScrollListView) ViewUtils
            .findActivityView(this, ResourceIds.list_old_not_enough_external_card);

        newInternalList = (NoScrollListView) ViewUtils
            .findActivityView(this, ResourceIds.list_new_not_enough_internal_storage);
        newExternalList = (NoScrollListView) ViewUtils
            .findActivityView(this, ResourceIds.list_new_not_enough_external_card);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
