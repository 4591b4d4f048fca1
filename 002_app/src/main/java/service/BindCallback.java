/*
 * Pairs one abstract method with two defaults: callers invoke onConnected, and implementers
 * override onBound, onServiceBound or both.
 */
package service;

/**
 * Hears that the app-processor service was bound. The binding screen calls onConnected, which
 * reaches onBound (the one abstract method, so a lambda can be used) and onServiceBound.
 */
@FunctionalInterface
public interface BindCallback {
    /**
     * The service is bound.
     */
    void onBound();

    /**
     * The service is bound (the name some screens override).
     */
    default void onServiceBound() {
    }

    /**
     * Called by the binding screen: both names hear it.
     */
    default void onConnected() {
        // onBound always runs first, then onServiceBound.
        onBound();
        onServiceBound();
    }
}
