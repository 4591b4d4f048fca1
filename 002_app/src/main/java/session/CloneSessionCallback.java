/*
 * Gives every session event and both pairing callbacks empty bodies, so a subclass overrides only
 * what it needs. CloneSessionManager calls them when binding succeeds, fails or ends.
 */
package session;

/**
 * Hears how the clone session with the backup service goes. Each screen overrides the events it
 * acts on; the rest do nothing. It also serves as a pairing result callback (onResult, onFailed).
 */
public abstract class CloneSessionCallback implements app.callback.CloneSessionCallback {
    /**
     * The backup service is bound.
     */
    public void onSuccess() {
    }

    /**
     * The backup service could not be bound, with the reason.
     */
    public void onFailure(String message) {
    }

    /**
     * The session is ready: the screens may load what they show (module names, sizes) again.
     */
    public void onUiCallback() {
    }

    /**
     * A session began or ended, by its id.
     */
    public void onSessionEvent(String sessionId) {
    }

    /**
     * The manager calls onResult with the service's class name on connection, and onFailed right
     * after onFailure when a bind fails.
     */
    @Override
    public void onResult(String result) {
    }

    @Override
    public void onFailed() {
    }
}
