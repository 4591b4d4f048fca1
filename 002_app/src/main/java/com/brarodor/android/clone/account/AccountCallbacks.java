/*
 * Groups the sign-in callback interface in a holder class that cannot be instantiated; the
 * callbacks carry results as Bundles and let screens forward account-row actions.
 */
package com.brarodor.android.clone.account;

import android.os.Bundle;

/**
 * Callbacks of the cloud account sign-in.
 */
public final class AccountCallbacks {
    private AccountCallbacks() {
    }

    /**
     * Implemented by the settings screen: the result of a sign-in, and the account row's actions
     * that its fragments hand on.
     */
    public interface AccountLoginCallback {
        /**
         * accountInfo holds "loginUserName" and "accountPhotoUrl".
         */
        void onLoginSuccess(Bundle accountInfo);

        /**
         * errorInfo may carry a boolean under "silent", as AccountLoginChecker.autoLogin sets it.
         */
        void onLoginFailed(Bundle errorInfo);

        void onLoginCancel();

        void onAccountClick();

        void loginAccount();

        boolean startAccountSettings();

        boolean isAccountSettingsAvailable();
    }
}
