/*
 * Keeps one lazily created instance that shows the install-reminder dialog through DialogHelper
 * and tracks whether it is showing. Both public show methods check the activity and listener, set
 * the flag, and wrap the caller's listener in StateListener, which clears the flag on any button
 * or dismissal; showInstallDialog also dims the window first. PHONE_TYPE_IOS gets a text dialog.
 * Other types get a custom layout whose QR image is filled later: a worker thread fetches the
 * address and posts the drawing to the main handler. reset drops queued draws and the instance, so
 * the next getInstance starts fresh.
 */
package clone.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brarodor.android.clone.R;

import app.backup2.DialogHelper;
import app.log.Logger2;
import app.resources.StringResources;
import app.util2.GrsUtil;
import app.util2.TabletResolver;
import qrcode.QrCodeGenerator;

/**
 * The "install Phone Clone on the old phone" dialog of the new phone. For an Android old phone it
 * shows a QR code of the app's download page; for an iPhone it says where to get the app. Button
 * clicks reach the caller's DialogActionListener with request code 535.
 */
public final class InstallCloneDialog {
    /** Request code the callers' onButtonClick handles. */
    public static final int DIALOG_CODE = 535;

    private static final String TAG = "InstallCloneDialog";
    /**
     * The phone type value that selects the text-only variant; every other value gets the QR
     * layout.
     */
    private static final int PHONE_TYPE_IOS = 3;
    /**
     * Edge length of the QR bitmap in dp, converted to pixels in loadQrCode.
     */
    private static final float QR_SIZE_DP = 180.0f;
    /**
     * Guarded by the class lock in getInstance and reset.
     */
    private static InstallCloneDialog instance;

    /**
     * Bound to the main looper so that QR drawing runs on the UI thread; its queue is what reset
     * clears.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only through synchronized methods: true while a dialog is shown, false after
     * StateListener, reset or a refused showDialog.
     */
    private boolean dialogShowing;

    private InstallCloneDialog() {
    }

    /**
     * The instance holds no context; the same object serves every caller until reset.
     */
    public static synchronized InstallCloneDialog getInstance(Context context) {
        if (instance == null) {
            instance = new InstallCloneDialog();
        }
        return instance;
    }

    /**
     * Called when the clone starts: forgets the showing state and any pending QR update.
     */
    public static synchronized void reset() {
        if (instance != null) {
            // Removing all callbacks drops QR draws already queued on the main thread, so those
            // never touch a view from before the reset.
            instance.mainHandler.removeCallbacksAndMessages(null);
            instance.dialogShowing = false;
            instance = null;
        }
    }

    public synchronized void setDialogShowing(boolean showing) {
        this.dialogShowing = showing;
    }

    /**
     * From the old-phone type choice: the window is dimmed behind the dialog (the caller restores
     * it on 535); positive = continue with the connection, negative = cancel.
     */
    public void showInstallDialog(Activity activity, int phoneType, DialogHelper.DialogActionListener listener) {
        if (!canShow(activity, listener)) {
            return;
        }
        // 0.3 dims the activity's own window; StateListener restores 1.0 on dismissal, and on a
        // button click the caller restores it.
        setWindowAlpha(activity, 0.3f);
        show(activity, phoneType, listener, activity.getString(StringResources.btn_ok),
                activity.getString(StringResources.cancel));
    }

    /**
     * From the QR screen's "no Phone Clone on the old phone" link: information only, one button.
     */
    public void showDialog(Activity activity, int phoneType, DialogHelper.DialogActionListener listener) {
        if (!canShow(activity, listener)) {
            // Also clears the flag here, since no dialog will be shown.
            setDialogShowing(false);
            return;
        }
        show(activity, phoneType, listener, activity.getString(StringResources.know_btn), null);
    }

    private boolean canShow(Activity activity, DialogHelper.DialogActionListener listener) {
        if (activity == null || listener == null || activity.isFinishing()) {
            Logger2.warn(TAG, "install dialog not shown");
            return false;
        }
        return true;
    }

    private void show(final Activity activity, int phoneType, DialogHelper.DialogActionListener listener,
            String positiveText, String negativeText) {
        Logger2.info(TAG, "show install dialog, phone type ", phoneType);
        // Set before the dialog is built, so the flag is already true while the QR address is
        // still loading.
        setDialogShowing(true);
        // Every branch below gets this wrapper instead of the caller's listener, so the flag is
        // cleared before the caller is told.
        DialogHelper.DialogActionListener stateListener = new StateListener(activity, listener);
        String title = activity.getString(StringResources.install_reminder);
        if (phoneType == PHONE_TYPE_IOS) {
            String message = activity.getString(TabletResolver.resolveStringId(StringResources.clone_download_ios_dialog));
            DialogHelper.showMessageDialogWithText(activity, title, message, positiveText, negativeText,
                    stateListener, DIALOG_CODE, true, false);
            return;
        }
        // Inflated without a parent, then handed to DialogHelper as the dialog's content.
        View view = LayoutInflater.from(activity).inflate(R.layout.code_agreement_dialog, null);
        ImageView qrView = (ImageView) view.findViewById(R.id.iv_code_download);
        DialogHelper.showCustomMessageDialog(activity, title, view, positiveText, negativeText,
                stateListener, DIALOG_CODE, true, false);
        // The QR load starts only after the dialog is requested, and only when the layout has the
        // image view.
        if (qrView != null) {
            loadQrCode(activity, qrView);
        }
    }

    /**
     * The download address may come from the route service, which can take up to about two
     * seconds, so it is read off the main thread and drawn when it arrives.
     */
    private void loadQrCode(Activity activity, final ImageView qrView) {
        final Context appContext = activity.getApplicationContext();
        // dp to pixels, rounded to nearest: at density 2.75, 180 × 2.75 + 0.5 = 495.5, truncated
        // to 495.
        final int size = (int) (QR_SIZE_DP * activity.getResources().getDisplayMetrics().density + 0.5f);
        // A new named thread per call; it is neither joined nor cancelled, so its result is posted
        // whenever the address arrives.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = GrsUtil.getWapUrl(appContext);
                // With a null or empty address the image view keeps whatever the layout gives it.
                if (TextUtils.isEmpty(url)) {
                    Logger2.warn(TAG, "no download url");
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread and writes a square bitmap of size pixels
                        // straight into the captured view.
                        new QrCodeGenerator().generate(url, null, size, size, qrView);
                    }
                });
            }
        }, "InstallCloneQr");
        thread.start();
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        // Without a window there is nothing to dim or restore.
        if (activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // alpha is the whole window's opacity, from 0 fully transparent to 1 opaque.
        attributes.alpha = alpha;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Clears the showing state on any button or dismissal, then hands the event on.
     */
    private final class StateListener implements DialogHelper.DialogActionListener {
        private final Activity activity;
        private final DialogHelper.DialogActionListener target;

        StateListener(Activity activity, DialogHelper.DialogActionListener target) {
            this.activity = activity;
            this.target = target;
        }

        @Override
        public void onButtonClick(int opCode, View view, int buttonIndex) {
            // The flag is cleared before forwarding, so the target already sees no dialog and may
            // show another.
            setDialogShowing(false);
            target.onButtonClick(opCode, view, buttonIndex);
        }

        @Override
        public void onDialogDismiss(int opCode) {
            setDialogShowing(false);
            // Back key or outside touch: no button restores the window, so do it here.
            setWindowAlpha(activity, 1.0f);
            target.onDialogDismiss(opCode);
        }
    }
}
