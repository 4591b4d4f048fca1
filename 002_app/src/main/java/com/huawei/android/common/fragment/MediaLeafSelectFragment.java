/*
 * Lets the user view and select the media items of one module, shown as a grid or, for some module
 * types, a list. The arguments give the module type and directory. onCreateView picks the view and
 * builds the MediaAdapter, then loadData asks MediaModuleWorker for the module node. It either
 * shows items already attached to that node or loads them on a DataLoadTask, which returns through
 * applyLoadedData. Selection lives in the adapter: clicks toggle it, and the adapter reports
 * counts through onItemSelectedChange, which drives the select-all box, allSelected and the title;
 * isLoadFinished copies the adapter's choices onto the items.
 */
package com.huawei.android.common.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import app.json2.BundleUtils;
import app.clone2.RingUtil;
import app.backup2.FormatUtils;
import app.adapter.MediaAdapter;
import app.host.CountListener;
import app.image.ImageLoader;
import app.util2.SafeActivityUtils;
import app.log.Logger2;
import app.media2.MediaCacheReader;
import app.media2.MediaSwitch;
import app.model.MediaItem;
import app.model.ModuleItem;
import app.model.ModuleNode;
import app.resources.BackupAppManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util3.VersionUtils;
import app.backup.task.MediaModuleWorker;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.content.IntentExEx;
import com.huawei.cp3.widget.WidgetBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Leaf page for selecting media items.
 *
 */
public class MediaLeafSelectFragment extends AbsNetworkHandledFragment implements CountListener, View.OnClickListener,
        AbsListView.OnScrollListener, MediaAdapter.ItemActionListener {
    private static final String TAG = "MediaLeafSelectFragment";

    public CheckBox selectAllBox;

    public LinearLayout progressLayout;

    /**
     * Holds either gridView or the list view, chosen in onCreateView by moduleType; the adapter is
     * attached to it in showData.
     */
    public AdapterView<? super BaseAdapter> contentView;

    public MediaAdapter adapter;

    /**
     * Read from the key_module_type argument. It picks grid or list, the adapter's view mode, the
     * MIME type used by openItem and whether onConfigurationChanged regrids.
     */
    public int moduleType;

    public String dirPath;

    /**
     * Set in initFields and used by loadData to find the module node, so initFields must have run
     * before onCreateView.
     */
    public MediaModuleWorker leafManager;

    /**
     * Last count reported through onItemSelectedChange; it is only updated while subtitleView
     * exists.
     */
    public int selectedCount;

    public GridView gridView;

    /**
     * Grid metrics from UiUtil.getDialogSize, set by setupGridSpacing; until they are set,
     * applyGridLayout changes nothing.
     */
    public UiUtil.DialogSize gridLayoutInfo;

    /**
     * True when the last reported count equals the adapter's item count; toggleSelectAll reads it
     * to choose between select-all and deselect-all.
     */
    public boolean allSelected = false;

    /**
     * Set once the user changes the selection here (an item or select-all); hosts return a result
     * only then.
     */
    public boolean selectionChanged = false;

    /**
     * onCreate.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so moduleType and dirPath are already set when
        // it runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }
        super.onCreate(savedInstanceState);
        Logger2.debug(TAG, "onCreate");
        setHasOptionsMenu(true);
        // The window's content description is set to the page title.
        getActivity().getWindow().getDecorView().setContentDescription(getTitle());
    }

    /**
     * onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * onCreateView.
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an inflater, the fragment's current view is returned and nothing is bound.
        if (inflater == null) {
            return getView();
        }

        Logger2.info(TAG, "onCreateView");

        View view = inflater.inflate(LayoutIds.frag_leaf_module_select, container, false);

        progressLayout = (LinearLayout) ViewUtils.findChildView(view, ResourceIds.search_ProgressBar);
        selectAllBox = (CheckBox) ViewUtils.findChildView(view, ResourceIds.check_box_select);
        UiUtil.setCheckBoxStyle(selectAllBox, activity);
        selectAllBox.setOnClickListener(this);

        // Module types 504, 506, 513 and 515 use the list. Every other type uses the grid, which
        // gets spacing and a column layout and is the only view whose padding and columns change
        // later.
        if (moduleType != 504 && moduleType != 506 && moduleType != 513 && moduleType != 515) {
            gridView = (GridView) ViewUtils.findChildView(view, ResourceIds.grid_gv);

            setupGridSpacing();
            applyGridLayout();

            gridView.setOnScrollListener(this);

            contentView = gridView;
        } else {
            ListView listView = (ListView) ViewUtils.findChildView(view, ResourceIds.list_lv);
            // The list's choice mode is changed only when VersionUtils.isEmuiAndQ holds for the
            // activity.
            if (VersionUtils.isEmuiAndQ(activity)) {
                listView.setChoiceMode(8);
            }
            listView.setOnScrollListener(this);

            contentView = listView;
        }

        contentView.setVisibility(View.VISIBLE);

        // The adapter must exist before loadData, because cached data reaches showData and
        // the adapter immediately.
        initAdapter(savedInstanceState);
        loadData();

        // Orientation is passed along, but updateToolbarMode acts only on the activity's network
        // support.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateToolbarMode(isLandscape, activity);

        // The media_third_fragment view is made focusable, with its default focus highlight turned
        // off.
        View frgLeafView = ViewUtils.findChildView(view, ResourceIds.media_third_fragment);
        RingUtil.adjustMargin(getActivity(), frgLeafView);
        frgLeafView.setFocusable(true);
        UiUtil.disableDefaultFocusHighlight(frgLeafView);

        return view;
    }

    /**
     * onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any wait dialog still open when the fragment is destroyed.
        dismissWaitDialog();
        Logger2.info(TAG, "onDestroy");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.info(TAG, "onActivityCreated ");
    }

    /**
     * Implement this method to view element click events.
     * <p>
     * trigger onClick()
     *
     * @param view view
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        // The platform icon1 id or this app's left_icon acts as back; the select-all box marks the
        // selection as changed before toggling it.
        if (viewId == Resources.getSystem().getIdentifier("icon1", "id", "android")
                || viewId == ResourceIds.left_icon) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (viewId == ResourceIds.check_box_select) {
            selectionChanged = true;
            toggleSelectAll();
        } else {
            Logger2.debug(TAG, "click error view");
            return;
        }
    }

    /**
     * Handles the home item of the options menu.
     *
     * @param item MenuItem
     * @return the result of the super implementation
     * @see Fragment#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }

        int id = item.getItemId();
        // The home item triggers back; for every item, including home, the super implementation's
        // result is returned.
        if (id == android.R.id.home) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            Logger2.debug(TAG, "onOptionsItemSelected error itemId");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onConfigurationChanged
     * Adjust column width.
     *
     * @param newConfig Configuration
     * @see android.app.Fragment#onConfigurationChanged(Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Nothing is adjusted unless isEmui30 holds and the fragment is attached.
        if (isEmui30 && activity != null) {
            // Only module types 503 and 505 regrid. At split size, spacing and metrics are
            // recomputed through setupGridSpacing; otherwise the columns are reapplied from the
            // metrics already held. Then the bottom padding is set for the new orientation and the
            // adapter redraws.
            if (moduleType == 503 || moduleType == 505) {
                if (UiUtil.isReachSplitSize(getActivity())) {
                    setupGridSpacing();
                } else {
                    applyGridLayout();
                }
                adjustBottomPadding(isLandscape);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            updateToolbarMode(isLandscape, activity);
            // The options menu is rebuilt only below split size.
            if (!UiUtil.isReachSplitSize(getActivity())) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(StringResources.has_been_selected);
    }

    @Override
    public void initFields() {
        super.initFields();
        leafManager = MediaModuleWorker.getInstance();
    }

    @Override
    public void onInitViews() {
        if (titleBar != null) {
            titleBar.setStartIcon(true, null, this);
        }
    }

    @Override
    public boolean isLoadFinished() {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }

        syncItemSelection();

        return false;
    }

    @Override
    public void applyTitle(String title) {
        // With a titleView, the header is hidden and the title is shown there. On Android P or
        // later, the action bar shows home-as-up and both title-bar icons are hidden. With
        // isEmui50, the action bar's up arrow is off and the title bar's start icon is shown.
        // Otherwise cancel and finish drawables are set, with the end one hidden.
        ActionBar actionBar = activity.getActionBar();
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            titleView.setText(title);

            if (UiUtil.isAndroidPOrLater()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
                titleBar.setTitle(title);
                titleBar.setStartIcon(false, null, null);
                titleBar.setEndIcon(false, null, this);

            } else if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                titleBar.setStartIcon(true, null, this);
                titleBar.setEndIcon(false, null, this);
            } else {
                Drawable backIcon = getResources().getDrawable(DrawableIds.ic_sb_cancel_blue_selector);
                titleBar.setStartIcon(true, backIcon, this);
                Drawable rightIcon = getResources().getDrawable(DrawableIds.menu_all_finish_selector);
                titleBar.setEndIcon(false, rightIcon, this);
            }
        } else if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public void handleSpecificMessage(Message msg) {

    }

    /**
     * Chooses by allSelected, which onItemSelectedChange keeps in step with the adapter's count;
     * e.g. 4 of 4 selected deselects all, while 3 of 4 selects all.
     */
    public void toggleSelectAll() {
        if (!allSelected) {
            // To all choice
            adapter.selectAll();
        } else {
            // to all cancel
            adapter.deselectAll();
        }
    }

    /**
     * Only key_module_type and key_dir_path are read; absent keys leave those fields as they were.
     */
    public void readArguments(Bundle bundle) {
        if (bundle.containsKey("key_module_type")) {
            moduleType = BundleUtils.getInt(bundle, "key_module_type");
        }
        if (bundle.containsKey("key_dir_path")) {
            dirPath = BundleUtils.getString(bundle, "key_dir_path");
        }
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Requires the adapter, which exists only after onCreateView has run initAdapter.
     */
    public int getItemCount() {
        return adapter.getCount();
    }

    public final void initAdapter(Bundle savedInstanceState) {
        // The adapter gets the saved state and moduleType as its view mode, and this fragment both
        // as its constructor argument and as its listener.
        adapter = new MediaAdapter(savedInstanceState, activity, this);
        adapter.setViewMode(moduleType);
        adapter.setListener(this);
    }

    /**
     * Portrait takes the column width from getHeight() and the column count from getWidth();
     * landscape takes both from getStyle().
     */
    public final void applyGridLayout() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (gridView != null && gridLayoutInfo != null) {
            if (!isLandscape) {
                gridView.setColumnWidth(gridLayoutInfo.getHeight());
                gridView.setNumColumns(gridLayoutInfo.getWidth());
            } else {
                gridView.setColumnWidth(gridLayoutInfo.getStyle());
                gridView.setNumColumns(gridLayoutInfo.getStyle());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses only while flinging; when scrolling stops, the loader resumes and
        // the adapter redraws its items.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume();
                adapter.notifyDataSetChanged();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                ImageLoader.getInstance().resume();
                break;
            default:
                // SCROLL_STATE_FLING=2
                ImageLoader.getInstance().pause();
        }
    }

    @Override
    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * setSelectedCount
     *
     * @param count int
     */
    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    /**
     * Refreshes the metrics, sets equal horizontal and vertical spacing from getGravity(), then
     * reapplies the columns. The spacing step needs gridView, but fetching the metrics does not.
     */
    public final void setupGridSpacing() {
        gridLayoutInfo = UiUtil.getDialogSize(getActivity());
        if (gridView != null && gridLayoutInfo != null) {
            gridView.setHorizontalSpacing(gridLayoutInfo.getGravity());
            gridView.setVerticalSpacing(gridLayoutInfo.getGravity());
        }
        applyGridLayout();
    }

    @Override
    public void onItemClick(View view) {
        // The clicked view's tag must be an Integer adapter position; any other tag is ignored.
        if (view == null || !(view.getTag() instanceof Integer)) {
            return;
        }

        int pos = (Integer) view.getTag();
        selectionChanged = true;
        adapter.toggleSelection(pos);
    }

    public final void showData(List<MediaItem> items) {
        // The adapter is attached to contentView on every call, before the items are set; then the
        // content replaces the progress view.
        contentView.setAdapter(adapter);

        adapter.setItems(items);
        contentView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemCheck(View view) {
        // Uses the same position tag as onItemClick, but opens the item in a viewer instead of
        // toggling it.
        if (view == null || !(view.getTag() instanceof Integer)) {
            return;
        }

        int pos = (Integer) view.getTag();

        openItem(pos);
    }

    public boolean isSelectionChanged() {
        return selectionChanged;
    }

    /**
     * Nothing to show: the progress goes and no list takes its place.
     */
    public final void showEmptyView() {
        progressLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    public final void setMenuEnabled(boolean enabled) {
        selectAllBox.setEnabled(enabled);
    }

    public final void showProgress() {
        // Hides the content while loading; showData or showEmptyView hides the progress again.
        progressLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * 异步加载数据任务
     */
    public static class DataLoadTask extends AsyncTask<ModuleNode, String, ModuleNode> {
        public WeakReference<MediaLeafSelectFragment> fragmentRef;

        public DataLoadTask(MediaLeafSelectFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public ModuleNode doInBackground(ModuleNode... nodes) {
            Logger2.info(TAG, "DataLoadTask doInBackground begin");
            MediaLeafSelectFragment page = fragmentRef.get();
            if (page == null) {
                return null;
            }

            Context ctx = BackupAppManager.getInstance().getApplication();
            if (ctx == null) {
                Logger2.error(TAG, "context is null");
                return null;
            }

            // Only the first node passed to execute is read.
            ModuleNode node = nodes[0];
            MediaCacheReader reader = new MediaCacheReader(ctx.getApplicationContext(), node.getDataSource(), false);
            ArrayList<MediaItem> datas = reader.loadItems(node);
            // All items take one checked state: checked if the node has any checked entry, e.g. 1
            // of 10 checked marks all 10 loaded items checked, while 0 leaves them all unchecked.
            boolean isSelected = node.getCheckedCount() > 0;
            for (MediaItem item : datas) {
                item.setChecked(isSelected);
            }
            reader.close();

            Logger2.infoValue(TAG, "DataLoadTask doInBackground end, ", datas.size());

            // Attaching the items to the node lets a later loadData that finds this node with
            // items show them without starting a new task.
            node.setSubModules(datas);

            return node;
        }

        @Override
        public void onPostExecute(ModuleNode data) {
            // Runs on the main thread; a null result from doInBackground reaches applyLoadedData,
            // which ignores it.
            MediaLeafSelectFragment page = fragmentRef.get();
            if (page == null) {
                return;
            }

            page.applyLoadedData(data);
        }
    }

    /**
     * Copies the adapter's selection onto each item, skipping null items, so the items themselves
     * carry the user's choices.
     */
    public final void syncItemSelection() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ModuleItem item = adapter.getItem(i);
            if (item == null) {
                continue;
            }
            if (adapter.isSelected(i)) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }

    /**
     * Applies only to the grid and only when isEmui50 holds. The bottom padding becomes 6 dp in
     * landscape and 54 dp in portrait, and the other three sides are kept.
     */
    public final void adjustBottomPadding(boolean isLandscape) {
        if (gridView == null) {
            return;
        }
        if (WidgetBuilder.isEmui50()) {
            if (isLandscape) {
                gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(),
                        UiUtil.dpToPx(BackupAppManager.getInstance().getApplication(), 6.0F));
            } else {
                gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(),
                        UiUtil.dpToPx(BackupAppManager.getInstance().getApplication(),
                                54.0F));
            }
        }
    }

    /**
     * Ignores isLandscape; a BaseActivity that reports network support gets entry type 3, and any
     * other activity is left alone.
     */
    private void updateToolbarMode(boolean isLandscape, Activity activity) {
        if (!(activity instanceof BaseActivity)) {
            return;
        }

        BaseActivity baseActivity = (BaseActivity) activity;
        if (baseActivity.checkSupportNetwork()) {
            baseActivity.setEntryType(3);
        }
    }

    private void refreshMenu() {
        Logger2.info(TAG, " refreshMenu ");
        activity.invalidateOptionsMenu();
    }

    /**
     * 新建实例
     *
     * @param moduleType 模块类型
     * @param docType 文档类型
     * @param action 功能类型
     * @param dirPath 所在模块目录
     * @return 实例
     */
    public static MediaLeafSelectFragment newInstanceWithDocType(int moduleType, int docType, int action,
        String dirPath)
    {
        // Also stores key_doc_type and key_action, but readArguments reads only the module type
        // and directory.
        Bundle args = new Bundle();
        args.putInt("key_module_type", moduleType);
        args.putInt("key_doc_type", docType);
        args.putInt("key_action", action);
        args.putString("key_dir_path", dirPath);

        MediaLeafSelectFragment fragment = new MediaLeafSelectFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /*
     * 新建实例
     *
     * @param moduleType 模块类型
     * @param action 功能类型
     * @param dirPath 所在模块目录
     * @return 实例
     */
    public static MediaLeafSelectFragment newInstance(int moduleType, int action, String dirPath) {
        // Same as newInstanceWithDocType, without the doc type.
        Bundle args = new Bundle();
        args.putInt("key_module_type", moduleType);
        args.putInt("key_action", action);
        args.putString("key_dir_path", dirPath);

        MediaLeafSelectFragment fragment = new MediaLeafSelectFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void loadData() {
        // Progress is shown first. If MediaModuleWorker has no node for moduleType and dirPath,
        // the method returns and the progress view stays on screen.
        showProgress();

        ModuleNode node = leafManager.findModule(moduleType, dirPath);
        if (node == null) {
            return;
        }

        // Items already attached to the node are shown synchronously; otherwise a DataLoadTask
        // loads them.
        if (node.getSubModules() != null) {
            applyLoadedData(node);
        } else {
            DataLoadTask task = new DataLoadTask(this);
            task.execute(node);
        }
    }

    public final void applyLoadedData(ModuleNode node) {
        if (node == null) {
            return;
        }

        List<MediaItem> items = node.getSubModules();
        // With missing or empty items, the empty view is shown and the menu is not refreshed.
        if (items == null || items.isEmpty()) {
            showEmptyView();
            return;
        }

        showData(items);
        // Rebuilds the options menu once items are on screen.
        refreshMenu();
    }

    public final void openItem(int pos) {
        // Opens the item at pos in an external viewer through ACTION_VIEW, with a MIME type chosen
        // by moduleType.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Flag 16 is added only when BackupUtils.shouldAddHwFlags holds and the platform is
        // Android O or later.
        if (BackupUtils.shouldAddHwFlags(this.getActivity())) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                IntentExEx.addHwFlags(intent, 16);
            }
        }

        String type = MediaSwitch.getMimeType(moduleType);
        MediaItem item = adapter.getItem(pos);
        // Nothing opens when the position has no item or the item has no file path.
        if (item == null || item.getFilePath() == null) {
            return;
        }

        // From Android N, the file is shared as a FileProvider content URI with read permission
        // granted to the receiver; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(activity.getBaseContext(),
                    "com.brarodor.android.clone.fileProvider", new File(item.getFilePath()));
            intent.setDataAndType(uri, type);
        } else {
            Uri uri = Uri.fromFile(new File(item.getFilePath()));
            intent.setDataAndType(uri, type);
        }
        // Started through startActivitySafely, with TAG passed along.
        SafeActivityUtils.startActivitySafely(getActivity(), intent, TAG);
    }

    @Override
    public void onItemSelectedChange(int count) {
        Logger2.debugValues(TAG, "onItemSelectedChange count= ", count);

        if (subtitleView == null) {
            return;
        }

        setSelectedCount(count);
        allSelected = (count == adapter.getCount());
        selectAllBox.setChecked(allSelected);

        // On Android P or later, the count goes through updateSelectedCount and the subtitle stays
        // hidden. Earlier versions show the formatted count in the subtitle only when it is above
        // zero: e.g. 3 shows it, while 0 hides it.
        if (UiUtil.isAndroidPOrLater()) {
            subtitleView.setVisibility(View.GONE);
            updateSelectedCount(count);
        } else {
            titleView.setText(getResources().getString(StringResources.has_been_selected));
            if (count > 0) {
                subtitleView.setText(FormatUtils.formatNumber(count));
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }
}
