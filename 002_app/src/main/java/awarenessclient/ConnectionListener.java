/*
 * Two callbacks that AwarenessApiClient calls from its service connection.
 */
package awarenessclient;

/**
 * Hears the awareness client binding to, or losing, the awareness service.
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
