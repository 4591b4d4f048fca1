/*
 * Runs one line-based UTF-8 TCP session with an optional per-message acknowledgement scheme,
 * leaving subclasses to open the socket and call onConnected. The connecting thread starts a
 * sender thread whose Looper queues outgoing units, waits until that thread's Handler exists,
 * reports the connection, then runs the receive loop itself and finally joins the sender. Waiting
 * units are rewritten until their index comes back, and incoming waiting units are echoed and
 * delivered once per index. When the receive loop ends it quits the sender's Looper, which shuts
 * down output and lets the join return.
 */
package com.brarodor.android.clone.cloneprotocol.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;

public abstract class SocketBase implements Runnable {

    private static final String TAG = "SocketBase";
    /**
     * UDP port numbers for the heartbeat and reconnect side channels used by subclasses; the TCP
     * session itself does not use them.
     */
    protected static final int HEART_BEAT_PORT = 48081;
    protected static final int RECONNECT_PORT = 48082;
    
    /**
     * One outgoing message, framed once at construction. With text hello and index 7, ackType 1
     * gives the line WAITACK7WAITACKhello, ackType 2 gives NOACK7NOACKhello, and any other type
     * sends hello unframed.
     */
    public static class CmdDataUnit {
        
        public final String mData;
        public final String mIndex;
        public final boolean mWaitAck;
        /**
         * Set by the receive thread when the peer echoes mIndex and polled by the sender thread,
         * hence volatile.
         */
        public volatile boolean mAcked;
        
        public static final String SPLIT_WAIT_ACK_CHAR = "WAITACK";
        public static final String SPLIT_NO_ACK_CHAR = "NOACK";
        /**
         * Shared by all units, so each new unit takes the next index (0, 1, 2, ...) whichever
         * socket sends it.
         */
        private static long sIndex = 0;
        /**
         * Maximum writes for a waiting unit; with up to 20 sleeps of 50 ms after each write, an
         * unacknowledged unit is given up after about 60 s.
         */
        public static final int RETRY_TIMES = 60;
        
        public CmdDataUnit(String cmdData, int ackType) {
            mIndex = String.valueOf(sIndex++);
            mWaitAck = 1 == ackType;
            if (1 == ackType) { //wait ack
                mData = SPLIT_WAIT_ACK_CHAR + mIndex + SPLIT_WAIT_ACK_CHAR + cmdData;
            } else if (2 == ackType) { //no need ack
                mData = SPLIT_NO_ACK_CHAR + mIndex + SPLIT_NO_ACK_CHAR + cmdData;
            } else {
                mData = cmdData;
            }
        }
    }
    
    /**
     * ackType values for CmdDataUnit: 0 sends raw text, 1 frames and waits for the echoed index, 2
     * frames without waiting.
     */
    public static final int ACK_TYPE_UNSUPPORT = 0;
    public static final int ACK_TYPE_NEED = 1;
    public static final int ACK_TYPE_NONEED = 2;
    /**
     * Codes passed to onSocketDisConnected, chosen from the text of the receive loop's IOException
     * message.
     */
    public static final int ERRORCODE_NOERROR = 0;
    public static final int ERRORCODE_ETIMEDOUT = 1;
    public static final int ERRORCODE_ECONNRESET = 2;
    
    /**
     * Owns the write side. Its run executes on a wrapper thread that onConnected starts, where it
     * builds a Looper and Handler; units posted by sendCmd are written one at a time in queue
     * order, so a waiting unit holds back the units behind it until it is acked or given up.
     */
    private class MySender extends Thread {

        private Handler mHandler;
        OutputStreamWriter mWriter;
        private static final String ENDING = "\r\n";
        private static final int MSG_ID_SEND_DATA = 0;
        private static final int MSG_ID_CANCEL = 1;
        volatile boolean mFlagDisConnected;
        volatile boolean mCancelFlag;
        
        /**
         * Binds the writer to the socket current at construction; if the stream cannot be opened
         * the writer stays null and handleMessage drops every queued unit.
         */
        public MySender() {
            try {
                if(null!=mSocket){
                    mWriter = new OutputStreamWriter(mSocket.getOutputStream(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                if(Logger.isErrorEnabled())
                Logger.error(TAG, "[MySender.MySender] catch exception:", e);
            } catch (IOException e) {
                if(Logger.isErrorEnabled())
                Logger.error(TAG, "[MySender.MySender] catch exception:", e);
            }
        }

        /**
         * Called by the receive loop when input ends, so an ack wait in progress stops without
         * logging a send failure.
         */
        public void setFlagDisconnected() {
            mFlagDisConnected = true;
        }

        /**
         * Does nothing before run has created the Handler, or after the Looper has exited and
         * cleared it.
         */
        public void sendCmd(CmdDataUnit cmdData) {
            if (null != mHandler && null != cmdData) {
                Message msg = Message.obtain(mHandler, MSG_ID_SEND_DATA, cmdData);
                mHandler.sendMessage(msg);
            }
        }
        
        /**
         * The flag ends an ack wait at once, and the cancel message quits the Looper when it is
         * reached; messages queued behind it are not delivered.
         */
        public void cancel() {
            mCancelFlag = true;
            if (null != mHandler) {
                mHandler.sendEmptyMessage(MSG_ID_CANCEL);
            }
        }

        /**
         * Writes one line ending in CRLF and flushes it. The lock serialises this thread's writes
         * with the ack indexes the receive thread writes through the same method, so two lines
         * never interleave.
         */
        public void writeData(String data) throws IOException {
            synchronized (mWriter) {
                if (null != mWriter && null != data) {
                    mWriter.append(data);
                    mWriter.append(ENDING);
                    mWriter.flush();
                }
            }
        }

        @Override
        public void run() {
            // Looper.prepare must come before the Handler is built so the no-argument Handler
            // binds to this thread's queue.
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ID_SEND_DATA) {
                        if (null != mWriter) {
                            // Published for the receive thread, which compares each incoming line
                            // against this unit's index to mark it acked.
                            mCurCmdData = (CmdDataUnit) msg.obj;
                            String data = mCurCmdData.mData;
                            try {
                                if (mCurCmdData.mWaitAck) { //need repeat send on timeout
                                    int count;
                                    // Each pass rewrites the whole line, then polls mAcked every
                                    // 50 ms for up to 20 polls (about 1 s); an ack, a disconnect
                                    // or a cancel ends the retries early.
                                    for (count = 0; count < CmdDataUnit.RETRY_TIMES; count++) {
                                        //send data
                                        writeData(data);
                                        
                                        //wait ack
                                        int waitCount = 0;
                                        while (!mCurCmdData.mAcked
                                                && waitCount < 20
                                                && !mFlagDisConnected
                                                && !mCancelFlag) {
                                            // An interrupted sleep is not counted, so an interrupt
                                            // does not shorten the wait.
                                            try {
                                                Thread.sleep(50l);
                                                waitCount++;
                                            } catch (InterruptedException e) {
                                              //donothing
                                            }
                                        }
                                        
                                        if (mCurCmdData.mAcked
                                                || mFlagDisConnected
                                                || mCancelFlag) {
                                            break;
                                        }
                                    }
                                    // onSocketOneDataSend is reported only for a unit whose index
                                    // came back; a unit that runs out of retries is just logged.
                                    if (mCurCmdData.mWaitAck && mCurCmdData.mAcked) { //succeeded if received
                                        if (null != mObserver) {
                                            mObserver.onSocketOneDataSend();
                                        }
                                    } else {
                                        if (!mFlagDisConnected // 如果是连接/网络断开不报错
                                                && !mCancelFlag) {
                                            Logger.logError(TAG, "MySender.repeatSendDataFailed :" + data);
                                        }
                                    }
                                    
                                } else {
                                    // Units that need no ack are written once with no wait.
                                    writeData(data);
                                }
                                
                            } catch (IOException e) {
                                if (Logger.isErrorEnabled()) {
                                    Logger.error(TAG, "[MySender.run] catch Exception", e);
                                }
                                // A write failure tears down both directions; shutting down the
                                // input ends the receive loop, which in turn quits this Looper.
                                SocketBase.this.disconnect();
                            }
                        }
                        
                    } else if (MSG_ID_CANCEL == msg.what) {
                        // Quitting makes Looper.loop below return, which starts the output
                        // shutdown.
                        Looper target = this.getLooper();
                        if (null != target) {
                            target.quit();
                        }
                    }
                }
            };
          
            // Wakes onConnected, which waits on the SocketBase monitor until mHandler is set
            // before reporting the connection.
            synchronized (SocketBase.this) {
                if (null != mHandler) {
                    SocketBase.this.notifyAll();
                }
            }
            
            Looper.loop();
            // Clearing the Handler turns later sendCmd calls into no-ops once the loop has ended.
            mHandler = null;
            Socket socket = mSocket;
            // Half-closes the write side so the peer reads end of stream; this class never closes
            // the socket itself.
            if (null != socket
                    && socket.isConnected()
                    && !socket.isOutputShutdown()) {
                try {
                    socket.shutdownOutput();
                } catch (IOException e) {
                    if(Logger.isWarnEnabled())
                    Logger.warn(TAG, "[MySender.run] socket.shutdownOutput() catch Exception" +e);
                }
            }
        }
        
    }
    
    /**
     * Owns the read side. onConnected calls its run directly, so the receive loop runs on the
     * connecting thread and blocks it until input ends, fails or is cancelled.
     */
    private class MyRecver extends Thread {

        private volatile boolean mCancelFlag;
        /**
         * Index of the last framed unit delivered; a repeat of that index, as a peer that missed
         * our echo would resend, is acked again but not delivered twice. Both framings share it.
         */
        private long mLastIndex = -1;
        
        public MyRecver() {
        }

        /**
         * Setting the flag first keeps the IOException the shutdown may cause from being logged or
         * turned into an error code; shutdownInput wakes a blocked readLine.
         */
        public void cancel() {
            mCancelFlag = true;
            Socket socket = mSocket;
            if (null != socket) {
                try {
                    if (socket.isConnected() && !socket.isInputShutdown()) {
                        socket.shutdownInput();
                    }
                } catch (IOException e) {
                    if (Logger.isWarnEnabled()) {
                        Logger.warn(TAG, "[MyRecver.cancel] socket.shutdownInput() catch exception:" + e);
                    }
                }
            }
        }

        @Override
        public void run() {
            Socket socket = mSocket;
            if (null == socket) {
                return;
            }
            BufferedReader reader = null;
            try {
                InputStreamReader isr = new InputStreamReader(socket
                        .getInputStream(), "UTF-8");
                reader = new BufferedReader(isr);
            } catch (UnsupportedEncodingException e) {
                if (Logger.isErrorEnabled()) {
                    Logger.error(TAG, "[MyRecver.run] catch exception:", e);
                }
            } catch (IOException e) {
                if (Logger.isErrorEnabled()) {
                    Logger.error(TAG, "[MyRecver.run] catch exception:", e);
                }
            }

            // A null reader, left when the stream could not be opened, reads as end of input, so
            // the loop ends on its first pass and still stops the sender.
            boolean readEndFlag = false;
            while (!readEndFlag) {
                try {
                    String line = null;
                    if (null != reader) {
                        line = reader.readLine();
                    }
                    
                    if (line == null) {
                        readEndFlag = true;
                    } else {
                        // A line equal to the index of the sender's current or most recent unit
                        // counts as its ack; other lines are sorted by their leading framing word,
                        // and unframed lines go straight to the observer.
                        if (null != mCurCmdData && line.equals(mCurCmdData.mIndex)) {
                            mCurCmdData.mAcked = true;
                        } else if(line.startsWith(CmdDataUnit.SPLIT_WAIT_ACK_CHAR)){
                            onRecvDataNeedAck(line);
                        }else if(line.startsWith(CmdDataUnit.SPLIT_NO_ACK_CHAR)){
                            onRecvDataNoAck(line);
                        }else{
                            onRecvDataUnsupportAck(line);
                        }
                    }
                   
                } catch (IOException e) {
                    // Only an unexpected failure sets the error code: ETIMEDOUT or ECONNRESET in
                    // the message pick codes 1 and 2, anything else leaves the no-error value set
                    // by onConnected.
                    if (!mCancelFlag) {
                        if (Logger.isErrorEnabled()) {
                            Logger.error(TAG, "[MyRecver.run] catch exception:", e);
                        }
                        String msg = e.getMessage();
                        if (msg != null) {
                            if (msg.contains("ETIMEDOUT")) {
                                mErrcode = ERRORCODE_ETIMEDOUT;
                            } else if (msg.contains("ECONNRESET")) {
                                mErrcode = ERRORCODE_ECONNRESET;
                            }
                        }
                    }
                    // a read error ends the receive loop
                    readEndFlag = true;
                } finally { //inform sender
                    // Runs after each line but acts only once the loop is ending: it stops any ack
                    // wait and quits the sender's Looper, which lets onConnected's join return.
                    if (null != mSender) {
                        if (readEndFlag) {
                            mSender.setFlagDisconnected();
                            mSender.cancel();
                        }
                    }
                }
            }
        }
        
        private void onRecvDataUnsupportAck(String line) {
            if (null != mObserver) {
                mObserver.onSocketRecvData(line);
            }
        }

        /**
         * Splitting WAITACK12WAITACKhello gives an empty string, 12 and hello; 12 is written
         * straight back as the ack, then hello is delivered only if 12 differs from mLastIndex. A
         * payload containing WAITACK is cut at that word, and an empty payload leaves two parts,
         * so nothing is acked or delivered.
         */
        private void onRecvDataNeedAck(String line) throws IOException {
            String[] realData = line.split(CmdDataUnit.SPLIT_WAIT_ACK_CHAR);
            if(realData.length>2){
                long index = 0;
                // An unparsable index leaves 0, which still takes part in the duplicate check.
                try {
                    index = Long.valueOf(realData[1]);
                } catch (Exception e) {
                }
                
                if(null!=mSender){
                    mSender.writeData(realData[1]);
                }
                
                String recvData = realData[2];
                if(index!=mLastIndex){
                    if (null != mObserver) {
                        mObserver.onSocketRecvData(recvData);
                    }
                    mLastIndex = index;
                }
            }
        }
        
        /**
         * Same parsing and duplicate check as onRecvDataNeedAck for NOACK framing, but nothing is
         * written back.
         */
        private void onRecvDataNoAck(String line) {
            String[] realData = line.split(CmdDataUnit.SPLIT_NO_ACK_CHAR);
            if(realData.length>2){
                long index = 0;
                try {
                    index = Long.valueOf(realData[1]);
                } catch (Exception e) {
                }
                
                String recvData = realData[2];
                if(index!=mLastIndex){
                    if (null != mObserver) {
                        mObserver.onSocketRecvData(recvData);
                    }
                    mLastIndex = index;
                }
            }
        }

    }

   
    private Socket mSocket;
    /**
     * Reset on each connect, set by the receive loop on an unexpected read failure, and reported
     * by onDisconnected.
     */
    private int mErrcode = ERRORCODE_NOERROR;
    protected final ISocketObserver mObserver;
    private MySender mSender;
    private MyRecver mRecver;
    /**
     * Written by the sender thread and read by the receive loop to match acks; it keeps pointing
     * at the last unit after that unit is finished.
     */
    CmdDataUnit mCurCmdData;
   
    public SocketBase(ISocketObserver observer) {
        mObserver = observer;
    }

    /**
     * Queues the unit on the sender thread; before onConnected, or after cancel clears the sender,
     * the unit is dropped.
     */
    public void sendCmd(CmdDataUnit cmdData) {
        if (null != mSender) {
            mSender.sendCmd(cmdData);
        }
    }

    /**
     * Stops both threads and drops their references so later sendCmd calls do nothing, then lets
     * the subclass release its own resources.
     */
    public final void cancel() {
        if (null != mSender) {
            mSender.cancel();
            mSender = null;
        }
        if (null != mRecver) {
            mRecver.cancel();
            mRecver = null;
        }
        doCancel();
    }

    /**
     * Stops both threads but keeps the references; the sender calls this after a write error.
     */
    public final void disconnect() {
        if (null != mSender) {
            mSender.cancel();
        }
        if (null != mRecver) {
            mRecver.cancel();
        }
    }

    protected abstract void doCancel();

    /**
     * Blocks the caller, whose thread runs the receive loop, and returns only after the session
     * ends and the sender thread has exited.
     */
    protected final void onConnected(Socket socket) throws InterruptedException {

        try {
            // No-delay sends each short line at once, and a zero timeout lets readLine block for
            // as long as the connection stays open; a failure to set either is ignored.
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(0);
        } catch (SocketException e) {
        }

        mErrcode = ERRORCODE_NOERROR;
        mSocket = socket;
        mRecver = new MyRecver();
        mSender = new MySender();
        // MySender's run executes on this wrapper thread.
        Thread thread = new Thread(mSender);
        thread.start();
        // The wait ensures the Handler exists before onSocketConnected, so units the observer
        // sends in response are queued rather than dropped; the loop guards against early wakeups.
        synchronized (SocketBase.this) {
            while (null == mSender.mHandler) {
                SocketBase.this.wait();
            }
        }

        if (null != mObserver) {
            mObserver.onSocketConnected();
        }
        // run, not start: the receive loop occupies this thread until input ends.
        mRecver.run();

        // The receive loop's exit quits the sender's Looper, so this join returns once the sender
        // has shut down output.
        thread.join();
    }
    
    protected final void onDisconnected() {
        if (null != mObserver) {
            mObserver.onSocketDisConnected(mErrcode);
        }
    }
    
    protected final void onConnectFailed(String msg) {
        if (null != mObserver) {
            mObserver.onSocketConnectFailed(msg);
        }
    }
   
    protected final void onBindSucceeded() {
        if (null != mObserver) {
            mObserver.onSocketBindSuccess();
        }
    }
   
    protected final void onBindFailed() {
        if (null != mObserver) {
            mObserver.onSocketBindFail();
        }
    }
    
    protected final void onShutdown() {
        if (null != mObserver) {
            mObserver.onSocketClosed();
        }
    }
    
    /**
     * Default no-ops and default success results; a subclass with UDP side channels overrides
     * these.
     */
    public void sendHeartBeat(){
    	
    }

    public void sendSession(long sid){
    	
    }
    
    public boolean sendReconnectReq1(long sid){
    	return true;
    }
    
    public boolean sendReconnectReq2(long sid){
    	return true;
    }

}
