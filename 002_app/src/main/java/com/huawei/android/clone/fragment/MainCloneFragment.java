/*
 * Main clone screen that starts either the sending or the receiving side of a transfer once
 * permission, location and Wi-Fi checks pass. A send tap checks location services and storage,
 * then registers old-device messages and opens OldDeviceActivity. A receive tap checks storage,
 * location and Wi-Fi, unregisters those messages and opens WaitConnectActivity with the stored
 * device name and a fresh icon code. Missing permissions are requested with codes that
 * onPermissionResult, showPermissionDialog and requestPermission take back to resume the matching
 * chain. Dialog answers arrive in onButtonClick, keyed by dialog code.
 */
package com.huawei.android.clone.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.backup.core.permission.PermissionChecker;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.android.backup.base.util.ResourceUtil;
import com.huawei.android.backup.base.fragment.BackupAndCloneBaseFragment;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.huawei.android.backup.base.widget.HwMenuLayout;
import com.huawei.android.clone.activity.receiver.WaitConnectActivity;
import com.huawei.android.clone.activity.sender.OldDeviceActivity;
import app.prefs.NamedPrefs;
import com.huawei.android.clone.wifi.WifiInfoStore;
import com.huawei.android.clone.network.p2p.ConnectionController;
import com.huawei.android.immersion.ImmersionStyle;

import app.backup.util.RandomCodeUtil;
import app.backup2.DialogHelper;
import app.clone.report.BiUtil;
import app.clone2.DataCache;
import app.hotspot.WifiHotspotManager;
import app.log.Logger2;
import app.resources.LayoutIds;
import app.transfer.OldDeviceMsgRegistry;
import app.util.UiUtils;

import java.util.Locale;

/**
 * Request codes: 100 to 105 are permission requests (100, 101, 102 and 103 for storage; 104 for
 * send and 105 for receive location). 501 to 505 are dialogs, whose button results come back
 * through onButtonClick.
 */
public class MainCloneFragment extends BackupAndCloneBaseFragment
        implements View.OnClickListener, DialogHelper.DialogActionListener {
    /**
     * Told when a clone begins, just before sending starts or the Wi-Fi check runs; it may be
     * null, so each use is guarded.
     */
    protected InitializeBaseActivity.StepListener stepListener;

    /**
     * Set when sending starts or a receive connect begins, and cleared in onResume; beginConnect
     * does nothing while it is true.
     */
    protected boolean cloneStarted;

    private LinearLayout topLayout;

    private Button sendButton;

    private Button receiveButton;

    /**
     * Read from the deviceInfo preferences in initState, falling back to Build.MODEL.
     */
    private String deviceName;

    private String deviceIcon;

    /**
     * Checkbox of the latest 503 dialog, read when that dialog's button result arrives.
     */
    private CheckBox interceptCheckBox;

    private NamedPrefs deviceInfoStore;

    private HwMenuLayout menuLayout;

    private HwCustomMenuItem settingsMenuItem;

    public void setStepListener(InitializeBaseActivity.StepListener listener) {
        stepListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        initState();
    }

    @Override
    public void initState() {
        super.initState();
        deviceInfoStore = new NamedPrefs(activity, "deviceInfo");
        deviceName = deviceInfoStore.getString("device_name", Build.MODEL);
        // A new code is made on every call and overwrites the stored one, so each fragment
        // creation hands a fresh icon code to WaitConnectActivity.
        deviceIcon = RandomCodeUtil.generateRandomCode();
        deviceInfoStore.putString("device_icon", deviceIcon);
    }

    @Override
    public void onDestroy() {
        // Ends the remote authorisation that startSending and checkWifiAndConnect opened.
        DataCache.getInstance().setRemoteAuthorized(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag on each return lets the user start another receive connect after
        // coming back to this screen.
        cloneStarted = false;
        if (isEmui40) {
            // With no view yet, topLayout and the lookups below are not usable, so styling stops
            // here.
            if (getView() == null) {
                return;
            }
            topLayout.setBackground(new ColorDrawable(ImmersionStyle.getPrimaryColor(activity)));
            int color = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(activity));
            ImageView mImageView = (ImageView) getView().findViewById(R.id.log_clone);
            // The suggested foreground style picks the logo: 0 and 1 both set the same swap logo,
            // and any other value leaves the inflated image as it is.
            switch (color) {
                case 0:
                    mImageView.setImageDrawable(getResources().getDrawable(R.drawable.clone_swap_log));
                    break;
                case 1:
                    mImageView.setImageDrawable(getResources().getDrawable(R.drawable.clone_swap_log));
                    break;
                default:
                    break;
            }

            TextView tips = (TextView)getView().findViewById(R.id.tips);
            // The tip text colour follows the same foreground style value.
            tips.setTextColor(app.backup.util.ResourceUtil.getForegroundTextColor(activity, color));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // EMUI 3.x below 4.0 gets the blur layout; other versions get a layout looked up by name,
        // with the bundled one as fallback.
        if (isEmui30 && !isEmui40) {
            view = inflater.inflate(R.layout.clone_frag_main_clone_blur, null, false);
        } else {
            view = inflater.inflate(ResourceUtil.getLayoutId(activity, "clone_frag_main_clone",
                    R.layout.clone_frag_main_clone), null, false);
        }
        topLayout = view.findViewById(R.id.top_layout);
        sendButton = view.findViewById(R.id.send_bu);
        sendButton.setOnClickListener(this);
        receiveButton = view.findViewById(R.id.recv_bu);
        receiveButton.setOnClickListener(this);
        menuLayout = view.findViewById(R.id.menu_layout);
        settingsMenuItem = view.findViewById(R.id.set_menu);
        // Not every layout holds the settings item, so its listener is set only when the item is
        // found.
        if (settingsMenuItem != null) {
            settingsMenuItem.setOnClickListener(this);
        }
        return view;
    }

    private void showDialog(int requestCode) {
        // getString needs an attached fragment, so nothing is shown once it is detached.
        if (!isAdded()) {
            return;
        }

        switch (requestCode) {
            case 501:
            // Storage permission explanation dialogs keep the layout's own message and hide its
            // checkbox.
            case 502: {
                View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.clone_permission_dialog, null);
                CheckBox checkBox = dialogView.findViewById(R.id.dialog_checkbox_id);
                if (checkBox != null) {
                    checkBox.setVisibility(View.GONE);
                }
                DialogHelper.showViewDialog(activity, getString(R.string.dialog_title),
                        dialogView, this, requestCode,
                        getString(R.string.btn_ok), null, true, true);
                break;
            }
            case 503: {
                String interceptStr = String.format(getResources().getString(R.string.data_intercept_tip),
                        getResources().getString(R.string.phone_clone_app_name));
                View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.clone_permission_dialog, null);
                ((TextView) dialogView.findViewById(R.id.dialog_message)).setText(interceptStr);
                // Kept so onInterceptDialogResult can read whether the box was ticked.
                interceptCheckBox = dialogView.findViewById(R.id.dialog_checkbox_id);

                DialogHelper.showViewDialog(activity, getString(R.string.dialog_title),
                        dialogView, this, requestCode,
                        getString(R.string.know_btn), null, false, false);
                break;
            }
            case 505: {
                String content;
                // German, or a device where UiUtils.useWlanName() holds, calls the radio WLAN; all
                // others use Wi-Fi.
                if (UiUtils.useWlanName() || Locale.getDefault().getLanguage().equals("de")) {
                    content = getResources().getString(R.string.enable_location_notice,
                            getString(R.string.wlan), getString(R.string.wlan));
                } else {
                    content = getResources().getString(R.string.enable_location_notice,
                            getString(R.string.wifi), getString(R.string.wifi));
                }
                DialogHelper.showMessageDialogWithText(activity, getString(R.string.dialog_title),
                        content,
                        getString(R.string.btn_ok), getString(R.string.cancel),
                        this, requestCode, false, false);
                break;
            }
            default:
                break;
        }
    }

    private void handleSendClick() {
        BiUtil.reportModelResume(activity);
        // needCheckStorage is true when storage permission is already held. Location services must
        // be on first; without storage the request chain takes over, otherwise sending starts at
        // once.
        boolean needCheckStorage = PermissionChecker.hasStoragePermission(activity);
        if (!PermissionChecker.isLocationServiceEnabled(getActivity())) {
            showDialog(505);
            return;
        }
        if (!needCheckStorage) {
            checkPermissionsForSend();
            return;
        }

        if (stepListener != null) {
            stepListener.onCloneStart();
        }

        startSending();
    }

    /**
     * Opens the location settings.
     */
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    private void handleReceiveClick() {
        int androidVersionCode = Build.VERSION.SDK_INT;
        // An SDK_INT of 0 is not treated as too old; only a known level below Honeycomb shows the
        // toast and stops.
        if ((androidVersionCode != 0) && (androidVersionCode < Build.VERSION_CODES.HONEYCOMB)) {
            Toast.makeText(activity, getResources().getString(R.string.sdk_vesion_low),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The receiver side is prepared before the checks, so it is set up even when a check stops
        // the flow here.
        ConnectionController.getInstance().prepareReceiver();

        boolean needCheckStorage = PermissionChecker.hasStoragePermission(activity);
        // Both flags mean already granted or enabled; if either is missing,
        // checkLocationForReceive starts the request chain, which resumes through
        // onPermissionResult.
        boolean needCheckLocation = PermissionChecker.LocationChecker.isEnabled(activity);
        if (!needCheckStorage || !needCheckLocation) {
            checkLocationForReceive();
            return;
        }

        if (stepListener != null) {
            stepListener.onCloneStart();
        }

        checkWifiAndConnect();
    }

    private void checkWifiAndConnect() {
        // Saves Wi-Fi state and marks remote authorisation as startSending does, but unregisters
        // old-device messages since this phone receives.
        WifiHotspotManager.getInstance().saveWifiState();
        BiUtil.reportCurrentTime126(activity);
        DataCache.getInstance().setRemoteAuthorized(true);
        OldDeviceMsgRegistry.getInstance().unregisterMsgs();
        // With Wi-Fi off, dialog 504 asks to turn it on; onWifiDialogResult then connects
        // whichever button is pressed.
        if (WifiInfoStore.isWifiEnabled(activity)) {
            beginConnect();
            return;
        }
        String dialogMessage;
        if (UiUtils.useWlanName() || Locale.getDefault().getLanguage().equals("de")) {
            dialogMessage = String.format(getString(R.string.ap_config_connect_new_allow_device),
                    getString(R.string.phone_clone_app_name), getString(R.string.wlan));
        } else {
            dialogMessage = String.format(getString(R.string.ap_config_connect_new_allow_device),
                    getString(R.string.phone_clone_app_name), getString(R.string.wifi));
        }
        DialogHelper.showMessageDialogWithText(activity, getString(R.string.dialog_title), dialogMessage,
                getString(R.string.open), getString(R.string.cancel),
                this, 504, false, false);
    }

    private void onInvite() {
    }

    private void startSending() {
        // Mirrors checkWifiAndConnect but sets cloneStarted itself and registers old-device
        // messages before opening OldDeviceActivity.
        ConnectionController.getInstance().prepareSender();
        cloneStarted = true;

        WifiHotspotManager.getInstance().saveWifiState();
        BiUtil.reportCurrentTime126(activity);
        DataCache.getInstance().setRemoteAuthorized(true);
        OldDeviceMsgRegistry.getInstance().registerMsgs();
        startOldDeviceActivity(activity);
    }

    protected void startOldDeviceActivity(Context activity) {
        Intent intent = new Intent().setClass(activity, OldDeviceActivity.class);
        // SINGLE_TOP reuses an OldDeviceActivity already at the top instead of stacking a second
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void beginConnect() {
        // Keeps WaitConnectActivity from being started twice, for example by a Wi-Fi dialog answer
        // after a start, until onResume clears the flag.
        if (!cloneStarted) {
            cloneStarted = true;

            BiUtil.reportModelStart(activity);
            startWaitConnectActivity(activity);
        }
    }

    protected void startWaitConnectActivity(Context ctx) {
        Intent intent = new Intent(ctx, WaitConnectActivity.class);

        intent.putExtra("device_name", deviceName);
        intent.putExtra("device_icon", deviceIcon);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.send_bu) {
            handleSendClick();
        } else if (viewId == R.id.recv_bu) {
            handleReceiveClick();
        } else if (viewId == R.id.set_menu) {
            openSettings();
        } else if (viewId == R.id.custom_menu_invite) {
            onInvite();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflateMenu(R.menu.clone_menu_main_clone, menu, menuLayout, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onButtonClick(int requestCode, View view, int pressedButton) {
        // Routes by dialog code: 501 and 502 request location permission, 503 stores the intercept
        // choice, 504 connects, 505 opens location settings.
        switch (requestCode) {
            case 504:
                onWifiDialogResult(pressedButton);
                break;
            case 503:
                onInterceptDialogResult(pressedButton);
                break;
            case 502:
                onRecvDialogResult(pressedButton);
                break;
            case 501:
                onSendDialogResult(pressedButton);
                break;
            case 505:
                onLocationDialogResult(pressedButton);
                break;
            default:
                break;
        }
    }

    private void onLocationDialogResult(int pressedButton) {
        if (DialogInterface.BUTTON_POSITIVE == pressedButton) {
            openLocationSettings();
        }
    }

    private void onWifiDialogResult(int pressedButton) {
        if (DialogInterface.BUTTON_POSITIVE == pressedButton) {
            // Turning Wi-Fi on is only requested here; the connect screen opens right after in
            // either branch.
            WifiInfoStore.enableWifi(activity);

            beginConnect();
        } else {
            beginConnect();
        }
    }

    private void onInterceptDialogResult(int pressedButton) {
        // Only OK with the box ticked turns the intercept notice off in configCache; closing it
        // unticked leaves it on.
        if ((DialogInterface.BUTTON_POSITIVE == pressedButton) && (interceptCheckBox != null)
                && interceptCheckBox.isChecked()) {
            configCache.putBoolean("show_intercept_requirs", false);
        }
    }

    private void onRecvDialogResult(int pressedButton) {
        if ((DialogInterface.BUTTON_POSITIVE == pressedButton)
                && !PermissionChecker.requestLocationPermission(getActivity(), 105)) {
            Logger2.error("MainClone", "procRecvReqPosBtn");
        }
    }

    private void onSendDialogResult(int pressedButton) {
        if ((DialogInterface.BUTTON_POSITIVE == pressedButton)
                && !PermissionChecker.requestLocationPermission(getActivity(), 104)) {
            Logger2.error("MainClone", "procSendReqPosBtn");
        }
    }

    private void checkLocationForReceive() {
        // Tries request 102 first and falls back to 103 when that returns false; with storage held
        // it goes straight on to the location checks.
        if (!PermissionChecker.hasStoragePermission(getActivity())) {
            if (!PermissionChecker.tryRequestStoragePermission(getActivity(), 102)) {
                PermissionChecker.requestStoragePermission(getActivity(), 103);
            }
        } else {
            checkBeforeWifiConnect();
        }
    }

    private void checkBeforeWifiConnect() {
        // Checks in order: location service, the LocationChecker switch, then location permission;
        // the first failing step shows a dialog or request and ends the chain.
        if (!PermissionChecker.isLocationServiceEnabled(getActivity())) {
            showDialog(505);
        } else if (!PermissionChecker.LocationChecker.isEnabled(getActivity())) {
            PermissionChecker.LocationChecker.requestEnable(getActivity());
        } else if (PermissionChecker.checkLocationPermission(getActivity())) {
            if (stepListener != null) {
                stepListener.onCloneStart();
            }
            checkWifiAndConnect();
        }
    }

    private void checkPermissionsForSend() {
        if (!PermissionChecker.hasStoragePermission(getActivity())) {
            if (!PermissionChecker.tryRequestStoragePermission(getActivity(), 100)) {
                PermissionChecker.requestStoragePermission(getActivity(), 101);
            }
        } else {
            checkBeforeSend();
        }
    }

    private void checkBeforeSend() {
        // Unlike the receive chain, the LocationChecker switch is not checked before sending.
        if (!PermissionChecker.isLocationServiceEnabled(getActivity())) {
            showDialog(505);
        } else if (PermissionChecker.checkLocationPermission(getActivity())) {
            if (stepListener != null) {
                stepListener.onCloneStart();
            }
            startSending();
        }
    }

    @Override
    public void onDialogDismiss(int requestCode) {
    }

    public void onPermissionResult(int requestCode) {
        // Example: a result for 102 (receive storage) reruns checkBeforeWifiConnect, while 104
        // reruns checkBeforeSend; other codes are ignored.
        switch (requestCode) {
            case 105:
            case 102:
            case 103:
                checkBeforeWifiConnect();
                break;
            case 104:
            case 100:
            case 101:
                checkBeforeSend();
                return;
            default:
                break;
        }
    }

    public void showPermissionDialog(int permissionResult) {
        // 101 and 103 are the fallback storage requests for send and receive, mapped to dialogs
        // 501 and 502; other values show nothing.
        if (permissionResult == 101) {
            showDialog(501);
        } else if (permissionResult == 103) {
            showDialog(502);
        }
    }

    public void requestPermission(int permissionResult) {
        // Re-requests storage only while it is missing and runtime permissions are supported. 100
        // becomes 101 and 102 becomes 103; any other input sends request code 0.
        if (!PermissionChecker.hasStoragePermission(getActivity()) && PermissionChecker.isRuntimePermissionSupported()) {
            int requestCode = 0;

            if (permissionResult == 100) {
                requestCode = 101;
            } else if (permissionResult == 102) {
                requestCode = 103;
            }

            PermissionChecker.requestStoragePermission(getActivity(), requestCode);
        }
    }
}
