/*
 * Declares the one notice that a reconnect request has arrived.
 */
package app.reconnect;

/**
 * Told by ReconnectServer when a client that held the session asks to reconnect.
 */
public interface ReconnectListener {
    void receiveReconnectRequest();
}
