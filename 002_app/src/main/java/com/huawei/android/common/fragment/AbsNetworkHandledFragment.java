/*
 * Base fragment that reacts to network messages posted to its handler during a clone session.
 * Disconnect codes show a dialog or finish the activity, connect and disconnect codes drive the
 * hotspot link, and any other code goes to the subclass's handleSpecificMessage. A progress dialog
 * and its 90-second timer form shared state: showWaitDialog creates both, and dismissWaitDialog
 * tears both down. Confirming the cancel dialog (request 505) sets isActivityExit, so the next
 * disconnect message finishes the activity instead of showing a dialog. Dialog buttons return
 * through onButtonClick with the request code given when the dialog was shown.
 */
package com.huawei.android.common.fragment;

import app.nearby.WlanPlusUtil;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import app.clone.report.BiTranUtil;

import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import app.resources.BackupAppManager;
import app.resources.StringResources;

import app.log.Logger2;

import app.ui.UiUtil;

import app.backup2.DialogHelper;

import device.wifi.ConnectDataCache;

import app.util2.TabletResolver;
import app.util2.ClickUtils;

import app.transfer.OldDeviceLogic;

import app.clone2.DataCache;

import app.hotspot.WifiHotspotManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsNetworkHandledFragment extends BackHandledFragment
        implements DialogHelper.DialogActionListener {
    private static final String TAG = "AbsNetworkHandledFragment";

    /**
     * 90 s in milliseconds; after this the wait dialog is dismissed even if no message has
     * arrived.
     */
    private static final int WAIT_TIMER_TIME = 90 * 1000;

    /**
     * Non-null only while a timeout is pending; cancelWaitTimer cancels it and resets it to null.
     */
    public Timer waitTimer;

    /**
     * Created lazily by showWaitDialog and reset to null by dismissWaitDialog, so null means a new
     * dialog may be created.
     */
    public HwProgressDialogInterface progressDialog;

    /**
     * Set by the 505 button and read, then cleared, by handleNetDisconnect; it decides between
     * finishing the activity and showing the reconnect dialog.
     */
    public boolean isActivityExit = false;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every connect call passes this handler so results come back here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger2.d(TAG, "msg=", msg.what);
            switch (msg.what) {
                // Both codes share the same disconnect handling.
                case 2050:
                case 2117:
                    handleNetDisconnect();
                    break;
                case 2104:
                    showReconnectDialog();
                    break;
                case 2300:
                    // The hotspot connect is skipped while this DataCache flag is set; here it is
                    // given the product key and region, unlike connectToWifi.
                    if (!DataCache.getInstance().isXiaomiWlanAssistant()) {
                        OldDeviceLogic.getInstance().connectWifiHotspot(handler,
                                ConnectDataCache.getInstance().getProductKey(),
                                ConnectDataCache.getInstance().getRegion());
                    }
                    break;
                case 2304:
                    disconnectWifi();
                    break;
                case 2000:
                    connectToWifi();
                    break;
                case 2149:
                    dismissWaitDialog();
                    DialogHelper.dismissDialog(activity);
                    break;
                case 2148: {
                    // Returns rather than breaks, because the getResources calls below need the
                    // fragment to be attached.
                    if (!isAdded()) {
                        return;
                    }
                    // Gives one of three outcomes: an OK dialog naming the app, a cancel dialog
                    // passing 2 to the retry text, or nothing while mirroring is enabled.
                    if (DataCache.getInstance().isXiaomiWlanAssistant()) {
                        showOkDialog(getResources().getString(StringResources.connectwifi_xiaomi_disconnected),
                                getResources().getString(StringResources.connectwifi_xiaomi_fail_tip_application,
                                        getResources().getString(TabletResolver.getTabletResId(StringResources.phone_clone_app_name))));
                    } else if (!DataCache.getInstance().isMirrorEnabled()) {
                        showCancelDialog("", getResources().getString(StringResources.clone_try_to_reconnect,
                                2));
                    }
                    break;
                }
                default:
                    handleSpecificMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Dismissing before super keeps the dialog and its timer from outliving the fragment.
        dismissWaitDialog();
        super.onDestroy();
    }

    public abstract void handleSpecificMessage(Message msg);

    private void connectToWifi() {
        Logger2.d(TAG, "start conn to wifi: ",
                Logger2.anonymize(ConnectDataCache.getInstance().getDeviceModel()));
        String deviceModel = ConnectDataCache.getInstance().getDeviceModel();
        String productKey = ConnectDataCache.getInstance().getDeviceSerial();
        // WLAN+ is closed before connecting, and the attempt time is stamped; the result is posted
        // back to handler.
        WlanPlusUtil.closeWlanPlus(getActivity());
        ConnectDataCache.getInstance().markUpdateTime();
        OldDeviceLogic.getInstance().connectWifiHotspot(handler, deviceModel, productKey);
    }

    public final void disconnectWifi() {
        // Reconnecting is aborted before shutdown so the agent does not start a new attempt while
        // being shut down.
        CloneProtOldPhoneAgent.getInstance().abortReconnecting();
        CloneProtOldPhoneAgent.getInstance().shutdown();
        Logger2.i(TAG, "disconnect from wifi");
        OldDeviceLogic.getInstance().sendCutWifiMessage();
        WifiHotspotManager.getInstance().forgetNetwork(ConnectDataCache.getInstance()
                .getDeviceModel());
        // A null token drops every pending message and callback, so queued codes such as 2000 or
        // 2300 cannot reconnect after the disconnect.
        handler.removeCallbacksAndMessages(null);
    }

    public void dismissWaitDialog() {
        // With no activity, or one that is finishing, nothing happens, and the timer is left
        // running as well.
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            Logger2.i(TAG, "Dismiss wait dialog.");
            progressDialog.dismiss();
            progressDialog = null;
        }
        cancelWaitTimer();
    }

    public void handleNetDisconnect() {
        Logger2.i(TAG, "processNetDisconnectMsg start");
        // Disconnect messages are ignored entirely while the hotspot is enabled.
        if (ConnectDataCache.getInstance().isHotspotEnabled()) {
            Logger2.i(TAG, "processNetDisconnectMsg start:isWaitingWifi160");
            return;
        }
        if (isActivityExit) {
            // Exit path: the wait dialog shown by the 505 button is dismissed and the flag is
            // cleared before the activity finishes.
            dismissWaitDialog();
            isActivityExit = false;
            if (activity != null) {
                Logger2.d(TAG, "activity:", activity.toString());
                activity.finish();
            }
        } else if (activity != null &&!activity.isFinishing()) {
            Logger2.d(TAG, "activity : ", activity.toString(), "activity.isFinishing() :", activity.isFinishing());
            ClickUtils.setIgnoreClick(true, activity.getApplicationContext());
            // On Android P or later a plain text dialog is used, and on earlier versions the text
            // is wrapped in a custom view; both use request 504.
            if (UiUtil.isAndroidPOrLater()) {
                DialogHelper.showMessageDialogWithText(activity, "",
                        getResources().getString(StringResources.clone_return_reconnection_new),
                        getString(StringResources.know_btn), null,
                        this, 504, false, false);
            } else {
                View view = UiUtil.createTextDialogView(activity,
                        getResources().getString(StringResources.clone_return_reconnection_new));
                DialogHelper.showCustomMessageDialog(activity, "",
                        view, getString(StringResources.know_btn), null,
                        this, 504, false, false);
            }
            // Once the link is lost, the keep-screen-on flag and the wake lock are dropped so the
            // device can sleep.
            if (activity instanceof BaseActivity) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ((BaseActivity) activity).releaseWakeLock();
                ((BaseActivity) activity).setSkipIdleLock(true);
            }
        }
        Logger2.d(TAG, "processNetDisconnectMsg end mIsActivityExit:", isActivityExit);
    }

    public void showReconnectDialog() {
        // Any DialogHelper dialog is closed first so that two dialogs are never stacked.
        DialogHelper.dismissDialog(getActivity());
        if (getActivity() != null && !getActivity().isFinishing()) {
            BiTranUtil.reportModuleDisconnect(getActivity().getApplicationContext(), "",
                    2);
            ClickUtils.setIgnoreClick(true, getActivity().getApplicationContext());
            if (UiUtil.isAndroidPOrLater()) {
                // Same dialog as the disconnect one but with request 508, which onButtonClick does
                // not match, so its button only leads to the log branch.
                DialogHelper.showMessageDialogWithText(activity, "",
                        getResources().getString(StringResources.clone_return_reconnection_new), getString(StringResources.know_btn), null,
                        this, 508, false, false);
            } else {
                View view = UiUtil.createTextDialogView(activity,
                        getResources().getString(StringResources.clone_return_reconnection_new));
                DialogHelper.showCustomMessageDialog(activity, "",
                        view, getString(StringResources.know_btn), null,
                        this, 508, false, false);
            }
            if (activity instanceof BaseActivity) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ((BaseActivity) activity).releaseWakeLock();
                ((BaseActivity) activity).setSkipIdleLock(true);
            }
        }
    }

    @Override
    public void onButtonClick(int dialogRequestCode, View v, int buttonId) {
        // 505 comes from showCancelDialog; 504 comes from handleNetDisconnect and showOkDialog.
        if (dialogRequestCode == 505) {
            // The flag is set before the old device is stopped, so the disconnect message this
            // produces finishes the activity.
            isActivityExit = true;
            showWaitDialog(getResources().getString(StringResources.FileManager_wait), false);
            OldDeviceLogic.getInstance().setOldDeviceCut(true);
            OldDeviceLogic.getInstance().stopOldDevice();
            BackupAppManager.getInstance().finishOtherActivities();
        } else if (dialogRequestCode == 504) {
            dismissWaitDialog();
            BackupAppManager.getInstance().finishOtherActivities();
        } else {
            Logger2.i(TAG, "should not be happen");
        }
    }

    @Override
    public void onDialogDismiss(int dialogRequestCode) {

    }

    public void showWaitDialog(String msg, boolean cancelable) {
        // Only one dialog at a time; a call while one exists keeps the old message and starts no
        // new timer.
        if (progressDialog == null) {
            Logger2.i(TAG, "showWaitDialog");
            progressDialog = WidgetBuilder.createProgressDialog(activity);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(cancelable);
            // Touches outside never cancel the dialog, while cancelable controls only the back
            // key.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            startWaitTimer();
        }
    }

    private void showCancelDialog(String title, String message) {
        // Has only a negative (cancel) button; its click arrives as request 505.
        DialogHelper.showMessageDialogWithText(getActivity(),
                title, message, null,
                getResources().getString(StringResources.cancel), this,
                505, false, false);
    }

    public final void showOkDialog(String title, String message) {
        // Has only a positive button; its click arrives as request 504, which dismisses the wait
        // dialog and closes the other activities.
        DialogHelper.showMessageDialogWithText(getActivity(),
                title, message, null,
                getResources().getString(StringResources.btn_ok), this,
                504, false, false);
    }

    // Dismisses the wait dialog on the UI thread once the timeout has passed.
    public final void startWaitTimer() {
        waitTimer = new Timer();
        // The task runs on the Timer's own background thread, so the dialog work is posted to the
        // UI thread.
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                    }
                });
            }
        }, WAIT_TIMER_TIME);
    }

    public final void cancelWaitTimer() {
        if (waitTimer != null) {
            // Cancelling drops the pending task, and resetting the field to null makes later calls
            // no-ops.
            waitTimer.cancel();
            waitTimer = null;
        }
    }
}
