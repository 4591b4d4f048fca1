/*
 * Single no-argument callback, onFinished, for its implementer to handle.
 */
package app.host;

public interface SimpleCallback {
    void onFinished();
}
