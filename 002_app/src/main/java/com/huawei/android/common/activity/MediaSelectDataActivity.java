/*
 * Shows the selection screen for a single media module type and reports the result back to the
 * caller. initData reads the action, storage and module type from the intent, defaulting to 113, 2
 * and 503, and takes the shared MediaModuleWorker. onPrepareUi then adds the module fragment. When
 * the activity finishes, returnResult asks the fragment whether its selection changed. If it did,
 * returnResult sets result code 30 with the module type and the worker's estimated size and total
 * count for that module.
 */
package com.huawei.android.common.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.common.fragment.MediaModuleSelectFragment;
import com.huawei.android.immersion.ImmersionStyle;

import app.backup.task.MediaModuleWorker;
import app.ui.UiUtil;

public class MediaSelectDataActivity extends BaseActivity {
    protected ActionBarHelper actionBarHelper;
    protected TextView titleView;
    protected TextView numberView;
    protected MediaModuleSelectFragment moduleFragment;
    protected int moduleType;
    protected int actionType;
    protected MediaModuleWorker mediaManager;
    protected int storageType;

    /**
     * Only actions 106, 113, 114 and 115 build a fragment; for any other action moduleFragment
     * keeps its previous value, possibly null, and that value is returned.
     */
    public Fragment createModuleFragment() {
        switch (this.actionType) {
            case 106:
            case 113:
            case 114:
            case 115:
                this.moduleFragment = MediaModuleSelectFragment
                        .newInstance(this.moduleType, this.actionType, this.storageType);
                this.moduleFragment.setTitleViews(this.actionBarHelper, this.titleView, this.numberView, this.numberView);
                break;
        }
        return this.moduleFragment;
    }

    @Override
    public void initData() {
        // Uses the shared MediaModuleWorker instance, unlike the grid screen, which creates its own
        // DataManager.
        this.mediaManager = MediaModuleWorker.getInstance();
        Intent it = getIntent();
        this.actionType = it.getIntExtra("key_action", 113);
        this.storageType = it.getIntExtra("key_storage", 2);
        this.moduleType = it.getIntExtra("key_module_type", 503);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same contrast handling as the grid screen: style 0 uses the light count badge and style
        // 1 the normal one.
        if (this.isEmui40) {
            int textColorStyle = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle
                    .getPrimaryColor(this));
            switch (textColorStyle) {
                case 0:
                    this.numberView.setBackground(
                            getResources().getDrawable(R.drawable.pic_ab_number_light));
                    break;
                case 1:
                    this.numberView.setBackground(getResources().getDrawable(R.drawable.pic_ab_number));
                    break;
            }
            this.titleView.setTextColor(UiUtil.getSuggestedTextColor(this, textColorStyle));
            this.numberView.setTextColor(UiUtil.getSuggestedTextColor(this, textColorStyle));
        }
    }

    @Override
    public void initLayout() {
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            this.actionBarHelper = new ActionBarHelper(mActionBar, this);
            View mNav = LayoutInflater.from(this).inflate(R.layout.actionbar_number_title, null);
            this.titleView = ((TextView) mNav.findViewById(R.id.action_bar_title));
            this.numberView = ((TextView) mNav.findViewById(R.id.action_bar_number));
            // The count badge starts hidden; the fragment receives this view through
            // setTitleViews.
            this.numberView.setVisibility(View.GONE);
            this.actionBarHelper.setCustomView(mNav);
        }
    }

    /** The fragment is made from the action read in initData, which runs after onInitViews. */
    @Override
    public void onPrepareUi() {
        setContentView(R.layout.act_grid_all_select);
        getFragmentManager().beginTransaction().add(R.id.content,
                createModuleFragment()).commit();
    }

    /**
     * A service failure just closes the screen, and because it goes through finish, returnResult
     * still runs.
     */
    protected void onServiceFailed(String errorMessage) {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {}

    @Override
    public void finish() {
        // The result has to be set before super.finish, or the caller would not receive it.
        returnResult();
        super.finish();
    }

    protected void returnResult() {
        // When nothing changed, no result is set and the caller gets the default canceled result.
        if (this.moduleFragment.isSelectionChanged()) {
            Intent it = new Intent();
            it.putExtra("key_module_type", this.moduleType);
            it.putExtra("key_module_estimate_size", this.mediaManager.getModuleSize(this.moduleType));
            it.putExtra("key_module_total_num", this.mediaManager.getTotalNum(this.moduleType));
            setResult(30, it);
        }
    }
}
