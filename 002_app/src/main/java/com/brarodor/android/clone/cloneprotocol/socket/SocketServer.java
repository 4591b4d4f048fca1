/*
 * run() is the server's whole life on its caller's thread. It binds the TCP port, starts the UDP
 * reconnect thread and the heartbeat timer, then accepts clients one after another, hands each to
 * onConnected and closes it afterwards. doCancel, called from another thread, sets mClosed and
 * closes the server socket so that the blocked accept returns. The reconnect thread shares
 * mObserver and disconnect with the TCP side, so a reconnect request drops the client being
 * served. On the way out the timer and the UDP socket are stopped before onShutdown.
 */
package com.brarodor.android.clone.cloneprotocol.socket;

import app.heartbeat.HeartBeatListener;
import app.heartbeat.HeartBeatTimer;
import app.log.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * TCP server of the new phone: run() binds the port and serves one old phone at a time with the
 * line protocol of SocketBase until cancel. Beside it, a UDP echo answers the client's heartbeats
 * and a UDP reconnect service answers the client's "type;sid" messages (see SocketClient): 0
 * announces the session, 1 asks to reconnect it (the current connection is dropped so the client
 * can connect again), 2 confirms.
 */
public class SocketServer extends SocketBase implements HeartBeatListener {
    private static final String TAG = "SocketServer";

    private final int mPort;
    /**
     * Created with this object as listener; started only after a successful bind and stopped when
     * the accept loop ends.
     */
    private final HeartBeatTimer mHeartBeat = new HeartBeatTimer(this);
    /**
     * Set by doCancel or by an interrupt; volatile so that the accept loop on the run thread sees
     * the change.
     */
    private volatile boolean mClosed;
    /**
     * Published only after bind succeeds, so a doCancel before that finds it null and closeQuietly
     * skips it; mClosed then ends the loop right after bind.
     */
    private volatile ServerSocket mServerSocket;
    private ReconnectService mReconnect;

    public SocketServer(int port, ISocketObserver observer) {
        super(observer);
        mPort = port;
    }

    @Override
    public void receiveHeartBeat() {
        if (null != mObserver) {
            mObserver.onSocketRecvHeartBeat();
        }
    }

    /**
     * Closing the server socket makes the waiting accept fail, which ends run().
     */
    @Override
    protected void doCancel() {
        mClosed = true;
        closeQuietly(mServerSocket);
    }

    /**
     * Callback order: bind success or failure, then for each client the connected session and its
     * disconnect, and onSocketClosed once the server is cancelled.
     */
    @Override
    public void run() {
        ServerSocket server = null;
        try {
            server = new ServerSocket();
            // Reuse lets the port be bound again right after an earlier server on it closed, while
            // its old connections are still in TIME_WAIT.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(mPort));
        } catch (IOException e) {
            Logger2.error(TAG, "bind server socket failed: ", e.getMessage());
            closeQuietly(server);
            // On bind failure the observer gets onBindFailed and then onShutdown, and no heartbeat
            // or reconnect thread is ever started.
            onBindFailed();
            onShutdown();
            return;
        }
        mServerSocket = server;
        onBindSucceeded();
        mReconnect = new ReconnectService();
        new Thread(mReconnect, "ReconnectService").start();
        mHeartBeat.start();
        while (!mClosed) {
            Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                // An accept that fails because doCancel closed the socket is not reported as a
                // connect failure; the loop then sees mClosed and ends.
                if (!mClosed) {
                    onConnectFailed(e.getMessage());
                }
                continue;
            }
            try {
                // Blocks for the whole session of this client; only one client is served at a
                // time, so a second phone waits in the accept backlog.
                onConnected(client);
            } catch (InterruptedException e) {
                // An interrupt ends the server: the flag stops the loop, and the interrupt status
                // is set again for the caller.
                mClosed = true;
                Thread.currentThread().interrupt();
            } finally {
                // Runs for every session, even after an interrupt, so each onConnected is paired
                // with onDisconnected.
                closeQuietly(client);
                onDisconnected();
            }
        }
        mHeartBeat.stop();
        mReconnect.close();
        closeQuietly(server);
        onShutdown();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger2.debug(TAG, "close failed: ", e.getMessage());
        }
    }

    /**
     * Keeps the session the client announced and echoes every message that names it; the echo is
     * the client's acknowledgement.
     */
    private final class ReconnectService implements Runnable {
        private final DatagramSocket mSocket;
        /**
         * Stays -1 until a type 0 message arrives; type 1 and type 2 messages must carry the same
         * id to be answered.
         */
        private long mSession = -1;
        /**
         * Keeps a repeated type 1 message from dropping the connection twice; cleared by type 0 or
         * type 2.
         */
        private boolean mReconnecting;

        ReconnectService() {
            DatagramSocket socket = null;
            try {
                // Created unbound so reuse can be set before bind; if bind fails, mSocket stays
                // null and run returns at once, while the TCP server still works without
                // reconnect.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(RECONNECT_PORT));
            } catch (IOException e) {
                Logger2.error(TAG, "bind reconnect port failed");
                if (socket != null) {
                    socket.close();
                }
                socket = null;
            }
            mSocket = socket;
        }

        @Override
        public void run() {
            if (null == mSocket) {
                return;
            }
            byte[] buffer = new byte[256];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            while (!mSocket.isClosed()) {
                try {
                    // The length is reset on each pass because receive shrinks it to the size of
                    // the last datagram.
                    packet.setLength(buffer.length);
                    mSocket.receive(packet);
                    String message = new String(packet.getData(), 0, packet.getLength(), Charset.defaultCharset()).trim();
                    if (handle(message)) {
                        mSocket.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // close() at the end of the server's run makes receive throw, which ends this
                    // thread.
                    Logger2.info(TAG, "reconnect service stopped");
                    return;
                }
            }
        }

        /**
         * True when the message is answered: a session notice, or a request for the current
         * session.
         */
        private boolean handle(String message) {
            int split = message.indexOf(';');
            // split <= 0 rejects messages with no ';' as well as those with an empty type, such as
            // ";1f".
            if (split <= 0) {
                return false;
            }
            long sid;
            try {
                // The id is hex: for "1;1f", sid is 31.
                sid = Long.parseLong(message.substring(split + 1), 16);
            } catch (NumberFormatException e) {
                return false;
            }
            String type = message.substring(0, split);
            if ("0".equals(type)) {
                mSession = sid;
                mReconnecting = false;
                return true;
            }
            if (sid != mSession) {
                return false;
            }
            if ("1".equals(type)) {
                // Only the first request of a reconnect reaches the observer and disconnect;
                // repeats are still echoed so the client gets its acknowledgement.
                if (!mReconnecting) {
                    mReconnecting = true;
                    if (null != mObserver) {
                        mObserver.onSocketRecvReconnectReq();
                    }
                    disconnect();
                }
                return true;
            }
            if ("2".equals(type)) {
                mReconnecting = false;
                return true;
            }
            return false;
        }

        void close() {
            if (null != mSocket) {
                mSocket.close();
            }
        }
    }
}
