package com.brarodor.android.clone.util;

import android.content.Context;

import app.backup2.DialogHelper;

/**
 * Positive answers of the settings dialogs that only acknowledge: the dialog closes.
 */
public final class DialogActionUtil {
    private DialogActionUtil() {
    }

    public static void onPositiveClick(Context context) {
        DialogHelper.dismissDialog(context);
    }
}
