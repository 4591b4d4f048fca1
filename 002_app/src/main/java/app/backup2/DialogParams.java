/*
 * Mutable holder for the message-dialog settings that DialogHelper.showDialogFromParams reads;
 * each setter returns this so calls can be chained. Unset fields keep Java defaults: buttonCount 0
 * means no button, the dialog is neither cancelable nor closed by an outside touch, and title,
 * message and listener are null. A null listener makes DialogHelper show nothing.
 */
package app.backup2;

import android.content.Context;

public class DialogParams {
    public Context context;
    public String title;
    public String message;
    public int buttonCount;
    public DialogHelper.DialogActionListener listener;
    public int requestId;
    public boolean cancelable;
    public boolean canceledOnTouchOutside;

    /**
     * context and requestId are the only values the constructor takes; everything else comes
     * through the chained setters.
     */
    public DialogParams(Context context, int requestId) {
        this.context = context;
        this.requestId = requestId;
    }

    public int getButtonCount() {
        return buttonCount;
    }

    public DialogHelper.DialogActionListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public DialogParams setButtonCount(int buttonCount) {
        this.buttonCount = buttonCount;
        return this;
    }

    public DialogParams setListener(DialogHelper.DialogActionListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogParams setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogParams setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogParams setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogParams setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Style 1 is the dialog with one positive button. */
    public DialogParams setButtonStyle(int buttonStyle) {
        // The style number is stored unchanged as the button count, and showMessageDialog treats
        // any value of 1 or more as a single button.
        return setButtonCount(buttonStyle);
    }
}
