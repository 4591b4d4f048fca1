/*
 * Keeps the account entry of the settings preferences in step with sign-in state. Clicking the
 * account entry with a stored name opens the account settings screen, if it resolves. With no
 * name, a click shows a wait dialog and starts an interactive login, and onResume may also start a
 * silent login once. A successful login stores the user name and photo URL and loads the avatar on
 * a worker thread, which is handed SettingsHandler so the fragment is updated on the main thread.
 * An exit broadcast blanks the shown account, and a head-picture receiver lives from initData to
 * onDestroy.
 */
package com.brarodor.android.clone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.account.AccountAvatarLoader;
import com.brarodor.android.clone.account.AccountCallbacks.AccountLoginCallback;
import com.brarodor.android.clone.account.AccountLoginChecker;
import com.brarodor.android.clone.account.AccountLoginChecker.AccountExitNotifier.AccountExitReason;
import com.brarodor.android.clone.account.AccountManager;
import com.brarodor.android.clone.fragment.LocalCustomPrefsFragment;
import com.brarodor.android.clone.fragment.LocalPrefsFragment;
import com.huawei.android.backup.base.activity.SettingsActivity;
import com.huawei.android.network.NetworkUtil;
import com.huawei.cloudservice.CloudAccount;

import app.backup2.DialogHelper;
import app.log.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Settings screen that shows the account name and avatar in one of two fragments.
 * isEmui30Style picks which one, and only that one is created.
 */
public class LocalSettingsActivity extends SettingsActivity implements AccountLoginCallback {
    /**
     * Only the field matching isEmui30Style is created in onInitViews; the other stays null, which
     * is why onResume checks both.
     */
    protected LocalPrefsFragment prefsFragment;
    protected LocalCustomPrefsFragment customPrefsFragment;
    private AccountExitReceiver exitReceiver;
    /**
     * Filled from the login result bundle and sent with every avatar update.
     */
    private String loginUserName;
    private String accountPhotoUrl;
    /**
     * Built during construction on the main thread, so the default constructor binds it to that
     * thread's looper and its messages run there.
     */
    private SettingsHandler handler = new SettingsHandler(this);
    /**
     * Set when the account settings screen returns; nothing resets it, so from then on onResume
     * starts no silent login for this instance.
     */
    private boolean settingsReturned = false;
    private BroadcastReceiver headPicReceiver = new HeadPicChangeReceiver(this);
    /**
     * Set by startAccountLogin and never reset, so the silent login from onResume runs at most
     * once per instance.
     */
    private boolean loginInProgress = false;

    /**
     * Acts only on a Normal exit reason: it blanks the account in whichever fragment isEmui30Style
     * selected, and the prefsFragment variant also hides its exit button.
     */
    private class AccountExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.info("CloudSettingsActivity", "onReceive AccountExitBroadcastReceiver");

            String action = intent.getAction();
            boolean isExitAction = "com.huawei.backup.exit_account".equals(action);
            if (isExitAction) {
                AccountExitReason exitReason =
                        (AccountExitReason) intent.getSerializableExtra("exit_reason");
                if (AccountExitReason.Normal == exitReason) {
                    if (isEmui30Style) {
                        prefsFragment.updateAccount(null, null);
                        prefsFragment.setExitButtonVisible(false);
                    } else {
                        customPrefsFragment.updateAccount(null, null);
                    }
                }
            }
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; once the
     * reference is cleared, messages are dropped.
     */
    private static class SettingsHandler extends Handler {
        private WeakReference activityRef;

        public SettingsHandler(LocalSettingsActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocalSettingsActivity activity = (LocalSettingsActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            // what 1 shows the Bitmap carried in obj, and is ignored if obj is not a Bitmap; what
            // 2 shows no avatar.
            switch (msg.what) {
                case 1:
                    Object avatar = msg.obj;
                    if (msg.obj instanceof Bitmap) {
                        activity.showAvatar((Bitmap) avatar);
                    }
                    break;
                case 2:
                    activity.showAvatar(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the loader runs on this thread
     * and is given the handler for its result.
     */
    private static class AvatarLoadThread extends Thread {
        private Context context;
        private String url;
        private Handler handler;

        public AvatarLoadThread(Context context, String url, Handler handler) {
            this.context = context;
            this.url = url;
            this.handler = handler;
        }

        @Override
        public void run() {
            AccountAvatarLoader loader = new AccountAvatarLoader(context);
            loader.loadAvatar(url, handler);
        }
    }

    @Override
    public void initData() {
        exitReceiver = new AccountExitReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        if (localBroadcastManager != null) {
            // Registered with the local broadcast manager, so only broadcasts sent in this process
            // arrive. It is released in onDestroy.
            localBroadcastManager.registerReceiver(exitReceiver, new IntentFilter("com.huawei.backup.exit_account"));
        }
        super.initData();
        // Registered on the activity context rather than locally, so it can receive broadcasts
        // from other apps and must be unregistered in onDestroy.
        registerHeadPicReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exitReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(exitReceiver);
            }
            // Nulled after unregistering so a repeated call skips the local unregister.
            exitReceiver = null;
        }
        unregisterReceiver(headPicReceiver);
    }

    @Override
    public void onInitViews() {
        // Every later access in this class branches on the same isEmui30Style flag to reach the
        // one fragment that exists.
        if (isEmui30Style) {
            this.prefsFragment = LocalPrefsFragment.newInstance();
            getFragmentManager().beginTransaction().replace(android.R.id.content, this.prefsFragment).commit();
        } else {
            customPrefsFragment = LocalCustomPrefsFragment.newInstance();
            getFragmentManager().beginTransaction().replace(android.R.id.content, customPrefsFragment).commit();
        }
    }

    /**
     * Built fresh each time so the availability check and the launch query the same action,
     * package and extras.
     */
    private Intent createSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction("com.huawei.hwid.ACTION_MAIN_SETTINGS");
        intent.setPackage("com.huawei.hwid");
        intent.putExtra("channel", 63000000);
        intent.putExtra("showLogout", true);
        return intent;
    }

    @Override
    public void onAccountClick() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            // Request code 241: SettingsActivity opens the network settings on the positive button.
            DialogHelper.showMessageDialogWithText(this, getString(R.string.dialog_title),
                    getString(R.string.alert_net_disconnect), getString(R.string.check_net_setting), null,
                    this, 241, false, false);
            return;
        }

        // With a stored name, account settings open only if that screen resolves, and the click
        // does nothing otherwise; with no name, a wait dialog covers the login until showAvatar or
        // onLoginCancel dismisses it.
        boolean isAccountEmpty = TextUtils.isEmpty(AccountManager.getInstance().getAccountName());
        if (!isAccountEmpty) {
            if (isAccountSettingsAvailable()) {
                startAccountSettings();
            }
        } else {
            DialogHelper.showProgressDialog(this, getString(R.string.FileManager_wait), false);

            loginAccount();
        }
    }

    @Override
    public void loginAccount() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The checker reports back through onLoginSuccess, onLoginFailed or onLoginCancel on
            // this activity.
            AccountLoginChecker checker = new AccountLoginChecker(this);
            checker.setLoginCallback(this);

            checker.login(this, 2);
        }
    }

    @Override
    public boolean startAccountSettings() {
        boolean jumpSuccess = false;
        Intent intent = createSettingsIntent();
        PackageManager pkManager = getPackageManager();
        List<ResolveInfo> resInfoList = null;
        if (pkManager != null) {
            // queryIntentActivities lists the activities able to handle the intent; launching only
            // when the list is non-empty avoids ActivityNotFoundException.
            resInfoList = pkManager.queryIntentActivities(intent, 0);
        }
        if ((resInfoList != null) && (!resInfoList.isEmpty())) {
            // Request code 0 is the one onActivityResult watches to set settingsReturned.
            startActivityForResult(intent, 0);
            jumpSuccess = true;
        }
        return jumpSuccess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for code 0 counts, a cancel included, since resultCode is not checked.
        if (requestCode == 0) {
            this.settingsReturned = true;
        }
    }

    @Override
    public boolean isAccountSettingsAvailable() {
        // Same query as startAccountSettings but without launching; false when there is no package
        // manager or nothing resolves.
        boolean isSupportJump = false;
        Intent intent = createSettingsIntent();
        List<ResolveInfo> resInfoList = null;
        PackageManager pkManager = getPackageManager();
        if (pkManager != null) {
            resInfoList = pkManager.queryIntentActivities(intent, 0);
        }
        if ((resInfoList != null) && (!resInfoList.isEmpty())) {
            isSupportJump = true;
        }
        return isSupportJump;
    }

    @Override
    public void onLoginSuccess(Bundle accountInfo) {
        this.loginUserName = accountInfo.getString("loginUserName", null);
        this.accountPhotoUrl = accountInfo.getString("accountPhotoUrl", null);
        // With no photo URL the avatar is cleared at once; otherwise the worker thread loads it
        // and the handler shows it later.
        if (this.accountPhotoUrl != null) {
            new AvatarLoadThread(this, accountPhotoUrl, handler).start();
        } else {
            showAvatar((Bitmap) null);
        }
    }

    @Override
    public void onLoginFailed(Bundle arg0) {
    }

    @Override
    public void onLoginCancel() {
        // Dismisses the wait dialog that onAccountClick showed before the login.
        DialogHelper.dismissDialog(this);
    }

    private void showAvatar(Bitmap avatar) {
        // Dismissing here closes the wait dialog on both the success and the no-photo paths, since
        // each ends in this method.
        DialogHelper.dismissDialog(this);

        if (isEmui30Style) {
            this.prefsFragment.updateAccount(loginUserName, avatar);
        } else {
            customPrefsFragment.updateAccount(loginUserName, avatar);
        }
    }

    @Override
    public void onButtonClick(int type, View v, int which) {
        // For type 400 only which -1, the positive button, dismisses the dialog; every other type
        // goes to SettingsActivity.
        if (type == 400) {
            if (-1 == which) {
                DialogHelper.dismissDialog(this);
            }
        } else {
            super.onButtonClick(type, v, which);
        }
    }

    private void registerHeadPicReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE");
        registerReceiver(headPicReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isAccountEmpty = TextUtils.isEmpty(AccountManager.getInstance().getAccountName());

        // Only one of the two fragments is non-null, so at most one refresh runs.
        if (prefsFragment != null) {
            prefsFragment.refreshAccount();
        }

        if (customPrefsFragment != null) {
            customPrefsFragment.refreshAccount();
        }

        // A silent login starts only when the network is up, accounts are enabled, a system
        // account exists, no name is stored, the settings screen has not returned and no silent
        // login has begun. Example: the first resume with an empty name starts it and sets
        // loginInProgress, so the next resume skips it even if the name is still empty.
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (AccountManager.isAccountEnabled(this)) {
                if (CloudAccount.hasLoginAccount(this)) {
                    if (isAccountEmpty) {
                        if (!settingsReturned) {
                            boolean inProgress = loginInProgress;
                            if (!inProgress) {
                                startAccountLogin();
                            }
                        }
                    }
                }
            }
        }
    }

    private void startAccountLogin() {
        // The flag is set before the checker starts, so a resume during the login cannot start a
        // second one.
        loginInProgress = true;
        AccountLoginChecker checker = new AccountLoginChecker(this);
        checker.setLoginCallback(this);

        checker.autoLogin(true);
    }
}
