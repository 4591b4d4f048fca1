/*
 * Entry screen for the clone flows. onCreate reads permissionGroup (default 1) and entry_type
 * (default 4) from the intent and shows a WelcomeFragment. When the fragment calls dismiss2,
 * groups 1 and 4 run the sender checks and group 2 runs the receiver checks. Each flow tests
 * settings and runtime permissions, requesting what is missing with codes 101 or 103 and coming
 * back through onRequestPermissionsResult. Blocking states open dialogs whose answers return
 * through onButtonClick by dialog id. A sender ends at the scan activity and a receiver at
 * ShowQRCodeActivity, and this activity finishes in both cases.
 */
package com.huawei.android.common.activity;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.fragment.WelcomeFragment;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.backup2.DialogHelper;
import app.backup2.SpaceCache;
import app.clone.report.BiUtil;
import app.clone.report.ReportDispatcher;
import app.clone2.DataCache;
import app.ble.BleUtils;
import app.hotspot.MobileDataUtil;
import app.hotspot.NearbyUtil;
import app.hotspot.WifiHotspotManager;
import app.log.Logger2;
import app.progress.DataImportManager;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.transfer.OldDeviceMsgRegistry;
import app.util2.SafeActivityUtils;
import app.util2.TabletResolver;
import app.util3.IntentHelper;
import app.util3.RuntimePermissionUtils;
import device.wifi.ConnectDataCache;

import java.util.Arrays;
import java.util.Locale;

public class WelcomeActivity extends InitializeBaseActivity implements View.OnClickListener,
        WelcomeFragment.DismissListener {
    private static final String TAG = "WelcomeActivity";

    private static final String KEY_WELCOME = "key_welcome";

    /**
     * The fragment is created in addWelcomeFragment; it calls back into dismiss2 through
     * setListener.
     */
    public WelcomeFragment fragment;

    /**
     * Stays 0 until the receiver path sets it to 1, and is passed to ShowQRCodeActivity as
     * "choose_phone_type".
     */
    public int chosenPhoneType;

    /**
     * Chooses the flow in dismiss2 and is the group passed to the permission checks on the sender
     * path; onCreate overwrites the 0 default with the intent value, or 1 when the extra is
     * absent.
     */
    public int permissionGroup = 0;

    /**
     * Created fresh on each showPermissionDialog call; the static getPermissionDialog reads it for
     * the button listener.
     */
    public HwDialogInterface permissionDialog;

    /**
     * To start the ScanQrCodeActivity and finish current activity
     */
    public final void jumpToScanQrCodePage() {
        Logger2.debug(TAG, "jumpToScanQrCodePage start");
        // Registers the old-device message handlers before the scan page starts, whereas
        // startShowQrCodeActivity unregisters them.
        OldDeviceMsgRegistry.getInstance().registerMsgs();
        BiUtil.reportCurrentTime126(this);
        BiUtil.reportVersionInfo(this);
        ReportDispatcher.registerHandlers();
        Logger2.debug(TAG, "jumpToScanQrCodePage end");
        startScanQrCodeActivity();
        // Finishes only after the start call, so the scan activity is already launching.
        finish();
    }

    /**
     * To start the ShowQRCodeActivity and finish current activity
     */
    public final void startShowQrCodeActivity() {
        OldDeviceMsgRegistry.getInstance().unregisterMsgs();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, ShowQRCodeActivity.class);
        bundle.putInt("choose_phone_type", chosenPhoneType);
        bundle.putInt("entry_type", entryType);
        bundle.putString(KEY_WELCOME, TAG);
        intent.putExtras(bundle);
        Logger2.debug(TAG, "Start Activity:WelcomeActivity->ShowQRCodeActivity");
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
        finish();
    }

    /**
     * Show the QR code page directly, or first a dialog asking to allow new devices to connect to the hotspot.
     */
    public final void showConnectDialog() {
        BiUtil.reportCurrentTime126(this);
        BiUtil.reportVersionInfo(this);
        ReportDispatcher.registerHandlers();
        // When all devices may already connect, the QR page opens at once; otherwise dialog 504
        // asks first, and handleQrCodeDialogResult opens the QR page whichever button is pressed.
        if (WifiHotspotManager.isAllDevicesAllowed(this)) {
            startShowQrCodeActivity();
        } else {
                String negativeBtnStr;
                String positiveBtnStr;
                // Below API 23 the dialog has two buttons; from API 23 on, only a positive button,
                // with a null negative label.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    negativeBtnStr = getString(StringResources.open);
                    positiveBtnStr = getString(StringResources.cancel);
                } else {
                    positiveBtnStr = getString(StringResources.btn_ok);
                    negativeBtnStr = null;
                }
                String appName = getString(TabletResolver.getTabletResId(StringResources.phone_clone_app_name))
                        .toUpperCase(Locale.ENGLISH);
                String content = String.format(Locale.ENGLISH,
                        getString(StringResources.ap_config_connect_new_allow_device_new), appName,
                        getWifiOrWlanName());
                DialogHelper.showMessageDialogWithText(this, "", content, negativeBtnStr, positiveBtnStr, this,
                        504, false, false);
        }
    }

    public final void startScanQrCodeActivity() {
        Logger2.debug(TAG, "Start Activity:WelcomActivity->ScanQrCodeActivity");
        Intent intent = new Intent();
        intent.putExtra("entry_type", entryType);
        intent.setClassName(this, "com.huawei.android.clone.activity.sender.ScanQrCodeActivity");
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
    }

    public final void startReceiverFlow() {
        // Request type 2 matches the group that requestReceiverPermissions checks.
        RuntimePermissionUtils.setDefaultRequestType(2);
        ConnectDataCache.setInitialized(true);
        requestReceiverPermissions();
    }

    private void startOldPhoneClone() {
        // checkPermissions may open a dialog, a settings screen or the next page. The state setup
        // below still runs right after it returns, whichever branch it took.
        checkPermissions();
        Logger2.debug(TAG, "onClickOldPhone start");
        SpaceCache.getInstance().setChecking(true);
        NearbyUtil.release();
        NearbyUtil.setReady(true);
        WifiHotspotManager.getInstance().setConnectEnabled(false);
        WifiHotspotManager.getInstance().saveWifiState();
        ConnectDataCache.setInitialized(true);
        DataImportManager.getInstance().unregisterObserver();
        SpaceCache.getInstance().setNotified(true);
    }

    public static HwDialogInterface getPermissionDialog(WelcomeActivity welcomeActivity) {
        return welcomeActivity.permissionDialog;
    }

    /**
     * TO prevent any risk of the permissions that not granted, we have to check wether
     * the permissions are granted before run the app.
     */
    private void checkPermissions() {
        // Checks run in this order and stop at the first one that fails. Location off gives dialog
        // 505. Settings not writable, on a device where DataCache.isXiaomiDevice is true, opens
        // the write-settings screen. An active VPN gives dialog 506. Wi-Fi restricted and enabled
        // gives dialog 507. Otherwise the permissions are requested.
        RuntimePermissionUtils.setDefaultRequestType(permissionGroup);
        boolean isLocationEnabled = RuntimePermissionUtils.isLocationEnabled(this);
        boolean canWriteSettings = RuntimePermissionUtils.WriteSettingsUtils.canWriteSettings(this);
        if (!isLocationEnabled) {
            showDialogForCode(505);
        } else if (!canWriteSettings && DataCache.getInstance().isXiaomiDevice()) {
            RuntimePermissionUtils.WriteSettingsUtils.openWriteSettingsScreen(this);
        } else if (MobileDataUtil.isVpnEnabled(this)) {
            showDialogForCode(506);
        } else if (!MobileDataUtil.isWifiRestricted() || !WifiHotspotManager.getInstance().isWifiEnabled()) {
            requestInitialPermissions();
        } else {
            showDialogForCode(507);
        }
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
    }

    private void checkSenderOtherPermissions() {
        Logger2.debug(TAG, "Check other permission of the sender.");
        // Returns silently without coarse location; no dialog is shown here.
        if (!RuntimePermissionUtils.checkCoarseLocationPermission(this)) {
            return;
        }
        // When isOldPhone is true, the app-data permission notice is shown first, and its button
        // continues to the scan page.
        if (RuntimePermissionUtils.isOldPhone(this)) {
            showPermissionDialog();
        } else {
            jumpToScanQrCodePage();
        }
    }

    private void showPermissionDialog() {
        permissionDialog = WidgetBuilder.createDialog(this);
        permissionDialog.setTitle(getString(StringResources.clone_app_data_permissions_title));
        permissionDialog.setMessage(getString(
                TabletResolver.getTabletResId(StringResources.clone_app_data_permissions_message)));
        permissionDialog.setNegativeButton(StringResources.know_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPermissionDialog(WelcomeActivity.this).dismiss();
                jumpToScanQrCodePage();
            }
        });
        permissionDialog.show();
    }

    private void requestInitialPermissions() {
        // Proceeds only when every permission in the group is granted and no Bluetooth request is
        // pending; otherwise the request is sent with code 101 and the flow resumes in
        // onRequestPermissionsResult.
        if (RuntimePermissionUtils.checkAllPermissions(this, permissionGroup)
                && !RuntimePermissionUtils.needsBluetoothRequest()) {
            checkSenderOtherPermissions();
        } else {
            RuntimePermissionUtils.requestAllPermissions(this, 101);
        }
    }

    private void checkReceiverOtherPermissions() {
        Logger2.debug(TAG, "Check other permissions of the receiver.");
        // Receiver checks: settings not writable opens that screen, a Wi-Fi restriction gives
        // dialog 507, and otherwise the phone type is set and the connect dialog is shown.
        if (!RuntimePermissionUtils.WriteSettingsUtils.canWriteSettings(this)) {
            RuntimePermissionUtils.WriteSettingsUtils.openWriteSettingsScreen(this);
        } else if (MobileDataUtil.isWifiRestricted()) {
            showDialogForCode(507);
        } else {
            chosenPhoneType = 1;
            showConnectDialog();
        }
    }

    private void requestReceiverPermissions() {
        // Same gate as the sender path, but always for group 2 and with request code 103.
        if (RuntimePermissionUtils.checkAllPermissions(this, 2)
                && !RuntimePermissionUtils.needsBluetoothRequest()) {
            checkReceiverOtherPermissions();
        } else {
            RuntimePermissionUtils.requestAllPermissions(this, 103);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.welcome);

        super.onCreate(savedInstanceState);

        // isUnsupportedMode comes from the base class, read after super.onCreate has run.
        if (!isUnsupportedMode) {
            BleUtils.openBluetooth();
        }
        Intent intent = getIntent();
        if (intent != null) {
            permissionGroup =
                IntentHelper.getSafeInt(intent, "permissionGroup", 1);
            // The entry type is read here and forwarded in the extras of both the scan and the QR
            // code activities.
            entryType = IntentHelper.getSafeInt(intent, "entry_type", 4);
        }
        addWelcomeFragment();
    }

    private void addWelcomeFragment() {
        fragment = new WelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_WELCOME, "android");
        fragment.setArguments(bundle);
        fragment.setListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(ResourceIds.welcome_fragment, fragment);
        // commitAllowingStateLoss does not throw when the state has already been saved; the cost
        // is that the commit may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss2() {
        // Any value other than 1, 2 or 4 leaves the user on this screen with nothing started.
        switch (permissionGroup) {
            case 1:
            case 4:
                startOldPhoneClone();
                break;
            case 2:
                startReceiverFlow();
                break;
            default:
                break;
        }
    }

    @Override
    public void initLayout() {
        Logger2.verbose(TAG, "initTitleView setTitle");
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each index pairs permissions[i] with grantResults[i], so both arrays are assumed to have
        // the same length.
        if (grantResults == null || permissions == null) {
            return;
        }

        for (int i = 0, len = grantResults.length; i < len; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                Logger2.info(TAG, permissions[i], " was denied!");
            }
            // Bluetooth is switched on for any Bluetooth permission in the result, whether it was
            // granted or not.
            if (RuntimePermissionUtils.isBluetoothPermission(permissions[i])) {
                BleUtils.openBluetooth();
            }
        }
        logNetworkState();
        switch (requestCode) {
            case 103:
            case 101:
                // RECORD_AUDIO being in the requested list is enough to set the disabled flag; its
                // grant result is not checked.
                if (Arrays.asList(permissions).contains(Manifest.permission.RECORD_AUDIO)) {
                    RuntimePermissionUtils.setRecordAudioDisabled(true);
                }
                // If the default permissions pass, the flow continues; otherwise dialog 501 for
                // code 101 (sender) or 502 for code 103 (receiver) is shown.
                if (RuntimePermissionUtils.checkDefaultPermissions(this)) {
                    handlePermissionResult(requestCode);
                } else {
                    onPermissionRequestResult(requestCode);
                }
                break;
            default:
                break;
        }
    }

    private void onPermissionRequestResult(int requestCode) {
        if (requestCode == 101) {
            showDialogForCode(501);
        } else if (requestCode == 103) {
            showDialogForCode(502);
        } else {
            Logger2.info(TAG, "requestCode = ", requestCode);
        }
    }

    private void handlePermissionResult(int requestCode) {
        // Codes 103 and 105 continue the receiver path; every other code continues the sender
        // path, for example 101.
        if (requestCode == 103 || requestCode == 105) {
            checkReceiverOtherPermissions();
        } else {
            // Start sender flow while users grant the necessary permissions.
            checkSenderOtherPermissions();
        }
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        // The base handler runs first, then the dialog id picks the handler, and the dialog is
        // dismissed after every click, known id or not.
        super.onButtonClick(dialogId, view, which);
        switch (dialogId) {
            case 506:
                handleSettingsDialogResult(which);
                break;
            case 505:
                handleLocationDialogResult(which);
                break;
            case 504:
                handleQrCodeDialogResult(which);
                break;
            case 507:
                handleExtraResult(which);
                break;
            case 241:
                handleBadNetDialogResult(which);
                break;
            case 501:
                handleSendEventResult(which);
                break;
            case 502:
                handleReceiverEventResult(which);
                break;
            default:
                break;
        }

        DialogHelper.dismissDialog(this);
    }

    private void handleQrCodeDialogResult(int which) {
        // Only the positive button turns on connection for all devices; the QR page opens either
        // way.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            WifiHotspotManager.enableAllDevicesConnection(this);
        }
        startShowQrCodeActivity();
    }

    private void handleLocationDialogResult(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            openLocationSettings();
        }
    }

    private void handleSendEventResult(int which) {
        // The positive button opens the app details settings with request code 104, and the call
        // is logged when openAppDetailsSettings returns false.
        if (which == DialogInterface.BUTTON_POSITIVE
                && !RuntimePermissionUtils.openAppDetailsSettings(this, 104)) {
            Logger2.debug(TAG, "processSendEvent");
        }
    }

    private void handleSettingsDialogResult(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            MobileDataUtil.openVpnSettings(this);
        }
    }

    private void handleBadNetDialogResult(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            openNetSettings();
        }
    }

    private void handleExtraResult(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            MobileDataUtil.removeWifiRestrict();
        }
    }

    private void handleReceiverEventResult(int which) {
        // Same as the send case, but with request code 105.
        if (which == DialogInterface.BUTTON_POSITIVE
                && !RuntimePermissionUtils.openAppDetailsSettings(this, 105)) {
            Logger2.debug("MainClone", "processReceiveEvent");
        }
    }
}
