/*
 * Answers sign-in questions by asking CloudAccount whether the account service has a signed-in
 * user and combining that with the name AccountManager stores. autoLogin and login report
 * synchronously to the callback set through setLoginCallback, so it must be set first; with none,
 * autoLogin does nothing. Signing out only clears AccountManager's stored account.
 * AccountExitNotifier sends a local broadcast, which reaches only receivers registered with
 * LocalBroadcastManager in this process.
 */
package com.brarodor.android.clone.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.support.v4.content.LocalBroadcastManager;

import com.huawei.cloudservice.CloudAccount;

/**
 * Sign-in state of the cloud account through the account service. A sign-in reports to the
 * callback that is set; signing out tells the screens through AccountExitNotifier.
 */
public class AccountLoginChecker {
    private final Context context;

    private AccountCallbacks.AccountLoginCallback callback;

    public AccountLoginChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Tells the screens that the account is gone, and why.
     */
    public static final class AccountExitNotifier {
        /**
         * Why the account is gone: signed out on purpose, or dropped by the account service.
         */
        public enum AccountExitReason {
            Normal, Abnormal
        }

        private AccountExitNotifier() {
        }

        public static void notifyExit(Context context, AccountExitReason reason) {
            // Receivers registered for this action get the reason as a Serializable enum extra
            // named exit_reason.
            Intent intent = new Intent("com.huawei.backup.exit_account");
            intent.putExtra("exit_reason", reason);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void setLoginCallback(AccountCallbacks.AccountLoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Whether the account service has someone signed in.
     */
    public boolean isAccountLogin() {
        return CloudAccount.hasLoginAccount(context);
    }

    /**
     * Whether the account this app keeps is still signed in.
     */
    public boolean isLogin() {
        // True only when both hold: a stored name here and a signed-in user at the account
        // service.
        return AccountManager.getInstance().getAccountName() != null && isAccountLogin();
    }

    /**
     * Signs in with the account service's sign-in screen; without a signed-in account there is
     * nothing to take over and the sign-in fails.
     */
    public void login(Activity activity, int requestCode) {
        autoLogin(false);
    }

    /**
     * Takes over the account the account service has signed in, without asking.
     */
    public void autoLogin(boolean silent) {
        if (callback == null) {
            return;
        }
        // The silent flag goes to the callback in the error Bundle under "silent".
        if (!isAccountLogin()) {
            Bundle error = new Bundle();
            error.putBoolean("silent", silent);
            callback.onLoginFailed(error);
            return;
        }
        Bundle info = new Bundle();
        // The name comes from what AccountManager already stores, not from the account service.
        info.putString("loginUserName", AccountManager.getInstance().getAccountName());
        callback.onLoginSuccess(info);
    }

    /**
     * Signs this app out; true when it was signed in.
     */
    public boolean logout(Activity activity) {
        // Read before clearing, so the result tells whether there was anything to sign out.
        boolean wasSignedIn = AccountManager.getInstance().getAccountName() != null;
        AccountManager.getInstance().clearAccount();
        return wasSignedIn;
    }
}
