/*
 * Shows the transfer modules whose logic names are in the incompatible-app set, and returns the
 * user's install or not-install answer to the caller as an OK result. onInitViews filters the
 * cached progress modules into incompatibleApps. initData then gives that list to the adapter, so
 * the rows come from whatever the filter has already collected. initData also sets the
 * transfer-aborted flag in the shared DataCache, which MicroGInstallDetailActivity reads to decide
 * whether to open this list.
 */
package com.huawei.android.clone.cust.microg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.uikit.hwbutton.widget.HwButton;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.backup2.ProgressModuleCache;
import app.clone2.DataCache;
import app.log.Logger2;
import app.migration.ui.IncompatibleAppAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.EmptyChecks;
import app.util3.IntentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IncompatibleAppListActivity extends BaseActivity implements View.OnClickListener {
    public ActionBarHelper actionBarHelper;

    public ListView appListView;

    public long migrateRecordId;

    public HwButton installNowButton;

    public HwButton notInstallButton;

    /**
     * Modules kept by the filter in onInitViews, in the order the cache returned them. The list
     * stays empty when the cache has no modules.
     */
    public ArrayList<ProgressModule> incompatibleApps = new ArrayList<>();

    @Override
    public void onInitViews() {
        // Asks the progress cache for its modules with the arguments 510 and true. If the result
        // is empty, nothing is filtered and the list shows no rows.
        List<ProgressModule> progressShowModules = ProgressModuleCache.getInstance().getModules(510, true);
        if (EmptyChecks.isCollectionEmpty(progressShowModules)) {
            return;
        }
        Set<String> incompatibleSet = BackupUtils.getIncompatibleApps();
        for (ProgressModule progressModule : progressShowModules) {
            // Keeps a module only when its logic name is in the incompatible set. For example,
            // modules A, B and C checked against the set {B} leave just B.
            if (incompatibleSet.contains(progressModule.getLogicName())) {
                incompatibleApps.add(progressModule);
            }
        }
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        actionBarHelper = new ActionBarHelper(actionBar, this);
        setTitle(StringResources.incompatible_app_title);
    }

    @Override
    public void initData() {
        Logger2.debug("IncompatibleAppListActivity", "initView");
        UiUtil.hideBottomUiMenu(getWindow());
        // Sets the aborted flag once this screen builds its views. The detail screen checks the
        // flag, and once it is set a decline there finishes at once instead of opening this list
        // again.
        DataCache.getInstance().setTransferAborted(true);
        setContentView(LayoutIds.incompatible_app_list);
        appListView = (ListView) ViewUtils.findActivityView(this, ResourceIds.gms_app_list);
        Intent intent = getIntent();

        if (intent != null) {
            // Falls back to 0 when the extra is absent. It also stays 0 when there is no intent at
            // all.
            migrateRecordId = IntentHelper.getSafeLong(intent, "migrate_record_id", 0);
        }

        IncompatibleAppAdapter adapter = new IncompatibleAppAdapter(this, incompatibleApps);
        appListView.setAdapter(adapter);

        installNowButton = findViewById(ResourceIds.lh_detail_install_now);
        installNowButton.setOnClickListener(this);
        notInstallButton = findViewById(ResourceIds.not_install);
        notInstallButton.setOnClickListener(this);
        // At a font scale of 1.75 or more, both buttons are passed with 1.75 to
        // setButtonsTextScale. Below that, their text follows the system scale unchanged.
        if (UiUtil.getFontScale(this) >= 1.75f) {
            UiUtil.setButtonsTextScale(this, 1.75f, installNowButton, notInstallButton);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // The close icon is matched either by the platform id "icon1", resolved at runtime, or by
        // left_icon. Finishing here sets no result, so the caller gets RESULT_CANCELED with null
        // data.
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") || id == ResourceIds.left_icon) {
            finish();
        } else if (id == ResourceIds.lh_detail_install_now) {
            finishWithResult(true);
        } else if (id == ResourceIds.not_install) {
            finishWithResult(false);
        } else {
            Logger2.info("IncompatibleAppListActivity", "do nothing");
        }
    }

    /**
     * Stores the answer under "key_install_lh" with RESULT_OK. The detail screen reads that same
     * key in its onActivityResult.
     */
    public final void finishWithResult(boolean install) {
        Intent intent = new Intent();
        intent.putExtra("key_install_lh", install);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored; the user has to choose one of the buttons.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
