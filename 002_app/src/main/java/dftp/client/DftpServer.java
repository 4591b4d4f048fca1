/*
 * Runs the server side of a dftp transfer on one handler thread, driven by messages to
 * ServerHandler. startServer registers ChannelCallback with the ChannelHatch. Its onBind stores
 * the request callback and exchanges a USB mode and random number with the peer, and usbListener
 * then either sets up a UsbChannel or skips USB. Each path then posts EVENT_GOT_USB_RANDOM, which
 * may verify the USB random and builds the native server socket. Once streamNum connections are
 * accepted, EVENT_START_DFTP starts DftpNativeServer. Stopping goes through stopServerInternal and
 * closeServerSocket, ending in releaseResources.
 */
package dftp.client;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import channel.hatch.ChannelHatch;
import channel.hatch.ChannelListener;
import channel.hatch.SocketRequestCallback;

import com.huawei.dftpsdk.dftp.v2.adapter.DftpNativeServer;
import com.huawei.dftpsdk.dftp.v2.adapter.DftpStateCallback;
import com.huawei.dftpsdk.dftp.v2.socket.NativeServerSocket;

import app.log.Logger2;

import data.channel.DataCallback;
import data.channel.IntPair;
import data.channel.UsbChannel;

import dftp.client.DftpClientListener;
import dftp.client.DftpClientStateListener;

import usbauth.UsbAuthListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * dftp server core class
 */
public class DftpServer {
    private static final String TAG = "DftpServerVersion2";
    private static final int USB_ENABLED = 1;
    private static final int USB_DISABLED = 0;
    /**
     * isUsbEnabled is true only when this system property reads exactly "true"; any other value,
     * including a failed read, disables USB.
     */
    private static final String PROPERTY_USB_ENABLED = "persist.apk.phoneclone.usb_prop";
    private static final String TRUE = "true";
    /**
     * Marks a usbPorts slot that holds no verified USB value; such slots are passed to the native
     * start unchanged.
     */
    private static final int USB_PORT_INVALID = -1;
    /**
     * Upper bound in milliseconds (10 s) that waitForUsb spins before giving up and resetting the
     * USB state.
     */
    private static final long CHECK_USB_TIME = 10 * 1000;
    private static final int INT_BYTE = 4;
    // handler message codes
    private static final int EVENT_RELEASE = 3;
    private static final int EVENT_CLOSE_SERVER_SOCKET = 4;
    private static final int EVENT_STOP_TIME_OUT = 6;
    private static final int EVENT_CPU_AFFINITY = 7;
    private static final int EVENT_SERVER_ERROR = 14;
    private static final int EVENT_PRIVILEGE_GRANTED = 45;
    private static final int EVENT_START_DFTP = 53;
    private static final int EVENT_ON_START_FAILED = 61;
    private static final int EVENT_EXPIRE = 67;
    private static final int EVENT_START_SERVER = 301;
    private static final int EVENT_INIT_USB = 302;
    private static final int EVENT_GOT_USB_RANDOM = 303;
    public final HandlerThread handlerThread;// 用于管理dftp server端
    public final ChannelHatch channelHatch;
    public ArrayList<String> serverRootDirs;
    public NativeServerSocket serverSocket;
    /**
     * Request callback from ChannelCallback.onBind; EVENT_START_SERVER stores it on the handler
     * thread, and EVENT_GOT_USB_RANDOM uses it to create the socket.
     */
    public SocketRequestCallback channel;
    /**
     * Set true only after all streamNum connections are accepted; setRunning ignores changes once
     * stopRequested is set.
     */
    public boolean running = false;
    /**
     * Guards startServer against a second start; cleared by stopServerInternal, by invalid start
     * parameters or by a failed authorization transfer.
     */
    public boolean started = false;
    public boolean stopRequested = false;
    public DftpNativeServer dftpServer;
    public final ServerHandler serverHandler;// 用于管理dftp server端
    public ChannelCallback channelCallback = new ChannelCallback();
    /**
     * Atomic copy of stopRequested, read by code posted to the handler so that socket creation and
     * native start abort once a stop is requested.
     */
    public AtomicBoolean stopFlag = new AtomicBoolean(false);
    public DftpStateCallback stateCallback = null;
    /**
     * Slot 0 holds the USB file descriptor, 1 the in endpoint and 2 the out endpoint; they leave
     * -1 only when verifyUsbRandom accepts the peer's random.
     */
    public int[] usbPorts = {USB_PORT_INVALID, USB_PORT_INVALID, USB_PORT_INVALID};
    public UsbChannel usbServer = null;
    /**
     * Primary is the peer's USB mode, secondary the random it sent over the channel hatch;
     * verifyUsbRandom compares the USB bytes against that random.
     */
    public IntPair peerUsbConfig;
    /**
     * Local mode and random sent to the peer by startUsbServer; the same random is the value the
     * UsbChannel sends.
     */
    public IntPair usbAuthRequest;
    public boolean usbStarted;
    /**
     * Set on any USB failure or skip; together with usbStarted it ends the waitForUsb loop.
     */
    public boolean usbError;
    /**
     * Number of connections the socket listens for and must accept; startServerWithStreams
     * overrides the default of 2.
     */
    public int streamNum = 2;
    public DftpClientListener clientListener = null;
    /**
     * Receives the peer's USB configuration from the channel hatch. USB is set up only when both
     * sides have it enabled. Otherwise USB is marked not started, which also sets usbError, and
     * socket creation proceeds at once through EVENT_GOT_USB_RANDOM with no payload.
     */
    public UsbAuthListener usbListener = new UsbAuthListener() {
        @Override
        public void onPeerUsbConfig(int usbMode, int usbRandom) {
            Logger2.i(TAG, "already get peer usb configuration");
            peerUsbConfig = new IntPair();
            peerUsbConfig.setPrimary(usbMode);
            peerUsbConfig.setSecondary(usbRandom);
            if (usbMode == USB_ENABLED && isUsbEnabled()) {
                serverHandler.sendEmptyMessage(EVENT_INIT_USB);
            } else {
                setUsbStarted(false);
                serverHandler.sendEmptyMessage(EVENT_GOT_USB_RANDOM);
            }
        }
    };

    /**
     * The thread is started before its looper is requested, because getLooper returns null for a
     * thread that was never started; all server work runs on this looper.
     */
    public DftpServer(ChannelHatch channelHatch) {
        this.channelHatch = channelHatch;
        handlerThread = new HandlerThread("DftpServerHandler");
        handlerThread.start();
        serverHandler = new ServerHandler(handlerThread.getLooper());
    }

    // reads a big-endian int from the first four bytes
    public static int bytesToInt(byte[] randomBytes) {
        int value = 0;
        // Requires at least four bytes; a shorter array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < INT_BYTE; i++) {
            int shift = (INT_BYTE - 1 - i) * 8;
            value = value | (0xFF & (randomBytes[i])) << shift;
        }
        return value;
    }

    public static boolean isUsbEnabled() {
        return TRUE.equals(DftpUtils.getSystemProperty(PROPERTY_USB_ENABLED));
    }

    /**
     * Reached from the native stop callback or a server error with isTimeOut false, or after the
     * 3 s stop timer with isTimeOut true. Only the timeout case reports 101 to the client listener.
     * All paths end in releaseResources, which quits the handler thread.
     */
    public final void closeServerSocket(boolean isTimeOut) {
        // With no socket nothing is released here; EVENT_SERVER_ERROR calls releaseResources
        // itself for that case.
        if (serverSocket == null) {
            Logger2.e(TAG, "mSocketServer is null, isTimeOut=" + isTimeOut);
            return;
        }
        Logger2.i(TAG, "ready to close dftp native server socket");
        serverSocket.c();
        Logger2.i(TAG, "close dftp native server socket successfully");
        serverSocket.d();
        Logger2.i(TAG, "destroyJni successfully. isRunning: " + isRunning());
        // Quitting the thread drops messages still queued, so events posted after this point, such
        // as a pending timeout, are not handled.
        releaseResources();
        if (isTimeOut) {
            Logger2.e(TAG, "dftp stop time out");
            DftpClientStateListener stateListener = clientListener;
            if (stateListener != null) {
                stateListener.onStopped(101, "dftp stop time out");
            } else {
                Logger2.e(TAG, "mDftpClientStateListener is null");
            }
        }
    }

    /**
     * Mode value sent to the peer in usbAuthRequest: 1 when the property enables USB, otherwise 0.
     */
    public final int getUsbMode() {
        if (isUsbEnabled()) {
            return USB_ENABLED;
        }
        return USB_DISABLED;
    }

    /**
     * Runs on the handler thread from EVENT_INIT_USB and needs usbAuthRequest already set by
     * startUsbServer, since its random is the value the channel sends to the peer.
     */
    public final void initUsb() {
        Logger2.i(TAG, "initUsb");
        if (!isUsbEnabled()) {
            return;
        }
        //创建usb communicate
        usbServer = new UsbChannel();
        usbServer.setSendValue(usbAuthRequest.getSecondary());
        // Both callbacks post EVENT_GOT_USB_RANDOM, so socket creation follows whether USB data
        // arrives or the channel closes; only onData attaches the received bytes.
        usbServer.init(new DataCallback() {
            @Override
            public void onData(byte[] data) {
                Logger2.i(TAG, "onRandomReceived");
                serverHandler.sendDelayedMessage(EVENT_GOT_USB_RANDOM, data);
            }

            @Override
            public void onClose() {
                Logger2.e(TAG, "usb onInitFailed");
                usbError = true;
                serverHandler.sendEmptyMessage(EVENT_GOT_USB_RANDOM);
            }
        });
        Logger2.i(TAG, "usb initials out");
    }

    /**
     * Accepts USB only when the integer read from the received bytes equals the random the peer
     * sent through the channel hatch, then copies the descriptor and both endpoint addresses into
     * usbPorts. A mismatch, or no UsbChannel, sets usbError and leaves usbPorts unchanged.
     */
    public final void verifyUsbRandom(Object obj) {
        byte[] usbRandomBytes = (byte[]) obj;
        int usbRandom = bytesToInt(usbRandomBytes);
        if ((usbServer != null) && (peerUsbConfig.getSecondary() == usbRandom)) {
            usbPorts[0] = usbServer.getFileDescriptor();
            usbPorts[1] = usbServer.getInEndpointAddress();
            usbPorts[2] = usbServer.getOutEndpointAddress();
            setUsbStarted(true);
        } else {
            usbError = true;
            Logger2.e(TAG, " do not receive the random num by p2p, usb check is error");
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Called from closeServerSocket, or directly on EVENT_SERVER_ERROR when there is no socket.
     * HandlerThread.quit discards queued messages, so after this the server no longer reacts to
     * posted events.
     */
    public final void releaseResources() {
        if (usbServer != null) {
            usbServer.destroy();
            usbServer = null;
        }
        if (handlerThread == null) {
            return;
        }
        if (!handlerThread.quit()) {
            Logger2.e(TAG, "error when mHandlerThread quit");
        }
    }

    /**
     * Used when waitForUsb times out: it marks USB as not started, which sets usbError, and
     * restores all three port slots to -1.
     */
    public final void resetUsbState() {
        setUsbStarted(false);
        usbPorts[0] = USB_PORT_INVALID;
        usbPorts[1] = USB_PORT_INVALID;
        usbPorts[2] = USB_PORT_INVALID;
    }

    /**
     * Only queues EVENT_CPU_AFFINITY, so this call applies CPU affinity on the handler thread and
     * stops nothing.
     */
    public void cancelServer() {
        if (serverHandler == null) {
            Logger2.e(TAG, "server stop mHandler null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = EVENT_CPU_AFFINITY;
        serverHandler.sendMessage(msg);
    }

    /**
     * Does nothing before the native server exists or when DftpUtils has no CPU list for this
     * board platform; otherwise it hands the CPU list to the native server and logs the result.
     */
    public final void setCpuAffinity() {
        if (dftpServer == null) {
            Logger2.e(TAG, "setCpuAffinity server null");
            return;
        }

        DftpUtils.CpuAffinityParam cpuAffinityParam = DftpUtils.getCpuAffinityParam();
        if (cpuAffinityParam == null) {
            Logger2.e(TAG, "cpuAffinityParam null");
            return;
        }
        int setResult = dftpServer.b(cpuAffinityParam.getCpus());
        Logger2.d(TAG, "setCpuAffinityInternal result " + setResult);
    }

    /**
     * Wraps the client listener in the native state callback and forwards most events as is.
     * onStopped first cancels the 3 s stop timeout and queues EVENT_CLOSE_SERVER_SOCKET, so a
     * normal stop closes the socket through that message. The three upload callbacks are ignored.
     */
    public final void bindClientListener(final DftpClientListener listener) {
        clientListener = listener;
        stateCallback = new DftpStateCallback() {
            @Override
            public void onStarted(int port, String stunPwd) {
                listener.onStarted(port, stunPwd);
            }

            @Override
            public void onError(int errCode, int errDetailCode) {
                listener.onError(errCode, errDetailCode);
            }

            @Override
            public void onProgress(long totalSize) {
                listener.onProgress(totalSize);
            }

            @Override
            public void onStopped(int errCode, String errMsg) {
                Logger2.e(TAG, "ready to close server socket");
                serverHandler.removeMessages(EVENT_STOP_TIME_OUT);
                serverHandler.sendEmptyMessage(EVENT_CLOSE_SERVER_SOCKET);
                listener.onStopped(errCode, errMsg);
            }

            @Override
            public void onRecvFile(String filePath) {
                listener.onRecvFile(filePath);
            }

            @Override
            public void onUploadOneFileStart(String fileName, String fileMsg) {
                // 暂时用不到
            }

            @Override
            public void onUploadOneFileFinished(int result, String fileName, String errorMsg, String reservedMsg) {
                // 暂时用不到
            }

            @Override
            public void onUploadOneFileProgress(String fileName, String extName, long curSize, long totalSize) {
                // 暂时用不到
            }

            @Override
            public void onRecvTarPath(String tarPath) {
                listener.onRecvTarPath(tarPath);
            }
        };
    }

    /**
     * Changes are dropped once a stop is requested, so a late setRunning(true) from socket
     * creation cannot mark a stopped server as running.
     */
    public final void setRunning(boolean value) {
        if (!stopRequested) {
            Logger2.i(TAG, "setRunning running = " + value);
            running = value;
        }
    }

    public final void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Keeps stopRequested and the atomic stopFlag equal.
     */
    public final void setStopRequested(boolean value) {
        stopRequested = value;
        stopFlag.set(value);
    }

    /**
     * A false value also sets usbError, which is what ends waitForUsb on the paths that skip USB.
     */
    public final void setUsbStarted(boolean started) {
        this.usbStarted = started;
        if (!started) {
            usbError = true;
        }
    }

    /**
     * Lets the channel hatch deliver the peer's USB configuration to usbListener; when USB is
     * disabled locally, USB is marked not started straight away.
     */
    public final void registerUsbListener() {
        channelHatch.setUsbStatusListener(usbListener);
        if (!isUsbEnabled()) {
            setUsbStarted(false);
        }
    }

    /**
     * Returns at once if the server is already started, and leaves it stopped on a null listener
     * or invalid root dirs. Otherwise it registers the hatch listener, binds the client listener
     * and sets started; the rest of the start waits for the hatch to call ChannelCallback.onBind.
     */
    public void startServer(ArrayList<String> rootDirs, DftpClientListener listener) {
        Logger2.i(TAG, "startServer");
        if (started) {
            Logger2.e(TAG, "server start again while server has already started");
            return;
        }
        if (!isValidRootDirs(rootDirs) || listener == null) {
            Logger2.e(TAG, "start() param is null");
            setStarted(false);
            return;
        }
        channelHatch.setServerListener(channelCallback);
        serverRootDirs = rootDirs;
        bindClientListener(listener);
        setStarted(true);
        registerUsbListener();
    }

    /**
     * streamNum is set first because socket creation reads it later on the handler thread.
     */
    public void startServerWithStreams(ArrayList<String> rootDirs, DftpClientListener listener, int streamNum) {
        this.streamNum = streamNum;
        startServer(rootDirs, listener);
    }

    /**
     * Runs on the handler thread and blocks it while waiting for USB and for connections. Every
     * failure before acceptPort rejects the request and posts EVENT_SERVER_ERROR; once the port is
     * announced, failures only post the error. Success posts EVENT_START_DFTP and marks the server
     * running.
     */
    public final void createNativeSocket(final SocketRequestCallback callback, final int streamNum) {
        Logger2.i(TAG, "startCreateNativeSocket, stream num " + streamNum);
        serverHandler.post(new Runnable() {
            @Override
            public void run() {
                String serverIp = callback.getName();
                // The request's name becomes serverIp for the socket; a null name rejects the
                // request.
                if (serverIp == null) {
                    Logger2.e(TAG, "startCreateNativeSocket fail：serverIp is null");
                    serverHandler.obtainMessage(EVENT_SERVER_ERROR, -2100, 0).sendToTarget();
                    callback.onReject();
                    return;
                }
                // 去创建一个新的socket serverSocket就是持有了socket的实例
                serverSocket = new NativeServerSocket();
                try {
                    // A stop requested in the meantime is handled like a failed socket setup.
                    if (!serverSocket.g(serverIp) || stopFlag.get()) {
                        Logger2.e(TAG, "startCreateNativeSocket fail when initNativeServerSocket");
                        serverHandler.obtainMessage(EVENT_SERVER_ERROR, -2100, 0).sendToTarget();
                        callback.onReject();
                        return;
                    }
                    serverSocket.b();
                    int port;
                    if ((port = serverSocket.e()) == -1) {
                        Logger2.e(TAG, "startCreateNativeSocket port == -1, to reject");
                        serverHandler.obtainMessage(EVENT_SERVER_ERROR, -2100, 0).sendToTarget();
                        callback.onReject();
                        return;
                    }
                    if (serverSocket.h(streamNum) == -1) {
                        Logger2.e(TAG, "startCreateNativeSocket listenRes fail, to reject");
                        serverHandler.obtainMessage(EVENT_SERVER_ERROR, -2100, 0).sendToTarget();
                        callback.onReject();
                        return;
                    }
                    // acceptPort precedes waitForUsb and the accept step, so the USB outcome is
                    // settled before the native server is started with usbPorts.
                    callback.acceptPort(port);
                    waitForUsb();
                    serverSocket.a(8000);
                    int[] serverFd = serverSocket.f();
                    // Exactly streamNum descriptors are required, for example two with the default
                    // streamNum; a null array or any other count is an accept failure.
                    if (serverFd == null || serverFd.length != streamNum) {
                        Logger2.e(TAG, "startCreateNativeSocket accept fail");
                        serverHandler.obtainMessage(EVENT_SERVER_ERROR, -2001, 0).sendToTarget();
                        return;
                    }
                    // EVENT_START_DFTP is handled only after this runnable returns, so
                    // setRunning(true) takes effect before the native start begins.
                    serverHandler.obtainMessage(EVENT_START_DFTP).sendToTarget();
                    setRunning(true);
                } catch (Exception e) {
                    Logger2.e(TAG, "startCreateNativeSocket fail");
                    serverHandler.obtainMessage(EVENT_SERVER_ERROR, -2001, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Refuses to start once a stop is requested and posts EVENT_SERVER_ERROR instead. Otherwise it
     * posts native creation, which passes usbPorts, the accepted socket descriptors, the state
     * callback and the root dirs to the native server. Any failure posts EVENT_ON_START_FAILED,
     * which runs the normal stop path.
     */
    public final void startDftpServer(final ArrayList rootDirs, final DftpStateCallback callback) {
        Logger2.e(TAG, "startDftpServer");
        if (stopFlag.get()) {
            Logger2.e(TAG, "start dftp force stopped");
            serverHandler.sendDelayedMessage(EVENT_SERVER_ERROR, 1);
            return;
        }
        serverHandler.removeMessages(EVENT_PRIVILEGE_GRANTED);
        serverHandler.post(new Runnable() {
            @Override
            public void run() {
                dftpServer = new DftpNativeServer();
                if (dftpServer.a(100) != 0 && serverSocket != null) {
                    serverHandler.sendEmptyMessageDelayed(EVENT_EXPIRE, 2000);
                    if (!dftpServer.c(usbPorts, serverSocket.f(), callback, rootDirs)) {
                        Logger2.e(TAG, "startDftp fail");
                        serverHandler.sendEmptyMessage(EVENT_ON_START_FAILED);
                    }
                } else {
                    Logger2.e(TAG, "mServerSocketHandler:createDftp == 0 or mSocketServer == null");
                    serverHandler.sendEmptyMessage(EVENT_ON_START_FAILED);
                }
            }
        });
    }

    public final void startUsbServer(SocketRequestCallback callback) {
        Logger2.i(TAG, "startUsbServer");
        // Queued first so that channel is stored on the handler thread before any reply to the
        // authorization can post EVENT_GOT_USB_RANDOM, which reads it.
        serverHandler.sendDelayedMessage(EVENT_START_SERVER, callback);
        if (!isUsbEnabled()) {
            setUsbStarted(false);
        }
        //转发usb配置
        usbAuthRequest = new IntPair();
        usbAuthRequest.setSecondary(DftpUtils.createSecureRandom().nextInt());
        usbAuthRequest.setPrimary(getUsbMode());
        // A failed transfer clears started, so a later startServer call is accepted again.
        if (!channelHatch.transferUsbAuthorization(usbAuthRequest.getSecondary(), usbAuthRequest.getPrimary())) {
            Logger2.e(TAG, "ChannelHatch.transferUsbAuthorization ret false");
            setStarted(false);
        }
    }

    /**
     * The stop always runs on the handler thread, through EVENT_RELEASE and stopServerInternal.
     */
    public void stopServerAsync() {
        if (serverHandler == null) {
            Logger2.e(TAG, "server stop mHandler null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = EVENT_RELEASE;
        serverHandler.sendMessage(msg);
    }

    /**
     * Acts only while started, so repeated stops do nothing.
     */
    public final void stopServerInternal() {
        if (started) {
            if (channelHatch != null) {
                channelHatch.close();
                channelHatch.clearServerListener(channelCallback);
            }
            // running is cleared before stopRequested is set, because setRunning ignores changes
            // once a stop is requested.
            setRunning(false);
            setStarted(false);
            setStopRequested(true);
            // stop native dftp server
            if (dftpServer != null) {
                dftpServer.d();
                // onStopped in the state callback cancels this timer; if the timer fires first,
                // the socket is closed anyway.
                serverHandler.sendEmptyMessageDelayed(EVENT_STOP_TIME_OUT, 3L * 1000);
            } else {
                Logger2.e(TAG, "mDftpServer is null");
            }
            Logger2.i(TAG, "stop dftp server successfully");
        }
    }

    /**
     * Rejects a null or empty list and any null or empty entry, since TextUtils.isEmpty treats
     * both as empty.
     */
    public final boolean isValidRootDirs(ArrayList<String> rootDirs) {
        if (rootDirs == null || rootDirs.size() == 0) {
            Logger2.e(TAG, "rootDirs param is empty");
            return false;
        }
        for (String rootDir : rootDirs) {
            if (TextUtils.isEmpty(rootDir)) {
                Logger2.e(TAG, "rootDir is empty");
                return false;
            }
        }
        return true;
    }

    /**
     * Spins on the calling thread without sleeping until usbStarted or usbError is set. After
     * CHECK_USB_TIME (10 s) it resets the USB state, so the native server then starts with all
     * port slots at -1.
     */
    public final void waitForUsb() {
        long startTime = System.currentTimeMillis();
        Logger2.i(TAG, "waiting for usb time:" + startTime);
        while (!usbStarted && !usbError) {
            long endTime = System.currentTimeMillis();
            if ((endTime - startTime) > CHECK_USB_TIME) {
                resetUsbState();
                break;
            }
            Logger2.i(TAG, "waiting for usb");
        }
        Logger2.i(TAG, "mIsUsbStarted:" + usbStarted + " mIsUsbError:" + usbError);
    }

    /**
     * The hatch calls onBind with the request to serve, which starts the USB exchange in
     * startUsbServer.
     */
    public class ChannelCallback implements ChannelListener {
        @Override
        public void onBind(SocketRequestCallback callback) {
            startUsbServer(callback);
        }
    }

    public class ServerHandler extends Handler {
        public ServerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Queues code with obj as payload and zero delay, so the message is handled after messages
         * already due.
         */
        public void sendDelayedMessage(int code, Object obj) {
            Message message = Message.obtain();
            message.what = code;
            message.obj = obj;
            sendMessageDelayed(message, 0);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_CPU_AFFINITY: {
                    setCpuAffinity();
                    break;
                }
                case EVENT_START_DFTP: {
                    startDftpServer(serverRootDirs, stateCallback);
                    break;
                }
                // obj is a byte[] only when the UsbChannel delivered data; otherwise verification
                // is skipped and the socket is created with usbPorts as they stand.
                case EVENT_GOT_USB_RANDOM: {
                    if (msg.obj instanceof byte[]) {
                        verifyUsbRandom(msg.obj);
                    }
                    createNativeSocket(channel, streamNum);
                    break;
                }
                case EVENT_START_SERVER: {
                    channel = (SocketRequestCallback) msg.obj;
                    break;
                }
                case EVENT_INIT_USB: {
                    initUsb();
                    break;
                }
                // A failed native start uses the same stop path as an explicit stop.
                case EVENT_ON_START_FAILED:
                case EVENT_RELEASE: {
                    stopServerInternal();
                    break;
                }
                case EVENT_CLOSE_SERVER_SOCKET:
                case EVENT_STOP_TIME_OUT: {
                    closeServerSocket(msg.what == EVENT_STOP_TIME_OUT);
                    break;
                }
                // Without a socket there is nothing to close, so only the USB channel and the
                // thread are released.
                case EVENT_SERVER_ERROR:
                    if (serverSocket != null) {
                        closeServerSocket(false);
                    } else {
                        releaseResources();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
