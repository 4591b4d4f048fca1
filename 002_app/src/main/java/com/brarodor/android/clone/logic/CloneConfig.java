/*
 * The statics are shared by every connect screen: upgradeFinished is set by the cancel button, a
 * timeout, a success or a user cancel, and only resetUpgrade clears it. An instance owns at most
 * one message dialog, one progress dialog and one timer; each show closes the earlier dialog and
 * startTimer cancels the earlier timer, so they never pile up. The timer thread never touches the
 * UI: it posts onUpgradeTimeout to the handler. release closes all three at once for a screen that
 * goes away.
 */
package com.brarodor.android.clone.logic;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import app.quavalix.QuavaLixManager;
import app.ui.UiUtil;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.cloneprotocol.CloneProtNewPhoneAgent;
import com.brarodor.android.clone.cloneprotocol.CloneProtOldPhoneAgent;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Version handshake of the older clone screens. The statics tell the other phone what this app
 * supports; an instance runs the prompts of one connect screen when the two apps differ in
 * version: the user is asked to take the newer app from the other phone (or to update the other
 * phone), the copy is shown with its progress and given up after a time limit.
 */
public class CloneConfig {
    /**
     * Result codes of an app update.
     */
    public static final int UPGRADE_SUCCESS = 0;

    public static final int UPGRADE_FAILED = 1;

    public static final int UPGRADE_USER_CANCEL = 2;

    /**
     * Aliases, so a result code can be tested under either name: CANCEL_CODE is 2 and FAIL_CODE is
     * 1.
     */
    public static final int CANCEL_CODE = UPGRADE_USER_CANCEL;

    public static final int FAIL_CODE = UPGRADE_FAILED;

    /**
     * Whether this app can sync apps with the other phone.
     */
    public static boolean supportQuavaLix = QuavaLixManager.isSupportSync();

    /**
     * This app's protocol version as sent in the handshake.
     */
    public static String newProtVersion = UiUtil.getProtVersion();

    /**
     * Set once the version handshake of the current connect attempt is over.
     */
    public static boolean upgradeFinished = false;

    /**
     * Time after which an update that reports no result is given up.
     */
    private static final long UPGRADE_TIMEOUT_MS = 120000L;

    private final Context context;

    /**
     * onUpgradeTimeout runs on this handler's thread and closes dialogs and shows a toast there,
     * so it should be the UI thread's handler.
     */
    private final Handler handler;

    /**
     * Picks the agent startUpgrade uses: true takes the old-phone agent, which asks by this app's
     * package name; false takes the new-phone agent, which is called with 0.
     */
    private final boolean oldPhone;

    private HwDialogCustom dialog;

    private HwProgressDialogCustom progressDialog;

    /**
     * Null when no timeout is pending; a java.util.Timer runs its task on its own thread, which is
     * why the timeout is posted back through the handler.
     */
    private Timer timer;

    public CloneConfig(Context context, Handler handler, boolean oldPhone) {
        this.context = context;
        this.handler = handler;
        this.oldPhone = oldPhone;
    }

    /**
     * The other phone has the newer app: ask to take it over. With fromPeer false the other app is
     * newer than the first release only.
     */
    public void notifyUpgrade(boolean fromPeer) {
        // fromPeer changes only the message; both cases offer the same take-over and cancel
        // buttons.
        showDialog(fromPeer ? R.string.upgrade_notice : R.string.upgrade_notice_new, true);
    }

    /**
     * This phone has the newer app: the other phone has to take it over.
     */
    public void notifyDowngrade() {
        showAlert(0, R.string.alert_old_phone_low, true);
    }

    /**
     * A plain message dialog (title 0 shows the default title).
     */
    public void showAlert(int titleRes, int messageRes, boolean cancelable) {
        dismissDialog();
        dialog = new HwDialogCustom(context, R.style.CustomDialogTheme);
        dialog.setTitle(titleRes == 0 ? R.string.dialog_title : titleRes);
        dialog.setMessage(messageRes);
        dialog.setPositiveButton(R.string.know, null);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    private void showDialog(int messageRes, boolean askUpgrade) {
        dismissDialog();
        dialog = new HwDialogCustom(context, R.style.CustomDialogTheme);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(messageRes);
        // Not cancelable, so the user must press a button; back cannot close the dialog and leave
        // upgradeFinished unset.
        dialog.setCancelable(false);
        if (askUpgrade) {
            dialog.setPositiveButton(R.string.btn_ok, (d, which) -> startUpgrade());
            dialog.setNegativeButton(R.string.cancel, (d, which) -> {
                // Declining ends the handshake and starts the search again, so the phones can
                // connect without the update.
                upgradeFinished = true;
                restartConnection();
            });
        } else {
            dialog.setPositiveButton(R.string.know, null);
        }
        dialog.show();
    }

    /**
     * Asks the other phone for its app and waits for the copy.
     */
    private void startUpgrade() {
        if (oldPhone) {
            CloneProtOldPhoneAgent.getInstance().getApkFromAnotherClient(context.getPackageName());
        } else {
            CloneProtNewPhoneAgent.getInstance().getApkFromAnotherClient(0);
        }
        // Progress starts at 0 and the timer starts now; success or cancel must stop the timer, or
        // the timeout fires after 120000 ms, that is 120 s.
        updateUpgradeProgress(context.getString(R.string.upgrade_notice), 0);
        startTimer();
    }

    public void updateUpgradeProgress(String text, int percent) {
        // The progress dialog is made once and reused; later calls only change its text and
        // percent, and show it if it is not showing.
        if (progressDialog == null) {
            progressDialog = new HwProgressDialogCustom(context, R.style.CustomDialogTheme);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(text);
        progressDialog.setProgress(percent);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(CloneConfig.this::onUpgradeTimeout);
            }
        }, UPGRADE_TIMEOUT_MS);
    }

    private void onUpgradeTimeout() {
        hideProgress();
        // Same end as declining: the handshake counts as over and the search restarts, with a
        // failure toast added.
        upgradeFinished = true;
        Toast.makeText(context, R.string.upgrade_fail, Toast.LENGTH_LONG).show();
        restartConnection();
    }

    public void cancelTimer() {
        if (timer != null) {
            // cancel also ends the timer's thread; a cancelled Timer cannot be scheduled again, so
            // startTimer always makes a new one.
            timer.cancel();
            timer = null;
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void stopAnimation() {
        hideProgress();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes only the progress; onUpgradeSuccess also cancels the timer, so calling this alone
     * leaves the timeout armed.
     */
    public void showUpgradeSuccess() {
        hideProgress();
        upgradeFinished = true;
    }

    public void onUpgradeSuccess() {
        showUpgradeSuccess();
        cancelTimer();
    }

    /**
     * Unlike onUpgradeCancelled, this neither stops the timer nor marks the handshake over; a full
     * cancel needs both.
     */
    public void showCancelled() {
        hideProgress();
        Toast.makeText(context, R.string.upgrade_user_cancel, Toast.LENGTH_LONG).show();
    }

    public void onUpgradeCancelled() {
        cancelTimer();
        upgradeFinished = true;
    }

    /**
     * Ready for a new handshake.
     */
    public void resetUpgrade() {
        // Also cancels a pending timeout, so that it cannot end the new handshake.
        cancelTimer();
        upgradeFinished = false;
    }

    /**
     * The receiving side fetches the update from the sender at host:port.
     */
    public void startClient(int port, String host) {
        CloneProtNewPhoneAgent.getInstance().getFTpserverNotice(port);
        updateUpgradeProgress(context.getString(R.string.upgrade_notice), 0);
        startTimer();
    }

    public void stopClient() {
        cancelTimer();
    }

    /**
     * The sending side asks again to be let in, with the connect code typed before.
     */
    public void sendRequest(int port, String code) {
        // The code is stored before reconnect so that the new attempt uses it.
        BackupManager.getInstance().setConnectCode(code);
        BackupManager.getInstance().reconnect();
    }

    public void stopSearch() {
        BackupManager.getInstance().stop();
    }

    /**
     * Used by both the cancel button and the timeout; it starts the BackupManager search again.
     */
    public void restartConnection() {
        BackupManager.getInstance().start();
    }

    /**
     * Closes everything the instance owns; after this no timeout is posted and no dialog of this
     * instance stays open.
     */
    public void release() {
        cancelTimer();
        hideProgress();
        dismissDialog();
    }
}
