/*
 * Answers UDP heartbeats. start binds a datagram socket with address reuse on the configured port
 * and starts one receiver thread, which echoes each packet back to its sender and then notifies
 * the listener. stop closes the socket, so the blocked receive throws and the thread ends. start
 * and stop share the object lock, and a started timer ignores further starts until it is stopped.
 */
package app.heartbeat;

import app.log.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Server side of the UDP heartbeat: while started, a thread listens on the heartbeat port, echoes
 * each beat to its sender (the client counts the echo as the server's beat) and tells the
 * listener. The port is 48081 unless the system property clone.heartbeat.port names another.
 */
public class HeartBeatTimer {
    private static final String TAG = "HeartBeatTimer";
    public static final int HEART_BEAT_PORT = 48081;

    private final HeartBeatListener listener;
    private DatagramSocket socket;
    private Thread thread;

    public HeartBeatTimer(HeartBeatListener listener) {
        this.listener = listener;
    }

    public static int getPort() {
        // Integer.getInteger falls back to 48081 when the property is missing or not a number.
        return Integer.getInteger("clone.heartbeat.port", HEART_BEAT_PORT);
    }

    /**
     * Does nothing while already started. A port that cannot be bound is only logged.
     */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        final DatagramSocket server;
        try {
            // Created unbound so that address reuse is set before the bind.
            server = new DatagramSocket(null);
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(getPort()));
        } catch (SocketException e) {
            Logger2.error(TAG, "bind heart beat port failed");
            return;
        }
        socket = server;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The local socket is passed in rather than the field, which stop sets to null.
                receive(server);
            }
        }, "HeartBeatTimer");
        thread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        thread = null;
    }

    private void receive(DatagramSocket server) {
        // Beats longer than 16 bytes are cut to 16 bytes, in both what is received and what is
        // echoed.
        byte[] buffer = new byte[16];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (!server.isClosed()) {
            try {
                // Reset on every pass, since receive shrinks the packet length to that of the last
                // datagram.
                packet.setLength(buffer.length);
                server.receive(packet);
                server.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                if (listener != null) {
                    listener.receiveHeartBeat();
                }
            } catch (IOException e) {
                // Closing the socket in stop() ends the loop here.
                Logger2.info(TAG, "heart beat receiver stopped");
                return;
            }
        }
    }
}
