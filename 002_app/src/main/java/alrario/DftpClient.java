/*
 * Runs the client half of a DFTP transfer by funnelling start, stop, file, exception and
 * session-ready commands through one handler thread, so these state changes happen in order on a
 * single thread. Starting asks the channel factory for a socket. Its listener then opens and
 * connects a TCP channel, wraps it in a session driven by TopIoHandler, and posts a session-ready
 * message that marks the client running and reports code 0. Session events go to the DftpClient2
 * context, exceptions are posted back to the handler thread, and watermark codes go to a
 * single-thread pool that calls the listener. Stopping closes the factory, quits the handler
 * thread, shuts down the pool and session, and freezes the running flag.
 */
package alrario;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.alrario.DftpClientFile;
import app.net.Packet;
import app.net.Session;
import app.net.SessionStarter;
import channel.hatch.ChannelHatch;
import channel.hatch.ChannelHatchListener;
import app.log.Logger2;

import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// client side of a DFTP transfer, driven by a monitor handler thread
public class DftpClient {

    public final ChannelHatch channelFactory;
    public final HandlerThread monitorThread;
    public final MonitorHandler handler;

    /**
     * Created by startClient. Handler cases 101 and 102 and the session callbacks call it
     * directly.
     */
    public DftpClient2 clientContext;
    public Session topSession;
    /**
     * A single-thread executor, so watermark codes reach onStatus in the order onCode queued them.
     * It is also the lock that pairs shutdown with onCode's submit.
     */
    public ExecutorService waterMarkPool;
    public UploadListener callback;
    public SocketChannel channel;
    /**
     * Becomes true only once the session-ready message has been handled. It drops to false on stop
     * or on the first exception handled while running.
     */
    public boolean running = false;
    public boolean started = false;
    /**
     * Set by stopClient, after which setRunning has no effect.
     */
    public boolean frozen = false;

    // channel state observer
    public ChannelHatchListener channelListener = new ChannelHatchListener() {

        @Override
        public void onResult(int errCode) {
            // Reported as a start failure with code -1, whatever errCode the factory gave.
            Logger2.warn("DftpClient", "onCreateFail() errCode = " + errCode);
            notifyStartError(-1, "channel create error");
        }

        @Override
        public void onAccepted(String address, int port) {
            // Each failure below reports -1 through notifyStartError and leaves topSession unset.
            channel = SocketChannelManager.openTcpChannel("DftpClient");
            if (null == channel) {
                Logger2.warn("DftpClient", "startupTcpChannel fail");
                notifyStartError(-1, "tcp channel startup error");
                return;
            }
            // Valid TCP ports are 0 to 65535. For example, 70000 is rejected here before any
            // connect is attempted.
            if (port < 0 || port > 65535) {
                Logger2.warn("DftpClient", "error port " + port);
                notifyStartError(-1, "connect to server error");
                return;
            }
            SocketChannelManager.connectTcpChannel("DftpClient", channel, address, port);
            // Connection is checked separately, so a connect that failed without throwing is still
            // reported as a connect error.
            if (SocketChannelManager.isChannelConnected("DftpClient", channel)) {
                SocketChannelManager.tuneTcpBuffers("DftpClient", channel);
                topSession = SessionStarter.start(channel, new TopIoHandler());
                if (null == topSession) {
                    Logger2.warn("DftpClient", "TopAdapter.startup topSession null");
                    notifyStartError(-1, "topSession create error");
                    return;
                }
                clientContext.setTopSession(topSession);
                // Success is not reported here. It is posted as message 106, so running is set and
                // the listener is told on the monitor thread.
                sendTopSessionSuccess();
            } else {
                Logger2.warn("DftpClient", "can not connect to server socket");
                notifyStartError(-1, "connect to server error");
            }
        }
    };

    /**
     * Starts the monitor thread whose handler runs all client commands.
     */
    public DftpClient(ChannelHatch channelFactory) {
        Logger2.info("DftpClient", "DftpClient entered " + channelFactory.getTag());
        this.channelFactory = channelFactory;
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        monitorThread = new HandlerThread("DftpMonitor");
        monitorThread.start();
        handler = new MonitorHandler(monitorThread.getLooper());
    }

    // once frozen, setRunning no longer changes the running state
    public final void setFrozen(boolean rule) {
        frozen = rule;
    }

    /**
     * Posts the start request to the monitor thread. A client that has
     * already started ignores a second start.
     *
     * @param callback This is a client callback when IO events occurred.
     */
    public void postStart(final UploadListener callback) {
        // send start command to the monitor handler
        if (null == handler) {
            Logger2.warn("DftpClient", "client start mHandler null");
            return;
        }
        // Code 103 makes the handler call startClient on the monitor thread, where the started
        // flag turns a second start into a logged no-op.
        handler.postMessage(103, callback);
    }

    public final void startClient(final UploadListener callback) {
        if (!started) {
            Logger2.info("DftpClient", "client start");
            this.callback = callback;
            // If the factory refuses, started stays false and the listener gets -1 at once, so a
            // later postStart can try again.
            if (!channelFactory.createSocket(channelListener)) {
                Logger2.warn("DftpClient", "start() createSocketClient ret false");
                setStarted(false);
                this.callback.onResponse(-1, "socket client send create command error");
                return;
            }
            clientContext = new DftpClient2(callback);
            // A new pool is made on each start because stopClient shuts the previous one down.
            waterMarkPool = Executors.newSingleThreadExecutor();
            setStarted(true);
        } else {
            Logger2.warn("DftpClient", "client start again when client has alreardy started");
        }
        Logger2.info("DftpClient", "mStart = " + started);
    }

    public final void shutdownWaterMarkPool() {
        if (null == waterMarkPool) {
            Logger2.warn("DftpClient", "this.mWatermark is null");
            return;
        }
        // Holding the pool's lock keeps shutdown from landing between onCode's isShutdown check
        // and its execute. Tasks already queued still run after shutdown.
        synchronized (waterMarkPool) {
            waterMarkPool.shutdown();
        }
    }

    public void postStop() {
        if (null == handler) {
            Logger2.warn("DftpClient", "client stop mHandler null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = 104;
        // Code 104 runs stopClient on the monitor thread after any messages queued before it.
        handler.sendMessage(msg);
    }

    public final void stopClient() {
        if (started) {
            Logger2.info("DftpClient", "client stop");
            if (null != channelFactory) {
                channelFactory.close();
            }
            // stopClient runs on the monitor thread itself, so the current message finishes and
            // then the looper ends. Messages still queued are dropped, and later posts are not
            // delivered.
            if (!quitMonitorThread()) {
                Logger2.warn("DftpClient", "can not stop client handler");
                notifyStopError(11, "channel stop error");
            }
            shutdownWaterMarkPool();
            if (null != clientContext) {
                Logger2.info("DftpClient", "mClientContext stop");
                clientContext.close();
            }
            if (null != topSession) {
                Logger2.info("DftpClient", "mTopSession stop");
                topSession.stop();
            }
            // Must come before setFrozen(true). A frozen client ignores setRunning and would stay
            // marked running.
            setRunning(false);
            setStarted(false);
            setFrozen(true);
        }
    }

    public final boolean quitMonitorThread() {
        if (null == monitorThread) {
            return true;
        }
        // quit returns false when the thread has no looper, for example when it was never started.
        if (monitorThread.quit()) {
            return true;
        } else {
            return false;
        }
    }

    public final void notifyStartError(final int code, final String msg) {
        // Reading the field once into a local keeps the null check and the call on the same
        // listener. onTopSessionCreated also calls this method, to report success with code 0.
        DftpServerListener tmpCallback = callback;
        if (null != tmpCallback) {
            tmpCallback.onResponse(code, msg);
        }
    }

    public void sendFile(final String filePath, final String deviceName, final int count) {
        if (null == handler) {
            Logger2.warn("DftpClient", "sendFile sendMessage mHandler null");
            return;
        }
        // The descriptor is built on the caller's thread. It is queued into clientContext later,
        // on the monitor thread, under code 101.
        DftpClientFile file = new DftpClientFile(filePath, deviceName, count);
        handler.postMessage(101, file);
    }

    public void setRateLimit(final int limit) {
        if (null == topSession) {
            Logger2.warn("DftpClient", "setRateLimit mTopSession null");
            return;
        }
        Logger2.info("DftpClient", "setRateLimit limit = " + limit);
        // Before a session exists, the limit is dropped rather than stored.
        topSession.setPriority(limit);
    }

    public boolean isRunning() {
        return running;
    }

    public final void setRunning(final boolean run) {
        if (!frozen) {
            Logger2.info("DftpClient", "setRunning runnung = " + run);
            running = run;
        }
    }

    public final void setStarted(final boolean start) {
        started = start;
    }

    public final void onTopSessionCreated() {
        Logger2.info("DftpClient", "create topSession success");
        // Running is set before the listener hears code 0, so isRunning is already true when the
        // listener is told of success.
        setRunning(true);
        notifyStartError(0, "tcp channel create success");
    }

    public final void handleException(final Throwable t) {
        Logger2.info("DftpClient", "client catch exception:" + t.toString());
        // The factory is closed on every exception. The listener gets onError code 20 only while
        // running, and running drops to false here, so repeated exceptions are reported once.
        channelFactory.close();
        if (isRunning()) {
            setRunning(false);
            DftpServerListener tmpCallback = callback;
            if (null != tmpCallback) {
                tmpCallback.onError(20, t.getMessage());
            }
        }
    }

    public final void sendExceptionMessage(final Throwable t) {
        if (null == handler) {
            Logger2.warn("DftpClient", "sendExcetionCaugthMessage mHandler null");
        } else {
            // Code 105 moves exception handling from the session callback onto the monitor thread.
            handler.postMessage(105, t);
        }
    }

    public final void notifyStopError(final int code, final String msg) {
        DftpServerListener tmpCallback = callback;
        if (null != tmpCallback) {
            // Stop results go to onTimeout: 10 for a clean channel close, 11 for a failure.
            tmpCallback.onTimeout(code, msg);
        }
    }

    public final void sendTopSessionSuccess() {
        if (null == handler) {
            Logger2.warn("DftpClient", "sendTopSessionSucMessage mHandler null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = 106;
        handler.sendMessage(msg);
    }

    public class MonitorHandler extends Handler {

        public MonitorHandler(Looper loop) {
            super(loop);
        }

        public void postMessage(final int what, final Object obj) {
            // Sends at once, with both int arguments zero.
            postMessageDelayed(what, 0, 0, obj, 0);
        }

        public final void postMessageDelayed(final int what, final int arg, final int arg2, final Object obj, long delay) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg;
            msg.arg2 = arg2;
            msg.obj = obj;
            sendMessageDelayed(msg, delay);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 101 queues a file, 102 deletes one by path, 103 starts, 104 stops, 105 handles an
            // exception, and 106 marks the session ready.
            switch (msg.what) {
                case 101: {
                    clientContext.enqueue((DftpClientFile) msg.obj);

                }
                break;
                case 102: {
                    clientContext.deleteFile((String) msg.obj);
                }
                break;
                case 103: {
                    startClient((UploadListener) msg.obj);
                }
                break;
                case 104: {
                    stopClient();
                }
                break;
                case 105: {
                    handleException((Throwable) msg.obj);
                }
                break;
                case 106: {
                    onTopSessionCreated();
                }
                break;
                default: {
                    Logger2.warn("DftpClient", "Invalid msg, msg.what-> " + msg.what);
                }
                break;
            }
        }
    }

    /**
     * Carries one watermark code into the pool, so callback.onStatus runs on the pool thread
     * rather than the thread that called onCode.
     */
    public class WaterMarkTask implements Runnable {

        public int code;

        // Constructor, will hold watermark
        public WaterMarkTask(int code) {
            this.code = code;
        }

        @Override
        public void run() {
            callback.onStatus(code);
        }
    }

    public class TopIoHandler implements app.net.SessionCallback {

        public TopIoHandler() {
        }

        @Override
        public void onSent(Packet packet) {
            // Once a packet has been sent, its buffer is handed back to clientContext.
            clientContext.freeBuffer(packet);
        }

        @Override
        public void onReceive(Packet packet) {
            Log.d("DftpClient", "client onReceiveData");
        }

        @Override
        public void onSend(Packet packet) {
            // Passes the packet and the current listener to clientContext, which handles the
            // response.
            clientContext.onReceiveResponse(packet, callback);
        }

        @Override
        public void onAck(Packet packet) {
            // Acknowledged packets are passed to clientContext.onDataDone along with the listener.
            clientContext.onDataDone(packet, callback);
        }

        // watermark codes are delivered to the callback on the watermark pool
        @Override
        public void onCode(int code) {
            // Locks on the same object as shutdownWaterMarkPool. After a stop, codes are only
            // logged and never delivered.
            synchronized (waterMarkPool) {
                if (!waterMarkPool.isShutdown()) {
                    WaterMarkTask task = new WaterMarkTask(code);
                    waterMarkPool.execute(task);
                } else {
                    Logger2.info("DftpClient", "mWaterMarkPool aready shutdown");
                }
            }
        }

        @Override
        public void onException(Throwable t, boolean fatalError) {
            sendExceptionMessage(t);
        }

        @Override
        public void onClose() {
            Logger2.info("DftpClient", "client TopIoHandler onClosed()");
            // When the session closes, the TCP channel is closed too, and the listener gets 10 or
            // 11 depending on whether that close succeeded.
            if (SocketChannelManager.closeTcpChannel("DftpClient", channel)) {
                notifyStopError(10, "channel stop success");
            } else {
                notifyStopError(11, "channel stop error");
            }
        }
    }
}
