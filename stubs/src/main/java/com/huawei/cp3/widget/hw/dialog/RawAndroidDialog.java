package com.huawei.cp3.widget.hw.dialog;

/**
 * Stand-in for the cp3 widget kit's plain-Android dialog of the EMUI 3.0.5 style. This kit
 * builds only HwDialogCustom dialogs, so no dialog is of this kind; the padding setting is kept
 * for such a dialog.
 */
public class RawAndroidDialog {
    private static int paddingForEmui305 = -1;

    public static void setPaddingForEmui305(int padding) {
        paddingForEmui305 = padding;
    }

    public static int getPaddingForEmui305() {
        return paddingForEmui305;
    }
}
