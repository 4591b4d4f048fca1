package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.log.Logger2;

import app.ui.UiUtil;

/**
 * AlertDialog that can hide the navigation bar when started and logs, rather than throws, a failed
 * dismiss.
 */
public class HideNavigationAlertDialog extends AlertDialog {
    public boolean hideNavigation = false;

    public HideNavigationAlertDialog(Context context) {
        super(context);
    }

    /**
     * Set the text and click listener of the negative button of this dialog. <br>
     * Note: If {@code text} or {@code onClickListener} is null, this method will do
     * nothing.
     *
     * @param text            The text of the negative button
     * @param onClickListener The click listener of the negative button
     */
    public void setNegativeButton(String text, final DialogInterface.OnClickListener onClickListener) {
        if (text != null && onClickListener != null) {
            // -2 is DialogInterface.BUTTON_NEGATIVE.
            setButton(-2, text, onClickListener);
        }
    }
    /**Set the text and click listener of the positive button of this dialog.

    Note: If {@code text} or {@code onClickListener} is null, this method will do nothing.

    @param text The text of the positive button

    @param onClickListener The click listener of the positive button*/
    public void setPositiveButton(String text, final DialogInterface.OnClickListener onClickListener) {
        if (text != null && onClickListener != null) {
            // -1 is DialogInterface.BUTTON_POSITIVE.
            setButton(-1, text, onClickListener);
        }
    }

    public void onFlagChanged(int flagChangedTo) {
        // Only the value 1 enables hiding. No value turns it back off.
        if (flagChangedTo == 1) {
            setHideNavigation(true);
        }
    }

    public void setHideNavigation(boolean hideNavigation) {
        this.hideNavigation = hideNavigation;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger2.error("HideNavigationAlertDialog", "dismiss fail.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read in onStart, so setHideNavigation must be called before show() to take effect.
        if (hideNavigation) {
            UiUtil.hideNavigationBar(getWindow());
        }
    }
}
