/*
 * Implemented by each tab; the host calls onSelected when it switches to that tab.
 */
package com.huawei.android.common.callback;

/**
 * Told when its tab becomes the selected one.
 */
public interface TabCallback {
    void onSelected();
}
