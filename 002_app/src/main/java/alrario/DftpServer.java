/*
 * Runs a TCP file-transfer server driven by a ChannelHatch. start2 and stop2 only post messages to
 * a dedicated HandlerThread, whose ServerHandler runs start, stop, exception handling and all
 * received-packet work one message at a time. After start, AcceptCallback opens and binds a server
 * socket on each bind request and accepts the connection on a separate thread. It then starts a
 * session whose callbacks post packets and errors back to the handler, and gives that session to
 * the server context. Message codes: 0 and 1 pass packets to the context, 2 starts, 3 stops, 4
 * handles an exception, 5 marks the session ready.
 */
package alrario;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.net.Packet;
import app.net.Session;
import app.net.SessionCallback;
import app.net.SessionStarter;
import channel.hatch.ChannelHatch;
import channel.hatch.ChannelListener;
import channel.hatch.SocketRequestCallback;
import app.log.Logger2;

import java.io.IOException;
import java.nio.channels.NotYetBoundException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class DftpServer {
    /**
     * Created by startServer and replaced with a fresh one after a session exception, so
     * received-packet handling assumes start has run.
     */
    private DftpServerContext serverContext;

    private final ChannelHatch serverManager;
    private final HandlerThread handlerThread;
    private final ServerHandler handler;

    private ServerSocketChannel serverChannel;
    private SocketChannel socketChannel;

    private String rootDir;
    private DftpServerListener listener;

    private Session topSession;
    /**
     * Callbacks of the current session; frozen when a newer bind replaces it so late events from
     * the old session are dropped.
     */
    private FreezableIoHandler ioHandler;

    /**
     * True until an accept has produced a session, and set back to true when stop stops that
     * session; onBind uses it to decide whether an old session must be shut down.
     */
    private boolean idle;

    private boolean running = false;
    private boolean started = false;
    /**
     * Latched by stopServer; afterwards setRunning no longer changes running, so the server stays
     * reported as not running.
     */
    private boolean stopped = false;

    private AcceptCallback acceptCallback = new AcceptCallback();




    public DftpServer(ChannelHatch serverManager) {
        this.idle = true;
        this.serverManager = serverManager;
        this.handlerThread = new HandlerThread("DftpServerHandler");
        // The thread is started before getLooper, which waits until the thread has prepared its
        // looper, so the handler is bound to a live looper.
        handlerThread.start();
        handler = new ServerHandler(handlerThread.getLooper());
    }

    private void sendExceptionMessage(Throwable data) {
        if(handler == null) {
            Logger2.error("DftpServer", "sendExcetionCaugthMessage mHandler null");
            return;
        }
        // Handled on the handler thread by onExceptionCaught2, which keeps session threads from
        // closing channels or replacing the context themselves.
        handler.postMessage(4, data);
    }

    private void sendTopSessionSuccessMessage(){
        if(handler == null) {
            Logger2.error("DftpServer", "sendTopSessionSucMessage mHandler null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = 5;
        handler.sendMessage(msg);
    }

    /**
     * Applies only to the current session; calls made before any connection is accepted are logged
     * and dropped.
     */
    public void setRateLimit(int limit) {
        if(topSession == null) {
            Logger2.error("DftpServer", "setRateLimit mTopSession null");
            return;
        }
        Logger2.info("DftpServer", "setRateLimit limit = " + limit);

        topSession.setPriority(limit);
    }

    /**
     * stopServer sets running to false before setting stopped, so after a stop the flag stays
     * false for good.
     */
    private void setRunning(boolean running){
        if (!stopped) {
            Logger2.info("DftpServer", "setRunning running = " + running);
            this.running = running;
        }
    }

    private void setStarted(boolean started) {
        this.started = started;
    }

    private void setStopped(boolean stopped) { this.stopped = stopped; }

    /**
     * The root path travels in the message bundle under "rootpath" and the listener in obj;
     * handleStartMessageInstance reads both back on the handler thread.
     */
    public void start2(String rootPath, DftpServerListener listener) {
        if(handler == null) {
            Logger2.error("DftpServer", "start server mHandler null");
            return;
        }
        Bundle data = new Bundle();
        data.putString("rootpath", rootPath);

        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = listener;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Opens no socket itself: it only registers the accept callback and creates the context, and
     * connections start when the hatch calls onBind. On a null root path, notifyError uses the
     * listener field, which has not yet been set from the argument.
     */
    private void startServer(String rootPath, DftpServerListener listener) {
        if(started == false) {
            if (rootPath == null) {
                Logger2.error("DftpServer", "start() rootDir == null");
                setStarted(false);
                notifyError(-1,"rootDir is null");
                return;
            }
            this.listener = listener;
            serverManager.setServerListener(acceptCallback);

            Logger2.info("DftpServer", "rootDir at " + rootPath);
            this.rootDir = rootPath;
            serverContext = new DftpServerContext(rootPath, listener);
            setStarted(true);

        } else {
            Logger2.error("DftpServer", "server start again while server has already started");
        }
    }

    public void stop2() {
        if(handler == null) {
            Logger2.error("DftpServer", "server stop mHandler null");
            return;
        }

        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread: it closes the hatch and unregisters the callback, quits the
     * looper, shuts down the receive pool, then stops the session. Because the looper quits,
     * messages sent afterwards, including a new start2, are not handled, so the instance cannot be
     * started again.
     */
    private void stopServer() {
        if(started == true){
            if (serverManager != null) {
                serverManager.close();
                serverManager.clearServerListener(acceptCallback);
            }
            if(stopServerHandler() == false) {
                Logger2.error("DftpServer", "stopServerHandler false");
                notifyChannelError(11,"channel stop error");
            }

            if(serverContext != null) {
                Logger2.info("DftpServer", "mServerContext close");
                serverContext.shutdownRecvPool();
            }

            if(topSession != null) {
                Logger2.info("DftpServer", "mTopSession stop");
                topSession.stop();
                idle = true;
            }

            setRunning(false);
            setStarted(false);
            setStopped(true);
            Logger2.info("DftpServer", "stop() setRunning = " + isRunning());
        }

    }
    private boolean stopServerHandler() {
        if(handlerThread == null) {
            return true;
        }

        // HandlerThread.quit returns false when the thread has no looper; that case is reported as
        // channel error 11 through onTimeout.
        if(handlerThread.quit()) {
            return true;
        } else {
            Logger2.error("DftpServer", "error when mHandlerThread quit");
            return false;
        }
    }

    private void notifyError(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onResponse(errorCode, errorMessage);
        }
    }

    /**
     * Acts only while running, so errors before the session is ready or after a stop are just
     * logged. It closes both channels and builds a new context from the saved root and listener.
     * The new context has no session until the next accept sets one.
     */
    private void onExceptionCaught2(Throwable e) {
        Logger2.error("DftpServer", "onExceptionCaught(): ,cause: " + e.getMessage());
        if (isRunning()) {
            if (serverContext != null) {
                serverContext.shutdownRecvPool();
            }
            SocketChannelManager.closeChannel("DftpServer", serverChannel);
            SocketChannelManager.closeTcpChannel("DftpServer", socketChannel);

            serverContext = new DftpServerContext(rootDir, listener);
            setRunning(false);
            if(listener != null) {
                listener.onError(20,e.getMessage());
            }
        }
    }

    private class ServerHandler extends Handler {
        private ServerHandler(Looper looper) {
            super(looper);
        }

        /**
         * A delay of 0 makes this the same as sendMessage; every event keeps its arrival order on
         * the handler thread.
         */
        public void postMessage(int type, Object data) {
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = data;
            sendMessageDelayed(msg, 0);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                serverContext.queueRecvData((Packet) msg.obj);
                break;

            case 1:
                serverContext.handleFrame((Packet) msg.obj);
                break;

            case 2:
                handleStartMessageInstance(msg);
                break;

            case 3:
                stopServer();
                break;
            case 4:
                onExceptionCaught2((Throwable)msg.obj);
                break;
            case 5:
                handleTopSessionSuccess();
                break;
            }
        }
    }

    /**
     * Session callbacks arrive on the session's threads. Received and command packets are posted
     * to the handler, while sent and acknowledged packets go straight back to topSession. Once
     * frozen, incoming packets are returned through freeRxBuffer and the other events are dropped.
     */
    private class FreezableIoHandler implements SessionCallback {

        private boolean freezed = false;

        public FreezableIoHandler() {
        }

        @Override
        public void onException(Throwable e, boolean bClose) {
            if(freezed) {
                Logger2.error("DftpServer", "freeze onExceptionCaught()");
                return;
            }
            sendExceptionMessage(e);
        }

        @Override
        public void onClose() {
            if(freezed) {
                Logger2.error("DftpServer", "freeze onClosed()");
                return;
            }
            Logger2.info("DftpServer", "server TopIoHandler closed");
            // Closes both channels and reports code 10 through onTimeout, but leaves running
            // unchanged.
            SocketChannelManager.closeChannel("DftpServer", serverChannel);
            SocketChannelManager.closeTcpChannel("DftpServer", socketChannel);
            notifyChannelError(10,"channel stop success");
        }

        @Override
        public void onReceive(Packet data) {
            if(freezed) {
                Logger2.error("DftpServer", "freeze onReceiveData()");
                freeRxBuffer(data);
                return;
            }
            if(handler == null) {
                Logger2.error("DftpServer", "onReceiveData sendMessage mHandler null");
                freeRxBuffer(data);
                return;
            }
            handler.postMessage(0, data);
        }

        @Override
        public void onCode(int code) {
        }

        /**
         * Gives the packet back through the context's session; with no packet, context or session
         * it is only logged, not returned.
         */
        private void freeRxBuffer(Packet packet) {
            if (packet != null && serverContext != null){
                Session channel = serverContext.getChannel();
                if (channel != null){
                    channel.send(packet);
                    return;
                }
            }
            Logger2.error("DftpServer", "freeRxBuffer ERROR: data="+packet+" mServerContext="+serverContext);

        }

        @Override
        public void onSend(Packet data) {
            if(freezed) {
                Logger2.error("DftpServer", "freeze onReceiveCmd()");
                freeRxBuffer(data);
                return;
            }
            if(handler == null) {
                Logger2.error("DftpServer", "onReceiveCmd sendMessage mHandler null");
                freeRxBuffer(data);
                return;
            }

            handler.postMessage(1, data);
        }

        @Override
        public void onSent(Packet data) {
            if(freezed) {
                Logger2.error("DftpServer", "freeze onWriteCmdDone()");
                return;
            }

            // Returns the packet to whichever session is current in the field, not necessarily the
            // one that raised the event.
            topSession.offer(data);
        }

        @Override
        public void onAck(Packet data) {
            if(freezed) {
                Logger2.error("DftpServer", "freeze onWriteDataDone()");
                return;
            }

            topSession.offer(data);
        }

        public void  freeze() {
            freezed = true;
        }
    }

    private class AcceptCallback implements ChannelListener {

        public AcceptCallback(){}

        @Override
        public void onBind(SocketRequestCallback callback) {
            // Each bind request opens a new server channel and overwrites the field, without
            // closing the previous one here.
            serverChannel = SocketChannelManager.openTcpServerChannel("DftpServer");
            if(serverChannel == null) {
                Logger2.error("DftpServer", "startupTcpServerChannel null;");
                notifyError(-1, "tcp channel startup error");
                callback.onReject();
                return;
            }

            // The old handler is frozen before its session is stopped. Otherwise its onClose would
            // close serverChannel, which already points at the channel just opened, and would post
            // errors for the new connection.
            if(idle == false && ioHandler != null && topSession != null) {
                Logger2.error("DftpServer", "error old session need close");
                ioHandler.freeze();
                topSession.stop();
            }

            // Any value above zero counts as a successful bind, and that same value is passed to
            // callback.acceptPort; zero or less rejects the request.
            int conf = SocketChannelManager.bindTcpChannel("DftpServer", serverChannel, callback.getName());
            if(conf > 0) {
                // Accepting blocks until the peer connects, so it runs on its own thread while
                // this thread confirms the bind through acceptPort.
                new Thread(new Runnable() {
                    @Override
                    public void run()  {
                        try {
                            socketChannel = SocketChannelManager.acceptTcpChannel("DftpServer", serverChannel);
                            SocketChannelManager.tuneTcpBuffers("DftpServer", socketChannel);
                            ioHandler = new FreezableIoHandler();
                            topSession = SessionStarter.start(socketChannel, ioHandler);

                            // Set even when SessionStarter returns null, so a later bind will try
                            // to replace a session that does not exist only if ioHandler and
                            // topSession are also set.
                            idle = false;

                            if(topSession == null) {
                                Logger2.error("DftpServer", "TopAdapter.startup null");
                                notifyError(-1, "topSession create error");
                                return;
                            }

                            // The context uses this session to send replies and to free received
                            // packets; it is the context created at start, or its replacement
                            // after an exception.
                            serverContext.setChannel(topSession);

                            // running is flipped on the handler thread, in order with any packet
                            // messages already queued by the new session.
                            sendTopSessionSuccessMessage();
                        } catch (IOException e) {
                            Logger2.error("DftpServer", "error while accept");
                        } catch (NotYetBoundException e) {
                            Logger2.error("DftpServer", "server socket channel is not yet bound");
                            notifyError(-1, "server socket channel is not yet bound");
                        }
                    }
                }).start();
                boolean succ = callback.acceptPort(conf);
                if(!succ) {
                    Logger2.error("DftpServer", "socket server send accept command error");
                    notifyError(-1, "socket server send accept command error");
                }
            } else {
                Logger2.error("DftpServer", "bindTcpServerChannel error");
                notifyError(-1, "bind tcp server channel error");
                callback.onReject();
            }
        }

    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Success is reported as code 0 through onResponse, the same callback that start and bind
     * errors use with -1.
     */
    private void handleTopSessionSuccess() {
        Logger2.info("DftpServer", "handleTopSessionSuc");
        setRunning(true);
        notifyError(0, "tcp channel create success");
    }

    private void handleStartMessageInstance(Message msg) {
        Bundle data = msg.getData();
        String path = (String)data.get("rootpath");
        Logger2.info("DftpServer", "handleStartDdtpServerMessage rootDir = " + path);
        startServer(path, (DftpServerListener) msg.obj);
    }

    /**
     * Channel events use onTimeout: code 10 when the session closes and code 11 when the handler
     * thread fails to quit.
     */
    private void notifyChannelError(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onTimeout(errorCode, errorMessage);
        }
    }

}
