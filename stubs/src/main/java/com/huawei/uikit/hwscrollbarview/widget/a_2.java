package com.huawei.uikit.hwscrollbarview.widget;

import android.widget.AbsListView;

/**
 * Stand-in for the UI kit's scrollbar helper under its shipped short name; hands on to
 * HwScrollbarHelper.
 */
public class a_2 {
    public static boolean g(AbsListView listView, HwScrollbarView scrollbarView) {
        return HwScrollbarHelper.bindListView(listView, scrollbarView);
    }
}
