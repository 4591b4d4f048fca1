/*
 * Callbacks that SocketBase makes on the thread running the socket task, one for a connected
 * socket and one for a failure message, which may be null.
 */
package app.socket;

import java.net.Socket;

public interface SocketListener {
    void onSocketConnected(Socket socket);
    void onSocketConnectFailed(String errorMessage);
}
