package service;

/**
 * Hears that the app-processor service was bound. Implementers override the one name they use;
 * the binding screen calls onConnected, which reaches it.
 */
public interface BindCallback {
    default void onBound() {
    }

    default void onServiceBound() {
    }

    default void onConnected() {
        onBound();
        onServiceBound();
    }
}
