/*
 * Builds and shows a one-button tip about mobile data on a given context, giving each dialog it
 * builds the caller's dismiss and key listeners. The two show methods differ only in whether a
 * touch outside cancels the dialog. Both return early on a null context, a finishing activity or a
 * tip already showing, so repeated calls do not stack dialogs. dismissDialog closes the tip and
 * lets the dismiss listener run; release detaches the listeners first and forgets everything, so
 * it belongs at the end of the screen.
 */
package clone.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.log.Logger2;
import app.resources.StringResources;

/**
 * Tells the user, before the hotspot is opened, that mobile data is on and is turned off while the
 * hotspot is open (WifiHotspotManager closes it and restores it afterwards). One "got it" button;
 * the caller's dismiss and key listeners decide what happens next.
 */
public class MobileDataTipDialog {
    private static final String TAG = "MobileDataTipDialog";
    private final Context context;
    private HwDialogInterface dialog;
    /**
     * Both listeners are kept so that a dialog built later gets them too.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnKeyListener keyListener;

    public MobileDataTipDialog(Context context) {
        this.context = context;
    }

    /**
     * Applies to the dialog shown next (and to one already showing).
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        this.keyListener = listener;
        if (dialog != null) {
            dialog.setOnKeyListener(listener);
        }
    }

    /**
     * The QR screen's tip: not cancelable by touching outside, so the dismiss listener runs only for
     * the button or the back key.
     */
    public void showTip() {
        show(false);
    }

    /**
     * The tip shown again when a SIM card becomes ready while the hotspot is open.
     */
    public void showDialog() {
        show(true);
    }

    private void show(boolean cancelOutside) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Logger2.warn(TAG, "activity is finishing, tip not shown");
            return;
        }
        // A tip already up is left as is, including its outside-touch setting, so showDialog
        // during showTip does not switch to outside cancel.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        HwDialogInterface tipDialog = WidgetBuilder.createDialog(context);
        tipDialog.setTitle(context.getString(StringResources.mobile_data_download_remind));
        tipDialog.setMessage(context.getString(StringResources.mobile_data_close_dialog_confirm_new));
        // The button only dismisses; what happens next is left to the dismiss listener.
        tipDialog.setPositiveButton(context.getString(StringResources.know_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        });
        // The back key cancels in both variants; only cancelOutside differs.
        tipDialog.setCancelable(true);
        tipDialog.setCanceledOnTouchOutside(cancelOutside);
        if (dismissListener != null) {
            tipDialog.setOnDismissListener(dismissListener);
        }
        if (keyListener != null) {
            tipDialog.setOnKeyListener(keyListener);
        }
        // Replaces the reference to any earlier, already closed tip, so the setters and
        // dismissDialog act on the newest one.
        this.dialog = tipDialog;
        Logger2.info(TAG, "show mobile data tip");
        tipDialog.show();
    }

    public void dismissDialog() {
        // Unlike release, this keeps the listeners attached, so the caller's dismiss listener
        // runs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the tip without running the caller's dismiss listener (the screen is going away).
     */
    public void release() {
        if (dialog != null) {
            // The listeners are detached before the dismiss, so closing the tip here triggers no
            // callback.
            dialog.setOnDismissListener(null);
            dialog.setOnKeyListener(null);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        // Cleared too, so a later show builds a tip with no listeners until new ones are set.
        dismissListener = null;
        keyListener = null;
    }
}
