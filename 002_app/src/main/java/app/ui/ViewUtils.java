/*
 * Holds static helpers for Android views. They group text into blocks of four characters separated
 * by spaces, strip spaces from input, finish an activity when its left or system icon is tapped,
 * and do null-tolerant view lookups with an unchecked cast. They also inflate the clone agreement
 * dialog view and check whether an error code is one of four fixed values.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.log.Logger2;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.util2.TabletResolver;

public abstract class ViewUtils {
    /**
     * Removes every space, then inserts one after each fourth character except the last. For
     * example, "1234567890" becomes "1234 5678 90", and "12345678" becomes "1234 5678" with no
     * trailing space.
     */
    public static String formatWithSpaces(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String compact = text.replaceAll(" ", "");
        if (TextUtils.isEmpty(compact)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int i = 1;
        while (i <= compact.length()) {
            if (i % 4 == 0 && i != compact.length()) {
                sb.append(compact.charAt(i - 1) + " ");
            } else {
                sb.append(compact.charAt(i - 1));
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Finishes the activity when the clicked view's id is either the system "icon1" id or
     * ResourceIds.left_icon. Any other id is only logged.
     */
    public static void handleLeftIconClick(View view, Activity activity, String tag) {
        if (view == null || activity == null || tag == null) {
            Logger2.info(tag, "view or activity or tag is null");
            return;
        }
        int id = view.getId();
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") || id == ResourceIds.left_icon) {
            Logger2.info(tag, "onclick left_icon");
            activity.finish();
            return;
        }
        Logger2.debug(tag, "onClick could not find id");
    }

    /**
     * The cast is unchecked, so asking for the wrong view type raises ClassCastException at the
     * call site. A null activity, or an id not found, gives null.
     */
    public static <T extends View> T findActivityView(Activity activity, int id) {
        if (activity != null) {
            return (T) activity.findViewById(id);
        }
        return null;
    }

    public static <T extends View> T findChildView(View view, int id) {
        if (view != null) {
            return (T) view.findViewById(id);
        }
        return null;
    }

    /**
     * Returns null for a null view; the caller picks the LayoutParams subtype through the
     * unchecked cast.
     */
    public static <T extends ViewGroup.LayoutParams> T getLayoutParamsOf(View view) {
        if (view != null) {
            return (T) view.getLayoutParams();
        }
        return null;
    }

    /**
     * Inflates the dialog layout with no parent and fills its message with the app name, using the
     * resource id chosen by TabletResolver. The movement method lets links in that message respond
     * to taps.
     */
    public static View createCloneAgreementView(Context context) {
        if (context == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(LayoutIds.clone_agreement_dialog_view, null);
        TextView textView = (TextView) findChildView(view, ResourceIds.dialog_message);
        UiUtil.disableDefaultFocusHighlight(textView);
        textView.setText(context.getString(StringResources.clone_operation_permission, new Object[]{context.getString(TabletResolver.getTabletResId(StringResources.phone_clone_app_name))}));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    /**
     * Strips only the plain space character, so tabs and other whitespace are kept.
     */
    public static String getTextNoSpaces(EditText editText) {
        return editText.getText().toString().replaceAll(" ", "");
    }

    /**
     * True only for 500, 501, 506 and 515.
     */
    public static boolean isRecoverableErrorCode(int errorCode) {
        return errorCode == 500 || errorCode == 501 || errorCode == 506 || errorCode == 515;
    }
}
