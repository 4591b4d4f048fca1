/*
 * Holds at most one client listener per pin and starts a pin authentication for a device through
 * the AuthCallback that the service sets. startAuthentification needs a set AuthCallback, a
 * listener under the pin and a numeric account id from HuaweiIdManager at that moment. Without all
 * three it answers -1 and never calls the trust circle. The manager passes itself as the result
 * callback, so outcomes come back to this one instance.
 */
package com.huawei.nearby.authentication;

import android.os.CancellationSignal;

import com.huawei.nearby.huaweiId.HuaweiIdManager;
import com.huawei.nearby.util.Logger;
import com.huawei.nearbysdk.IAuthListener;
import com.huawei.nearbysdk.NearbyDevice;

import nearby.common.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device authentication of AuthService's clients. A client registers its listener under a
 * pin, then asks to authenticate a device with that pin; the trust circle work runs through the
 * AuthCallback that AuthService sets, for the signed-in account.
 */
public class AuthManager implements AuthResultCallback {
    private static final String TAG = "AuthManager";

    /**
     * The authentication started here: a pin authentication, version 1, with no extra policy.
     */
    private static final int AUTH_TYPE_PIN = 1;

    private static final int AUTH_VERSION = 1;

    private static final int AUTH_POLICY = 0;

    private static AuthManager instance;

    /**
     * Keyed by pin, and safe for concurrent register, unregister and lookup.
     */
    private final Map<Integer, IAuthListener> listeners = new ConcurrentHashMap<>();

    private volatile AuthCallback authCallback;

    private volatile String nickname;

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public void setAuthCallback(AuthCallback callback) {
        authCallback = callback;
    }

    public boolean hasLoginHwId() {
        return HuaweiIdManager.getInstance(EventBus.getContext()).hasLogin();
    }

    /**
     * False when the listener is null or another listener holds the pin.
     */
    public boolean registerAuthentification(int pin, IAuthListener listener) {
        if (listener == null) {
            return false;
        }
        // putIfAbsent makes the check and the insert one step, so of two clients racing for a pin
        // only the first gets true.
        return listeners.putIfAbsent(pin, listener) == null;
    }

    public boolean unRegisterAuthentification(IAuthListener listener) {
        // Removes every pin the listener holds, matched by identity rather than equals; false when
        // it held none.
        return listeners.values().removeIf(registered -> registered == listener);
    }

    /**
     * The name this device shows to the peers it authenticates with.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Starts authenticating the device with the pin's listener; the trust circle's answer, or -1
     * when no listener holds the pin, no account id is set or the service has not started.
     */
    public long startAuthentification(NearbyDevice device, int pin, byte[] info) {
        // Read once so the null check and the call use the same callback even if setAuthCallback
        // runs meanwhile.
        AuthCallback callback = authCallback;
        String userId = HuaweiIdManager.getInstance(EventBus.getContext()).getUserId();
        if (device == null || callback == null || listeners.get(pin) == null || userId == null) {
            Logger.error(TAG, "startAuthentification: no listener, account or service");
            return -1;
        }
        long accountId;
        try {
            // An id such as "12345" becomes 12345; anything that is not a long, such as letters or
            // a value past Long.MAX_VALUE, gives -1.
            accountId = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "startAuthentification: account id is not a number");
            return -1;
        }
        Logger.info(TAG, "startAuthentification as " + nickname);
        return callback.initAuth(new CancellationSignal(), AUTH_TYPE_PIN, AUTH_VERSION, AUTH_POLICY, accountId,
                info, this);
    }
}
