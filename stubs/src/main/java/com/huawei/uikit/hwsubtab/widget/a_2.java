package com.huawei.uikit.hwsubtab.widget;

import android.view.View;

/**
 * Stand-in for the UI kit's sub tab (shipped short name): one label of a HwSubTabWidget.
 */
public class a_2 {
    final HwSubTabWidget widget;
    final CharSequence text;
    int position = -1;
    View view;
    HwSubTabWidget.TabListener listener;

    a_2(HwSubTabWidget widget, CharSequence text) {
        this.widget = widget;
        this.text = text;
    }
}
