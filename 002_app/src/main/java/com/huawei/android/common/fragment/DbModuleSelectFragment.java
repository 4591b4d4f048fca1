/*
 * Lists the modules of one group, contacts for type 500 and the other modules otherwise, and lets
 * the user check rows, select or clear all, and confirm. The DataManager comes from the host
 * activity in onAttach, which runs before onCreate, so loadModuleItems can already use it in
 * onCreate. If contacts are not loaded yet, onCreateView shows a progress bar, registers
 * DbModuleLoadHandler with the DataManager and asks it to load; the handler then reloads the items
 * and shows the list. SelectionAdapter reports selection counts through onItemSelectedChange,
 * which updates the subtitle and switches the select-all control. confirmSelection copies the
 * checks into the ModuleItem objects before going back.
 */
package com.huawei.android.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.util.ResourceUtil;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.huawei.android.backup.base.widget.HwMenuLayout;
import com.huawei.android.backup.service.utils.BackupConfigUtils;
import com.huawei.android.common.adapter.SelectionAdapter;
import com.huawei.android.common.callback.FragmentHost;
import com.huawei.android.common.manager.DataManager;

import app.backup2.FormatUtils;
import app.host.CountListener;
import app.log.Logger;
import app.model.ModuleItem;

import java.lang.ref.WeakReference;

import java.util.List;
import java.util.Set;

public class DbModuleSelectFragment extends BackHandledFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, CountListener {
    /**
     * Tracks whether the last reported count equalled the module total; toggleSelectAll reads it
     * to choose between selecting all and clearing all.
     */
    protected boolean allSelected = false;

    /**
     * True until onActivityCreated reads the real value from BackupConfigUtils.
     */
    protected boolean isBackupEnabled = true;
    protected DataManager dataManager;
    /**
     * Stays null until loadModuleItems finds a DataManager; while it is null, checkDataLoaded
     * keeps the progress bar up for types other than contacts.
     */
    protected List moduleItems;
    protected int moduleType;
    protected LinearLayout progressLayout;
    protected ListView listView;
    protected SelectionAdapter adapter;
    protected HwMenuLayout menuLayout;
    protected HwCustomMenuItem selectAllButton;
    protected HwCustomMenuItem okButton;
    protected MenuItem selectAllMenuItem;
    /**
     * Created with the fragment, but registered with the DataManager only when contacts still need
     * loading.
     */
    protected Handler handler = new DbModuleLoadHandler(this);

    /**
     * The type goes in the arguments bundle, which Android keeps when it recreates the fragment.
     */
    public static DbModuleSelectFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("key_module_type", type);
        DbModuleSelectFragment fragment = new DbModuleSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setModuleItems(List items) {
        this.moduleItems = items;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without a FragmentHost host, dataManager stays null and loadModuleItems leaves
        // moduleItems null.
        if ((activity instanceof FragmentHost)) {
            setDataManager(((FragmentHost) activity).getDataManager());
        } else {
            Logger.error("DbModuleSelectFragment", "onAttach err!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isBackupEnabled = BackupConfigUtils.isBackupEnabled(HwBackupBaseApplication.getInstance());
    }

    @Override
    public String getTitle() {
        // Type 500 puts the contact label into the select_module_title format, 508 uses the "more"
        // string, and any other type gets the generic select-data title.
        switch (this.moduleType) {
            case 500:
                return String.format(getString(R.string.select_module_title),
                        new Object[] { getString(R.string.contact) });
            case 508:
                return getString(R.string.more);
        }
        return getString(R.string.select_data);
    }

    @Override
    public void onInitViews() {
        if (this.titleBar != null) {
            this.titleBar.setStartIcon(true, null, this);
        }
    }

    @Override
    public void applyTitle(String titleText) {
        if (this.titleView != null) {
            this.titleView.setText(titleText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, the fragment defaults to the contacts list.
        Bundle arg = getArguments();
        if (arg != null) {
            this.moduleType = arg.getInt("key_module_type");
        } else {
            this.moduleType = 500;
        }
        loadModuleItems();
        super.onCreate(savedInstanceState);
        // With an options menu requested, onCreateOptionsMenu runs, and it also pushes the first
        // selection count.
        setHasOptionsMenu(true);
    }

    public void loadModuleItems() {
        // Contacts come from getContactModules; every other type, including 508, reads
        // getMoreModules.
        if (this.moduleType == 500) {
            if (this.dataManager != null) {
                setModuleItems(this.dataManager.getContactModules());
            }
        } else if (this.dataManager != null) {
            setModuleItems(this.dataManager.getMoreModules());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("DbModuleSelectFragment", "onCreateView savedInstanceState=" + savedInstanceState);
        }
        int resId = ResourceUtil
                .getLayoutId(this.activity, "frag_list_select", R.layout.frag_list_select);
        View view = inflater.inflate(resId, container, false);
        this.progressLayout = ((LinearLayout) view.findViewById(R.id.search_ProgressBar));

        this.listView = ((ListView) view.findViewById(R.id.list_lv));
        // The adapter is built before checkDataLoaded because showListView attaches it to the
        // list.
        initAdapter(savedInstanceState);
        this.listView.setOnItemClickListener(this);
        checkDataLoaded();
        this.menuLayout = ((HwMenuLayout) view.findViewById(R.id.menu_layout));
        this.selectAllButton = ((HwCustomMenuItem) view.findViewById(R.id.menu_all));
        if (this.selectAllButton != null) {
            this.selectAllButton.setOnClickListener(this);
        }
        this.okButton = ((HwCustomMenuItem) view.findViewById(R.id.ok_menu));
        if (this.okButton != null) {
            this.okButton.setOnClickListener(this);
        }
        // Asks for the options menu to be rebuilt now that menuLayout exists, since
        // onCreateOptionsMenu shows menuLayout when no menu is inflated.
        this.activity.invalidateOptionsMenu();
        return view;
    }

    public void initAdapter(Bundle savedInstanceState) {
        this.adapter = new SelectionAdapter(savedInstanceState, this.activity);
        this.adapter.setListener(this);
    }

    public void checkDataLoaded() {
        if (this.moduleType == 500) {
            // Unlike loadModuleItems, this reads dataManager without a null check, so it depends
            // on a FragmentHost having supplied it in onAttach.
            if (!this.dataManager.isContactLoaded()) {
                this.progressLayout.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                this.dataManager.registerHandler(this.handler);
                this.dataManager.loadContacts();
            } else {
                showListView();
            }
        } else if (this.moduleItems != null) {
            showListView();
        } else {
            this.progressLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isLoadFinished() {
        // The list's visibility doubles as the loaded flag, since only showListView makes the list
        // visible.
        return this.listView != null && this.listView.getVisibility() == View.VISIBLE;
    }

    public void showListView() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("DbModuleSelectFragment", " showListView");
        }
        this.listView.setAdapter(this.adapter);
        // The adapter and its item list are set on every call, so the handler can call this again
        // after the items arrive.
        this.adapter.setModuleList(this.moduleItems);
        this.listView.setVisibility(View.VISIBLE);
        this.progressLayout.setVisibility(View.GONE);
    }

    public void showDeselectAllMenu() {
        if (isAdded()) {
            // With everything selected, the control offers clearing, using the deselect icon and
            // the checked flag true; the isAdded check protects getResources, which throws on a
            // detached fragment.
            ResourceUtil.updateMenuItem(this.selectAllMenuItem, this.selectAllButton, R.string.select_null,
                    getResources().getDrawable(R.drawable.menu_disall_selector), true,
                    R.color.menu_text_jalam_color);
        }
    }

    public void showSelectAllMenu() {
        if (isAdded()) {
            ResourceUtil.updateMenuItem(this.selectAllMenuItem, this.selectAllButton, R.string.select_all,
                    getResources().getDrawable(R.drawable.menu_all_selector), false,
                    R.color.menu_text_black_color);
        }
    }

    /**
     * Sums the total count of each selected row instead of counting rows: for example, two
     * selected accounts holding 120 and 30 contacts give 150. Selected ids are used directly as
     * adapter positions.
     */
    public int getSelectedCount() {
        int count = 0;
        for (Long item : (Set<Long>) this.adapter.selectedItemIds) {
            count += this.adapter.getItem(item.intValue()).getTotalCount();
        }
        return count;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Logger.isDebugEnabled()) {
            Logger.debug("DbModuleSelectFragment", "onResume");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Logger.isDebugEnabled()) {
            Logger.debug("DbModuleSelectFragment", "onDestroy");
        }
    }

    @Override
    public void onDetach() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("DbModuleSelectFragment", "onDetach");
        }
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When isEmui30 is set, select-all is an action bar menu item; otherwise the in-layout
        // menu bar is shown, provided onCreateView has already found menuLayout.
        if (this.isEmui30) {
            inflater.inflate(R.menu.menu_select_module, menu);
            this.selectAllMenuItem = menu.findItem(R.id.menu_select_all);
            this.selectAllMenuItem.setChecked(false);
        } else if (this.menuLayout != null) {
            this.menuLayout.setVisibility(View.VISIBLE);
        }
        // The menu can be built before onCreateView, so an adapter without saved state is made if
        // none exists; the count then reaches onItemSelectedChange through the listener set in
        // initAdapter.
        if (this.adapter != null) {
            this.adapter.notifySelectionCount();
        } else {
            initAdapter(null);
            this.adapter.notifySelectionCount();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_select_all) {
            toggleSelectAll();
        } else if (itemId == R.id.menu_select_ok) {
            confirmSelection();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelectedChange(int selectCount) {
        if (this.subtitleView != null) {
            // For contacts, the subtitle shows the summed contact count from getSelectedCount, not
            // the number of rows; the select-all logic below still compares selectCount with the
            // module total.
            if (this.moduleType == 500) {
                this.subtitleView.setText(FormatUtils.formatNumber(getSelectedCount()));
            } else {
                this.subtitleView.setText(FormatUtils.formatNumber(selectCount));
            }
            int totalCount = this.dataManager.getModuleCount(this.moduleType);
            // An empty module disables select-all; otherwise, for example, 3 of 3 selected
            // switches to the deselect control and 2 of 3 switches back to select-all.
            if (totalCount == 0) {
                if (this.selectAllMenuItem != null) {
                    this.selectAllMenuItem.setEnabled(false);
                }
                if (this.selectAllButton != null) {
                    this.selectAllButton.setEnabled(false);
                }
            } else if (selectCount == totalCount) {
                this.allSelected = true;
                showDeselectAllMenu();
            } else {
                this.allSelected = false;
                showSelectAllMenu();
            }
            if (selectCount > 0) {
                this.subtitleView.setVisibility(View.VISIBLE);
            } else {
                this.subtitleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The title bar's start icon, icon1 or left_icon, passes the press to the activity's back
        // handling.
        if ((resId == android.R.id.icon1) || (resId == R.id.left_icon)) {
            Activity mContext = getActivity();
            if (mContext != null) {
                mContext.onBackPressed();
            }
        } else if (resId == R.id.menu_all) {
            toggleSelectAll();
        } else if (resId == R.id.ok_menu) {
            confirmSelection();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Disabled rows ignore clicks; the position serves as the selection id, as in
        // getSelectedCount.
        if (this.adapter.isEnabled(position)) {
            boolean isChecked = this.adapter.isSelected((long) position);
            this.adapter.setSelected(position, !isChecked);
            this.adapter.notifySelectionCount();
        }
    }

    private void toggleSelectAll() {
        if (!this.allSelected) {
            this.adapter.selectAll();
        } else {
            this.adapter.deselectAll();
        }
    }

    private void confirmSelection() {
        // Walks every row, not only the selected ones, so each unchecked item loses its checked
        // flag and gets a selected size of 0, while each checked item gets its full total size.
        int itemCount = this.adapter.getCount();
        for (int index = 0; index < itemCount; index++) {
            ModuleItem item = this.adapter.getItem(index);
            if (this.adapter.isSelected((long) index)) {
                if (item != null) {
                    item.setChecked(true);
                    item.setSelectedSize(item.getTotalSize());
                }
            } else if (item != null) {
                item.setChecked(false);
                item.setSelectedSize(0L);
            }
        }
        if (this.activity != null) {
            // Leaves through the activity's back handling, which pops this list.
            this.activity.onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false so the host does the popping itself; the subtitle is hidden first.
        if (this.subtitleView != null) {
            this.subtitleView.setVisibility(View.GONE);
        }
        this.dataManager.resetSelection();
        return false;
    }

    /**
     * Shows the contact accounts once the data manager has them. Holds the fragment weakly, so a
     * late answer does not keep a closed list alive.
     */
    private static class DbModuleLoadHandler extends Handler {
        private final WeakReference<DbModuleSelectFragment> fragmentRef;

        DbModuleLoadHandler(DbModuleSelectFragment fragment) {
            this.fragmentRef = new WeakReference<DbModuleSelectFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            DbModuleSelectFragment fragment = fragmentRef.get();
            // Acts only on MSG_CONTACTS_LOADED for a fragment that is still added, because
            // showListView needs the views made in onCreateView.
            if (fragment != null && msg.what == DataManager.MSG_CONTACTS_LOADED && fragment.isAdded()) {
                fragment.loadModuleItems();
                fragment.showListView();
            }
        }
    }
}
