/*
 * Lets the user choose pictures folder by folder. Per-picture choices live in selectedMap, keyed
 * by folder path with one Boolean per picture, and the SelectionSet only marks which folder rows
 * have at least one picture chosen. If AppInfoManager has no folders yet, initData starts a
 * MediaScanTask on a background thread that reports to handler. Otherwise releaseWakeLock marks
 * the folders and snapshots the map at once. Tapping a row's left area opens PictureSelectActivity
 * for that folder, and its result replaces that folder's list. Done flattens the map into the
 * chosen picture items and sets result 1702; cancel stores the snapshot back into AppInfoManager.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import app.image.ImageLoader;
import com.brarodor.android.clone.logic.CloneLogicUtils;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.MediaFileItem;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.logic.MediaScanTask;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.util.SelectionSet;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.brarodor.android.clone.ui.view.HwMenuLayout;
import com.brarodor.android.clone.ui.view.ListAdapter;
import com.brarodor.android.clone.ui.view.ListAdapter.AdapterCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PictureFolderSelectActivity extends BaseActivity implements
        View.OnClickListener, AdapterCallback {

    /**
     * Bitmap source queried first in getView before a thumbnail load is started.
     */
    ImageLoader imageLoader;
    private ListView listView;
    ListAdapter adapter;
    LinearLayout loadingLayout;
    TextView errorText;
    private HwMenuLayout menuLayout;
    private HwCustomMenuItem backupMenu, doneMenu;
    private ActionBarHelper actionBarHelper;
    private TextView numberText;
    private View actionBar;

    /**
     * Folder items; each MediaFileItem here exposes a path, a count and its picture children.
     */
    ArrayList<AppListItem> folders;
    /**
     * Folder path to per-picture flags, where index j refers to the folder's child j.
     */
    HashMap<String, ArrayList<Boolean>> selectedMap;
    /**
     * One mark per folder position, true when that folder has any picture selected.
     */
    SelectionSet<AppListItem> selection = null;
    /**
     * True once folders are known; initContentView uses it to show or hide the loading layout.
     */
    boolean loaded = false;
    Handler handler = new PictureFolderHandler(this);
    /**
     * Copy of selectedMap's entries taken in releaseWakeLock; it copies the map entries while the
     * Boolean lists inside are shared.
     */
    private HashMap<String,ArrayList<Boolean>> previousSelection;
    /**
     * Handles touches on each row's checkbox area, which getView tags with the row position.
     */
    View.OnTouchListener touchListener = new PictureTouchListener(this);

    /**
     * Maps every folder path to an all-false list sized by its children, e.g. a folder with 3
     * children gets [false, false, false].
     */
    private void initSelectionMap(ArrayList<AppListItem> itemList) {
        for (int i = 0, size = itemList.size(); i < size; i++) {
        	ArrayList<Boolean> boolArr = new ArrayList<Boolean>();
        	MediaFileItem file = (MediaFileItem) itemList.get(i);
            for (int j = 0; j < file.getChildren().size(); j++) {
                boolArr.add(false);
            }
            selectedMap.put(file.getPath(), boolArr);
        }
    }

    @Override
    protected void initContentView() {
        this.setContentView(R.layout.select_list_activity);
        actionBar = findViewById(R.id.actionbar);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new ListAdapter(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        errorText = (TextView) findViewById(R.id.error_text);
        // The loading layout stays visible until folders are available.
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
        actionBarHelper = new ActionBarHelper(actionBar, this, false);
        View titleRightView = LayoutInflater.from(this).inflate(
                R.layout.actionbar_number_title, null);
        TextView actionBarTitle = (TextView) titleRightView
                .findViewById(R.id.action_bar_title);
        numberText = (TextView) titleRightView
                .findViewById(R.id.action_bar_number);
        actionBarTitle.setTextColor(Color.BLACK);
        numberText.setTextColor(Color.BLACK);
		actionBarHelper.setStartIcon(true, getResources().getDrawable(
                R.drawable.cancel_selector), this);
        actionBarHelper.setEndIcon(false, getResources().getDrawable(
                R.drawable.done_selector), this);
        actionBarTitle.setText(R.string.select_picture);
        actionBarHelper.setCustomView(titleRightView);
        actionBarHelper.setTitleColor(R.color.title_text_color);
    }

    // Shows the number of selected pictures over all folders in the title
    final void acquireWakeLock() {
        int selected = 0;
        if (selectedMap != null && selectedMap.size() > 0) {
            ArrayList<Boolean> selectedList;
            // Counts true flags across all folders, e.g. [true, false] and [true, true] give 3;
            // null or empty lists add nothing.
            for (Map.Entry<String, ArrayList<Boolean>> entry :selectedMap.entrySet()) {
                   
                    selectedList = entry.getValue();
                    if (null != selectedList && selectedList.size() > 0) {
                        for (Boolean temp: selectedList) {
                            if (temp) {
                                selected++;
                            }
                        }
                    }
                }
        }

        if (selected < 1) {
            numberText.setVisibility(View.GONE);
        } else {
            numberText.setVisibility(View.VISIBLE);
            numberText.setText(String.valueOf(selected));
        }
    }

    @Override
    protected void initData() {
        imageLoader = ImageLoader.getInstance();
        selection = new SelectionSet<AppListItem>();
        folders = AppInfoManager.getInstance().getPictureFolders();
        // A null map from AppInfoManager is replaced by an empty one, so later lookups only return
        // null for individual folders.
        selectedMap = AppInfoManager.getInstance().getPictureSelectionMap();
        previousSelection = new HashMap<String, ArrayList<Boolean>>();
        if (null == selectedMap) {
            selectedMap = new HashMap<String, ArrayList<Boolean>>();
        }
        // With no folders the list starts empty and the background scan reports through handler.
        if (null == folders || folders.size() == 0) {
            loaded = false;
            folders = new ArrayList<AppListItem>();
            // Folders are not known yet, scan for them in the background
            new Thread(
                    new MediaScanTask(
                            105,
                            handler)).start();
        } else {
            loaded = true;
            // Folders are already known, so the marks and the snapshot can be built immediately.
            releaseWakeLock();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 1702 carries the folder path under "folder_path" and that folder's flag list
        // under the path itself. The list replaces the folder's entry, and the row is marked if
        // the list holds any true.
        if (resultCode == 1702) {
            String folderName = (String) data.getExtra("folder_path");
            ArrayList<Boolean> returnedList = (ArrayList<Boolean>) data.getExtra(folderName);
            selectedMap.put(folderName, returnedList);
            for (int i = 0; i < folders.size(); i++) {
                if (((MediaFileItem) folders.get(i)).getPath().equals(folderName)) {
                    selection.setSelected(i, null != returnedList && returnedList.contains(true));
                }
            }
            updateSelectAllButton();
            acquireWakeLock();
        }else if (resultCode == 2117) {
            // Result 2117 is passed up with the launching intent and this screen closes too.
            setResult(2117, getIntent());
            finish();
        }
        // Redraws every row so the changed folder shows its new "selected / total" text.
        adapter.notifyDataSetChanged();
    }

    // Remembers the current selection and marks folders with at least one selected picture
    final void releaseWakeLock() {
        for (int i = 0; i < folders.size(); i++) {
        	MediaFileItem file = (MediaFileItem) folders.get(i);
        	ArrayList<Boolean> temp = selectedMap.get(file.getPath());
        	// Records the folder's current list in the snapshot before marking the row.
        	previousSelection.put(file.getPath(), temp);
            boolean containsTrue = false;
            if (null != temp) {
                for (Boolean t: temp) {
                    if (t) {
                        containsTrue = true;
                        break;
                    }
                }
            }
            // A list such as [false, true] marks the folder selected; a null list leaves it
            // unselected.
            if (containsTrue) {
                selection.addItem(true, folders.get(i));
            } else {
                selection.addItem(false, folders.get(i));
            }
        }
    }

    @Override
    protected void initListeners() {
        // No item click listener is set because rows report as disabled; the clickable child views
        // in getView handle input.
        menuLayout.setVisibility(View.VISIBLE);
        backupMenu.setOnClickListener(this);
        doneMenu.setOnClickListener(this);
        updateSelectAllButton();
        acquireWakeLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so scan results and backup messages reach this screen when it
        // returns to the front.
        BackupManager.getInstance().registerHandler(handler, this);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaFileItem item = (MediaFileItem) folders.get(position);
        PictureFolderViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.picture_list_item, null);
            holder = new PictureFolderViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.module_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.module_cbox);
            holder.name = (TextView) convertView.findViewById(R.id.module_name);
            holder.details = (TextView) convertView.findViewById(R.id.module_details);
            holder.cboxLayout = (LinearLayout) convertView.findViewById(R.id.cbox_layout);
            holder.leftDetailLayout = (LinearLayout) convertView.findViewById(R.id.left_detail_layout);
            convertView.setTag(holder);
        }else{
            holder = (PictureFolderViewHolder)convertView.getTag();
        }
        // Counts the selected pictures of this folder from its flag list.
        ArrayList<Boolean> selectedList = selectedMap.get(item.getPath());
        int selectedCount = 0;
        if (null != selectedList) {
            for (Boolean b: selectedList) {
                if (b) {
                    selectedCount++;
                }
            }
        }
        holder.name.setText(item.getName());
        holder.icon.setTag(position);
        String url;
        // Type 4 items load their thumbnail from the file path; type 105 and every other type use
        // the folder path.
        if (item.type == 105) {
            url = item.getPath();
        } else if (item.type == 4) {
            url = item.getFilePath();
        } else {
            url = item.getPath();
        }

        // Uses a cached bitmap when present and not recycled. Otherwise it shows the placeholder
        // and asks loadThumbnail to fill the icon, which is tagged with its position.
        Bitmap icon = imageLoader.getBitmap(url, true);
        if (null != icon && !icon.isRecycled()) {
            holder.icon.setImageBitmap(icon);
        } else {
            holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_picture));
            CloneLogicUtils.loadThumbnail(holder.icon, item, position);
        }
        // Details show selected over total, e.g. "2 / 10".
        holder.details.setText(selectedCount + " / " + item.count);
        // Keeps the row mark in step with the flag list each time the row is drawn.
        if (selectedCount > 0) {
            selection.setSelected(position, true);
        } else {
            selection.setSelected(position, false);
        }
        holder.cboxLayout.setTag(position);
        holder.leftDetailLayout.setTag(position);
        holder.checkBox.setChecked(selection.isSelected(position));
        // The left area opens the folder, while the checkbox area goes through touchListener.
        holder.leftDetailLayout.setOnClickListener(this);
        holder.cboxLayout.setOnTouchListener(touchListener);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports as disabled, so the ListView delivers no item clicks and only the
        // child views react.
        return false;
    }

    final void updateSelectAllButton() {
        // All folders marked gives select_null; the nonzero check keeps select_all for an empty
        // folder list.
        if (selection.getSelectedCount() >= folders.size() && selection.getSelectedCount() != 0) {
            backupMenu.setText(getString(R.string.select_null));
        } else {
            backupMenu.setText(getString(R.string.select_all));
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.left_icon:
                // Cancel hands the snapshot taken in releaseWakeLock back to AppInfoManager
                // instead of the edited map.
                AppInfoManager.getInstance().setPictureSelectionMap(previousSelection);
                finish();
                break;
            case R.id.backup_menu:
                // Selects every picture while any folder is unmarked, otherwise clears every
                // picture.
                if (selection.getSelectedCount() < folders.size()) {
                    selectAll();
                } else {
                    deselectAll();
                }
                adapter.notifyDataSetChanged();
                acquireWakeLock();
                break;
            case R.id.done_menu:
                submitSelection();
                finish();
                break;
            case R.id.left_detail_layout:
                // The row tag set in getView gives the folder index. The folder's current flags
                // travel under its path, and the child answers with result code 1702 or 2117,
                // handled in onActivityResult.
                Intent intent = new Intent(PictureFolderSelectActivity.this,
                        PictureSelectActivity.class);
                intent.putExtra("folder_position", (Integer) paramView.getTag());
                String folderPath = ((MediaFileItem) folders.get((Integer) paramView.getTag()))
                        .getPath();
                intent.putExtra(folderPath, selectedMap.get(folderPath));
                startActivityForResult(intent, 1702);
                CloneLogicUtils.onActivityStarted();
                break;
            default:
                break;
        }
    }

    private void submitSelection() {
        ArrayList<AppListItem> selectedItems = new ArrayList<AppListItem>();
        // For children [a, b, c] with flags [true, false, true], a and c are added. A folder with
        // no list adds nothing, and selected.get(j) needs a flag for every child.
        for (int i = 0; i < folders.size(); i++) {
            MediaFileItem folderItem = (MediaFileItem) folders.get(i);
            String folderName = folderItem.getPath();
            ArrayList<Boolean> selected = selectedMap.get(folderName);
            ArrayList<AppListItem> subListFiles = folderItem.getChildren();
                for (int j = 0; j < subListFiles.size(); j++) {
                    if (null != selected && selected.get(j)) {
                        selectedItems.add(subListFiles.get(j));
                    }
                }
        }

        // Stores both the per-folder flags and the flattened picture list, then returns result
        // 1702.
        AppInfoManager.getInstance().setPictureSelectionMap(selectedMap);
        AppInfoManager.getInstance().setSelectedPictures(selectedItems);
        setResult(1702, getIntent());
    }

    private void selectAll() {
        for (int i = 0; i < folders.size(); i++) {
            MediaFileItem item = (MediaFileItem)folders.get(i);
            ArrayList<Boolean> selectedList = new ArrayList<Boolean>();
            // Builds a fresh list of item.count flags, e.g. count 4 gives four true values,
            // replacing the folder's previous list.
            for(int j = 0; j < item.count; j++){
                selectedList.add(true);
            }
            selectedMap.put(((MediaFileItem)folders.get(i)).getPath(),
                    selectedList);
            selection.setSelected(i, true);
        }
        updateSelectAllButton();
    }
    private void deselectAll(){
        for (int i = 0; i < folders.size(); i++) {
            MediaFileItem item = (MediaFileItem)folders.get(i);
            ArrayList<Boolean> selectedList = new ArrayList<Boolean>();
            // Builds a fresh all-false list of item.count flags, so the snapshot's old lists are
            // left unchanged.
            for(int j = 0; j < item.count; j++){
                selectedList.add(false);
            }
            selectedMap.put(((MediaFileItem)folders.get(i)).getPath(),
                    selectedList);
            selection.setSelected(i, false);
        }
        updateSelectAllButton();
    }
    
    /**
     * Holds the row's child views; cboxLayout and leftDetailLayout carry the row position in their
     * tags for the touch and click handlers.
     */
    static class PictureFolderViewHolder{
        public ImageView icon;
        public TextView name;
        public TextView details;
        public CheckBox checkBox;
        public LinearLayout cboxLayout;
        public LinearLayout leftDetailLayout;
    }

}
