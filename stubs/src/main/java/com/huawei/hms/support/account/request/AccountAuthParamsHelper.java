package com.huawei.hms.support.account.request;

/**
 * Stand-in for the HMS account sign-in parameters builder.
 */
public class AccountAuthParamsHelper {
    private boolean withUid;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        withUid = base != null && base.withUid;
    }

    public AccountAuthParamsHelper setUid() {
        withUid = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(withUid);
    }
}
