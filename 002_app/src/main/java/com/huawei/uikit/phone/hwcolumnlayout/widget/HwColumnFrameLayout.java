package com.huawei.uikit.phone.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Phone variant of the column FrameLayout.
 */
public class HwColumnFrameLayout extends com.huawei.uikit.hwcolumnlayout.widget.HwColumnFrameLayout {
    /**
     * Construction method.
     *
     * @param context context object
     * @param attrs attribute set
     */
    public HwColumnFrameLayout(Context context, AttributeSet attrs) {
        // All layout behavior comes from the base class; this two-argument constructor is what XML
        // inflation calls.
        super(context, attrs);
    }
}
