package com.huawei.uikit.hwalphaindexerlistview.widget;

import android.widget.AbsListView;

/**
 * Stand-in for the UI kit's index bar helper under its shipped short name: q attaches the bar to
 * the list, so that touching a letter moves the list.
 */
public class a_2 {
    private final AbsListView listView;
    private final HwAlphaIndexerListView indexerView;

    public a_2(AbsListView listView, HwAlphaIndexerListView indexerView) {
        this.listView = listView;
        this.indexerView = indexerView;
    }

    public void q() {
        if (indexerView != null) {
            indexerView.setListViewAttachTo(listView);
        }
    }
}
