/*
 * Declares the trust circle calls that AuthService supplies and AuthManager drives. AuthManager
 * starts an authentication through initAuth, passing itself as the AuthResultCallback, and answers
 * -1 on its own while no AuthCallback is set.
 */
package com.huawei.nearby.authentication;

import android.os.CancellationSignal;

/**
 * The trust circle calls of the device authentication, which AuthService runs. The two auth calls
 * answer the trust circle's result, -1 when it could not start.
 */
public interface AuthCallback {
    long initAuth(CancellationSignal cancle, int authType, int authVersion, int policy, long userId,
            byte[] authInfo, AuthResultCallback callback);

    long revAuthSync(CancellationSignal cancle, int authType, int authVersion, int policy, long userId,
            byte[] initAuthInfo, byte[] recAuthInfo, int authPinCode, short wiseIdInfo, long checkCode,
            short trustCriInfo, byte[] devAuthCButton, byte[] unknowButton, AuthResultCallback callback);

    void revAck(long userId, byte[] devAuthCButton);

    void revAuthSyncAck(long userId, byte[] devAuthCButton, int authPinCode, long checkCode,
            byte[] devAuthSButton, short recvAuthInfo, byte[] tlvInfo, byte[] key);
}
