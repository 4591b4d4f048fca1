package com.huawei.android.common.callback;

/**
 * The screen hosting media selection tabs, told each tab's checked count.
 */
public interface OnSelectChangeListener {
    /**
     * @param count checked items in the tab
     * @param tabType which tab: its backup state
     */
    void onSelectChanged(int count, int tabType);
}
