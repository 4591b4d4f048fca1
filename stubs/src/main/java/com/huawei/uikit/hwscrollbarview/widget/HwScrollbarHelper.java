package com.huawei.uikit.hwscrollbarview.widget;

import android.view.ViewTreeObserver;
import android.widget.AbsListView;

/**
 * Stand-in for the UI kit's scrollbar helper: binds a scrollbar view to a list, whose own
 * scrollbar is turned off; the bar is redrawn whenever the list scrolls.
 */
public class HwScrollbarHelper {
    public static boolean bindListView(AbsListView listView, final HwScrollbarView scrollbarView) {
        if (listView == null || scrollbarView == null) {
            return false;
        }
        listView.setVerticalScrollBarEnabled(false);
        scrollbarView.bind(listView);
        listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scrollbarView.invalidate();
            }
        });
        return true;
    }
}
