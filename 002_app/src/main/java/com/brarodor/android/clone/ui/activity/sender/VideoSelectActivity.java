/*
 * Lists the device's videos with checkboxes and stores the user's choice in AppInfoManager instead
 * of returning it in the intent. initData takes the cached video list if it is non-empty and marks
 * the items whose paths match previously selected videos. Otherwise it starts a MediaScanTask on a
 * new thread with the handler, leaving items empty and the loading layout showing. ListAdapter
 * draws rows through getCount and getView, and taps toggle a SelectionSet kept index-aligned with
 * items. The done menu saves the selected items with result code 1702.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.brarodor.android.clone.logic.CloneLogicUtils;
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
import app.image.ImageLoader;

import java.util.ArrayList;

public class VideoSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ListAdapter.AdapterCallback {

    private ListView listView;
    ListAdapter adapter;
    TextView errorText;
    LinearLayout loadingLayout;
    private HwCustomMenuItem backupMenu;
    private HwCustomMenuItem doneMenu;
    private ActionBarHelper actionBar;
    private TextView numberText;
    private View actionBarView;
    private HwMenuLayout menuLayout;
    private SelectionSet<AppListItem> selection = null;
    ArrayList<AppListItem> items;
    /**
     * True once items holds a cached video list; initContentView uses it to decide whether the
     * loading layout starts visible.
     */
    boolean loaded = false;
    ImageLoader imageCache;

    /**
     * Passed both to the background MediaScanTask and to BackupManager in initListeners.
     */
    Handler handler = new VideoSelectHandler(this);

    @Override
    protected void initContentView() {
        setContentView(R.layout.select_list_activity);
        actionBarView = findViewById(R.id.actionbar);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new ListAdapter(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        if (loaded) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        errorText = (TextView) findViewById(R.id.error_text);
        errorText.setVisibility(View.GONE);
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
        actionBar = new ActionBarHelper(actionBarView, this, false);
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_number_title, null);

        TextView title = (TextView) view.findViewById(R.id.action_bar_title);
        numberText = (TextView) view.findViewById(R.id.action_bar_number);
        title.setTextColor(Color.BLACK);
        numberText.setTextColor(Color.BLACK);
        actionBar.setStartIcon(true, getResources().getDrawable(R.drawable.cancel_selector), this);
        actionBar.setEndIcon(false, getResources().getDrawable(R.drawable.done_selector), this);
        title.setText(R.string.select_video);
        actionBar.setCustomView(view);
        actionBar.setTitleColor(R.color.title_text_color);
    }

    private void updateNumber() {
        int size = selection.getSelectedCount();
        if (size < 1) {
            numberText.setVisibility(View.GONE);
        } else {
            numberText.setVisibility(View.VISIBLE);
            numberText.setText("" + size);
        }
    }

    @Override
    protected void initData() {
        imageCache = ImageLoader.getInstance();
        selection = new SelectionSet<>();
        items = AppInfoManager.getInstance().getVideoItems();
        // A null list and an empty list both count as not loaded; items then becomes an empty
        // list, so getCount returns 0 while the scan runs.
        if (items != null && items.size() != 0) {
            loaded = true;
            initSelection();
        } else {
            loaded = false;
            items = new ArrayList<>();
            // No cached videos yet: scan in the background, results arrive via the handler
            new Thread(new MediaScanTask(110, handler)).start();
        }
    }

    /**
     * Restores earlier choices by path, not by index, so the marks do not depend on the order of
     * the saved list. Example: saved paths a and c against items a, b, c add true, false, true. It
     * adds to the selection without clearing it first.
     */
    final void initSelection() {
        ArrayList<AppListItem> itemList = AppInfoManager.getInstance().getSelectedVideoItems();
        if (itemList != null && itemList.size() > 0) {
            // Paths are gathered first; contains on an ArrayList is a linear scan, so each video
            // costs one pass over the saved paths.
            ArrayList<String> itemsPath = new ArrayList<>();
            int size = itemList.size();
            for (int i = 0; i < size; i++) {
                MediaFileItem item = (MediaFileItem) itemList.get(i);
                itemsPath.add(item.getPath());
            }

            for (int i = 0; i < items.size(); i++) {
                MediaFileItem fileItem = (MediaFileItem) items.get(i);
                if (itemsPath.contains(fileItem.getPath())) {
                    selection.addItem(true, fileItem);
                } else {
                    selection.addItem(false, fileItem);
                }
            }
        } else {
            // With no saved selection every video starts unselected, with one entry per item so
            // indexes line up.
            for (int i = 0; i < items.size(); i++) {
                selection.addItem(false, items.get(i));
            }
        }
    }

    @Override
    protected void initListeners() {
        menuLayout.setVisibility(View.VISIBLE);
        backupMenu.setOnClickListener(this);
        doneMenu.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        updateSelectAllButton();
        updateNumber();
        BackupManager.getInstance().registerHandler(handler, this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    static class VideoViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView details;
        public CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaFileItem fileItem = (MediaFileItem) items.get(position);
        View view = convertView;
        VideoViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // stored in the tag for later binds.
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.video_list_item, null);
            holder = new VideoViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.module_icon);
            holder.checkBox = (CheckBox) view.findViewById(R.id.module_cbox);
            holder.title = (TextView) view.findViewById(R.id.module_name);
            holder.details = (TextView) view.findViewById(R.id.module_details);
            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) view.getTag();
        }

        holder.title.setText(fileItem.getName());
        // Tags are reset on every bind because a recycled row may have shown another position
        // before.
        holder.icon.setTag(Integer.valueOf(position));
        // Items of type 4 are looked up by their file path, all others by their path
        String key = "";
        if (fileItem.type == 105) {
            key = fileItem.getPath();
        } else if (fileItem.type == 4) {
            key = fileItem.getFilePath();
        } else {
            key = fileItem.getPath();
        }
        Bitmap pic = imageCache.getBitmap(key, true);

        // A recycled bitmap cannot be drawn, so it counts as a miss: the placeholder is shown and
        // CloneLogicUtils.loadThumbnail is asked to fill the icon for this position.
        if (pic != null && !pic.isRecycled()) {
            holder.icon.setImageBitmap(pic);
        } else {
            holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_picture));
            CloneLogicUtils.loadThumbnail(holder.icon, fileItem, position);
        }
        // The second text line shows the file size as formatted by SizeFormatter.
        holder.details.setText(SizeFormatter.format(fileItem.size));
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setChecked(selection.isSelected(position));
        // A non-clickable checkbox leaves the tap to the list, so onItemClick is the one place
        // that toggles selection.
        holder.checkBox.setClickable(false);
        return view;
    }

    @Override

    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Flips the state and updates only the tapped row's checkbox; unlike the picture grid
        // there is no color filter to change.
        selection.setSelected(position, !selection.isSelected(position));
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.module_cbox);
        checkBox.setChecked(selection.isSelected(position));
        updateSelectAllButton();
        updateNumber();
    }

    private void updateSelectAllButton() {
        // select_null shows only when the count reaches items.size() and is not zero, so an empty
        // list during a scan keeps select_all; with 3 videos, 3 selected gives select_null.
        if (selection.getSelectedCount() >= items.size() && selection.getSelectedCount() != 0) {
            backupMenu.setText(getString(R.string.select_null));
        } else {
            backupMenu.setText(getString(R.string.select_all));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_icon:
                // Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED
                // and the stored selection in AppInfoManager stays as it was.
                finish();
                break;
            case R.id.backup_menu:
                // With 0 items, 0 < 0 is false, so deselectAll runs over nothing; a full list is
                // cleared and any other count selects all.
                if (selection.getSelectedCount() < items.size()) {
                    selectAll();
                } else {
                    deselectAll();
                }
                adapter.notifyDataSetChanged();
                updateNumber();
                break;
            case R.id.done_menu:
                submitSelection();
                finish();
                break;
            default:
                break;
        }
    }

    private void submitSelection() {
        // The choice is stored in AppInfoManager, which initSelection matches by path next time;
        // the intent sent back with code 1702 carries no selection data.
        ArrayList<AppListItem> itemList = selection.getSelectedItems();
        AppInfoManager.getInstance().setSelectedVideoItems(itemList);
        setResult(1702, getIntent());
    }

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
