/*
 * Listens on a TCP port and reports each incoming connection to a listener, running on the thread
 * that executes run(). The constructor creates the ServerSocket and binds it immediately, so
 * getLocalPort() is valid as soon as the constructor returns. run() loops over accept() until
 * doCancel sets the volatile closed flag and closes the ServerSocket. Closing the socket is what
 * wakes a blocked accept; the flag is what ends the loop. Each accepted socket goes through
 * SocketBase.handleConnected, and each accept failure goes through notifyConnectFailed.
 */
package app.socket;

import nearby.common.EventBus;
import nearby.common.NearbyLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketTask extends SocketBase {
    public final ServerSocket serverSocket;
    public final int localPort;
    public final int timeoutMs;
    /**
     * Volatile so that a doCancel on another thread is seen by the accept loop on its next check.
     */
    public volatile boolean closed;

    public ServerSocketTask(int inputPort, SocketListener listener) {
        // A timeout of 0 means run() leaves the accept timeout untouched, so accept blocks until a
        // client arrives or the socket closes.
        this(inputPort, listener, 0);
    }

    public ServerSocketTask(int inputPort, SocketListener listener, int timeoutMs) {
        super(listener);
        this.timeoutMs = timeoutMs;

        ServerSocket socketCreated = null;
        try {
            socketCreated = new ServerSocket();
        } catch (IOException e1) {
            NearbyLog.error("SocketServer", "[SocketServer]create ServerSocket Exception: " + EventBus.sanitizeMessage(e1.getMessage()));
        }
        serverSocket = socketCreated;

        if(serverSocket == null){
            // -1 marks that creation failed. The field is final, so every path has to assign it
            // exactly once before returning.
            localPort = -1;
            return;
        }

        try {
            // Reuse-address has to be set before bind to take effect. It lets the port be bound
            // again while older connections on it are still closing.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(inputPort));
        } catch (IOException e1) {
            NearbyLog.error("SocketServer", "[SocketServer]create ServerSocket Exception: " + EventBus.sanitizeMessage(e1.getMessage()));
            // serverSocket stays non-null here even though bind failed, so -1 from getLocalPort()
            // is the signal to check.
            localPort = -1;
            return;
        }
        // When inputPort is 0, the system picks a free port, and this reads back the real one. For
        // example, passing 0 might give 45123, which callers must then advertise.
        localPort = serverSocket.getLocalPort();
        NearbyLog.debug("SocketServer", String.format("[SocketServer] port=%d->%d observer=%s timeoutMs=%d", inputPort, localPort, listener, timeoutMs));
    }

    @Override
    public void doCancel() {
        super.doCancel();
        // The flag is set before the socket closes, so the accept that the close interrupts falls
        // through to a loop check that already sees closed == true.
        closed = true;
        if(serverSocket != null){
            try {
                serverSocket.close();
            } catch (IOException e1) {
                NearbyLog.error("SocketServer", "[socket server]close socket catch error");
            }
        }
        NearbyLog.debug("SocketServer", "[socket server]close socket end");
    }


    public int getLocalPort() {
        return this.localPort;
    }

    public void run() {
        ServerSocket ssocket = this.serverSocket;
        if(ssocket == null){
            NearbyLog.error("SocketServer", "[socket server]ServerSocket is null");
            return;
        }
        Socket so = null;
        while (!closed){
            NearbyLog.debug("SocketServer", "[socket server]ServerSocket start " + EventBus.sanitizeMessage(ssocket.toString()));

            try {
                // A timeout is set only for positive values. Timing out makes accept throw
                // SocketTimeoutException, which the catch below treats like any other IOException.
                if(this.timeoutMs > 0){
                    ssocket.setSoTimeout(this.timeoutMs);
                }
            } catch (IOException e) {
                NearbyLog.error("SocketServer", "[socket server]create ServerSocket Exception: " + EventBus.sanitizeMessage(e.getMessage()));
                this.notifyConnectFailed(e.getMessage());
                break;
            }
            NearbyLog.debug("SocketServer", "[socket server]bind ServerSocket success " + EventBus.describeSocket(so));

            try {
                so = ssocket.accept();
            } catch (IOException e) {
                NearbyLog.error("SocketServer", "[socket server]accept " + this.timeoutMs + " Exception: " + EventBus.sanitizeMessage(e.getMessage()));
                this.notifyConnectFailed(e.getMessage());
                // The loop continues rather than breaking, so a timeout is reported to the
                // listener and then accept is retried. With timeoutMs 5000 and no client, the
                // listener hears a failure roughly every five seconds until cancel.
                continue;
            }
            if (so == null) {
                continue;
            }

            NearbyLog.debug("SocketServer", "[socket server]connect ServerSocket success");
            // handleConnected replaces the base socket field each time, so the base class tracks
            // only the most recently accepted connection.
            this.handleConnected(so);
        }
        NearbyLog.debug("SocketServer", "[socket server]ServerSocket canceled");

        try {
            // Also reached when the loop breaks because setting the timeout failed, so the
            // listening socket is released on every exit from the loop.
            ssocket.close();
        } catch (IOException e) {
            NearbyLog.error("SocketServer", "[socket server] catch Exception");
        }
        NearbyLog.debug("SocketServer", "[socket server]ServerSocket end");
    }
}
