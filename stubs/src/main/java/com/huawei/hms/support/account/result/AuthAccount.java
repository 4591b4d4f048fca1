package com.huawei.hms.support.account.result;

/**
 * Stand-in for the HMS signed-in account. No account signs in here, so none is made.
 */
public class AuthAccount {
    private final String uid;

    public AuthAccount(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
