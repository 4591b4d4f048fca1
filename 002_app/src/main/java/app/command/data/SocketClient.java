/*
 * Connects to one host as a client and runs the shared session on the connecting thread. run tries
 * the main address 3 or 20 times, then tries once more on a port offset from the cached serial. On
 * success it records the port and hands the socket to startSession, which blocks until the session
 * ends. Afterwards the socket is closed, and disconnect and shutdown are reported only when the
 * host equals the cached vendor value. doCancel stops the retry loop and interrupts a sleep
 * between attempts.
 */
package app.command.data;

import com.huawei.clone.connect.socket.ISocketObserver;

import app.log.Logger2;
import app.reconnect.ReconnectClient;
import app.util3.IoUtils;
import device.wifi.ConnectDataCache;
import device.wifi.DeviceSerial;
import heartbeat.ConnectionMonitor;
import heartbeat.HeartBeatListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient extends SocketBase implements HeartBeatListener {
    private static final String LOG2_TAG = "SocketClient";
    /**
     * Volatile because doCancel sets it from another thread while the connect loop reads it.
     */
    public volatile boolean cancelled;
    public Thread connectThread;
    public final String host;
    public String lastError;
    public ConnectionMonitor monitor;
    /**
     * connectToAlternative may replace this with the offset port, and the replaced value is what
     * run records after connecting.
     */
    public int port;
    public ReconnectClient linkState;
    /**
     * True only while sleeping between attempts, so doCancel interrupts the thread only then.
     */
    public boolean sleeping;
    /**
     * Holds the connected socket handed to startSession; run closes it when the session ends.
     */
    public Socket socket;

    /**
     * The monitor is created here but only starts with startMonitor.
     */
    public SocketClient(String host, int port, ISocketObserver observer) {
        super(observer);
        this.cancelled = false;
        this.sleeping = false;
        this.socket = null;
        this.lastError = "";
        this.host = host;
        this.port = port;
        this.monitor = new ConnectionMonitor(host, this);
        this.linkState = new ReconnectClient(host);
    }

    public boolean isLinkLost() {
        return this.linkState.retryConnect();
    }

    public void resetLinkState() {
        this.linkState.prepareSession();
    }

    public void startMonitor() {
        this.monitor.start();
    }

    @Override
    public void onHeartBeat() {
        Logger2.debug(LOG2_TAG, "client receive heartBeat Data");
        if (super.observer != null) {
            super.observer.onSocketRecvHeartBeat();
        }
    }

    @Override
    public void doCancel() {
        Logger2.info(LOG2_TAG, "doCancel");
        this.cancelled = true;
        if (this.sleeping && this.connectThread != null) {
            Logger2.info(LOG2_TAG, "interrupt waiting");
            this.connectThread.interrupt();
        }
    }

    @Override
    public boolean isConnected() {
        return this.linkState.isConnected();
    }

    /**
     * Always sleeps 3 s first and allows 5 s per connect attempt plus 3 s after each failure. The
     * worst case is 3 + 3 × 8 = 27 s for 3 attempts and 163 s for 20. An interrupt during a sleep
     * between attempts returns false at once.
     */
    public final boolean connectToMainServer() {
        Logger2.info(LOG2_TAG, "connect to main server");
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Logger2.info(LOG2_TAG, "connect to main server sleep exception");
        }
        InetSocketAddress socketAddress = new InetSocketAddress(this.host, this.port);
        this.lastError = "";
        // The number of attempts depends on the serial state
        boolean usePin = !DeviceSerial.getInstance().isSerialReady() || DeviceSerial.getInstance().isUseCustomSerial();
        int connectTime = usePin ? 3 : 20;
        boolean success = false;
        int tryTime = 0;
        while (tryTime < connectTime && !this.cancelled) {
            try {
                this.socket = new Socket();
                this.socket.connect(socketAddress, 5000);
                success = true;
                Logger2.info(LOG2_TAG, "connect to main server success");
            } catch (IOException e2) {
                Logger2.errorWithDetail(LOG2_TAG, "failed, catch Exception:", Logger2.describe(e2.getMessage()));
                this.lastError = e2.getMessage();
            }
            if (success) {
                break;
            }
            tryTime++;
            try {
                this.sleeping = true;
                Thread.sleep(3000);
            } catch (InterruptedException e3) {
                return success;
            }
            this.sleeping = false;
        }
        return success;
    }

    /**
     * One attempt only. this.port is replaced before connecting, so it stays offset even when the
     * connect fails.
     */
    public final boolean connectToAlternative() {
        Logger2.info(LOG2_TAG, "connect to alternative server");
        int newPort = calculatePort(this.port);
        if (newPort == -1) {
            return false;
        }
        this.port = newPort;
        InetSocketAddress socketAddress = new InetSocketAddress(this.host, this.port);
        try {
            this.socket = new Socket();
            this.socket.connect(socketAddress, 5000);
            Logger2.info(LOG2_TAG, "connect to alternative server success");
            return true;
        } catch (IOException e) {
            Logger2.errorWithDetail(LOG2_TAG, "failed, catch Exception:", Logger2.describe(e.getMessage()));
            this.lastError = e.getMessage();
            return false;
        }
    }

    /**
     * The bind callback fires before any connect attempt, and the alternative is skipped once
     * cancelled. An InterruptedException from startSession is logged and then falls through to the
     * cleanup below. Any other Throwable closes the socket, may report a disconnect and is
     * rethrown without onShutdown.
     */
    @Override
    public void run() {
        Logger2.info(LOG2_TAG, "Socket connect start");
        this.connectThread = Thread.currentThread();
        this.socket = null;
        try {
            onBindSucceeded();
            boolean connected = connectToMainServer();
            if (!connected && !this.cancelled) {
                connected = connectToAlternative();
            }
            if (connected) {
                Logger2.info(LOG2_TAG, "connect success, onConnected server");
                ConnectDataCache.getInstance().setBandCount(this.port);
                startSession(this.socket);
            } else {
                Logger2.error(LOG2_TAG, "connect fail, onConnected server");
                onConnectFailed(this.lastError);
            }
        } catch (InterruptedException e) {
            Logger2.errorWithDetail(LOG2_TAG, " connect InterruptedException:", Logger2.describe(e.getMessage()));
        } catch (Throwable th) {
            IoUtils.close(this.socket);
            if (this.host.equals(ConnectDataCache.getInstance().getVendor())) {
                Logger2.info(LOG2_TAG, "success, onDisconnected server");
                onDisconnected();
            }
            throw th;
        }
        IoUtils.close(this.socket);
        // The vendor value is read again for each check, and a disconnect is always reported
        // before a shutdown.
        if (this.host.equals(ConnectDataCache.getInstance().getVendor())) {
            Logger2.info(LOG2_TAG, "success, onDisconnected server");
            onDisconnected();
        }
        if (this.host.equals(ConnectDataCache.getInstance().getVendor())) {
            Logger2.info(LOG2_TAG, "[socket shutdown]start");
            onShutdown();
        }
    }
}
