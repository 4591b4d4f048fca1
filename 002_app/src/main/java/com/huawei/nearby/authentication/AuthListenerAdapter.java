/*
 * Binds one trust circle authentication to the AuthResultCallback given at construction, which
 * stays fixed for the adapter's life.
 */
package com.huawei.nearby.authentication;

import android.trustcircle.TrustCircleManager;

/**
 * The trust circle's callback for one authentication, bound to the AuthResultCallback that the
 * outcome is for.
 */
public class AuthListenerAdapter implements TrustCircleManager.IAuthCallback {
    private final AuthResultCallback callback;

    public AuthListenerAdapter(AuthResultCallback callback) {
        this.callback = callback;
    }
}
