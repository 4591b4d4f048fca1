/*
 * Callback contract for the hatch server side; the callback passed to onBind carries the answer
 * back to the requester.
 */
package channel.hatch;

/**
 * Server side of the channel hatch: told when the peer asks for a data socket. The listener binds
 * a socket and answers through the callback with acceptPort, or refuses with onReject.
 */
public interface ChannelListener {
    void onBind(SocketRequestCallback callback);
}
