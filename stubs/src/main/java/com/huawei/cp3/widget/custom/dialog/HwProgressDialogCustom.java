/*
 * A ProgressDialog that passes its custom content and buttons straight to setView and setButton.
 */
package com.huawei.cp3.widget.custom.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

/**
 * Stand-in for the cp3 widget kit's progress dialog: a real ProgressDialog (an AlertDialog with a
 * spinner and a message).
 */
public class HwProgressDialogCustom extends ProgressDialog implements HwProgressDialogInterface {
    public HwProgressDialogCustom(Context context) {
        this(context, 0);
    }

    public HwProgressDialogCustom(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setCustomContentView(View view) {
        setView(view);
    }

    @Override
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    @Override
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    @Override
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, listener);
    }
}
