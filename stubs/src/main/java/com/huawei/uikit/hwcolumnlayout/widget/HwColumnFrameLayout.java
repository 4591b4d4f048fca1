package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the UI kit's column FrameLayout: a FrameLayout.
 */
public class HwColumnFrameLayout extends FrameLayout {
    public HwColumnFrameLayout(Context context) {
        super(context);
    }

    public HwColumnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
