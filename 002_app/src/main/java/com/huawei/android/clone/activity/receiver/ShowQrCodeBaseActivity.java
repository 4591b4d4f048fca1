/*
 * Runs the new phone's waiting screen for a phone-to-phone transfer. It opens a hotspot or waits
 * for the old phone's nearby broadcast, waits for the old phone to connect, carries the
 * app-upgrade FTP exchange, and then either hands off to the transfer activity or shows an error,
 * cancel or reconnect dialog. Connection components post Message codes to waitHandler, whose
 * WaitActivityHandler tries its dispatchers in a fixed chain until one recognizes the code. A
 * second handler, localHandler, runs the delayed hotspot, BLE and QR-code steps. Both handlers and
 * the dialog listeners share this activity's flags and the process-wide ConnectDataCache and
 * DataCache, and many steps test cloneManager for null because startWifi160 replaces it and
 * releaseCloneManager clears it.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.cp3.widget.utils.ViewUtil;
import com.huawei.uikit.hwbutton.widget.HwButton;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.quavalix.QuavaLixManager;

import backup.CloneStateManager;
import app.backup2.DialogHelper;
import app.backup2.LocaleUtils;

import app.ble.BleServerManager;

import callback.AuthCallback;

import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.clone2.FtpServerUtil;

import app.json2.CharsetUtils;

import config.ConfigPreferences;

import device.wifi.ConnectDataCache;

import app.crypto.AlgorithmFactory;

import app.dialog.HideNavigationAlertDialog;
import app.dialog.HideNavigationProgressDialog;

import app.belbelor.BelbeLorAdapter;
import app.belbelor.PairAuthAdapter;

import app.hotspot.WifiHotspotManager;

import clone.dialog.InstallCloneDialog;

import java.util.ArrayList;
import java.util.Timer;

import clone.listener.CloneSupportItemListener;

import app.log.Logger2;

import app.nearby.NearbyNegotiateManager;

import app.negotiation.NegotiationResult;

import app.prefs.NamedPrefs;

import app.progress.ConnectOperation;
import app.progress.DataImportManager;
import app.progress.OobeFastCloneManager;
import app.progress.StartCloneManager;

import app.backup.util.ReportPrefUtil;
import app.backup.util.ResourceUtil;

import app.resources.BackupAppManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.clone.report.BiTranUtil;

import prefs.DevicePrefs;
import prefs.PrefsStore;

import app.util2.CertUtil;
import app.util2.ClickUtils;
import app.util2.PermissionUtils;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;

import app.ui.UiUtil;
import app.ui.ViewUtils;

import app.util3.NumberParser;
import app.util3.PasswordUtils;
import app.util3.RuntimePermissionUtils;
import app.util3.StorageUtils;

import clone.wifip2p.CloneServerWifiP2pManager;

public class ShowQrCodeBaseActivity extends BindServiceBaseActivity implements View.OnClickListener {
    /**
     * Read only by initSelectView, which passes it to adjustButtonWidth when sizing the cancel
     * button of the select view.
     */
    public DisplayMetrics displayMetrics;


    /**
     * Set when the old phone asks this phone to verify its screen lock before a continued
     * migration; a cancelled verification then asks again.
     */
    public boolean continueMigration;

    /**
     * Connection session for the new phone; it is built around waitHandler, so its messages arrive
     * there. startWifi160 swaps in a fresh instance and releaseCloneManager sets it to null.
     * restoreNetSettings and sendClientInfo dereference it without checking, so their callers test
     * it first.
     */
    public StartCloneManager cloneManager;

    /**
     * Single slot for the current alert; each show*Dialog method dismisses the previous one before
     * it builds a new dialog here. showOldPhoneAuthFailDialog uses its own local dialog, so
     * dismissAlertDialog does not close that one.
     */
    public HideNavigationAlertDialog alertDialog;

    /**
     * Created on the first showProgressDialog call and reused after that; later calls only replace
     * its message.
     */
    public HideNavigationProgressDialog progressDialog;

    public ActionBarHelper titleBarHelper;

    /**
     * After startWifi160 replaces waitHandler, it is handed the new handler so its callbacks keep
     * reaching the live dispatcher chain.
     */
    public CloneSupportItemListener wifiCallbackManager;

    /**
     * Handles codes 1113, 1114, 1115, 1825 and 1828. Both stopPendingBleAdvertise and startWifi160
     * skip posting when it is null.
     */
    public LocalMessageHandler localHandler;

    /**
     * Told about shake-hand success on 1200 and given the module list carried by message 1810.
     */
    public ConnectOperation cloneDataManager;

    /**
     * Sent together with clientAccount inside a ClientInfo whose first argument is 0, from both
     * onWifiStarted and sendClientInfo.
     */
    public String clientPassword;

    public String clientAccount;

    /**
     * Decides in handleQrCodeShowFinish whether the hotspot is opened at once, and with which type
     * argument, or whether the screen first waits for a nearby broadcast.
     */
    public int hotspotType;

    /**
     * This and the next three views are looked up in showWaitSelectView, after the select view
     * stub has been inflated.
     */
    public RelativeLayout waitContentLayout;

    public LinearLayout versionTipLayout;

    public TextView versionTipView;

    public ImageView connectImageView;

    /**
     * Set at the end of onWifiP2pDone for every entry type except 5, once the select view is
     * showing.
     */
    public boolean wifiP2pSocketDone;

    /**
     * Negative button of the reconnect dialog. It behaves the same as knowListener: it clears the
     * hotspot flags and stops the terminal.
     */
    public StopTerminalClickListener cancelListener = new StopTerminalClickListener();

    /**
     * Positive button of the know dialog that showKnowDialog builds.
     */
    public KnowClickListener knowListener = new KnowClickListener();

    /**
     * Starts out null. The upgrade handlers (procMsg*, onReceiveStart, onFtpProgress,
     * cleanupFtpClient, handleVersionMismatch) call it directly, with no null check.
     */
    public QuavaLixManager cloneProgressUi = null;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * activity. startWifi160 replaces this instance, so code that keeps a reference to the old
     * handler stops receiving messages.
     */
    public Handler waitHandler = new WaitActivityHandler();

    /**
     * While true, message 1 does not finish the activity. A wifi-start message that arrives during
     * the switch also clears hotspotSwitch. The dialog listeners and cancelNewPhone reset it.
     */
    public boolean hotspotSwitching = false;

    /**
     * Set on shake-hand success (1200). Each cancel path uses it to choose between asking the peer
     * to cancel, which records final_status 3, and exiting the local session, which records 4, and
     * clears it afterwards.
     */
    public boolean connected = false;

    /**
     * Cleared when the upgrade result is "noticehigher", so the socket disconnect that follows
     * shows no reconnect-failed dialog. Reset to true when the user confirms an error dialog.
     */
    public boolean versionMatch = true;

    /**
     * When true, hotspot error 1805 shows no know-dialog. onWifiStarted clears it if a hotspot
     * switch is under way.
     */
    public boolean hotspotSwitch = false;

    /**
     * Set just before the password-verification activity is launched. cancelNewPhone then destroys
     * the pair group and clears the flag.
     */
    public boolean verifyPasswordPending = false;

    /**
     * Set once the Wi-Fi P2P socket is ready (1812). From then on, the reconnect-failed dialog
     * also unbinds the remote service.
     */
    public boolean reconnectRequested = false;

    /**
     * Only while true does stopPendingBleAdvertise post the stop message 1115.
     */
    public boolean bleAdvertising = false;

    /**
     * Makes handleReceiveBroadcast act on the first negotiation broadcast only. Repeats are logged
     * and dropped.
     */
    public boolean broadcastHandled = false;

    public boolean waitSelectShown = false;

    /**
     * Guard for finishActivityOnce, so the clone manager is released and finish() is called at
     * most once.
     */
    public boolean activityFinishing = false;

    /**
     * One-shot: the next wifi-start message clears it and skips sending client info that one time.
     */
    public boolean skipClientInfo = false;

    /**
     * Cleared when a socket disconnect ends in the reconnect-failed dialog.
     */
    public boolean autoReconnect = true;

    /**
     * Cancelled by stopWaitTimer on message 1813. A cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    public Timer timer = new Timer();

    /** Cleared once the upgrade transfer has finished, so a later disconnect shows no reconnect dialog. */
    public boolean ftpNotFinished = true;

    /**
     * Positive button of the error dialog and of the reconnect-failed dialog. It resets
     * versionMatch and the hotspot flags, then tears down the session only if a clone manager
     * exists, because restoreNetSettings dereferences it.
     */
    public DialogInterface.OnClickListener cancelCloneListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ShowQrCodeBaseActivity.this.versionMatch = true;
            if (ShowQrCodeBaseActivity.this.alertDialog != null) {
                ShowQrCodeBaseActivity.this.alertDialog.dismiss();
            }
            // Clearing the hotspot flags first lets the delayed message 1 posted by
            // restoreNetSettings go on and finish the activity instead of being held back by
            // onFinishRequested.
            ConnectDataCache.getInstance().setHotspotEnabled(false);
            ShowQrCodeBaseActivity.this.hotspotSwitching = false;
            if (ShowQrCodeBaseActivity.this.cloneManager == null) {
                return;
            }
            // Also shows the restoring-network progress dialog and posts message 1 after 8000 ms,
            // which closes the screen.
            ShowQrCodeBaseActivity.this.restoreNetSettings();
        }
    };

    @Override
    public void initLayout() {
    }

    @Override
    public void initData() {
    }

    /**
     * The cancel button wired up in initSelectView passes this activity as its listener, so in
     * this class that click has no effect.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Leaves the activity once the network has been restored: with the hotspot flags cleared, the
     * message 1 that stopNewPhoneTerminal posts is allowed to finish it.
     */
    public class StopTerminalClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface diaog, int whichButton) {
            ConnectDataCache.getInstance().setHotspotEnabled(false);
            ShowQrCodeBaseActivity.this.hotspotSwitching = false;
            ShowQrCodeBaseActivity.this.stopNewPhoneTerminal();
        }
    }

    public class KnowClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface diaog, int whichButton) {
            ConnectDataCache.getInstance().setHotspotEnabled(false);
            ShowQrCodeBaseActivity.this.hotspotSwitching = false;
            ShowQrCodeBaseActivity.this.stopNewPhoneTerminal();
        }
    }

    /**
     * Entry point for every code posted to waitHandler. The chain runs wifi, then network, then
     * new-phone, then cert, then socket, then old-phone, and stops at the first dispatcher that
     * recognizes the code. A code that none of them recognizes is logged and otherwise ignored.
     */
    public class WaitActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Logger2.infoValues("ShowQRCodeBaseActivity", "WaitActivityHandler handleMessage() msg.what: ", Integer.valueOf(msg.what));
            // Each dispatch* method returns false only for codes it does not own, which passes the
            // message on to the next link. dispatchSocketMessage returns nothing because it is the
            // last link and hands its own unknown codes to dispatchOldPhoneMessage.
            if (!dispatchWifiMessage(msg)) {
                if (!dispatchNewPhoneMessage(msg)) {
                    if (!dispatchCertMessage(msg)) {
                        dispatchSocketMessage(msg);
                    }
                }
            }
        }

        /**
         * Owns only code 1831, the peer's request to verify this phone's certificate. msg.obj is
         * expected to carry the remote certificate string.
         */
        public final boolean dispatchCertMessage(Message msg) {
            if (msg.what != 1831) {
                return false;
            }
            Logger2.info("ShowQRCodeBaseActivity", "receive msg for verify new phone cert");
            ShowQrCodeBaseActivity.this.handleVerifyNewPhoneCert(msg);
            return true;
        }

        /**
         * Routes the new-phone session and upgrade-transfer codes. isHandled stays true for every
         * listed case and becomes false only in the default branch.
         */
        public final boolean dispatchNewPhoneMessage(Message msg) {
            boolean isHandled = true;
            switch (msg.what) {
                // Code 1 is what the cancel and stop paths post after an 8000 ms delay. Here it
                // closes the screen unless a hotspot change is pending.
                case 1:
                    onFinishRequested();
                    break;
                case 1408:
                    ShowQrCodeBaseActivity.this.handleSocketDisconnect();
                    break;
                case 1801:
                    ShowQrCodeBaseActivity.this.procMsgFtpServerNotice(msg);
                    break;
                case 1802:
                    ShowQrCodeBaseActivity.this.procMsgFtpProgress(msg);
                    break;
                case 1803:
                    ShowQrCodeBaseActivity.this.procMsgFinalUpgradeResult(msg);
                    break;
                case 1804:
                    ShowQrCodeBaseActivity.this.sendStorageAvailableInfo();
                    break;
                case 1805:
                    onWifiHostError();
                    break;
                case 1815:
                    onReceiveStart();
                    break;
                case 1822:
                    ShowQrCodeBaseActivity.this.showOldPhoneAuthFailDialog();
                    break;
                case 1830:
                    ShowQrCodeBaseActivity.this.onPhoneLockTypeChanged();
                    break;
                case 2134:
                    ShowQrCodeBaseActivity.this.procMsgFtpStartClient(msg);
                    break;
                case 2136:
                    onFtpProgress(msg);
                    break;
                case 2137:
                    ShowQrCodeBaseActivity.this.procMsgFtpFinish(msg);
                    break;
                case 2140:
                    cleanupFtpClient();
                    break;
                default:
                    isHandled = false;
                    break;
            }
            return isHandled;
        }

        /**
         * msg.obj holds a permission index as text. An empty or non-string payload shows nothing,
         * and the dialog appears only when RuntimePermissionUtils reports that the needed
         * permissions are missing.
         */
        public final void showPermissionDialog(Message msg) {
            String permission = "";
            if (msg.obj instanceof String) {
                permission = (String) msg.obj;
            }
            if (!TextUtils.isEmpty(permission)) {
                int index = NumberParser.parseInt(permission);
                // The permission title is looked up by index and put into the tablet or phone
                // wording of the statement, and the action text comes from the same index.
                if (!RuntimePermissionUtils.hasPermissions(ShowQrCodeBaseActivity.this)) {
                    View permissionTipView = LayoutInflater.from(ShowQrCodeBaseActivity.this).inflate(LayoutIds.clone_permission_tip_dialog, null);
                    TextView statementTv = (TextView) ViewUtils.findChildView(permissionTipView, ResourceIds.tv_permission_statement);
                    String permissionTitle = PermissionUtils.getPermissionTitle(ShowQrCodeBaseActivity.this, index);
                    if (TabletResolver.IS_TABLET) {
                        statementTv.setText(ResourceUtil.getFormattedStringById(ShowQrCodeBaseActivity.this, StringResources.clone_permission_open_tablet, permissionTitle));
                    } else {
                        statementTv.setText(ResourceUtil.getFormattedStringById(ShowQrCodeBaseActivity.this, StringResources.clone_permission_open_phone, permissionTitle));
                    }
                    ((TextView) ViewUtils.findChildView(permissionTipView, ResourceIds.tv_permission_action)).setText(PermissionUtils.getPermissionAction(index, ShowQrCodeBaseActivity.this));
                    DialogHelper.showViewDialog(ShowQrCodeBaseActivity.this, "", permissionTipView, ShowQrCodeBaseActivity.this, 545, ResourceUtil.getStringById(ShowQrCodeBaseActivity.this, StringResources.clone_to_set_up), ResourceUtil.getStringById(ShowQrCodeBaseActivity.this, StringResources.cancel), true, false);
                }
            }
        }

        /**
         * Handles hotspot, shake-hand, broadcast and disconnect codes, and passes any other code
         * to dispatchNetworkMessage, whose result it returns.
         */
        public final boolean dispatchWifiMessage(Message msg) {
            switch (msg.what) {
                case 1100:
                    Logger2.info("ShowQRCodeBaseActivity", "Open wifi ap success");
                    // The true argument is returned unchanged and not used, so this case always
                    // counts as handled.
                    onWifiStarted(true);
                    break;
                case 1101:
                    WifiHotspotManager.getInstance().restoreWifi();
                    // falls through to the error dialog
                case 1103:
                case 1202:
                case 1301:
                    ShowQrCodeBaseActivity.this.showErrorDialog("", ShowQrCodeBaseActivity.this.getResources().getString(StringResources.wifi_host_err_need_reconnect));
                    break;
                case 1102:
                    Logger2.info("ShowQRCodeBaseActivity", "New phone socket start successful.");
                    break;
                case 1112:
                    // Tears down the current session and rebuilds the handler and manager so the
                    // 160 MHz hotspot can be opened later (see startWifi160).
                    ShowQrCodeBaseActivity.this.startWifi160();
                    break;
                case 1200:
                    onShakeHandSuccess();
                    break;
                case 1201:
                    ShowQrCodeBaseActivity.this.handleVersionMismatch(msg);
                    break;
                case 1300:
                    Logger2.info("ShowQRCodeBaseActivity", " Get cloneable data success.");
                    ShowQrCodeBaseActivity.this.finishActivityOnce();
                    break;
                case 1823:
                    ShowQrCodeBaseActivity.this.handleReceiveBroadcast(msg);
                    break;
                case 1824:
                    ShowQrCodeBaseActivity.this.handleBroadcastTimeout();
                    break;
                case 2117:
                    Logger2.info("ShowQRCodeBaseActivity", "Network disconnected.");
                    onNetworkDisconnected();
                    break;
                default:
                    return dispatchNetworkMessage(msg);
            }
            return true;
        }

        /**
         * Second half of the wifi link. It returns false for unknown codes, which lets the
         * new-phone dispatcher try them.
         */
        public final boolean dispatchNetworkMessage(Message msg) {
            switch (msg.what) {
                case 1118:
                    onCapacityDone();
                    break;
                case 1121:
                    cancelClone2();
                    break;
                case 1827:
                    ShowQrCodeBaseActivity.this.startVerifyPassword(msg.obj);
                    break;
                case 1829:
                    ShowQrCodeBaseActivity.this.cancelOobe();
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Wi-Fi P2P needs location to be on, so the secure setting location_mode must be above 0
         * (a missing setting counts as 0) and the hotspot manager must report P2P support. For
         * example, location_mode 3 on a P2P-capable device starts P2P, while location_mode 0
         * cancels the OOBE flow.
         */
        public final void onCapacityDone() {
            Logger2.info("ShowQRCodeBaseActivity", "capacity done");
            if (Settings.Secure.getInt(ShowQrCodeBaseActivity.this.getContentResolver(), "location_mode", 0) <= 0 || !WifiHotspotManager.getInstance().isWifiP2pSupported()) {
                ShowQrCodeBaseActivity.this.cancelOobe();
            } else {
                CloneServerWifiP2pManager.getInstance().startWifiP2p();
            }
        }

        /**
         * Last link of the chain. The codes it does not list fall through to
         * dispatchOldPhoneMessage.
         */
        public final void dispatchSocketMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 1501:
                    ShowQrCodeBaseActivity.this.showErrorDialog("", ShowQrCodeBaseActivity.this.getResources().getString(StringResources.wifi_host_err_need_reconnect));
                    break;
                case 1703:
                    finishCloneSetup();
                    break;
                // Consumed without any action, so code 2055 never reaches dispatchOldPhoneMessage.
                case 2055:
                    break;
                case 2120:
                    Logger2.info("ShowQRCodeBaseActivity", "Ffp stopped.");
                    break;
                case 1806:
                    // The reconnect text is formatted with the number 2. Its only button,
                    // cancelListener, stops the new-phone terminal.
                    ShowQrCodeBaseActivity.this.showReconnectDialog("", ShowQrCodeBaseActivity.this.getString(StringResources.clone_try_to_reconnect, Integer.valueOf(2)));
                    break;
                case 1807:
                    Logger2.info("ShowQRCodeBaseActivity", "Reconnect successful.");
                    ShowQrCodeBaseActivity.this.dismissAlertDialog();
                    break;
                // Re-enables screen-off before showing the failure dialog, because waiting for the
                // connection had disabled it in onWifiP2pDone.
                case 1808:
                    ClickUtils.setScreenOffAllowed(true, ShowQrCodeBaseActivity.this.getApplicationContext());
                    ShowQrCodeBaseActivity.this.showReconnectFailedDialog(ShowQrCodeBaseActivity.this.getResources().getString(StringResources.clone_return_reconnection_new));
                    break;
                // Stores the storage information for the current transfer mode first, then keeps
                // the old phone's capacity if the payload is a CapacityInfo.
                case 1809:
                    FtpServerUtil.saveStorageInfo(ShowQrCodeBaseActivity.this, DataCache.getInstance().getTransferMode());
                    saveOldPhoneInfo(msg);
                    break;
                case 1810:
                    ShowQrCodeBaseActivity.this.cloneDataManager.setModuleList((ArrayList) msg.obj);
                    break;
                case 1811:
                    onClientConnected();
                    break;
                case 1812:
                    onWifiP2pDone();
                    break;
                case 1813:
                    stopWaitTimer();
                    Logger2.info("ShowQRCodeBaseActivity", "brightness override none");
                    break;
                default:
                    dispatchOldPhoneMessage(msg);
                    break;
            }
        }

        /**
         * Of the codes it receives, only 1832 does anything beyond a log line; every other code
         * ends here.
         */
        public final void dispatchOldPhoneMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 1832:
                    showPermissionDialog(msg);
                    return;
                case 1704:
                    Logger2.info("ShowQRCodeBaseActivity", "Old phone cancel clone.");
                    return;
                default:
                    return;
            }
        }

        /**
         * Also resets the window brightness override, which is why the log for code 1813 mentions
         * the brightness override.
         */
        public final void stopWaitTimer() {
            ShowQrCodeBaseActivity.this.restoreAutoBrightness();
            if (ShowQrCodeBaseActivity.this.timer != null) {
                ShowQrCodeBaseActivity.this.timer.cancel();
            }
        }

        /**
         * Holds the activity open while a hotspot change is pending. For example, after
         * startWifi160 sets the hotspot flag, the delayed 1 left over from the torn-down session
         * does not close the screen.
         */
        public final void onFinishRequested() {
            if (ConnectDataCache.getInstance().isHotspotEnabled()) {
                Logger2.info("ShowQRCodeBaseActivity", "waiting for wifi 160 open so donot finish this activity");
            } else if (ShowQrCodeBaseActivity.this.hotspotSwitching) {
                Logger2.info("ShowQRCodeBaseActivity", "ios update 2.4 Hotspot, so do not finish this activity");
            } else {
                ShowQrCodeBaseActivity.this.dismissProgressDialog();
                finishOrGoHome();
            }
        }

        /**
         * Entry type 4 closes every activity through BackupAppManager instead of just this one.
         */
        public final void finishOrGoHome() {
            if (ShowQrCodeBaseActivity.this.entryType == 4) {
                BackupAppManager.getInstance().finishAll();
            } else {
                ShowQrCodeBaseActivity.this.finish();
            }
        }

        /**
         * Cancels after a pairing or authentication failure. It reports clone state true to OOBE
         * and stores oobe_device_auth_fail, then tears the session down the way restoreNetSettings
         * does, but without the progress dialog, before running cancelNewPhone.
         */
        public final void cancelClone2() {
            Logger2.info("ShowQRCodeBaseActivity", "cancel clone.");
            OobeFastCloneManager.getInstance().sendCloneState(true);
            new ConfigPreferences(ShowQrCodeBaseActivity.this, "config_info").putBoolean("oobe_device_auth_fail", true);
            if (ShowQrCodeBaseActivity.this.cloneManager != null) {
                DataImportManager.getInstance().closeFtp();
                if (ShowQrCodeBaseActivity.this.connected) {
                    ShowQrCodeBaseActivity.this.saveCloneState(3);
                    CloneProtNewPhoneAgent.getInstance().cancelClone();
                    ShowQrCodeBaseActivity.this.connected = false;
                } else {
                    ShowQrCodeBaseActivity.this.saveCloneState(4);
                    ShowQrCodeBaseActivity.this.cloneManager.exitClone();
                }
                // Message 1 finishes the activity after 8000 ms, which gives the peer cancel or
                // the local exit time to complete.
                ShowQrCodeBaseActivity.this.waitHandler.sendEmptyMessageDelayed(1, 8000L);
            }
            // Runs even when cloneManager is null, in which case cancelNewPhone simply finishes
            // the activity.
            ShowQrCodeBaseActivity.this.cancelNewPhone();
        }

        /**
         * Closes the upgrade tip and stops the FTP client when the transfer is cleaned up (2140).
         */
        public final void cleanupFtpClient() {
            ShowQrCodeBaseActivity.this.cloneProgressUi.closeUpgradeTipDialog();
            ShowQrCodeBaseActivity.this.cloneProgressUi.stopFtpClient();
        }

        /**
         * Replaces the update dialog with a receiving-progress dialog before the download starts,
         * so only one of them is on screen.
         */
        public final void onReceiveStart() {
            ShowQrCodeBaseActivity.this.cloneProgressUi.dismissUpdateDialog();
            ShowQrCodeBaseActivity.this.cloneProgressUi.showServerProgressDialog(ShowQrCodeBaseActivity.this.getResources().getString(StringResources.clone_receiving_noti));
            ShowQrCodeBaseActivity.this.cloneProgressUi.startUpgradeDownload();
        }

        /**
         * Called once setup is complete (1703). It clears the stored clone state and the aborted
         * flag, then opens the next screen for the entry type, and it finishes this activity on
         * every path.
         */
        public final void finishCloneSetup() {
            // Marks that media counts must be cleared, before the old clone state is dropped.
            ShowQrCodeBaseActivity.this.getApplicationContext().getSharedPreferences("config_info", 4).edit().putBoolean("need_clear_media_count", true).apply();
            CloneStateManager.getInstance().clearState();
            DataCache.getInstance().setTransferAborted(false);
            Logger2.info("ShowQRCodeBaseActivity", "Clear last clone state done.");
            // Entry type 5 skips NewPhoneExecuteActivity. It opens the quick-transfer screen only
            // when the data is not compressed; otherwise it just finishes.
            if (ShowQrCodeBaseActivity.this.entryType != 5) {
                Intent intent = new Intent();
                intent.setClass(ShowQrCodeBaseActivity.this, NewPhoneExecuteActivity.class);
                intent.putExtra("key_clone_time", 0L);
                intent.putExtra("entry_type", ShowQrCodeBaseActivity.this.entryType);
                if (!TextUtils.isEmpty(ShowQrCodeBaseActivity.this.pendingText)) {
                    intent.putExtra("entrance_level", ShowQrCodeBaseActivity.this.pendingText);
                }
                InstallCloneDialog.reset();
                // Only entry type 1 waits for a result, under request code 11001, and records
                // migrate_start_time before it does.
                if (ShowQrCodeBaseActivity.this.entryType == 1) {
                    Logger2.infoValues("ShowQRCodeBaseActivity", "Clone start,ShowQRCodeActivity->NewPhoneExecuteActivity,requestCode=", Integer.valueOf(11001));
                    ReportPrefUtil.putLongPref(ShowQrCodeBaseActivity.this, "migrate_start_time", System.currentTimeMillis());
                    SafeActivityUtils.startActivityForResultSafely(ShowQrCodeBaseActivity.this, intent, 11001, "ShowQRCodeBaseActivity");
                } else {
                    Logger2.info("ShowQRCodeBaseActivity", "Clone start,ShowQRCodeActivity->NewPhoneExecuteActivity");
                    // When no password check is needed, no activity is started here. The peer
                    // receives verify result "0" and this screen still finishes.
                    if (ShowQrCodeBaseActivity.this.needVerifyPassword()) {
                        ReportPrefUtil.putLongPref(ShowQrCodeBaseActivity.this, "migrate_start_time", System.currentTimeMillis());
                        SafeActivityUtils.startActivitySafely(ShowQrCodeBaseActivity.this, intent, "ShowQRCodeBaseActivity");
                    } else {
                        CloneProtNewPhoneAgent.getInstance().sendNewPhoneVerifyResult("0");
                    }
                }
            } else if (!DataCache.getInstance().isCompressed()) {
                ShowQrCodeBaseActivity.this.startNewPhoneClone();
            }
            ShowQrCodeBaseActivity.this.finish();
        }

        /**
         * Marks the link as connected, so every later cancel asks the peer to cancel instead of
         * only exiting locally.
         */
        public final void onShakeHandSuccess() {
            Logger2.info("ShowQRCodeBaseActivity", " Shake hand success.");
            ShowQrCodeBaseActivity.this.connected = true;
            ShowQrCodeBaseActivity.this.cloneDataManager.onShakeHandSuccess();
            BelbeLorAdapter.getInstance().setAuthenticating(false);
        }

        /**
         * A hotspot error during a hotspot switch is ignored. Otherwise the know-dialog stops the
         * terminal once the user confirms it.
         */
        public final void onWifiHostError() {
            if (!ShowQrCodeBaseActivity.this.hotspotSwitch) {
                ShowQrCodeBaseActivity.this.showKnowDialog("", ShowQrCodeBaseActivity.this.getResources().getString(StringResources.wifi_host_err_need_reconnect));
            }
        }

        /**
         * While a hotspot change is pending, a network drop is expected and shows nothing.
         * Otherwise it is reported with an empty module name and code 1, and the reconnect-failed
         * dialog is shown.
         */
        public final void onNetworkDisconnected() {
            if (!ConnectDataCache.getInstance().isHotspotEnabled()) {
                BiTranUtil.reportModuleDisconnect(ShowQrCodeBaseActivity.this.getApplicationContext(), "", 1);
                ShowQrCodeBaseActivity.this.showReconnectFailedDialog(ShowQrCodeBaseActivity.this.getResources().getString(StringResources.clone_return_reconnection_new));
            }
        }

        /**
         * Every entry type hides the connect dialog, but only entry type 5 goes on to pair
         * authentication.
         */
        public final void onClientConnected() {
            Logger2.info("ShowQRCodeBaseActivity", "client connect success, entryType = " + ShowQrCodeBaseActivity.this.entryType);
            ShowQrCodeBaseActivity.this.hideConnectDialog();
            if (ShowQrCodeBaseActivity.this.entryType != 5) {
                return;
            }
            ViewUtil.hideBottomUiMenu(ShowQrCodeBaseActivity.this.getWindow());
            PairAuthAdapter.getInstance().init();
            // Both failure outcomes, an auth failure and a success carrying a null group id, lead
            // to cancelClone2. A real group id is forwarded to the peer through sendCoAuthPair.
            PairAuthAdapter.getInstance().setActivityCallback(new AuthCallback() {
                @Override
                public void onAuthFail() {
                    Logger2.warn("ShowQRCodeBaseActivity", "createGroup AUth fail.");
                    WaitActivityHandler.this.cancelClone2();
                }

                @Override
                public void onAuthSuccess(String groupId) {
                    if (groupId == null) {
                        Logger2.warn("ShowQRCodeBaseActivity", "createGroup Auth groupId null.");
                        WaitActivityHandler.this.cancelClone2();
                        return;
                    }
                    Logger2.warn("ShowQRCodeBaseActivity", "createGroup Auth success.");
                    if (ShowQrCodeBaseActivity.this.cloneManager != null) {
                        ShowQrCodeBaseActivity.this.cloneManager.sendCoAuthPair(groupId);
                    }
                }
            });
            PairAuthAdapter.getInstance().connectService(ShowQrCodeBaseActivity.this);
        }

        /**
         * The payload looks like "45%…": the text before the first '%' is parsed as the
         * percentage, so "45%" gives 45, and the full string is shown as the label.
         */
        public final void onFtpProgress(Message msg) {
            Logger2.info("ShowQRCodeBaseActivity", "Process message ftp progress.");
            ShowQrCodeBaseActivity.this.cloneProgressUi.closeUpgradeTipDialog();
            ShowQrCodeBaseActivity.this.cloneProgressUi.showServerProgressDialog(ShowQrCodeBaseActivity.this.getString(StringResources.clone_sending_noti));
            if (msg.obj instanceof String) {
                String progress = (String) msg.obj;
                ShowQrCodeBaseActivity.this.cloneProgressUi.updateProgress(progress, NumberParser.parseInt(progress.split("%")[0]));
            }
        }

        /**
         * Runs when the Wi-Fi P2P socket is ready (1812). It stops any BLE advertising, marks
         * reconnectRequested and keeps the screen on for the transfer.
         */
        public final void onWifiP2pDone() {
            ShowQrCodeBaseActivity.this.stopPendingBleAdvertise();
            ShowQrCodeBaseActivity.this.reconnectRequested = true;
            ClickUtils.setScreenOffAllowed(false, ShowQrCodeBaseActivity.this.getApplicationContext());
            // Entry type 5 does not show the select view. Compressed data starts pair-group
            // creation; otherwise the free storage is sent to the peer.
            if (ShowQrCodeBaseActivity.this.entryType == 5) {
                Logger2.warn("ShowQRCodeBaseActivity", "wifiP2p socket done, ready to coauth. ");
                if (DataCache.getInstance().isCompressed()) {
                    PairAuthAdapter.getInstance().createPairGroup();
                    return;
                } else {
                    ShowQrCodeBaseActivity.this.sendStorageAvailableInfo();
                    return;
                }
            }
            // For the other entry types, unfinished modules from an earlier session are processed
            // before the select view is shown.
            if (ShowQrCodeBaseActivity.this.cloneManager != null) {
                ShowQrCodeBaseActivity.this.cloneManager.processUnfinishedModules();
            }
            ShowQrCodeBaseActivity.this.showWaitSelectView();
            ShowQrCodeBaseActivity.this.wifiP2pSocketDone = true;
        }

        /**
         * Runs when the hotspot is up (1100) and sends this phone's client info to the peer. It
         * does not send it when skipClientInfo asks for one skip, or when no clone manager exists.
         */
        public final boolean onWifiStarted(boolean result) {
            if (ShowQrCodeBaseActivity.this.hotspotSwitching) {
                ShowQrCodeBaseActivity.this.hotspotSwitch = false;
                Logger2.infoValues("ShowQRCodeBaseActivity", "MSG_WIFI_START_SUC hotspotSwitch = ", Boolean.valueOf(ShowQrCodeBaseActivity.this.hotspotSwitch));
            }
            if (ShowQrCodeBaseActivity.this.skipClientInfo) {
                ShowQrCodeBaseActivity.this.skipClientInfo = false;
            } else if (ShowQrCodeBaseActivity.this.cloneManager != null) {
                // A fresh device id is generated and stored before the client starts, so each
                // start announces a new id.
                CloneProtDataDefine.ClientInfo info = new CloneProtDataDefine.ClientInfo(0, ShowQrCodeBaseActivity.this.clientAccount, ShowQrCodeBaseActivity.this.clientPassword);
                ConnectDataCache.getInstance().setDeviceId(AlgorithmFactory.generateDeviceInfo());
                ShowQrCodeBaseActivity.this.cloneManager.startNewPhoneClient(info, DataCache.getInstance().getNewAppInfo());
            }
            return result;
        }

        /**
         * Capacity payloads of any other type are ignored.
         */
        public final void saveOldPhoneInfo(Message msg) {
            if (msg.obj instanceof CapacityInfo) {
                saveOldPhoneCapacity((CapacityInfo) msg.obj);
            }
        }

        public final void saveOldPhoneCapacity(CapacityInfo capacity) {
            Logger2.info("ShowQRCodeBaseActivity", "Save old phone capacity info.");
            Logger2.infoValues("ShowQRCodeBaseActivity", "old phone cpu info: ", capacity.getCpuArchitectureType());
            DataCache.getInstance().setOldPhoneCapacity(capacity);
        }
    }

    /**
     * Runs on the looper passed in. It handles the delayed steps: opening the 160 MHz AP (1113),
     * starting BLE advertising (1114), stopping it and closing the BLE server (1115), the end of
     * the QR-code display (1825) and the conditional OOBE cancel (1828).
     */
    public class LocalMessageHandler extends Handler {
        public LocalMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1113:
                    ShowQrCodeBaseActivity.this.handleAp160Open();
                    return;
                case 1114:
                    Logger2.info("ShowQRCodeBaseActivity", "LocalMessageHandler startBleAdvertise.");
                    BleServerManager.getInstance().startAdvertise();
                    return;
                case 1115:
                    BleServerManager.getInstance().stopAdvertise();
                    BleServerManager.getInstance().closeServer();
                    return;
                case 1825:
                    ShowQrCodeBaseActivity.this.handleQrCodeShowFinish();
                    return;
                case 1828:
                    ShowQrCodeBaseActivity.this.cancelOobeIfNotConnected();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Starts verification with request code 33. When the device has no screen lock, nothing is
     * launched and the flag stays set.
     */
    public void onPhoneLockTypeChanged() {
        continueMigration = true;
        Logger2.infoValues("ShowQRCodeBaseActivity", "Phone lock type = ", PasswordUtils.getScreenLockType(BackupAppManager.getInstance().getApplication()));
        startScreenLockVerify();
    }

    /**
     * The order matters. The old protocol agent and client are shut down first, and all pending
     * messages on the old handler are dropped, including any delayed 1 that would finish the
     * screen. The handler is unregistered before a new one is created, so late callbacks from the
     * old session cannot reach the new chain.
     */
    public final void startWifi160() {
        Logger2.info("ShowQRCodeBaseActivity", "start wifi 160");
        if (this.cloneManager != null) {
            CloneProtNewPhoneAgent.getInstance().shutdown();
            this.cloneManager.stopClient();
            this.cloneManager.exitClone();
        }
        this.waitHandler.removeCallbacksAndMessages(null);
        DataImportManager.getInstance().unregisterUIHandler(this.waitHandler);
        this.waitHandler = new WaitActivityHandler();
        CloneSupportItemListener cloneSupportItemListener = this.wifiCallbackManager;
        if (cloneSupportItemListener != null) {
            cloneSupportItemListener.setHandler(this.waitHandler);
        }
        // The new manager is built on the new handler, and the hotspot flag is set at once, so
        // message 1 and network drops are ignored during the switch.
        this.cloneManager = new StartCloneManager(this.waitHandler);
        ConnectDataCache.getInstance().setHotspotEnabled(true);
        LocalMessageHandler localMessageHandler = this.localHandler;
        if (localMessageHandler != null) {
            // After 3000 ms the local handler runs handleAp160Open, which opens the AP on the 160
            // MHz band.
            localMessageHandler.sendEmptyMessageDelayed(1113, 3000L);
        }
        ConnectDataCache.getInstance().setUseWifi160(true);
    }

    /**
     * Sizes the connect image as a square for the current orientation. It then picks one of four
     * drawables: right-to-left or not, tablet or phone.
     */
    public void updateConnectImage() {
        if (this.connectImageView != null) {
            ViewGroup.LayoutParams connectViewParam = this.connectImageView.getLayoutParams();
            connectViewParam.height = UiUtil.getImageSize(this, this.isLandscape);
            connectViewParam.width = UiUtil.getImageSize(this, this.isLandscape);
            this.connectImageView.setLayoutParams(connectViewParam);
            if (LocaleUtils.isRtlLanguage()) {
                if (TabletResolver.IS_TABLET) {
                    this.connectImageView.setImageResource(DrawableIds.connect_ok_pad_mirr);
                } else {
                    this.connectImageView.setImageResource(DrawableIds.connect_ok_mirr);
                }
            } else if (TabletResolver.IS_TABLET) {
                this.connectImageView.setImageResource(DrawableIds.connect_ok_pad);
            } else {
                this.connectImageView.setImageResource(DrawableIds.connect_ok);
            }
        }
    }

    /**
     * getPhoneSerial holds a colon-separated string whose first field is the lock type. For
     * example, "2:x" gives password_type 2 and "7" gives 7, while a non-numeric first field leaves
     * the extra out and logs the error.
     */
    public final void putPasswordTypeExtra(Intent intent) {
        String lockTypeString = DataCache.getInstance().getPhoneSerial();
        if (lockTypeString != null && !lockTypeString.isEmpty()) {
            String[] lockTypes = lockTypeString.split(":");
            try {
                intent.putExtra("password_type", Integer.parseInt(lockTypes[0]));
            } catch (NumberFormatException e) {
                Logger2.info("ShowQRCodeBaseActivity", "error format");
            }
            Logger2.infoValues("ShowQRCodeBaseActivity", "lock type ", lockTypeString);
        }
    }

    /**
     * Works only in debug mode. It asks the inherited clientManager to open FTP by sending it code
     * 1075; outside debug mode it only logs an auth failure.
     */
    public final void startFtpServer() {
        if (DataCache.getInstance().isDebugMode()) {
            Logger2.info("ShowQRCodeBaseActivity", "start open ftp");
            if (this.clientManager != null) {
                Message msg = Message.obtain();
                msg.what = 1075;
                this.clientManager.handler.sendMessage(msg);
                return;
            }
            Logger2.error("ShowQRCodeBaseActivity", "mRespondService is null");
            return;
        }
        Logger2.error("ShowQRCodeBaseActivity", "old phone auth fail, can't reply");
    }

    /**
     * A password check is skipped only when Wi-Fi is enabled, a full backup is forced and nothing
     * is encrypted. If any one of these three fails, the check is required.
     */
    public final boolean needVerifyPassword() {
        return !DataCache.getInstance().isWifiEnabled() || !DataCache.getInstance().isForceFullBackup() || DataCache.getInstance().isEncrypted();
    }

    /**
     * Posted as 1828. It cancels only while the shake hand has not yet succeeded.
     */
    public final void cancelOobeIfNotConnected() {
        if (!this.connected) {
            cancelOobe();
        }
    }

    /**
     * Reports clone state false to OOBE, unlike cancelClone2, which reports true. It restores the
     * network only if a clone manager exists, because restoreNetSettings dereferences it.
     */
    public void cancelOobe() {
        Logger2.info("ShowQRCodeBaseActivity", "cancel oobeCancelPhone.");
        OobeFastCloneManager.getInstance().sendCloneState(false);
        if (this.cloneManager != null) {
            restoreNetSettings();
        }
        cancelNewPhone();
    }

    /**
     * Common end of the cancel paths. It drops the hotspot flags and any pending pair group, and
     * finishes at once when there is no clone manager.
     */
    public void cancelNewPhone() {
        Logger2.warn("ShowQRCodeBaseActivity", "cancel new phone.");
        if (ConnectDataCache.getInstance().isHotspotEnabled()) {
            ConnectDataCache.getInstance().setHotspotEnabled(false);
        }
        if (this.verifyPasswordPending) {
            PairAuthAdapter.getInstance().destroyPairGroup(this);
            this.verifyPasswordPending = false;
        }
        this.hotspotSwitching = false;
        if (this.cloneManager == null) {
            finish();
            return;
        }
        // With a session present, it allows screen-off again, records final_status 4 and cancels
        // the connection. Only entry type 4 then closes every activity.
        ClickUtils.setScreenOffAllowed(true, getApplicationContext());
        saveCloneState(4);
        this.cloneManager.cancelConnect();
        if (this.entryType == 4) {
            BackupAppManager.getInstance().finishAll();
        }
    }

    /**
     * Runs when the QR-code display ends (1825). Entry type 5 sends client info at once. A
     * direct-open hotspot type opens the AP at once. Any other type waits up to 15 s for the old
     * phone's nearby broadcast.
     */
    public final void handleQrCodeShowFinish() {
        Logger2.infoValues("ShowQRCodeBaseActivity", "handleQRCodeShowFinish, entryType=", Integer.valueOf(this.entryType));
        if (this.cloneManager == null) {
            Logger2.info("ShowQRCodeBaseActivity", "cloneManager is null");
        } else if (this.entryType == 5) {
            sendClientInfo();
        } else if (WifiHotspotManager.isDirectOpenType(this.hotspotType)) {
            Logger2.info("ShowQRCodeBaseActivity", "open ap host now");
            if (this.cloneManager != null) {
                // Maps hotspotType to the type argument with channel 0: types 2 and 3 give 2, type
                // 4 gives 0, and every other type gives 1.
                switch (this.hotspotType) {
                    case 2:
                    case 3:
                        this.cloneManager.turnOnEncryptedHotspot(2, 0);
                        return;
                    case 4:
                        this.cloneManager.turnOnEncryptedHotspot(0, 0);
                        return;
                    default:
                        this.cloneManager.turnOnEncryptedHotspot(1, 0);
                        return;
                }
            }
        } else {
            Logger2.info("ShowQRCodeBaseActivity", "wait for broadcast come in");
            // The nearby scan starts only when BLUETOOTH_SCAN reports status 0. The 15 s timeout
            // below is posted either way.
            if (RuntimePermissionUtils.getPermissionStatus(this, "android.permission.BLUETOOTH_SCAN") == 0) {
                NearbyNegotiateManager.getInstance().startScan(this.waitHandler, DataCache.getInstance().getVersionName());
            }
            if (this.waitHandler != null) {
                // If no broadcast arrives first, message 1824 falls back to the default AP.
                // handleReceiveBroadcast removes this message when a broadcast wins.
                this.waitHandler.sendEmptyMessageDelayed(1824, 15000L);
            }
            Logger2.info("ShowQRCodeBaseActivity", "close wifi here");
            // Wi-Fi is closed here, which frees the radio for the hotspot that opens after the
            // broadcast or the timeout.
            WifiHotspotManager.getInstance().closeWifi();
        }
    }

    /**
     * Sends client info without the checks in onWifiStarted, so it relies on its caller having
     * checked cloneManager for null.
     */
    public final void sendClientInfo() {
        String newClientDevInfo = AlgorithmFactory.generateDeviceInfo();
        ConnectDataCache.getInstance().setDeviceId(newClientDevInfo);
        CloneProtDataDefine.ClientInfo clientInfo = new CloneProtDataDefine.ClientInfo(0, this.clientAccount, this.clientPassword);
        this.cloneManager.startNewPhoneClient(clientInfo, DataCache.getInstance().getNewAppInfo());
    }

    /**
     * Sends the certificate info built from the peer's certificate string. A missing or non-string
     * payload builds it from an empty string.
     */
    public void handleVerifyNewPhoneCert(Message msg) {
        String remoteCert = "";
        if (msg != null && (msg.obj instanceof String)) {
            remoteCert = (String) msg.obj;
        }
        CloneProtNewPhoneAgent.getInstance().sendNewPhoneCerts(CertUtil.buildCertInfo(remoteCert));
    }

    /**
     * The first valid broadcast decides the AP band: a 5G result gives type 2, anything else gives
     * 1, and the negotiated channel is passed along.
     */
    public final void handleReceiveBroadcast(Message msg) {
        Logger2.info("ShowQRCodeBaseActivity", "handleReceiveBroadcast");
        if (this.broadcastHandled) {
            Logger2.warn("ShowQRCodeBaseActivity", "Repeated broadcast, abandon");
            return;
        }
        this.broadcastHandled = true;
        // Cancels the pending 15 s fallback so the default AP is not opened as well.
        this.waitHandler.removeMessages(1824);
        if (msg.obj instanceof NegotiationResult) {
            int type;
            NegotiationResult result = (NegotiationResult) msg.obj;
            if (result.is5G()) {
                type = 2;
            } else {
                type = 1;
            }
            // Reads the record that handleAp160Open writes. For example, an attempt marked as
            // failed 3 hours ago gives a duration of 10,800,000 ms, which is no more than a day,
            // so 160 MHz is disabled for this connection.
            PrefsStore stickyPreferences = new DevicePrefs(this, "apstatus");
            boolean isOpenSuccess = stickyPreferences.getBoolean("is_open_success", true);
            long openFailTime = stickyPreferences.getLong("key_open_time");
            long openFailureDuration = System.currentTimeMillis() - openFailTime;
            Logger2.infoValues("ShowQRCodeBaseActivity", "isOpenSuccess = ", Boolean.valueOf(isOpenSuccess), ";openFailTime:", Long.valueOf(openFailureDuration));
            // 86400000 ms: one day
            if (!isOpenSuccess && openFailureDuration <= 86400000L) {
                Logger2.info("ShowQRCodeBaseActivity", "not use 160 because open failed in 24 hours");
                ConnectDataCache.getInstance().setWifi160Enabled(false);
            }
            if (this.cloneManager != null) {
                this.cloneManager.turnOnEncryptedHotspot(type, result.getChannel());
            }
        } else {
            Logger2.error("ShowQRCodeBaseActivity", "broadcast message is not valid");
        }
    }

    /**
     * With no broadcast in 15 s, it stops scanning (when the permission allows) and opens the
     * hotspot with type 0 and channel 0.
     */
    public final void handleBroadcastTimeout() {
        Logger2.info("ShowQRCodeBaseActivity", "wait broadcast timeout, open ap host use old way");
        if (RuntimePermissionUtils.getPermissionStatus(this, "android.permission.BLUETOOTH_SCAN") == 0) {
            NearbyNegotiateManager.getInstance().stopScan();
        }
        if (this.cloneManager == null) {
            Logger2.error("ShowQRCodeBaseActivity", "cloneManager is null");
        } else {
            this.cloneManager.turnOnEncryptedHotspot(0, 0);
        }
    }

    /**
     * Writes the attempt to apstatus as failed, with the current time, before the AP is turned on.
     * While is_open_success stays false, handleReceiveBroadcast disables 160 MHz for the following
     * day.
     */
    public final void handleAp160Open() {
        Logger2.info("ShowQRCodeBaseActivity", "open5G160Wifi");
        ConnectDataCache.getInstance().setWifi160Usable(true);
        ConfigPreferences apStatus = new NamedPrefs(this, "apstatus");
        apStatus.putBoolean("is_open_success", false);
        apStatus.putLong("key_open_time", System.currentTimeMillis());
        if (this.cloneManager == null) {
            Logger2.error("ShowQRCodeBaseActivity", "cloneManager is null");
        } else if (ConnectDataCache.getInstance().isDfsSupported()) {
            this.cloneManager.turnOnEncryptedHotspot(4, ConnectDataCache.getInstance().getWifi160Band());
        } else {
            this.cloneManager.turnOnEncryptedHotspot(3, ConnectDataCache.getInstance().getWifi160Band());
        }
    }

    /**
     * Reports the free storage at the FTP server's location type to the peer as inSD.
     */
    public void sendStorageAvailableInfo() {
        CloneProtDataDefine.StorageAvailable storageAvailable = new CloneProtDataDefine.StorageAvailable();
        storageAvailable.inSD = StorageUtils.getAvailableStorage(getApplicationContext(), FtpServerUtil.getInstance().getLocationType2());
        CloneProtNewPhoneAgent.getInstance().sendStorageAvailableInfo(storageAvailable);
    }

    /**
     * Acts on the peer's upgrade verdict. "noticehigher" also clears versionMatch so no reconnect
     * dialog follows; the two zero-upgrade results open upgrade or update dialogs. Any
     * unrecognized non-null text is treated like "success" and starts the FTP server.
     */
    public final void procMsgFinalUpgradeResult(Message msg) {
        String strInfo;
        if (msg.obj instanceof String) {
            strInfo = (String) msg.obj;
        } else {
            strInfo = null;
        }
        Logger2.infoValues("ShowQRCodeBaseActivity", "procMsgAckFinalUpgradeResult :", strInfo);
        if (strInfo == null) {
            Logger2.error("ShowQRCodeBaseActivity", "procMsgShakeSuc null info");
        } else if ("success".equals(strInfo)) {
            startFtpServer();
        } else {
            String notice;
            if ("noticehigher".equals(strInfo)) {
                this.versionMatch = false;
                notice = getResources().getString(StringResources.notice_send_old_device_update_new_apk);
                showErrorDialog(null, notice);
            } else if ("noticelower".equals(strInfo)) {
                notice = getResources().getString(StringResources.oldphone_new_not_match_notice_device, getResources().getString(TabletResolver.getTabletResId(StringResources.phone_clone_app_name)));
                showErrorDialog(null, notice);
            } else if ("zeroupgradehigher".equals(strInfo)) {
                this.cloneProgressUi.showUpgradeTipDialog(false);
            } else if ("zeroupgradelower".equals(strInfo)) {
                this.cloneProgressUi.showUpdateDialog(0, StringResources.clone_update_apk_newphone_oldversion_application, false);
            } else {
                startFtpServer();
            }
        }
    }

    /**
     * The payload is "success", "fail", "usercancel" or a progress string such as "30%". Success
     * exits the clone session and installs the new version behind a restoring-network dialog.
     */
    public final void procMsgFtpProgress(Message msg) {
        String info;
        if (msg.obj instanceof String) {
            info = (String) msg.obj;
        } else {
            info = null;
        }
        if (TextUtils.isEmpty(info)) {
            Logger2.error("ShowQRCodeBaseActivity", "procMsgNewPhoneFtpProgress info is null");
            return;
        }
        Logger2.infoValues("ShowQRCodeBaseActivity", "procMsgNewPhoneFtpProgress: ", info);
        if ("success".equals(info)) {
            this.cloneProgressUi.closeUpgradeTipDialog();
            this.cloneProgressUi.stopFtpServer();
            showProgressDialog(getResources().getString(StringResources.restoreing_net_settings));
            this.cloneManager.exitClone();
            this.cloneProgressUi.installNewVersion();
        } else if ("fail".equals(info)) {
            Toast.makeText(this, getResources().getString(StringResources.upgrade_fail), 1).show();
            this.cloneProgressUi.closeUpgradeTipDialog();
            this.cloneProgressUi.stopFtpServer();
            this.cloneProgressUi.dismissStoreDialog();
        } else if ("usercancel".equals(info)) {
            Toast.makeText(this, getResources().getString(StringResources.upgrade_user_cancel), 1).show();
            this.cloneProgressUi.closeUpgradeTipDialog();
            this.cloneProgressUi.stopFtpServer();
            this.cloneProgressUi.dismissUpdateDialog();
            this.cloneProgressUi.dismissStoreDialog();
        } else {
            // A progress string whose text before '%' is not numeric is logged and left out of the
            // progress display.
            try {
                this.cloneProgressUi.updateProgress(info, Integer.parseInt(info.split("%")[0]));
            } catch (NumberFormatException e) {
                Logger2.errorValues("ShowQRCodeBaseActivity", "procMsgNewPhoneFtpProgress NumberFormatException: ", e.getMessage());
            }
        }
    }

    /**
     * An empty or non-string payload just closes the tip and stops the FTP client. A numeric
     * status picks a toast: 2 means user cancel, 1 means failure, anything else is only logged.
     */
    public final void procMsgFtpServerNotice(Message msg) {
        Logger2.debugValues("ShowQRCodeBaseActivity", "procMsgFtpServerNotice: ", msg);
        String strInfo = "";
        if (msg.obj instanceof String) {
            strInfo = (String) msg.obj;
        }
        if ("".equals(strInfo)) {
            this.cloneProgressUi.closeUpgradeTipDialog();
            this.cloneProgressUi.stopFtpClient();
            return;
        }
        try {
            int statusCode = Integer.parseInt((String) msg.obj);
            if (2 == statusCode) {
                Toast.makeText(this, getResources().getString(StringResources.upgrade_user_cancel), 1).show();
                Logger2.info("ShowQRCodeBaseActivity", "ShowToast:Installation canceled.");
            } else if (1 == statusCode) {
                Toast.makeText(this, getResources().getString(StringResources.upgrade_fail), 1).show();
                Logger2.info("ShowQRCodeBaseActivity", "ShowToast:Installation failed.");
            } else {
                Logger2.info("ShowQRCodeBaseActivity", "ShowToast:Installation other");
            }
        } catch (NumberFormatException e) {
            Logger2.errorValues("ShowQRCodeBaseActivity", "procMsgFtpServerNotice NumberFormatException:", e.getMessage());
        }
        // This cleanup runs after any string status, numeric or not, and also closes the store
        // dialog.
        this.cloneProgressUi.closeUpgradeTipDialog();
        this.cloneProgressUi.stopFtpClient();
        this.cloneProgressUi.dismissStoreDialog();
    }

    /**
     * The payload must be exactly "host/port". For example, "abc/2121" starts the FTP client on
     * port 2121 at host abc. Any other number of parts closes the tip, and a non-numeric port is
     * only logged.
     */
    public final void procMsgFtpStartClient(Message msg) {
        String strMsg;
        if (msg.obj instanceof String) {
            strMsg = (String) msg.obj;
        } else {
            strMsg = null;
        }
        if (TextUtils.isEmpty(strMsg)) {
            Logger2.error("ShowQRCodeBaseActivity", "procMsgNewPhoneFtpStartClient strMsg is null");
            return;
        }
        String[] ipInfo = strMsg.split("/");
        if (ipInfo.length != 2) {
            Logger2.error("ShowQRCodeBaseActivity", "MSG_START_CLIENT strPort null");
            this.cloneProgressUi.closeUpgradeTipDialog();
            return;
        }
        try {
            this.cloneProgressUi.startFtpClient(Integer.parseInt(ipInfo[1]), ipInfo[0]);
        } catch (NumberFormatException e) {
            Logger2.errorValues("ShowQRCodeBaseActivity", "procMsgNewPhoneFtpStartClient NumberFormatException: ", e.getMessage());
        }
    }

    /**
     * Clearing ftpNotFinished first stops any later socket disconnect from showing the
     * reconnect-failed dialog.
     */
    public final void procMsgFtpFinish(Message msg) {
        this.ftpNotFinished = false;
        this.cloneProgressUi.closeUpgradeTipDialog();
        this.cloneProgressUi.dismissServerProgressDialog();
        this.cloneProgressUi.stopFtpClient();
        // arg1 1 shows the send-complete toast, while 2 and any other value are only logged.
        int returnCode = msg.arg1;
        if (returnCode == 1) {
            Logger2.infoValues("ShowQRCodeBaseActivity", "Upgrade finish returnCode SUCCESS: ", Integer.valueOf(returnCode));
            Toast.makeText(this, getResources().getString(StringResources.send_complte), 1).show();
        } else if (returnCode == 2) {
            Logger2.errorValues("ShowQRCodeBaseActivity", "procMsgNewPhoneFtpFinish returnCode FAILED: ", Integer.valueOf(returnCode));
        } else {
            Logger2.infoValues("ShowQRCodeBaseActivity", "returnCode other: ", Integer.valueOf(returnCode));
        }
    }

    /**
     * Acts only on a ShakehandInfo payload. A high version opens the upgrade tip, and any other
     * version opens the go-to-store dialog.
     */
    public final void handleVersionMismatch(Message msg) {
        CloneProtDataDefine.ShakehandInfo shakeInfo = null;
        if (msg.obj instanceof CloneProtDataDefine.ShakehandInfo) {
            shakeInfo = (CloneProtDataDefine.ShakehandInfo) msg.obj;
        }
        if (shakeInfo != null) {
            Logger2.info("ShowQRCodeBaseActivity", "The version is not match.");
            if (shakeInfo.isHighVersion()) {
                this.cloneProgressUi.showUpgradeTipDialog(false);
            } else {
                this.cloneProgressUi.showGoToStoreDialog();
            }
        }
    }

    /**
     * Shows the reconnect-failed dialog only while the versions match, the upgrade transfer is
     * unfinished and no hotspot change is pending.
     */
    public final void handleSocketDisconnect() {
        Logger2.info("ShowQRCodeBaseActivity", "Socket disconnect.");
        Logger2.infoValues("ShowQRCodeBaseActivity", "isVersionMatch = ", Boolean.valueOf(this.versionMatch));
        if (this.versionMatch && this.ftpNotFinished && !ConnectDataCache.getInstance().isHotspotEnabled()) {
            ClickUtils.setScreenOffAllowed(true, getApplicationContext());
            this.autoReconnect = false;
            showReconnectFailedDialog(getResources().getString(StringResources.clone_return_reconnection_new));
        }
    }

    /**
     * When PasswordUtils gives no intent for the current lock type, there is no screen lock to
     * confirm and nothing is launched.
     */
    public final void startScreenLockVerify() {
        String screenLockType = PasswordUtils.getScreenLockType(BackupAppManager.getInstance().getApplication());
        Intent intent = PasswordUtils.getVerifyIntent(screenLockType, UiUtil.isAndroidPOrLater());
        if (intent == null) {
            Logger2.info("ShowQRCodeBaseActivity", "no screen password");
            return;
        }
        SafeActivityUtils.startActivityForResultSafely(this, intent, 33, "ShowQrCodeBaseActivity");
    }

    /**
     * Used by entry type 5 when the data is not compressed. It waits for a result under the same
     * request code 11001 as the execute screen.
     */
    public void startNewPhoneClone() {
        Intent intent = new Intent();
        intent.setClass(this, NewPhoneQuickTransActivity.class);
        intent.putExtra("key_clone_time", 0L);
        intent.putExtra("entry_type", this.entryType);
        InstallCloneDialog.reset();
        Logger2.infoValues("ShowQRCodeBaseActivity", "Clone start,ShowQRCodeActivity->NewPhoneExecuteActivity,requestCode=", Integer.valueOf(11001));
        SafeActivityUtils.startActivityForResultSafely(this, intent, 11001, "ShowQrCodeBaseActivity");
    }

    /**
     * The flag is cleared only when the stop message is actually posted. With no local handler, it
     * stays set.
     */
    public void stopPendingBleAdvertise() {
        if (this.bleAdvertising) {
            if (this.localHandler == null) {
                return;
            }
            this.localHandler.sendEmptyMessage(1115);
            this.bleAdvertising = false;
        }
    }

    public final void showOldPhoneAuthFailDialog() {
        Logger2.info("ShowQRCodeBaseActivity", "showOldPhoneAuthFailDialog");
        // Kept in a local variable rather than in alertDialog, so the show* methods do not dismiss
        // it. Its only button cancels the new-phone session.
        HideNavigationAlertDialog dialog = new HideNavigationAlertDialog(this);
        dialog.setMessage(getString(StringResources.old_phone_auth_fail_new));
        dialog.onFlagChanged(this.entryType);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(StringResources.know_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShowQrCodeBaseActivity.this.cancelNewPhone();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * In this class it only logs; onClientConnected calls it before pair authentication.
     */
    public void hideConnectDialog() {
        Logger2.info("ShowQRCodeBaseActivity", "connectDialogHide");
    }

    /**
     * Builds the OOBE verification request from the group id, both auth ids, the stored quality
     * and the lock type, and waits for its result under request code 32.
     */
    public void startVerifyPassword(Object obj) {
        if (obj == null) {
            Logger2.info("ShowQRCodeBaseActivity", " obj is null");
            return;
        }
        Intent intent = new Intent();
        if (obj instanceof String) {
            intent.putExtra("groupId", (String) obj);
        }
        intent.putExtra("businessType", "oobe");
        intent.putExtra("myAuthId", CharsetUtils.encode(BelbeLorAdapter.getInstance().getLocalAuthId()));
        intent.putExtra("peerAuthId", DataCache.getInstance().getPhoneModel());
        int storedQuality = DataCache.getInstance().getPhoneCode();
        intent.putExtra("stored_quality", storedQuality);
        Logger2.infoValues("ShowQRCodeBaseActivity", "stored_quality ", Integer.valueOf(storedQuality));
        putPasswordTypeExtra(intent);
        // PIN and password lock types target the confirm-password screen in the settings app, and
        // pattern targets the confirm-pattern screen. Any other lock type leaves no explicit
        // component set.
        String lockType = PasswordUtils.getLockType(storedQuality);
        if ("unlock_set_pin".equals(lockType) || "unlock_set_password".equals(lockType)) {
            intent.setClassName("com.android.settings", "com.android.settings.password.ConfirmLockPassword");
        }
        if ("unlock_set_pattern".equals(lockType)) {
            intent.setClassName("com.android.settings", "com.android.settings.password.ConfirmLockPattern");
        }
        // The flag is set before the launch, so a later cancelNewPhone destroys the pair group
        // even if the launch throws.
        this.verifyPasswordPending = true;
        try {
            startActivityForResult(intent, 32);
        } catch (ActivityNotFoundException e) {
            Logger2.error("ShowQRCodeBaseActivity", "ActivityNotFoundException: Unable to start verify password activity");
        } catch (Exception e2) {
            Logger2.error("ShowQRCodeBaseActivity", "Exception: Unable to start verify password activity");
        }
    }

    /**
     * Unregisters the manager's observers and the UI handler, so no more session messages reach
     * this activity.
     */
    public void releaseCloneManager() {
        if (this.cloneManager != null) {
            this.cloneManager.unregisterObservers();
            this.cloneManager = null;
        }
        DataImportManager.getInstance().unregisterUIHandler(this.waitHandler);
    }

    /**
     * Tears down the session behind the restoring-network dialog and lets the delayed message 1
     * finish the activity. Unlike restoreNetSettings, it records no clone state.
     */
    public void stopNewPhoneTerminal() {
        Logger2.info("ShowQRCodeBaseActivity", "Stop new phone terminal.");
        if (this.cloneManager != null) {
            if (this.alertDialog != null) {
                this.alertDialog.dismiss();
            }
            showProgressDialog(getResources().getString(StringResources.restoreing_net_settings));
            DataImportManager.getInstance().closeFtp();
            // When connected, the peer is asked to cancel. Otherwise the local session exits. A
            // delayed finish is then posted.
            if (this.connected) {
                CloneProtNewPhoneAgent.getInstance().cancelClone();
                this.connected = false;
            } else {
                this.cloneManager.exitClone();
            }
            this.waitHandler.sendEmptyMessageDelayed(1, 8000L);
        }
    }

    /**
     * Always records clone_result 1 together with the given final_status, then reports the
     * summary. This class writes final_status 2 when the select view appears, 3 for a peer cancel
     * and 4 for a local exit.
     */
    public void saveCloneState(int state) {
        ConfigPreferences preferences = new NamedPrefs("deviceInfo");
        preferences.putInt("clone_result", 1);
        preferences.putInt("final_status", state);
        BiTranUtil.reportCloneSummary(this);
    }

    /**
     * A non-cancelable dialog with a single know button that stops the terminal. An empty title is
     * skipped so the dialog shows only the message.
     */
    public final void showKnowDialog(String title, String message) {
        dismissAlertDialog();
        this.alertDialog = new HideNavigationAlertDialog(this);
        if (!TextUtils.isEmpty(title)) {
            this.alertDialog.setTitle(title);
        }
        this.alertDialog.setMessage(message);
        this.alertDialog.setPositiveButton(getResources().getString(StringResources.know_btn), this.knowListener);
        this.alertDialog.setCancelable(false);
        if (!isFinishing()) {
            showAlertDialog();
        }
    }

    public final void showReconnectDialog(String title, String message) {
        Logger2.info("ShowQRCodeBaseActivity", "Show reconnect dialog.");
        dismissAlertDialog();
        this.alertDialog = new HideNavigationAlertDialog(this);
        if (!TextUtils.isEmpty(title)) {
            this.alertDialog.setTitle(title);
        }
        this.alertDialog.setMessage(message);
        // The only button is a negative cancel that stops the terminal. A later reconnect success
        // (1807) dismisses this dialog.
        this.alertDialog.setNegativeButton(getResources().getString(StringResources.cancel), this.cancelListener);
        this.alertDialog.setCancelable(false);
        if (!isFinishing()) {
            showAlertDialog();
        }
    }

    /**
     * Confirming the dialog runs cancelCloneListener. For the standard reconnection message after
     * the P2P socket was ready, it also allows screen-off, unbinds the remote service and marks
     * the activity as finished.
     */
    public final void showReconnectFailedDialog(String message) {
        Logger2.info("ShowQRCodeBaseActivity", "Show reconnect failed dialog.");
        dismissAlertDialog();
        this.alertDialog = new HideNavigationAlertDialog(this);
        this.alertDialog.setMessage(message);
        this.alertDialog.setPositiveButton(getResources().getString(StringResources.know_btn), this.cancelCloneListener);
        this.alertDialog.setCancelable(false);
        if (!isFinishing()) {
            showAlertDialog();
        }
        if (getResources().getString(StringResources.clone_return_reconnection_new).equals(message) && this.reconnectRequested) {
            ClickUtils.setScreenOffAllowed(true, getApplicationContext());
            unbindRemoteService();
            isFinished = true;
        }
    }

    /**
     * Shown only while the activity is alive. A BadTokenException from a window that is already
     * gone is logged instead of crashing, and entry type 1 hides the navigation bar.
     */
    public final void showAlertDialog() {
        try {
            if (this.alertDialog != null) {
                if (isActivityAlive()) {
                    if (this.entryType == 1) {
                        this.alertDialog.setHideNavigation(true);
                    }
                    this.alertDialog.show();
                }
            }
        } catch (WindowManager.BadTokenException e) {
            Logger2.error("ShowQRCodeBaseActivity", "showAlertDialog error.");
        }
    }

    /**
     * Confirming the dialog runs cancelCloneListener, which resets versionMatch and restores the
     * network.
     */
    public void showErrorDialog(String title, String message) {
        dismissAlertDialog();
        Logger2.infoValues("ShowQRCodeBaseActivity", "Show error dialog,content:", message);
        this.alertDialog = new HideNavigationAlertDialog(this);
        if (!TextUtils.isEmpty(title)) {
            this.alertDialog.setTitle(title);
        }
        this.alertDialog.setMessage(message);
        this.alertDialog.setPositiveButton(getResources().getString(StringResources.btn_ok), this.cancelCloneListener);
        this.alertDialog.setCancelable(false);
        if (!isFinishing()) {
            showAlertDialog();
        }
    }

    /**
     * Reuses the one progress dialog, so repeated calls only update its message. The OOBE flag
     * follows the entry type on each call.
     */
    public void showProgressDialog(String msgInfo) {
        if (this.progressDialog == null) {
            this.progressDialog = new HideNavigationProgressDialog(this);
        }
        this.progressDialog.setMessage(msgInfo);
        this.progressDialog.setCancelable(false);
        this.progressDialog.onFlagChanged(this.entryType);
        if (this.progressDialog != null && !isFinishing()) {
            this.progressDialog.show();
            Logger2.infoValues("ShowQRCodeBaseActivity", "showProDialog:", msgInfo);
        }
    }

    public void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * The reference is cleared only when the dialog is showing. The show* methods then overwrite
     * it in either case.
     */
    public void dismissAlertDialog() {
        Dialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
    }

    /**
     * Switches from the connection view to the data-selection view, records final_status 2 and
     * restores automatic brightness.
     */
    public final void showWaitSelectView() {
        Logger2.info("ShowQRCodeBaseActivity", "Wait change to select view.");
        findViewById(ResourceIds.clone_receive_conn_layout_id).setVisibility(View.GONE);
        ViewStub selectStub = (ViewStub) ViewUtils.findActivityView(this, ResourceIds.clone_receive_conn_wait_select);
        if (selectStub != null) {
            selectStub.inflate();
        }
        new NamedPrefs("deviceInfo").putInt("final_status", 2);
        this.isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.waitContentLayout = (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.ll_wait_content);
        initSelectView();
        this.waitSelectShown = true;
        restoreAutoBrightness();
        String oldPhoneCloneVersion = new NamedPrefs(this, "deviceInfo").getString("o_versionname");
        // The dots are removed from the old phone's version name and the digits read as one
        // number. For example, "1.2.3" gives 123, which is below 1001550, so the tip is shown when
        // the feature is disabled.
        int change = NumberParser.parseInt(oldPhoneCloneVersion.replace(".", ""));
        Logger2.infoValues("ShowQRCodeBaseActivity", "oldPhoneCloneVersion: ", oldPhoneCloneVersion, "change: ", Integer.valueOf(change));
        this.versionTipLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.ll_tips_version);
        this.versionTipView = (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_version_tip);
        this.connectImageView = (ImageView) ViewUtils.findActivityView(this, ResourceIds.iv_clone_connect);
        updateConnectImage();
        // When the old phone uses the special clone mode, the version tip is hidden and the rest
        // of the setup is skipped.
        if (DataCache.getInstance().isCloneModeSpecial()) {
            this.versionTipLayout.setVisibility(View.GONE);
            Logger2.info("ShowQRCodeBaseActivity", "old phone is ios");
            return;
        }
        if (TabletResolver.IS_TABLET) {
            this.versionTipView.setText(getString(StringResources.clone_old_tablet_version_tip));
        } else {
            this.versionTipView.setText(getString(StringResources.clone_old_phone_version_tip));
        }
        this.versionTipLayout.setBackgroundResource(DrawableIds.warning_background);
        if (!UiUtil.isFeatureEnabled(this) && change < 1001550) {
            this.versionTipLayout.setVisibility(View.VISIBLE);
            showLongTitle();
        }
    }

    /**
     * Entry type 1 shows the OOBE selection layout. Other entry types show the long-title layout.
     * In both cases the cancel button is made non-focusable and sized for the orientation.
     */
    private void initSelectView() {
        UiUtil.disableDefaultFocusHighlight((ScrollView) ViewUtils.findActivityView(this, ResourceIds.success_layout));
        LinearLayout oobeSelectLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.oobe_select_layout);
        TextView selectTitle = (TextView) ViewUtils.findActivityView(this, ResourceIds.select_data_title);
        this.waitContentLayout.setVisibility(View.VISIBLE);
        if (this.entryType == 1) {
            showSelectLayout(oobeSelectLayout, selectTitle);
        } else {
            showLongTitleLayout(oobeSelectLayout, selectTitle);
        }
        HwButton hwButton = (HwButton) ViewUtils.findActivityView(this, ResourceIds.btn_connect_cancel);
        hwButton.setFocusable(false);
        UiUtil.disableDefaultFocusHighlight(hwButton);
        hwButton.setOnClickListener(this);
        adjustButtonWidth(this.isLandscape, hwButton, this.displayMetrics);
    }

    /**
     * Does nothing when either view is missing. Otherwise it shows the OOBE layout in place of the
     * title and sets the app name.
     */
    public void showSelectLayout(LinearLayout oobeSelectLayout, TextView selectTitle) {
        if (oobeSelectLayout != null) {
            if (selectTitle != null) {
                oobeSelectLayout.setVisibility(View.VISIBLE);
                selectTitle.setVisibility(View.GONE);
                TextView titleText = (TextView) ViewUtils.findActivityView(this, ResourceIds.app_name_textview);
                if (titleText != null) {
                    titleText.setText(TabletResolver.getTabletResId(StringResources.phone_clone_app_name));
                }
            }
        }
    }

    /**
     * Hides the OOBE layout, shows the title and puts the connect image 40 dp below its top.
     */
    public final void showLongTitleLayout(LinearLayout oobeSelectLayout, final TextView selectTitle) {
        oobeSelectLayout.setVisibility(View.GONE);
        selectTitle.setVisibility(View.VISIBLE);
        this.connectImageView = (ImageView) ViewUtils.findActivityView(this, ResourceIds.iv_clone_connect);
        RelativeLayout.LayoutParams cloneParams = (RelativeLayout.LayoutParams) ViewUtils.getLayoutParamsOf(this.connectImageView);
        cloneParams.topMargin = BaseActivity.dipToPx(this, 40.0f);
        this.connectImageView.setLayoutParams(cloneParams);
        // Shrink the title to at most two lines before it is first drawn
        selectTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (selectTitle.getLineCount() > 2) {
                    selectTitle.setTextSize(1, 24.0f);
                    selectTitle.setMaxLines(2);
                    selectTitle.setEllipsize(TextUtils.TruncateAt.END);
                }
                // The listener removes itself, so it runs for one frame only. Returning false
                // skips that frame, so the title is drawn after the new text size has taken
                // effect.
                selectTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * The top margin is in raw pixels: the image's current top plus 40 plus 280. For example, a
     * top of 100 gives 420. Before layout, getTop() returns 0.
     */
    public final void showLongTitle() {
        if (this.connectImageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams connectImagParam = (RelativeLayout.LayoutParams) this.connectImageView.getLayoutParams();
            connectImagParam.topMargin = (this.connectImageView.getTop() + 40) + 280;
            this.connectImageView.setLayoutParams(connectImagParam);
        }
    }

    /**
     * Releases the manager before finishing, so no session callback reaches the closing activity.
     */
    public final void finishActivityOnce() {
        if (!this.activityFinishing) {
            releaseCloneManager();
            this.activityFinishing = true;
            finish();
        }
    }

    /**
     * Callers check cloneManager for null first, because the branch for a session that is not
     * connected calls exitClone on it.
     */
    private void restoreNetSettings() {
        DataImportManager.getInstance().closeFtp();
        if (this.connected) {
            saveCloneState(3);
            CloneProtNewPhoneAgent.getInstance().cancelClone();
            this.connected = false;
        } else {
            saveCloneState(4);
            this.cloneManager.exitClone();
        }
        showProgressDialog(getResources().getString(StringResources.restoreing_net_settings));
        // Message 1 closes the screen after 8000 ms, unless onFinishRequested sees a hotspot
        // change pending.
        this.waitHandler.sendEmptyMessageDelayed(1, 8000L);
    }

    public final void restoreAutoBrightness() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // -1 is the WindowManager.LayoutParams value for no brightness override, which hands
        // brightness back to the system setting.
        attributes.screenBrightness = -1.0f;
        getWindow().setAttributes(attributes);
    }
}
