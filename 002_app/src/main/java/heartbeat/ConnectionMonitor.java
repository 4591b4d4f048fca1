/*
 * Each start call spawns a short-lived thread that opens its own UDP socket, sends a one-byte beat
 * and waits for a reply. Beats never share a socket, and overlapping calls run in parallel. The
 * target port comes from HeartBeatTimer.getPort, and the host is resolved again on every beat.
 */
package heartbeat;

import app.heartbeat.HeartBeatTimer;
import app.log.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Client side of the UDP heartbeat. Each start() sends one beat, carrying a wrapping sequence
 * number, to the server's heartbeat port from a background thread and waits up to one second for
 * the echo; an echo is reported to the listener, a missing one only logged.
 */
public class ConnectionMonitor {
    private static final String TAG = "ConnectionMonitor";
    private static final int TIMEOUT_MS = 1000;

    private final String host;
    private final HeartBeatListener listener;
    /**
     * A byte, so the count wraps: after 127 the next beat is -128.
     */
    private byte sequence;

    public ConnectionMonitor(String host, HeartBeatListener listener) {
        this.host = host;
        this.listener = listener;
    }

    public void start() {
        // Taken on the calling thread before the new thread starts, so each beat carries the value
        // from its own start call.
        final byte beat = sequence++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                beat(beat);
            }
        }, "ConnectionMonitor").start();
    }

    private void beat(byte beat) {
        // try-with-resources closes the socket on every path, including a timeout.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setTrafficClass(0x14);
            socket.setSoTimeout(TIMEOUT_MS);
            InetAddress address = InetAddress.getByName(host);
            socket.send(new DatagramPacket(new byte[] {beat}, 1, address, HeartBeatTimer.getPort()));
            DatagramPacket reply = new DatagramPacket(new byte[16], 16);
            // Any datagram that arrives within the timeout counts as the echo; its bytes are not
            // compared with the beat.
            socket.receive(reply);
            if (listener != null) {
                listener.onHeartBeat();
            }
        } catch (SocketTimeoutException e) {
            Logger2.info(TAG, "heart beat not answered");
        } catch (IOException e) {
            Logger2.error(TAG, "heart beat failed");
        }
    }
}
