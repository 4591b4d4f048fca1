package com.huawei.hwid.manager;

import android.content.Context;

import com.huawei.hwid.core.datatype.HwAccount;

import java.util.ArrayList;

/**
 * Stand-in for the account SDK's store of signed-in accounts. This system has no account service,
 * so no one is signed in: every type has no accounts.
 */
public final class HwAccountManager {
    private static final HwAccountManager INSTANCE = new HwAccountManager();

    private HwAccountManager() {
    }

    public static HwAccountManager getInstance(Context context) {
        return INSTANCE;
    }

    public ArrayList<HwAccount> getAccountsByType(Context context, String accountType) {
        return new ArrayList<>();
    }
}
