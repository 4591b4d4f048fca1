/*
 * Runs one line-based UTF-8 TCP session over a connected socket. startSession sets up the socket,
 * starts a sender thread with its own Looper, waits until that thread has published its Handler,
 * reports the connection, then runs the receive loop on the calling thread and joins the sender
 * when the loop ends. Outgoing packets pass through sendPacket into the sender's message queue, so
 * the sender thread handles them one at a time. Packets that need an acknowledgement are resent
 * until the receiver marks currentPacket done. Both threads share currentPacket, socket and
 * disconnectReason. When receiving stops, the sender is marked disconnected and cancelled, which
 * quits its Looper and shuts down the socket output.
 */
package app.command.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.clone.connect.socket.ISocketObserver;
import com.huawei.clone.connect.socket.file.FileSenderManager;

import app.log.Logger2;
import app.util3.IoUtils;
import device.wifi.ConnectDataCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;

public abstract class SocketBase implements Runnable {
    private static final String LOG2_TAG = "SocketBase";
    /**
     * Set by the sender handler just before a packet is written and read by the receive loop to
     * match acknowledgement lines, so both threads use it without a lock.
     */
    public CmdData currentPacket;
    /**
     * Reset to 0 by startSession; the receive loop sets 1 for a timeout, 2 for a connection reset
     * and 3 for an abort; onDisconnected passes on whatever value was set last.
     */
    public int disconnectReason;
    public final ISocketObserver observer;
    public SocketReceiver receiver;
    public SocketSender sender;
    public Socket socket;
    /**
     * When true, an acknowledged packet whose content ends with TCP_HEART_BEAT is reported as a
     * heartbeat rather than as sent data.
     */
    public boolean tcpHeartBeat;

    /**
     * Although it extends Thread, startSession calls run directly, so the receive loop blocks the
     * thread that called startSession.
     */
    public class SocketReceiver extends Thread {
        public volatile boolean cancelled;
        /**
         * Starts at -1 so that a first packet with index 0 is accepted.
         */
        public long lastIndex;

        public SocketReceiver() {
            this.lastIndex = -1;
            super.setName("MyReceiver");
        }

        /**
         * The flag is set before the input is shut down, so the IOException that the blocked
         * readLine then throws leaves disconnectReason unchanged in handleIoError.
         */
        public void cancel() {
            this.cancelled = true;
            Socket socketMain = SocketBase.this.socket;
            Logger2.debugValues(SocketBase.LOG2_TAG, "MyReceiver cancel, mCancelFlag:", Boolean.valueOf(this.cancelled));
            try {
                // shutdownInput is only attempted on a connected socket whose input is still open;
                // in the other cases the socket is only closed.
                if (socketMain == null || !socketMain.isConnected() || socketMain.isInputShutdown()) {
                    Logger2.warn(SocketBase.LOG2_TAG, " cancel fail,socket is null or not connected or is Input shutdown!");
                } else {
                    socketMain.shutdownInput();
                }
            } catch (IOException e) {
                Logger2.errorWithDetail(SocketBase.LOG2_TAG, " cancel,socket.shutdownInput() error:", Logger2.describe(e.getMessage()));
            } finally {
                // Closing the socket here also ends the sender's use of it, whether or not the
                // shutdown succeeded.
                IoUtils.close(socketMain);
            }
        }

        @Override
        public void run() {
            Socket socketMain = SocketBase.this.socket;
            Logger2.info(SocketBase.LOG2_TAG, " receive start");
            if (socketMain == null) {
                Logger2.error(SocketBase.LOG2_TAG, "Socket is null");
                return;
            }
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader;
            try {
                // If the stream cannot be opened, bufferedReader stays null, so the first pass of
                // the loop reads null and treats the session as disconnected.
                inputStreamReader = new InputStreamReader(socketMain.getInputStream(), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
            } catch (IOException e) {
                Logger2.errorWithDetail(SocketBase.LOG2_TAG, "catch IOException:", Logger2.describe(e.getMessage()));
                bufferedReader = null;
            }
            boolean disconnected = false;
            try {
                try {
                    while (true) {
                        String data = bufferedReader != null ? bufferedReader.readLine() : null;
                        Logger2.verbose(SocketBase.LOG2_TAG, "[receiver socketBase] receive data,data:", data);
                        // readLine returns null at end of stream, which means the peer has closed
                        // its side.
                        if (data == null) {
                            Logger2.info(SocketBase.LOG2_TAG, " receive disconnected");
                            disconnected = true;
                            Logger2.info(SocketBase.LOG2_TAG, "Socket has disconnected");
                            break;
                        }
                        // Lines that answer the pending packet are consumed here instead of being dispatched
                        if (SocketBase.this.currentPacket != null && !data.endsWith("}")) {
                            // Only lines that do not end with a closing brace are checked against
                            // the pending packet. setDone(true) here ends the polling in
                            // sendWithRetry on the sender thread. Lines for which isIndexBefore
                            // holds are dropped without being dispatched.
                            if (SocketBase.this.currentPacket.matchesIndex(data)) {
                                SocketBase.this.currentPacket.setDone(true);
                                continue;
                            }
                            if (SocketBase.this.currentPacket.isIndexBefore(data)) {
                                continue;
                            }
                        }
                        dispatchMessage(data);
                    }
                } catch (IOException e2) {
                    // The cancelled flag is passed so that a shutdown started by cancel does not
                    // record a failure reason.
                    handleIoError(e2, this.cancelled);
                    Logger2.errorWithDetail(SocketBase.LOG2_TAG, "catch IOException.", Logger2.describe(e2.getMessage()));
                } catch (Exception e3) {
                    Logger2.errorWithDetail(SocketBase.LOG2_TAG, "catch Exception.", Logger2.describe(e3.getMessage()));
                }
                // Once the receive loop has ended, the connection counts as lost
                disconnected = true;
            } finally {
                // disconnected is true on every path out of the loop, so the sender is always
                // stopped before the streams are closed.
                releaseResource(disconnected);
                closeStreams(inputStreamReader, bufferedReader);
            }
        }

        /**
         * Matches substrings in a fixed order, so a timeout wins over the other cases. For
         * example, a message containing "ECONNRESET" sets 2. A message that matches nothing, or a
         * true argument, leaves the previous value in place.
         */
        public final void handleIoError(IOException exception, boolean disconnected) {
            if (!disconnected) {
                String msg = exception.getMessage();
                if (msg.contains("ETIMEDOUT")) {
                    SocketBase.this.disconnectReason = 1;
                } else if (msg.contains("ECONNRESET") || msg.contains("Connection reset")) {
                    SocketBase.this.disconnectReason = 2;
                } else if (msg.contains("abort")) {
                    SocketBase.this.disconnectReason = 3;
                } else {
                    Logger2.debug(SocketBase.LOG2_TAG, "msg do not need.");
                }
            }
        }

        /**
         * Prefix order matters: a WAITACK line that ends with TCP_HEART_BEAT is taken as a
         * heartbeat, file transfer lines go to FileSenderManager, and any other line goes
         * unchanged to the observer.
         */
        public final void dispatchMessage(String data) throws IOException {
            if (data.startsWith("WAITACK")) {
                if (data.endsWith("TCP_HEART_BEAT")) {
                    handleHeartBeatAck(data);
                } else {
                    handleNeedAckData(data);
                }
            } else if (data.startsWith("NOACK")) {
                handleNoAckData(data);
            } else if (data.startsWith("START_FILE") || data.startsWith("FILE_DATA") || data.startsWith("END_FILE")) {
                FileSenderManager.getInstance().receiveFile(data);
            } else {
                handleUnsupportedData(data);
            }
        }

        /**
         * A line such as "WAITACK12WAITACKpayload" splits into "", "12" and "payload". "12" is
         * echoed back as the acknowledgement and the payload is delivered only if 12 is greater
         * than lastIndex. A resent packet is therefore acknowledged again but not delivered twice.
         * If parsing fails, the raw text is still echoed and index stays 0. A line with fewer than
         * three parts gets no acknowledgement.
         */
        public final void handleNeedAckData(String data) throws IOException {
            Logger2.verbose(SocketBase.LOG2_TAG, "[receiver socketBase] receive NeedAck Data,data:", data);
            String[] split = data.split("WAITACK");
            if (split.length > 2) {
                long index = 0;
                try {
                    index = Long.parseLong(split[1]);
                } catch (NumberFormatException e) {
                    Logger2.errorWithDetail(SocketBase.LOG2_TAG, "onRecvDataNeedAck NumberFormatException:", Logger2.describe(e.getMessage()));
                } catch (Exception e2) {
                    Logger2.error(SocketBase.LOG2_TAG, "onRecvDataNeedAck Exception:");
                }
                // Echo the index back as the acknowledgement
                if (SocketBase.this.sender != null) {
                    SocketBase.this.sender.writeLine(split[1]);
                }
                if (index > this.lastIndex) {
                    if (SocketBase.this.observer != null) {
                        SocketBase.this.observer.onSocketRecvData(split[2]);
                    }
                    this.lastIndex = index;
                    return;
                }
                Logger2.warnValues(SocketBase.LOG2_TAG, "unexpected index = ", index, " last = ", this.lastIndex);
            }
        }

        /**
         * No acknowledgement is sent. A packet is delivered whenever its index differs from
         * lastIndex, so only a repeat of the latest index is dropped. lastIndex is shared with the
         * WAITACK path; for example, lastIndex 5 followed by NOACK index 3 delivers the packet and
         * sets lastIndex to 3.
         */
        public final void handleNoAckData(String data) {
            Logger2.verbose(SocketBase.LOG2_TAG, "[receiver socketBase] receive NoAck Data,data:", data);
            String[] split = data.split("NOACK");
            if (split.length > 2) {
                long index = 0;
                try {
                    index = Long.parseLong(split[1]);
                } catch (NumberFormatException e) {
                    Logger2.errorWithDetail(SocketBase.LOG2_TAG, "onRecvDataNoAck NumberFormatException:", Logger2.describe(e.getMessage()));
                } catch (Exception e2) {
                    Logger2.error(SocketBase.LOG2_TAG, "onRecvDataNoAck Exception.");
                }
                if (index != this.lastIndex) {
                    if (SocketBase.this.observer != null) {
                        SocketBase.this.observer.onSocketRecvData(split[2]);
                    }
                    this.lastIndex = index;
                }
            }
        }

        /**
         * Lines with no known prefix reach the observer as they are, with no index check.
         */
        public final void handleUnsupportedData(String data) {
            Logger2.verbose(SocketBase.LOG2_TAG, "[receiver socketBase] receive UnsupportAck Data,data:", data);
            if (SocketBase.this.observer != null) {
                SocketBase.this.observer.onSocketRecvData(data);
            }
        }

        /**
         * The heartbeat marker is echoed back like any acknowledgement. No index is tracked, so
         * every heartbeat reaches the observer.
         */
        public final void handleHeartBeatAck(String data) throws IOException {
            Logger2.debugValues(SocketBase.LOG2_TAG, "[receiver socketBase] receive NeedAck HeartBeat,data:", data);
            String[] split = data.split("WAITACK");
            if (split.length > 2) {
                if (SocketBase.this.sender != null) {
                    SocketBase.this.sender.writeLine(split[1]);
                }
                if (SocketBase.this.observer != null) {
                    Logger2.info(SocketBase.LOG2_TAG, "Tcp socket heart beat received");
                    SocketBase.this.observer.onSocketRecvHeartBeat();
                }
            }
        }

        /**
         * Each close is in its own try block, so a failure closing the buffered reader still lets
         * the underlying reader be closed.
         */
        public final void closeStreams(InputStreamReader inputStreamReader, BufferedReader bufferedReader) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger2.errorWithDetail(SocketBase.LOG2_TAG, "closeStream error:", Logger2.describe(e.getMessage()));
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e2) {
                    Logger2.errorWithDetail(SocketBase.LOG2_TAG, "closeStream error:", Logger2.describe(e2.getMessage()));
                }
            }
        }

        /**
         * markDisconnected comes before cancel so that sendWithRetry's polling sees the flag and
         * stops at once. It does not wait for the quit message.
         */
        public final void releaseResource(boolean disconnected) {
            Logger2.debugValues(SocketBase.LOG2_TAG, "releaseResource, disconnected ", Boolean.valueOf(disconnected));
            if (SocketBase.this.sender != null && disconnected) {
                SocketBase.this.sender.markDisconnected();
                SocketBase.this.sender.cancel();
            }
        }
    }

    /**
     * run executes on the thread that startSession creates around this object. It owns the Looper
     * and Handler through which every packet is written.
     */
    public class SocketSender extends Thread {
        public volatile boolean cancelFlag;
        /**
         * Volatile because the receive thread sets these flags while the sender thread polls them
         * in sendWithRetry.
         */
        public volatile boolean disconnected;
        /**
         * Stays null until run has prepared the Looper; startSession waits for it, and enqueue
         * drops packets while it is null.
         */
        public Handler handler;
        /**
         * Null when there was no socket or its output stream could not be opened; writeLine then
         * writes nothing and raises no error.
         */
        public OutputStreamWriter outputWriter;

        /**
         * Created inside run after Looper.prepare, so the no-argument Handler is bound to the
         * sender thread's Looper.
         */
        public class SenderHandler extends Handler {
            public SenderHandler() {
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                // Message 0 carries a CmdData to send. Message 1, posted by cancel, quits the
                // Looper after the messages ahead of it, and Looper.quit discards any that are
                // still pending.
                if (msg.what == 0) {
                    Object packet = msg.obj;
                    if (packet instanceof CmdData) {
                        // currentPacket is assigned before writing so that an acknowledgement
                        // arriving quickly can already be matched by the receive thread.
                        SocketBase.this.currentPacket = (CmdData) packet;
                        String content = SocketBase.this.currentPacket.getContent();
                        Logger2.debug(SocketBase.LOG2_TAG, "[sender socketBase] send data,content");
                        try {
                            if (SocketBase.this.currentPacket.isWaitAck()) {
                                sendWithRetry(content);
                            } else {
                                sendOrQueue(content);
                            }
                        } catch (IOException e) {
                            Logger2.errorWithDetail(SocketBase.LOG2_TAG, "catch IOException:", Logger2.describe(e.getMessage()));
                            // A failed write tears down both threads through disconnect.
                            SocketBase.this.disconnect();
                        }
                    }
                } else if (msg.what == 1) {
                    Logger2.info(SocketBase.LOG2_TAG, "Send data cancel");
                    Looper looper = getLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                } else {
                    Logger2.warn(SocketBase.LOG2_TAG, "Send data error.");
                }
            }

            // Sends up to three times, each time polling for the acknowledgement for at most 300 * 10 ms
            public final void sendWithRetry(String content) throws IOException {
                // 300 polls of 10 ms give about 3 s per attempt, so about 9 s before the timeout
                // is reported. Each attempt writes the same content again.
                for (int tryNumber = 0; tryNumber < 3; tryNumber++) {
                    SocketSender.this.writeLine(content);
                    boolean flag = shouldWaitAck(0);
                    int spinCounter = 0;
                    while (flag) {
                        try {
                            Thread.sleep(10);
                            spinCounter++;
                        } catch (InterruptedException e) {
                            Logger2.errorWithDetail(SocketBase.LOG2_TAG, "procWaitAck InterruptedException:", Logger2.describe(e.getMessage()));
                        }
                        flag = shouldWaitAck(spinCounter);
                    }
                    Logger2.debugValues(SocketBase.LOG2_TAG, "send data,wait for receiver response,is response:", Boolean.valueOf(SocketBase.this.currentPacket.isDone()), ",isDicConnected:", Boolean.valueOf(SocketSender.this.disconnected), ",isCancel:", Boolean.valueOf(SocketSender.this.cancelFlag));
                    if (SocketBase.this.currentPacket.isDone() || SocketSender.this.disconnected || SocketSender.this.cancelFlag) {
                        break;
                    }
                }
                // A timeout is reported only when the sender was neither marked disconnected nor
                // cancelled, so shutting down never reports a send timeout.
                if (SocketBase.this.currentPacket.isWaitAck() && SocketBase.this.currentPacket.isDone()) {
                    if (SocketBase.this.observer != null) {
                        if (SocketBase.this.isTcpHeartBeat() && content.endsWith("TCP_HEART_BEAT")) {
                            Logger2.info(SocketBase.LOG2_TAG, "receive tcp heart beat");
                            SocketBase.this.observer.onSocketRecvHeartBeat();
                            return;
                        }
                        SocketBase.this.observer.onSocketOneDataSend();
                        return;
                    }
                    return;
                }
                Logger2.info(SocketBase.LOG2_TAG, " send data disconnected");
                if (!SocketSender.this.disconnected && !SocketSender.this.cancelFlag) {
                    Logger2.error(SocketBase.LOG2_TAG, "MySender.repeatSendDataFailed :");
                    if (SocketBase.this.observer != null) {
                        SocketBase.this.observer.onSocketOneDataSendTimeout();
                    }
                }
            }

            /**
             * Keep polling while the packet is not done, the sender is still live and fewer than
             * 300 polls have passed.
             */
            public final boolean shouldWaitAck(int spinCounter) {
                return !SocketBase.this.currentPacket.isDone() && !SocketSender.this.disconnected && !SocketSender.this.cancelFlag && spinCounter < 300;
            }

            /**
             * hasResponse decides whether the packet goes through FileSenderManager or is written
             * as a single line.
             */
            public final void sendOrQueue(String content) throws IOException {
                Logger2.debug(SocketBase.LOG2_TAG, "sender socketBase,send data start");
                if (SocketBase.this.currentPacket.hasResponse()) {
                    SocketSender.this.writeFileData();
                } else {
                    SocketSender.this.writeLine(content);
                }
            }
        }

        /**
         * Reads SocketBase.this.socket, so it must be built after startSession has assigned the
         * socket.
         */
        public SocketSender() {
            super.setName("MySender");
            try {
                if (SocketBase.this.socket != null) {
                    this.outputWriter = new OutputStreamWriter(SocketBase.this.socket.getOutputStream(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                Logger2.errorWithDetail(SocketBase.LOG2_TAG, " MySender catch UnsupportedEncodingException:", Logger2.describe(e.getMessage()));
            } catch (IOException e2) {
                Logger2.errorWithDetail(SocketBase.LOG2_TAG, "MySender catch IOException:", Logger2.describe(e2.getMessage()));
            }
        }

        /**
         * Sets the flag first so that polling stops at once, then asks the Looper to quit.
         */
        public void cancel() {
            this.cancelFlag = true;
            Logger2.debugValues(SocketBase.LOG2_TAG, "MySender cancel, mCancelFlag:", Boolean.valueOf(this.cancelFlag));
            if (this.handler != null) {
                this.handler.sendEmptyMessage(1);
            }
        }

        public void markDisconnected() {
            this.disconnected = true;
        }

        @Override
        public void run() {
            Looper.prepare();
            this.handler = new SenderHandler();
            // Notified under the same monitor that startSession waits on, so the handler is
            // visible before startSession goes on.
            synchronized (SocketBase.this) {
                if (this.handler != null) {
                    SocketBase.this.notifyAll();
                }
            }
            Looper.loop();
            // Runs only after the Looper has quit; the output is shut down and the socket closed
            // if it is still connected with open output.
            Socket socketMain = SocketBase.this.socket;
            if (!(socketMain == null || !socketMain.isConnected() || socketMain.isOutputShutdown())) {
                try {
                    socketMain.shutdownOutput();
                } catch (IOException e) {
                    Logger2.errorWithDetail(SocketBase.LOG2_TAG, "socket.shutdownOutput() catch Exception:", Logger2.describe(e.getMessage()));
                } finally {
                    IoUtils.close(socketMain);
                }
            }
        }

        /**
         * Null packets, and packets sent before the handler exists, are silently dropped.
         */
        public void enqueue(CmdData content) {
            if (this.handler != null && content != null) {
                this.handler.sendMessage(Message.obtain(this.handler, 0, content));
            }
        }

        /**
         * Synchronized because the receive thread writes acknowledgements here while the sender
         * thread writes packets, so lines do not interleave. Each line ends with CRLF and is
         * flushed at once.
         */
        public synchronized void writeLine(String content) throws IOException {
            if (content != null) {
                if (this.outputWriter != null) {
                    this.outputWriter.append(content);
                    this.outputWriter.append("\r\n");
                    this.outputWriter.flush();
                }
            }
        }

        /**
         * Holds the same lock as writeLine, so acknowledgement lines cannot be written while
         * sendFile runs.
         */
        public final synchronized void writeFileData() {
            FileSenderManager.getInstance().sendFile(SocketBase.this.currentPacket, this.outputWriter);
        }
    }

    /**
     * Subclass hook called last in cancel, after both threads have been cancelled.
     */
    public abstract void doCancel();

    public abstract boolean isConnected();

    public SocketBase(ISocketObserver observer) {
        this.currentPacket = null;
        this.disconnectReason = 0;
        this.socket = null;
        this.tcpHeartBeat = false;
        this.observer = observer;
    }

    // Offsets the port by the number in the first four characters of the cached value
    public int calculatePort(int port) {
        // For example, a cached value starting with "1234" and port 8000 give 9234. The result is
        // -1 when the value is empty, shorter than four characters or not numeric in its first
        // four characters. Callers treat -1 as failure.
        String password = ConnectDataCache.getInstance().getDeviceSerial();
        if (TextUtils.isEmpty(password) || password.length() < 4) {
            Logger2.error(LOG2_TAG, "wifi password is null or length less 4");
            return -1;
        }
        try {
            return port + Integer.parseInt(password.substring(0, 4));
        } catch (NumberFormatException e) {
            Logger2.error(LOG2_TAG, "calculate delta port error");
            return -1;
        }
    }

    /**
     * Blocks the caller for the whole session. setSoTimeout(0) makes reads wait indefinitely, so
     * an idle peer does not end the receive loop.
     */
    public final void startSession(Socket socket) throws InterruptedException {
        Logger2.info(LOG2_TAG, "onConnected");
        if (socket == null) {
            Logger2.warn(LOG2_TAG, "set Property fail,socket is null");
            return;
        }
        try {
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(0);
        } catch (SocketException e) {
            Logger2.warn(LOG2_TAG, "set Property fail,SocketException");
        }
        this.disconnectReason = 0;
        this.socket = socket;
        this.receiver = new SocketReceiver();
        this.sender = new SocketSender();
        Thread sendThread = new Thread(this.sender, "sendThread");
        sendThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Logger2.error(SocketBase.LOG2_TAG, "send Thread is error");
            }
        });
        sendThread.start();
        // Wait until the sender thread has created its handler
        synchronized (this) {
            // The loop re-checks after each wakeup; notifyAll comes from SocketSender.run.
            while (this.sender.handler == null) {
                wait();
            }
        }
        if (this.observer != null) {
            this.observer.onSocketConnected();
        }
        // Returns when the stream ends or fails. releaseResource has then cancelled the sender, so
        // the join below finishes once its Looper quits.
        this.receiver.run();
        Logger2.info(LOG2_TAG, "receiver thread quit");
        sendThread.join();
        Logger2.info(LOG2_TAG, "send thread quit");
    }

    /**
     * Unlike cancel, keeps the sender and receiver references and does not call doCancel.
     */
    public final void disconnect() {
        Logger2.debugValues("disconnect");
        if (this.sender != null) {
            this.sender.cancel();
        }
        if (this.receiver != null) {
            this.receiver.cancel();
        }
    }

    /**
     * Clears both references, so a later sendPacket does nothing.
     */
    public final void cancel() {
        Logger2.info(LOG2_TAG, "cancel");
        if (this.sender != null) {
            this.sender.cancel();
            this.sender = null;
        }
        if (this.receiver != null) {
            this.receiver.cancel();
            this.receiver = null;
        }
        doCancel();
    }

    public final void sendPacket(CmdData packet) {
        if (this.sender != null) {
            this.sender.enqueue(packet);
        }
    }

    public void setTcpHeartBeat(boolean tcpHeartBeat) {
        this.tcpHeartBeat = tcpHeartBeat;
    }

    public boolean isTcpHeartBeat() {
        return this.tcpHeartBeat;
    }

    /**
     * The flag is set before the packet is queued so that its acknowledgement is reported as a
     * heartbeat.
     */
    public void enableTcpHeartBeat() {
        Logger2.info(LOG2_TAG, "Use tcp socket heart beat instead of UDP");
        setTcpHeartBeat(true);
        sendPacket(new CmdData("TCP_HEART_BEAT", 1));
    }

    public final void onBindSucceeded() {
        Logger2.info(LOG2_TAG, "onBindSucceeded");
        if (this.observer != null) {
            this.observer.onSocketBindSuccess();
        }
    }

    public final void onBindFailed() {
        Logger2.info(LOG2_TAG, "onBindFailed");
        if (this.observer != null) {
            this.observer.onSocketBindFail();
        }
    }

    public final void onConnectFailed(String error) {
        Logger2.info(LOG2_TAG, "onConnectFailed");
        if (this.observer != null) {
            this.observer.onSocketConnectFailed(error);
        }
    }

    /**
     * Reports the reason set last by the receive loop, or 0 if none was set.
     */
    public final void onDisconnected() {
        Logger2.info(LOG2_TAG, "onDisconnected");
        if (this.observer != null) {
            this.observer.onSocketDisConnected(this.disconnectReason);
        }
    }

    public final void onShutdown() {
        Logger2.info(LOG2_TAG, "onShutdown");
        if (this.observer != null) {
            this.observer.onSocketClosed();
        }
    }
}
