package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.android.common.callback.OnSelectChangeListener;
import com.huawei.android.common.fragment.MediaLeafSelectFragment;
import com.huawei.android.common.manager.MediaLeafManager;
import com.huawei.base.common.log.Logger;

import java.util.List;

/**
 * Media item picker for backup. It reports each checked count, with backupState, to the host.
 */
public class BackupMediaLeafSelectFragment extends MediaLeafSelectFragment {
    protected int backupState;

    protected int checkedCount;

    protected MediaLeafManager itemManager;

    protected OnSelectChangeListener countCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not an OnSelectChangeListener is only logged, and count changes then reach no
        // one.
        if (activity instanceof OnSelectChangeListener) {
            countCallback = (OnSelectChangeListener) activity;
        } else {
            if (Logger.isWarnEnabled()) {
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
    public void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        // Read after super, and 0 when the key is absent.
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
        // A list cached by the shared manager is reused; null means it is not loaded yet, so a
        // load task starts.
        List backupLeafList = itemManager.getLeafList(moduleType, backupState);
        if (null == backupLeafList) {
            startLoadTask();
        } else {
            onDataLoaded(backupLeafList);
        }
    }

    @Override
    protected void initData() {
        // Set before super.initData, because loadData dereferences itemManager.
        itemManager = MediaLeafManager.getInstance();
        super.initData();
    }

    public void onDataLoaded(List backupLeafList) {
        // Null and empty are treated alike: the empty view shows and the menu is disabled.
        // Otherwise the initial checked count is pushed once.
        if (backupLeafList == null || backupLeafList.isEmpty()) {
            showEmptyView();
            setMenuEnabled(false);
        } else {
            setData(backupLeafList);
            setMenuEnabled(true);
            onItemSelectedChange(adapter.getCheckedCount());
        }
    }

    @Override
    public void onSelectAllClick() {
        if (!isAllSelected) {
            adapter.selectAll();
        } else {
            adapter.unselectAll();
        }
    }

    @Override
    public void onConfirmClick() {
        // The result is stored and sent before going back, so the host has it before this screen
        // closes.
        setSelectionResult(true);
        notifyResult();
        if (hostActivity != null) {
            hostActivity.onBackPressed();
        }
    }

    @Override
    public int getSelectedCount() {
        return checkedCount;
    }

    @Override
    public void onItemSelectedChange(int checkedCount) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("MediaLeafSelectFragment", "adapter checked count= " + adapter.getCheckedCount());
            Logger.debug("MediaLeafSelectFragment", "onItemSelectedChange count= " + checkedCount);
        }
        this.checkedCount = checkedCount;
        if (countCallback != null) {
            countCallback.onSelectChanged(checkedCount, backupState);
        }
        // An empty adapter gives 0 == 0 and shows as all selected.
        if (checkedCount == adapter.getCount()) {
            isAllSelected = true;
            showAllSelected();
        } else {
            isAllSelected = false;
            showNotAllSelected();
        }
    }
}
