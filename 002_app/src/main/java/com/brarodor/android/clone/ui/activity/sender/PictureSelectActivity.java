/*
 * Lets the user tick pictures from one picture folder in a grid and hands the choice back to the
 * calling screen as a list of booleans, one per picture. initData finds the folder from the
 * "folder_position" extra and loads its children. It then seeds a SelectionSet, index for index,
 * from a boolean list that the caller passed under an extra named by the folder path. The grid's
 * ListAdapter calls back into getCount, getView and isEnabled. Taps toggle entries in the set, and
 * the done menu writes the set back as booleans with result code 1702.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.logic.CloneLogicUtils;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.MediaFileItem;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.logic.SelectScreenHandler;
import com.brarodor.android.clone.ui.util.SelectionSet;
import com.brarodor.android.clone.ui.util.SizeFormatter;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.brarodor.android.clone.ui.view.HwMenuLayout;
import com.brarodor.android.clone.ui.view.ListAdapter;
import app.image.ImageLoader;

import java.util.ArrayList;

/**
 * Serves as its own click listener for the menus and action bar, and as the callback ListAdapter
 * uses to size and draw the grid, so adapter, selection and items must stay in step by index.
 */
public class PictureSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ListAdapter.AdapterCallback {

    private GridView gridView;
    private LinearLayout loadingLayout;
    private HwCustomMenuItem backupMenu;
    private HwCustomMenuItem doneMenu;
    private ActionBarHelper actionBar;
    private TextView numberText;
    private View actionBarView;
    private HwMenuLayout menuLayout;
    private ListAdapter adapter;
    /**
     * Index i of this set matches index i of items; it stays null until initData creates it, so
     * updateNumber and the adapter callbacks rely on initData having run first.
     */
    private SelectionSet<AppListItem> selection = null;
    private ArrayList<AppListItem> items;
    /**
     * Sent back under "folder_path" and also used as the extra name under which this folder's
     * booleans travel in and out.
     */
    private String folderPath;
    ImageLoader imageCache;


    Handler handler = new SelectScreenHandler<>(this);
    /**
     * One Boolean per picture in item order: read from the launching intent, rebuilt in
     * submitSelection and returned in the result.
     */
    private ArrayList<Boolean> checkedStates;

    @Override
    protected void initContentView() {
        setContentView(R.layout.picture_grid_view_activity);
        actionBarView = findViewById(R.id.actionbar);
        gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new ListAdapter(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);
        menuLayout = (HwMenuLayout) findViewById(R.id.menu_layout);
        backupMenu = (HwCustomMenuItem) findViewById(R.id.backup_menu);
        doneMenu = (HwCustomMenuItem) findViewById(R.id.done_menu);
        // A color of 0 is fully transparent, so the grid draws no press highlight; the checkbox
        // and color filter show selection instead.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(adapter);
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
        // This activity is passed as the listener, so clicks on these icons arrive in onClick.
        actionBar.setStartIcon(true, getResources().getDrawable(R.drawable.cancel_selector), this);
        actionBar.setEndIcon(false, getResources().getDrawable(R.drawable.done_selector), this);
        title.setText(R.string.select_picture);
        actionBar.setCustomView(view);
        actionBar.setTitleColor(R.color.title_text_color);
    }

    private void updateNumber() {
        int size = selection.getSelectedCount();
        // With nothing selected the counter is hidden rather than showing 0; with 3 selected it
        // shows "3".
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
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which opens the first picture folder.
        int position = intent.getIntExtra("folder_position", 0);
        selection = new SelectionSet<AppListItem>();
        MediaFileItem folder = (MediaFileItem) AppInfoManager.getInstance().getPictureFolders().get(position);
        folderPath = folder.getPath();
        items = folder.getChildren();
        // The extra's name is the folder path itself, so each folder's states are kept apart; a
        // missing extra gives null, which is replaced by an empty list below.
        checkedStates = (ArrayList<Boolean>) intent.getSerializableExtra(folderPath);
        if (checkedStates == null) {
            checkedStates = new ArrayList<Boolean>();
        }
        initSelection();
    }

    private void initSelection() {
        // Stored states are read with checkedStates.get(i), so a non-empty list must hold at least
        // one entry per picture; extra entries are ignored. An empty list starts every picture
        // unselected.
        if (checkedStates != null && checkedStates.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                MediaFileItem item = (MediaFileItem) items.get(i);
                if (checkedStates.get(i)) {
                    selection.addItem(true, item);
                } else {
                    selection.addItem(false, item);
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                MediaFileItem item = (MediaFileItem) items.get(i);
                selection.addItem(false, item);
            }
        }

    }

    @Override
    protected void initListeners() {
        menuLayout.setVisibility(View.VISIBLE);
        backupMenu.setOnClickListener(this);
        doneMenu.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        // Runs after initData has built the selection, so the menu label and counter show restored
        // states from the start.
        updateSelectAllButton();
        updateNumber();
        BackupManager.getInstance().registerHandler(handler, this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Keeps a cell's two child views in the cell's tag so a recycled cell skips findViewById.
     */
    static class PictureViewHolder {
        public ImageView icon;
        public CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaFileItem item = (MediaFileItem) items.get(position);
        View view = convertView;
        PictureViewHolder holder;
        // A null convertView means there is no cell to reuse, so one is inflated and its holder
        // attached; otherwise the holder comes back from the tag.
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.picture_grid_view_item, null);
            holder = new PictureViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.module_icon);
            holder.checkBox = (CheckBox) view.findViewById(R.id.module_cbox);
            view.setTag(holder);
        } else {
            holder = (PictureViewHolder) view.getTag();
        }
        // Tags are reset on every bind because a recycled cell may have shown another position
        // before.
        holder.icon.setTag(Integer.valueOf(position));
        // Items of type 4 are looked up by their file path, all others by their path
        String key = "";
        if (item.type == 105) {
            key = item.getPath();
        } else if (item.type == 4) {
            key = item.getFilePath();
        } else {
            key = item.getPath();
        }
        Bitmap pic = imageCache.getBitmap(key, true);

        // A recycled bitmap cannot be drawn, so it counts as a miss: the placeholder is shown and
        // CloneLogicUtils.loadThumbnail is asked to fill the icon for this position.
        if (pic != null && !pic.isRecycled()) {
            holder.icon.setImageBitmap(pic);
        } else {
            holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_picture));
            CloneLogicUtils.loadThumbnail(holder.icon, item, position);
        }
        boolean checked = selection.isSelected(position);
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setChecked(checked);
        // Unchecked cells must clear the filter, or a recycled cell that was checked would keep
        // the filter from its earlier picture.
        if (checked) {
            SizeFormatter.applyColorFilter(holder.icon, -80);
        } else {
            holder.icon.clearColorFilter();
        }
        // A non-clickable checkbox leaves the tap to the grid, so onItemClick is the one place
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
        // Flips the state, then updates only the tapped cell instead of redrawing the grid, and
        // finally refreshes the menu label and counter.
        selection.setSelected(position, !selection.isSelected(position));
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.module_cbox);
        ImageView img = (ImageView) view.findViewById(R.id.module_icon);
        boolean checked = selection.isSelected(position);
        checkBox.setChecked(checked);
        if (checked) {
            SizeFormatter.applyColorFilter(img, -80);
        } else {
            img.clearColorFilter();
        }
        updateSelectAllButton();
        updateNumber();
    }

    private void updateSelectAllButton() {
        // Shows the select-none label only when every picture is selected; the non-zero check
        // keeps an empty folder on select-all. With 5 pictures, 5 selected gives select_null and 4
        // gives select_all.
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
                setResult(1703, null);
                finish();
                break;
            case R.id.backup_menu:
                // Selects all unless all are already selected; an empty folder gives 0 < 0, false,
                // so deselectAll runs over nothing. Every cell may change, so the whole adapter is
                // refreshed.
                if (selection.getSelectedCount() < items.size()) {
                    selectAll();
                } else {
                    deselectAll();
                }
                adapter.notifyDataSetChanged();
                updateNumber();
                break;
            case R.id.done_menu:
                // The result must be set before finish so it reaches the caller.
                submitSelection();
                finish();
                break;
            default:
                break;
        }

    }

    private void submitSelection() {

        // The list is cleared and refilled rather than replaced, and that same object is put into
        // the intent under the folder path.
        checkedStates.clear();
        int size = items == null ? 0 : items.size();
        for (int i = 0; i < size; i++) {
            checkedStates.add(Boolean.valueOf(selection.isSelected(i)));
        }
        // Reuses the launching intent, so its original extras, including "folder_position", go
        // back together with the result.
        Intent intent = getIntent();
        intent.putExtra("folder_path", folderPath);
        intent.putExtra(folderPath, checkedStates);
        setResult(1702, intent);
    }

    private void selectAll() {
        int size = items == null ? 0 : items.size();
        for (int i = 0; i < size; i++) {
            selection.setSelected(i, true);
        }
        updateSelectAllButton();

    }

    private void deselectAll() {
        int size = items == null ? 0 : items.size();
        for (int i = 0; i < size; i++) {
            selection.setSelected(i, false);
        }
        updateSelectAllButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
