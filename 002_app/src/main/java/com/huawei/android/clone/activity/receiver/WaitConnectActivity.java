/*
 * Runs the new phone's waiting screen for a phone-to-phone clone. initData opens an encrypted
 * hotspot through StartCloneManager, message 1100 then supplies the password to show, and a timer
 * limits how long the screen waits for the old phone. Protocol, import and upgrade events arrive
 * as Message codes on innerHandler. There MessageHandler tries handleDataMessage, then
 * handleCommonMessage, then its own switch, and each branch updates the views, the dialogs, the
 * timer or the upgrade FTP flow held by cloneAgent. The flags shakeSucceeded, ignoreNextConnect,
 * needsRestart and finished are shared by these handlers and decide how cancelling, resuming and
 * finishing behave. Cancelling shows a progress dialog that message 1 later dismisses before the
 * screen finishes.
 */
package com.huawei.android.clone.activity.receiver;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.system.SystemUtil;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import app.backup.task.MessageDispatcher;
import app.clone2.DataCache;
import app.clone2.FtpServerUtil;
import app.log.Logger;
import app.message.MessageCallback;
import app.prefs.NamedPrefs;
import app.progress.ConnectOperation;
import app.progress.ConnectRespondHandler;
import app.progress.DataImportManager;
import app.progress.StartCloneManager;
import app.quavalix.BreakTransManager;
import app.quavalix.QuavaLixManager;
import app.util3.StorageUtils;
import clone.listener.CloneSupportItemListener;
import com.huawei.android.clone.view.HelpDialog;
import com.huawei.android.clone.view.ProgressOverlay;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fills the BindServiceBaseActivity hooks (initData, onInitViews, onPrepareUi, onServiceBindHook)
 * and uses the inherited clientManager field; as View.OnClickListener it serves the two network
 * layouts and code_part.
 */
public class WaitConnectActivity extends BindServiceBaseActivity implements View.OnClickListener {
    /**
     * The one alert dialog in use; each show method dismisses the previous one first and then
     * replaces this reference, and the button listeners dismiss through it.
     */
    HwDialogInterface dialog = null;

    /**
     * Created lazily by the first showProgress and then reused; it stays up, non-cancelable, until
     * message 1 reaches handleCommonMessage.
     */
    private HwProgressDialogInterface progressDialog = null;

    /**
     * Receives shake-hand success and the module list from message 1810, and is handed to
     * clientManager as its service on bind.
     */
    protected ConnectOperation cloneController = null;

    /**
     * Set in initData and nulled by releaseAgent; the cancel paths test it for null, so after
     * release they do nothing.
     */
    StartCloneManager protocolAgent;

    /**
     * Holds the pending wait timeout, or null when none is pending; only startConnectWatcher
     * creates it, and stopConnectWatcher and onDestroy clear it.
     */
    Timer connectionWatcher;

    /**
     * Set by message 1200. When true, a cancel calls cancelClone on the protocol agent and resets
     * the flag; otherwise it calls protocolAgent.exitClone.
     */
    boolean shakeSucceeded = false;

    /**
     * Set by message 1809 before WLAN settings open; while it is true, onResume does not restart
     * the wait timer, and nothing in this class clears it.
     */
    boolean needsRestart = false;

    int counter = 0;

    protected MessageCallback callback = null;

    private String[] wifiInfo;

    private String wifiPassword;

    /**
     * Third entry of the message 1100 array, sent back unchanged with sendDeviceAuthData on
     * message 1811; it is null until 1100 has been handled.
     */
    private String passwdCheckCode;

    /**
     * Read only on message 1: when true, the wifi-failure page opens before this screen finishes,
     * and the flag is reset so this happens once.
     */
    boolean pendingWifiFail = false;

    /**
     * Set when the user confirms cancel, so the next message 1100 is swallowed without starting
     * the client; the 1100 handler resets it.
     */
    private boolean ignoreNextConnect = false;

    private QuavaLixManager cloneAgent = null;

    private String deviceName;

    private String deviceIcon;

    private String deviceDetail;

    /**
     * Guards finishWhenDone so that a repeated message 1300 releases and finishes only once.
     */
    private boolean finished = false;

    private TextView currentNetworkView;

    private View titleLayout;

    private TextView currentNetworkDetailView;

    private ImageView devicePortraitView;

    private TextView deviceNameView;

    private ImageView searchCircleView;

    private TextView tipsView;

    private TextView wifiCommandView;

    private TextView wifiPasswordView;

    private LinearLayout closeNetworkLayout;

    private LinearLayout openNetworkLayout;

    /**
     * A single worker thread for the wave animation ticks; shutdownNow in onDestroy stops any
     * further ticks.
     */
    private ScheduledThreadPoolExecutor animationExecutor = new ScheduledThreadPoolExecutor(1);

    ImageView searchWaveView1;

    ImageView searchWaveView2;

    ImageView searchWaveView3;

    /**
     * Given to the timeout task that startConnectWatcher schedules.
     */
    private Handler stateHandler = new MsgHandler(this);

    /**
     * Target of the protocol, import and upgrade messages; it is passed to StartCloneManager, the
     * clone agent and CapacityInfoHandler, and unregistered from DataImportManager in
     * releaseAgent.
     */
    private Handler innerHandler = new MessageHandler();

    private ConfirmExitClickListener cancelListener = new ConfirmExitClickListener();

    /**
     * OK button of showPositiveDialog: acknowledging the message closes the activity.
     */
    private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int which) {
            finish();
        }
    };

    Handler uiHandler = new MsgHandler(this);

    /**
     * Left empty; the layout is set in onInitViews.
     */
    @Override
    public void initLayout() {
    }

    @Override
    public void onInitViews() {
        setContentView(R.layout.clone_wait_connect_act);
        titleLayout = findViewById(R.id.rl_newphone_title);

        // 设置Title
        new ProgressOverlay(titleLayout, this, true).setTitle(
                getResources().getString(R.string.receiving_data));
        // 设置搜索动画的view component，都绑定到，seraching_animation
        View seraching_animation = findViewById(R.id.seraching_animation);
        deviceNameView = ((TextView) seraching_animation.findViewById(R.id.device_name));
        deviceNameView.setTextColor(Color.WHITE);
        devicePortraitView = ((ImageView) seraching_animation.findViewById(R.id.device_portrait));
        TextView tipView = (TextView) findViewById(R.id.iv_tip);
        tipView.setText(R.string.help);
        // The help link leads through onPromptChoice(1) and showUpgradeFailDialog to the
        // HelpDialog.
        tipView.setOnClickListener(v -> onPromptChoice(1));
        tipView.setMovementMethod(LinkMovementMethod.getInstance());

        closeNetworkLayout = (LinearLayout) findViewById(R.id.ll_currentnetwork_close);
        openNetworkLayout = (LinearLayout) findViewById(R.id.ll_currentnetwork_open);

        currentNetworkView = ((TextView) findViewById(R.id.tv_currentnetwork));
        currentNetworkDetailView = ((TextView) findViewById(R.id.tv_currentnetwork_detail));

        // Uses deviceName as it stands at this moment; initData is where it is read from
        // preferences.
        refreshDeviceView();

        tipsView = ((TextView) seraching_animation.findViewById(R.id.tv_serach_tips));
        tipsView.setText(getResources().getString(R.string.click_old_Phone_tips, getString(R.string.old_phone)));
        tipsView.setTextColor(Color.WHITE);

        wifiCommandView = ((TextView) seraching_animation.findViewById(R.id.wifi_connect_command));
        wifiCommandView.setTextColor(Color.WHITE);
        wifiPasswordView = ((TextView) seraching_animation.findViewById(R.id.wifi_connect_password));

        searchCircleView = ((ImageView) seraching_animation.findViewById(R.id.iv_serach_circle));
        searchWaveView1 = ((ImageView) seraching_animation.findViewById(R.id.iv_serach_circle1));
        searchWaveView2 = ((ImageView) seraching_animation.findViewById(R.id.iv_serach_circle2));
        searchWaveView3 = ((ImageView) seraching_animation.findViewById(R.id.iv_serach_circle3));
        searchCircleView.setImageResource(R.drawable.clone_loading2_white);
        searchWaveView1.setImageResource(R.drawable.clone_ic_newphone_seraching_wave);
        searchWaveView2.setImageResource(R.drawable.clone_ic_newphone_seraching_wave);
        searchWaveView3.setImageResource(R.drawable.clone_ic_newphone_seraching_wave);
        // Starts the first tick at once and repeats every 600 ms on the executor thread, running
        // the same WaveAnimationRunnable instance each time, until onDestroy calls shutdownNow.
        animationExecutor.scheduleAtFixedRate(new WaveAnimationRunnable(this), 0, 600, TimeUnit.MILLISECONDS);
    }

    /**
     * Package-visible entry points that start one wave ring each; the three differ only in which
     * ImageView they animate.
     */
    final void animateCircle1() {
        playCircleAnimation(searchWaveView1);
    }

    final void animateCircle2() {
        playCircleAnimation(searchWaveView2);
    }

    final void animateCircle3() {
        playCircleAnimation(searchWaveView3);
    }

    /**
     * Plays one shrinking, fading ring. The view goes from 2.7 to 0.7 times its size while alpha
     * rises to 0.3, dips to 0.2 and falls back to 0, all over 1800 ms. That is three times the 600
     * ms tick period, so rings started on consecutive ticks would overlap, up to three at once.
     */
    private void playCircleAnimation(ImageView circle) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(circle, "scaleX", new float[] {
                2.7f, 0.7f
        });
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(circle, "scaleY", new float[] {
                2.7f, 0.7f
        });
        ObjectAnimator alpha = ObjectAnimator.ofFloat(circle, "alpha", new float[] {
                0.0f, 0.3f, 0.2f, 0.0f
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[] {
                scaleX, scaleY, alpha
        });
        animatorSet.setDuration(1800L);
        animatorSet.start();
    }

    /**
     * Formats the name label from deviceName with myself_device and uses the fixed ic_avatar
     * drawable; deviceIcon plays no part here.
     */
    private void refreshDeviceView() {
        // 刷新设备名称
        deviceNameView.setText(getString(R.string.myself_device, deviceName));

        // 刷新设备头像
        Drawable drawable = getResources().getDrawable(R.drawable.ic_avatar);
        devicePortraitView.setImageDrawable(drawable);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Created before the protocol starts, so that the 1200 and 1810 handlers and
        // onServiceBindHook find it.
        cloneController = new ConnectOperation();

        // Reads the "deviceInfo" preferences; without saved values the icon defaults to "00" and
        // the name to the device model.
        NamedPrefs device = new NamedPrefs(this, "deviceInfo");
        deviceIcon = device.getString("device_icon", "00");
        deviceName = device.getString("device_name", Build.MODEL);
        // deviceDetail is the hotspot name, shown in the detail view once message 1100 arrives.
        deviceDetail = SystemUtil.getHotspotName(getApplicationContext());

        // 初始化协议
        protocolAgent = new StartCloneManager(innerHandler);
        // The old phone joins this phone's hotspot; its details arrive as message 1100.
        protocolAgent.turnOnEncryptedHotspot(1, 0);

        // Built through the overridable factory with isFailedQuit false; it drives the upgrade
        // dialogs and the FTP server and client used by the handlers below.
        cloneAgent = createCloneAgent(this, innerHandler, false);
    }

    /**
     * Subclasses can override this to supply a different manager; the default passes the arguments
     * straight to QuavaLixManager.
     */
    protected QuavaLixManager createCloneAgent(Context context, Handler handler, boolean isFailedQuit) {
        return new QuavaLixManager(context, handler, isFailedQuit);
    }

    @Override
    public void onPrepareUi() {
        // code_part shares onClick with the two network layouts but matches neither id there, so
        // its clicks change nothing.
        findViewById(R.id.code_part).setOnClickListener(this);
        closeNetworkLayout.setOnClickListener(this);
        openNetworkLayout.setOnClickListener(this);
    }

    /**
     * Detaches this screen from both message sources. Nulling protocolAgent also disables
     * cancelRestoring and CancelCloneClickListener, which check it first.
     */
    private void releaseAgent() {
        if (protocolAgent != null) {
            protocolAgent.unregisterObservers();
            protocolAgent = null;
        }

        // release client状态改变监听器
        DataImportManager.getInstance().unregisterUIHandler(innerHandler);
    }

    @Override
    public MessageDispatcher getClientManager() {
        // Makes a new ConnectRespondHandler on every call and stores it in the inherited
        // clientManager field, which onServiceBindHook then configures.
        clientManager = new ConnectRespondHandler();

        return clientManager;
    }

    @Override
    public void onServiceBindHook() {
        // CapacityInfoHandler captures innerHandler as it is at this point, so its messages reach
        // MessageHandler.
        callback = new CapacityInfoHandler();
        // If clientManager is still null at bind time, no wiring happens and the callback is only
        // stored.
        if (clientManager != null) {
            clientManager.setService(cloneController);
            clientManager.setCallback(callback);
            clientManager.setView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Logger.isDebugEnabled()) {
            Logger.debug("WaitConnectActivity", " onDestroy");
        }

        finished = false;
        releaseAgent();

        // releaseAgent() must run before innerHandler is cleared, because it passes innerHandler
        // to DataImportManager.unregisterUIHandler; in the other order the manager would be asked to
        // unregister null and would keep the old handler.
        if (innerHandler != null) {
            innerHandler = null;
        }

        // The agent is released and the reference dropped, so a later call here finds null and
        // skips it.
        if (cloneAgent != null) {
            cloneAgent.release();
            cloneAgent = null;
        }

        // Cancels any pending timeout so it cannot post to stateHandler after destroy.
        if (null != connectionWatcher) {
            connectionWatcher.cancel();
            connectionWatcher = null;
        }

        // shutdownNow stops the wave ticks for good; an executor cannot be restarted, so animating
        // again would need a new one.
        animationExecutor.shutdownNow();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The wait timer is stopped; onResume starts a new one through startConnectWatcher.
        stopConnectWatcher();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After message 1809 has opened WLAN settings, coming back here does not start a new
        // timeout.
        if (!needsRestart) {
            startConnectWatcher();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not leave at once. It opens a confirm dialog whose OK cancels the
        // clone and whose Cancel only closes the dialog; other keys go on to the base class.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                showConfirmDialog(getResources().getString(R.string.dialog_title),
                        getResources().getString(R.string.alert_cancle_content));
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reuses one progress dialog and updates only its message. The user cannot dismiss it, it is
     * not shown while the activity is finishing, and a failing show is logged rather than thrown.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = WidgetBuilder.createProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        if (!isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                Logger.error("WaitConnectActivity", "showProDlg error:" + e.toString());
            }
        }
    }

    private void dismissProgress() {
        // Does nothing if no dialog was ever created or the activity is finishing; errors from
        // dismiss are logged.
        if (null != progressDialog && !isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.error("WaitConnectActivity", "mProcessgDlg.dismiss error:" + e.toString());
            }
        }
    }

    /**
     * Runs at most once per instance because of the finished flag, and it releases the agent and
     * unregisters innerHandler before finish.
     */
    private void finishWhenDone() {
        if (!finished) {
            this.releaseAgent();
            finished = true;
            finish();
        }
    }

    /**
     * Opens the wifi-failure screen and closes this one; message 1 calls it when pendingWifiFail
     * is set.
     */
    protected void startWifiFailActivity() {
        Intent intent = new Intent().setClass(this, WaitConnectWifiFailAcitivty.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two layouts swap: the tapped one becomes INVISIBLE, which keeps its space, and the
        // other becomes VISIBLE.
        if (id == R.id.ll_currentnetwork_close) {
            closeNetworkLayout.setVisibility(View.INVISIBLE);
            openNetworkLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.ll_currentnetwork_open) {
            openNetworkLayout.setVisibility(View.INVISIBLE);
            closeNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel button of showCancelableDialog, used for message 1806; it runs cancelRestoring.
     */
    class ConfirmExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            cancelRestoring();
        }
    }

    private ConfirmCloseClickListener confirmListener = new ConfirmCloseClickListener();

    /**
     * Button of showKnownDialog, used for message 1805; it also runs cancelRestoring.
     */
    class ConfirmCloseClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            cancelRestoring();
        }
    }

    /**
     * Replaces any showing dialog with a non-cancelable one that has a single button; pressing it
     * cancels the clone through cancelRestoring, not just the dialog.
     */
    private void showKnownDialog(String title, String message) {
        dismissDialog();
        dialog = WidgetBuilder.createDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.know_btn), confirmListener);

        dialog.setCancelable(false);

        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Logger.error("WaitConnectActivity", "showHotHasCutDown error:" + e.toString());
            }
        }
    }

    /**
     * Shows the help dialog; the help link, a "fail" upgrade result and error code 1 all end here.
     */
    protected void showFailDialog() {
        new HelpDialog(this).show();
    }

    /**
     * Used by the back key: OK runs CancelCloneClickListener, and Cancel only dismisses through
     * DismissClickListener.
     */
    private void showConfirmDialog(String title, String message) {
        dismissDialog();
        dialog = WidgetBuilder.createDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setPositiveButton(getResources().getString(R.string.btn_ok), this.cancelCloneListener);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), this.dismissListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    private CancelCloneClickListener cancelCloneListener = new CancelCloneClickListener();

    /**
     * Handles the cancel confirmed from the back-key dialog. Unlike cancelRestoring, it sets
     * ignoreNextConnect and calls stopClient first; the progress dialog it shows stays until
     * message 1 closes the screen.
     */
    class CancelCloneClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Set even when protocolAgent is null, so a late 1100 is still swallowed.
            ignoreNextConnect = true;
            if (protocolAgent != null) {
                // dialog may already be gone or null; any exception is logged and the cancel goes
                // on.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.info("WaitConnectActivity", e.toString());
                }
                showProgress(getResources().getString(R.string.restoreing_net_settings));
                protocolAgent.stopClient();
                DataImportManager.getInstance().release();
                stopConnectWatcher();

                // After a successful shake hand, the cancel is sent through the protocol agent;
                // before it, only this side exits.
                if (shakeSucceeded) {
                    CloneProtNewPhoneAgent.getInstance().cancelClone();
                    shakeSucceeded = false;
                } else {
                    protocolAgent.exitClone();
                }
            }
        }
    }

    /**
     * Non-cancelable dialog with one OK button that finishes the activity; used for the network
     * error messages and the storage change.
     */
    protected void showPositiveDialog(String title, String message) {
        dismissDialog();
        dialog = WidgetBuilder.createDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.btn_ok), okListener);

        dialog.setCancelable(false);
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Logger.debug("WaitConnectActivity", "dialog.show() error:" + e.toString());
            }
        }
    }

    /**
     * Only a showing dialog is dismissed and forgotten; one already hidden keeps its reference
     * until the next show method replaces it.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Offers only a Cancel button, which runs cancelRestoring through cancelListener.
     */
    private void showCancelableDialog(String title, String message) {
        dismissDialog();
        dialog = WidgetBuilder.createDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setNegativeButton(getResources().getString(R.string.cancel), this.cancelListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    private DismissClickListener dismissListener = new DismissClickListener();

    /**
     * Closes the current dialog but leaves the dialog field set.
     */
    class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (WaitConnectActivity.this.dialog != null) {
                WaitConnectActivity.this.dialog.dismiss();
            }
        }
    }

    /**
     * The path argument is not used. Whichever FTP side is running is stopped and the other side
     * is told, with server notice 2 or client progress "usercancel"; when neither runs, a dialog
     * reports the change and its OK closes the screen.
     */
    @Override
    public void onSecondaryTextChanged(String path) {
        if (cloneAgent.isFtpServerRunning()) {
            cloneAgent.stopFtpServer();
            cloneAgent.clearServerState();
            CloneProtNewPhoneAgent.getInstance().getFtpServerNotice(2);
        } else if (cloneAgent.isFtpClientRunning()) {
            cloneAgent.hideUpgradeDialog();
            cloneAgent.stopFtpClient();
            CloneProtNewPhoneAgent.getInstance().getFtpClientProgress("usercancel");
        } else {
            showPositiveDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.clone_sdcard_changed));
        }
    }

    /**
     * Does nothing once releaseAgent has cleared protocolAgent. The import manager and the timer
     * are released before the other side is told, so no timeout can fire while the network
     * settings are restored.
     */
    private void cancelRestoring() {
        if (protocolAgent != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.info("WaitConnectActivity", e.toString());
            }
            showProgress(getResources().getString(R.string.restoreing_net_settings));
            DataImportManager.getInstance().release();
            this.stopConnectWatcher();

            if (shakeSucceeded) {
                CloneProtNewPhoneAgent.getInstance().cancelClone();
                shakeSucceeded = false;
            } else {
                protocolAgent.exitClone();
            }
        }
    }

    private void showUpgradeFailDialog() {
        showFailDialog();
    }

    /**
     * Only choice 1 has an effect; other values are ignored.
     */
    public void onPromptChoice(int choice) {
        if (choice == 1) {
            showUpgradeFailDialog();
        }
    }

    /**
     * The old phone's capacity (fifth message) starts the data import, and its risk-app list
     * (fourth message) is passed back; CloneSupportItemListener does both for the current screens.
     */
    private class CapacityInfoHandler extends CloneSupportItemListener {
        /**
         * innerHandler is read here at construction, so this must be built before onDestroy clears
         * that field.
         */
        CapacityInfoHandler() {
            super(innerHandler);
        }
    }

    /**
     * Compares the protocol versions in the shake-hand info. A higher version on this side, such
     * as 3 against 2, shows the upgrade tip with true; an equal or lower one shows the store
     * dialog. A null obj does nothing.
     */
    private void handleShakeHandInfo(Message msg) {
        CloneProtDataDefine.ShakehandInfo handInfo = (CloneProtDataDefine.ShakehandInfo) msg.obj;

        if (null != handInfo) {
            if (handInfo.selfProtVer > handInfo.anotherProtVer) {
                cloneAgent.showUpgradeTipDialog(true);
            } else {
                cloneAgent.showGoToStoreDialog();
            }
        }
    }

    /**
     * Used for message 1408: drops the import state and starts a new wait timeout, unless one is
     * already pending.
     */
    private void resetAndStartWait() {
        DataImportManager.getInstance().release();
        startConnectWatcher();
    }

    /**
     * Takes the text before the first "/": for "a/b" that is "a", which is passed to
     * startFtpClient together with the fixed value 2122.
     */
    private void handleClientPort(Message msg) {
        final String strPort = (String) msg.obj;
        String[] portMsg = strPort.split("/");
        if (null == portMsg[0]) {
            Logger.debug("WaitConnectActivity", "MSG_START_CLENT strPort null");
            cloneAgent.hideUpgradeDialog();
        } else {
            cloneAgent.startFtpClient(2122, portMsg[0]);
        }
    }

    /**
     * Dispatches on the upgrade status string. "success" stops the server, the client and the
     * timer under the progress dialog, then installs the new version; "fail" and "usercancel"
     * close the upgrade dialogs with a toast. Any other value is taken as progress and must start
     * with an integer before "%": "45%" gives percent 45, and the whole text goes into the notice.
     */
    private void handleUpgradeResult(Message msg) {
        String upgradeResult = (String) msg.obj;
        if (upgradeResult.equals("success")) {
            cloneAgent.hideUpgradeDialog();
            cloneAgent.stopFtpServer();

            showProgress(getResources().getString(R.string.restoreing_net_settings));
            // The connection is stopped and exited before installNewVersion, so the clone session
            // is closed when installation begins.
            protocolAgent.stopClient();
            stopConnectWatcher();

            protocolAgent.exitClone();

            cloneAgent.installNewVersion();
        } else if (upgradeResult.equals("fail")) {
            Toast.makeText(this, getResources().getString(R.string.upgrade_fail), Toast.LENGTH_LONG).show();
            cloneAgent.hideUpgradeDialog();
            cloneAgent.stopFtpServer();
            cloneAgent.dismissStoreDialog();
            showFailDialog();
        } else if (upgradeResult.equals("usercancel")) {
            Toast.makeText(this, getResources().getString(R.string.upgrade_user_cancel), Toast.LENGTH_LONG).show();
            cloneAgent.hideUpgradeDialog();
            cloneAgent.stopFtpServer();
            cloneAgent.dismissUpdateDialog();
            cloneAgent.dismissStoreDialog();
        } else {
            String msgShow = String.format(getString(R.string.upgrade_notice_new), upgradeResult);
            int percent = Integer.parseInt(upgradeResult.split("%")[0]);
            cloneAgent.updateProgress(msgShow, percent);
        }
    }

    /**
     * The tip is set before the result is checked, so it changes even for a null result. Unknown
     * strings fall through with no action, and in every case the wait timer is stopped afterwards.
     */
    private void handleShakeResult(Message msg) {
        String tip = getResources().getString(R.string.connect_phone);
        tip = String.format(tip, DataCache.getInstance().getOldPhoneDeviceName());
        setTipsText(tip);
        String shakeResult = (String) msg.obj;

        if (shakeResult == null) {
            Logger.debug("WaitConnectActivity", "procMsgShakeSuc null info");
        } else if (shakeResult.equals("success")) {
            cloneController.onShakeHandSuccess();
        } else if (shakeResult.equals("noticehigher")) {
            cloneAgent.showUpgradeTipDialog(true);
        } else if (shakeResult.equals("noticelower")) {
            cloneAgent.showGoToStoreDialog();
        } else if (shakeResult.equals("zeroupgradehigher")) {
            cloneAgent.showUpgradeTipDialog(false);
        } else if (shakeResult.equals("zeroupgradelower")) {
            cloneAgent.showUpdateDialog(0, R.string.alert_old_phone_low, false);
        }

        stopConnectWatcher();
    }

    /**
     * Whatever the code, the upgrade dialog and the FTP client are closed first; codes 1 and 2 are
     * only logged.
     */
    private void handleReturnCode(Message msg) {
        cloneAgent.hideUpgradeDialog();
        cloneAgent.stopFtpClient();
        if (msg.arg1 == 1) {
            Logger.debug("WaitConnectActivity", "returnCode SUCCESS:" + msg.arg1);
        } else if (msg.arg1 == 2) {
            Logger.debug("WaitConnectActivity", "returnCode FAILED:" + msg.arg1);
        }
    }

    /**
     * An empty string means no error, so only the dialog and the client are closed. Otherwise the
     * text must parse as an int: 2 shows the user-cancel toast, 1 shows the failure toast and the
     * help dialog, and other values only clean up, which here also closes the store dialog.
     */
    private void handleCodeResult(Message msg) {
        String errorInfo = (String) msg.obj;
        if (errorInfo.equals("")) {
            cloneAgent.hideUpgradeDialog();
            cloneAgent.stopFtpClient();
        } else {
            int retErr = Integer.parseInt(errorInfo);
            if (retErr == 2) {
                Toast.makeText(this, getResources().getString(R.string.upgrade_user_cancel), Toast.LENGTH_LONG).show();
            } else if (retErr == 1) {
                Toast.makeText(this, getResources().getString(R.string.upgrade_fail), Toast.LENGTH_LONG).show();
                showFailDialog();
            }

            cloneAgent.hideUpgradeDialog();
            cloneAgent.stopFtpClient();
            cloneAgent.dismissStoreDialog();
        }
    }

    private void setTipsText(String msg) {
        this.tipsView.setText(msg);
    }

    /**
     * The watcher is the wait timer: created on start, dropped on stop. If no old phone connects
     * before it runs out, stateHandler restores the network and the failure page follows.
     */
    private void startConnectWatcher() {
        // Does nothing while a timer already exists, so repeated calls from onResume, 1102, 2055
        // and 1408 do not stack timeouts; the task fires once after MsgHandler.WAIT_TIMEOUT_MS.
        if (null == connectionWatcher) {
            connectionWatcher = new Timer();
            connectionWatcher.schedule(new MsgHandler.WaitTimeoutTask(stateHandler), MsgHandler.WAIT_TIMEOUT_MS);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is nulled and the next start
     * creates a new Timer.
     */
    final void stopConnectWatcher() {
        if (null != connectionWatcher) {
            connectionWatcher.cancel();
            connectionWatcher = null;
        }
    }

    // 获取未完成的session list
    private List getUncompleteTaskList() {
        // Unfinished transfer items from BreakTransManager, sent together with the session in
        // reply to message 1812.
        List sessionList = BreakTransManager.getInstance().getUnfinishedItems();
        return sessionList;
    }

    // 获取session string
    private String getSessionString() {
        // The session string that goes with that list in the 1812 reply.
        String sessionString = BreakTransManager.getInstance().getSelfSession();
        return sessionString;
    }

    /**
     * Built during activity construction with no Looper argument, so it uses the Looper of the
     * thread that built it and runs on that thread.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("WaitConnectActivity", "handleMessage() msg.what: " + msg.what);
            // The data handler goes first; if it claims the message, the common handler is not
            // called, and the switch below sees only codes that neither claimed.
            if (!handleDataMessage(msg) && (!handleCommonMessage(msg))) {
                switch (msg.what) {
                    // Moves on to NewPhoneExecuteActivity with key_clone_time 0 and closes this
                    // screen.
                    case 1703:
                        Intent intent = new Intent().setClass(WaitConnectActivity.this,
                                NewPhoneExecuteActivity.class);
                        intent.putExtra("key_clone_time", 0L);
                        WaitConnectActivity.this.startActivity(intent);
                        WaitConnectActivity.this.finish();
                        break;
                    // Accepted and ignored.
                    case 1704:
                        break;
                    // Stops the timer and sends the check code kept from message 1100; if 1100 has
                    // not been handled yet, that code is still null.
                    case 1811:
                        stopConnectWatcher();
                        CloneProtNewPhoneAgent.getInstance().sendDeviceAuthData(passwdCheckCode);
                        break;
                    case 1812:
                        CloneProtDataDefine.UncompleteTaskInfo taskInfo = new CloneProtDataDefine.UncompleteTaskInfo(
                                getSessionString(), getUncompleteTaskList(), true);
                        CloneProtNewPhoneAgent.getInstance().sendUncompleteTask(taskInfo);
                        break;
                    case 1810:
                        // obj must be an ArrayList; it is handed to cloneController without a
                        // check.
                        cloneController.setModuleList((ArrayList) msg.obj);
                        break;
                    case 2055:
                        startConnectWatcher();
                        break;
                    // 1805 and 1501 show the same text but differ: the 1805 button cancels the
                    // clone, while the 1501 button only closes the screen.
                    case 1805:
                        WaitConnectActivity.this.showKnownDialog(WaitConnectActivity.this.getResources()
                                .getString(R.string.dialog_title),
                                WaitConnectActivity.this.getResources().getString(R.string.wifi_host_err_need_reconnect));
                        break;
                    case 1806:
                        WaitConnectActivity.this.showCancelableDialog(
                                WaitConnectActivity.this.getResources().getString(R.string.dialog_title),
                                WaitConnectActivity.this.getString(R.string.try_to_reconnect));
                        break;
                    case 1801:
                        handleCodeResult(msg);
                        break;
                    case 1802:
                        handleUpgradeResult(msg);
                        break;
                    case 1803:
                        handleShakeResult(msg);
                        break;
                    case 1804:
                        // Answers with the free space at the storage location reported by
                        // FtpServerUtil, stored in inSD.
                        CloneProtDataDefine.StorageAvailable av = new CloneProtDataDefine.StorageAvailable();
                        av.inSD = StorageUtils.getAvailableStorage(WaitConnectActivity.this.getApplicationContext(),
                                FtpServerUtil.getInstance().getLocationType2());
                        CloneProtNewPhoneAgent.getInstance().sendStorageAvailableInfo(av);
                        break;
                    case 1501:
                        WaitConnectActivity.this.showPositiveDialog(
                                WaitConnectActivity.this.getResources().getString(R.string.dialog_title),
                                WaitConnectActivity.this.getResources()
                                        .getString(R.string.wifi_host_err_need_reconnect));
                        break;
                    case 1807:
                        WaitConnectActivity.this.dismissDialog();
                        break;
                    case 2134:
                        handleClientPort(msg);
                        break;
                    case 2137:
                        WaitConnectActivity.this.handleReturnCode(msg);
                        break;
                    case 2140:
                        WaitConnectActivity.this.cloneAgent.hideUpgradeDialog();
                        WaitConnectActivity.this.cloneAgent.stopFtpClient();
                        break;
                    case 1809:
                        // Set before leaving for settings, so that onResume keeps the timer off on
                        // return.
                        needsRestart = true;
                        WaitConnectActivity.this.openWlanSettings();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * 处理通用消息，已处理时返回true
         *
         * @param msg
         * @return
         */
        private boolean handleCommonMessage(Message msg) {
            // Starts as handled; only the default case returns false.
            boolean b = true;

            switch (msg.what) {
                // Closes the progress dialog shown by the cancel and upgrade paths, opens the
                // failure page when pendingWifiFail is set, then finishes; startWifiFailActivity
                // finishes too, so finish runs twice in that case.
                case 1:
                    dismissProgress();
                    if (true == pendingWifiFail) {
                        pendingWifiFail = false;
                        startWifiFailActivity();
                    }
                    finish();
                    break;
                // Claimed but ignored, so it never reaches the main switch.
                case 2120:
                    break;
                case 1408:
                    resetAndStartWait();
                    break;
                default:
                    b = false;
                    break;
            }

            return b;
        }

        /**
         * 处理连接和数据相关的消息，已处理时返回true
         *
         * @param msg
         * @return
         */
        private boolean handleDataMessage(Message msg) {
            boolean b = true;
            switch (msg.what) {
                case 1100:
                    // First 1100 after a confirmed cancel: it is consumed without starting the
                    // client, and the flag is reset so a later 1100 is handled normally.
                    if (true == ignoreNextConnect) {
                        ignoreNextConnect = false;
                        return true;
                    }

                    // If protocolAgent has already been released, the message still counts as
                    // handled and nothing happens.
                    if (protocolAgent != null) {
                        CloneProtDataDefine.ClientInfo clientInfo =
                                new CloneProtDataDefine.ClientInfo(0, deviceName, deviceIcon);
                        CloneProtDataDefine.PhoneCloneAppInfo sendApp = getPhoneCloneAppInfo();

                        DataCache.getInstance().setNewAppInfo(sendApp);

                        // The app info is cached in DataCache before the client starts with it.
                        protocolAgent.startNewPhoneClient(clientInfo, sendApp);
                        currentNetworkView.setText(getResources().getString(R.string.current_wlan, deviceName)
                                + getResources().getString(R.string.more_detail));
                        currentNetworkDetailView.setText(getResources().getString(R.string.current_wlan,
                                deviceDetail));
                        // obj must be a String[] of at least three entries: index 1 is shown as
                        // the password and index 2 is kept for the 1811 reply.
                        wifiInfo = (String[]) msg.obj;
                        wifiPassword = wifiInfo[1];
                        passwdCheckCode = wifiInfo[2];
                        // The hotspot name fills the first format slot and an empty string the
                        // second; the password is shown in its own view below.
                        wifiCommandView.setText(getResources().getString(R.string.clone_wifi_connect_password,
                                SystemUtil.getHotspotName(getApplicationContext()), ""));
                        wifiPasswordView.setText(wifiPassword);
                        // Opens the detailed network layout, the same state that a tap on the
                        // closed layout gives.
                        openNetworkLayout.setVisibility(View.VISIBLE);
                        b = true;
                    }
                    break;
                case 1200:
                    Logger.info("WaitConnectActivity", " receive MSG_SHAKE_SUC");
                    // Marks the shake hand as done, so later cancels use cancelClone instead of
                    // exitClone.
                    shakeSucceeded = true;
                    cloneController.onShakeHandSuccess();
                    String tip = getResources().getString(R.string.connect_phone);
                    tip = String.format(tip, DataCache.getInstance().getOldPhoneDeviceName());
                    setTipsText(tip);
                    b = true;
                    break;
                case 1201:
                    WaitConnectActivity.this.handleShakeHandInfo(msg);
                    b = true;
                    break;
                case 2117:
                    WaitConnectActivity.this.showPositiveDialog(
                            WaitConnectActivity.this.getResources().getString(R.string.dialog_title),
                            WaitConnectActivity.this.getResources().getString(R.string.network_disconnect_tip));
                    b = true;
                    break;
                case 1102:
                    WaitConnectActivity.this.startConnectWatcher();
                    b = true;
                    break;
                case 1300:
                    Logger.info("WaitConnectActivity", " receive MSG_GET_DATA_SUC");
                    // Guarded by finished, so a duplicate 1300 does no harm.
                    finishWhenDone();
                    b = true;
                    break;
                case 1301:
                // 1301 and 1101 show the reconnect text both as the tip and in a dialog whose OK
                // finishes the screen; 1202 and 1103 below change only the tip.
                case 1101:
                    setTipsText(getResources().getString(R.string.wifi_host_err_need_reconnect));
                    WaitConnectActivity.this.showPositiveDialog(
                            WaitConnectActivity.this.getResources().getString(R.string.dialog_title),
                            WaitConnectActivity.this.getResources().getString(R.string.wifi_host_err_need_reconnect));
                    b = true;
                    break;
                case 1202:
                case 1103:
                    setTipsText(getResources().getString(R.string.wifi_host_err_need_reconnect));
                    b = true;
                    break;
                default:
                    b = false;
                    break;
            }

            return b;
        }
    }

}
