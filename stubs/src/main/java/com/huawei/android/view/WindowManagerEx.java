package com.huawei.android.view;

import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Stand-in for the device maker's view.WindowManagerEx. The side-display mode hands on to the
 * display cutout mode, and the side region to the display cutout's safe insets.
 */
public class WindowManagerEx {
    public static class LayoutParamsEx extends com.huawei.android.view.LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams params) {
            super(params);
        }

        public void setDisplaySideMode(int mode) {
            params.layoutInDisplayCutoutMode = mode == 1
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }

        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            return cutout == null ? null : new DisplaySideRegionEx(cutout);
        }
    }
}
