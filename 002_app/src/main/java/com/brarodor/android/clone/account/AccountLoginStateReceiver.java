/*
 * Reacts only to the account-removal broadcast. When the removed user id equals the one
 * AccountManager holds and the login checker reports no login, it clears the stored account and
 * sends a Normal exit reason through AccountExitNotifier. A different action, null input or a
 * different user id is only logged.
 */
package com.brarodor.android.clone.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarodor.android.clone.account.AccountLoginChecker.AccountExitNotifier;
import com.brarodor.android.clone.account.AccountLoginChecker.AccountExitNotifier.AccountExitReason;
import app.log.Logger2;

/**
 * 账号登录状态广播接收器.<br>
 * 当HwID账号状态变化时，根据登录态进行hicloud的账号退出操作。
 *
 */
public class AccountLoginStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger2.info("AccountLoginStateReceiver", "Broatcast context or intent is null.");
            return;
        }
        String action = intent.getAction();
        // The action must match exactly; a null action fails this check.
        boolean isRemove = (action != null) && "com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(action);
        if (isRemove) {
            String accountName = intent.getStringExtra("userId");
            String backupAccountName = AccountManager.getInstance().getUserId();
            // A missing userId extra counts as a different account, so nothing is cleared.
            boolean isSameAccount = (accountName != null) && accountName.equals(backupAccountName);
            if (isSameAccount) {
                AccountLoginChecker checker = new AccountLoginChecker(context);
                // The account is cleared only if the checker still reports no login, so while a
                // login remains the stored data is kept.
                if (!checker.isAccountLogin()) {
                    Logger2.info("AccountLoginStateReceiver", "Account remove.");
                    AccountManager.getInstance().clearAccount();
                    AccountExitReason exitReason = AccountExitReason.Normal;
                    AccountExitNotifier.notifyExit(context, exitReason);
                }
            } else {
                Logger2.info("AccountLoginStateReceiver", "Remove name is not equal to backup login name.");
            }
        } else {
            Logger2.info("AccountLoginStateReceiver", "Broatcast action is null or no match.");
        }
    }
}
