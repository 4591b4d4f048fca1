package com.huawei.android.common.callback;

/**
 * Told by a selection list how many of its items are checked after each change.
 */
public interface ItemSelectListener {
    void onItemSelectedChange(int checkedCount);
}
