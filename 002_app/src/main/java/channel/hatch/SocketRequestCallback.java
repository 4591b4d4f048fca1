/*
 * Declares a callback with a name, a rejection hook and a per-port yes/no check.
 */
package channel.hatch;

public interface SocketRequestCallback {
    void onReject();
    String getName();
    boolean acceptPort(int port);
}
