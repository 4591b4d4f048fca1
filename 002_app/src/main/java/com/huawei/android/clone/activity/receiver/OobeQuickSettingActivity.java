/*
 * Runs a first-boot quick setup screen on the receiving device. It turns on Bluetooth and Wi-Fi,
 * advertises over BLE, and works through runtime permissions, a Wi-Fi restriction check and a
 * location check before it opens ShowQRCodeActivity for pairing. Nearly all control passes through
 * OobeMessageHandler. Lifecycle callbacks, dialog buttons and the background Wi-Fi runnable post
 * its message codes, and the same handler is given to OobeFastCloneManager. The shared isWaiting
 * flag keeps the failure dialog from covering another dialog or the QR screen, and finish reports
 * resultCode to the caller. A 36 second timer shows the failure dialog unless pending messages are
 * cleared first, and that dialog closes the screen 30 seconds later.
 */
package com.huawei.android.clone.activity.receiver;

import android.app.ActionBar;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.ble.BleServerManager;
import app.ble.BleUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.utils.ViewUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import app.util2.SafeActivityUtils;
import app.util2.SharedIntState;
import config.ConfigPreferences;
import device.wifi.ConnectDataCache;
import app.context.BackupServiceContext;
import upper.crypto.UpperEncryptManager;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.backup2.DialogHelper;
import app.util.UiUtils;
import app.belbelor.BelbeLorAdapter;
import app.hotspot.WifiHotspotManager;
import hotspot.WifiHotspotTool;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.log.Logger;
import app.resources.BackupAppManager;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.progress.OobeFastCloneManager;
import app.prefs.NamedPrefs;
import app.clone.report.BiTranUtil;
import session.CloneSessionCallback;
import session.CloneSessionManager;
import app.transfer.OldDeviceMsgRegistry;
import app.ui.ViewUtils;
import app.ui.UiUtil;
import utils.PathUtil;
import app.util3.RuntimePermissionUtils;
import app.util3.UriBuilder;
import clone.wifip2p.CloneServerWifiP2pManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OobeQuickSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OobeQuickSettingActivity";

    /**
     * Message codes handled by OobeMessageHandler. Each code maps to one step, such as
     * advertising, opening Wi-Fi, showing a dialog or closing the screen.
     */
    private static final int MSG_START_ADVERTISE = 1114;

    private static final int MSG_STOP_ADVERTISE = 1115;

    /**
     * Despite its name, this code shows the failure dialog. It is sent once as the 36 second
     * timeout, and right away whenever a step fails.
     */
    private static final int MSG_FAIL_DIALOG_WAIT_TIME = 1116;

    private static final int MSG_OOBE_WORK = 1117;

    private static final int MSG_OPEN_WIFI = 1119;

    private static final int MSG_PUSH_CAPACITY_INFO = 1120;

    private static final int MSG_OPEN_BLUETOOTH = 1122;

    private static final int MSG_CLOSE_ACTIVITY = 52300;

    /**
     * Request code used when ShowQRCodeActivity is started for a result.
     */
    private static final int REQUEST_CODE_OF_SETTING = 11001;

    private static final int REQUEST_CODE_PERMISSIONS = 555;

    /**
     * Id of the Wi-Fi restriction dialog. onButtonClick matches it to tell that the user answered
     * this dialog.
     */
    private static final int REQUEST_CODE_WIFI_PERMISSION_RESTRICT = 507;

    /**
     * Request type given to RuntimePermissionUtils, both as its default and when all permissions
     * are checked.
     */
    private static final int PERMISSION_REQUEST_TYPE = 3;

    /**
     * Entry type stored in DataCache and passed to the QR activity. onResume compares the stored
     * record count with it to detect a return from this flow.
     */
    private static final int ENTRY_TYPE_OOBE = 5;

    /**
     * Result codes that finish passes to setResult: 1001 when the QR step succeeded, 1002 for
     * quick setting or manual setup, and 1003 when the user pressed return.
     */
    private static final int RESULT_CODE_CLONE = 1001;

    private static final int RESULT_CODE_QUICK_SETTING = 1002;

    private static final int RESULT_CODE_NO_ACTION = 1003;

    public HwDialogInterface failDialog;

    public HwDialogInterface locationDialog;

    public HwDialogInterface bluetoothDialog;

    public ExecutorService executor;

    public TextView detailText;

    /**
     * True while a dialog or the QR screen has the user's attention. While it is set,
     * showQuickSettingFailDialog returns early, so a timeout cannot stack a second failure dialog
     * or cover the location dialog.
     */
    public boolean isWaiting = false;

    /**
     * Created with the activity so that onCreate can post to it before onInitViews runs. finish
     * clears all of its pending messages.
     */
    public OobeMessageHandler handler = new OobeMessageHandler();

    public int resultCode = RESULT_CODE_QUICK_SETTING;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedIntState.getInstance().setValue(2);

        // Clears any restore-success flag left from an earlier session before the flow starts.
        DataCache.getInstance().setRestoreSuccess(false);
        super.onCreate(savedInstanceState);
        // With Bluetooth off, the user is asked to enable it after one second. With Bluetooth on,
        // opening Wi-Fi and BLE advertising are both queued for one second later.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            handler.sendEmptyMessageDelayed(MSG_OPEN_BLUETOOTH, 1000L);
        } else {
            handler.sendEmptyMessageDelayed(MSG_OPEN_WIFI, 1000L);

            handler.sendEmptyMessageDelayed(MSG_START_ADVERTISE, 1000L);
        }

        OldDeviceMsgRegistry.getInstance().unregisterMsgs();
        initOobeEnvironment();
    }

    @Override
    public void onInitViews() {
        // Starts the overall timeout. If nothing clears the handler within 36 seconds, the failure
        // dialog appears.
        handler.sendEmptyMessageDelayed(MSG_FAIL_DIALOG_WAIT_TIME, 36000L);

        // The OOBE entry type is recorded in DataCache so that onResume can read it back.
        this.entryType = ENTRY_TYPE_OOBE;
        DataCache.getInstance().setRecordCount(entryType);
        // Sharing the handler lets OobeFastCloneManager post steps into this screen's message
        // loop.
        OobeFastCloneManager.getInstance().setHandler(handler);
        // A single thread runs Wi-Fi opening off the main thread, and queued requests run one at a
        // time. onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.hide();
        }
    }

    @Override
    public void onResume() {
        // A non-zero protocol state means the QR code flow has returned a result
        if (DataCache.getInstance().getRecordCount() == ENTRY_TYPE_OOBE) {
            if (DataCache.getInstance().getProtocolState() != 0) {
                UiUtil.hideBottomUiMenu(getWindow());
                Logger.infoConcat(TAG, "entry type oobe and ret = ", DataCache.getInstance().getProtocolState());
                // State 1 reports 1001 and closes the screen. Any other non-zero value, for
                // example 2, keeps 1002 and goes on to the failure dialog.
                if (DataCache.getInstance().getProtocolState() == 1) {
                    resultCode = RESULT_CODE_CLONE;
                    finish();
                } else {
                    resultCode = RESULT_CODE_QUICK_SETTING;
                }
                // isWaiting is cleared so that the failure message sent next is not swallowed by
                // the early return in showQuickSettingFailDialog.
                isWaiting = false;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_FAIL_DIALOG_WAIT_TIME);
                }
                UpperEncryptManager.getInstance().reset();
            }
        }
        // The state is reset on every resume, so a result is acted on only once, even when the
        // entry type does not match.
        DataCache.getInstance().setProtocolState(0);
        super.onResume();
    }

    @Override
    public void finish() {
        // The result is set here instead of at each exit, so every path reports the latest
        // resultCode.
        setResult(resultCode);
        // Drops pending timeouts, advertising retries and the auto-close, so none of them fires
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.oobe_quick_setting);
        RingUtil.adjustMarginById(this, ResourceIds.oobe_back);

        TextView prevText = (TextView) findViewById(ResourceIds.prev_btn);
        prevText.setOnClickListener(this);
        prevText.setText(getString(StringResources.clone_menu_return));

        TextView nextText = (TextView) findViewById(ResourceIds.next_btn);
        // INVISIBLE keeps the button's layout space while hiding it.
        nextText.setVisibility(View.INVISIBLE);

        detailText = (TextView) findViewById(ResourceIds.quick_setting_detail);

        // The manual-setting phrase is inserted into the guidance text, and its last occurrence
        // becomes a clickable link. If the formatted text lacks the phrase, index is -1 and the
        // text stays plain.
        String manual = getString(StringResources.manual_setting);
        String inPutStr = getString(StringResources.quick_setting_guidance_hos_zx, manual);
        int index = inPutStr.lastIndexOf(manual);
        SpannableString span = new SpannableString(inPutStr);
        if (index >= 0) {
            span.setSpan(new ClickableLinkSpan(this, (view) -> {
                onSetupManualClick(view);
            }), index, index + manual.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        detailText.setText(span);
        // A transparent highlight stops the link from showing a colored background when it is
        // tapped.
        detailText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Clickable spans react to taps only when the TextView has a movement method.
        detailText.setMovementMethod(new LinkTouchHandler());

        ViewUtil.hideBottomUiMenu(getWindow());

        TextView quickSettingText = (TextView) ViewUtils.findActivityView(this, ResourceIds.quick_setting_text);
        quickSettingText.setText(getString(StringResources.quick_setting));

        TextView quickSettingIntro = (TextView) ViewUtils.findActivityView(this, ResourceIds.quick_setting_intro);
        quickSettingIntro.setText(getString(StringResources.quick_setting_function_zx));
        UiUtil.setTextBreakStrategy(quickSettingIntro);
    }

    /**
     * Reports a manual connection and leaves the screen. finish then sets resultCode, which is
     * still 1002 unless an earlier step changed it.
     */
    public final void onSetupManualClick(final View view) {
        BiTranUtil.reportManualConnect(this, true);
        setResult(RESULT_CODE_QUICK_SETTING);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // The return button reports 1003, so the caller learns that no setup action was taken.
        if (id == ResourceIds.prev_btn) {
            resultCode = RESULT_CODE_NO_ACTION;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Each dialog is dismissed if it was ever created, so none stays attached to the destroyed
        // window.
        HwDialogInterface safeDialog = failDialog;
        if (safeDialog != null) {
            safeDialog.dismiss();
        }
        safeDialog = locationDialog;
        if (safeDialog != null) {
            safeDialog.dismiss();
        }
        safeDialog = bluetoothDialog;
        if (safeDialog != null) {
            safeDialog.dismiss();
        }
        // shutdownNow interrupts a Wi-Fi open that is still running. Nulling the field stops
        // openWifiAsync from submitting more work.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        Logger.infoConcat(TAG, "oobe destroy. result code = ", resultCode);
        // Tears down the BLE server, the Wi-Fi P2P link and related activities. It also switches
        // off the encrypted socket flag and the direct mode that checkBluetoothState turned on.
        BleServerManager.getInstance().closeServer();
        CloneServerWifiP2pManager.getInstance().disconnect();
        BackupAppManager.getInstance().finishAll();
        UpperEncryptManager.getInstance().setEncryptSocket(false);
        BelbeLorAdapter.getSharedInstance().setDirectMode(false);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are handled only when both arrays are present. Denied entries are logged by
        // index, which relies on permissions and grantResults lining up.
        if (grantResults != null && permissions != null) {
            int len = grantResults.length;
            for (int i = 0; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Logger.infoConcat(TAG, permissions[i], " was denied!");
                }
            }
            // Marks the check as finished, then asks again whether everything is granted. If so,
            // the later checks continue. If not, isWaiting is cleared so that the failure dialog
            // can appear.
            RuntimePermissionUtils.setCheckingPermission(false);
            if (RuntimePermissionUtils.isPermissionsGranted(this)) {
                isWaiting = false;
                checkPermissions();
            } else {
                isWaiting = false;
                handler.sendEmptyMessage(MSG_FAIL_DIALOG_WAIT_TIME);
            }
        }
    }

    /**
     * Runs once runtime permissions are granted. It checks write-settings access first, then the
     * Wi-Fi restriction. When Wi-Fi is restricted, a dialog asks the user to lift it and
     * handleLocationState is not called from here.
     */
    private void checkPermissions() {
        Logger.info(TAG, "Check other permissions of the receiver.");

        if (!RuntimePermissionUtils.SettingsChecker.canWriteSettings(this)) {
            handler.sendEmptyMessage(MSG_FAIL_DIALOG_WAIT_TIME);
        }

        if (WifiHotspotTool.isWifiRestricted()) {
            // Special regions use the WLAN wording instead of Wi-Fi in both the title and the
            // body.
            int title = UiUtils.isSpecialRegion() ? StringResources.allow_wlan : StringResources.allow_wifi;
            int content = UiUtils.isSpecialRegion() ? StringResources.clone_need_allow_wlan :
                    StringResources.clone_need_allow_wifi;
            DialogHelper.showMessageDialogWithText(this, getString(title), getString(content),
                getString(StringResources.ios_permissions_allow),
                getString(StringResources.restrict), this,
                REQUEST_CODE_WIFI_PERMISSION_RESTRICT, false, false);
        } else {
            handleLocationState();
        }
    }

    /**
     * Requests only the permissions still missing, and the answer arrives in
     * onRequestPermissionsResult, which re-enters checkPermissions. When everything is already
     * granted, it goes straight on.
     */
    private void requestPermissionsThenCheck() {
        if (!RuntimePermissionUtils.checkAllPermissions(this, PERMISSION_REQUEST_TYPE)) {

            String[] requiredPermissions = RuntimePermissionUtils.getUngrantedPermissions();
            requestPermissions(requiredPermissions, REQUEST_CODE_PERMISSIONS);
        } else {

            checkPermissions();
        }
    }

    @Override
    public void onButtonClick(int id, View view, int which) {
        super.onButtonClick(id, view, which);
        // Only the Wi-Fi restriction dialog needs extra handling, but the dialog is dismissed for
        // every id.
        if (id == REQUEST_CODE_WIFI_PERMISSION_RESTRICT) {
            handleAllowResult(which);
        }
        DialogHelper.dismissDialog(this);
    }

    private void handleAllowResult(int which) {
        // Only the positive button lifts the restriction. Any other button leaves it in place.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            WifiHotspotTool.removeWifiRestrict();
        }
    }

    /**
     * Dispatches the steps of the OOBE quick setting flow.
     */
    public class OobeMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.infoConcat(TAG, "get msg ", msg.what);
            switch (msg.what) {
                case MSG_START_ADVERTISE:
                    checkBluetoothState();
                    break;
                case MSG_STOP_ADVERTISE:
                    BleServerManager.getInstance().stopAdvertise();
                    break;
                case MSG_FAIL_DIALOG_WAIT_TIME:
                    showQuickSettingFailDialog();
                    break;
                // Nothing in this class sends this code or MSG_PUSH_CAPACITY_INFO. The handler is
                // given to OobeFastCloneManager in onInitViews, which lets other code post them.
                case MSG_OOBE_WORK:
                    beginOobeSetup();
                    break;
                case MSG_OPEN_WIFI:
                    Logger.info(TAG, "open wifi");
                    openWifiAsync();
                    break;
                case MSG_PUSH_CAPACITY_INFO:
                    pushOobeCapacity();
                    break;
                case MSG_OPEN_BLUETOOTH:
                    showBluetoothDialog();
                    break;
                case MSG_CLOSE_ACTIVITY:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the setup chain once the link is up. It sets the permission request type, reports the
     * Bluetooth link and marks connection data as initialized before any permission is requested.
     */
    private void beginOobeSetup() {
        RuntimePermissionUtils.setDefaultRequestType(PERMISSION_REQUEST_TYPE);
        BiTranUtil.reportBluetoothLinkedSuccess(this);

        ConnectDataCache.setInitialized(true);

        requestPermissionsThenCheck();
        // Posting defers hiding the bottom menu until after the permission request has been
        // issued.
        handler.post(() -> {
            hideBottomMenuAfterSetup();
        });
    }

    public final void hideBottomMenuAfterSetup() {
        ViewUtil.hideBottomUiMenu(getWindow());
    }

    private void pushOobeCapacity() {
        Logger.info(TAG, "pushOobeCapacityToRemote");
        OobeFastCloneManager.getInstance().sendCapacityInfo(this);
    }

    /**
     * Enables BLE and at once queues opening Wi-Fi and advertising. These are the same two steps
     * that onCreate schedules after one second when Bluetooth is already on. A null dialog is
     * ignored.
     */
    public final void onBluetoothConfirm(final DialogInterface dialog, final int which) {
        if (dialog == null) {
            return;
        }
        BiTranUtil.reportCheckIsNotAgreeBlueTooth(this, true);
        Logger.info(TAG, " start adv ");
        BleUtils.enableBle();
        handler.sendEmptyMessage(MSG_OPEN_WIFI);
        handler.sendEmptyMessage(MSG_START_ADVERTISE);
    }

    /**
     * Declining Bluetooth shows the failure dialog at once instead of waiting for the 36 second
     * timeout.
     */
    public final void onBluetoothCancel(final DialogInterface dialog, final int which) {
        if (dialog == null) {
            return;
        }
        BiTranUtil.reportCheckIsNotAgreeBlueTooth(this, false);
        handler.sendEmptyMessage(MSG_FAIL_DIALOG_WAIT_TIME);
    }

    /**
     * Bottom-anchored dialog that the back key can close but a tap outside cannot. The navigation
     * bar is hidden on the dialog window, then again on the activity window once the posted
     * runnable runs.
     */
    public final void showBluetoothDialog() {
        Logger.info(TAG, "showBlueToothDialog");
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(LayoutIds.quick_receive_info, null);
        bluetoothDialog = WidgetBuilder.createDialog(this);
        bluetoothDialog.setCustomContentView(content);
        bluetoothDialog.setCancelable(true);
        bluetoothDialog.setCanceledOnTouchOutside(false);
        bluetoothDialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView textView = content.findViewById(ResourceIds.dialog_info_name);
        textView.setText(StringResources.open_bluetooth_oobe);

        bluetoothDialog.setPositiveButton(getString(StringResources.agree_btn), (dialog, which) -> {
            onBluetoothConfirm(dialog, which);
        });
        bluetoothDialog.setNegativeButton(getString(StringResources.cancel), (dialog, which) -> {
            onBluetoothCancel(dialog, which);
        });
        showDialogIfActive(getDialog(bluetoothDialog));
        ViewUtil.hideBottomUiMenu(bluetoothDialog.getWindow());
        handler.post(() -> {
            hideBottomMenuAfterBluetooth();
        });
    }

    public final void hideBottomMenuAfterBluetooth() {
        ViewUtil.hideBottomUiMenu(getWindow());
    }

    /**
     * Wi-Fi must be on first. If it is off, the clone state is reported as failed and the failure
     * dialog follows. With Wi-Fi on, a disabled location service brings up the location dialog,
     * and otherwise the QR screen opens directly.
     */
    public final void handleLocationState() {
        if (!WifiHotspotManager.getInstance().isWifiEnabled()) {

            OobeFastCloneManager.getInstance().sendCloneState(false);
            handler.sendEmptyMessage(MSG_FAIL_DIALOG_WAIT_TIME);
        } else {

            if (!RuntimePermissionUtils.isLocationEnabled(this)) {
                showLocationDialog();
            } else {

                openQrCodeScanner();
            }
        }
    }

    /**
     * Opens the location privacy page in another app. Clearing every handler message cancels the
     * 36 second timeout, so the failure dialog does not appear while the user reads.
     */
    public final void openPrivacyDetail() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            UriBuilder.parse("https://location.vendor.example/location/privacy/LocationPrivacyDetailActivity"));
        intent.setPackage("com.huawei.hwid");
        intent.putExtra("link_kit_name", "location");
        intent.putExtra("isOobe", true);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
        handler.removeCallbacksAndMessages(null);
    }

    public final void showLocationDialog() {
        Logger.info(TAG, "show dialog");
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(LayoutIds.quick_receive_info, null);
        locationDialog = WidgetBuilder.createDialog(this);
        locationDialog.setCustomContentView(content);
        locationDialog.setCancelable(true);
        locationDialog.setCanceledOnTouchOutside(false);
        locationDialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView textView = content.findViewById(ResourceIds.dialog_oobe_title);
        textView.setVisibility(View.VISIBLE);

        String privacyStatement = getString(StringResources.location_access_privacy_statement);
        String locationStatement = getString(StringResources.location_target_statement_content);
        // In special regions, each Wi-Fi word in the statement becomes WLAN. replaceAll reads its
        // first argument as a regular expression.
        if (UiUtils.isSpecialRegion()) {
            locationStatement = locationStatement.replaceAll(getString(StringResources.clone_wifi), getString(
                StringResources.clone_wlan));
        }

        SpannableString span = new SpannableString(locationStatement);
        // The search runs on the possibly replaced text, and only the last occurrence of the
        // privacy phrase becomes a link. If the phrase is absent, the text stays plain.
        int index = locationStatement.lastIndexOf(privacyStatement);
        if (index >= 0) {
            span.setSpan(new ClickableLinkSpan(this, (view) -> {
                onPrivacyLinkClick(view);
            }), index, index + privacyStatement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView = content.findViewById(ResourceIds.dialog_info_name);
        textView.setText(span);
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        textView.setMovementMethod(new LinkTouchHandler());

        locationDialog.setNegativeButton(getString(StringResources.cancel), (dialog, which) -> {
            onLocationDeclined(dialog, which);
        });
        locationDialog.setPositiveButton(getString(StringResources.agree_btn), (dialog, which) -> {
            onLocationAgreed(dialog, which);
        });
        showDialogIfActive(getDialog(locationDialog));
        ViewUtil.hideBottomUiMenu(getWindow());
        // Clearing FLAG_NOT_FOCUSABLE lets the dialog window take focus, so its link and buttons
        // get input.
        locationDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Set after the dialog is shown so that the timeout cannot raise the failure dialog over
        // this one.
        isWaiting = true;
    }

    public final void onPrivacyLinkClick(View view) {
        openPrivacyDetail();
    }

    /**
     * isWaiting is cleared before the null check, which lets showQuickSettingFailDialog get past
     * its early return when it runs below.
     */
    public final void onLocationDeclined(DialogInterface dialog, int which) {
        isWaiting = false;
        if (dialog == null) {
            return;
        }
        BiTranUtil.reportCheckIsNotAgreePositionService(this, false);
        if (locationDialog != null) {
            locationDialog.dismiss();
        }

        showQuickSettingFailDialog();
    }

    public final void onLocationAgreed(DialogInterface dialog, int which) {
        if (dialog == null) {
            return;
        }
        BiTranUtil.reportCheckIsNotAgreePositionService(this, true);
        Logger.debug(TAG, "check now.");
        // Turns location on by writing the secure setting directly, which Android allows only with
        // permission to write secure settings. The QR screen opens next.
        Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        openQrCodeScanner();
    }

    /**
     * Sets isWaiting and clears every pending message, which cancels the 36 second timeout and any
     * advertising retry. Then it starts the QR activity for a result. onResume reads the outcome
     * from the protocol state in DataCache.
     */
    public final void openQrCodeScanner() {
        isWaiting = true;
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, ShowQRCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("choose_phone_type", 1);
        bundle.putInt("entry_type", ENTRY_TYPE_OOBE);
        intent.putExtras(bundle);
        SafeActivityUtils.startActivityForResultSafely(this, intent, REQUEST_CODE_OF_SETTING, TAG);
    }

    public final void showQuickSettingFailDialog() {
        // Advertising stops on every call, including calls that return early because a dialog is
        // already showing.
        BleServerManager.getInstance().stopAdvertise();
        Logger.info(TAG, "show dialog");
        if (isWaiting) {
            return;
        }
        isWaiting = true;
        // The screen closes on its own 30 seconds after the dialog appears. For example, a dialog
        // raised by the 36 second timeout closes the screen at about 66 seconds unless the user
        // acknowledges it sooner.
        handler.sendEmptyMessageDelayed(MSG_CLOSE_ACTIVITY, 30000L);
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(LayoutIds.quick_receive_info, null);
        failDialog = WidgetBuilder.createDialog(this);
        failDialog.setCustomContentView(content);
        failDialog.setCancelable(true);
        failDialog.setCanceledOnTouchOutside(false);
        failDialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView textView = content.findViewById(ResourceIds.dialog_info_name);
        textView.setText(StringResources.quick_setting_fail_info);

        failDialog.setPositiveButton(getString(StringResources.know_btn), (dialog, which) -> {
            onFailAcknowledged(dialog, which);
        });
        showDialogIfActive(getDialog(failDialog));
        ViewUtil.hideBottomUiMenu(failDialog.getWindow());
        handler.post(() -> {
            hideBottomMenuAfterFail();
        });
    }

    public final void onFailAcknowledged(final DialogInterface dialog, final int which) {
        // Acknowledging closes the screen with the current resultCode. A null dialog is ignored.
        if (dialog != null) {
            finish();
        }
    }

    public final void hideBottomMenuAfterFail() {
        ViewUtil.hideBottomUiMenu(getWindow());
    }

    public final void openWifiAsync() {
        OpenWifiRunnable runnable = new OpenWifiRunnable();
        // Nothing is submitted once onDestroy has nulled the executor.
        if (executor != null) {
            executor.submit(runnable);
        }
    }

    /**
     * Turns Wi-Fi on in the background and reports a failure to the handler.
     */
    public class OpenWifiRunnable implements Runnable {
        public OpenWifiRunnable() {
        }

        @Override
        public void run() {
            // The state is read before opening, so the restriction is removed only when this call
            // turned Wi-Fi on. That needs Wi-Fi off before, a successful open, and an active
            // restriction.
            final boolean isWifiEnable = WifiHotspotManager.getInstance().isWifiEnabled();
            boolean isSuccess = WifiHotspotManager.getInstance().openWifi();
            if (!isWifiEnable && isSuccess && WifiHotspotTool.isWifiRestricted()) {
                WifiHotspotTool.removeWifiRestrict();
            }
            Logger.infoConcat(TAG, "OpenWifiRunnable: isWifiState = ", isSuccess);
            // This runs on the executor thread, so both the failure message and the UI work are
            // handed to the activity handler.
            if (!isSuccess) {
                OobeQuickSettingActivity.getHandler(OobeQuickSettingActivity.this).sendEmptyMessage(
                    MSG_FAIL_DIALOG_WAIT_TIME);
            }
            OobeQuickSettingActivity.getHandler(OobeQuickSettingActivity.this).post(() -> {
                hideNavBar();
            });
        }

        public final void hideNavBar() {
            ViewUtil.hideBottomUiMenu(getWindow());
        }
    }

    /**
     * Static accessor that the inner runnable uses to reach the activity's handler.
     */
    public static OobeMessageHandler getHandler(OobeQuickSettingActivity activity) {
        return activity.handler;
    }

    /**
     * Tries to start BLE advertising and turns on direct mode. On failure it retries every 3
     * seconds until advertising starts or the handler is cleared. For example, failures at 1 s and
     * 4 s lead to a third try at 7 s.
     */
    public final void checkBluetoothState() {
        boolean bleStatus = BleServerManager.getInstance().startAdvertise();
        BelbeLorAdapter.getSharedInstance().setDirectMode(true);
        if (!bleStatus) {
            handler.sendEmptyMessageDelayed(MSG_START_ADVERTISE, 3000L);
        }
    }

    /**
     * Called at the end of onCreate. It sets a default quick-setting result, prepares the clone
     * directory and service context, saves the current Wi-Fi state and sets up the clone session.
     */
    public final void initOobeEnvironment() {
        setResult(RESULT_CODE_QUICK_SETTING);

        PathUtil.setCloneGlobalMgrDir(this);
        Logger.info(TAG, "OOBE or SET entrance, do some init here");
        WifiHotspotManager.getInstance().saveWifiState();

        PathUtil.setCloneGlobalMgrDir(this);
        BackupServiceContext.init(getApplicationContext());

        RuntimePermissionUtils.setDefaultRequestType(PERMISSION_REQUEST_TYPE);

        CloneSessionManager.getInstance().init(getApplicationContext());
        // Only a successful session init triggers register. A failure is ignored.
        CloneSessionManager.getInstance().setCallback(new CloneSessionCallback() {
            @Override
            public void onSuccess() {
                CloneSessionManager.getInstance().register();
            }

            @Override
            public void onFailure(String info) {
            }
        });

        // This app's own info is filled in only when no version name is stored yet, so an existing
        // entry is kept.
        if (DataCache.getInstance().getNewAppInfo().getVerName() == null) {
            CloneProtDataDefine.PhoneCloneAppInfo appInfo = getPhoneCloneAppInfo();
            DataCache.getInstance().setNewAppInfo(appInfo);
        }

        // Writes final_status and flags this device as the new device in the deviceInfo
        // preferences.
        ConfigPreferences preferences = new NamedPrefs("deviceInfo");
        preferences.init();
        preferences.putInt("final_status", 1);
        preferences.putString("isNewDevice", String.valueOf(true));
    }
}
