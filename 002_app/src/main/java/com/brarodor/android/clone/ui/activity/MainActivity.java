/*
 * Start screen of the clone flow. Choosing the old phone checks location and opens
 * OldDeviceActivity; choosing the new phone checks the SDK level and network, then opens
 * WaitConnectActivity with the stored device name and icon. Through the base onCreate series it
 * reads the deviceInfo preferences and creates the service connection before the base class binds
 * BackupLogicService. It then shows the agreement dialog, the authorization dialog or an update
 * check, whichever comes first. A launching flag, cleared in onResume, keeps repeated taps from
 * starting a second screen, and leaving with the back key stops the service and ends the process.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.action.ActionHelper;
import com.brarodor.android.clone.network.NetworkChecker;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.activity.receiver.WaitConnectActivity;
import com.brarodor.android.clone.ui.activity.sender.OldDeviceActivity;
import com.brarodor.android.clone.ui.logic.BackupTask;
import com.brarodor.android.clone.ui.logic.RestoreTask;
import com.brarodor.android.clone.ui.logic.BackupManager;
import app.prefs.NamedPrefs;
import com.brarodor.android.clone.ui.util.SizeFormatter;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.AgreementClickSpan;
import com.brarodor.android.clone.ui.view.OptionListAdapter;
import app.ui.UiUtil;
import com.brarodor.android.clone.util.Logger;
import app.util3.RuntimePermissionUtils;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;

import java.util.ArrayList;
import java.util.List;
import com.huawei.android.clone.device.DeviceUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private View oldPhoneView;
    private View newPhoneView;
    private View customView;
    private ActionBarHelper menuView;
    private TextView tipTextView;
    private String deviceName;
    private String deviceIcon;
    NamedPrefs deviceInfoPrefs;
    protected boolean agreementShown;
    protected boolean authShown;
    protected boolean launching;
    TextView renameTipView;
    EditText renameInput;
    /**
     * Passed to each BackupTask created in checkUpdate, so the task can post results back to this
     * activity.
     */
    public Handler handler = new MainHandler(MainActivity.this);
    BackupTask backupTask;
    HwDialogCustom dialogV;
    HwProgressDialogCustom progressDialog;

    RestoreTask restoreTask;

    List<String> shareOptions;
    /**
     * Set in initData and cleared in onDestroy, so a non-null value means the activity has not
     * been destroyed yet.
     */
    Context activeContext = null;
    boolean zFlag = false;

    /**
     * The supplier reads shareOptions each time it is called, not when this field is set. This
     * matters because the field initializer runs before initData fills the list.
     */
    BaseAdapter shareAdapter = new OptionListAdapter(this, () -> this.shareOptions);

    /**
     * Set only by the back key. onDestroy then kills the process, so other ways of destroying the
     * activity keep the process alive.
     */
    private boolean exitRequested = false;

    /**
     * Static bridges that let the separate dialog listener classes call the private dismissDialog
     * and renameDevice.
     */
    static void access$3000(MainActivity activity, Dialog dialog) {
        activity.dismissDialog(dialog);
    }

    static boolean access$3100(MainActivity activity, String name) {
        return activity.renameDevice(name);
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    protected void initMenu() {
        // customView is only found in initContentView, which the base onCreate runs before
        // initMenu. Passing this as the end icon's listener sends its clicks to onClick.
        menuView = new ActionBarHelper(customView, this, true);
        menuView.setEndIcon(true,
                getResources().getDrawable(R.drawable.main_menu_selector), this);
        menuView.setTitle(getTitleText());
    }

    @Override
    protected void initData() {
        deviceInfoPrefs = new NamedPrefs(this, "deviceInfo");
        // Both flags default to true, so with no stored values the agreement dialog is pending
        // first.
        this.agreementShown = this.deviceInfoPrefs.getBoolean("show_agreement_dialog", true);
        this.authShown = this.deviceInfoPrefs.getBoolean("show_AUTH_dialog", true);
        // Created here because the base onCreate calls initData before startBackupService, which
        // binds with this connection.
        this.serviceConnection = new RemoteServiceConnection(this);
        shareOptions = new ArrayList<String>();
        shareOptions.add(getString(R.string.share_bluetooth));
        shareOptions.add(getString(R.string.share_other));
        activeContext = this;
        // Called on every creation, after the share options are ready.
        AppInfoManager.init();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.main_activity);
        this.tipTextView = (TextView) findViewById(R.id.clone_tip_txt);
        this.oldPhoneView = findViewById(R.id.old_phone);
        this.newPhoneView = findViewById(R.id.new_phone);
        this.customView = findViewById(R.id.custom);
        fitTipText();
        if (Logger.isInfoEnabled()) {
            Logger.info("MainActivity", " Current device height: " + getScreenMetrics().heightPixels + ", device width=" + getScreenMetrics().widthPixels + " ,device density=" + getScreenMetrics().density);
        }
    }

    @Override
    protected void startBackupService() {
        // Only this screen starts and binds the service; the base implementation does nothing.
        this.startAndBindService();
    }

    private void fitTipText() {
        // The tip text is set to a fixed 13.0 only when the user's font scale is above 1.0, for
        // example 1.15. At 1.0 or below the size from the layout is kept.
        if (UiUtil.getFontScale(this) > 1.0f) {
            this.tipTextView.setTextSize(2, 13.0f);
        }
    }

    @Override
    protected void initListeners() {
        this.oldPhoneView.setOnClickListener(this);
        this.newPhoneView.setOnClickListener(this);
        this.findViewById(R.id.code_part).setOnClickListener(this);
        // Stores the current device icon on every launch; startWaitConnect later reads it back
        // from the same preferences.
        deviceInfoPrefs = new NamedPrefs(this, "deviceInfo");
        deviceInfoPrefs.putString("device_icon", DeviceUtil.getDeviceIcon());
        // Only one of the three starts per launch, in this order: agreement, then authorization,
        // then the update check.
        if (this.agreementShown) {
            showAgreementDialog();
        } else if (this.authShown) {
            showAuthDialogForced();
        } else {
            checkUpdate();
        }
    }

    private void showAgreementDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.agreement_dialog_view, null);
        TextView msgTxtV = (TextView) layout.findViewById(R.id.dialog_message);
        CheckBox againcb = (CheckBox) layout.findViewById(R.id.dialog_checkbox_id);
        // Checked by default. The same checkbox goes to AgreementAgreeListener, which gets the
        // user's choice when Agree is pressed.
        againcb.setChecked(true);
        String content = this.getString(R.string.useragreement_tips, this.getString(R.string.app_name), this.getString(R.string.agree_btn), this.getString(R.string.terms_title));
        SpannableString spannableString = new SpannableString(content);
        String clickableText = getString(R.string.terms_title);
        // The terms title must occur inside the formatted text. If it does not, index is -1 and
        // setSpan rejects the range.
        int index = spannableString.toString().indexOf(clickableText);
        spannableString.setSpan(new AgreementClickSpan(this, 0), index, index + clickableText.length(),
                33);
        msgTxtV.setText(spannableString);
        // Without LinkMovementMethod, taps on the clickable span are not passed to
        // AgreementClickSpan.
        msgTxtV.setMovementMethod(LinkMovementMethod.getInstance());
        final HwDialogCustom agreementDialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
        agreementDialog.setTitle(R.string.user_agreement);
        agreementDialog.setCustomContentView(layout);
        agreementDialog.setOnKeyListener(new AgreementKeyListener(this, agreementDialog));
        agreementDialog.setPositiveButton(R.string.agree_btn, new AgreementAgreeListener(this, againcb, agreementDialog));
        agreementDialog.setNegativeButton(R.string.cancel, new AgreementCancelListener(this));
        // The dialog cannot be cancelled, so the user must press Agree or Cancel; key events go to
        // AgreementKeyListener.
        agreementDialog.setCancelable(false);
        agreementDialog.show();
    }

    final void showAuthDialogForced() {
        View layout = LayoutInflater.from(this).inflate(R.layout.agreement_dialog_view, null);
        TextView msgTxtV = (TextView) layout.findViewById(R.id.dialog_message);
        CheckBox againcb = (CheckBox) layout.findViewById(R.id.dialog_checkbox_id);
        // Unlike the agreement dialog, this checkbox starts unchecked, and the only button is the
        // positive one.
        againcb.setChecked(false);
        msgTxtV.setText(this.getString(R.string.auth_tips));
        final HwDialogCustom agreementDialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
        agreementDialog.setTitle(R.string.allow_confirm);
        agreementDialog.setCustomContentView(layout);
        agreementDialog.setOnKeyListener(new AgreementKeyListener(this, agreementDialog));
        agreementDialog.setPositiveButton(R.string.know, new AuthConfirmListener(this, againcb, agreementDialog));
        agreementDialog.setCancelable(false);
        agreementDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already unbound. stopService then stops the service started in
        // startAndBindService, so the service no longer runs on its own.
        ActionHelper.onExit(this);
        Intent service = new Intent(
                "com.brarodor.android.clone.backupRemoteService.IRemoteService");
        service.setComponent(new ComponentName(getPackageName(),
                BackupLogicService.class.getName()));
        stopService(service);
        if (exitRequested) {
            // Runs only after a back key press; the process ends right after the service is
            // stopped.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        activeContext = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume. When the user returns from a launched screen, old phone
        // or new phone can start a screen again.
        this.launching = false;
        super.onResume();
        BackupManager.getInstance().refresh();
    }

    private void checkSdkAndConnect() {
        int sdkVersion = SizeFormatter.getSdkVersion();
        // A version of 0 is not rejected. For example, 10 shows the "version too low" toast, while
        // 0 and 11 or higher go on to the network check.
        if (sdkVersion != 0 && sdkVersion < 11) {
            Toast.makeText(this,
                    getResources().getString(R.string.sdk_vesion_low),
                    Toast.LENGTH_LONG).show();
        } else {
            if (NetworkChecker.isEnabled(this)) {
                startWaitConnect();
            } else {
                // With the network off, the user chooses in this dialog whether to turn it on or
                // cancel; the wait screen does not open here.
                HwDialogCustom dialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
                dialog.setTitle(R.string.dialog_title);
                dialog.setMessage(R.string.ap_config_connect_only_allow_device);
                dialog.setPositiveButton(R.string.open, new NetworkOpenListener(this));
                dialog.setNegativeButton(R.string.cancel, new NetworkCancelListener(this));
                dialog.show();
            }
        }
    }

    /**
     * Returns true only when the name was saved. On rejection it shows a warning tip in the rename
     * dialog and returns false.
     */
    private boolean renameDevice(String deviceName) {
        boolean parseError = true;
        boolean blankName = true;
        // Only the space character counts as blank; tabs and other whitespace do not. An empty
        // name skips the loop and stays blank, so "" and "   " are both rejected, while " a" goes
        // on to the validity check.
        for (int i = 0; i < deviceName.length(); i++) {
            if (' ' != deviceName.charAt(i)) {
                blankName = false;
                break;
            }
        }
        if (blankName || SizeFormatter.isInvalidName(deviceName)) {
            this.renameTipView.setText(getString(R.string.rename_invalid_tips));
            this.renameTipView.setTextColor(getResources().getColor(R.color.time_warning_color));
            this.renameTipView.setVisibility(View.VISIBLE);
        } else {
            NamedPrefs prefs = new NamedPrefs(this, "deviceInfo");
            prefs.putString("device_name", deviceName);
            parseError = false;
        }
        // parseError becomes false only in the branch that saves, so the result is true only after
        // a successful save.
        return !parseError;
    }

    final void showRenameDialog() {
        HwDialogCustom renameDialog = new HwDialogCustom(MainActivity.this, R.style.CustomDialogTheme);
        renameDialog.setTitle(R.string.modify_device);

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View deviceNameLayout = inflater.inflate(R.layout.dialog_device_rename, null);
        // Kept in a field so renameDevice can show its error in this dialog.
        renameTipView = (TextView) deviceNameLayout.findViewById(R.id.warm_tips);
        renameDialog.setCustomContentView(deviceNameLayout);
        NamedPrefs prefs = new NamedPrefs(this, "deviceInfo");
        // Falls back to the device model when no name was stored; startWaitConnect reads the
        // stored name again.
        this.deviceName = prefs.getString("device_name", Build.MODEL);
        renameInput = (EditText) deviceNameLayout.findViewById(R.id.edit);
        renameInput.setText(this.deviceName);
        renameDialog.setMessage(getString(R.string.rename_suggestion));
        // Puts the cursor after the current name so the user can edit it straight away.
        renameInput.setSelection(this.deviceName.length());
        renameDialog.setPositiveButton(R.string.btn_ok, new RenameConfirmListener(this, renameDialog));

        renameDialog.setNegativeButton(R.string.cancel, new RenameCancelListener(this, renameDialog));
        renameDialog.setShowingOnClick(true);
        renameDialog.show();
    }

    final void startWaitConnect() {
        // Blocks a second WaitConnectActivity from rapid taps or a repeated dialog confirm until
        // onResume clears the flag.
        if (!this.launching) {
            this.launching = true;
            SizeFormatter.reset();
            // Reads the name and icon again from preferences, so a rename saved by renameDevice is
            // used. The name falls back to the device model; the icon is null if none is stored.
            this.deviceName = deviceInfoPrefs.getString("device_name", Build.MODEL);
            this.deviceIcon = deviceInfoPrefs.getString("device_icon", null);
            Intent intent = new Intent(MainActivity.this, WaitConnectActivity.class);
            intent.putExtra("device_name", deviceName);
            intent.putExtra("device_icon", deviceIcon);
            startActivity(intent);
        }
    }

    private HwDialogCustom mainMenuDialog;

    private void showMainMenu() {
        // Kept in a field so the menu key can show or hide it again. Before the first menu icon
        // tap the menu key does nothing.
        this.mainMenuDialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
        String[] mainMenuItems = getResources().getStringArray(R.array.main_clone_menu);
        this.mainMenuDialog.setItems(mainMenuItems, new MainMenuItemListener(this));
        this.mainMenuDialog.setCancelable(true);
        this.mainMenuDialog.show();
    }

    private HwDialogCustom inviteDialog = null;

    final void dismissInviteDialog() {
        // Safe to call when no dialog is open. Clearing the field lets a later call do nothing.
        if (inviteDialog != null) {
            inviteDialog.dismiss();
            inviteDialog = null;
        }
    }

    final void showInviteDialog() {
        inviteDialog = new HwDialogCustom(MainActivity.this, R.style.CustomDialogTheme);
        inviteDialog.setTitle(getResources().getString(R.string.invite_install));
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View layout = inflater.inflate(R.layout.dialog_free_download, null);
        ListView shareList = (ListView) layout.findViewById(R.id.listview);
        shareList.setAdapter(this.shareAdapter);
        shareList.setOnItemClickListener(new ShareItemClickListener(this));
        inviteDialog.setCustomContentView(layout);
        // The positive button has a null listener. The dialog cannot be cancelled, so key handling
        // is left to InviteDialogKeyListener.
        inviteDialog.setPositiveButton(getResources().getString(R.string.know), null);
        inviteDialog.setCancelable(false);
        inviteDialog.setOnKeyListener(new InviteDialogKeyListener(this));
        inviteDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The end icon added to the action bar in initMenu.
            case R.id.right_icon:
                showMainMenu();
                break;
            case R.id.code_part:
                showInviteDialog();
                break;
            case R.id.old_phone:
                // Location must be on before the old phone flow. Otherwise a dialog offers the
                // settings and the click ends here.
                if (!RuntimePermissionUtils.isLocationEnabled(this)) {
                    showLocationDialog();
                    return;
                }
                // BackupManager runs only on the old phone path; the new phone path stops it.
                if (!BackupManager.getInstance().isRunning()) {
                    BackupManager.getInstance().start();
                }
                // Same guard as startWaitConnect, reset in onResume, so a double tap opens
                // OldDeviceActivity once.
                if (!this.launching) {
                    this.launching = true;
                    ActionHelper.onOldPhoneClick(MainActivity.this);
                    Intent intent = new Intent().setClass(MainActivity.this, OldDeviceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.new_phone:
                if (BackupManager.getInstance().isRunning()) {
                    BackupManager.getInstance().stop();
                }
                ActionHelper.onNewPhoneClick(MainActivity.this);
                checkSdkAndConnect();
                break;
            default:
                break;
        }
    }

    private void showLocationDialog() {
        HwDialogCustom dialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.enable_location_notice);
        dialog.setPositiveButton(R.string.btn_ok, new LocationConfirmListener(this, dialog));
        // The cancel button reuses RenameCancelListener with this dialog.
        dialog.setNegativeButton(R.string.cancel, new RenameCancelListener(this, dialog));
        dialog.show();
    }

    public void openLocationSettings() {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The settings screen is opened with FLAG_ACTIVITY_NEW_TASK.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.this.startActivity(myIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are consumed here and return true; every other key goes to the default
        // handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Marks the exit before finish so onDestroy kills the process.
                this.exitRequested = true;
                this.finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                if (mainMenuDialog != null) {
                    if (mainMenuDialog.isShowing()) {
                        mainMenuDialog.dismiss();
                    } else {
                        mainMenuDialog.show();
                    }
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    final void showUpdateDialog() {
        // The progress dialog cannot be cancelled, so it stays until code dismisses it.
        progressDialog = new HwProgressDialogCustom(MainActivity.this, R.style.CustomDialogTheme);
        progressDialog.setMessage(this.getString(R.string.update_checking));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    final void checkUpdate() {
        // A new task is built on each call and given the handler for its replies.
        backupTask = new BackupTask(handler, MainActivity.this);
        backupTask.start();
    }

    private void dismissDialog(Dialog dialog) {
        // Does nothing for a null dialog or one that is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
