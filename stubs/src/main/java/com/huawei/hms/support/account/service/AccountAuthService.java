package com.huawei.hms.support.account.service;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;

import x8.f_2;

/**
 * Stand-in for the HMS account service. This system has no account service: a silent sign-in
 * fails with "sign in required".
 */
public class AccountAuthService {
    /**
     * Fails every call; the SDK signs in authorized users.
     */
    public f_2<AuthAccount> silentSignIn() {
        return f_2.failure(new ApiException(ApiException.SIGN_IN_REQUIRED, "not signed in"));
    }
}
