package android.trustcircle;

import android.os.CancellationSignal;

/**
 * Stand-in for the device maker's trust circle (device authentication) service. This system has
 * none: authentications are not started and answer -1, received auth data is dropped.
 */
public class TrustCircleManager {
    private static final TrustCircleManager INSTANCE = new TrustCircleManager();

    /** Receives the outcome of an authentication. */
    public interface IAuthCallback {
    }

    public static TrustCircleManager getInstance() {
        return INSTANCE;
    }

    public long activeAuth(IAuthCallback callback, CancellationSignal cancel, AuthPara.InitAuthInfo info) {
        return -1;
    }

    public long passiveAuth(IAuthCallback callback, CancellationSignal cancel, AuthPara.RecAuthInfo info) {
        return -1;
    }

    public void receiveAuthInfo(AuthPara.Type type, long userId, Object info) {
    }
}
