/*
 * Shows one media module's items for backup selection and reports count changes to the host.
 * initFields sets itemManager before the superclass setup, so loadData can ask the shared
 * MediaSelectionCache for the list of moduleType and backupState. A null list shows progress, and
 * onDataLoaded later fills the view or shows the empty view. Each selection change stores the
 * count, tells the host listener along with backupState and syncs the select-all box, and
 * onConfirmClick writes the selection back and leaves through the host's back action.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.android.common.callback.OnSelectChangeListener;
import com.huawei.android.common.fragment.MediaLeafSelectFragment;
import com.huawei.android.common.data.MediaSelectionCache;

import app.log.Logger;
import app.model.MediaItem;

import org.slf4j.LogUtil;

import java.util.List;

public class BackupMediaLeafSelectFragment extends MediaLeafSelectFragment {
    /**
     * Read from key_backup_state in readArguments and passed with every count change to the host
     * listener.
     */
    protected int backupState;

    protected int checkedCount;

    protected MediaSelectionCache itemManager;

    protected OnSelectChangeListener countCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not an OnSelectChangeListener is only logged, and count changes then reach no
        // one.
        if (activity instanceof OnSelectChangeListener) {
            countCallback = (OnSelectChangeListener) activity;
        } else {
            if (LogUtil.isWarnLogEnable()) {
                Logger.error("MediaLeafSelectFragment", " activity must implement OnSelectChangeListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Logger.isDebugEnabled()) {
            Logger.debug("MediaLeafSelectFragment", "onResume");
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // getInt gives 0 when the key is absent.
        backupState = bundle.getInt("key_backup_state");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Logger.isDebugEnabled()) {
            Logger.verbose("MediaLeafSelectFragment", "onActivityCreated ");
        }
    }

    @Override
    public void loadData() {
        List backupLeafList = itemManager.getDataList(moduleType, backupState);
        // null means the cache holds no list yet; an empty list counts as a loaded result and goes
        // to onDataLoaded.
        if (null == backupLeafList) {
            showProgress();
        } else {
            onDataLoaded(backupLeafList);
        }
    }

    @Override
    public void initFields() {
        // Set before super.initFields, because loadData dereferences itemManager.
        itemManager = MediaSelectionCache.getInstance();
        super.initFields();
    }

    public void onDataLoaded(List backupLeafList) {
        if (backupLeafList == null || backupLeafList.isEmpty()) {
            showEmptyView();
            setMenuEnabled(false);
        } else {
            showData((List<MediaItem>) backupLeafList);
            setMenuEnabled(true);
            // Reports the adapter's current count once, so the host and the select-all box match
            // the freshly shown list.
            onItemSelectedChange(adapter.getSelectedCount());
        }
    }

    @Override
    public void toggleSelectAll() {
        if (!allSelected) {
            adapter.selectAll();
        } else {
            adapter.deselectAll();
        }
    }

    public void onConfirmClick() {
        // Marks the selection as changed before syncing, then goes back only while a host activity
        // is set.
        selectionChanged = true;
        syncItemSelection();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public int getSelectedCount() {
        // Returns the last count given to onItemSelectedChange, not a fresh count from the
        // adapter.
        return checkedCount;
    }

    @Override
    public void onItemSelectedChange(int checkedCount) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("MediaLeafSelectFragment", "adapter checked count= " + adapter.getSelectedCount());
            Logger.debug("MediaLeafSelectFragment", "onItemSelectedChange count= " + checkedCount);
        }
        this.checkedCount = checkedCount;
        if (countCallback != null) {
            countCallback.onSelectChanged(checkedCount, backupState);
        }
        // 5 of 5 checked ticks the box and 4 of 5 clears it; 0 of 0 also counts as all selected.
        if (checkedCount == adapter.getCount()) {
            allSelected = true;
            selectAllBox.setChecked(true);
        } else {
            allSelected = false;
            selectAllBox.setChecked(false);
        }
    }

    /**
     * The view exists and can take data.
     */
    public boolean isReady() {
        return isAdded() && adapter != null && contentView != null;
    }

    /**
     * Takes the check state of the items (the other tab may have changed the shared cache) back
     * into the list.
     */
    public void reloadSelection() {
        if (adapter == null) {
            return;
        }
        // Each row's selected state is set from its item's isChecked, and a null item becomes
        // unselected.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            MediaItem item = adapter.getItem(i);
            adapter.setSelected(i, item != null && item.isChecked());
        }
        adapter.notifyDataSetChanged();
    }
}
