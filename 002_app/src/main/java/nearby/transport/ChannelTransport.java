/*
 * Carries channel 5 connections over plain TCP sockets on one port. start opens a server socket
 * whose accept thread attaches every incoming socket, and connect dials a device on a fresh thread
 * and attaches the socket once it connects. attach wraps each socket in a SocketChannel2 and files
 * it under its device in sockets. It then posts the registration with the channel manager, and the
 * up event, to the transport's own looper thread. stopConnect closes dials still in pending, and
 * disconnect closes every socket filed for a device.
 */
package nearby.transport;

import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.nearbysdk.NearbyConfiguration;

import nearby.channel.ChannelEventListener;
import nearby.channel.ChannelManager;
import nearby.channel.SocketChannel2;
import nearby.common.EventBus;
import nearby.common.NearbyLog;
import nearby.control.DeviceRecord;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TCP transport of channel 5: a server socket takes the peers' connections, connect opens one
 * to a device's address. Each socket is handed to the channel manager on the transport's own
 * looper thread; the listener hears event 1 when a link is up, 3 when a connect attempt failed
 * and 0 when a device was disconnected.
 */
public class ChannelTransport {
    /**
     * The port the transport listens on; the system property "debug.nearby.channel_port" moves it.
     */
    public static final int DEFAULT_PORT = 48083;
    private static final int CHANNEL = 5;
    /**
     * Used by connect when the caller passes a timeout of 0 or less.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final String TAG = "ChannelTransport";

    private final ChannelManager manager;
    private final ChannelEventListener listener;
    private final Handler handler;
    /**
     * Every socket opened to or accepted from a device, so disconnect can close them all at once;
     * the key is the DeviceRecord itself.
     */
    private final Map<DeviceRecord, List<Socket>> sockets = new ConcurrentHashMap<>();
    /**
     * Sockets whose connect has not returned yet; stopConnect closes them.
     */
    private final List<Socket> pending = new CopyOnWriteArrayList<>();
    private volatile ServerSocket serverSocket;

    private ChannelTransport(ChannelManager manager, ChannelEventListener listener) {
        this.manager = manager;
        this.listener = listener;
        // A dedicated looper thread, so registration and listener calls never run on the accept or
        // connect threads and keep the order in which they were posted.
        HandlerThread thread = new HandlerThread("ChannelTransport");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static ChannelTransport create(ChannelManager manager, ChannelEventListener listener) {
        return new ChannelTransport(manager, listener);
    }

    public static int getPort() {
        // Read anew on every call, so start and connect use the property's current value; a dial
        // reaches the peer only if the peer listens on the same port.
        return android.os.SystemProperties.getInt("debug.nearby.channel_port", DEFAULT_PORT);
    }

    /**
     * Starts listening; true when the server socket is open.
     */
    public synchronized boolean start(NearbyConfiguration config, int type) {
        if (serverSocket != null) {
            return true;
        }
        try {
            serverSocket = new ServerSocket(getPort());
        } catch (IOException e) {
            NearbyLog.error(TAG, "listen fail: " + EventBus.sanitizeMessage(e.getMessage()));
            return false;
        }
        // The accept loop keeps this local copy, since stop sets the field to null.
        final ServerSocket server = serverSocket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // After stop closes the server, accept throws, the catch logs it and isClosed ends
                // the loop.
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        attach(null, socket);
                    } catch (IOException e) {
                        NearbyLog.info(TAG, "accept ended");
                    }
                }
            }
        }, "ChannelTransportAccept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return true;
    }

    public synchronized boolean stop(NearbyConfiguration config) {
        if (serverSocket == null) {
            return false;
        }
        // Closing wakes the accept thread; sockets already attached stay open.
        close(serverSocket);
        serverSocket = null;
        return true;
    }

    /**
     * Ends every connect attempt still in progress.
     */
    public boolean stopConnect() {
        boolean any = !pending.isEmpty();
        // Closing a socket still inside connect makes that call throw, so its thread reports event
        // 3 and drops it from pending.
        for (Socket socket : pending) {
            close(socket);
        }
        pending.clear();
        return any;
    }

    /**
     * Connects to the device's address in the background; timeout is in milliseconds, 0 or less
     * for the default.
     */
    public boolean connect(DeviceRecord device, int ctrlChannel, int timeout) {
        final String address = device == null ? null : device.getProfile().getDeviceAddress();
        // A null device or a profile without an address fails at once, with no listener event.
        if (address == null) {
            NearbyLog.error(TAG, "connect without an address");
            return false;
        }
        // For example, a timeout of 0 or -1 gives 10000 ms, and 2500 stays 2500.
        final int timeoutMs = timeout > 0 ? timeout : CONNECT_TIMEOUT_MS;
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                // Listed before dialling, so stopConnect can reach a dial that is still blocked.
                pending.add(socket);
                try {
                    socket.connect(new InetSocketAddress(address, getPort()), timeoutMs);
                    attach(device, socket);
                } catch (IOException e) {
                    NearbyLog.error(TAG, "connect fail: " + EventBus.sanitizeMessage(e.getMessage()));
                    close(socket);
                    listener.onConnectionEvent(device, CHANNEL, 3, null);
                } finally {
                    pending.remove(socket);
                }
            }
        }, "ChannelTransportConnect");
        connectThread.start();
        // True only means the attempt started; the outcome arrives later as event 1 or 3.
        return true;
    }

    public void disconnect(DeviceRecord device) {
        if (device == null) {
            return;
        }
        // Removing the list makes a second disconnect return early, so event 0 fires once, and
        // only for a device that had sockets.
        List<Socket> list = sockets.remove(device);
        if (list == null) {
            return;
        }
        for (Socket socket : list) {
            close(socket);
        }
        listener.onConnectionEvent(device, CHANNEL, 0, null);
    }

    private void attach(DeviceRecord device, Socket socket) {
        final SocketChannel2 connection;
        // A dialled socket is filed under its device at once; an accepted one is filed when
        // SocketChannel2 reports its device through the listener.
        if (device != null) {
            track(device, socket);
            connection = new SocketChannel2(CHANNEL, device, socket);
        } else {
            connection = new SocketChannel2(CHANNEL, new SocketChannel2.DeviceListener() {
                @Override
                public void onDeviceChanged(DeviceRecord record) {
                    track(record, socket);
                }
            }, socket);
        }
        // Registration comes before event 1 on the same looper, so the listener only hears of a
        // link the manager already holds.
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.registerConnection(connection);
                listener.onConnectionEvent(connection.getDevice(), CHANNEL, 1, null);
            }
        });
    }

    private void track(DeviceRecord device, Socket socket) {
        if (device == null) {
            return;
        }
        List<Socket> list = sockets.get(device);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            sockets.put(device, list);
        }
        if (!list.contains(socket)) {
            list.add(socket);
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            NearbyLog.error(TAG, "close fail");
        }
    }
}
