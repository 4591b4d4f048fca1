package com.huawei.android.fsm;

/**
 * Stand-in for the device maker's fold-screen manager. This system has no foldable screen, so the
 * display mode is 0 (unknown); 1 full, 2 main and 3 sub screen are never reported.
 */
public class HwFoldScreenManagerEx {
    public static int getDisplayMode() {
        return 0;
    }
}
