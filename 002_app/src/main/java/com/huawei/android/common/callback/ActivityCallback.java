/*
 * Implemented by the grid's host screen; moduleType chooses which module's detail list opens.
 */
package com.huawei.android.common.callback;

/**
 * The screen hosting the grid of data modules: it supplies the selection title and opens a
 * module's detail list.
 */
public interface ActivityCallback {
    String getSelectTitle();

    void openModuleDetail(int moduleType);
}
