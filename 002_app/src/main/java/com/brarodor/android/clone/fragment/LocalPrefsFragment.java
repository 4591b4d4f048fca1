/*
 * Preference-based settings page that shows the account in the "settings_set_account" row and,
 * when the hosting screen does not manage the account, adds an exit button row to the screen. On
 * first creation a RefreshTask runs on a single background thread, with a PrefsHandler created
 * alongside it; on later creations refreshAccount runs directly. The hosting AccountLoginCallback
 * activity handles row clicks and login, and sends fresh details back through updateAccount. The
 * exit button opens a confirmation dialog with action 1003 whose positive button logs out.
 */
package com.brarodor.android.clone.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.account.AccountCallbacks.AccountLoginCallback;
import com.brarodor.android.clone.account.AccountLoginChecker;
import com.brarodor.android.clone.account.AccountLoginChecker.AccountExitNotifier;
import com.brarodor.android.clone.account.AccountLoginChecker.AccountExitNotifier.AccountExitReason;
import com.brarodor.android.clone.account.AccountManager;
import com.brarodor.android.clone.widget.LocalCustomPreference;
import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.base.fragment.PrefsFragment;

import app.backup2.DialogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalPrefsFragment extends PrefsFragment implements View.OnClickListener,
        DialogHelper.DialogActionListener {

    /**
     * The row registered under "settings_set_account"; initState fetches it and every account
     * update writes to it.
     */
    LocalCustomPreference accountPreference;

    /**
     * Single-thread executor that runs refreshTask once from initAccountTask; shut down in
     * onDestroy.
     */
    ExecutorService executor;

    /**
     * onDestroy removes its pending messages with what 1.
     */
    Handler handler;

    private Runnable refreshTask;

    private ExitButtonPreference exitButtonPreference;

    /**
     * Holds isManagedBySystem(); true keeps the exit button hidden in showAccount.
     */
    private boolean loggedIn = true;

    /**
     * Preference row that inflates setting_exit_button and wires its button to the listener from
     * setClickListener. The listener must be set before the row is bound, as onBindView reads it
     * then.
     */
    private static class ExitButtonPreference extends Preference {

        private View.OnClickListener clickListener;

        private Button exitButton;

        public ExitButtonPreference(Context context) {
            super(context);
            setLayoutResource(R.layout.setting_exit_button);
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        protected void onBindView(View view) {
            super.onBindView(view);
            exitButton = (Button)view.findViewById(R.id.exit_button);
            exitButton.setOnClickListener(clickListener);
        }
    }

    /**
     * The last exit-button state chosen by updateAccountPreference, re-applied by initState.
     */
    private boolean exitVisible = false;

    /**
     * create LocalPrefsFragment
     *
     * @return LocalPrefsFragment instance
     */
    public static LocalPrefsFragment newInstance() {
        return new LocalPrefsFragment();
    }

    /**
     * Only the first creation takes this path; the handler and the task both receive this
     * fragment, and the task runs once off the main thread.
     */
    private void initAccountTask() {
        handler = new PrefsHandler(this);
        refreshTask = new RefreshTask(this);
        executor = Executors.newSingleThreadExecutor();
        executor.execute(refreshTask);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base adds the preference hierarchy; the account row is set up on it afterwards.
        super.onCreate(savedInstanceState);
        initState();
    }

    /**
     * The settings screen that hosts this page and does the account work, or null when detached
     * or hosted elsewhere.
     */
    private AccountLoginCallback accountHost() {
        Activity host = getActivity();
        return host instanceof AccountLoginCallback ? (AccountLoginCallback) host : null;
    }

    /**
     * True when the account is managed in the system account settings, which offer the logout;
     * the page then shows no exit button of its own.
     */
    private boolean isManagedBySystem() {
        AccountLoginCallback host = accountHost();
        return host != null && host.isAccountSettingsAvailable();
    }

    /**
     * The account row's loaded flag picks the path: unloaded means the background task runs,
     * loaded means refreshAccount runs at once. The flag is set afterwards either way.
     */
    private void initState() {
        loggedIn = isManagedBySystem();
        // The key must exist in local_preferences as a LocalCustomPreference, since the result is
        // cast and used without a check.
        accountPreference = (LocalCustomPreference) findPreference("settings_set_account");
        accountPreference.setLayoutResource(R.layout.setting_account_view);
        exitButtonPreference = createExitButton();
        // refresh account status
        if (accountPreference.isLoaded()) {
            refreshAccount();
        }else{
            initAccountTask();
        }

        accountPreference.setLoaded(true);
        // Re-applies exitVisible, which is false unless refreshAccount above already showed an
        // account.
        if (!loggedIn) {
            setExitButtonVisible(exitVisible);
        }
    }
    public void setExitButtonVisible(boolean visible) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Does nothing before the preference screen or the exit row exists.
        if (preferenceScreen == null || exitButtonPreference == null) {
            return;
        }
        if (visible) {
            preferenceScreen.addPreference(exitButtonPreference);
        } else {
            preferenceScreen.removePreference(exitButtonPreference);
        }
    }

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.local_preferences);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // A click on the account row goes to the host and then to the base class; the help row
        // opens the tips screen and returns false without the base class handling it.
        String key = preference.getKey();
        if ("settings_set_account".equals(key)) {
            AccountLoginCallback host = accountHost();
            if (host != null) {
                host.onAccountClick();
            }
        } else if ("settings_help".equals(key)) {
            startActivity(new Intent(getActivity(), TipsActivity.class));
            return false;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * update account view
     * 
     * @param userDisplayName
     *            user display name
     * @param bitmap
     *            avatar image
     */
    public void updateAccount(String userDisplayName, Bitmap bitmap) {
        // Unlike LocalCustomPrefsFragment, an empty name drops the given bitmap:
        // updateAccount(null, avatar) resets the row with no avatar.
        if (!TextUtils.isEmpty(userDisplayName)) {
            showAccount(userDisplayName, bitmap);
        } else {
            resetAccountPreference();
        }
    }

    private ExitButtonPreference createExitButton() {
        ExitButtonPreference exitBtn = new ExitButtonPreference(getActivity());
        exitBtn.setClickListener(this);
        exitBtn.setKey("settings_exit_button");
        return exitBtn;
    }

    private void updateAccountPreference(boolean enableExit, Bitmap bitmap) {
        // Recorded before the null check so initState can re-apply it; while the exit button
        // shows, the row loses its arrow and cannot be selected.
        exitVisible = enableExit;
        if (accountPreference != null) {
            accountPreference.setArrowVisible(!enableExit);
            accountPreference.setSelectable(enableExit ? false : true);
            accountPreference.setAvatar(bitmap);
            setExitButtonVisible(enableExit);
        }
    }

    /**
     * refresh account status
     */
    public void refreshAccount() {
        // Shows the cached name with no avatar, then checks the login: if logged in, the host is
        // asked for a fresh name and avatar; otherwise the row is reset and the cached account
        // cleared.
        String accountName = AccountManager.getInstance().getAccountName();
        
        if (!TextUtils.isEmpty(accountName)) {
            showAccount(accountName, null);

            AccountLoginChecker loginChecker = new AccountLoginChecker(getActivity());
            boolean isLogin = loginChecker.isLogin();
            if (isLogin) {
                // Fetches the current name and avatar; the host calls updateAccount with them.
                AccountLoginCallback host = accountHost();
                if (host != null) {
                    host.loginAccount();
                }
            } else {
                resetAccountPreference();
                AccountManager.getInstance().clearAccount();
            }
        } else {
            resetAccountPreference();
        }
    }
    private void resetAccountPreference() {
        // getString needs the fragment attached; while detached nothing changes, including
        // exitVisible.
        if (isAdded()) {
            if (accountPreference != null) {
                accountPreference.setTitleText(getString(R.string.login_hwid));
                accountPreference.setSummaryText(getString(R.string.login_introduce));
            }
            
            updateAccountPreference(false, null);
        }
    }

    private  void showAccount(String accountName, Bitmap bitmap) {
        if (accountPreference != null) {
            accountPreference.setTitleText(accountName);
            accountPreference.setSummaryText(null);
        }
        // Example: with the host managing the account, loggedIn is true and the row stays
        // selectable with its arrow and no exit button.
        if (!loggedIn) {
            updateAccountPreference(true, bitmap);
        } else {
            updateAccountPreference(false, bitmap);
        }
        
    }

    private void confirmLogout() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AccountLoginChecker loginChecker = new AccountLoginChecker(activity);
        // The exit notice with reason Normal is sent only when AccountLoginChecker reports the
        // logout succeeded.
        if (loginChecker.logout(activity)) {
            logout(activity);
        }
    }

    private void logout(Activity activity) {
        AccountExitNotifier.notifyExit(activity, AccountExitReason.Normal);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Only the exit row's button acts here; action 1003 links the dialog back to
        // onButtonClick.
        if (R.id.exit_button == v.getId() && activity != null) {
            // 退出登陆按钮
            DialogHelper.showMessageDialogWithText(activity, activity.getString(R.string.dialog_title),
                    activity.getString(R.string.logout_sure), activity.getString(R.string.btn_ok),
                    activity.getString(R.string.cancel), this, 1003, false, false);
        }
    }

    @Override
    public void onButtonClick(int action, View view, int which) {
        if (action == 1003) {
            // Only the positive button of the 1003 dialog logs out.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // 正向按钮
                confirmLogout();
            }
        }
    }

    @Override
    public void onDialogDismiss(int action) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks but lets a running RefreshTask finish; removing messages with
        // what 1 drops any still queued for this destroyed fragment.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
    }
}
