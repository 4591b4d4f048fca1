package com.huawei.hwid.core.datatype;

/**
 * Stand-in for the account SDK's signed-in account: its user id and account name.
 */
public class HwAccount {
    private final String userId;
    private final String accountName;

    public HwAccount(String userId, String accountName) {
        this.userId = userId;
        this.accountName = accountName;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountName() {
        return accountName;
    }
}
