package com.huawei.hms.support.account.request;

/**
 * Stand-in for the HMS account sign-in parameters: the scopes asked for.
 */
public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false);

    final boolean withUid;

    AccountAuthParams(boolean withUid) {
        this.withUid = withUid;
    }
}
