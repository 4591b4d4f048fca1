/*
 * Uploads files over a session and sends delete commands, matching each server response to the
 * request that caused it. One background worker takes queued files one by one. For each file it
 * opens it, refreshes its length and sends a POST under a new sequence id. It then fills session
 * packets with file chunks until the read returns -1, recording the id once per packet. onDataDone
 * pairs each finished packet with the oldest recorded id to credit bytes and report progress.
 * onReceiveResponse looks up whether an id was a POST or a DEL and routes the result code to the
 * success, failure or retransmit paths, which clear registry entries and call the listener.
 * setTopSession must supply a session before a file is dequeued or deleteFile is called.
 */
package alrario;

import app.alrario.DftpClientFile;
import app.net.Packet;
import app.net.Session;
import dftp.command.CommandFactory;
import dftp.command.SessionRegistry;
import app.log.Logger2;
import dftp.protocol.Command;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DftpClient2 {

    private static String TAG = "DftpClientContext";
    private Session topSession;
    /**
     * Files waiting for the worker: filled by enqueue from callers, by the worker itself after a
     * failed length update, and by retransmit after a 500 response. With no capacity given the
     * queue is effectively unbounded, so offer fails only at Integer.MAX_VALUE entries.
     */
    private final LinkedBlockingQueue<DftpClientFile> pendingUploads = new LinkedBlockingQueue<>();
    /**
     * One id is added for each data packet handed to the session. onDataDone takes the oldest
     * one.
     */
    private final LinkedBlockingDeque<String> pendingIds = new LinkedBlockingDeque<>();
    /**
     * Cleared only by close. The worker checks it at the top of each loop and again after every
     * packet wait.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);

    private UploadListener listener;
    private SessionRegistry fileRegistry;
    private ExecutorService executor;
    /**
     * Bytes credited since the last progress callback, shared across files rather than kept per
     * file; reset to 0 after each report of 2097152 bytes or more and when a POST result is
     * delivered to a listener.
     */
    private long uploadedBytes = 0;

    public DftpClient2(UploadListener listener){
        this.listener = listener;
        fileRegistry = new SessionRegistry();

        // A single worker thread appends ids in exactly the order packets are handed to the
        // session, which the oldest-first matching in onDataDone depends on.
        executor = Executors.newSingleThreadExecutor();
        UploadWorker uploadWorkder = new UploadWorker();
        executor.execute(uploadWorkder);
    }

    private class UploadWorker implements Runnable{
        @Override
        public void run() {
            //持续跑,直到close后才停止
            while (running.get()) {
                // poll returns at once with null on an empty queue, so the loop keeps spinning
                // without blocking until a file arrives or running is cleared.
                DftpClientFile uploadFile = pendingUploads.poll();
                if (uploadFile == null) {
                    // no pending file, poll again
                    continue;
                }
                try {
                    boolean succ = uploadFile.openFile();
                    // An open failure is reported as a start followed by a -1 finish and is not
                    // re-queued; the finally block still closes the file.
                    if (!succ) {
                        Logger2.error(TAG, "file open isOpened = false");
                        //回调告知客户端文件传输失败
                        UploadListener listener = DftpClient2.this.listener;
                        if (listener != null) {
                            listener.onUploadOneFileStart(uploadFile.getPath(), uploadFile.getFileName());
                            listener.onUploadOneFileFinished(-1, "send file error",uploadFile.getPath(),uploadFile.getFileName());
                        }
                        continue;
                    }
                    //更新对应的上传文件大小
                    succ = uploadFile.updateFileLength();
                    //更新失败时重新入队待下次重新执行
                    if (!succ) {
                        Logger2.error(TAG, "file.setFileTotalLength exception");
                        // The file goes back on the queue for another attempt, and the listener
                        // still gets a start plus a -1 finish for this attempt.
                        enqueue(uploadFile);
                        UploadListener listener = DftpClient2.this.listener;
                        if (listener != null) {
                            listener.onUploadOneFileStart(uploadFile.getPath(), uploadFile.getFileName());
                            listener.onUploadOneFileFinished(-1, "send file error",uploadFile.getPath(),uploadFile.getFileName());
                        }
                        continue;
                    }

                    // The same decimal id keys the registered file, its method entry and every
                    // packet record, so responses and data-done events can all find the file.
                    String commandId = Long.toString(fileRegistry.nextSeq());
                    // sendPost registers the file and the POST method under this id before the
                    // command goes out, so a fast response can already be routed.
                    sendPost(commandId, uploadFile);
                    UploadListener listener = DftpClient2.this.listener;
                    if (listener != null) {
                        listener.onUploadOneFileStart(uploadFile.getPath(), uploadFile.getFileName());
                    }

                    int resultLength = 0;
                    do {
                        // Waits up to 60 * 1000 ms (60 seconds) for a free packet; a null result
                        // ends this file's loop with error 21.
                        Packet data = topSession.acquire(60 * 1000L);
                        // Checked after the wait so a close during a long acquire stops the read;
                        // return leaves the worker for good, and finally still closes the file.
                        if (!running.get()) {
                            Logger2.error(TAG, "already close, exit!");
                            return;
                        }
                        if (data != null) {
                            ByteBuffer txBuffer = data.getBuffer();
                            // clear lets the read fill from index 0, and flip then sets the limit
                            // to the bytes read, which onDataDone credits; for example, reading
                            // 4096 bytes leaves position 4096, and flip gives limit 4096 with
                            // position 0.
                            txBuffer.clear();
                            //读到文件结尾时返回-1
                            resultLength = uploadFile.read(txBuffer);
                            txBuffer.flip();

                            // The packet is handed over and an id recorded even for the read that
                            // returns -1, so every acquired packet gets exactly one id.
                            topSession.recycle(data);
                            pendingIds.addLast(commandId);
                        } else {
                            Logger2.error(TAG, "topSession allocateTxBuffer null, file:" + uploadFile.getPath());
                            listener = DftpClient2.this.listener;
                            if (listener != null) {
                                listener.onError(21, "allocate topBuffer error");
                            } else {
                                Logger2.error(TAG, "mDftpClientStateListener null");
                            }
                            break;
                        }
                    }while (resultLength != -1);

                    Logger2.debug(TAG, "tranFileThread " + resultLength + " cId=" + commandId + " " + uploadFile.getPath()
                            + " len=" + uploadFile.getFileTotalLength());
                } catch (IOException e) {
                    // An I/O failure is only logged: the file is neither re-queued nor reported to
                    // the listener, and its registry entry, if already made, stays.
                    Logger2.error(TAG, e.getMessage());
                } finally {
                    uploadFile.close();
                }
            }
        }
    }

    /**
     * Returns a packet to the session's pool; a null packet is ignored.
     */
    public void freeBuffer(Packet packet) {
        if (packet != null) {
            topSession.offer(packet);
        }
    }

    /**
     * Completions must arrive in the same order packets were handed over, because the id is taken
     * from the front of pendingIds with no check against the packet.
     */
    public void onDataDone(Packet packet, UploadListener uploadListener) {
        Buffer cur = packet.getBuffer();

        String id = pendingIds.pollFirst();
        if (id == null){
            Logger2.error(TAG, "data done commandId null");
            freeBuffer(packet);
            return;
        }
        // getTransfer leaves the entry in place; it is only removed when the POST response is
        // handled.
        DftpClientFile uploadFile = fileRegistry.getTransfer(id);
        if (uploadFile == null){
            freeBuffer(packet);
            return;
        }

        //更新已上传长度
        uploadFile.addTotalWritten((long)cur.limit());
        setUploadedBytes(getUploadedBytes() + (long)cur.limit());
        if (uploadListener != null) {
            // 2097152 bytes is 2 MiB; with 64 KiB chunks, progress is reported about every 32
            // packets. The counter keeps growing without a report when no listener is passed.
            if (getUploadedBytes() >= 2097152L){

                uploadListener.onUploadOneFileProgress(uploadFile.getPath(), uploadFile.getFileName(),
                        uploadFile.getTotalWritten(), uploadFile.getFileTotalLength());
                setUploadedBytes(0);
            }
        }
        freeBuffer(packet);
    }

    private long getUploadedBytes() {
        return uploadedBytes;
    }

    /**
     * Maps server code 200 to 10 and 400 to 11; any other code is only logged, and the stored path
     * stays in the registry.
     */
    private void onDeleteResult(final String id, String code, UploadListener uploadListener) {
        switch (code) {
            case "200":
                Logger2.info(TAG, "file delete result code_success");
                //通过回调通知客户端文件删除成功
               notifyDeleteResult(10, "file delete success", id, uploadListener);
                break;
            case "400":
                Logger2.info(TAG, "file delete result code_error");
                //通过回调通知客户端文件删除失败
                notifyDeleteResult(11, "file delete error", id, uploadListener);
                break;
            default:
                Logger2.error(TAG, "unhandled resultCode");
        }
    }

    private void notifyDeleteResult(int code, String message, String commandId, UploadListener uploadListener) {
        // Removing the path means a repeated response for the same id finds nothing and is only
        // logged.
        String path = fileRegistry.removeCode(commandId);
        if (path == null) {
            Logger2.error(TAG, "no such file path");
            return;
        }
        if (uploadListener != null) {

            uploadListener.onDeleteFinished(code, message, path);
        }
    }

    /**
     * 200 reports 0 and 400 reports -1, both ending the transfer; 500 tries the file again; other
     * codes are logged and the transfer entry is kept.
     */
    private void onPostResult(final String id, String code, UploadListener uploadListener) {
        switch (code) {
            case "200":
                //通过回调通知客户端文件传输成功
                notifyPostResult(0, "send file success", id, uploadListener);
                break;
            case "500":
                //触发重传
                Logger2.error(TAG, "post file CODE_SELF_ERROR " + id);
                retransmit(id, uploadListener);
                break;
            case "400":
                Logger2.error(TAG, "post file CODE_ERROR " + id);
                //通过回调通知客户端文件传输失败
                notifyPostResult(-1, "send file error", id, uploadListener);
                break;
            default:
                Logger2.error(TAG, "unhandled resultCode " + code + " cId=" + id);
        }
    }

    private void notifyPostResult(int code, String message, String id, UploadListener uploadListener) {
        // Removing the entry makes this the single final report for the id: a last progress call
        // carrying the written total, then the finish call.
        DftpClientFile uploadFile = fileRegistry.removeTransfer(id);
        if (uploadFile == null) {
            Logger2.error(TAG, "onUploadOneFileFinished no such file cId=" + id);
            return;
        }
        if (uploadListener != null) {

            Logger2.info(TAG, "onUploadOneFileFinished cId=" + id + " len=" + uploadFile.getTotalWritten()
                    + " retry=" + uploadFile.getRetryCount());
            uploadListener.onUploadOneFileProgress(uploadFile.getPath(), uploadFile.getFileName(),
                    uploadFile.getTotalWritten(), uploadFile.getFileTotalLength());
            uploadListener.onUploadOneFileFinished(code, message, uploadFile.getPath(), uploadFile.getFileName());
            setUploadedBytes(0);
        }
    }

    /**
     * Sends the DEL at once on the caller's thread instead of going through the upload queue; ids
     * come from the same sequence as POSTs, so the two kinds never collide.
     */
    public void deleteFile(final String path) {
        String commandId = String.valueOf(fileRegistry.nextSeq());
        sendDelete(commandId, path);
    }

    public void enqueue(DftpClientFile uploadFile) {
        boolean succ = pendingUploads.offer(uploadFile);
        if (!succ){
            Logger2.error(TAG, "enqueue error, can not handle new post command");
        }
    }

    public void onReceiveResponse(Packet rxPacket, UploadListener uploadListener) {
        //解码后释放接收buffer
        Command cmd = CommandFactory.receive(rxPacket);
        topSession.send(rxPacket);
        if (cmd == null) {
            Logger2.error(TAG, "client recvCmd DftpComandFactory decodeFrame null");
            return;
        }
        final String method = cmd.getMethod();
        if (method.equals("RSP")){
            String id = cmd.getValue("RSPID");
            String code = cmd.getValue("CODE");
            Logger2.debug(TAG, "rsp cId=" + id + " code=" + code);

            String cmdMethod = fileRegistry.removeId(id);
            // A null method, meaning an unknown or already answered id, becomes an empty string
            // because a switch on a null String throws NullPointerException; it then falls to the
            // default branch.
            switch (cmdMethod == null ? "" : cmdMethod) {
                case "POST":
                    onPostResult(id, code, uploadListener);
                    break;
                case "DEL":
                    onDeleteResult(id, code, uploadListener);
                    break;
                default:
                    Logger2.error(TAG, "error response");
            }
        } else {
            Logger2.error(TAG, "only RSP method is handled by client");
        }
    }

    /**
     * getFileMode serves as the retry limit: with a value of 3, counts 0, 1 and 2 each re-queue
     * the file, so it gets three more attempts, and at count 3 the transfer ends with -2. The
     * re-queued file is sent under a new id.
     */
    private void retransmit(final String id, UploadListener uploadListener) {
        DftpClientFile uploadFile = fileRegistry.getTransfer(id);
        if (uploadFile == null) {
            Logger2.error(TAG, "retransmission no such file");
            return;
        }
        Logger2.info(TAG, "file:" + uploadFile.getPath() + " transfer retryTimes = " + uploadFile.getRetryCount());

        int flag = uploadFile.getRetryCount();
        if (flag < uploadFile.getFileMode()){
            flag++;
            uploadFile.setRetryCount(flag);
            enqueue(uploadFile);
        } else {
            Logger2.error(TAG, "file transfer retry too much times");
            notifyPostResult(-2,"file retransmission failed", id, uploadListener);
        }
    }

    private void sendDelete(final String commandId, final String path) {
        Logger2.info(TAG, "sendDELCommand " + path);
        Command cmdData = CommandFactory.newDelCommand(commandId, path);
        // The path and method are stored before sending so the response handler can match the id
        // even if the reply comes back quickly.
        fileRegistry.putCode(commandId, path);
        fileRegistry.putId(commandId, "DEL");
        CommandFactory.sendCommand(cmdData, topSession, listener);
    }

    private void sendPost(final String commandId, DftpClientFile file) {
        Logger2.info(TAG, "sendPostCommand cId=" + commandId + " " + file.getFileName() + " len=" + file.getFileTotalLength());

        Command cmdData = CommandFactory.newPostCommand(commandId, file.getFileName(),
                String.valueOf(file.getFileTotalLength()));
        fileRegistry.putTransfer(commandId, file);
        fileRegistry.putId(commandId, "POST");
        CommandFactory.sendCommand(cmdData, topSession, listener);
    }

    public void setUploadedBytes(long bytes) {
        this.uploadedBytes = bytes;
    }

    public synchronized void setTopSession(Session topSession) {
        this.topSession = topSession;
    }

    //允许多次关闭
    public void close() {
        // Clearing the flag ends the worker's loop. shutdownNow interrupts any blocking wait, and
        // the null listener stops later worker callbacks.
        running.set(false);
        executor.shutdownNow();
        listener = null;
    }
}
