/*
 * Settings page on CustomPrefsFragment that puts an account row ahead of the base menu rows and
 * keeps it in step with the account. refreshAccount reads the cached account and asks the hosting
 * AccountLoginCallback activity to log in, and the host's fresh details arrive through
 * updateAccount. Both return early until addMenuItems has built the row. The exit button shows
 * only when the host does not manage the account; it opens a confirmation dialog with action 1003
 * whose positive button logs out through AccountLoginChecker and AccountExitNotifier.
 */
package com.brarodor.android.clone.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.account.AccountAvatarLoader;
import com.brarodor.android.clone.account.AccountCallbacks.AccountLoginCallback;
import com.brarodor.android.clone.account.AccountLoginChecker;
import com.brarodor.android.clone.account.AccountLoginChecker.AccountExitNotifier;
import com.brarodor.android.clone.account.AccountLoginChecker.AccountExitNotifier.AccountExitReason;
import com.brarodor.android.clone.account.AccountManager;
import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.base.fragment.CustomPrefsFragment;

import app.backup2.DialogHelper;

public class LocalCustomPrefsFragment extends CustomPrefsFragment implements DialogHelper.DialogActionListener {
    private TextView titleView;

    private TextView summaryView;

    private ImageView iconView;

    private ImageView arrowView;

    private View accountView;

    private Button exitButton;

    /**
     * Despite the name, this holds isManagedBySystem(): true keeps the exit button hidden in
     * showAccount. It stays true until onCreateView sets it.
     */
    private boolean loggedIn = true;

    /**
     * create LocalCustomPrefsFragment
     * 
     * @return LocalCustomPrefsFragment instance
     */
    public static LocalCustomPrefsFragment newInstance() {
        return new LocalCustomPrefsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Evaluated here because it needs the attached host activity; before this, loggedIn keeps
        // its default true.
        loggedIn = isManagedBySystem();
        exitButton = (Button)view.findViewById(R.id.exit_account);
        exitButton.setOnClickListener(this);
        return view;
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

    @Override
    protected void addMenuItems() {
        // 3001 is the option handled in onMenuItemSelected to start login.
        accountView = createItemView(getString(R.string.login_hwid), getString(R.string.login_introduce), 3001);

        // The title, summary, arrow and icon views are kept so later updates can change them
        // without searching the row again.
        titleView = (TextView)accountView.findViewById(R.id.pref_title);

        summaryView = (TextView)accountView.findViewById(R.id.pref_summary);

        arrowView = (ImageView)accountView.findViewById(R.id.right_arrow);
        iconView = (ImageView)accountView.findViewById(R.id.pref_icon);
        // All three start visible; showAccount later hides the summary while an account name is
        // shown.
        iconView.setVisibility(View.VISIBLE);
        summaryView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // Added before super.addMenuItems(), so rows the base class appends afterwards come after it.
        prefsLayout.addView(accountView);
        super.addMenuItems();
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Action 1003 routes the dialog's buttons back to onButtonClick. A click on the exit
        // button while detached, or on any other view, goes to super.onClick.
        if (R.id.exit_account == v.getId() && activity != null) {
            // 退出登陆按钮
            DialogHelper.showMessageDialogWithText(activity, activity.getString(R.string.dialog_title),
                    activity.getString(R.string.logout_sure), activity.getString(R.string.btn_ok),
                    activity.getString(R.string.cancel), this, 1003, false, false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onMenuItemSelected(int option) {
        // 3001 is the account row and 3008 opens the tips screen; every other option is left to
        // the base class.
        switch (option) {
            case 3001:
                AccountLoginCallback host = accountHost();
                if (host != null) {
                    host.onAccountClick();
                }
                break;
            case 3008:
                Activity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, TipsActivity.class));
                }
                break;
            default:
                super.onMenuItemSelected(option);
                break;
        }
    }

    /**
     * update account view
     * 
     * @param userDisplayName user display name
     * @param bitmap avatar image
     */
    public void updateAccount(String userDisplayName, Bitmap bitmap) {
        // titleView is only set by addMenuItems, so null means the account row is not yet built.
        if (titleView == null) {
            // views not created yet
            return;
        }
        if (!TextUtils.isEmpty(userDisplayName)) {
            showAccount(userDisplayName, bitmap);
        } else {
            // getString needs an attached fragment, so while detached an empty name leaves the row
            // unchanged. The given bitmap is still used: updateAccount("", avatar) shows the login
            // texts with that avatar, not the default one.
            if (isAdded()) {
                // want to reset to login state
                titleView.setText(getString(R.string.login_hwid));
                summaryView.setText(getString(R.string.login_introduce));
                summaryView.setVisibility(View.VISIBLE);
                updateAccountView(false, bitmap);
            }
        }
    }

    /**
     * enableExit true turns the row into a plain display (disabled, no arrow) with the exit button
     * shown; false makes the row clickable for login and hides the button. Needs onCreateView and
     * addMenuItems to have run, as accountView, arrowView and exitButton are used unchecked.
     */
    private void updateAccountView(boolean enableExit, Bitmap bitmap) {
        if (null != iconView) {
            // A null bitmap falls back to the ic_avatar drawable.
            if (null != bitmap) {
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                iconView.setImageDrawable(bd);
            } else {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
            }
        }

        if (enableExit) {
            accountView.setEnabled(false);
            arrowView.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
        } else {
            accountView.setEnabled(true);
            arrowView.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.GONE);
        }
    }

    /**
     * refresh account status
     */
    public void refreshAccount() {
        if (titleView == null) {
            // views not created yet
            return;
        }
        // Name and id come from AccountManager's cached state; the avatar is loaded for that id
        // before the name is checked.
        String accountName = AccountManager.getInstance().getAccountName();
        String accountId = AccountManager.getInstance().getAccountId();
        Bitmap bitmap = new AccountAvatarLoader(getActivity()).loadAvatar(accountId);
        // The cached name is shown at once, then the login is checked: if logged in, the host is
        // asked for fresh details; otherwise the row is reset and the cache cleared, so the stale
        // name is not shown on the next refresh.
        if (!TextUtils.isEmpty(accountName)) {
            showAccount(accountName, bitmap);

            AccountLoginChecker loginChecker = new AccountLoginChecker(getActivity());
            boolean isLogin = loginChecker.isLogin();
            if (isLogin) {
                // Fetches the current name and avatar; the host calls updateAccount with them.
                AccountLoginCallback host = accountHost();
                if (host != null) {
                    host.loginAccount();
                }
            } else {
                resetAccountView();
                AccountManager.getInstance().clearAccount();
            }
        } else {
            resetAccountView();
        }
    }

    private void resetAccountView() {
        summaryView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.login_hwid));
        summaryView.setText(getString(R.string.login_introduce));
        updateAccountView(false, null);
    }

    private void showAccount(String accountName, Bitmap bitmap) {
        titleView.setText(accountName);
        summaryView.setVisibility(View.GONE);
        // Example: a host whose account settings are available gives loggedIn true, so
        // updateAccountView(false, bitmap) keeps the row clickable and the exit button hidden even
        // with a name shown.
        if (!loggedIn) {
            updateAccountView(true, bitmap);
        } else {
            updateAccountView(false, bitmap);
        }
    }

    @Override
    public void onButtonClick(int action, View view, int which) {
        // Only the positive button of the logout confirmation (action 1003) acts; cancel and other
        // dialogs do nothing.
        if (action == 1003) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // 正向按钮
                confirmLogout();
            }
        }
    }

    @Override
    public void onDialogDismiss(int action) {
        // no need to do anyting.
    }

    private void confirmLogout() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AccountLoginChecker loginChecker = new AccountLoginChecker(activity);
        // The exit notice is sent only when AccountLoginChecker reports the logout succeeded.
        if (loginChecker.logout(activity)) {
            logout(activity);
        }
    }

    private void logout(Activity activity) {
        // Reports the exit with reason Normal; this is the only exit path on this page.
        AccountExitNotifier.notifyExit(activity, AccountExitReason.Normal);
    }

}
