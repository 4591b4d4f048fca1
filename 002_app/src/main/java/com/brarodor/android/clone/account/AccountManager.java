/*
 * Stores the signed-in account's name, user id and account id in private SharedPreferences reached
 * through AppContext, reading them fresh on every call. Without an application context, reads
 * return null and writes are skipped. setAccount and clearAccount commit with apply.
 * isAccountEnabled separately checks whether the account service package is installed.
 */
package com.brarodor.android.clone.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import appcontext.AppContext;

/**
 * The cloud account this app is signed in with, as the sign-in last reported it: its display
 * name, user id and account id, kept in the "account" preferences. Empty when no one is signed in.
 */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private static final String PREFS = "account";

    private static final String KEY_NAME = "account_name";

    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_ACCOUNT_ID = "account_id";

    private static final String ACCOUNT_PACKAGE = "com.huawei.hwid";

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.getContext();
        // A null context yields null preferences, which every caller below treats as no account.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String read(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public String getAccountName() {
        return read(KEY_NAME);
    }

    public String getUserId() {
        return read(KEY_USER_ID);
    }

    public String getAccountId() {
        return read(KEY_ACCOUNT_ID);
    }

    /**
     * Keeps the account a sign-in reported.
     */
    public void setAccount(String name, String userId, String accountId) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // All three keys go in one edit, so readers see them change together; a null value
            // removes its key. apply updates memory at once and writes to disk in the background.
            prefs.edit().putString(KEY_NAME, name).putString(KEY_USER_ID, userId)
                    .putString(KEY_ACCOUNT_ID, accountId).apply();
        }
    }

    public void clearAccount() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // clear empties the whole "account" preferences file, not only these three keys.
            prefs.edit().clear().apply();
        }
    }

    /**
     * The account features (sign-in, avatar, account settings) are offered only when the
     * account service app is installed on this phone.
     */
    public static boolean isAccountEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Flags 0 ask only for basic package info; a package that is not installed throws
            // NameNotFoundException, which becomes false below.
            context.getPackageManager().getPackageInfo(ACCOUNT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
