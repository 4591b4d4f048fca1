/*
 * Per-peer base session that runs its own HandlerThread, named prefix#peerId. It holds a
 * line-based UTF-8 command channel and a data channel, which is either a NearbySocket or, for
 * peers at version 100, a plain Socket. Setup and release of these channels are serialized on a
 * private lock. The message helpers post to a handler that exists only after the thread's looper
 * is prepared, and handleMessage here handles nothing, leaving that to subclasses.
 * negotiateVersion reads the peer's version over the command channel, so initCmdSocket has to come
 * first.
 */
package com.huawei.nearby.DTCP.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.nearby.util.Logger;
import com.huawei.nearbysdk.DTCP.ITransmitCallback;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.FileShareInfo;
import com.huawei.nearbysdk.NearbySocket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Session extends HandlerThread implements Handler.Callback
{
    /**
     * isFileShare reports whether this is a FileShareInfo.
     */
    protected BaseShareInfo shareInfo = null;
    protected String peerId = null;
    protected String peerName = null;
    /**
     * Set to null on the first RemoteException from any notify method, after which all
     * notifications are skipped.
     */
    protected ITransmitCallback transmitCallback = null;


    /**
     * Null until onLooperPrepared runs. The send helpers dereference it, so they need the thread
     * started first.
     */
    protected Handler handler = null;

    /**
     * Serializes initNearbySocket, initDataSocket, initCmdSocket and release against each other.
     */
    private final Object lock = new Object();

    protected NearbySocket cmdSocket = null;
    protected NearbySocket dataSocket = null;

    /**
     * Stays 0 until negotiateVersion parses the peer's line. initDataSocket accepts a plain socket
     * only when it is 100.
     */
    protected int version = 0;

    //old version session only
    private Socket socket = null;

    private BufferedWriter cmdWriter = null;
    private BufferedReader cmdReader = null;

    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;
    protected DataOutputStream dataOutput = null;
    protected DataInputStream dataInput = null;
    protected ObjectOutputStream objectOutput = null;
    protected ObjectInputStream objectInput = null;

    public Session(String pid, String prefix)
    {
        super(prefix + "#" + pid);
        peerId = pid;
    }

    public void setPeerName(String pName)
    {
        peerName = pName;
    }

    protected void logError(String msg)
    {
        Logger.error(getName(), msg);
    }

    protected void logDebug(String msg)
    {
        Logger.debug(getName(), msg);
    }

    protected void notifyStatus(int ss)
    {
        try
        {
            // Read into a local so the null check and the call use one reference, even if another
            // notify clears the field.
            ITransmitCallback callback = transmitCallback;
            if (callback != null)
            {
                callback.onStatus(ss);
            }
        } catch (RemoteException ex)
        {
            logError("notify status case remote exception, maybe remote process died");
            // Dropping the callback turns every later notification into a no-op.
            transmitCallback = null;
        }
    }

    protected void notifySuccess(String[] path)
    {
        try
        {
            ITransmitCallback callback = transmitCallback;
            if (callback != null)
            {
                callback.onSuccess(path);
            }
        } catch (RemoteException ex)
        {
            logError("notify success case remote exception, maybe remote process died");
            transmitCallback = null;
        }
    }

    protected void notifyError(int error)
    {
        try
        {
            ITransmitCallback callback = transmitCallback;
            if (callback != null)
            {
                callback.onError(error);
            }
        } catch (RemoteException ex)
        {
            logError("notify error case remote exception, maybe remote process died");
            transmitCallback = null;
        }
    }

    protected void notifyProgress(int progress)
    {
        try
        {
            ITransmitCallback callback = transmitCallback;
            if (callback != null)
            {
                callback.onProgress(progress);
            }
        } catch (RemoteException ex)
        {
            logError("notify progress case remote exception, maybe remote process died");
            transmitCallback = null;
        }
    }

    protected boolean isFileShare()
    {
        // True only when shareInfo is a FileShareInfo or a subclass of it; null gives false.
        return shareInfo != null && shareInfo instanceof FileShareInfo;
    }

    protected void sendCommand(String cmd) throws IOException
    {
        if (cmdWriter == null)
        {
            // Without a command channel the command is dropped after logging, and no exception
            // reaches the caller.
            Logger.error("Session", "Cmd socket not init!Can not send command.");
        }
        else
        {
            // Each command ends with a newline so the peer's readLine yields exactly one command.
            // The flush sends it at once.
            cmdWriter.write(cmd);
            cmdWriter.newLine();
            cmdWriter.flush();
        }
    }

    protected String readCommand() throws IOException
    {
        if (cmdReader == null)
        {
            // Returns null when there is no command channel, just as readLine does at end of
            // stream, and negotiateVersion treats both as failure.
            return null;
        }
        else
        {
            return cmdReader.readLine();
        }
    }

    public boolean initNearbySocket(NearbySocket nearbySocket)
    {
        boolean successed = true;
        synchronized (lock)
        {
            outputStream = nearbySocket.getOutputStream();
            inputStream = nearbySocket.getInputStream();

            // If either stream is missing, the socket is closed and false is returned. dataSocket
            // keeps its previous value, while the stream fields hold whatever the getters
            // returned.
            if (outputStream != null && inputStream != null)
            {
                dataOutput = new DataOutputStream(outputStream);
                dataInput = new DataInputStream(inputStream);

                dataSocket = nearbySocket;
            }
            else
            {
                successed = false;
                Logger.error("Session","Get IOStream from nearbysocket fail!");
                nearbySocket.close();
            }
        }
        return successed;
    }

    public boolean initDataSocket(Socket sock)
    {
        boolean successed = true;
        synchronized (lock)
        {
            // For example, a peer that reported 200, or a session where negotiation never ran
            // (version 0), has the socket closed and gets false. A peer that reported 100
            // proceeds.
            if (version != 100)
            {
                successed = false;
                logError("Remote is not DTCP 1.00!Ver=" + version);
                try
                {
                    sock.close();
                }catch (IOException ex)
                {
                    logError("Close socket(Unknow) fail!");
                }
            }
            else
            {
                try
                {
                    outputStream = sock.getOutputStream();
                    inputStream = sock.getInputStream();
                    dataOutput = new DataOutputStream(outputStream);
                    dataInput = new DataInputStream(inputStream);

                    // Set only after both streams are obtained, so a failure leaves socket unset.
                    socket = sock;
                }
                catch (IOException ex)
                {
                    successed = false;
                    logError("Data socket(1.0) exception");
                    try
                    {
                        sock.close();
                    }
                    catch (IOException ex2)
                    {
                        logError("Close data socket(1.0) exception!");
                    } finally
                    {
                        // Whether or not close succeeded, all data-channel fields are cleared.
                        socket = null;
                        outputStream = null;
                        inputStream = null;

                        dataOutput = null;
                        dataInput = null;
                    }
                }
            }
        }
        return successed;
    }

    public void initCmdSocket(NearbySocket nearbySocket)
    {
        synchronized (lock)
        {
            // UTF-8 on both sides, so lines written by sendCommand and read by readCommand match
            // the peer's encoding.
            OutputStreamWriter osw = new OutputStreamWriter(nearbySocket.getOutputStream(), StandardCharsets.UTF_8);
            cmdWriter = new BufferedWriter(osw);

            InputStreamReader isr = new InputStreamReader(nearbySocket.getInputStream(), StandardCharsets.UTF_8);
            cmdReader = new BufferedReader(isr);

            cmdSocket = nearbySocket;
        }
    }

    @Override
    public boolean handleMessage(Message message)
    {
        logDebug("Session handle msg");
        // Returning false marks the message as not handled. Subclasses override this for their own
        // message codes.
        return false;
    }

    @Override
    protected void onLooperPrepared()
    {
        // The handler runs on this session's own looper, so posted messages reach handleMessage on
        // the session thread.
        handler = new Handler(getLooper(), this);
        logDebug("create session's handler.");
    }

    void sendMessageWithArgs(int arg0, int arg1, int arg2)
    {
        handler.obtainMessage(arg0, arg1, arg2).sendToTarget();
    }

    void sendMessage(int what)
    {
        handler.obtainMessage(what).sendToTarget();
    }

    void sendMessageWithObject(int what, Object obj)
    {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    void sendMessageAtFront(int what)
    {
        Message msg = handler.obtainMessage(what);
        // Placed ahead of anything already queued, so it is handled next.
        handler.sendMessageAtFrontOfQueue(msg);
    }

    void sendMessageDelayed(int what, long delay)
    {
        // Message.obtain with a null target is fine here because sendMessageDelayed targets the
        // message at this handler.
        handler.sendMessageDelayed(Message.obtain(null, what), delay);
    }

    void removeMessages(int what)
    {
        handler.removeMessages(what);
    }

    void release()
    {
        // Stream references are dropped before the sockets are closed, in the order data
        // NearbySocket, plain socket, command socket. The handler thread keeps running.
        synchronized (lock)
        {
            inputStream = null;
            outputStream = null;
            dataInput = null;
            dataOutput = null;
            objectInput = null;
            objectOutput = null;
            cmdReader = null;
            cmdWriter = null;

            if (dataSocket != null)
            {
                dataSocket.close();
                dataSocket = null;
            }

            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException ex)
                {
                    Logger.error("Session", "Close data socket exception!");
                } finally
                {
                    socket = null;
                }
            }

            if (cmdSocket != null)
            {
                cmdSocket.close();
                cmdSocket = null;
            }
        }
    }

    protected boolean negotiateVersion() throws IOException
    {
        String peerSession = readCommand();
        if (peerSession == null)
        {
            logError("Can not read DTCP version!");
            return false;
        }
        else
        {
            // For example, a line of the expected prefix followed by ":100" splits into two parts
            // and sets version to 100. Parts after the second are ignored. A non-numeric second
            // part makes parseInt throw NumberFormatException, which is unchecked and is not
            // caught here.
            String[] info = peerSession.split(":");
            if (info.length >= 2 && "Huawei.DTCP.Version".equals(info[0]))
            {
                // 记录对端协议版本
                version = Integer.parseInt(info[1]);
                // The local version in this log is a fixed 200.
                logDebug("Local DTCP Version:200  Peer Version:" + version);
                return true;
            }

            logError("Cur connection is not DTCP protocol");
            return false;
        }
    }
}
