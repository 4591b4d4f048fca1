/*
 * Shows a checklist of document files, lets the user tick some, and on Done passes the ticked ones
 * to AppInfoManager and finishes with a result. The list comes from AppInfoManager's cached
 * document items, or, if none are cached, a MediaScanTask is started on a new thread.
 * releaseWakeLock gives selection one entry per item, ticked where a saved item has the same path.
 * Row taps and the select-all button edit selection, then refresh the header counter and the
 * button label. Positions in items and selection refer to the same file.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.MediaFileItem;
import com.brarodor.android.clone.ui.logic.MediaScanTask;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.util.SelectionSet;
import com.brarodor.android.clone.ui.util.SizeFormatter;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.brarodor.android.clone.ui.view.HwMenuLayout;
import com.brarodor.android.clone.ui.view.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DocSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ListAdapter.AdapterCallback {

    private ListView listView;
    ListAdapter adapter;
    LinearLayout loadingLayout;
    TextView errorText;
    private HwMenuLayout menuLayout;
    private HwCustomMenuItem backupMenu; // 全选
    private HwCustomMenuItem doneMenu; // 完成
    private ActionBarHelper actionBarHelper;
    private TextView actionBarNumber;
    private View actionBar;

    /**
     * One entry per element of items, in the same order. Only releaseWakeLock adds entries.
     */
    private SelectionSet<AppListItem> selection = null; // 选择的数据集
    /**
     * Either the cached document list or, while scanning, an empty list. The adapter callbacks
     * index it by position.
     */
    ArrayList<AppListItem> items; // 模块数据集
    /**
     * Decides the loading layout's visibility in initContentView. initData sets it from whether
     * cached items were found.
     */
    boolean loaded = false; // 是否已加载完成
    /**
     * The same handler goes to MediaScanTask in initData and to BackupManager in initListeners.
     */
    Handler handler = new DocHandler(this);

    @Override
    protected void initContentView() {
        setContentView(R.layout.select_list_activity);

        actionBar = findViewById(R.id.actionbar);

        listView = (ListView) findViewById(R.id.list_view);
        // This activity is the adapter's callback, so the rows come from getCount and getView
        // below.
        adapter = new ListAdapter(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        errorText = (TextView) findViewById(R.id.error_text);
        errorText.setVisibility(View.GONE);
        // Uses whatever value loaded has when this method runs.
        if (loaded) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        menuLayout = (HwMenuLayout) findViewById(R.id.menu_layout);
        backupMenu = (HwCustomMenuItem) findViewById(R.id.backup_menu);
        doneMenu = (HwCustomMenuItem) findViewById(R.id.done_menu);

        listView.setAdapter(adapter);

    }

    @Override
    protected void setTranslucentStatus() {
    }

    @Override
    protected void initMenu() {
        // Both icons report clicks to this activity. actionBarNumber is kept for acquireWakeLock
        // to update.
        actionBarHelper = new ActionBarHelper(actionBar, this, false);
        View headView = LayoutInflater.from(this).inflate(
                R.layout.actionbar_number_title, null);
        TextView title = (TextView) headView
               .findViewById(R.id.action_bar_title);
        actionBarNumber = (TextView) headView
                .findViewById(R.id.action_bar_number);
        title.setTextColor(Color.BLACK);
        actionBarNumber.setTextColor(Color.BLACK);
        actionBarHelper.setStartIcon(true, getResources().getDrawable(R.drawable.cancel_selector), this);
        actionBarHelper.setEndIcon(false, getResources().getDrawable(R.drawable.done_selector), this);
        title.setText(R.string.select_doc);
        actionBarHelper.setCustomView(headView);
        actionBarHelper.setTitleColor(R.color.title_text_color);
    }

    /**
     * Hides the header counter when nothing is ticked and otherwise writes the count, so 2 ticked
     * shows "2". Requires selection and actionBarNumber to exist already.
     */
    private void acquireWakeLock() {
        int selectedCount = selection.getSelectedCount();
        if (selectedCount < 1) {
            actionBarNumber.setVisibility(View.GONE);
        } else {
            actionBarNumber.setVisibility(View.VISIBLE);
            actionBarNumber.setText("" + selectedCount);
        }
    }

    @Override
    protected void initData() {
        // Recreated on every call, so ticks return only through releaseWakeLock.
        selection = new SelectionSet<AppListItem>();
        items = AppInfoManager.getInstance().getDocItems();
        // A null or empty cache triggers a background scan with handler. Until then items and
        // selection are empty and no rows show.
        if (items == null || items.size() == 0) {
            // 模块数据未加载，需要请求
            loaded = false;
            items = new ArrayList<AppListItem>();
            // 请求模块信息
            Runnable r = new MediaScanTask(112, handler);
            new Thread(r).start();
        } else {
            loaded = true;
            // Only a cached list gets its saved ticks restored here.
            releaseWakeLock();
        }
    }

    // 按已保存的选择恢复各项的选中状态
    final void releaseWakeLock() {
        // Ticks are restored by matching paths. For example, saved /x against items /w, /x adds
        // false, true.
        List<AppListItem> items2 = AppInfoManager.getInstance().getSavedDocSelection();
        if (items2 != null && items2.size() > 0) {
            List<String> palths = new ArrayList<String>();
            for (int i = 0, count = items2.size(); i < count; i++) {
                palths.add(((MediaFileItem) items2.get(i)).getPath());
            }
            // Adds each item once, in list order, so selection indexes stay equal to list
            // positions. Every element is cast to MediaFileItem, and another subtype would throw
            // ClassCastException.
            for (int i = 0; i < items.size(); i++) {
                MediaFileItem item = (MediaFileItem) items.get(i);
                if (palths.contains(item.getPath())) {
                    selection.addItem(true, item);
                } else {
                    selection.addItem(false, item);
                }
            }
        } else {
            // No saved selection means all entries start unticked.
            for (int i = 0; i < items.size(); i++) {
                selection.addItem(false, items.get(i));
            }
        }
    }

    @Override
    protected void initListeners() {
        // Relies on initContentView, initMenu and initData having run, since menuLayout,
        // backupMenu, actionBarNumber and selection are used here.
        menuLayout.setVisibility(View.VISIBLE);
        backupMenu.setOnClickListener(this);
        doneMenu.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        updateSelectAllButton();
        acquireWakeLock();
        // 注册事件监听器
        BackupManager.getInstance().registerHandler(handler, this);
    }

    @Override
    public int getCount() {
        // Zero while items is the empty placeholder used during a scan.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MediaFileItem item = (MediaFileItem) items.get(position);
        View view;
        ViewHolder holder;
        // Recycled rows reuse their ViewHolder, so each child is rebound below.
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.default_list_item,
                    null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.module_icon);
            holder.checkBox = (CheckBox) view.findViewById(R.id.module_cbox);
            holder.title = (TextView) view.findViewById(R.id.module_name);
            holder.details = (TextView) view.findViewById(R.id.module_details);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.title.setText(item.getName());
        holder.icon.setImageDrawable(getResources().getDrawable(item.iconRes));
        holder.details.setText(SizeFormatter.format(item.size));

        // The checkbox is not clickable, so a tap goes to the row's onItemClick, which owns the
        // toggle.
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setChecked(selection.isSelected(position));
        holder.checkBox.setClickable(false);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips one position and updates just that row's checkbox, so the adapter needs no full
        // refresh.
        selection.setSelected(position,!selection.isSelected(position));
        ((CheckBox) view.findViewById(R.id.module_cbox)).setChecked(selection.isSelected(position));
        updateSelectAllButton();
        acquireWakeLock();
    }

    private void updateSelectAllButton() {
        // Shows select_null only when every item is ticked. An empty list keeps select_all because
        // of the != 0 check; for example, 5 of 5 gives select_null and 0 of 0 gives select_all.
        if (selection.getSelectedCount() >= items.size() && selection.getSelectedCount() != 0) {
            backupMenu.setText(getString(R.string.select_null));
        } else {
            backupMenu.setText(getString(R.string.select_all));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_icon:
                // 点击取消按钮，返回
                finish();
                break;
            case R.id.backup_menu:
                // 点击全选按钮
                if (selection.getSelectedCount() < items.size()) {
                    selectAll();
                } else {
                    deselectAll();
                }
                // Many rows may have changed, so the adapter must redraw them all.
                adapter.notifyDataSetChanged();
                acquireWakeLock();
                break;
            case R.id.done_menu:
                saveSelection();
                finish();
                break;
        }
    }

    private void saveSelection() {
        // 保存选择的模块信息列表，设置返回结果
        ArrayList<AppListItem> selectedList = selection.getSelectedItems();
        // Only ticked documents are passed on. The result code 1702 is returned with the starting
        // intent.
        AppInfoManager.getInstance().saveDocSelection(selectedList);
        setResult(1702, getIntent());
    }

    /**
     * Works by index and assumes selection has an entry for each item. It refreshes only the
     * label; onClick handles the list and the counter.
     */
    private void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            selection.setSelected(i, true);
        }
        updateSelectAllButton();
    }

    private void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            selection.setSelected(i, false);
        }
        updateSelectAllButton();
    }

    /**
     * Holds a row's child views in its tag so that recycled rows skip the lookups.
     */
    static class ViewHolder {
        public ImageView icon;
        public CheckBox checkBox;
        public TextView details;
        public TextView title;
    }

    /**
     * Passes every key straight to BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
