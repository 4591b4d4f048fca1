package com.huawei.android.common.callback;

/**
 * What a selection screen asks of its list fragment: the title, a reload, the selection count
 * and the back key.
 */
public interface FragmentCallbacks {
    String getTitleText();

    void setTitleText(String titleText);

    void requestData();

    void onSelectionChanged(int selectCount);

    /**
     * @return true when the fragment consumed the back key
     */
    boolean onBackPressed();
}
