/*
 * A two-tab selection screen for one media module. The "unbackup" tab and the "completed" tab each
 * hold a BackupMediaLeafSelectFragment. initData reads the module, action, storage and directory
 * from the intent. initLayout builds the action-bar title and count views, and initSubTabs hands
 * those views to both fragments, so they are null if initLayout has not run first. When the shared
 * MediaSelectionCache lacks the list, a MediaLoader fetches both lists, stores them in the cache
 * and passes them to any fragment that is ready. On finish, a changed selection is synchronised
 * between the tabs and returned with result code 31 and the total checked count.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.fragment.BackupMediaLeafSelectFragment;
import com.huawei.android.backup.base.loader.MediaLoader;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.callback.OnSelectChangeListener;
import com.huawei.android.common.data.MediaSelectionCache;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.subtabwidget.ISubTabWidget;

import app.backup.task.MediaModuleWorker;
import app.backup2.FormatUtils;
import app.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class BackupMediaSelectDataActivity extends BaseActivity
    implements LoaderManager.LoaderCallbacks, OnSelectChangeListener {
    /**
     * The selected-count badge. It starts hidden and appears only while the count is above zero.
     */
    protected TextView actionBarNumber;

    protected ActionBarHelper actionBarWidget;

    protected int action;

    protected TextView actionBarTitle;

    protected String dirPath;

    protected int moduleType;

    protected int storage;

    protected BackupMediaLeafSelectFragment unbackupFragment;

    protected BackupMediaLeafSelectFragment completedFragment;

    protected ViewPager viewPager;

    protected MediaSelectionCache selectionCache;

    protected int docType;

    protected ISubTabWidget subTabWidget;

    protected MediaModuleWorker dataManager;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw, so data arrives as Object and is cast to the list that
        // applyLoadedData checks.
        applyLoadedData(loader, (List) data);
    }

    private void initSubTabs() {
        // The two tab bundles differ only in key_backup_state: 2 for the unbackup tab and 1 for
        // the completed tab. The doc type is added only for module type 506.
        Bundle unbackupBundle = new Bundle();
        unbackupBundle.putInt("key_module_type", moduleType);
        if (moduleType == 506) {
            unbackupBundle.putInt("key_doc_type", this.docType);
        }
        unbackupBundle.putInt("key_action", action);
        unbackupBundle.putString("key_dir_path", this.dirPath);
        unbackupBundle.putInt("key_backup_state", 2);
        this.unbackupFragment = new BackupMediaLeafSelectFragment();
        // The same count TextView is passed for both of the last two parameters.
        this.unbackupFragment.setTitleViews(this.actionBarWidget, this.actionBarTitle, this.actionBarNumber, this.actionBarNumber);
        subTabWidget.addSubTab(getResources().getString(R.string.tab_unbackup), this.unbackupFragment,
            unbackupBundle, true);

        Bundle completedBundle = new Bundle();
        completedBundle.putInt("key_module_type", moduleType);
        if (moduleType == 506) {
            completedBundle.putInt("key_doc_type", this.docType);
        }
        completedBundle.putInt("key_action", action);
        completedBundle.putString("key_dir_path", this.dirPath);
        completedBundle.putInt("key_backup_state", 1);
        this.completedFragment = new BackupMediaLeafSelectFragment();
        this.completedFragment.setTitleViews(this.actionBarWidget, this.actionBarTitle, this.actionBarNumber, this.actionBarNumber);
        subTabWidget.addSubTab(getResources().getString(R.string.complete_backuping), this.completedFragment,
            completedBundle, false);
    }

    @Override
    public void initData() {
        dataManager = MediaModuleWorker.getInstance();

        Intent intent = getIntent();
        // Missing extras fall back to action 113, storage 2, module type 503 and doc type 5062.
        // dirPath stays null when absent.
        action = intent.getIntExtra("key_action", 113);
        storage = intent.getIntExtra("key_storage", 2);
        moduleType = intent.getIntExtra("key_module_type", 503);
        docType = intent.getIntExtra("key_doc_type", 5062);
        dirPath = intent.getStringExtra("key_dir_path");
        selectionCache = MediaSelectionCache.getInstance();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {}

    @Override
    public void onResume() {
        super.onResume();
        if (isEmui40) {
            int colorStyle = ImmersionStyle
                .getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));

            // Style 0 picks the light badge and style 1 the normal badge. Any other value keeps
            // the current background, but the text colours below are still set from that style.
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
        // The loader starts only when the cache has no list under key 1. Otherwise the cached
        // lists are used and loader id 2 is never created.
        if (selectionCache.getDataList(moduleType, 1) == null) {
            getLoaderManager().initLoader(2, null, this);
        }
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
        setContentView(R.layout.act_leaf_media_select);
        this.viewPager = ((ViewPager) findViewById(R.id.pager));
        this.subTabWidget = WidgetBuilder.createSubTabWidget(R.id.subTab_layout,
            this, this.viewPager);
        initSubTabs();
    }

    @Override
    public void finish() {
        // The result has to be set before super.finish(), or the caller would not receive it.
        returnSelectionResult();
        super.finish();
    }

    protected void returnSelectionResult() {
        // 任一页面的选择有变化时，同步另一页面并返回选中数量
        if (unbackupFragment.isSelectionChanged() || completedFragment.isSelectionChanged()) {
            // If both tabs changed, each reloads the other. If neither changed, no result is set
            // here and the caller gets whatever result was set before.
            if (unbackupFragment.isSelectionChanged()) {
                completedFragment.reloadSelection();
            }

            if (completedFragment.isSelectionChanged()) {
                unbackupFragment.reloadSelection();
            }

            Intent intent = new Intent();
            intent.putExtra("key_module_type", moduleType);
            intent.putExtra("key_dir_path", dirPath);
            // The count adds the cache's checked counts under keys 1 and 2. For example, 3 checked
            // in one and 4 in the other gives 7.
            intent.putExtra(
                "key_module_checked_num",
                selectionCache.getCheckedCount(moduleType, 1)
                    + selectionCache.getCheckedCount(moduleType, 2));
            setResult(31, intent);
        }
    }

    protected void onActionBarBack(String actionLabel) {
        onBackPressed();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Each call builds a new loader from the fields set in initData, so initData must run
        // before the loader is created.
        MediaLoader loader = new MediaLoader(this, moduleType, dirPath, storage);
        loader.setAction(this.action);
        return loader;
    }

    public void applyLoadedData(Loader loader, List data) {
        // Expects exactly two lists: index 0 is the unbackup list and index 1 is the backed-up
        // list. A null result or any other size is ignored and leaves the cache unchanged.
        if ((data == null) || (data.size() != 2)) {
            return;
        }

        ArrayList unbackupList = (ArrayList) data.get(0);
        ArrayList backupedList = (ArrayList) data.get(1);

        // The unbackup list goes under cache key 2 and the backed-up list under key 1, matching
        // the key_backup_state values given to each tab.
        selectionCache.setDataList(moduleType, 2, unbackupList);
        selectionCache.setDataList(moduleType, 1, backupedList);

        // A fragment that is not ready does not receive the list now; the list stays in the cache.
        if (completedFragment.isReady()) {
            completedFragment.onDataLoaded(backupedList);
        }

        if (unbackupFragment.isReady()) {
            unbackupFragment.onDataLoaded(unbackupList);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears both cache entries, so the next onPrepareUi finds key 1 empty and loads again.
        selectionCache.setDataList(moduleType, 2, null);
        selectionCache.setDataList(moduleType, 1, null);
    }

    @Override
    public void onSelectChanged(int index, int tabType) {
        int selectedTotalNum = 0;
        // The caller's index is added to the current tab's selected count. For example, count 4
        // with index 1 shows "5". A total of 0 or less hides the badge.
        if (tabType == 1) {
            // /< Unbackup页面
            selectedTotalNum = unbackupFragment.getSelectedCount() + index;
        } else {
            // /< Completed页面
            selectedTotalNum = completedFragment.getSelectedCount() + index;
        }

        if (selectedTotalNum > 0) {
            String value = FormatUtils.formatNumber(selectedTotalNum);
            actionBarNumber.setText(value);
            actionBarNumber.setVisibility(View.VISIBLE);
        } else {
            actionBarNumber.setVisibility(View.GONE);
        }
    }
}
