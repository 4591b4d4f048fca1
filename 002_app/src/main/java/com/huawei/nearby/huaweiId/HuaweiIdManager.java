/*
 * Keeps the sign-in flag and the client-set account id in one process-wide instance. The flag
 * comes from CloudAccount at init and onLogin. release and onLogout clear both, so a sign-out also
 * drops the id that AuthManager parses as the account number.
 */
package com.huawei.nearby.huaweiId;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.nearby.util.Logger;

/**
 * The account that the nearby authentication runs for: whether one is signed in, as the account
 * SDK tells, and the account id that the client set. HwAccountReceiver reports the trust circle's
 * sign-in and sign-out.
 */
public class HuaweiIdManager {
    private static final String TAG = "HuaweiIdManager";

    private static HuaweiIdManager instance;

    private final Context context;

    private volatile boolean login;

    private volatile String userId;

    private HuaweiIdManager(Context context) {
        this.context = context;
    }

    public static synchronized HuaweiIdManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so no caller's activity is held; the contexts of
            // later callers are ignored.
            instance = new HuaweiIdManager(context.getApplicationContext());
        }
        return instance;
    }

    public void init() {
        login = CloudAccount.hasLoginAccount(context);
        Logger.debug(TAG, "init login:" + login);
    }

    public void release() {
        login = false;
        userId = null;
    }

    /**
     * False for an empty id, which leaves the id set before.
     */
    public boolean setUserId(String hwid) {
        // Null also returns false, since TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(hwid)) {
            return false;
        }
        userId = hwid;
        return true;
    }

    public void onLogin() {
        // Asks the account SDK again rather than assuming a sign-in, so the flag stays false if no
        // account is found.
        login = CloudAccount.hasLoginAccount(context);
        Logger.info(TAG, "onLogin login:" + login);
    }

    /**
     * The account is gone: the id set for it goes with it.
     */
    public void onLogout() {
        login = false;
        userId = null;
    }

    public boolean hasLogin() {
        return login;
    }

    public String getUserId() {
        return userId;
    }
}
