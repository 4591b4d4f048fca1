/*
 * The dialog calls that WidgetBuilder's dialogs answer; HwDialogCustom takes most of them from
 * AlertDialog and Dialog.
 */
package com.huawei.cp3.widget.widgetinterfce.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Stand-in for the cp3 widget kit's dialog interface: the dialog calls that the app makes.
 */
public interface HwDialogInterface extends DialogInterface {
    void show();

    boolean isShowing();

    Button getButton(int whichButton);

    Window getWindow();

    <T extends View> T findViewById(int id);

    void setTitle(CharSequence title);

    void setTitle(int titleId);

    void setMessage(CharSequence message);

    void setMessage(int messageId);

    void setCustomContentView(View view);

    void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setNeutralButton(int textId, DialogInterface.OnClickListener listener);

    void setCancelable(boolean cancelable);

    void setCanceledOnTouchOutside(boolean cancel);

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void setOnKeyListener(DialogInterface.OnKeyListener listener);

    void setOnCancelListener(DialogInterface.OnCancelListener listener);

    /** With true, a button click runs its listener and leaves the dialog showing. */
    void setShowingOnClick(boolean showingOnClick);
}
