/*
 * Callback that receives either the session's result text or a plain failure signal with no
 * details.
 */
package app.callback;

/**
 * Result of a device pairing or authentication session: the result text (a group id, or
 * "pin:remaining tries") or the failure.
 */
public interface CloneSessionCallback {
    void onResult(String result);

    void onFailed();
}
