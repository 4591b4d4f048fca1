package com.huawei.hwid.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the account SDK's toasts and message dialogs.
 */
public final class UiUtil {
    private UiUtil() {
    }

    public static void showToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog builder with the title, the message and an OK button that closes it.
     */
    public static AlertDialog.Builder createAlertBuilder(Context context, int titleId, String message,
            boolean cancelable) {
        return new AlertDialog.Builder(context).setTitle(titleId).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).setCancelable(cancelable);
    }
}
