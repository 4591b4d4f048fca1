package com.huawei.android.backup.core.model.account;

/**
 * An account whose contacts or calendars go along, and whether it is signed in on this phone.
 */
public class AccountItem {
    public String accountName;

    public String type;

    public boolean loggedIn;

    public AccountItem(String accountName, String type, boolean loggedIn) {
        this.accountName = accountName;
        this.type = type;
        this.loggedIn = loggedIn;
    }
}
