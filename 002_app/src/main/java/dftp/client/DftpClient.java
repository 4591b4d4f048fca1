/*
 * Drives the client side of a file-transfer session: it asks channelHatch for a socket, negotiates
 * an optional USB path with the peer, connects a NativeClientSocket and then starts a
 * DftpNativeClient that sends files. Most work runs on the handler's monitor thread as numbered
 * messages, so public calls such as sendFile, sendSmallFiles and stopClient only post a message. A
 * background thread does the socket connect and spins in waitForUsb until the USB exchange
 * succeeds, fails or times out, and then the streamPorts that the exchange wrote are handed to the
 * native client. Stopping calls into the native client and waits for its onStopped callback, or
 * for a 2 s fallback, before closing the socket and quitting the monitor thread.
 */
package dftp.client;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.dftpsdk.dftp.v2.adapter.DftpNativeClient;
import com.huawei.dftpsdk.dftp.v2.adapter.DftpStateCallback;
import com.huawei.dftpsdk.dftp.v2.socket.NativeClientSocket;

import app.alrario.DftpClientFile;
import channel.hatch.ChannelHatch;
import channel.hatch.ChannelHatchListener;
import app.log.Logger2;
import data.channel.DataCallback;
import data.channel.IntPair;
import data.channel.UsbChannel;
import dftp.client.DftpStateListener;
import usbauth.UsbAuthListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class DftpClient {

    /**
     * Static, so every DftpClient instance locks the same object; the send methods re-check
     * nativeClient under it, and createNativeSocketAsync holds it around its creating-thread
     * check.
     */
    public static final Object syncLock = new Object();
    public final ChannelHatch channelHatch;
    public ExecutorService watermark;

    public DftpNativeClient nativeClient;
    public boolean isRunning = false;
    public boolean isStarted = false;
    public boolean isStopped = false;
    /**
     * Set true by the creating thread once that thread runs; later createNativeSocketAsync calls
     * that see it return without starting another thread. It is volatile so the check on the
     * caller's thread sees the write made by the creating thread.
     */
    public volatile boolean nativeSocketCreating = false;
    public NativeClientSocket clientSocket = null;
    public DftpStateCallback stateCallback = null;
    /**
     * Once true, file sends, socket creation and the native client start all return early;
     * setStopped is the only place in this class that sets it, and nothing here clears it.
     */
    public AtomicBoolean stopSend = new AtomicBoolean(false);

    /**
     * Holds the USB channel's file descriptor, its inbound endpoint address and its outbound
     * endpoint address, in that order; -1 in all three means no USB path, and the array is passed
     * as is to the native client start.
     */
    public int[] streamPorts = {-1, -1, -1};

    /**
     * 生成随机数辅助usb通道
     */
    public UsbChannel usbHelper;
    /**
     * 本端usb参数
     */
    public IntPair usbConfig;
    /**
     * 对端usb参数
     */
    public IntPair peerUsbConfig;
    /**
     * 是否协商usb成功，需要同步
     */
    public boolean usbStarted;

    /**
     * Set when negotiation fails, the USB channel closes, the random check does not match or the
     * wait times out; together with usbStarted it ends the loop in waitForUsb.
     */
    public boolean usbError;
    public final HandlerThread monitorThread;
    public final ClientHandler handler;

    /**
     * dftp状态回调给用户
     */
    public DftpStateListener stateListener = null;

    /**
     * Stream count passed to the socket connect; it stays 2 unless startClientWithStreams stores
     * another value before starting.
     */
    public int streamNum = 2;

    public DftpClient(ChannelHatch channelHatch) {
        Logger2.info("DftpClientVersion2", "DftpClient entered " + channelHatch.getTag());
        this.channelHatch = channelHatch;
        // The HandlerThread is started here so its looper exists before ClientHandler is built;
        // every message below is handled on this one thread until releaseResources quits it.
        monitorThread = new HandlerThread("DftpMonitor");
        monitorThread.start();
        handler = new ClientHandler(monitorThread.getLooper());
    }

    /**
     * Callback for channelHatch.createSocket: a failure code is only logged, while an accepted
     * server address moves straight on to the native socket connect.
     */
    public ChannelHatchListener socketCallback = new ChannelHatchListener() {
        @Override
        public void onResult(int errCode) {
            Logger2.error("DftpClientVersion2", "onCreateFail() errCode = " + errCode);
        }

        @Override
        public void onAccepted(String serverIp, int port) {
            createNativeSocketAsync(serverIp, port);
        }
    };

    /**
     * Receives the peer's USB status and random number. If the peer reports 1 and the local
     * property also enables USB clone, message 302 sets up the USB channel. Otherwise the result
     * is recorded as failed, which lets waitForUsb stop, and 303 is posted with no payload, which
     * case 303 ignores.
     */
    public UsbAuthListener peerUsbCallback = new UsbAuthListener() {
        @Override
        public void onPeerUsbConfig(int status, int random) {
            Logger2.info("DftpClientVersion2",
                    "already get peer usb configuration. mPeerUsbEnable:" + status);
            peerUsbConfig = new IntPair();
            peerUsbConfig.setPrimary(status);
            peerUsbConfig.setSecondary(random);
            // 可克隆，且对端支持克隆
            if (status == 1 && checkUsbCloneEnabled()) {
                handler.sendEmptyMessage(302);
            } else {
                setUsbResult(false);
                handler.sendEmptyMessage(303);
            }
        }
    };

    /**
     * Runs on the monitor thread's looper, so the cases below and the sends they trigger run one
     * at a time in message order.
     */
    public class ClientHandler extends Handler {

        public ClientHandler(Looper looper) {
            super(looper);
        }

        /**
         * obj1 and obj2 go into arg1 and arg2; the failure posts use this to carry an error code
         * such as -2001 or -2100 together with 1, and case 24 only logs them.
         */
        public final void sendObtainedMessage(final int message, final int obj1, final int obj2) {
            this.obtainMessage(message, obj1, obj2).sendToTarget();
        }

        public final void sendMessageNow(final int message, final Object obj) {
            sendDelayedMessage(message, 0, 0, obj, 0);
        }

        public final void sendDelayedMessage(final int message, final int arg1, final int arg2,
                final Object obj, final long delayTime) {
            Message msg = Message.obtain();
            msg.what = message;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            sendMessageDelayed(msg, delayTime);
        }

        /**
         * Drops the file without notice if sending has stopped or the native client does not exist
         * yet, for example when sendFile runs before message 53 has created it. Otherwise the
         * path, name and size go to the native client while the shared lock is held.
         */
        public final void sendFileMessage(final DftpClientFile clientFile) {
            if (stopSend.get()) {
                return;
            }
            if (nativeClient == null) {
                return;
            }
            synchronized (getSyncLock()) {
                if (nativeClient == null) {
                    Logger2.info("DftpClientVersion2", "send file stopped, for mDftpClient == null");
                    return;
                }
                nativeClient.b(clientFile.getPath(), clientFile.getFileName(), clientFile.getFileSize());
            }
        }

        /**
         * Uses the same guards as sendFileMessage; the batch's copied list and target path go to
         * the native client, and the debug line only reports that the call returned, not any
         * result.
         */
        public final void sendSmallFileBatch(SmallFileBatch batch) {
            if (stopSend.get()) {
                return;
            }
            if (nativeClient == null) {
                return;
            }
            synchronized (getSyncLock()) {
                if (nativeClient == null) {
                    Logger2.info("DftpClientVersion2",
                            "send little file stopped, for mDftpClient == null");
                    return;
                }
                nativeClient.c(batch.files, batch.targetPath);
            }
            Logger2.debug("DftpClientVersion2", "dftp schedule Send little files to tar success");
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes drive the state machine: 53 after a successful connect, 24 for connect
            // failures, 55 when the connect timeout fires, 59 and 204 to stop, 205 and 206 to
            // close the socket after a stop, 301 to 303 for USB negotiation, 201 and 207 for
            // sends, and 208 for CPU affinity.
            switch (msg.what) {
                case 53:
                    startNativeClient(stateCallback);
                    break;

                case 24:
                    Logger2.error("DftpClientVersion2", "connect failed");
                    break;

                // Only reached if the 10 s connect timeout fires before the creating thread
                // removes it; releasing quits this thread, so no later message on this handler is
                // handled.
                case 55:
                    Logger2.debug("DftpClientVersion2", "connect native socket timeout");
                    releaseResources();
                    break;

                case 201:
                    sendFileMessage((DftpClientFile) msg.obj);
                    break;

                case 59:
                case 204:
                    stopClientInternal();
                    break;

                // 206 is the 2 s fallback posted by stopClientInternal and marks the close as a
                // timeout; 205 comes from the native onStopped callback, which first removes any
                // pending 206.
                case 205:
                case 206:
                    closeClientSocket(msg.what == 206);
                    break;

                case 302:
                    initUsbClient();
                    break;

                case 301:
                    startUsbClient();
                    break;

                // The payload is the data received on the USB channel, and its first four bytes,
                // read big-endian, must equal the random number the peer sent over the hatch. A
                // match stores the channel's descriptor and endpoints in streamPorts and marks USB
                // as started; a mismatch or a missing usbHelper marks USB as failed. A 303 without
                // a byte array changes nothing.
                case 303:
                    if (msg.obj instanceof byte[]) {
                        int peerConfig = readIntBytes((byte[]) msg.obj);
                        if (peerConfig == peerUsbConfig.getSecondary() && usbHelper != null) {
                            streamPorts[0] = usbHelper.getFileDescriptor();
                            streamPorts[1] = usbHelper.getInEndpointAddress();
                            streamPorts[2] = usbHelper.getOutEndpointAddress();
                            setUsbResult(true);
                        } else {
                            Logger2.error("DftpClientVersion2",
                                    " do not receive the random num by p2p or usb check is error ");
                            usbError = true;
                        }
                    }
                    break;

                case 207:
                    sendSmallFileBatch((SmallFileBatch) msg.obj);
                    break;

                case 208:
                    applyCpuAffinity();
                    break;

                default:
            }
        }
    }

    /**
     * 记录usb协商结果，失败时同时标记usb错误
     *
     * @param bRes 是否成功
     */
    public final void setUsbResult(boolean bRes) {
        usbStarted = bRes;
        if (!bRes) {
            usbError = true;
        }
    }

    /**
     * Picks a fresh random number for this side; startUsbClient sends it to the peer through
     * channelHatch, and the USB channel uses it as its send value. Primary is set to 1 only when
     * the USB clone property is on; otherwise USB is marked failed at once.
     */
    public final void initUsbParam() {
        usbConfig = new IntPair();
        usbConfig.setSecondary(DftpUtils.createSecureRandom().nextInt());
        if (isUsbCloneEnabled()) {
            usbConfig.setPrimary(1);
        } else {
            setUsbResult(false);
        }
    }

    /**
     * 启动client并设置监听回调
     *
     * @param listener listener 回调入参
     */
    public void startClient(DftpStateListener listener) {
        // A null listener is rejected before any state changes. A second start is only logged;
        // isStarted guards it and is set false again if createSocket or the USB authorization
        // transfer returns false, or when stopClientInternal runs.
        if (listener == null) {
            Logger2.error("DftpClientVersion2", "start dftp failed because listener is null");
            return;
        }
        if (!isStarted) {
            Logger2.info("DftpClientVersion2", "client start, stream num is " + streamNum);
            boolean createRet = channelHatch.createSocket(socketCallback);
            if (!createRet) {
                Logger2.error("DftpClientVersion2", "ChannelHatch createSocketClient return false");
                setStarted(false);
                return;
            }
            // The listener is bound here, before the USB callback is registered; message 53 later
            // reads stateCallback from the field.
            bindStateListener(listener);
            setStarted(true);
            registerPeerUsbCallback();
        } else {
            Logger2.error("DftpClientVersion2", "client start again when client has already started");
        }
    }

    /**
     * 外部手动设置流个数
     *
     * @param listener listener
     * @param streamNum streamNum
     */
    public void startClientWithStreams(DftpStateListener listener, int streamNum) {
        // The count is stored even when startClient then rejects the call, because it is written
        // first.
        this.streamNum = streamNum;
        startClient(listener);
    }

    /**
     * The listener is set before 301 is posted, so it is in place before startUsbClient sends this
     * side's USB parameters.
     */
    public final void registerPeerUsbCallback() {
        channelHatch.setUsbStatusListener(peerUsbCallback);
        handler.sendEmptyMessage(301);
    }

    /**
     * Creates the USB channel with this side's random number as its send value. Data received on
     * it goes to message 303 for the random check, and a close marks USB as failed and posts an
     * empty 303; waitForUsb sees the failure through usbError.
     */
    public final void initUsbClient() {
        if (!isUsbCloneEnabled()) {
            return;
        }
        Logger2.info("DftpClientVersion2", "init usb");
        usbHelper = new UsbChannel();
        usbHelper.setSendValue(usbConfig.getSecondary());
        usbHelper.init(new DataCallback() {
            @Override
            public void onData(byte[] data) {
                Logger2.error("DftpClientVersion2", "usb onRandomReceived");
                handler.sendMessageNow(303, data);
            }

            @Override
            public void onClose() {
                Logger2.error("DftpClientVersion2", "usb onInitFailed");
                usbError = true;
                handler.sendEmptyMessage(303);
            }
        });
        Logger2.info("DftpClientVersion2", "usb initials out");
    }

    /**
     * Runs on the monitor thread for message 301. The random (secondary) and status (primary) are
     * passed to channelHatch; if that returns false the client is marked not started, and the USB
     * flags are left as they are.
     */
    public final void startUsbClient() {
        Logger2.info("DftpClientVersion2", "startUsbClient usb");
        initUsbParam();
        boolean authRet = channelHatch.transferUsbAuthorization(usbConfig.getSecondary(), usbConfig.getPrimary());
        if (authRet == false) {
            setStarted(false);
        }
    }

    /**
     * Holds one batch for message 207; the constructor copies the list, so later changes the
     * caller makes to its own list do not reach the queued batch.
     */
    public static class SmallFileBatch {
        public List<String> files;
        public String targetPath;

        public SmallFileBatch(List<String> files, String targetPath) {
            this.files = new ArrayList<>(files);
            this.targetPath = targetPath;
        }
    }

    /**
     * 在新线程中创建native socket并连接服务端
     *
     * @param serverIP 服务端地址
     * @param port 端口
     */
    public final void createNativeSocketAsync(String serverIP, int port) {
        // Called from onAccepted. The connect work runs on a new thread because waitForUsb spins
        // and the connect call blocks; results come back as messages, 24 on any failure and 53 on
        // success. A null serverIP is checked only inside the thread, after nativeSocketCreating
        // has already been set.
        Logger2.info("DftpClientVersion2", " ready to startCreateNativeSocket");
        if (stopSend.get()) {
            Logger2.info("DftpClientVersion2", "startCreateNativeSocket stopped for mIsStopSend");
            return;
        }
        synchronized (syncLock) {
            if (nativeSocketCreating) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    nativeSocketCreating = true;
                    if (serverIP == null) {
                        Logger2.error("DftpClientVersion2", "serverIp is null");
                        handler.sendObtainedMessage(24, -2001, 1);
                        return;
                    }
                    Logger2.info("DftpClientVersion2", " client new NativeClientSocket: ");
                    clientSocket = new NativeClientSocket();
                    boolean socketCreate = clientSocket.e();
                    // Checking stopSend after creation keeps a client that was stopped while the
                    // socket was being built from going on to wait and connect.
                    if (!socketCreate || stopSend.get()) {
                        Logger2.error("DftpClientVersion2", "create socket failed");
                        handler.sendObtainedMessage(24, -2100, 1);
                        return;
                    }
                    // The USB outcome must be settled before connecting, because streamPorts is
                    // read when message 53 starts the native client.
                    waitForUsb();
                    // This 10 s timeout spans the connect call. If it fires
                    // first, the handler releases resources and quits the monitor thread.
                    handler.sendEmptyMessageDelayed(55, 10000L);
                    Logger2.debug("DftpClientVersion2", "stream num " + streamNum);
                    clientSocket.b(serverIP, port, streamNum, 10000);
                    // Removing 55 right after the connect call returns means the timeout only acts
                    // while that call is still running.
                    handler.removeMessages(55);
                    boolean connect = clientSocket.f();
                    if (!connect) {
                        Logger2.error("DftpClientVersion2", "connect failed");
                        handler.sendObtainedMessage(24, -2100, 1);
                    } else {
                        Logger2.info("DftpClientVersion2", "connect succ");
                        handler.sendEmptyMessage(53);
                    }
                }
            }).start();
        }
    }

    /**
     * Loops without sleeping until the monitor thread sets usbStarted or usbError, logging on each
     * pass. After more than 10000 ms it calls resetStreamPorts, which marks USB as failed and puts
     * -1 in all three ports, so the connect goes on without USB; a wait started at t and still
     * unresolved at t+10001 ms ends this way.
     */
    public final void waitForUsb() {
        long time = System.currentTimeMillis();

        // 等待usb协商结果，超过10秒则放弃usb
        while (!usbStarted && !usbError) {
            long dur = System.currentTimeMillis() - time;
            if (dur > 10000L) {
                resetStreamPorts();
                break;
            }
            Logger2.info("DftpClientVersion2", "waiting for usb");
        }
        Logger2.info("DftpClientVersion2", "mIsUsbStarted:" + usbStarted + " mIsUsbError:" + usbError);
    }

    /**
     * setUsbResult(false) also sets usbError, and the three -1 values put streamPorts back to the
     * no-USB value it started with.
     */
    public final void resetStreamPorts() {
        setUsbResult(false);
        streamPorts[0] = -1;
        streamPorts[1] = -1;
        streamPorts[2] = -1;
    }

    /**
     * Refuses to start once sending has stopped and reports that as a 24 failure. The rest is
     * posted back onto the same handler, so it runs after any messages already queued.
     */
    public final void startNativeClient(final DftpStateCallback stateCallback) {
        if (stopSend.get()) {
            Logger2.debug("DftpClientVersion2", "dftp has stopped send");
            handler.sendObtainedMessage(24, -2100, 1);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                nativeClient = new DftpNativeClient();
                long newNativeClient = nativeClient.a(100);
                // A zero result from the native creation call or a missing socket both go to
                // message 59, which stops the client.
                if (newNativeClient == 0 || clientSocket == null) {
                    handler.sendEmptyMessage(59);
                    return;
                }
                handler.sendEmptyMessageDelayed(67, 2000L);
                boolean startDftp = nativeClient.e(
                        streamPorts, clientSocket.d(), stateCallback);
                // A failed start counts as an error only while sending is still active. If
                // stopSend is already set, the code falls through to setRunning(true), and
                // setRunning ignores that because setStopped set isStopped at the same time.
                if (!startDftp && !stopSend.get()) {
                    handler.removeMessages(67);
                    Logger2.error("DftpClientVersion2", "startDftp failed");
                    handler.sendEmptyMessage(59);
                    return;
                }
                setRunning(true);
            }
        });
    }

    /**
     * Once isStopped is set, running can no longer change, so a late start or stop cannot flip the
     * state after the client has stopped.
     */
    public final void setRunning(boolean newRunning) {
        if (!isStopped) {
            Logger2.info("DftpClientVersion2", "setRunning running = " + newRunning);
            isRunning = newRunning;
        }
    }

    /**
     * Runs for 205 or 206. After the two socket calls, releaseResources destroys the USB channel
     * and quits the monitor thread. Only the timeout path (206) reports onStopped(101) to the
     * listener, because the native onStopped callback that posts 205 also calls the listener
     * itself.
     */
    public final void closeClientSocket(boolean isTimeOut) {
        if (clientSocket == null) {
            Logger2.error("DftpClientVersion2", "mClientSocket is null, isTimeOut=" + isTimeOut);
            return;
        }
        clientSocket.a();
        Logger2.info("DftpClientVersion2", "close dftp native client socket successfully");
        clientSocket.c();
        Logger2.info("DftpClientVersion2",
                "destroyJni successfully. isRunning: " + isClientRunning());

        releaseResources();
        if (isTimeOut) {
            Logger2.error("DftpClientVersion2", "dftp stop time out");
            if (stateListener != null) {
                stateListener.onStopped(101, "dftp stop time out");
            } else {
                Logger2.error("DftpClientVersion2", "mDftpClientStateListener is null");
            }
        }
    }

    /**
     * 是否开启usb克隆
     *
     * @return result
     */
    public static boolean isUsbCloneEnabled() {
        // True only when the system property reads exactly "true"; any other value disables USB
        // clone.
        final String systemProperty = "persist.apk.phoneclone.usb_prop";
        final String systemPropertyStatus = "true";
        String result = DftpUtils.getSystemProperty(systemProperty);
        return systemPropertyStatus.equals(result);
    }

    public static boolean checkUsbCloneEnabled() {
        return isUsbCloneEnabled();
    }

    /**
     * 获取同步锁
     *
     * @return result
     */
    public static Object getSyncLock() {
        return syncLock;
    }

    /**
     * Reads the first four bytes as a big-endian int and masks each to 0..255 before shifting, so
     * {0x00, 0x00, 0x01, 0x02} gives 1*256 + 2 = 258. Bytes after the fourth are ignored, and an
     * array shorter than four throws ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] bytes) {
        int intValue = 0;
        for (int index = 0; index < 4; index++) {
            intValue = (intValue << 8) | (bytes[index] & 0xFF);
        }
        return intValue;
    }

    public static int readIntBytes(byte[] bytes) {
        return bytesToInt(bytes);
    }

    public boolean isClientRunning() {
        return isRunning;
    }

    /**
     * 向对端发送单个文件
     *
     * @param srcFile file
     */
    public void sendFile(String srcFile, String path, int filePath, int totalSize) {
        if (handler == null) {
            Logger2.error("DftpClientVersion2", "sendFile sendMessage mHandler null");
            return;
        }
        // The file is wrapped and queued as message 201; the send happens later on the monitor
        // thread and reports nothing back to the caller, and it is dropped there if the native
        // client is not ready.
        DftpClientFile clientFile = new DftpClientFile(srcFile, path, filePath, totalSize);
        handler.sendMessageNow(201, clientFile);
    }

    /**
     * 批量发送小文件
     *
     * @param files 文件
     * @param targetPath 目标
     */
    public void sendSmallFiles(List<String> files, String targetPath) {
        if (handler == null) {
            Logger2.error("DftpClientVersion2", "sendFile sendMessage mHandler null");
            return;
        }
        // A null or empty list and a null target are rejected here, before any batch is built and
        // queued as 207.
        if (files == null || files.size() == 0 || targetPath == null) {
            Logger2.error("DftpClientVersion2", "illegal arguments");
            return;
        }
        SmallFileBatch batch = new SmallFileBatch(files, targetPath);
        handler.sendMessageNow(207, batch);
    }

    /**
     * 停止client
     */
    public void stopClient() {
        Logger2.info("DftpClientVersion2", "ready to stop Client");
        if (handler == null) {
            Logger2.error("DftpClientVersion2", "client stop mHandler null");
            return;
        }
        // Queues 204 instead of stopping directly, so the stop runs on the monitor thread after
        // any sends already queued.
        Message msg = Message.obtain();
        msg.what = 204;
        handler.sendMessage(msg);
    }

    /**
     * 通知处理线程设置CPU亲和性
     */
    public void stopServer() {
        if (handler == null) {
            Logger2.error("DftpClientVersion2", "server stop mHandler null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = 208;
        handler.sendMessage(msg);
    }

    public final void setStarted(boolean started) {
        isStarted = started;
    }

    public final void setStopped(boolean stopped) {
        isStopped = stopped;
        // stopSend is set to true whatever the argument is, so any call to setStopped blocks
        // further sends.
        stopSend.set(true);
    }

    /**
     * Locks on the executor itself while shutting it down; a null executor is only logged.
     */
    public final void shutdownWatermark() {
        if (watermark == null) {
            Logger2.error("DftpClientVersion2", "this.mWatermark is null");
            return;
        }
        synchronized (watermark) {
            watermark.shutdown();
        }
    }

    public final void stopClientInternal() {
        // Does nothing unless the client is started, so repeated 59 or 204 messages stop it only
        // once. setRunning(false) must come before setStopped, because setRunning is ignored
        // afterwards. The 206 posted 2 s later closes the socket as a timeout unless onStopped
        // removes it first; without a native client no close is scheduled.
        if (!isStarted) {
            return;
        }
        Logger2.info("DftpClientVersion2", "client stop");
        if (channelHatch != null) {
            channelHatch.close();
        }
        shutdownWatermark();
        setRunning(false);
        setStarted(false);
        setStopped(true);
        if (nativeClient != null) {
            nativeClient.f();
            handler.sendEmptyMessageDelayed(206, 2000L);
        }
    }

    public final void applyCpuAffinity() {
        // Needs the native client that message 53 creates; a missing client or a missing parameter
        // from DftpUtils is only logged. The native call's int result is logged and not checked.
        if (nativeClient == null) {
            Logger2.error("DftpClientVersion2", "setCpuAffinity Client null");
            return;
        }
        DftpUtils.CpuAffinityParam param = DftpUtils.getCpuAffinityParam();
        if (param == null) {
            Logger2.error("DftpClientVersion2", "cpuAffinityParam null");
            return;
        }
        int result = nativeClient.d(param.getCpus());
        Logger2.debug("DftpClientVersion2", "setCpuAffinityInternal result " + result);
    }

    public final void bindStateListener(DftpStateListener listener) {
        stateListener = listener;
        // Wraps the listener in the native callback type. Most events pass straight through, but
        // onStopped also cancels the pending 206 fallback and queues 205 so the socket closes
        // without the timeout report; tar-path and received-file events are dropped.
        stateCallback = new DftpStateCallback() {
            @Override
            public void onError(int taskId, int errno) {
                listener.onError(taskId, errno);
            }

            @Override
            public void onProgress(long eachReadSize) {
                listener.onProgress(eachReadSize);
            }

            @Override
            public void onStarted(int transport, String ip) {
                listener.onStarted(transport, ip);
            }

            @Override
            public void onStopped(int taskId, String appName) {
                Logger2.info("DftpClientVersion2",
                        "on stopped executed errorCode: " + taskId + " Message: " + appName);
                handler.removeMessages(206);
                handler.sendEmptyMessage(205);
                listener.onStopped(taskId, appName);
            }

            @Override
            public void onRecvTarPath(String tarDir) {
                // 不处理
            }

            @Override
            public void onRecvFile(String relativeFilePath) {
                // 不处理
            }

            @Override
            public void onUploadOneFileProgress(
                    String srcFilePath, String targetFilePath, long uploadSize, long fileSize) {
                listener.onUploadOneFileProgress(srcFilePath, targetFilePath, uploadSize, fileSize);
            }

            @Override
            public void onUploadOneFileStart(String srcFilePath, String targetFilePath) {
                listener.onUploadOneFileStart(srcFilePath, targetFilePath);
            }

            @Override
            public void onUploadOneFileFinished(
                    int errorNo, String fontPath, String fileName, String appData) {
                listener.onUploadOneFileFinished(errorNo, fontPath, fileName, appData);
            }
        };
    }

    public final void releaseResources() {
        // Destroys the USB channel and quits the monitor thread's looper; messages still queued on
        // the handler or sent to it afterwards are not delivered.
        Logger2.debug("DftpClientVersion2", "releaseResource");
        if (usbHelper != null) {
            usbHelper.destroy();
            usbHelper = null;
        }
        if (monitorThread == null) {
            return;
        }
        monitorThread.quit();
    }
}
