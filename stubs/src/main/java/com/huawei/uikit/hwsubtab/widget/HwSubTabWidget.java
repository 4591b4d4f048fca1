package com.huawei.uikit.hwsubtab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UI kit's sub tab row: tab labels side by side, one of them selected.
 */
public class HwSubTabWidget extends LinearLayout {
    private final List<a_2> tabs = new ArrayList<>();
    private int selected = -1;

    public HwSubTabWidget(Context context) {
        super(context);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A new tab with the given label, not yet in the row. */
    public a_2 V(CharSequence text) {
        return new a_2(this, text);
    }

    public int getSelectedSubTabPostion() {
        return selected;
    }

    void addTab(a_2 tab, boolean select) {
        tab.position = tabs.size();
        tabs.add(tab);
        TextView label = new TextView(getContext());
        label.setText(tab.text);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tabs.indexOf(tab));
            }
        });
        tab.view = label;
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (select || selected < 0) {
            selectTab(tab.position);
        }
    }

    void selectTab(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        selected = position;
        for (a_2 tab : tabs) {
            tab.view.setSelected(tab.position == position);
        }
        a_2 tab = tabs.get(position);
        if (tab.listener != null) {
            tab.listener.onTabSelected(position);
        }
    }

    /** Told when a tab is selected. */
    interface TabListener {
        void onTabSelected(int position);
    }
}
