package com.huawei.android.view;

import android.graphics.Rect;
import android.view.DisplayCutout;

/**
 * Stand-in for the device maker's side region of a curved display: the safe insets of the
 * display cutout.
 */
public class DisplaySideRegionEx {
    private final Rect safeInsets;

    public DisplaySideRegionEx(DisplayCutout cutout) {
        safeInsets = new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
    }

    public Rect getSafeInsets() {
        return safeInsets;
    }
}
