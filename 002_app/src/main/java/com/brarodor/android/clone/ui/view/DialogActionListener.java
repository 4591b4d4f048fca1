/*
 * One callback per dialog button, each given the dialog that was shown.
 */
package com.brarodor.android.clone.ui.view;

import android.app.Dialog;

/**
 * Told which button of a confirmation dialog was pressed; the dialog is handed over so the
 * listener can close it.
 */
public interface DialogActionListener {
    void onConfirm(Dialog dialog);

    void onCancel(Dialog dialog);
}
