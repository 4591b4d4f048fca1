/*
 * Adapts the generic session callback to two authentication methods: onResult becomes
 * onAuthSuccess with the result string as the group id, and onFailed becomes onAuthFail, so
 * subclasses implement only those two.
 */
package callback;

import app.callback.CloneSessionCallback;

/**
 * A pairing session callback seen as authentication: a result is the id of the group that the
 * two devices now share.
 */
public abstract class AuthCallback implements CloneSessionCallback {
    public abstract void onAuthSuccess(String groupId);

    public abstract void onAuthFail();

    @Override
    public void onResult(String result) {
        onAuthSuccess(result);
    }

    @Override
    public void onFailed() {
        onAuthFail();
    }
}
