/*
 * Acts as its own callback: login builds an AccountLoginChecker, registers this object and lets it
 * report back synchronously. Success then stores the account in AccountManager, and failure or
 * cancel clears it. Account-row clicks and explicit sign-in requests both rerun login with silent
 * false, and account settings are reported as unavailable.
 */
package com.brarodor.android.clone.account;

import android.content.Context;
import android.os.Bundle;

/**
 * Background sign-in at start: when the account service has someone signed in, that account is
 * kept as this app's account.
 */
public class AccountLogin implements AccountCallbacks.AccountLoginCallback {
    private final Context context;

    public AccountLogin(Context context) {
        this.context = context;
    }

    public void login(boolean silent) {
        AccountLoginChecker checker = new AccountLoginChecker(context);
        checker.setLoginCallback(this);
        checker.autoLogin(silent);
    }

    @Override
    public void onLoginSuccess(Bundle accountInfo) {
        String name = accountInfo.getString("loginUserName");
        // A result without a user name stores nothing and leaves any earlier account in place.
        if (name != null) {
            AccountManager.getInstance().setAccount(name, accountInfo.getString("userId"),
                    accountInfo.getString("accountId"));
        }
    }

    @Override
    public void onLoginFailed(Bundle errorInfo) {
        AccountManager.getInstance().clearAccount();
    }

    @Override
    public void onLoginCancel() {
        AccountManager.getInstance().clearAccount();
    }

    @Override
    public void onAccountClick() {
        login(false);
    }

    @Override
    public void loginAccount() {
        login(false);
    }

    @Override
    public boolean startAccountSettings() {
        return false;
    }

    @Override
    public boolean isAccountSettingsAvailable() {
        return false;
    }
}
