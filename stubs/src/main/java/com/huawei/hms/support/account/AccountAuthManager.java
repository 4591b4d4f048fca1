package com.huawei.hms.support.account;

import android.content.Context;

import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.service.AccountAuthService;

/**
 * Stand-in for the HMS account entry point: hands out the account service stand-in, where no one
 * is signed in.
 */
public class AccountAuthManager {
    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        // The context and params are ignored here.
        return new AccountAuthService();
    }
}
