package com.huawei.cp3.widget.hw.dialog;

/**
 * Stand-in for the cp3 widget kit's plain-Android dialog of the EMUI 3.0.5 style. This kit
 * builds only HwDialogCustom dialogs, so no dialog is of this kind and the padding setting has no
 * dialog to apply to.
 */
public class RawAndroidDialog {
    public static void setPaddingForEmui305(int padding) {
    }
}
