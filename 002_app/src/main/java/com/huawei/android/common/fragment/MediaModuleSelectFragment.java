/*
 * Shows a selectable list of media modules of one type and keeps the selection in sync with the
 * shared MediaModuleWorker singleton. When the activity is created, modules the worker already
 * holds for the type are shown at once; otherwise a MediaDataLoader runs, and onLoadFinished
 * stores its result in the worker before showList reads it back into the adapter. Row checkboxes,
 * the select-all box and results returned from the detail activity update both the adapter and the
 * worker, and set selectionChanged. onItemSelectedChange then recomputes the select-all state and
 * the title from the worker's counts. Instances should come from newInstance so that onCreate
 * finds the type, action and storage arguments.
 */
package com.huawei.android.common.fragment;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.MediaAdapter2;
import app.backup.task.MediaDataLoader;
import app.backup.task.MediaModuleWorker;
import app.backup2.FormatUtils;
import app.clone2.RingUtil;
import app.host.CountListener;
import app.log.Logger;
import app.model.ModuleNode;
import app.resources.Dimens;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.IntentHelper;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.MediaSelectDataThirdActivity;
import com.huawei.cp3.widget.WidgetBuilder;

import java.util.List;

public class MediaModuleSelectFragment extends AbsNetworkHandledFragment implements View.OnClickListener,
        CountListener, LoaderManager.LoaderCallbacks<List<ModuleNode>>, MediaAdapter2.OnMediaActionListener {
    private static final String TAG = "MediaModuleSelectFragment";

    /**
     * Shown while data loads; showProgress and showList swap its visibility with listView's.
     */
    public LinearLayout progressLayout;
    /**
     * Read from the arguments in onCreate; it keys the worker's module cache, the adapter mode,
     * the loader and the action name.
     */
    public int moduleType;
    /**
     * Passed to the loader as its load type and to the detail activity; the value 115 switches
     * onActivityResult to the branch that can drop modules.
     */
    public int action;
    public int storage;

    public MediaAdapter2 adapter;

    public MediaModuleWorker dataManager;

    public List<ModuleNode> moduleList;
    /**
     * Row last tapped; onActivityResult updates this row, so it assumes the row still matches the
     * item that was opened.
     */
    public int selectedPosition;
    /**
     * Decides whether toggleSelectAll starts or stops every module; onItemSelectedChange
     * recomputes it from the worker's counts.
     */
    public boolean allChecked = false;

    /**
     * Set once the user changes the selection here or on a detail screen; hosts return a result
     * only then.
     */
    public boolean selectionChanged = false;
    public ListView listView;
    public CheckBox selectAllBox;

    /**
     * Receives the saved-state bundle from onCreateView, so it must run before anything touches
     * the adapter.
     */
    private void initAdapter(Bundle bundle) {
        adapter = new MediaAdapter2(bundle, activity, this);
        adapter.setMode(moduleType);
        adapter.setListener(this);
    }

    /**
     * The three keys written here are the ones onCreate reads back.
     */
    public static MediaModuleSelectFragment newInstance(int type, int action, int storage) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_module_type", type);
        bundle.putInt("key_action", action);
        bundle.putInt("key_storage", storage);
        MediaModuleSelectFragment fragment = new MediaModuleSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Public flag that other code can set; onResume refreshes the adapter once and then clears it.
     */
    public boolean pendingReload = false;

    private void refreshMenu() {
        Logger.info(TAG, " refreshMenu ");
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * The row's tag carries its position. The current state is read before the toggle so that the
     * worker gets the new state (!isChecked); reading it after toggleSelection would send the
     * opposite value.
     */
    @Override
    public void onCheckLayoutClicked(View view) {
        if (view == null) {
            return;
        }
        if (view.getTag() instanceof Integer) {
            selectedPosition = (Integer) view.getTag();
            boolean isChecked = adapter.isSelected(selectedPosition);
            selectionChanged = true;
            dataManager.setModuleRunning(adapter.getItem(selectedPosition), !isChecked);
            adapter.toggleSelection(selectedPosition);
        }
    }

    @Override
    public void onItemClicked(View item) {
        if (item == null) {
            return;
        }
        if (item.getTag() instanceof Integer) {
            selectedPosition = (Integer) item.getTag();
            openItem(selectedPosition);
        }
    }

    /**
     * The count argument is only logged; the select-all state uses the worker's totals, e.g. 3
     * checked of 5 leaves the box unchecked and 5 of 5 checks it. Returns early while subtitleView
     * is still unbound.
     */
    @Override
    public void onItemSelectedChange(int count) {
        Logger.infoJoin(TAG, "onItemSelectedChange count= ", count);
        if (subtitleView == null) {
            return;
        }

        int totalChecked = dataManager.getModuleCount(moduleType);
        int totalNum = dataManager.getTotalNum(moduleType);
        if (totalChecked == totalNum) {
            allChecked = true;
            selectAllBox.setChecked(true);
        } else {
            allChecked = false;
            selectAllBox.setChecked(false);
        }

        // On P or later the count goes through updateSelectedCount; older versions show a fixed
        // title and put the formatted count in the subtitle, hiding it when the count is zero.
        if (UiUtil.isAndroidPOrLater()) {
            updateSelectedCount(totalChecked);
        } else {
            titleView.setText(getResources().getString(StringResources.has_been_selected));
            if (totalChecked > 0) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(FormatUtils.formatNumber(totalChecked));
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(StringResources.has_been_selected);
    }

    @Override
    public void onInitViews() {
        if (titleBar != null) {
            titleBar.setStartIcon(true, null, this);
        }
    }

    /**
     * Hides the subtitle and always reports false.
     */
    @Override
    public boolean isLoadFinished() {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Picks one of three title-bar layouts: P or later uses the action bar's up arrow,
     * WidgetBuilder.isEmui50() uses a start icon without up, and the rest use explicit cancel and
     * finish drawables.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void applyTitle(String title) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }

        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            titleView.setText(title);
            if (UiUtil.isAndroidPOrLater()) {
                titleBar.setTitle(title);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_HOME_AS_UP);

                titleBar.setStartIcon(false, null, null);
                titleBar.setEndIcon(false, null, this);
            } else {
                if (WidgetBuilder.isEmui50()) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    titleBar.setStartIcon(true, null, this);
                    titleBar.setEndIcon(false, null, this);
                } else {
                    Drawable selectAll = getResources().getDrawable(DrawableIds.ic_sb_cancel_blue_selector);
                    titleBar.setStartIcon(true, selectAll, this);
                    Drawable menuAllFinish = getResources().getDrawable(DrawableIds.menu_all_finish_selector);
                    titleBar.setEndIcon(false, menuAllFinish, this);
                }
            }
        } else {
            if (titleBar != null) {
                titleBar.setTitle(title);
            }
        }
    }

    /**
     * Loader id 1 starts only when the worker has no list for this type; its result comes back
     * through onLoadFinished.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info(TAG, "onActivityCreated ");
        List<ModuleNode> list = MediaModuleWorker.getInstance().getModules(moduleType);
        if (list == null) {
            getLoaderManager().initLoader(1, null, this);
        } else {
            updateListData(MediaModuleWorker.getInstance().getModules(moduleType));
        }
    }

    /**
     * Handles only result code 31 with data. The node is found by the directory path that openItem
     * sent as key_dir_path, and its checked count is updated. For example, checkedNum 0 deselects
     * the opened row and 4 selects it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.infoJoin(TAG, "onActivityResult resultCode= ", resultCode);
        if (resultCode != 31 || data == null) {
            return;
        }
        String dirPath = IntentHelper.getSafeString(data, "key_dir_path");
        int checkedNum = IntentHelper.getSafeInt(data, "key_module_checked_num", 0);
        ModuleNode node = adapter.findItemByUri(dirPath);
        if (node == null) {
            return;
        }
        node.setCheckedNum(checkedNum);
        selectionChanged = true;

        if (action != 115) {
            adapter.selectCheckedItems();
            adapter.setSelected(selectedPosition, checkedNum > 0);
            adapter.refresh();
            return;
        }
        // Drop modules that no longer contain any data and leave once none remain
        int totalNum = IntentHelper.getSafeInt(data, "key_module_total_num", 0);
        node.setVisitedCount(totalNum);
        if (totalNum == 0) {
            moduleList.remove(node);
            if (moduleList.isEmpty()) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                return;
            }
        }
        adapter.selectCheckedItems();
        // Row selection is set only when the node was kept, because after a removal
        // selectedPosition may point at a different row.
        if (totalNum != 0) {
            adapter.setSelected(selectedPosition, checkedNum > 0);
        }
        adapter.refresh();
    }

    /**
     * The back icon may carry either the platform's "icon1" id or left_icon, so both are matched.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") 
            || id == ResourceIds.left_icon) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (id == ResourceIds.check_box_select) {
            selectionChanged = true;
            toggleSelectAll();
        } else {
            Logger.debug(TAG, "onClick none");
        }
    }

    public boolean isSelectionChanged() {
        return selectionChanged;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();
        applyOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, activity);
    }

    /**
     * Fields are read before super.onCreate. If there are no arguments they stay 0, and
     * getActionName then falls back to "photo".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        dataManager = MediaModuleWorker.getInstance();
        Bundle arguments = getArguments();
        if (arguments != null) {
            moduleType = arguments.getInt("key_module_type");
            action = arguments.getInt("key_action");
            storage = arguments.getInt("key_storage");
        }
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        setHasOptionsMenu(true);
    }

    /**
     * The loader id and bundle are not used; the loader is built from moduleType and action.
     */
    @Override
    public Loader<List<ModuleNode>> onCreateLoader(int type, Bundle bundle) {
        MediaDataLoader dataLoader = new MediaDataLoader(getActivity(), moduleType, getActionName(moduleType));
        dataLoader.setLoadType(action);
        return dataLoader;
    }

    /**
     * Maps a module type code to the loader's action name. For example, 513 gives "audio_sd", and
     * any unlisted code gives "photo".
     */
    public final String getActionName(int moduleType) {
        String actionName = "photo";
        switch (moduleType) {
            case 504:
                actionName = "audio";
                break;
            case 505:
                actionName = "video";
                break;
            case 506:
                actionName = "doc";
                break;
            case 512:
                actionName = "photo_sd";
                break;
            case 513:
                actionName = "audio_sd";
                break;
            case 514:
                actionName = "video_sd";
                break;
            case 515:
                actionName = "doc_sd";
                break;
            default:
                break;
        }
        return actionName;
    }

    /**
     * A null inflater returns the current view. The screen starts in the progress state, and the
     * list appears only when updateListData gets non-empty data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        if (inflater == null) {
            return getView();
        }
        
        View rootView = inflater.inflate(LayoutIds.frag_list_select, parent, false);
        progressLayout = (LinearLayout) ViewUtils.findChildView(rootView, ResourceIds.search_ProgressBar);
        listView = (ListView) ViewUtils.findChildView(rootView, ResourceIds.list_lv);
        selectAllBox = (CheckBox) ViewUtils.findChildView(rootView, ResourceIds.check_box_select);
        selectAllBox.setPadding(activity.getResources().getDimensionPixelOffset(Dimens.padding_l), 0, 0, 0);
        UiUtil.setCheckBoxStyle(selectAllBox, activity);
        selectAllBox.setOnClickListener(this);
        initAdapter(savedInstanceState);
        showProgress();
        applyOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, activity);
        final View secondFragment = ViewUtils.findChildView(rootView, ResourceIds.media_second_fragment);
        RingUtil.adjustMargin(getActivity(), secondFragment);
        secondFragment.setFocusable(true);
        UiUtil.disableDefaultFocusHighlight(secondFragment);
        return rootView;
    }

    /**
     * Sets entry type 3 on a BaseActivity host that reports network support.
     */
    private void applyOrientation(boolean isLandscape, Activity activity) {
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (baseActivity.checkSupportNetwork()) {
                baseActivity.setEntryType(3);
            }
        }
    }

    @Override
    public void handleSpecificMessage(Message msg) {
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        super.onDestroy();
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Reads the modules from the worker rather than from a parameter, so the worker must already
     * hold them; onLoadFinished stores them first for this reason.
     */
    private void showList() {
        listView.setAdapter(adapter);
        moduleList = dataManager.getModules(moduleType);
        adapter.setItems(moduleList);
        listView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<ModuleNode>> loader) {
        adapter.setItems(null);
    }

    /**
     * Stores the list before updating the view, because showList reads it back from the worker.
     */
    @Override
    public void onLoadFinished(Loader<List<ModuleNode>> loader, List<ModuleNode> list) {
        dataManager.setModules(moduleType, list);
        updateListData(list);
    }

    /**
     * Home triggers a back press, and the item is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            Logger.debug(TAG, "onOptionsItemSelected none");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The worker and the adapter are switched together so that the module run state and the row
     * checks agree.
     */
    private void toggleSelectAll() {
        if (!allChecked) {
            dataManager.startModules(moduleType);
            adapter.selectAll();
            allChecked = true;
        } else {
            dataManager.stopModules(moduleType);
            adapter.deselectAll();
            allChecked = false;
        }
    }

    public final void reloadData() {
        adapter.refresh();
    }

    /**
     * Null or empty input leaves the progress view showing; the list itself is then taken from the
     * worker.
     */
    public final void updateListData(List<ModuleNode> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        showList();
        refreshMenu();
    }

    /**
     * Opens the detail screen with request code 23, whose result returns to onActivityResult. For
     * type 506 the item's own module type goes as key_doc_type. Failures to start the activity are
     * only logged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void openItem(int position) {
        ModuleNode item = adapter.getItem(position);
        if (item == null) {
            Logger.error(TAG, "can not get item!");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, MediaSelectDataThirdActivity.class);
        if (moduleType == 506) {
            intent.putExtra("key_doc_type", adapter.getItem(position).getModuleType());
        }
        intent.putExtra("key_module_type", moduleType);
        intent.putExtra("key_action", action);

        if (item != null) {
            intent.putExtra("key_dir_path", item.getModuleName());
        }
        intent.putExtra("key_storage", storage);
        try {
            startActivityForResult(intent, 23, null);
        } catch (ActivityNotFoundException ex) {
            Logger.warn(TAG, "ActivityNotFoundException: ", TAG);
        } catch (SecurityException ex) {
            Logger.warn(TAG, "SecurityException: ", TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingReload) {
            reloadData();
            pendingReload = false;
        }
    }
}
