/*
 * Runs the receiving side of a peer-to-peer file share as a message-driven state machine. Worker
 * threads do the blocking I/O and post numbered messages, and handleMessage makes most state
 * changes, protocol replies and listener calls on the session's own thread. The command thread
 * negotiates the version and sends the session id. Once a data socket arrives, the peer's id is
 * checked, the head image is sent while the preview is read, and the listener is asked to confirm.
 * After confirm, files are written to temporary paths and renamed only if the byte total matches,
 * and a finish handshake follows. Delayed messages serve as timeouts for each peer reply, and
 * error reports and peer acknowledgements both lead to message 1, which releases the session.
 */
package com.huawei.nearby.DTCP.session;

import android.content.Context;
import android.os.Message;

import com.huawei.nearby.DTCP.HeadImageManager;
import com.huawei.nearby.DTCP.share.ShareInfoCodec;
import com.huawei.nearby.util.Logger;
import com.huawei.nearbysdk.DTCP.ITransmitCallback;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.FileShareInfo;
import com.huawei.nearbysdk.NearbySocket;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The session is itself the thread that handles messages: startReceiving starts it,
 * onLooperPrepared launches the command thread, and message handlers create the other workers.
 */
public class RecvSession extends Session {

    private CommandThread commandThread = null;
    private PreviewReceiveThread previewThread = null;
    private HeaderImageThread headerThread = null;
    private FileReceiveThread fileThread = null;
    /**
     * Filled by the preview thread from the peer's file list, with each item's path taken from the
     * peer's file name; the file thread later sets temp paths, and deleteDownloadedFiles empties
     * it.
     */
    private List<FileItem> fileItems = new ArrayList<>();
    /**
     * Byte total the peer announces ahead of the preview; used for the free-space check on
     * confirm, for percent progress and for the final size check before renaming.
     */
    private long totalSize = 0;
    /**
     * Cleared by releaseSession; the command loop tests it only after a read returns, so a read
     * that is already blocked is not cut short by it.
     */
    private boolean running = true;         //CMD thread loop condition flag
    /**
     * Destination folder given by confirm; it must be set before message 15 runs because the space
     * check and the transfer sink read it.
     */
    private String savePath = null;
    /**
     * Set by cancel, reject, release, the peer's cancel and the first error; worker threads poll
     * it to stop early, and handlers use it to skip work and to silence later error reports.
     */
    private boolean cancelled = false;
    private ReceiveListener listener = null;
    private PortListenerThread portListener = null;
    /**
     * Created by the port listener only for version 100 peers and closed in releaseSession.
     */
    private ServerSocket serverSocket = null;
    /**
     * Starts at BEGIN; WAIT_CONFIRM decides where errors and a peer cancel are reported, and FAIL
     * makes message 14 act only once.
     */
    private RecvState state = RecvState.BEGIN;

    public RecvSession(String peerDevAddr, Context context) {
		super(peerDevAddr, "RecvSession");
	}

	/**
	 * Callbacks to the owner around the confirm step: onPreview asks for a decision, onError and
	 * onCancelBeforeConfirm take the place of the transmit callback while that decision is
	 * pending, and onReleased fires at release.
	 */
	public interface ReceiveListener {
        void onError(int errorCode);
        void onPreview(BaseShareInfo headInfo);
        void onCancelBeforeConfirm();
        void onReleased();
    }

    private enum RecvState {
        BEGIN,
        CONNECTING,
        CONNECTED,
        RECV_PREVIEW_DATA,
        WAIT_CONFIRM,
        RECV_FILE_DATA,
        FINISH,
        FAIL,
        CANCEL,
        REJECT,
        SEND_CANCEL,
        RESPONSE_TIMEOUT,
        AUTH_TIMEOUT,
        NOSPACE
    }

    private void setState(RecvState newState){
        Logger.debug("RecvSession", "RecvStatus:" + this.state + "->" + newState);
        state = newState;
    }

    /**
     * Runs on the session thread for each line that the command thread posts as message 2. Each
     * acknowledgement clears the timeout that was armed when the matching request was sent (finish
     * 44, notEnoughSpace 47, confirm 45, cancel 46, reject 48), then queues the release.
     */
    private void handleCommand(String cmd){
        if ("finishOK".equals(cmd)){
            Logger.info("RecvSession", "CMD Receive:FINISH_OK");
            removeMessages(44);
            // Paths are reported before the release is queued, while fileItems still holds them.
            notifyFilesReceived();
            sendMessageAtFront(1);
        } else if ("spaceOK".equals(cmd)){
            Logger.info("RecvSession", "CMD Receive:SPACE_OK");
            removeMessages(47);
            sendMessageAtFront(1);
        } else if ("emptyOK".equals(cmd)){
            Logger.info("RecvSession", "CMD Receive:EMPTY_OK");
            removeMessages(45);
            notifyStatus(2005);
            sendMessageAtFront(1);
        } else if ("cancel".equals(cmd)){
            Logger.info("RecvSession", "CMD Receive:CANCEL");
            // Marking cancelled makes the preview and file threads stop at their next check.
            cancelled = true;
            // While the user is still deciding, the peer's cancel goes to the listener; in any
            // other state, status 2004 goes through notifyStatus instead.
            if(RecvState.WAIT_CONFIRM == state && null != listener) {
                Logger.info("RecvSession", "Send cancel before confirm!");
                listener.onCancelBeforeConfirm();
            } else {
                notifyStatus(2004);
            }
            setState(RecvState.SEND_CANCEL);
            // Acknowledges the peer and waits up to 4 s for its cancelACK; if the reply cannot be
            // sent there is nothing to wait for, so the release is queued at once.
            try {
                sendCommand("cancelOK");
                sendMessageDelayed(46, 4000L);
            } catch (IOException e) {
                Logger.warn("RecvSession", "Send CMD CANCEL_OK fail");
                sendMessageAtFront(1);
            }
        } else if ("cancelACK".equals(cmd)){
            Logger.info("RecvSession", "CMD Receive:CANCEL_ACK");
            removeMessages(46);
            sendMessageAtFront(1);
        } else if ("rejectOK".equals(cmd)){
            Logger.info("RecvSession", "CMD Receive:REJECT_OK");
            removeMessages(48);
            sendMessageAtFront(1);
        } else if ("cancelOK".equals(cmd)){
            Logger.info("RecvSession", "CMD Receive:CANCEL_OK");
            removeMessages(46);
            notifyStatus(2003);
            sendMessageAtFront(1);
        } else {
            Logger.warn("RecvSession", "Unknown command:" + cmd);
        }
    }

    /**
     * Holds the same lock as the socket init methods, cancelReceive and rejectReceive, so a socket
     * that arrives after this point sees cancelled set and is closed. The flags are set first so
     * the I/O loops stop, then the base quit and release calls run, then the header, preview and
     * file threads are joined in that order; an interrupt while waiting skips the remaining joins.
     */
    private synchronized void releaseSession(){
        Logger.debug("RecvSession", "Release receive session");
        cancelled = true;
        running = false;
        quit();
        release();
        try {
            if(headerThread != null && headerThread.isAlive()) {
                headerThread.join();
                headerThread = null;
            }

            if(previewThread != null && previewThread.isAlive()) {
                previewThread.join();
                previewThread = null;
            }

            if(fileThread != null && fileThread.isAlive()) {
                fileThread.join();
                fileThread = null;
            }
        } catch (InterruptedException e) {
            Logger.error("RecvSession", "Waiting I/O thread stop InterruptedException");
        }

        // The server socket exists only when a version 100 peer made the port listener run.
        if(null != serverSocket){
            try {
                serverSocket.close();
                serverSocket = null;
            } catch (IOException e){
                Logger.error("RecvSession", "Close server socket(1.0) exception!");
            }
        }

        notifyStatus(2006);
        setTransmitCallback(null);
        // The listener is nulled after onReleased, so a second release does not call it again.
        if(null != listener){
            listener.onReleased();
            listener = null;
        }
    }

    /**
     * Queues the release, message 1, 500 ms later; its only caller is the preview-timeout handler,
     * right after it tries to send cancel.
     */
    private void scheduleRelease(){
        sendMessageDelayed(1, 500L);
    }

    /**
     * Called when the file thread fails, and when finish is cancelled or cannot be sent. If an
     * item's temp file still exists it is removed and the final file is left alone; the final path
     * is deleted only when no temp file remains, which covers items already renamed. The list is
     * then cleared, so a later notifyFilesReceived reports no paths.
     */
    private void deleteDownloadedFiles(){
        Logger.debug("RecvSession", "Delete downloaded files");
        for(FileItem item : fileItems) {
            // The local name shadows the savePath field; here it holds the item's destination
            // path.
            String savePath = item.getPath();
            if(null == savePath) {
                continue;
            }

            File tmpFile = item.getTempFile();
            if(null != tmpFile && tmpFile.exists()){
                if(!tmpFile.delete()){
                    Logger.debug("RecvSession", "Delete temp file fail, Path=" + item.getTempPath());
                }
                continue;
            }

            File saveFile = new File(savePath);
            if(saveFile.exists()) {
                if(!saveFile.delete()) {
                    Logger.debug("RecvSession", "DeleteDownloadedFile fail, Path=" + savePath);
                }
            }
        }

        fileItems.clear();
    }

    /**
     * Runs as message 10 once a data socket is attached. A version 100 peer writes the id through
     * the object stream and other peers through the data stream. A match moves to CONNECTED, arms
     * the 15 s preview timeout (41) and starts the preview step (11); a mismatch is error -2002
     * and a read failure is -2001.
     */
    private void checkSessionId(){
        try {
            String peerId = (version != 100) ? dataInput.readUTF() : objectInput.readUTF();
            if(!peerId.equals(this.peerId)){
                Logger.error("RecvSession", "Session id incorrect!");
                sendMessageWithArgs(14, -2002, 0);
            } else {
                Logger.info("RecvSession", "Check session id success!");
                setState(RecvState.CONNECTED);
                sendMessageDelayed(41, 15000L);
                sendMessage(11);
            }
        } catch (IOException e){
            Logger.error("RecvSession", "Read session id from data socket fail:" + e.getMessage());
            sendMessageWithArgs(14, -2001, 0);
        }
    }

    /**
     * Collects each item's destination path in list order; after deleteDownloadedFiles the list is
     * empty and the array has length zero.
     */
    private void notifyFilesReceived(){
        int size = fileItems.size();
        String[] pathArray = new String[fileItems.size()];
        for(int i=0; i<size; i++){
            pathArray[i] = fileItems.get(i).getPath();
        }

        notifySuccess(pathArray);
    }

    /**
     * Starts the session's own thread once; a second call only logs. The command thread is
     * launched later, from onLooperPrepared.
     */
    public synchronized void startReceiving(){
        if(!isAlive()){
            start();
        } else {
            Logger.error("RecvSession", "Thread-CMD id: " + peerId + " has been started!");
        }
    }

    /**
     * While the user is still deciding, errors go to listener.onError; in any other state, or with
     * no listener, the base class reports them.
     */
    @Override
    protected void notifyError(int errorCode) {
        if(RecvState.WAIT_CONFIRM == state && null != listener) {
            Logger.error("RecvSession", "Error before confirm:" + errorCode);
            listener.onError(errorCode);
        } else {
            super.notifyError(errorCode);
        }
    }

    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Replaced by confirm and set to null at release.
     */
    public void setTransmitCallback(ITransmitCallback transmitCallback){
        this.transmitCallback = transmitCallback;
    }

    /**
     * Only stores the folder and callback and posts message 15, which checks the state; a confirm
     * made outside WAIT_CONFIRM is logged and dropped there.
     */
    public void confirm(String savePath, ITransmitCallback callback) {
        Logger.info("RecvSession", "Confirm!");
        Logger.debug("RecvSession", "SavePath = " + savePath);
        this.savePath = savePath;
        setTransmitCallback(callback);
        sendMessage(15);
    }

    /**
     * Holding the session lock, it closes and refuses a socket that arrives after a cancel or
     * while the session thread is not alive; a failure in the base class is error -2001. Message
     * 10 is posted outside the lock and triggers the session id check.
     */
    @Override
    public boolean initNearbySocket(NearbySocket socket) {
        synchronized (this) {
            if(cancelled || !isAlive()){
                Logger.warn("RecvSession", "Something wrong case receive stop before data socket connect, close socket!");
                socket.close();
                return false;
            }

            if(!super.initNearbySocket(socket)) {
                sendMessageWithArgs(14, -2001, 0);
                return false;
            }
        }

        sendMessage(10);
        return true;
    }

    /**
     * Applies the same gate as initNearbySocket to a plain socket, reached through message 8 for
     * version 100 peers; it also builds the object stream that checkSessionId and the preview
     * thread read from.
     */
    @Override
    public boolean initDataSocket(Socket socket) {
        synchronized (this) {
            if(cancelled || !isAlive()){
                Logger.warn("RecvSession", "Something wrong case receive stop before data socket(1.0) connect, close socket!");
                try {
                    socket.close();
                } catch (IOException e){
                    Logger.warn("RecvSession", "Close data socket(1.0) failed!");
                }
                return false;
            }

            if(!super.initDataSocket(socket)) {
                sendMessageWithArgs(14, -2001, 0);
                return false;
            }

            // The ObjectInputStream constructor reads the serialization stream header, so it
            // blocks until the peer sends the header and throws IOException if the header is
            // malformed.
            try {
                // A DTCP 1.0 peer sends its preview as android.instantshare objects in a list: no
                // other class is read from the network.
                objectInput = new ObjectInputStream(inputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Any other class name fails with InvalidClassException before the class
                        // is loaded; that is an IOException, so the preview thread reports it as
                        // error -2001.
                        if (!desc.getName().startsWith("android.instantshare.")
                            && !"java.util.ArrayList".equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not a DTCP 1.0 preview class");
                        }
                        return super.resolveClass(desc);
                    }
                };
            } catch (IOException e){
                Logger.error("RecvSession", "Create data object input stream fail:" + e.getMessage());
                sendMessageWithArgs(14, -2001, 0);
                return false;
            }
        }

        sendMessage(10);
        return true;
    }

    /**
     * Shares the cancelled flag with rejectReceive and release, so only the first of them posts a
     * message and later calls do nothing. Setting the flag here, before message 16 is handled,
     * makes running workers stop at their next check.
     */
    public synchronized void cancelReceive() {
        if(!cancelled) {
            Logger.info("RecvSession", "Cancel receive");
            cancelled = true;
            sendMessage(16);
        }
    }

    /**
     * Message 17 sends reject only in WAIT_CONFIRM, but the flag is set here whatever the state.
     */
    public synchronized void rejectReceive() {
        if(!cancelled) {
            Logger.info("RecvSession", "Reject receive");
            cancelled = true;
            sendMessage(17);
        }
    }

    /**
     * Runs only for version 100 peers, which open a separate data connection. Waits up to 5 s for
     * one connection on port 4006 and passes the accepted socket to the session thread as message
     * 8, unless the session was cancelled in the meantime; a timeout or any socket error is error
     * -2001.
     */
    class PortListenerThread extends Thread {

        @Override
        public void run(){
            try {
                serverSocket = new ServerSocket(4006);
                serverSocket.setSoTimeout(5000);
                Socket socket = serverSocket.accept();
                if(cancelled) {
                    Logger.info("RecvSession", "Stop revice before data socket(1.0) connected! Close socket");
                    socket.close();
                } else {
                    Logger.info("RecvSession", "Data socket(1.0) connected!");
                    sendMessageWithObject(8, socket);
                }
            } catch (SocketTimeoutException e){
                Logger.error("RecvSession", "Data socket(1.0) connect timeout!");
                sendMessageWithArgs(14, -2001, 0);
            } catch (IOException e){
                Logger.error("RecvSession", "Create server socket(1.0) fail!:" + e.getMessage());
                sendMessageWithArgs(14, -2001, 0);
            }
        }
    }

    /**
     * Runs the control channel: version handshake, session id, then a blocking read loop. Each
     * command is posted as message 2, so commands are handled on the session thread and not here.
     */
    private class CommandThread extends Thread {
        @Override
        public void run() {
            try {
                Logger.info("RecvSession", "CMD Thread start!");
                setState(RecvState.CONNECTING);
                // Message 49 is a 4 s authentication timeout; it is removed once negotiation
                // returns, whether it passed or failed.
                sendMessageDelayed(49, 4000L);
                sendCommand("Huawei.DTCP.Version:200");
                if(!negotiateVersion()) {
                    Logger.error("RecvSession", "Check DTCP version fail!");
                    sendMessageWithArgs(14, -2002, 0);
                    removeMessages(49);
                    return;
                }
                removeMessages(49);

                Logger.debug("RecvSession", "Send session id");
                // For version 100 the port listener starts before the id is sent, and the id is
                // prefixed with peerName and a '#'.
                if (100 == version) {
                    portListener = new PortListenerThread();
                    portListener.start();
                    sendCommand(peerName + "#" + peerId);
                } else {
                    sendCommand(peerId);
                }
            } catch (IOException e){
                Logger.error("RecvSession", "Send session id case IOException:" + e.getMessage());
                sendMessageWithArgs(14, -2001, 0);
                return;
            }

            try {
                while (running) {
                    String cmd = readCommand();
                    // A null read ends the loop; message 3 treats it as an error unless the
                    // transfer has already finished or failed.
                    if (cmd == null) {
                        Logger.info("RecvSession", "Read null command, Exit CMD thread");
                        sendMessage(3);
                        return;
                    }

                    sendMessageWithObject(2, cmd);
                }
            } catch (IOException e) {
                Logger.error("RecvSession", "Read from cmd socket exception:" + e.getMessage());
                sendMessageWithArgs(14, -2001, 0);
            }
        }
    }

    /**
     * Reads the byte total and the share description from the data channel and builds fileItems;
     * success is posted as message 12.
     */
    private class PreviewReceiveThread extends Thread {

        private void receivePreview() {
            if (null == objectInput && null == dataInput) {
                Logger.error("RecvSession", "Read preview failure because of mDataObjIS is null");
                sendMessageWithArgs(14, -2001, 0);
                return;
            }

            try {
                Logger.info("RecvSession", "Start receive share file info");
                if (100 == version) {
                    totalSize = objectInput.readLong();
                    // The preview timeout (41) is cleared as soon as the total arrives, before the
                    // description itself is read.
                    removeMessages(41);
                    // Version 100 peers send a legacy serialized object that ShareInfoCodec
                    // converts; for other peers the codec decodes the data stream according to the
                    // version.
                    android.instantshare.BaseShareInfo oldBaseShare = (android.instantshare.BaseShareInfo) objectInput.readObject();
                    shareInfo = ShareInfoCodec.fromLegacy(oldBaseShare);
                } else {
                    totalSize = dataInput.readLong();
                    removeMessages(41);
                    shareInfo = ShareInfoCodec.read(dataInput, version);
                }

                // A cancel during the read ends the thread without posting any message.
                if(cancelled){
                    Logger.warn("RecvSession", "Something happend make preview data receive stop!");
                    return;
                }

                if (null == shareInfo) {
                    Logger.error("RecvSession", "Read preivew data fail!");
                    sendMessageWithArgs(14, -2002, 0);
                    return;
                }

                boolean flag = buildFileItems();

                if (flag) {
                    Logger.info("RecvSession", "Receive share file info:" + shareInfo);
                    sendMessage(12);
                }
            } catch (IOException e) {
                Logger.error("RecvSession", "Read preview failure:" + e.getMessage());
                sendMessageWithArgs(14, -2001, 0);
            } catch (ClassNotFoundException e) {
                Logger.error("RecvSession", "Read share info object exception!");
                sendMessageWithArgs(14, -2002, 0);
            }
        }

        /**
         * Accepts only file shares. Each entry adds a FileItem with the peer's file name as its
         * path and the announced size; an empty or missing list is error -2002 and returns false,
         * so message 12 is not posted.
         */
        private boolean buildFileItems() {
            boolean flag = false;
            if (!isFileShare()) {
                Logger.error("RecvSession", "Now only support file transmit!");
                sendMessageWithArgs(14, -2002, 0);
            } else {

                FileShareInfo fileItemList = (FileShareInfo) shareInfo;
                java.util.List<FileShareInfo.FileShareInfoItem> listOfFileInfoItems = fileItemList.getFileInfoItems();
                if (null == listOfFileInfoItems || 0 == listOfFileInfoItems.size()) {
                    Logger.error("RecvSession", "There is no file???");
                    sendMessageWithArgs(14, -2002, 0);
                } else {
                    flag = true;

                    for( int i= 0; i < listOfFileInfoItems.size(); i++ ) {
                        FileItem item = new FileItem();
                        item.setPath(listOfFileInfoItems.get(i).getFileName());
                        item.setSize(listOfFileInfoItems.get(i).getFileSize());
                        fileItems.add(item);
                    }
                }
            }

            return flag;
        }

        @Override
        public void run() {
            receivePreview();
        }
    }

    /**
     * Sends this device's head image to the peer while the preview thread reads, as a length
     * prefix followed by the raw bytes; a missing or empty image is sent as length zero with no
     * bytes.
     */
    private class HeaderImageThread extends Thread {

        private void sendHeaderImage() {
            if (null == dataOutput) {
                Logger.error("HeaderImageSender", "Output stream is null!");
                return;
            }

            try {
                byte[] headerImageData = loadHeaderImage();
                if (null != headerImageData && 0 != headerImageData.length) {
                    Logger.info("HeaderImageSender", "Start send Huawei Id head image,size=" + headerImageData.length);
                    // The prefix is flushed before the image bytes go out through a separate
                    // buffered wrapper on outputStream, so it is ahead of them on the stream.
                    dataOutput.writeInt(headerImageData.length);
                    dataOutput.flush();

                    BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                    bos.write(headerImageData);
                    bos.flush();
                    Logger.info("HeaderImageSender", "Huawei Id head image send complete!");
                } else {
                    Logger.info("HeaderImageSender", "There is no Huawei Id head image");
                    dataOutput.writeInt(0);
                    dataOutput.flush();
                }
            } catch (IOException e) {
                Logger.error("HeaderImageSender", "Failed to send headerImage");
                sendMessageWithArgs(14, -2001, 0);
            }
        }

        private byte[] loadHeaderImage() {

            return HeadImageManager.getInstance().getHeadImage();
        }

        @Override
        public void run() {
            sendHeaderImage();
        }
    }

    /**
     * Receives all files back to back from one data stream into temp files and renames them only
     * after the whole transfer checks out; when receiveFiles returns false, run deletes what was
     * written.
     */
    private class FileReceiveThread extends Thread {
        private boolean receiveFiles() {
            Semaphore sema = null;
            // The sink is built from the save folder and the items; its semaphore is acquired once
            // per file before that file is opened, and isNameCheckOk is checked after each
            // acquire.
            FileUtils.TransferSink sink = FileUtils.createTransferSink(savePath, fileItems);
            sema = sink.getSemaphore();
            Logger.info("RecvSession", "Start receive file Data");
            notifyStatus(2001);

            FileOutputStream fos = null;

            try {
                // Creating the reader counts as the first file data: it clears the 15 s file-data
                // timeout (45).
                DecryptingReader reader = DecryptingReader.create(inputStream);
                removeMessages(45);
                notifyProgress(0);

                int fileNum = fileItems.size();
                int fileIndex = 0;
                int percent = 0;
                int lastPercent = 0;
                byte[] data = new byte[8192];
                long receivedDataSize = 0;

                // Each pass opens one temp file; a cancel seen before opening it cancels the sink
                // and leaves the loop.
                for (FileItem fileItem : fileItems) {
                    if (!cancelled) {
                        Logger.debug("RecvSession", "Start receive file:" + fileItem.getPath());
                        sema.acquire();

                        if (!sink.isNameCheckOk()) {
                            Logger.error("RecvSession", "Check duplicate file names case exception!");
                            sendMessageWithArgs(14, -2013, 0);
                            return false;
                        }

                        // The temp path is the item's path plus a fixed suffix; an existing file
                        // there is replaced, and a failure to delete or create it is error -2013.
                        fileItem.setTempPath(fileItem.getPath() + ".HwShare");
                        File tempFile = fileItem.getTempFile();
                        if (tempFile.exists()) {
                            if (!tempFile.delete()) {
                                Logger.error("RecvSession", "Can not delete exist temp fail!");
                                sendMessageWithArgs(14, -2013, 0);
                                return false;
                            }
                        }

                        boolean createTempFileResult = FileUtils.createFile(tempFile);
                        if (!createTempFileResult) {
                            Logger.error("RecvSession", "Create temp file fail!");
                            sendMessageWithArgs(14, -2013, 0);
                            return false;
                        }

                        fos = new FileOutputStream(tempFile);
                    } else {
                        sink.cancel();
                        break;
                    }

                    long fileDataSize = fileItem.getSize();

                    // fileDataSize counts down by the length of each decrypted block rather than
                    // by the bytes read from the stream.
                    while (fileDataSize > 0 && !cancelled) {
                        int updateSize = 0;
                        int readSize = 0;

                        // Keeps reading until all 8192 bytes are filled or the stream ends; the
                        // whole buffer is then passed to decrypt.
                        do {
                            readSize = inputStream.read(data, updateSize, data.length - updateSize);
                            if (-1 == readSize) {
                                break;
                            }
                            updateSize += readSize;
                        } while (updateSize < data.length);

                        byte[] dataBuff = reader.decrypt(data);

                        updateSize = dataBuff.length;
                        receivedDataSize += updateSize;
                        fos.write(dataBuff, 0, updateSize);

                        // Example: with totalSize 40000, the first 8192 decrypted bytes give
                        // 100*8192/40000 = 20, so 20 is reported. A value is reported only when it
                        // rises by at least one point and stays below 100, which leaves 100 for
                        // the end.
                        percent = (int) (100 * receivedDataSize / totalSize);
                        if ((percent - lastPercent) >= 1 && percent < 100) {
                            notifyProgress(percent);
                            lastPercent = percent;
                        }

                        fileDataSize -= updateSize;
                    }

                    // Without a total size, report progress by file count
                    if (0 >= totalSize) {
                        // With four files, each finished file adds 25: 100.0/4*1 = 25, then 50 and
                        // 75 are reported, while the fourth gives 100, which is not reported here
                        // but is still stored in lastPercent.
                        int filePercent = (int) (100.0 / fileNum * ++fileIndex);
                        if ((filePercent - lastPercent) >= 1 && filePercent < 100) {
                            notifyProgress(filePercent);
                        }
                        lastPercent = filePercent;
                    }

                    // Closed after each file; the finally block closes the last stream again,
                    // which FileOutputStream allows.
                    fos.close();
                }

                if (cancelled) {
                    Logger.info("RecvSession", "Something happended need to stop receive data");
                    return false;
                } else {
                    Logger.info("RecvSession", "Receive file Data end");

                    // The sum of decrypted lengths must equal the announced total before anything
                    // is renamed, so a stream that is too short or too long leaves only temp
                    // files, which run then deletes.
                    if (receivedDataSize != totalSize) {
                        Logger.error("RecvSession", "Receive data size incorrect!");
                        sendMessageWithArgs(14, -2013, 0);
                        return false;
                    }

                    Logger.debug("RecvSession", "Check Data end");

                    for (FileItem fileItem : fileItems) {

                        File tempFile = fileItem.getTempFile();
                        File file = new File(fileItem.getPath());

                        // Renames run in list order and stop at the first failure;
                        // deleteDownloadedFiles later removes the temp files that remain and the
                        // final files already renamed.
                        boolean result = tempFile.renameTo(file);
                        if (!result) {
                            Logger.error("RecvSession", "Failed to rename file");
                            sendMessageWithArgs(14, -2013, 0);
                            return false;
                        }
                    }
                    Logger.debug("RecvSession", "Rename file end");

                    // 100 percent is reported only here, after every rename has succeeded; message
                    // 13 then starts the finish handshake.
                    notifyProgress(100);
                    notifyStatus(2002);

                    sendMessage(13);
                }
            } catch (Exception e) {
                Logger.error("RecvSession", "Receive file Exception:" + e.getMessage());

                // If the cause's message contains the text shown, the error is the out-of-space
                // code -2012; any other exception is -2013.
                if (e.getCause() != null && e.getCause().getMessage() != null
                        && e.getCause().getMessage().contains("No space left")) {
                    sendMessageWithArgs(14, -2012, 0);
                } else {
                    sendMessageWithArgs(14, -2013, 0);
                }

                return false;
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        Logger.error("RecvSession", "Close FileOutputStream fail");
                    }
                }
            }

            return true;
        }

        @Override
        public void run() {
            // With no input stream, error -2001 is reported and nothing is deleted, because
            // nothing has been written yet.
            if (null == inputStream) {
                Logger.debug("RecvSession", "Receive File fail because mDataInput is null, can't be here");
                sendMessageWithArgs(14, -2001, 0);
                return;
            }

            boolean result = receiveFiles();
            if (!result) {
                deleteDownloadedFiles();
            }
        }
    }

    /**
     * Dispatches each message on the session thread. Worker threads and timers only post here,
     * which keeps replies to the peer and listener calls in order. Returns false for every
     * message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // release session
                releaseSession();
                break;

            case 2: // handle command
                handleCommand((String) msg.obj);
                break;

            case 3: // null command read
                // End of stream is normal only after FINISH or FAIL; at any other point it is
                // error -2002.
                if(RecvState.FINISH != state && RecvState.FAIL != state) {
                    Logger.error("RecvSession", "Read null command before receive complete!");
                    sendMessageWithArgs(14, -2002, 0);
                }
                break;

            case 8: // data socket (1.0) connected
                initDataSocket((Socket)msg.obj);
                break;

            case 10: // data channel connected
                checkSessionId();
                break;

            case 11: // receive preview
                // Sending the head image and reading the preview run at the same time on two
                // threads; neither starts if a cancel came first.
                if (!cancelled) {
                    setState(RecvState.RECV_PREVIEW_DATA);
                    headerThread = new HeaderImageThread();
                    headerThread.start();

                    previewThread = new PreviewReceiveThread();
                    previewThread.start();
                }
                break;

            case 12: // preview received
                // A cancel that raced the preview read drops the result and releases the session
                // without asking the user.
                if (cancelled) {
                    shareInfo = null;
                    sendMessageAtFront(1);
                } else {
                    if (null != listener) {
                        // WAIT_CONFIRM is set before onPreview so that errors and a peer cancel
                        // raised from here on reach the listener.
                        setState(RecvState.WAIT_CONFIRM);
                        listener.onPreview(shareInfo);
                    } else {
                        Logger.error("RecvSession", "Can not be here!Recv status call back is null!");
                        sendMessageAtFront(1);
                    }

                    try {
                        sendCommand("previewOK");
                    } catch (IOException e) {
                        Logger.error("RecvSession", "Send CMD:PREVIEW_OK fail");
                        sendMessageWithArgs(14, -2001, 0);
                    }
                }
                break;

            case 13: // receive file finished
                try {
                    // finish is sent with a 4 s wait for finishOK (44); if the session was
                    // cancelled meanwhile, the written files are deleted and no finish is sent.
                    if (!cancelled) {
                        Logger.debug("RecvSession", "Send CMD FINISH");
                        setState(RecvState.FINISH);
                        sendCommand("finish");
                        sendMessageDelayed(44, 4000L);
                    } else {
                        deleteDownloadedFiles();
                    }
                } catch (IOException e) {
                    Logger.error("RecvSession", "Send CMD FINISH fail");
                    deleteDownloadedFiles();
                    sendMessageWithArgs(14, -2001, 0);
                }
                break;

            case 15: // confirmed
                // A confirm counts only in WAIT_CONFIRM; at any other time it is logged and
                // dropped, while the savePath and callback stored by confirm stay set.
                if (state != RecvState.WAIT_CONFIRM) {
                    Logger.warn("RecvSession", "Not in waiting confirm status!Can not confirm:" + state);
                } else {
                    try {
                        // Space is checked against the total that came with the preview. If there
                        // is room, confirm is sent and a 15 s timer (45) waits for the first file
                        // data; if not, notEnoughSpace is sent, error -2012 is reported at once,
                        // and a 4 s timer (47) waits for spaceOK.
                        boolean flag = FileUtils.hasEnoughSpace(savePath, totalSize);
                        if (flag) {
                            Logger.debug("RecvSession", "Send CMD CONFIRM");
                            sendCommand("confirm");
                            setState(RecvState.RECV_FILE_DATA);
                            sendMessageDelayed(45, 15000L);

                            if (0 != fileItems.size()) {
                                fileThread = new FileReceiveThread();
                                fileThread.start();
                            } else {
                                Logger.warn("RecvSession", "There is no file transmit???");
                                sendMessage(13);
                            }
                        } else {
                            Logger.info("RecvSession", "No space to receive file");
                            setState(RecvState.NOSPACE);
                            sendCommand("notEnoughSpace");
                            notifyError(-2012);
                            sendMessageDelayed(47, 4000L);
                        }
                    } catch (IOException e) {
                        Logger.error("RecvSession", "Send CMD confirm fail");
                        sendMessageWithArgs(14, -2001, 0);
                    }
                }
                break;

            case 16: // cancel
                // Reached from cancelReceive or from the file-data timeout; a send failure passes
                // arg2 as 1 so that the error is reported even though cancelled is already set.
                try {
                    Logger.debug("RecvSession", "Send CMD CANCEL");
                    setState(RecvState.CANCEL);
                    sendCommand("cancel");
                    sendMessageDelayed(46, 4000L);
                } catch (IOException e) {
                    Logger.error("RecvSession", "Send CMD CANCEL fail");
                    sendMessageWithArgs(14, -2001, 1);
                }
                break;

            case 17: // reject
                // Reject is sent only while the decision is pending, with a 4 s wait for rejectOK
                // (48).
                if (state != RecvState.WAIT_CONFIRM) {
                    Logger.warn("RecvSession", "Not in waiting confirm status!Can not reject:" + state);
                } else {
                    try {
                        Logger.debug("RecvSession", "Send CMD REJECT");
                        setState(RecvState.REJECT);
                        sendCommand("reject");
                        sendMessageDelayed(48, 4000L);
                    } catch (IOException e) {
                        Logger.error("RecvSession", "Send CMD REJECT fail");
                        sendMessageWithArgs(14, -2001, 1);
                    }
                }
                break;

            case 44: // finish response timeout
                Logger.warn("RecvSession", "Finish response timeout!");
                setState(RecvState.RESPONSE_TIMEOUT);
                // Even without finishOK, the files are reported as received after error -2005,
                // because message 13 is posted only after the renames.
                notifyError(-2005);
                notifyFilesReceived();
                sendMessageAtFront(1);
                break;

            case 46: // cancel response timeout
                Logger.warn("RecvSession", "Cancel response timeout!");
                setState(RecvState.RESPONSE_TIMEOUT);
                notifyError(-2006);
                sendMessageAtFront(1);
                break;

            case 48: // reject response timeout
                Logger.warn("RecvSession", "Reject response timeout!");
                setState(RecvState.RESPONSE_TIMEOUT);
                notifyError(-2009);
                sendMessageAtFront(1);
                break;

            // No total arrived within 15 s of the id check: cancel is sent if possible, and the
            // finally block queues the release 500 ms later even if that send fails.
            case 41: // preview data timeout
                Logger.warn("RecvSession", "Timeout!Not receive any preview data after connected");
                setState(RecvState.RESPONSE_TIMEOUT);
                notifyError(-2007);
                try
                {
                    sendCommand("cancel");
                } catch (IOException e) {
                    Logger.error("RecvSession", "Send cancel cmd fail after receive preview data timeout");
                } finally {
                    scheduleRelease();
                }
                break;

            case 45: // file data timeout after confirm
                Logger.warn("RecvSession", "Timeout!Not receive any file data after confirm");
                setState(RecvState.RESPONSE_TIMEOUT);
                notifyError(-2008);
                // cancelReceive posts message 16 only if cancelled is still false.
                cancelReceive();
                break;

            case 47: // no space response timeout
                Logger.warn("RecvSession", "Nospace response timeout!");
                setState(RecvState.RESPONSE_TIMEOUT);
                // No spaceOK reply arrived: the session releases with no further error, because
                // -2012 was already reported when space ran short.
                sendMessageAtFront(1);
                break;

            case 49: // auth timeout
                Logger.error("RecvSession", "DTCP Auth timeout!");
                setState(RecvState.AUTH_TIMEOUT);
                notifyError(-2010);
                sendMessageAtFront(1);
                break;

            case 14: // error
                // The error code comes in arg1. The first report moves the state to FAIL and
                // queues the release; later ones are ignored. Once cancelled is set, a code is
                // reported only when arg2 is positive, so errors raised after a cancel stay
                // silent.
                if (RecvState.FAIL != state) {
                    if (!cancelled || msg.arg2 > 0) {
                        notifyError(msg.arg1);
                    }

                    cancelled = true;
                    setState(RecvState.FAIL);
                    sendMessageAtFront(1);
                }
                break;

            default:
                // An unknown message id is itself reported as error -2100.
                Logger.error("RecvSession", "Unknow message id:" + msg.what + ", can not be here!");
                sendMessageWithArgs(14, -2100, 0);
                break;
        }
        return false;
    }

    /**
     * Starts the command thread after the base preparation, so the handshake begins only once the
     * session thread is running.
     */
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        commandThread = new CommandThread();
        commandThread.start();
    }

    @Override
    public void run() {
        super.run();
    }
}
