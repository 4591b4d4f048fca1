/*
 * Every fragment reaches the same DataManager through this, so their checks stay in step; type
 * chooses the list to open.
 */
package com.huawei.android.common.callback;

import com.huawei.android.common.manager.DataManager;

/**
 * The local backup selection screen as its fragments see it: the shared selection data, and the
 * detail list of a module opened over the grid.
 */
public interface FragmentHost {
    DataManager getDataManager();

    void openListFragment(int type);
}
