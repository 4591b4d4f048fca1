/*
 * Builds, shows and tracks dialogs from the widget library, and routes each button click and
 * dismissal to a DialogActionListener tagged with the caller's request code. The create methods
 * first dismiss whatever dialog is tracked for the same context and store the request code in
 * shared static state. The show methods then attach buttons and listeners and hand off to
 * showDialog, which shows the dialog and stores it in the dialogs map under the context's toString
 * key. The map holds at most one dialog per context key, and dismissDialog removes that entry and
 * resets the request code. All members are static.
 */
package app.backup2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.hw.dialog.RawAndroidDialog;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.log.Logger2;
import app.resources.StringResources;
import app.ui.UiUtil;

@SuppressWarnings("deprecation")
public abstract class DialogHelper {
    // request codes whose message dialog gets a "yes" button instead of "know"
    public static final int[] codes = {1001, 101};
    /**
     * Open dialogs keyed by Context.toString(), so each context instance has one slot; a later put
     * for the same key replaces the entry without dismissing the earlier dialog.
     */
    public static Map<String, Dialog> dialogs = new HashMap<String, Dialog>();

    /**
     * Request code of the most recently created dialog. The three create methods set it, and it
     * returns to 0 only when dismissDialog actually closes a showing dialog.
     */
    public static int requestCode = 0;

    public static void dismissDialog(Context context) {
        // The weak reference is read back at once while the parameter still holds the context
        // strongly, so get() returns the same object here.
        WeakReference<Context> weakReference = new WeakReference<Context>(context);
        context = weakReference.get();
        if (context != null) {
            String key = context.toString();
            // No dialog is tracked for this context, so there is nothing to close and the request
            // code stays as it is.
            if (!dialogs.containsKey(key)) {
                return;
            }

            Dialog dialog = dialogs.get(key);
            // The entry is removed before the checks below, so a dialog that is already closed or
            // has no window is still dropped from the map.
            dialogs.remove(key);
            // Dismissing fires the dialog's dismiss listener, so a listener from
            // createDismissListener receives onDialogDismiss here as well.
            if (dialog != null && dialog.getWindow() != null && dialog.isShowing()) {
                dialog.dismiss();
                setRequestCode(0);
            }
        }
    }

    /**
     * Every button on a view-based dialog shares this listener. buttonIndex, the Android
     * DialogInterface button constant, tells which button was pressed, and the captured request
     * code and content view are passed along with it.
     */
    public static DialogInterface.OnClickListener createViewClickListener(final View view,
                                                           final DialogActionListener listener, final int requestCode) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonIndex) {
                listener.onButtonClick(requestCode, view, buttonIndex);
            }
        };
        return clickListener;
    }

    /**
     * Same as createViewClickListener but passes a null view, for message dialogs without custom
     * content.
     */
    public static DialogInterface.OnClickListener createClickListener(final DialogActionListener listener, final int requestCode) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonIndex) {
                listener.onButtonClick(requestCode, null, buttonIndex);
            }
        };
    }

    /**
     * Reports each dismissal with the captured request code, including one triggered by
     * dismissDialog.
     */
    public static DialogInterface.OnDismissListener createDismissListener(final DialogActionListener listener, final int requestCode) {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDialogDismiss(requestCode);
            }
        };
    }

    /**
     * Cancel flags and the dismiss listener are applied before show(), and the dialog is tracked
     * afterwards. context must not be null when the dialog is a Dialog, because its toString()
     * becomes the map key. Dialogs that are not Dialog instances are shown but not tracked, so
     * dismissDialog cannot close them.
     */
    public static HwDialogInterface showDialog(Context context, boolean cancelable, boolean outsideCancel,
                                                HwDialogInterface dialog, DialogInterface.OnDismissListener listener) {
        WeakReference<Context> weakReference = new WeakReference<Context>(context);
        context = weakReference.get();
        dialog.setCanceledOnTouchOutside(outsideCancel);
        dialog.setOnDismissListener(listener);
        dialog.setCancelable(cancelable);
        dialog.show();
        if (dialog instanceof Dialog) {
            dialogs.put(context.toString(), (Dialog) dialog);
        }
        return dialog;
    }

    public static HwDialogInterface createMessageDialog(Context context, String title, String message,
                                                         DialogActionListener listener, int requestCode) {
        // Returns null with no side effects when listener or context is missing, and every show
        // method that calls this then returns null without showing anything.
        if (listener == null || context == null) {
            return null;
        }

        DialogHelper.requestCode = requestCode;
        // Closes any dialog already tracked for this context, so that only one stays open per
        // context.
        dismissDialog(context);
        HwDialogInterface dialog = WidgetBuilder.createDialog(context);
        // A null or empty title leaves the dialog untitled.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }

        dialog.setMessage(message);
        return dialog;
    }

    public static HwDialogInterface showConfiguredDialog(Context contextref, String title, View viewref,
                                                         DialogActionListener listener, int requestCode, String positiveText, String negativeText,
                                                         boolean cancelable, boolean cancelOutside, boolean padded) {
        WeakReference<Context> weakReference = new WeakReference<Context>(contextref);
        Context context = weakReference.get();
        WeakReference<View> weakView = new WeakReference<View>(viewref);
        View view = weakView.get();

        HwDialogInterface mDialog;
        // padded selects the variant that clears the default content padding. Both variants return
        // null when listener is null, and then nothing is shown.
        if (padded) {
            mDialog = createPaddedCustomDialog(context, title, view, listener, requestCode);
        } else {
            mDialog = createCustomDialog(context, title, view, listener, requestCode);
        }

        if (mDialog == null) {
            return null;
        }

        // One click listener serves both buttons and carries the content view, so the listener
        // receives the view along with the button index.
        DialogInterface.OnClickListener clickListener = createViewClickListener(view, listener, requestCode);
        DialogInterface.OnDismissListener dismissListener = createDismissListener(listener, requestCode);
        // A null or empty label leaves that button off the dialog.
        if (!TextUtils.isEmpty(positiveText)) {
            mDialog.setPositiveButton(positiveText, clickListener);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            mDialog.setNegativeButton(negativeText, clickListener);
        }

        return showDialog(context, cancelable, cancelOutside, mDialog, dismissListener);
    }

    public static HwDialogInterface showViewDialog(Context context, String title, View view,
                                                   DialogActionListener listener, int requestCode, String positiveText, String negativeText,
                                                   boolean cancelable, boolean cancelOutside) {
        // Unpadded shortcut for showConfiguredDialog.
        return showConfiguredDialog(context, title, view, listener, requestCode, positiveText, negativeText, cancelable, cancelOutside, false);
    }

    /**
     * Message dialog with up to three buttons and a key listener. For each label, null omits the
     * button and an empty string uses a default resource text: btn_ok for positive, and cancel for
     * both negative and neutral. For example, positiveText "", negativeText null and neutralText
     * "Later" give a positive button with the btn_ok text and a neutral "Later" button.
     */
    public static HwDialogInterface showDialogWithKeyListener(Context contextRef, String title,
                                                              String message, DialogActionListener listener, DialogInterface.OnKeyListener keyListener,
                                                              int requestCode, String positiveText, String negativeText, String neutralText,
                                                              boolean cancelable, boolean outsideCancel) {

        WeakReference<Context> weakReference = new WeakReference<Context>(contextRef);
        Context context = weakReference.get();

        Logger2.debug("DialogUtil", "show dialog: ", message);
        HwDialogInterface dialog = createMessageDialog(context, title, message, listener, requestCode);
        if (dialog == null) {
            return null;
        }

        DialogInterface.OnClickListener clickListener = createClickListener(listener, requestCode);
        dialog.setOnKeyListener(keyListener);
        if (positiveText != null) {
            if ("".equals(positiveText)) {
                positiveText = context.getResources().getString(StringResources.btn_ok);
            }
            dialog.setPositiveButton(positiveText, clickListener);
        }
        if (negativeText != null) {
            if ("".equals(negativeText)) {
                negativeText = context.getResources().getString(StringResources.cancel);
            }
            dialog.setNegativeButton(negativeText, clickListener);
        }
        if (neutralText != null) {
            if ("".equals(neutralText)) {
                neutralText = context.getResources().getString(StringResources.cancel);
            }
            dialog.setNeutralButton(neutralText, clickListener);
        }

        DialogInterface.OnDismissListener dismissListener = createDismissListener(listener, requestCode);
        return showDialog(context, cancelable, outsideCancel, dialog, dismissListener);
    }

    /**
     * Message dialog with caller-supplied labels; unlike showDialogWithKeyListener, an empty label
     * omits the button instead of falling back to a default text.
     */
    public static HwDialogInterface showMessageDialogWithText(Context context, String title, String message,
                                                              CharSequence positiveText, CharSequence negativeText, DialogActionListener listener,
                                                              int requestCode, boolean cancelable, boolean outsideCancel) {
        WeakReference<Context> weakReference = new WeakReference<Context>(context);
        context = weakReference.get();

        Logger2.debug("DialogUtil", "showDialog: ", message);
        HwDialogInterface dialog = createMessageDialog(context, title, message, listener, requestCode);
        if (dialog == null) {
            return null;
        }

        DialogInterface.OnClickListener clickListener = createClickListener(listener, requestCode);
        DialogInterface.OnDismissListener dismissListener = createDismissListener(listener, requestCode);
        if (!TextUtils.isEmpty(positiveText)) {
            dialog.setPositiveButton(positiveText, clickListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            dialog.setNegativeButton(negativeText, clickListener);
        }

        return showDialog(context, cancelable, outsideCancel, dialog, dismissListener);
    }

    /**
     * Unpacks DialogParams into showMessageDialog, and a null params object shows nothing.
     * requestId becomes the request code, and buttonCount decides whether the single button
     * appears.
     */
    public static HwDialogInterface showDialogFromParams(DialogParams params) {
        if (params == null) {
            return null;
        }
        return showMessageDialog(
                params.getContext(),
                params.getTitle(),
                params.getMessage(),
                params.getListener(),
                params.getRequestId(),
                params.getButtonCount(),
                params.isCancelable(),
                params.isCanceledOnTouchOutside());
    }

    /**
     * Message dialog with at most one button. Any buttonCount of 1 or more adds a single positive
     * button, and 0 or less adds none. The label is the yes string when the request code is listed
     * in codes, otherwise the know_btn string. So request code 1001 with buttonCount 2 gives one
     * yes button, and request code 7 gives one know_btn button.
     */
    public static HwDialogInterface showMessageDialog(Context contextRef, String title,
                                                      String message, DialogActionListener listener, int requestCode, int buttonCount,
                                                      boolean cancelable, boolean outsideCancel) {
        WeakReference<Context> weakReference = new WeakReference<Context>(contextRef);
        Context context = weakReference.get();

        Logger2.debug("DialogUtil", "showDialog: ", message);
        HwDialogInterface dialog = createMessageDialog(context, title, message, listener, requestCode);
        if (dialog == null) {
            return null;
        }

        DialogInterface.OnClickListener clickListener = createClickListener(listener, requestCode);
        DialogInterface.OnDismissListener dismissListener = createDismissListener(listener, requestCode);
        if (buttonCount >= 1) {
            if (isYesCode(requestCode)) {
                dialog.setPositiveButton(context.getResources().getString(StringResources.yes), clickListener);
            } else {
                dialog.setPositiveButton(context.getResources().getString(StringResources.know_btn), clickListener);
            }
        }

        return showDialog(context, cancelable, outsideCancel, dialog, dismissListener);
    }

    /**
     * Same flow as showViewDialog without the padding option, but the labels are CharSequence.
     */
    public static HwDialogInterface showCustomMessageDialog(Context context, String title, View view,
                                                            CharSequence positiveText, CharSequence negativeText, DialogActionListener listener,
                                                            int requestCode, boolean cancelable, boolean outsideCancel) {
        WeakReference<Context> weakReference = new WeakReference<Context>(context);
        context = weakReference.get();
        HwDialogInterface dialog = createCustomDialog(context, title, view, listener, requestCode);
        if (dialog == null) {
            return null;
        }
        DialogInterface.OnClickListener clickListener = createViewClickListener(view, listener, requestCode);
        DialogInterface.OnDismissListener dismissListener = createDismissListener(listener, requestCode);
        if (!TextUtils.isEmpty(positiveText)) {
            dialog.setPositiveButton(positiveText, clickListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            dialog.setNegativeButton(negativeText, clickListener);
        }
        return showDialog(context, cancelable, outsideCancel, dialog, dismissListener);
    }

    /**
     * Returns null when listener is null. Otherwise it stores the request code, dismisses the
     * dialog tracked for this context, and builds a dialog whose whole content is view. Unlike
     * createMessageDialog, it does not reject a null context.
     */
    public static HwDialogInterface createCustomDialog(Context context,
                                                        String title, View view, DialogActionListener listener, int requestCode) {

        if (listener == null) {
            return null;
        }

        DialogHelper.requestCode = requestCode;
        DialogHelper.dismissDialog(context);

        HwDialogInterface dialog = WidgetBuilder.createDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }

        dialog.setCustomContentView(view);
        return dialog;
    }

    /**
     * Like createCustomDialog, but it clears the default content padding in a way that depends on
     * the concrete dialog type, and it sets the title even when it is empty.
     */
    public static HwDialogInterface createPaddedCustomDialog(Context context,
                                                              String title, View view, DialogActionListener listener, int requestCode) {

        if (listener == null) {
            return null;
        }

        DialogHelper.requestCode = requestCode;
        dismissDialog(context);

        HwDialogInterface dialog = WidgetBuilder.createDialog(context);
        dialog.setTitle(title);

        if (dialog instanceof HwDialogCustom) {
            // The default content view is fetched before it is replaced, so that its padding can
            // be cleared afterwards.
            View defaultContentView = ((HwDialogCustom) dialog).getContentView();
            dialog.setCustomContentView(view);
            if (defaultContentView != null) {
                defaultContentView.setPadding(0, 0, 0, 0);
            }
        }

        // For the raw dialog type, padding is changed through a static setter called with -1
        // instead of on a view, and then the view is attached. A dialog of neither type gets no
        // custom view.
        if (dialog instanceof RawAndroidDialog) {
            RawAndroidDialog.setPaddingForEmui305(-1);
            dialog.setCustomContentView(view);
        }
        return dialog;
    }

    /**
     * Shows a progress dialog with type as its message and tracks it the same way showDialog does.
     * It does not dismiss an existing tracked dialog first; it only replaces the map entry.
     * context must be non-null.
     */
    public static HwProgressDialogInterface showProgressDialog(Context contextRef, String type, boolean cancelable) {

        WeakReference<Context> weakReference = new WeakReference<Context>(contextRef);
        Context context = weakReference.get();

        HwProgressDialogInterface dialog = WidgetBuilder.createProgressDialog(context);
        dialog.setMessage(type);
        dialog.setCancelable(cancelable);
        dialog.show();
        if (dialog instanceof Dialog) {
            dialogs.put(context.toString(), (Dialog) dialog);
        }
        return dialog;
    }

    /**
     * Linear scan of codes; returns true when keyCode equals any entry.
     */
    public static boolean isYesCode(int keyCode) {
        boolean isYes = false;
        for (int code : codes) {
            if (keyCode == code) {
                isYes = true;
                break;
            }
        }

        return isYes;
    }

    public static int getRequestCode() {
        // Returns the request code of the latest dialog built, or 0 after dismissDialog has closed
        // it.
        int currentCode = requestCode;
        return currentCode;
    }

    public static void setRequestCode(int code) {
        requestCode = code;
    }

    /**
     * Sets the layout's height to half of UiUtil.getScreenHeight using integer division, so 1921
     * gives 960. Null arguments are ignored, and so is a view without layout params, because
     * instanceof is false for null.
     */
    public static void setHalfScreenHeight(View layout, Activity context) {
        if (layout == null || (context == null)) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.LayoutParams) {
            layoutParams.height = UiUtil.getScreenHeight(context) / 2;
            layout.setLayoutParams(layoutParams);
        }
    }

    /**
     * opCode is the request code given when the dialog was built. view is the custom content view,
     * or null for message dialogs. buttonIndex comes straight from the Android click callback.
     */
    public interface DialogActionListener {
        void onButtonClick(int opCode, View view, int buttonIndex);

        void onDialogDismiss(int opCode);
    }
}
