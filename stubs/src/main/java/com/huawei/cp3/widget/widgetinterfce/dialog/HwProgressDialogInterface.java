/*
 * The progress dialog calls, with text-only buttons and no cancel listener setter, unlike
 * HwDialogInterface.
 */
package com.huawei.cp3.widget.widgetinterfce.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for the cp3 widget kit's progress dialog interface: the calls that the app makes.
 */
public interface HwProgressDialogInterface extends DialogInterface {
    void show();

    boolean isShowing();

    Window getWindow();

    void setTitle(CharSequence title);

    void setMessage(CharSequence message);

    void setCustomContentView(View view);

    void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setCancelable(boolean cancelable);

    void setCanceledOnTouchOutside(boolean cancel);

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void setOnKeyListener(DialogInterface.OnKeyListener listener);
}
