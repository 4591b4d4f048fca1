/*
 * Runs a TCP server that serves one client at a time, with a heartbeat timer and a reconnect
 * server alongside. run starts the reconnect thread, then loops: it binds (falling back to an
 * alternative port), accepts a client, rejects a client from an unexpected host while a reconnect
 * is pending, starts the heartbeat, runs startSession and closes the client. doCancel sets the
 * volatile closed flag and closes the listening socket, so a blocked accept fails and the loop
 * ends in stopServer.
 */
package app.command.data;

import com.huawei.clone.connect.socket.ISocketServerObserver;

import app.log.Logger2;
import app.heartbeat.HeartBeatListener;
import app.heartbeat.HeartBeatTimer;
import app.reconnect.ReconnectListener;
import app.reconnect.ReconnectServer;
import app.track.ClientTracker;
import device.wifi.ConnectDataCache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer extends SocketBase implements ReconnectListener, HeartBeatListener {
    private static final String TAG = "SocketServer";
    public HeartBeatTimer heartBeat;
    public ReconnectServer reconnect;
    /**
     * May be replaced by the alternative port in bindServerWithFallback, and stays replaced for
     * later passes.
     */
    public int port;
    public volatile boolean closed;
    /**
     * Null until the first successful bind; it is kept across loop passes and cleared only in
     * stopServer.
     */
    public ServerSocket serverSocket;

    public SocketServer(int port, ISocketServerObserver observer) {
        super(observer);
        this.port = port;
        heartBeat = new HeartBeatTimer(this);
        reconnect = new ReconnectServer(this);
    }

    @Override
    public void receiveHeartBeat() {
        Logger2.debug(TAG, "server receive heartBeat Data");
        if (observer != null) {
            observer.onSocketRecvHeartBeat();
        }
    }

    @Override
    public void receiveReconnectRequest() {
        Logger2.info(TAG, "receive reconnect request,disconnect current socket");
        if (observer != null && observer instanceof ISocketServerObserver) {
            ISocketServerObserver serverObserver = (ISocketServerObserver) observer;
            serverObserver.onSocketRecvReconnectReq();
        }

        heartBeat.stop();
        disconnect();
    }

    @Override
    public void doCancel() {
        closed = true;
        Logger2.info(TAG, "close socket start");
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Logger2.error(TAG, "close socket catch IOException:", Logger2.mask(e.getMessage()));
            }
        }
        Logger2.info(TAG, "close socket end");
    }

    @Override
    public boolean isConnected() {
        // Connection state comes from whether the reconnect server holds a session key, not from
        // the socket.
        return reconnect.hasSessionKey();
    }

    @Override
    public void run() {
        new Thread(reconnect).start();

        while (!closed) {
            Logger2.info(TAG, "Create ServerSocket start");
            // Every false result leaves closed set to true, so this continue leaves the loop and
            // goes to stopServer instead of retrying.
            if (!bindServerWithFallback()) {
                continue;
            }

            Logger2.info(TAG, "bind ServerSocket success");
            ConnectDataCache.getInstance().setBandCount(port);

            Socket lSocket = null;

            try {
                // If doCancel closes the server socket while this call is waiting, accept throws
                // and lSocket stays null. Because closed was set first, the loop then ends.
                lSocket = serverSocket.accept();
            } catch (IOException e) {
                Logger2.error(TAG, "connect Exception:", Logger2.mask(e.getMessage()));
                onConnectFailed(e.getMessage());
            }

            if (lSocket == null) {
                continue;
            }

            InetAddress clientInetAddress = lSocket.getInetAddress();
            ClientTracker.getInstance().getClientInfo().setAddress(clientInetAddress.toString());

            Logger2.info(TAG, "connect ServerSocket success");
            String clientIp = clientInetAddress.getHostAddress();
            // While a reconnect is pending, only the remembered host may connect; any other
            // address is closed and the loop waits for the next client.
            if (reconnect.isReconnecting() && !reconnect.getRemoteHost().equals(clientIp)) {
                Logger2.info(TAG, "mReconnectServer isWaiting and clientIp not hostIp,close client");
                try {
                    lSocket.close();
                    continue;
                } catch (IOException e) {
                    Logger2.error(TAG, "client close IOException:", Logger2.mask(e.getMessage()));
                    continue;
                }
            }

            reconnect.reset();
            heartBeat.start();

            try {
                startSession(lSocket);
            } catch (InterruptedException e) {
                Logger2.error(TAG, "onConnected client InterruptedException:", Logger2.mask(e.getMessage()));
            } finally {
                // Runs however the session ends, so every client socket is closed and its
                // heartbeat stopped.
                closeClient(lSocket);
            }
        }

        Logger2.info(TAG, "ServerSocket canceled");
        stopServer();
    }

    public final boolean bindServerSocket(int port) {
        // On later loop passes the socket already exists, so it is reused and onBindSucceeded is
        // reported again without rebinding.
        if (serverSocket != null) {
            Logger2.info(TAG, "server socket is not null!");
            onBindSucceeded();
            return true;
        }

        ServerSocket tempServerSocket = null;
        try {
            tempServerSocket = new ServerSocket();
        } catch (IOException e) {
            Logger2.error(TAG, "create ServerSocket Exception:", Logger2.mask(e.getMessage()));
            closed = true;
            return false;
        }

        try {
            tempServerSocket.setReuseAddress(true);
            tempServerSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            Logger2.error(TAG, "bind Exception:", Logger2.mask(e.getMessage()));
            closed = true;
            return false;
        }

        // The field is assigned only after bind succeeds, so a failed attempt never leaves an
        // unbound socket stored.
        serverSocket = tempServerSocket;
        onBindSucceeded();
        return true;
    }

    public final boolean bindServerWithFallback() {
        if (bindServerSocket(port)) {
            Logger2.info(TAG, "bind main port success");
            return true;
        }

        Logger2.info(TAG, "switch to alternative server");
        int alternativePort = calculatePort(port);
        // A result of -1 means there is no alternative port, so the server gives up.
        if (alternativePort == -1) {
            onBindFailed();
            closed = true;
            return false;
        }

        port = alternativePort;
        if (bindServerSocket(port)) {
            Logger2.info(TAG, "bind alternative port success");
            // The failed main bind set closed; clear it so the accept loop keeps running.
            closed = false;
            return true;
        }

        onBindFailed();
        return false;
    }

    public final void closeClient(Socket clientSocket) {
        Logger2.info(TAG, "close client start");
        try {
            clientSocket.close();
        } catch (IOException e) {
            Logger2.error(TAG, "close client IOException:", Logger2.mask(e.getMessage()));
        }

        heartBeat.stop();
        onDisconnected();
    }

    /**
     * Nulls the listening socket so that a later bind creates a new one, then closes the reconnect
     * server, stops the heartbeat and reports shutdown.
     */
    public final void stopServer() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Logger2.error(TAG, "catch Exception:", Logger2.mask(e.getMessage()));
            }
            serverSocket = null;
        }

        reconnect.close();
        heartBeat.stop();
        onShutdown();
    }
}
