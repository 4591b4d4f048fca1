/*
 * Opens one outgoing TCP connection on a background thread. The constructor only records the
 * addresses and creates an unconnected socket. run() binds that socket to the given local IP,
 * connects to the server with a timeout, and then hands off through SocketBase: handleConnected on
 * success, or notifyConnectFailed with the exception message on failure. doCancel closes the
 * socket from another thread, which makes a blocked connect fail. A Socket cannot connect again
 * once closed, so each instance makes a single connection attempt.
 */
package app.socket;

import nearby.common.EventBus;
import nearby.common.NearbyLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientSocket extends SocketBase {
    /**
     * Created in the constructor. After a successful run, SocketBase.handleConnected also stores
     * this same object in the base socket field.
     */
    public final Socket socket2;
    public final String serverIp;
    public final int serverPort;
    public final int timeoutMs;
    public final String localIp;

    public ClientSocket(String localIp, String serverIp, int port, SocketListener listener, int timeout) {
        super(listener);
        NearbyLog.debug("SocketClient", String.format("[SocketClient] localIp=%s serverIp=%s port=%d observer=%s timeoutMs=%d", EventBus.safeString(localIp), EventBus.safeString(serverIp), port, listener, timeout));
        this.localIp = localIp;
        this.serverIp = serverIp;
        this.serverPort = port;
        this.timeoutMs = timeout;
        // The socket stays unbound until run(), so no network call happens on the constructing
        // thread.
        this.socket2 = new Socket();
    }

    @Override
    public void doCancel() {
        super.doCancel();
        try {
            // Closes the connecting socket even if run() has not yet reached handleConnected. That
            // is how a cancel interrupts a connect that is still waiting.
            this.socket2.close();
        } catch (IOException e) {
            NearbyLog.error("SocketClient", "[socket client]close error");
        }
        NearbyLog.debug("SocketClient", "[socket client]close socket end");
    }

    public String getServerIp() {
        return this.serverIp;
    }

    public void run() {
        NearbyLog.debug("SocketClient", "[socket connect]connect start " + this.serverPort);

        try {
            // Port 0 asks the system for any free local port. Only the local interface is fixed,
            // which controls which network the connection leaves from.
            this.socket2.bind(new InetSocketAddress(this.localIp, 0));
            // A timeoutMs of 0 means Socket.connect waits with no time limit.
            this.socket2.connect(new InetSocketAddress(this.serverIp, this.serverPort), this.timeoutMs);
        } catch (IOException e) {
            NearbyLog.error("SocketClient", "[socket connect]failed " + this.timeoutMs + " Exception: " + EventBus.sanitizeMessage(e.getMessage()));
            try {
                this.socket2.close();
            } catch (IOException e1) {
                NearbyLog.error("SocketClient", "[socket connect]close error");
            }
            // The listener gets the raw exception message, which may be null, while the log gets
            // the sanitized form.
            this.notifyConnectFailed(e.getMessage());
            return;
        }

        NearbyLog.debug("SocketClient", "[socket connect]connect success, onConnected server");
        this.handleConnected(this.socket2);
        NearbyLog.debug("SocketClient", "[socket connect]connect finished");
    }
}
