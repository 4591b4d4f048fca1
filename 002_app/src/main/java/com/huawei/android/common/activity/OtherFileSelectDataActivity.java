/*
 * Lists the top-level entries of one storage root so the user can pick which to copy, and returns
 * the chosen count and estimated size to the caller. initData turns the storage type into a path
 * and a module type, and onPrepareUi needs both plus the adapter built in onInitViews. Row taps
 * and the select-all items change the adapter, which is registered as this activity's count
 * listener; onItemSelectedChange then updates the number and the menu label. Pressing OK starts a
 * loader over the checked files, and handleLoadResult caches the selection per module type and
 * finishes with the totals.
 */
package com.huawei.android.common.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.util3.StorageUtils;
import com.huawei.android.backup.base.R;
import app.ui.ViewUtils;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.huawei.android.backup.base.util.ResourceUtil;
import app.host.CountListener;
import com.huawei.android.common.adapter.FileSelectAdapter;
import com.huawei.android.common.utils.SelectionCache;
import com.huawei.android.common.model.FileItem;
import com.huawei.android.common.model.FileLoader;
import com.huawei.android.common.model.LoadResult;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.WidgetBuilder;

import app.backup2.FormatUtils;
import app.ui.UiUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OtherFileSelectDataActivity extends BaseActivity implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener, CountListener {

    /**
     * Each entry is appended to storagePath and compared by exact path equality, so only top-level
     * entries with these names are hidden.
     */
    private static final String[] skipFolders = { "/DCIM", "/CloudClone" };

    private ListView listView;

    protected TextView titleText;
    protected TextView numberText;
    protected MenuItem selectAllMenuItem;
    protected HwProgressDialogInterface progressDialog;
    protected FileSelectAdapter adapter;
    protected HwCustomMenuItem allMenuItem;
    /**
     * Tells toggleSelectAll which way to go; onItemSelectedChange resets it from the real checked
     * count.
     */
    protected boolean allSelected = false;
    protected HwCustomMenuItem okMenuItem;

    /**
     * Keys are file paths; filled from SelectionCache in onPrepareUi or from the loader result,
     * and the keys become the adapter's checked paths.
     */
    Map<String, List<String>> checkedItems = new HashMap<String, List<String>>();

    /**
     * Message what 1 means "show the progress dialog"; startLoading posts it and handleLoadResult
     * removes it.
     */
    private ActivityHandler handler = new ActivityHandler(this);;
    private int storageType;
    private String storagePath;
    private int moduleType;

    @Override
    public void onLoadFinished(Loader loader, Object resultData) {
        // The cast holds because onCreateLoader only builds a FileLoader, which yields a
        // LoadResult.
        LoadResult result = (LoadResult) resultData;
        handleLoadResult(loader, result);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_select_all) {
            toggleSelectAll();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        // Both start icons close the screen without setting a result.
        if (v.getId() == android.R.id.icon1 || v.getId() == R.id.left_icon) {
            finish();
        } else if (v.getId() == R.id.menu_all) {
            toggleSelectAll();
        } else if (v.getId() == R.id.ok_menu) {
            startLoading();
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed before the window goes away.
        dismissProgress();
        super.onDestroy();
    }

    protected void finishWithResult(int totalNum, long estimateSize) {
        Intent intentResult = new Intent();
        intentResult.putExtra("key_module_type", moduleType);
        intentResult.putExtra("key_module_total_num", totalNum);
        intentResult.putExtra("key_module_estimate_size", estimateSize);
        // Result code 30 with module type, total number and estimated size under these three extra
        // keys.
        setResult(30, intentResult);
        finish();
    }

    /**
     * OK: the checked entries are walked in the background; the progress dialog shows only when
     * that takes longer than half a second.
     */
    private void startLoading() {
        // If the loader finishes within 500 ms, handleLoadResult removes this message and no
        // dialog ever appears; initLoader reuses a loader already running under id 1.
        handler.sendEmptyMessageDelayed(1, 500L);
        getLoaderManager().initLoader(1, null, this);
    }

    /**
     * On EMUI 4 the title and count take the colour that suits the action bar's colour.
     */
    private void refreshTitleViews(TextView title, TextView number) {
        // Skipped unless the isEmui40 flag is set and both action bar views exist.
        if (!isEmui40 || title == null || number == null) {
            return;
        }
        int colorStyle = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
        title.setTextColor(UiUtil.getSuggestedTextColor(this, colorStyle));
        number.setTextColor(UiUtil.getSuggestedTextColor(this, colorStyle));
    }

    private void toggleSelectAll() {
        // The flag is flipped here, and onItemSelectedChange later sets it again from the actual
        // count.
        if (!allSelected) {
            adapter.selectAll();
            allSelected = true;
        } else {
            adapter.unselectAll();
            allSelected = false;
        }
    }

    public boolean isAllChecked(int num) {
        // With 5 rows and 5 checked this is true; with an empty list 0 equals 0, so the menu also
        // offers deselect-all.
        return num == adapter.getCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_module, menu);
        selectAllMenuItem = menu.findItem(R.id.menu_select_all);
        // Brings the label in line with the selection already restored before the menu was built.
        onItemSelectedChange(adapter.getCheckedCount());
        return true;
    }

    public void updateMenuToDeselectAll() {
        ResourceUtil.updateMenuItem(selectAllMenuItem, allMenuItem, R.string.select_null,
                getResources().getDrawable(R.drawable.menu_disall_selector), true, 0);
    }

    public void updateMenuToSelectAll() {
        ResourceUtil.updateMenuItem(selectAllMenuItem, allMenuItem, R.string.select_all,
                getResources().getDrawable(R.drawable.menu_all_selector), false, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem fileItem = adapter.getFileItem(position);
        if (fileItem != null) {
            // Toggles one row; the adapter has this activity as its select listener from
            // initAdapter.
            fileItem.setChecked(!fileItem.isChecked());
            adapter.updateItemState(fileItem);
            adapter.notifyCheckedCountChanged();
        }
    }

    @Override
    public void onItemSelectedChange(int num) {
        // Stores the count in the adapter first, then updates the title number and the select-all
        // or deselect-all label.
        adapter.updateCheckedCount(num);
        updateNumberText(num);
        if (isAllChecked(num)) {
            allSelected = true;
            updateMenuToDeselectAll();
        } else {
            allSelected = false;
            updateMenuToSelectAll();
        }
    }

    private void updateNumberText(int num) {
        // A negative count hides the number; 0 is shown as a formatted "0".
        if (num >= 0) {
            String content = FormatUtils.formatNumber(num);
            numberText.setText(content);
            numberText.setVisibility(View.VISIBLE);
        } else {
            numberText.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        // The checked files are read once, when the loader is created, so later taps do not change
        // that load.
        return new FileLoader(this, storageType, adapter.getCheckedFiles());
    }

    public void handleLoadResult(Loader<LoadResult> loader, LoadResult result) {
        // The loader's map replaces the old selection and is cached under moduleType, so reopening
        // this screen restores it in onPrepareUi.
        checkedItems = result.getSelectedMap();
        SelectionCache.getInstance().saveSelection(moduleType, checkedItems);
        // Stops a pending 500 ms message from opening a dialog after the work is done.
        handler.removeMessages(1);
        dismissProgress();
        // Destroying id 1 makes the next OK build a fresh FileLoader with the current selection
        // instead of reusing this result.
        getLoaderManager().destroyLoader(1);
        finishWithResult(result.getTotalNum(), result.getEstimateSize());
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.setFileItems((List) null);
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        // Without an action bar no custom title or number views are created.
        if (actionBar == null) {
            return;
        }

        ActionBarHelper bar = new ActionBarHelper(actionBar, this);
        View customView = LayoutInflater.from(this).inflate(
                R.layout.actionbar_number_title_nohuawei, null);
        if (null != customView) {
            titleText = (TextView) ViewUtils.findChildView(customView, R.id.action_bar_title);
            titleText.setText(getResources().getString(R.string.checked_hint));
            numberText = (TextView) ViewUtils.findChildView(customView, R.id.action_bar_number);
            numberText.setVisibility(View.GONE);
            bar.setCustomView(customView);
        }

        // On EMUI 5 the start icon gets no drawable here; otherwise the blue cancel selector is
        // used.
        if (WidgetBuilder.isEmui50()) {
            bar.setStartIcon(true, null, this);
        } else {
            bar.setStartIcon(true, getResources().getDrawable(
                    R.drawable.ic_sb_cancel_blue_selector), this);
        }
    }

    public void onResume() {
        super.onResume();
        // The title colours are worked out again on every resume.
        refreshTitleViews(titleText, numberText);
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            // Defaults to storage type 2 when the extra is absent.
            storageType = getIntent().getIntExtra("storage_type", 2);
        }

        storagePath = StorageUtils.getStoragePath(this, storageType);
        // Type 3 maps to module 516 and every other type to 511; this value keys the selection
        // cache and the result extra.
        if (storageType == 3) {
            moduleType = 516;
        } else {
            moduleType = 511;
        }
    }

    @Override
    public void onInitViews() {
        setContentView(R.layout.clone_other_file_list);
        listView = (ListView) ViewUtils.findActivityView(this, R.id.local_listview);
        View footerView = View.inflate(this,
                R.layout.cp3_frag_app_list_select_footer, null);
        // The footer is added as not selectable.
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(this);
        initAdapter();
        allMenuItem = (HwCustomMenuItem) ViewUtils.findActivityView(this, R.id.menu_all);
        if (null != allMenuItem) {
            allMenuItem.setOnClickListener(this);
        }
        okMenuItem = (HwCustomMenuItem) ViewUtils.findActivityView(this, R.id.ok_menu);
        if (null != okMenuItem) {
            okMenuItem.setOnClickListener(this);
        }
    }

    protected void initAdapter() {
        adapter = new FileSelectAdapter(this);
        adapter.setSelectListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPrepareUi() {
        // scanFiles gives null for an empty path, a missing path or a plain file; then nothing is
        // shown and no cached selection is applied.
        List<FileItem> files = scanFiles(storagePath);
        List<FileItem> needShowItem = new ArrayList<FileItem>();
        if (files == null) {
            return;
        }
        // Skip the excluded folders, empty folders and empty files
        for (FileItem fileItem : files) {
            boolean needAdd = true;
            for (String skipFolder : skipFolders) {
                String folderPath = storagePath + skipFolder;
                if (fileItem.getPath().equals(folderPath)) {
                    needAdd = false;
                    break;
                }
            }
            // A directory with a file count of 0 is dropped.
            if (fileItem.isDirectory() && fileItem.getFileCount() == 0) {
                needAdd = false;
            }
            // A zero-byte file is dropped.
            if (fileItem.isFile() && fileItem.getSize() == 0L) {
                needAdd = false;
            }
            // Also drops any entry with size 0 and count 0, even one not reported as file or
            // directory.
            if (fileItem.getSize() == 0L && fileItem.getFileCount() == 0) {
                needAdd = false;
            }
            if (needAdd) {
                needShowItem.add(fileItem);
            }
        }

        adapter.setFileItems(needShowItem);
        // Restores the paths saved by an earlier handleLoadResult for this module type.
        checkedItems = SelectionCache.getInstance().getSelection(moduleType);
        if (checkedItems != null) {
            Set<String> selectItems = checkedItems.keySet();
            adapter.setCheckedPaths(selectItems);
            onItemSelectedChange(adapter.getCheckedCount());
        }
    }

    private void showProgress(String hint) {
        progressDialog = WidgetBuilder.createProgressDialog(this);
        progressDialog.setMessage(hint);
        progressDialog.setCancelable(false);
        // The dialog is not shown on a finishing activity.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // The reference is cleared only when the dialog was showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private ArrayList<FileItem> scanFiles(String path) {
        ArrayList<FileItem> retList = null;

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // Only an existing directory is listed.
            if (!file.isFile() && file.exists()) {
                File[] files = file.listFiles();
                // An empty directory, or listFiles returning null, yields an empty list rather
                // than null, so onPrepareUi still applies the cached selection.
                if (files != null && files.length >= 1) {
                    retList = new ArrayList<FileItem>(files.length);
                    for (File f : files) {
                        retList.add(new FileItem(f));
                    }
                } else {
                    retList = new ArrayList<FileItem>(1);
                }
            }
        }

        return retList;
    }

    /**
     * Static with a weak reference, so the delayed message does not keep a destroyed activity in
     * memory.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<OtherFileSelectDataActivity> activityRef;

        public ActivityHandler(OtherFileSelectDataActivity activity) {
            activityRef = new WeakReference<OtherFileSelectDataActivity>(activity);
        }

        public void handleMessage(Message msg) {
            // Drops the message once the activity has been collected.
            if (activityRef == null || activityRef.get() == null)
                return;
            OtherFileSelectDataActivity activity = activityRef.get();
            switch (msg.what) {
                // Posted by startLoading after 500 ms.
                case 1:
                    activity.showProgress(activity
                            .getString(R.string.is_prepare_data));
                    break;
            }
        }
    }
}
