/*
 * Builds and shows a dialog with the hotspot name and password on the given context, with a single
 * button that dismisses it. showDialog closes any earlier dialog from this object before building
 * a new one. The key listener from setKeyListener is applied to the current dialog and to each
 * later one. Null values show as empty text, and nothing is shown on a null context or a finishing
 * activity.
 */
package clone.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.brarodor.android.clone.R;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.log.Logger2;
import app.resources.StringResources;

/**
 * Shows the new phone's hotspot name and password, for an old phone that cannot scan the QR code
 * and joins the hotspot by hand.
 */
public class ConnectManuallyDialog {
    private static final String TAG = "ConnectManuallyDialog";
    private final Context context;
    private final String ssid;
    private final String password;
    private HwDialogInterface dialog;
    private DialogInterface.OnKeyListener keyListener;

    public ConnectManuallyDialog(Context context, String ssid, String password) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
    }

    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        this.keyListener = listener;
        // Also updates a dialog already built, so the listener can be set before or after
        // showDialog.
        if (dialog != null) {
            dialog.setOnKeyListener(listener);
        }
    }

    public void showDialog() {
        if (context == null) {
            return;
        }
        // A finishing activity gets no new dialog, and any dialog already built is left as it is.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Logger2.warn(TAG, "activity is finishing, dialog not shown");
            return;
        }
        // Closes the dialog from an earlier call before the reference is replaced, so at most one
        // of them is showing.
        dismissDialog();
        HwDialogInterface manualDialog = WidgetBuilder.createDialog(context);
        manualDialog.setTitle(context.getString(StringResources.clone_manual_connecting_manually));
        manualDialog.setMessage(context.getString(R.string.clone_wifi_connect_password,
                ssid == null ? "" : ssid, password == null ? "" : password));
        manualDialog.setPositiveButton(context.getString(StringResources.know_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        });
        // The back key may cancel, but touches outside do not, so the details stay up until the
        // user acts.
        manualDialog.setCancelable(true);
        manualDialog.setCanceledOnTouchOutside(false);
        if (keyListener != null) {
            manualDialog.setOnKeyListener(keyListener);
        }
        this.dialog = manualDialog;
        Logger2.info(TAG, "show connect manually dialog");
        manualDialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog was built or it is already closed; the reference is kept
        // either way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
