/*
 * Lets the user pick which additional data modules to send, from the item list held by
 * AppInfoManager. initData builds that list and the disabled positions, which are modules the
 * receiver's capacity info does not list or whose count is below one. It also restores the last
 * submitted choice by item name. initListeners reads selection and items, so it depends on
 * initData having run first. ListAdapter calls back into getCount, getView and isEnabled, while
 * row taps and the bottom menu change the shared SelectionSet and refresh the select-all label and
 * the title count. Done writes the selected items back to AppInfoManager and sets result 1702; the
 * cancel icon only finishes.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.res.ColorStateList;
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
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.MediaFileItem;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.logic.SelectScreenHandler;
import com.brarodor.android.clone.ui.util.SelectionSet;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.brarodor.android.clone.ui.view.HwMenuLayout;
import com.brarodor.android.clone.ui.view.ListAdapter;
import com.brarodor.android.clone.ui.view.ListAdapter.AdapterCallback;

import java.util.ArrayList;
import java.util.List;

public class OtherSelectActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterCallback {
    private ListView listView;
    private ListAdapter adapter;
    private LinearLayout loadingLayout;
    private HwMenuLayout menuLayout;
    private HwCustomMenuItem backupMenu, doneMenu;
    private ActionBarHelper actionBarHelper;
    private TextView numberText;
    private View actionBar;

    /**
     * Rows of the list in display order; getView, initDisabledPositions and initSelectionState
     * cast each entry to MediaFileItem.
     */
    private ArrayList<AppListItem> items;
    /**
     * Indices into items that cannot be selected, filled once in initDisabledPositions and checked
     * by getView, isEnabled, onItemClick and the select-all logic.
     */
    private ArrayList<Integer> disabledPositions;
    private SelectionSet<AppListItem> selection = null;
    /**
     * Module keys whose item count is written into the row details.
     */
    private List<String> defaultModules;
    /**
     * Module keys the receiver supports; if no capacity info is available it stays the empty list
     * from initData, so every item is disabled.
     */
    ArrayList<String> supportModules;

    /**
     * Registered with BackupManager in initListeners.
     */
    Handler handler = new SelectScreenHandler<>(this);

    /**
     * Caches a row's child views together with the name and details colours as first inflated, so
     * a recycled row that was greyed out can get its default colours back.
     */
    static class OtherSelectViewHolder{
        public ImageView icon;
        public TextView name;
        public TextView details;
        public TextView warms;
        public CheckBox checkBox;
        public ColorStateList nameColors;
        public ColorStateList detailsColors;
    }
    

    @Override
    protected void initContentView() {
        this.setContentView(R.layout.select_list_activity);
        actionBar = findViewById(R.id.actionbar);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new ListAdapter(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        // This screen never shows the loading layout because initData reads its items
        // synchronously.
        loadingLayout.setVisibility(View.GONE);
        menuLayout = (HwMenuLayout) findViewById(R.id.menu_layout);
        backupMenu = (HwCustomMenuItem) findViewById(R.id.backup_menu);
        doneMenu = (HwCustomMenuItem) findViewById(R.id.done_menu);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setTranslucentStatus() {

    };

    @Override
    protected void initMenu() {
        actionBarHelper = new ActionBarHelper(actionBar, this, false);
        // Custom title view holding the title and the selected-count text; numberText is kept so
        // acquireWakeLock can update it later.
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
        actionBarTitle.setText(R.string.more);
        actionBarHelper.setCustomView(titleRightView);
        actionBarHelper.setTitleColor(R.color.title_text_color);
    }

    /**
     * Writes the selected count into the title and hides the text at zero, e.g. two selected shows
     * "2".
     */
    private void acquireWakeLock() {
        int selected = selection.getSelectedCount();

        if (selected < 1) {
            numberText.setVisibility(View.GONE);
        } else {
            numberText.setVisibility(View.VISIBLE);
            numberText.setText(selected + "");
        }
    }

    @Override
    protected void initData() {
        disabledPositions = new ArrayList<Integer>();
        supportModules = new ArrayList<String>();
        // Fills defaultModules, which getView reads for every enabled row.
        releaseWakeLock();
        selection = new SelectionSet<AppListItem>();
        items = AppInfoManager.getInstance().getOtherItems();
        // A null or empty list becomes an empty list, so getCount and the loops below never see
        // null.
        if (null == items || items.size() == 0) {
            items = new ArrayList<AppListItem>();
        }
        initDisabledPositions();
        initSelectionState();
    }

    // Modules whose item count is shown in the list
    private void releaseWakeLock() {
        defaultModules = new ArrayList<String>();
        defaultModules.add("alarm");
        defaultModules.add("calendar");
        defaultModules.add("notepad");
        defaultModules.add("Memo");
    }

    // Items that are not supported by the receiver or have no data cannot be selected
    private void initDisabledPositions() {
        CloneProtDataDefine.CapacityInfo info = AppInfoManager.getInstance().getCapacityInfo();
        if(info != null) supportModules = info.supportModule;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            // A key missing from supportModules disables the row, and so does a supported key with
            // count 0; getView later picks the message from the same key check.
            MediaFileItem item = (MediaFileItem) items.get(i);
            if (!supportModules.contains(item.key)) {
                disabledPositions.add(i);
            } else if(item.count < 1){
                disabledPositions.add(i);
            }
        }
    }

    /**
     * Restores the previous choice by matching item names; with no previous choice every item is
     * added unselected. Items are added in list order so that the position-based SelectionSet
     * calls line up with indices in items.
     */
    private void initSelectionState() {
        ArrayList<AppListItem> lastItems = AppInfoManager.getInstance().getSelectedOtherItems();
        if (null == lastItems || lastItems.size() <= 0) {
            for (int i = 0; i < items.size(); i++) {
                selection.addItem(false, items.get(i));
            }
        } else {
            // Collects the previously chosen names so each current item can be looked up by name.
            ArrayList<String> strLastItems = new ArrayList<String>();
            for (int i = 0, len = lastItems.size(); i < len; i++) {
                strLastItems.add(((MediaFileItem) lastItems.get(i)).name);
            }

            MediaFileItem item;
            for (int i = 0; i < items.size(); i++) {
                item = (MediaFileItem) items.get(i);
                if (strLastItems.contains(item.name)) {
                    selection.addItem(true, item);
                } else {
                    selection.addItem(false, item);
                }
            }
        }
    }

    @Override
    protected void initListeners() {
        menuLayout.setVisibility(View.VISIBLE);
        backupMenu.setOnClickListener(this);
        doneMenu.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The label and count must reflect the restored selection before the first tap.
        updateSelectAllButton();
        acquireWakeLock();
        BackupManager.getInstance().registerHandler(handler, OtherSelectActivity.this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Reuses convertView when given and reads its holder from the tag; otherwise it inflates a row
     * and stores a new holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaFileItem item = (MediaFileItem) items.get(position);
        OtherSelectViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.default_list_item, null);
            holder = new OtherSelectViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.module_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.module_cbox);
            holder.name = (TextView) convertView.findViewById(R.id.module_name);
            holder.details = (TextView) convertView.findViewById(R.id.module_details);
            holder.warms = (TextView) convertView.findViewById(R.id.module_warms);
            holder.nameColors = holder.name.getTextColors();
            holder.detailsColors = holder.details.getTextColors();
            convertView.setTag(holder);
        }else{
            holder = (OtherSelectViewHolder)convertView.getTag();
        }
        
        holder.name.setText(item.name);
        holder.icon.setImageDrawable(getResources().getDrawable(item.iconRes));
        holder.checkBox.setTag(position);
        // Hidden first because a recycled row may still show the clock tip.
        holder.warms.setVisibility(View.GONE);

        // Disabled rows are greyed out, and the details explain why: a supported key means no
        // data, any other key means not supported.
        if (disabledPositions.contains(position)) {
            holder.checkBox.setEnabled(false);
            holder.details.setVisibility(View.VISIBLE);
            holder.name.setTextColor(0xff888888);
            holder.details.setTextColor(0xff888888);
            if(supportModules.contains(item.key)){
                holder.details.setText(R.string.data_null_msg);
            }else{
                holder.details.setText(R.string.noSupport_msg);
            }
        } else {
            holder.checkBox.setEnabled(true);
            // Restores the colours saved at inflation, undoing any grey left on a recycled row.
            holder.name.setTextColor(holder.nameColors);
            holder.details.setTextColor(holder.detailsColors);
            if (defaultModules.contains(item.key)){
                holder.details.setVisibility(View.VISIBLE);
                holder.details.setText(""+item.count);
                
                // Within the count-showing modules, only the clock row also gets a red tip line.
                if(item.name.equals(getString(R.string.clock))){
                	holder.warms.setText(getString(R.string.other_top_tips));
                	holder.warms.setTextColor(getResources().getColor(R.color.waring_red));
                	holder.warms.setVisibility(View.VISIBLE);
                }
            }else if(item.name.equals(getString(R.string.weather))
            		|| item.name.equals(getString(R.string.manager_settings))
            		|| item.name.equals(getString(R.string.home))){
            	holder.details.setText(getString(R.string.other_top_tips));
            	holder.details.setTextColor(getResources().getColor(R.color.waring_red));
            	holder.details.setVisibility(View.VISIBLE);
            }else{
                holder.details.setVisibility(View.GONE);
            }
            // Only enabled rows set the checkbox from the selection.
            holder.checkBox.setChecked(selection.isSelected(position));
        }
        // The checkbox ignores taps so they reach the row and onItemClick, which keeps selection
        // as the single source of state.
        holder.checkBox.setClickable(false);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled rows do not deliver item clicks from the ListView.
        return !disabledPositions.contains(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (!disabledPositions.contains(position)) {
            selection.setSelected(position, !selection.isSelected(position));
            // Updates only the tapped row's checkbox instead of redrawing the whole list.
            CheckBox checkBox = (CheckBox) view
                    .findViewById(R.id.module_cbox);
            checkBox.setChecked(selection.isSelected(position));
            updateSelectAllButton();
            acquireWakeLock();
        }
    }

    /**
     * With 6 items, 2 of them disabled, and 4 selected, the label becomes select_null. The nonzero
     * check keeps select_all when every item is disabled.
     */
    private void updateSelectAllButton() {
        if (selection.getSelectedCount() >= items.size() - disabledPositions.size()
                && selection.getSelectedCount() != 0) {
            backupMenu.setText(getString(R.string.select_null));
        } else {
            backupMenu.setText(getString(R.string.select_all));
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.backup_menu:
                // Selects all selectable rows while fewer than all are selected, otherwise clears
                // every row.
                if(selection.getSelectedCount() < items.size()-disabledPositions.size()){
                    selectAll();
                }else{
                    deselectAll();
                }
                // Redraws every row because selectAll and deselectAll change the selection without
                // touching the checkboxes.
                adapter.notifyDataSetChanged();
                acquireWakeLock();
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
        // Stores the selected items for the sender and returns the launching intent with result
        // code 1702.
        ArrayList<AppListItem> tempList = selection.getSelectedItems();
        AppInfoManager.getInstance().setSelectedOtherItems(tempList);
        setResult(1702, getIntent());
    }

    private void selectAll(){
        for(int i = 0; i < items.size(); i++){
            // Disabled positions are skipped, so the selected count can reach the selectable total
            // but not the full size.
            if(!disabledPositions.contains(i)){
                selection.setSelected(i, true);
            }
        }
        updateSelectAllButton();
    }
    private void deselectAll(){
        for(int i = 0; i < items.size(); i++){
            selection.setSelected(i, false);
        }
        updateSelectAllButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only passes the key event on to BaseActivity.
        return super.onKeyDown(keyCode, event);
    }
}
