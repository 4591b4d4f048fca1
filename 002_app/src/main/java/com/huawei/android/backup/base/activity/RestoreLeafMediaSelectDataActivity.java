/*
 * A restore selection screen that holds a single MediaLeafSelectFragment. initData reads the
 * module, action, directory and, for module type 506 only, the doc type from the intent.
 * initLayout builds the action-bar title and count views. onInitViews then creates the fragment
 * through createFragment and adds it to R.id.content. No loader is started here. On finish, a
 * changed selection is returned with result code 31 and the selected count, plus the item total
 * when the action is 115.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.fragment.MediaLeafSelectFragment;
import com.huawei.android.immersion.ImmersionStyle;

import app.backup.task.MediaModuleWorker;
import app.ui.UiUtil;

public class RestoreLeafMediaSelectDataActivity extends BaseActivity {
    protected TextView actionBarNumber;

    protected ActionBarHelper actionBarWidget;

    protected int action;

    protected TextView actionBarTitle;

    protected String dirPath;

    protected int moduleType;

    protected int storage;

    /**
     * Read only for module type 506. For any other module it keeps the default value 0.
     */
    protected int docType;

    protected MediaModuleWorker dataManager;

    protected MediaLeafSelectFragment leafFragment;

    /**
     * Picks the factory by module type and stores the fragment in leafFragment, which
     * returnSelectionResult depends on later. The title views are passed as they stand at this
     * moment, so initLayout has to run first.
     */
    public MediaLeafSelectFragment createFragment() {
        if (moduleType == 506) {
            leafFragment = MediaLeafSelectFragment.newInstanceWithDocType(
                moduleType, docType, action, dirPath);
        } else {
            leafFragment = MediaLeafSelectFragment.newInstance(
                moduleType, action, dirPath);
        }
        leafFragment.setTitleViews(actionBarWidget, actionBarTitle, actionBarNumber, actionBarNumber);
        return leafFragment;
    }

    @Override
    public void initData() {
        dataManager = MediaModuleWorker.getInstance();

        Intent intent = getIntent();

        // Missing extras fall back to action 113, storage 2, module type 503 and, for module 506,
        // doc type 5062.
        action = intent.getIntExtra("key_action", 113);
        storage = intent.getIntExtra("key_storage", 2);
        moduleType = intent.getIntExtra("key_module_type", 503);
        if (moduleType == 506) {
            docType = intent.getIntExtra("key_doc_type", 5062);
        }

        dirPath = intent.getStringExtra("key_dir_path");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isEmui40) {
            int colorStyle = ImmersionStyle
                .getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));

            // Style 0 gives the light badge and style 1 the normal one. Other values keep the
            // current background, but the text colours are still applied.
            switch (colorStyle) {
                case 0:
                    actionBarNumber.setBackground(getResources()
                        .getDrawable(R.drawable.pic_ab_number_light));
                    break;
                case 1:
                    actionBarNumber.setBackground(getResources()
                        .getDrawable(R.drawable.pic_ab_number));
                    break;
                default:
                    break;
            }

            actionBarTitle.setTextColor(UiUtil.getSuggestedTextColor(this, colorStyle));
            actionBarNumber.setTextColor(UiUtil.getSuggestedTextColor(this, colorStyle));
        }
    }

    @Override
    public void onPrepareUi() {
    }

    @Override
    public void initLayout() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            this.actionBarWidget = new ActionBarHelper(actionBar, this);
            View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_number_title,
                null);

            this.actionBarTitle = ((TextView) customView.findViewById(R.id.action_bar_title));
            this.actionBarNumber = ((TextView) customView.findViewById(R.id.action_bar_number));
            actionBarNumber.setVisibility(View.GONE);
            this.actionBarWidget.setCustomView(customView);
        }
    }

    @Override
    public void onInitViews() {
        setContentView(R.layout.act_grid_all_select);
        // commit() schedules the transaction rather than running it at once, so the fragment is
        // attached a little after this returns.
        getFragmentManager().beginTransaction()
            .add(R.id.content, createFragment())
            .commit();
    }

    @Override
    public void finish() {
        // Setting the result before super.finish() lets the caller receive it.
        returnSelectionResult();
        super.finish();
    }

    protected void returnSelectionResult() {
        // syncItemSelection runs before the changed check and before the counts are read.
        leafFragment.syncItemSelection();

        // When the selection is unchanged, no result is set here.
        if (leafFragment.isSelectionChanged()) {
            Intent intent = new Intent();
            intent.putExtra("key_module_type", moduleType);
            intent.putExtra("key_dir_path", dirPath);
            intent.putExtra("key_module_checked_num",
                leafFragment.getSelectedCount());

            // The total item count is sent only for action 115. For any other action, the caller
            // receives the checked count alone.
            if (action == 115) {
                intent.putExtra("key_module_total_num",
                    leafFragment.getItemCount());
            }
            setResult(31, intent);
        }
    }

    protected void onActionBarBack(String actionLabel) {
        // The action-bar back button goes through onBackPressed, the same path as the system back
        // key.
        onBackPressed();
    }
}
