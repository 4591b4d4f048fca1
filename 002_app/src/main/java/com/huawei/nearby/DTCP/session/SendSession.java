/*
 * Runs the sending side of a DTCP transfer as a state machine on the session's own message thread.
 * The share info is built on a worker thread. Then a command socket is connected and the receiver
 * returns a session id over it, a data socket is opened and that id is written to it, preview data
 * goes out while a header image is read, and file bytes are streamed once the receiver confirms.
 * Worker threads post results back as messages, and handleMessage turns them into changes of
 * mStatus. mIsCancel stops the workers between chunks, and mCancelState keeps a connect that is
 * still in flight from racing the release. Version 100 selects the 1.0-compatible paths: object
 * streams and a plain TCP data socket.
 */
package com.huawei.nearby.DTCP.session;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.nearby.DTCP.share.ShareInfoCodec;
import com.huawei.nearby.DTCP.share.ShareInfoLoader;
import com.huawei.nearby.util.Logger;
import com.huawei.nearbysdk.ConnectListener;
import com.huawei.nearbysdk.NearbyServiceConnector;
import com.huawei.nearbysdk.NearbySocket;
import com.huawei.nearbysdk.SecurityUtil;
import com.huawei.nearbysdk.SessionListener;
import com.huawei.nearbysdk.DTCP.ITransmitCallback;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.FileShareInfo;
import com.huawei.nearbysdk.NearbyDevice;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the connect listener given to NearbyServiceConnector.connectSocket together with this
 * session's looper, so socket results come back through onCreateSuccess, onCreateFail and
 * onOldVerConnect.
 */
public class SendSession extends Session implements ConnectListener, SessionListener {

    private static final String TAG = "SendSession";
    /**
     * Message codes handled by handleMessage. They and CANCEL_RESPONSE_TIMEOUT share one switch,
     * so every value must stay distinct within this class.
     */
    private static final int MSG_RELEASE = 1;
    private static final int MSG_CMD_READ = 2;
    private static final int MSG_CMD_READ_NULL = 3;
    private static final int MSG_BUILD_PREVIEW = 32;
    private static final int MSG_PREVIEW_OK = 33;
    private static final int MSG_SEND_PREVIEW = 21;
    private static final int MSG_SEND_FILE = 22;
    private static final int MSG_SUCCESS = 23;
    private static final int MSG_FAIL = 24;
    private static final int MSG_PREVIEW_COMPLETED = 25;
    private static final int MSG_CANCEL = 26;
    private static final int MSG_CMD_SOCKET_CREATE_SUCCESS_1_0 = 28;
    private static final int MSG_CMD_SOCKET_CREATE_SUCCESS = 27;
    private static final int MSG_DATA_SOCKET_CREATE_SUCCESS = 29;
    private static final int MSG_DATA_SOCKET_CREATE_SUCCESS_1_0 = 30;
    private static final int MSG_CREATE_FAIL = 31;
    private static final int MSG_OPEN_DATA_SOCKET = 34;

    /**
     * Timeout messages, posted delayed: a 90 s wait for the receiver's decision after the preview,
     * 10 s for finish after the data, 4 s for authentication.
     */
    private static final int MSG_RESPONSE_TIMEOUT = 42;
    private static final int MSG_FINISHACK_TIMEOUT = 43;
    private static final int MSG_AUTH_TIMEOUT = 49;

    /**
     * Armed for 4 s by sendCancelCommand and removed when cancelOK arrives.
     */
    private static final int CANCEL_RESPONSE_TIMEOUT = 46;

    /**
     * Worker threads created on the message thread. release2 joins the header image, preview and
     * file threads, while the command thread leaves its loop through mThreadCircleFlag.
     */
    private CmdReadThread mCmdThread = null;
    private PreviewSendThread mPreviewThread = null;
    private FileSendThread mFileThread = null;
    private HeaderImageThread mHeadImageThread = null;

    /**
     * Receiver-assigned id read in authenticate and written as the first data on the data socket.
     */
    private String mSessionId;

    private NearbyServiceConnector mSocketManager = null;

    /**
     * Connect timeout for the command socket only; the data socket uses a fixed 5000 ms.
     */
    private int mConnectTimeout = 0;

    private ShareInfoThread mShareInfoThread = null;

    private NearbyDevice mDevice = null;

    private Context mContext = null;

    /**
     * Replaced with the share info's file list by prepareFileSend when the receiver confirms, then
     * handed to FileSendThread.
     */
    private List<FileShareInfo.FileShareInfoItem> mFilelist = new ArrayList<>();
    /**
     * Written by the preview thread and read by the file thread for progress and the completeness
     * check; 0 means no bytes are streamed.
     */
    private long mTotalFileSize = 0;
    /**
     * Keeps CmdReadThread reading commands; cleared by release2 and when the loop exits.
     */
    private boolean mThreadCircleFlag = false;
    /**
     * Only used when version is 100, where the data socket is a plain TCP connect on this thread.
     */
    private SocketConnectThread mDataSocketThread = null;
    /**
     * Set by cancel, abort, reject, receiveCancel and release2. Workers poll it between chunks,
     * stage messages are skipped once it is set, and abort uses it to avoid reporting an error
     * twice.
     */
    private boolean mIsCancel = false;
    private SendCallback mCallback = null;

    /**
     * Several handlers test for FINISH or FAIL here to ignore late events, e.g. a null command
     * read after finish.
     */
    enum SendStatus {
        BEGIN,                          //空闲状态
        BUILD_PREVIEWDATA,              //正在构建文件预览信息
        CMD_SOCKET_CONNECTING,          //正在创建命令socket
        CMD_SOCKET_CONNECTED,           //命令socket已创建，正在等待receiver返回sessionid
        DATA_SOCKET_CONNECTING,         //正在创建数据socket
        DATA_SOCKET_CONNECTED,          //数据socket已创建，正在发送sessionid(V2.0)
        SENDING_PREVIEW_DATA,           //正在发送文件预览信息
        SEND_PREVIEW_DATA_COMPLETE,     //文件预览信息发送完毕，等待receiver决定是否接收文件
        WAIT_CONFIRM,                   //正在等待receiver确认
        SENDING_FILE_DATA,              //正在发送文件数据
        SEND_FILE_DATA_COMPLETE,        //数据发送完毕，正在等待receiver finishack返回

        //异常结束
        FINISH,                         //发送完成
        SOCKET_CONNECT_FAIL,            //创建socket连接失败，终端连接错误，可在此状态一般是网络问题
        FAIL,                           //出现错误
        CANCEL,                         //用户取消发送
        REJECT,                         //用户拒绝receiver请求
        RECV_CANCEL,                    //接收到receiver取消信号
        RECV_NOSPACE,                   //告知receiver接收终端空间不足
        RESPONSE_TIMEOUT
    }

    /**
     * Tracks the cancel of a socket connect that is in flight. CONNECT_CANCELING means a connect
     * result is still awaited and the release comes from the cancel exchange.
     * CONNECT_CANCELING_WITH_RELEASE means the release is already due and must run when the
     * connect result arrives. CONNECT_CANCELED means no connect is pending.
     */
    enum CancelState {
        NONE,
        CONNECT_CANCELING,
        CONNECT_CANCELING_WITH_RELEASE,
        CONNECT_CANCELED
    }

    private SendStatus mStatus = SendStatus.BEGIN;

    private  CancelState mCancelState = CancelState.NONE;

    /**
     * Called once at the end of release2 and then cleared.
     */
    public interface SendCallback {
        void onReleased();
    }

    /**
     * The share info thread is created here but started only by MSG_BUILD_PREVIEW once the looper
     * runs.
     */
    public SendSession(String sessionId, Context context, String path,
                       NearbyServiceConnector socketManager, NearbyDevice device,
                       ITransmitCallback callback, int timeout) {
        super(sessionId, TAG);
        mShareInfoThread = new ShareInfoThread(context, path);
        init(context, socketManager, device, callback, timeout);
    }

    /**
     * Same as the path constructor, but the shared content is given as URIs.
     */
    public SendSession(String sessionId, Context context, Uri[] uris,
                       NearbyServiceConnector socketManager, NearbyDevice device,
                       ITransmitCallback callback, int timeout) {
        super(sessionId, TAG);
        mShareInfoThread = new ShareInfoThread(context, uris);
        init(context, socketManager, device, callback, timeout);
    }

    public void setCallback(SendCallback callback) {
        mCallback = callback;
    }

    public void setTransmitCallback(ITransmitCallback callback) {
        transmitCallback = callback;
    }

    /**
     * Shared by both constructors; stores the collaborators that later stages read from the worker
     * threads and the message thread.
     */
    private void init(Context context, NearbyServiceConnector socketManager,
                      NearbyDevice device, ITransmitCallback callback, int timeout) {
        setTransmitCallback(callback);
        mContext = context;
        mSocketManager = socketManager;
        mDevice = device;
        mConnectTimeout = timeout;
    }

    /**
     * Starts the session thread at most once, only from BEGIN. It then blocks on this object's
     * monitor until notified, and returns true even if that wait is interrupted.
     */
    public synchronized boolean startSend() {
        if (!this.isAlive() && mStatus == SendStatus.BEGIN) {
            super.start();
            try {
                wait();
            } catch (InterruptedException e) {
                Logger.error(TAG, "Wait handler thread run InterruptedException:" + e.getMessage());
            }
            return true;
        } else {
            Logger.error(TAG, "Can not start send more than once!");
            return false;
        }
    }

    /**
     * The first message starts the whole pipeline, so nothing is sent before the looper can handle
     * the replies.
     */
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        sendMessage(MSG_BUILD_PREVIEW);// 通知mHandler去构建预览信息
    }

    @Override
    public void run() {
        super.run();
    }

    /**
     * Runs on the session thread and returns false for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Reports status 1000. The share info is then built off this thread, and its result
            // returns as MSG_PREVIEW_OK.
            case MSG_BUILD_PREVIEW:
                setStatus(SendStatus.BUILD_PREVIEWDATA);
                notifyStatus(1000);
                mShareInfoThread.start();
                break;
            // Ignored after a cancel. A null share info fails with -2013; otherwise the command
            // socket connect starts.
            case MSG_PREVIEW_OK:
                if (!mIsCancel) {
                    shareInfo = (BaseShareInfo) msg.obj;
                    if (shareInfo != null) {
                        connectCmdSocket();
                    } else {
                        sendMessageWithArgs(MSG_FAIL, -2013, 0);
                    }
                }
                break;
            // The preview writes on the output stream while the header image is read from the
            // input stream, so the two threads run side by side.
            case MSG_SEND_PREVIEW:
                if (!mIsCancel) {
                    setStatus(SendStatus.SENDING_PREVIEW_DATA);
                    mPreviewThread = new PreviewSendThread();
                    mPreviewThread.start();
                    mHeadImageThread = new HeaderImageThread();
                    mHeadImageThread.start();
                }
                break;
            // Armed in MSG_PREVIEW_COMPLETED and removed on confirm or reject. The release is put
            // at the front so it runs before queued work.
            case MSG_RESPONSE_TIMEOUT:
                Logger.warn(TAG, "Receiver confirm timeout(90s)");
                setStatus(SendStatus.RESPONSE_TIMEOUT);
                notifyError(-2003);
                sendMessageAtFront(MSG_RELEASE);
                break;
            // Armed in MSG_SUCCESS and removed when finish arrives.
            case MSG_FINISHACK_TIMEOUT:
                Logger.warn(TAG, "Not receive finish message in 10s after data send completed");
                setStatus(SendStatus.RESPONSE_TIMEOUT);
                notifyError(-2004);
                sendMessageAtFront(MSG_RELEASE);
                break;
            case MSG_SEND_FILE:
                if (!mIsCancel) {
                    setStatus(SendStatus.SENDING_FILE_DATA);
                    mFileThread = new FileSendThread(mFilelist);
                    mFileThread.start();
                }
                break;
            // Skipped once finished or failed. Progress 100 is reported here because the file
            // thread never reports 100 itself.
            case MSG_SUCCESS:
                if (mStatus != SendStatus.FINISH && mStatus != SendStatus.FAIL) {
                    notifyProgress(100);
                    setStatus(SendStatus.SEND_FILE_DATA_COMPLETE);
                    sendMessageDelayed(MSG_FINISHACK_TIMEOUT, 10000L);
                }
                break;
            // arg2 > 0 marks a failure from a cancel command that could not be written, so abort
            // reports it even though the session is already cancelled.
            case MSG_FAIL:
                abort(msg.arg1, msg.arg2 > 0);
                break;
            // previewOK can arrive before this message and set WAIT_CONFIRM; in that case the
            // status is kept and the 90 s timeout is not armed.
            case MSG_PREVIEW_COMPLETED:
                if (mStatus != SendStatus.WAIT_CONFIRM && mStatus != SendStatus.FAIL) {
                    setStatus(SendStatus.SEND_PREVIEW_DATA_COMPLETE);
                    sendMessageDelayed(MSG_RESPONSE_TIMEOUT, 90000L);
                }
                break;
            case MSG_CMD_SOCKET_CREATE_SUCCESS:
                onCmdSocketConnected((NearbySocket) msg.obj, false);
                break;
            case MSG_CMD_SOCKET_CREATE_SUCCESS_1_0:
                onCmdSocketConnected((NearbySocket) msg.obj, true);
                break;
            // The V2 data socket arrives as a NearbySocket, while the 1.0 data socket comes from
            // SocketConnectThread as a plain Socket.
            case MSG_DATA_SOCKET_CREATE_SUCCESS:
                onDataSocketReady((NearbySocket) msg.obj);
                break;
            case MSG_DATA_SOCKET_CREATE_SUCCESS_1_0:
                onDataSocketConnected((Socket) msg.obj);
                break;
            // Failures from SocketConnectThread take the same path as failures reported by the
            // connector.
            case MSG_CREATE_FAIL:
                onCreateFail(msg.arg1);
                break;
            case MSG_CMD_READ:
                handleCommand((String) msg.obj);
                break;
            // The command stream ended; this counts as an error only before the session has
            // finished or failed.
            case MSG_CMD_READ_NULL:
                if (mStatus != SendStatus.FINISH && mStatus != SendStatus.FAIL) {
                    Logger.error(TAG, "Read null command before send complete!");
                    sendMessageWithArgs(MSG_FAIL, -2002, 0);
                }
                break;
            case MSG_CANCEL:
                handleCancel();
                break;
            case MSG_OPEN_DATA_SOCKET:
                openDataSocket();
                break;
            case CANCEL_RESPONSE_TIMEOUT:
                Logger.warn(TAG, "Cancel response timeout");
                setStatus(SendStatus.RESPONSE_TIMEOUT);
                notifyError(-2006);
                sendMessageAtFront(MSG_RELEASE);
                break;
            case MSG_RELEASE:
                // Keep socket connect result, and wait for release
                if (mCancelState != CancelState.CONNECT_CANCELING) {
                    release2();
                } else {
                    Logger.error(TAG, "Handle release message, should wait for cancel socket connect.");
                    // Remembers the pending release, so the callback for the connect being
                    // cancelled can post it once its result arrives.
                    mCancelState = CancelState.CONNECT_CANCELING_WITH_RELEASE;
                }
                break;
            // Armed by CmdReadThread when it starts and removed once authenticate returns.
            case MSG_AUTH_TIMEOUT:
                Logger.error(TAG, "Auth timeout, maybe remote is not DTCP receiver");
                setStatus(SendStatus.RESPONSE_TIMEOUT);
                notifyError(-2010);
                sendMessageAtFront(MSG_RELEASE);
                break;
            default:
                Logger.error(TAG, "Unknow message id, can not be here!");
                sendMessageWithArgs(MSG_FAIL, -2100, 0);
                break;
        }
        return false;
    }

    /**
     * Logs the transition; no transition is checked or refused.
     */
    private void setStatus(SendStatus status) {
        Logger.debug(TAG, "SendStatus:" + mStatus + "->" + status);
        mStatus = status;
    }

    /**
     * The connector reports a 1.0 peer. Its socket is routed as a compatible command socket, and a
     * null socket fails with -2001.
     */
    @Override
    public void onOldVerConnect(NearbySocket socket, String peer) {
        if (socket == null) {
            Logger.error(TAG, "NearbySocket is null?!!For nearby 1.0 compatible.");
            setStatus(SendStatus.SOCKET_CONNECT_FAIL);
            sendMessageWithArgs(MSG_FAIL, -2001, 0);
        } else {
            sendMessageWithObject(MSG_CMD_SOCKET_CREATE_SUCCESS_1_0, socket);
        }
    }

    /**
     * Routes by the tag passed to connectSocket: "DTCP:Cmd" comes from connectCmdSocket and
     * "DTCP:Data" from openDataSocket. Any other tag cancels the session.
     */
    @Override
    public void onCreateSuccess(NearbySocket socket) {
        final String tag = socket.getTag();
        if ("DTCP:Cmd".equals(tag)) {
            sendMessageWithObject(MSG_CMD_SOCKET_CREATE_SUCCESS, socket);
        } else if ("DTCP:Data".equals(tag)) {
            sendMessageWithObject(MSG_DATA_SOCKET_CREATE_SUCCESS, socket);
        } else {
            Logger.error(TAG, "Can not be here!Connect socket tag=" + tag);
            cancel();
        }
    }

    /**
     * While a cancel is pending, a connect failure is the expected end of that cancel and only
     * clears the pending state. With a release due, it also releases at the front.
     */
    @Override
    public void onCreateFail(int error) {
        switch (mCancelState) {
            case CONNECT_CANCELING:
                Logger.info(TAG, "Socket connect Canceled! Wait release from cancel response.");
                mCancelState = CancelState.CONNECT_CANCELED;
                break;
            case CONNECT_CANCELING_WITH_RELEASE:
                Logger.info(TAG, "Socket connect Canceled!");
                mCancelState = CancelState.CONNECT_CANCELED;
                sendMessageAtFront(MSG_RELEASE);
                break;
            default:
                // Becomes SOCKET_CONNECT_FAIL only if a connect was in progress, so a failure in a
                // later state keeps its status.
                if (SendStatus.CMD_SOCKET_CONNECTING == mStatus
                        || SendStatus.DATA_SOCKET_CONNECTING == mStatus) {
                    setStatus(SendStatus.SOCKET_CONNECT_FAIL);
                }

                // For version 100 the code is forwarded unchanged, e.g. -2011 from a 1.0 data
                // connect timeout. For other versions, 2009 and 2010 end the session with status
                // 1013 or 1014 and a release instead of an error, and any other code becomes
                // -2001.
                if (100 == version) {
                    Logger.error(TAG, "Data socket(1.0) connect fail!" + error);
                    // Send fail message
                    sendMessageWithArgs(MSG_FAIL, error, 0);
                } else {
                    Logger.error(TAG, "Create socket fail! ErrorCode = " + error);
                    //V2.0 or higher should post negotiation, Stop now
                    if ((2009 != error)
                            && (2010 != error)) {
                        sendMessageWithArgs(MSG_FAIL, -2001, 0);
                    } else {
                        //remote is not support the service protocol. This can be happen if
                        // the  remote is old version than current ,or the remote is not
                        // the receiver
                        if (2010 == error) {
                            notifyStatus(1014);
                        } else {
                            notifyStatus(1013);
                        }
                        sendMessage(MSG_RELEASE);
                    }
                }
                break;
        }
    }

    /**
     * Adds an ObjectOutputStream over the base output stream for the 1.0 path. Its constructor
     * writes a serialization header at once, and the method returns false if the base init or that
     * write fails.
     */
    @Override
    public boolean initDataSocket(Socket socket) {
        boolean result = false;
        if (super.initDataSocket(socket)) {
            try {
                objectOutput = new ObjectOutputStream(outputStream);
                result = true;
            } catch (IOException e) {
                Logger.error(TAG, "Create data object input stream fail!", e);
            }
        }
        return result;
    }

    /**
     * A 1.0 data socket that arrives after a cancel is closed. With CONNECT_CANCELING the release
     * is left to the cancel reply or its timeout. With a release already due, it is posted at the
     * front.
     */
    private void onDataSocketConnected(Socket socket) {
        switch (mCancelState) {
            case CONNECT_CANCELING:
                Logger.info(TAG, "Data socket(1.0) connected after " +
                        "cancel!Wait release from cancel response");
                try {
                    socket.close();
                } catch (IOException e) {
                    Logger.error(TAG, "Close data socket(1.0) exception!");
                }
                mCancelState = CancelState.CONNECT_CANCELED;
                break;
            case CONNECT_CANCELING_WITH_RELEASE:
                Logger.info(TAG, "Data socket(1.0) connected after cancel!");
                try {
                    socket.close();
                } catch (IOException e) {
                    Logger.error(TAG, "Close data socket(1.0) exception!");
                }
                mCancelState = CancelState.CONNECT_CANCELED;
                sendMessageAtFront(MSG_RELEASE);
                break;
            default:
                Logger.info(TAG, "Data Socket(1.0) connected!");
                setStatus(SendStatus.DATA_SOCKET_CONNECTED);
                if (!initDataSocket(socket)) {
                    sendMessageWithArgs(MSG_FAIL, -2001, 0);
                } else {
                    sendSessionId();
                }
        }
    }

    /**
     * V2 counterpart of onDataSocketConnected, with the same late-cancel handling and
     * initNearbySocket for setup.
     */
    private void onDataSocketReady(NearbySocket socket) {
        switch (mCancelState) {
            case CONNECT_CANCELING:
                Logger.info(TAG, "Data socket connected after cancel!Wait release from cancel response");
                socket.close();
                mCancelState = CancelState.CONNECT_CANCELED;
                break;
            case CONNECT_CANCELING_WITH_RELEASE:
                Logger.info(TAG, "Data socket connected after cancel!");
                socket.close();
                mCancelState = CancelState.CONNECT_CANCELED;
                sendMessageAtFront(MSG_RELEASE);
                break;
            default:
                Logger.info(TAG, "Data Socket connected!");
                setStatus(SendStatus.DATA_SOCKET_CONNECTED);
                if (!initNearbySocket(socket)) {
                    sendMessageWithArgs(MSG_FAIL, -2001, 0);
                } else {
                    sendSessionId();
                }
        }
    }

    /**
     * writeUTF sends a 2-byte length followed by the encoded id. V2 writes it on dataOutput and
     * 1.0 on objectOutput, and on success the session reports 1002 and moves to the preview.
     */
    private void sendSessionId() {
        try {
            if (version != 100) {

                dataOutput.writeUTF(mSessionId);
                dataOutput.flush();
            } else {
                //Compatible with 1.0
                objectOutput.writeUTF(mSessionId);
                objectOutput.flush();
            }
            notifyStatus(1002);
            sendMessage(MSG_SEND_PREVIEW);// 去发送预览数据
        } catch (IOException e) {
            Logger.error(TAG, "Transfer receiver session id fail:" + e.getMessage());
            sendMessageWithArgs(MSG_FAIL, -2001, 0);
        }
    }

    /**
     * Only CONNECT_CANCELING_WITH_RELEASE is checked, which is the state handleCancel and abort
     * set while the command socket connects. Otherwise CmdReadThread takes over and authenticates.
     * isCompatible only changes the log line.
     */
    private void onCmdSocketConnected(NearbySocket socket, boolean isCompatible) {
        if (CancelState.CONNECT_CANCELING_WITH_RELEASE == mCancelState) {
            Logger.info(TAG, "Cmd socket connected after cancel!");
            socket.close();
            mCancelState = CancelState.CONNECT_CANCELED;
            sendMessageAtFront(MSG_RELEASE);
        } else {
            if (!isCompatible) {
                Logger.info(TAG, "CMD Socket connected!");
            } else {
                Logger.info(TAG, "CMD Socket(1.0) connected!");
            }

            setStatus(SendStatus.CMD_SOCKET_CONNECTED);
            initCmdSocket(socket);
            mCmdThread = new CmdReadThread();
            mCmdThread.start();
        }
    }

    // Stops any pending socket connect and moves the session to FAIL
    private void abort(int errorCode, boolean cancel) {
        // In a connecting state the cancel is requested and the release waits for the connect
        // result through CONNECT_CANCELING_WITH_RELEASE. FAIL returns at once, so a repeated
        // failure is neither reported nor released twice. Any other state releases at the front.
        switch (mStatus) {
            case CMD_SOCKET_CONNECTING:
                mCancelState = CancelState.CONNECT_CANCELING_WITH_RELEASE;
                mSocketManager.cancelConnect(this);
                break;
            case DATA_SOCKET_CONNECTING:
                // Cancel connect
                mCancelState = CancelState.CONNECT_CANCELING_WITH_RELEASE;
                // The receiver is also told over the command socket, because it already accepted
                // the command connection.
                sendCancelCommand();
                if (version != 100) {
                    // V2 connect is managed by NearbyServiceConnector
                    mSocketManager.cancelConnect(this);
                } else {
                    if (null != mDataSocketThread && mDataSocketThread.isAlive()) {
                        mDataSocketThread.close2();
                    }
                }
                break;
            case FAIL:
                return;
            default:
                sendMessageAtFront(MSG_RELEASE);
                break;
        }

        // Reports the error only on the first failure, unless the caller asked for it through the
        // cancel flag.
        if (!mIsCancel || cancel) {
            notifyError(errorCode);
        }

        mIsCancel = true;
        setStatus(SendStatus.FAIL);
    }

    /**
     * Runs on CmdReadThread. After version negotiation it sends the version command and reads one
     * auth line. For version 100 the line is split on '#', e.g. "Phone#abc" gives peerName "Phone"
     * and session id "abc"; other versions take the whole line as the id. Failures post MSG_FAIL
     * themselves and return false.
     */
    private boolean authenticate() {
        boolean result = false;
        try {
            Logger.info(TAG, "Send session start!");
            if (!negotiateVersion()) {
                Logger.error(TAG, "Check DTCP version fail!");
                sendMessageWithArgs(MSG_FAIL, -2002, 0);
            } else {
                sendCommand("Huawei.DTCP.Version:200");
                String authInfo = readCommand(); //Read session id and other auth string
                if (null == authInfo) {
                    Logger.error(TAG, "Read receiver session id fail!");
                    sendMessageWithArgs(MSG_FAIL, -2001, 0);
                } else {
                    if (100 == version) {
                        String[] info = authInfo.split("#");
                        peerName = info[0];
                        setSessionId(info[1]);
                    } else {
                        setSessionId(authInfo);
                    }
                    result = true;
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "Read auth info exception:" + e.getMessage());
            sendMessageWithArgs(MSG_FAIL, -2001, 0);
        }
        return result;
    }

    /**
     * 1.0 data connection: a plain TCP connect to the command socket's remote address on port
     * 4006, with a 5000 ms timeout. close2 can close the socket from another thread while the
     * connect is pending, which makes the connect throw and report MSG_CREATE_FAIL.
     */
    class SocketConnectThread extends Thread {
        private Socket socket = new Socket();

        @Override
        public void run() {
            try {
                SocketAddress addr = cmdSocket.getRemoteSocketAddress();
                // Only an InetSocketAddress carries an IP to reuse; anything else fails with
                // -2001.
                if (null == addr || !(addr instanceof InetSocketAddress)) {
                    Logger.error(TAG, "Get remote ip fail!");
                    sendMessageWithArgs(MSG_CREATE_FAIL, -2001, 0);
                    return;
                }
                Socket connectSocket = socket;
                if (null == connectSocket) {
                    sendMessageWithArgs(MSG_CREATE_FAIL, -2001, 0);
                    return;
                }
                InetSocketAddress address = (InetSocketAddress) addr;
                connectSocket.connect(new InetSocketAddress(address.getAddress(), 4006), 5000);
                sendMessageWithObject(MSG_DATA_SOCKET_CREATE_SUCCESS_1_0, connectSocket);
            } catch (SocketTimeoutException e) {
                Logger.error(TAG, "Data socket(1.0) connect timeout!");
                sendMessageWithArgs(MSG_CREATE_FAIL, -2011, 0);
            } catch (IOException e) {
                Logger.error(TAG, "Data socket(1.0) connect exception:" + e.getMessage());
                sendMessageWithArgs(MSG_CREATE_FAIL, -2001, 0);
            } finally {
                // Dropping the reference under the same lock as close2 hands the connected socket
                // over to the message thread, so a later close2 does nothing to it.
                synchronized (this) {
                    socket = null;
                }
            }
        }

        synchronized void close2() {
            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    Logger.error(TAG, "Stop data socket(1.0) connect fail!");
                }
            }
        }
    }

    /**
     * Reads a header image the receiver sends on the data socket: a 4-byte big-endian size, then
     * that many bytes, which are passed to transmitCallback.onHwIDHeadImageReceive.
     */
    private class HeaderImageThread extends Thread {
        @Override
        public void run() {
            readHeaderImage();
        }

        private void readHeaderImage() {
            if (inputStream == null) {
                Logger.debug(TAG, "HuaweiIdImage read failed because of mDataInput is null");
                return;
            }
            try {
                DataInputStream dataInput = new DataInputStream(inputStream);
                int headImageSize = dataInput.readInt();
                Logger.debug(TAG, "Receive header image, size=" + headImageSize);
                // A size of zero or less means no image is sent, and the thread ends silently.
                if (headImageSize <= 0) {
                    return;
                }
                ByteArrayOutputStream imageData = new ByteArrayOutputStream();
                byte[] chunk = new byte[8 * 1024];
                int length = 0;
                while (true) {
                    // Never asks for more than the bytes still missing, so no data past the image
                    // is consumed. For a size of 20000 the reads are 8192, 8192 and 3616.
                    int len = inputStream.read(chunk, 0, Math.min(chunk.length, headImageSize - length));
                    if (len == -1 || mIsCancel) {
                        break;
                    }

                    imageData.write(chunk, 0, len);
                    length += len;
                    if (length == headImageSize) {
                        Logger.info(TAG, "Huawei Id read success");
                        break;
                    }
                }

                if (mIsCancel) {
                    Logger.error(TAG, "Something happend make send stop!");
                    return;
                }

                // A local copy is used because release2 can null transmitCallback from another
                // thread.
                ITransmitCallback callback = transmitCallback;
                if (length != headImageSize) {
                    Logger.error(TAG, "Huawei Id data size error!");
                    sendMessageWithArgs(MSG_FAIL, -2002, 0);
                } else if (callback != null) {
                    callback.onHwIDHeadImageReceive(mDevice, imageData.toByteArray());
                }
            } catch (IOException e) {
                Logger.error(TAG, "HuaweiId image read exception:"+e.getMessage());
                sendMessageWithArgs(MSG_FAIL, -2001, 0);
            } catch (RemoteException e) {
                Logger.error(TAG, "Remote call back exception");
                transmitCallback = null;
            }
        }
    }

    /**
     * Posts whatever the loader builds as MSG_PREVIEW_OK, including null, which the handler turns
     * into -2013. cancel lets release2 stop a build that is still running.
     */
    private class ShareInfoThread extends Thread {
        private ShareInfoLoader loader = null;

        ShareInfoThread(Context context, String path) {
            loader = new ShareInfoLoader(context);
            loader.setPath(path);
        }

        ShareInfoThread(Context context, Uri[] uris) {
            loader = new ShareInfoLoader(context);
            loader.setUris(uris);
        }

        void cancel() {
            loader.cancel();
        }

        @Override
        public void run() {
            sendMessageWithObject(MSG_PREVIEW_OK, loader.build());
        }
    }

    /**
     * Reports status 1003, then writes the total byte count as a long followed by the share info.
     * Version 100 sends a serialized object converted by ShareInfoCodec.toOldShareInfo, and other
     * versions use ShareInfoCodec.write with the negotiated version.
     */
    private class PreviewSendThread extends Thread {
        @Override
        public void run() {
            sendPreview();
        }

        private void sendPreview() {
            notifyStatus(1003);
            if (shareInfo == null) {
                Logger.error(TAG, "Preview info build fail!");
                sendMessageWithArgs(MSG_FAIL, -2013, 0);
                return;
            }
            Logger.debug(TAG, "Start send preview info:" + shareInfo);
            if (objectOutput == null && dataOutput == null) {
                Logger.error(TAG, "Send preview failure because of output stream is null");
                sendMessageWithArgs(MSG_FAIL, -2001, 0);
                return;
            }

            try {
                // Shares that are not files announce 0 bytes, which later lets FileSendThread
                // finish at once if it runs.
                mTotalFileSize = 0;
                if (isFileShare()) {
                    mTotalFileSize = ((FileShareInfo) shareInfo).getTotalSize();
                }
                
				Logger.info(TAG, "Start send share file info");
                if (100 == version) {
                    objectOutput.writeLong(mTotalFileSize);
                    objectOutput.flush();
                    android.instantshare.BaseShareInfo send10Info = ShareInfoCodec.toOldShareInfo(shareInfo);
                    objectOutput.writeObject(send10Info);
                    objectOutput.flush();
                } else {
                    dataOutput.writeLong(mTotalFileSize);
                    dataOutput.flush();
                    ShareInfoCodec.write(shareInfo, dataOutput, version);
                    dataOutput.flush();
                }

                // Checked after the writes, so a cancelled session never arms the 90 s confirm
                // timeout.
                if (mIsCancel) {
                    Logger.warn(TAG, "Something happend make preview data send stop!");
                    return;
                }

                sendMessage(MSG_PREVIEW_COMPLETED);
                Logger.info(TAG, "Send share file info end");
            } catch (IOException e) {
                Logger.error(TAG, "Send preview failure:" + e.getMessage());
                sendMessageWithArgs(MSG_FAIL, -8, 0);
            }
        }
    }

    /**
     * Streams the confirmed files in list order over the data socket. Each chunk read into a
     * buffer of DecryptingReader.BLOCK_SIZE bytes is passed through decryptingReader.transform
     * into first8KBytes, and that array is written and flushed.
     */
    private class FileSendThread extends Thread {
        List<FileShareInfo.FileShareInfoItem> files;

        FileSendThread(List<FileShareInfo.FileShareInfoItem> items) {
            this.files = items;
        }

        @Override
        public void run() {
            sendFiles();
        }

        private void sendFiles() {
            DecryptingReader decryptingReader;
            FileInputStream fis = null;
            BufferedOutputStream bos;
            byte[] buffer;
            int filesCount = files.size();
            long sendSize = 0;
            int len;
            int progress = 0;
            int lastProgress = 0;

            if (outputStream == null) {
                Logger.error(TAG, "Send file failure because of dataoutputstream is null");
                sendMessageWithArgs(MSG_FAIL, -2001, 0);
                return;
            }
            notifyStatus(1005);

            try {
                bos = new BufferedOutputStream(outputStream);
                buffer = new byte[DecryptingReader.BLOCK_SIZE];
                decryptingReader = DecryptingReader.create(bos);
                notifyProgress(0);
                // With nothing to send, success is posted without opening any file, and the
                // receiver's finish is then awaited as usual.
                if (mTotalFileSize <= 0) {
                    Logger.info(TAG, "Send 0 byte files!");
                    sendMessage(MSG_SUCCESS);
                    notifyStatus(1006);
                    return;
                }
                byte[] first8KBytes = new byte[8 * 1024];
                int i = 0;
                // Stops after the last file, on cancel, or once the announced total has been sent,
                // even if files remain.
                while (i < filesCount && !mIsCancel && sendSize < mTotalFileSize) {
                    Logger.debug(TAG, "Start send file:" + files.get(i).getUri());
                    fis = ShareInfoLoader.openInputStream(mContext.getContentResolver(), files.get(i).getUri());
                    // A file that cannot be opened posts -2013 and then cancels the session, which
                    // also sends cancel to the receiver.
                    if (fis == null) {
                        Logger.error(TAG, "Open file fail!Uri=" + files.get(i).getUri());
                        sendMessageWithArgs(MSG_FAIL, -2013, 0);
                        cancel();
                        return;
                    }
                    Logger.debug(TAG, "Get file input stream success");
                    while (true) {
                        int readSize = fis.read(buffer);
                        if (readSize == -1 || mIsCancel) {
                            break;
                        }
                        sendSize += readSize;
                        decryptingReader.transform(buffer, first8KBytes, readSize);
                        bos.write(first8KBytes);
                        bos.flush();
                        // Integer percentage of the announced total, e.g. 250000 of 1000000 bytes
                        // gives 25. It is reported only when it grows by at least 1 and stays
                        // below 100; 100 comes from MSG_SUCCESS.
                        progress = (int) (sendSize * 100 / mTotalFileSize);
                        len = progress - lastProgress;
                        if (len < 1 || progress >= 100) {
                            continue;
                        }
                        notifyProgress(progress);
                        lastProgress = progress;
                    }
                    // Close this file
                    fis.close();
                    fis = null;
                    i++;
                }
                if (mIsCancel) {
                    Logger.warn(TAG, "Something happened make send stop");
                    return;
                }
                // The byte count must match the announced total exactly; a file that changed size
                // since the preview gives -2013.
                if (sendSize == mTotalFileSize) {
                    sendMessage(MSG_SUCCESS);
                    notifyStatus(1006);
                    Logger.info(TAG, "Send file success");
                } else {
                    Logger.error(TAG, "Send data size incorrect!");
                    sendMessageWithArgs(MSG_FAIL, -2013, 0);
                }
            } catch (Exception e) {
                Logger.error(TAG, "Send file failure:" + e.getMessage());
                sendMessageWithArgs(MSG_FAIL, -2001, 0);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Logger.error(TAG, "Close FileInputStream fail");
                    }
                }
            }
        }

    }

    /**
     * Arms the 4 s auth timeout and authenticates. On success it posts MSG_OPEN_DATA_SOCKET, then
     * forwards each command line to the message thread until the stream ends, an I/O error occurs
     * or the flag is cleared.
     */
    private class CmdReadThread extends Thread {
        @Override
        public void run() {
            sendMessageDelayed(MSG_AUTH_TIMEOUT, 4000L);
            if (!authenticate()) {
                removeMessages(MSG_AUTH_TIMEOUT);
                return;
            }
            removeMessages(MSG_AUTH_TIMEOUT);
            sendMessage(MSG_OPEN_DATA_SOCKET);
            // Set only after the data socket request is posted; release2 clears it to end the
            // loop.
            mThreadCircleFlag = true;
            String cmd;
            try {
                while (mThreadCircleFlag) {
                    cmd = readCommand();
                    if (cmd == null) {
                        Logger.info(TAG, "Read null command, Exit CMD thread");
                        sendMessage(MSG_CMD_READ_NULL);
                        return;
                    }
                    sendMessageWithObject(MSG_CMD_READ, cmd);
                }
            } catch (IOException e) {
                Logger.error(TAG, "Read from cmd socket exception:" + e.getMessage());
                // After FINISH, a read error is expected because release closes the sockets, so it
                // is not reported.
                if (mStatus != SendStatus.FINISH) {
                    sendMessageWithArgs(MSG_FAIL, -2001, 0);
                }
            } finally {
                mThreadCircleFlag = false;
            }
        }
    }

    /**
     * Runs on the message thread. confirm and reject are accepted only in WAIT_CONFIRM, which
     * previewOK sets. The replies to finish, notEnoughSpace, cancelOK and reject schedule the
     * release in finally, so the session ends even if the reply cannot be written.
     */
    private void handleCommand(String cmd) {
        if ("confirm".equals(cmd)) {
            Logger.info(TAG, "CMD Receive:CONFIRM");
            if (mStatus != SendStatus.WAIT_CONFIRM) {
                Logger.info(TAG, "Now is not wait for confirm, Invaild command!");
                return;
            }

            // Confirm arrived within the 90 s window, so its timeout is removed before the data is
            // sent.
            removeMessages(MSG_RESPONSE_TIMEOUT);
            // There get user confirm from receiver finished
            prepareFileSend();
        } else if ("finish".equals(cmd)) {
            Logger.info(TAG, "CMD Receive:FINISH");
            try {
                // FINISH is set first, so a null read or read error that follows is ignored.
                setStatus(SendStatus.FINISH);
                removeMessages(MSG_FINISHACK_TIMEOUT);
                // Send cmd success
                Logger.debug(TAG, "Send CMD FINISH_OK");
                sendCommand("finishOK");
                notifySuccess((String[]) null);
            } catch (IOException e) {
                Logger.error(TAG, "Send FINISH_OK fail");
            } finally {
                scheduleRelease();
            }
        } else if ("previewOK".equals(cmd)) {
            Logger.info(TAG, "CMD Receive:PREVIEW_OK");
            setStatus(SendStatus.WAIT_CONFIRM);
            notifyStatus(1004);
        } else if ("notEnoughSpace".equals(cmd)) {
            Logger.info(TAG, "CMD Receive:NOT_ENOUGH_SPACE");
            try {
                Logger.debug(TAG, "Send CMD SPACE_OK");
                setStatus(SendStatus.RECV_NOSPACE);
                sendCommand("spaceOK");
                notifyError(-2012);
            } catch (IOException e) {
                Logger.error(TAG, "Send CMD SPACE_OK fail");
            } finally {
                scheduleRelease();
            }
        } else if ("cancel".equals(cmd)) {
            Logger.info(TAG, "CMD Receive:CANCEL");
            receiveCancel();
        } else if ("cancelOK".equals(cmd)) {
            Logger.info(TAG, "CMD Receive:CANCEL_OK");
            removeMessages(CANCEL_RESPONSE_TIMEOUT);
            if (mStatus != SendStatus.FAIL) {
                notifyStatus(1007);
            }

            try {
                Logger.debug(TAG, "Send CMD CANCEL_ACK");
                sendCommand("cancelACK");
            } catch (IOException e) {
                Logger.error(TAG, "Send CANCEL_ACK fail");
            } finally {
                scheduleRelease();
            }
        } else if ("reject".equals(cmd)) {
            Logger.info(TAG, "CMD Receive:REJECT");
            if (mStatus != SendStatus.WAIT_CONFIRM) {
                Logger.info(TAG, "Now is not wait for confirm, Invaild command!");
                return;
            }

            // Set before replying, so any queued stage messages are skipped.
            mIsCancel = true;
            try {
                Logger.debug(TAG, "Send CMD REJECT_OK");
                removeMessages(MSG_RESPONSE_TIMEOUT);
                sendCommand("rejectOK");
                notifyStatus(1009);
                setStatus(SendStatus.REJECT);
            } catch (IOException e) {
                Logger.error(TAG, "Send REJECT_OK fail");
            } finally {
                scheduleRelease();
            }
        } else {
            Logger.warn(TAG, "Unknown command:" + cmd);
        }
    }

    /**
     * The release goes to the back of the queue 500 ms later, unlike the front-queued releases
     * used for timeouts and errors.
     */
    private void scheduleRelease() {
        sendMessageDelayed(MSG_RELEASE, 500);
    }

    private void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    /**
     * User cancel from cancel(). During authentication, marking CONNECT_CANCELED makes
     * openDataSocket send cancel instead of connecting. During a data connect, the receiver is
     * told and the connect is stopped. Before any connect, the session releases at once. In other
     * states it sends cancel and waits up to 4 s for cancelOK.
     */
    private void handleCancel() {
        switch (mStatus) {
            case CMD_SOCKET_CONNECTED:
                Logger.info(TAG, "Cancel on authentication!");
                mCancelState = CancelState.CONNECT_CANCELED;
                break;
            case CMD_SOCKET_CONNECTING:
                Logger.info(TAG, "Cancel when command socket connecting!");
                mCancelState = CancelState.CONNECT_CANCELING_WITH_RELEASE;
                notifyStatus(1007);
                mSocketManager.cancelConnect(this);
                break;
            case DATA_SOCKET_CONNECTING:
                Logger.info(TAG, "Cancel when data socket connecting!");
                mCancelState = CancelState.CONNECT_CANCELING;
                // 1.0 Connect Socket will Interrupt when close the created socket, 2.0 will not.
                if (version != 100) {
                    mSocketManager.cancelConnect(this);
                } else {
                    if (mDataSocketThread != null && mDataSocketThread.isAlive()) {
                        mDataSocketThread.close2();
                    }
                }
                sendCancelCommand();
                break;
            case BEGIN:
            case BUILD_PREVIEWDATA:
                Logger.info(TAG, "Cancel before connect!");
                mCancelState = CancelState.CONNECT_CANCELED;
                notifyStatus(1007);
                sendMessageAtFront(MSG_RELEASE);
                break;
            default:
                mCancelState = CancelState.CONNECT_CANCELED;
                sendCancelCommand();
                break;
        }
        // Set in every case, after the branch has read the previous status.
        setStatus(SendStatus.CANCEL);
    }

    /**
     * A write failure here upgrades CONNECT_CANCELING to CONNECT_CANCELING_WITH_RELEASE, since no
     * cancelOK will come. The pending connect callback then performs the release, and MSG_FAIL
     * with arg2 1 reports the error.
     */
    private void sendCancelCommand() {
        try {
            Logger.debug(TAG, "Send CMD:CANCEL");
            sendCommand("cancel");
            sendMessageDelayed(CANCEL_RESPONSE_TIMEOUT, 4000L);
        } catch (IOException e) {
            Logger.error(TAG, "Send cmd cancel fail:" + e.getMessage());
            // Set message instead of send message in socket callback
            if (CancelState.CONNECT_CANCELING == mCancelState) {
                mCancelState = CancelState.CONNECT_CANCELING_WITH_RELEASE;
            }
            sendMessageWithArgs(MSG_FAIL, -2001, 1);
        }
    }

    /**
     * Cancel from the receiver. During a data connect it uses CONNECT_CANCELING: if the scheduled
     * release runs before the connect result, MSG_RELEASE turns it into
     * CONNECT_CANCELING_WITH_RELEASE and the callback finishes the release. The reply is cancelOK
     * with status 1008.
     */
    private void receiveCancel() {
        mIsCancel = true;
        if (SendStatus.DATA_SOCKET_CONNECTING == mStatus) {
            mCancelState = CancelState.CONNECT_CANCELING;

            // 1.0 Connect Socket will Interrupt when close the created socket, 2.0 will not
            if (version != 100) {
                mSocketManager.cancelConnect(this);
            } else {
                if (mDataSocketThread != null && mDataSocketThread.isAlive()) {
                    mDataSocketThread.close2();
                }
            }
        } else {
            mCancelState = CancelState.CONNECT_CANCELED;
        }

        try {
            Logger.debug(TAG, "Send CMD CANCEL_OK");
            sendCommand("cancelOK");
            setStatus(SendStatus.RECV_CANCEL);
            notifyStatus(1008);
        } catch (IOException e) {
            Logger.error(TAG, "Send CANCEL_OK fail");
        } finally {
            scheduleRelease();
        }
    }

    /**
     * File shares move to the data stage. Other shares reply emptyOK and end without waiting for
     * finish.
     */
    private void prepareFileSend() {
        if (isFileShare()) {
            mFilelist = ((FileShareInfo) shareInfo).getFileList();
            sendMessage(MSG_SEND_FILE);
        } else {
            sendEmptyData();
        }
    }

    /**
     * Marks the data as complete, reports 1010 and schedules the release. A write failure gives
     * -2001.
     */
    private void sendEmptyData() {
        try {
            Logger.debug(TAG, "Send empty cmd.");
            sendCommand("emptyOK");
            setStatus(SendStatus.SEND_FILE_DATA_COMPLETE);
            notifyStatus(1010);
            scheduleRelease();
        } catch (IOException e) {
            Logger.error(TAG, "Send empty cmd fail:" + e.getMessage());
            sendMessageWithArgs(MSG_FAIL, -2001, 0);
        }
    }

    /**
     * The "DTCP:Cmd" tag is what onCreateSuccess routes on. A false return means the request could
     * not be made, which fails at once with -2001.
     */
    private void connectCmdSocket() {
        setStatus(SendStatus.CMD_SOCKET_CONNECTING);
        notifyStatus(1001);
        Logger.info(TAG, "Connect to receiver, timeout=" + mConnectTimeout + "ms");
        if (!mSocketManager.connectSocket(SecurityUtil.ChannelType.Data,
                3, 1, "DTCP:Cmd", mDevice, mConnectTimeout, this,
                getLooper())) {
            Logger.error(TAG, "Open socket fail!Device=" + mDevice.getSummary());
            setStatus(SendStatus.SOCKET_CONNECT_FAIL);
            sendMessageWithArgs(MSG_FAIL, -2001, 0);
        }
    }

    /**
     * Posted by CmdReadThread after authentication. A cancel during authentication left
     * CONNECT_CANCELED, so cancel is sent to the receiver instead of connecting.
     */
    private void openDataSocket() {
        if (CancelState.CONNECT_CANCELED == mCancelState) {
            Logger.error(TAG, "Auth complete, but user canceled");
            sendCancelCommand();
        } else {
            Logger.debug(TAG, "Open data socket!");
            setStatus(SendStatus.DATA_SOCKET_CONNECTING);
            // Connect to receiver's data receiver server
            if (100 == version) {
                mDataSocketThread = new SocketConnectThread();
                mDataSocketThread.start();
            } else {
                if (!mSocketManager.connectSocket(SecurityUtil.ChannelType.Data,
                        3, 1, "DTCP:Data", mDevice, 5000,
                        this, getLooper())) {
                    Logger.error(TAG, "open data socket error!");
                    setStatus(SendStatus.SOCKET_CONNECT_FAIL);
                    sendMessageWithArgs(MSG_FAIL, -2001, 0);
                }
            }
        }
    }

    public NearbyDevice getDevice() {
        return mDevice;
    }

    /**
     * May be called from any thread; only the first call acts. Before the session thread is
     * running, the release happens right here on the caller's thread.
     */
    public synchronized void cancel() {
        if (!mIsCancel) {
            Logger.info(TAG, "Cancel send");
            mIsCancel = true;
            // If thread is not running, it means send is nor running, we had better to release
            if (isAlive()) {
                sendMessage(MSG_CANCEL);
            } else {
                Logger.info(TAG, "Cancel before session start!");
                setStatus(SendStatus.CANCEL);
                notifyStatus(1007);
                release2();
            }
        }
    }

    /**
     * Synchronized with cancel and startSend. Threads are joined only after the sockets are
     * closed, so this can block until their I/O returns.
     */
    private synchronized  void release2() {
        Logger.debug(TAG, "Release send session");

        // Make sure release is only be called once
        mIsCancel = true;
        // Stop the command read loop
        mThreadCircleFlag = false;

        // Stop handler looper
        quit();

        // Cancels a share info build that is still running.
        if (mShareInfoThread != null && mShareInfoThread.isAlive()) {
            mShareInfoThread.cancel();
            mShareInfoThread = null;
        }
        // Close the sockets first, so that I/O threads blocked on them stop
        release();
        // Waiting thread stopped
        try {
            if (mHeadImageThread != null && mHeadImageThread.isAlive()) {
                mHeadImageThread.join();
                mHeadImageThread = null;
            }
            if (mPreviewThread != null && mPreviewThread.isAlive()) {
                mPreviewThread.join();
                mPreviewThread = null;
            }
            if (mFileThread != null && mFileThread.isAlive()) {
                mFileThread.join();
                mFileThread = null;
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "Waiting I/O thread stop InterruptedException");
        }

        // Drops references so nothing else can be reached through this session after release.
        mContext = null;
        mDevice = null;
        mSocketManager = null;

        // Reports 1011 while the transmit callback is still set, then clears it so no later
        // notification is delivered.
        notifyStatus(1011);
        setTransmitCallback((ITransmitCallback) (null));
        if (mCallback != null) {
            mCallback.onReleased();
            mCallback = null;
        }
    }
}
