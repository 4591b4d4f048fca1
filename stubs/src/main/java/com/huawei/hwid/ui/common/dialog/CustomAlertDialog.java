package com.huawei.hwid.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the account SDK's dialog: a plain AlertDialog.
 */
public class CustomAlertDialog extends AlertDialog {
    public CustomAlertDialog(Context context) {
        super(context);
    }
}
