/*
 * Uploads local files to a remote FTP server and reports each step to UI listeners through a
 * DftpUiCallback. startClient stores the ClientConfig and hands a LoginCommand to submit. That
 * command creates the client, records the server's working directory in statusText and marks the
 * session started. Single files go through UploadFileCommand on the caller's thread. Whole modules
 * go through UploadFilesCommand on a one-worker PrioritySerialExecutor, and each file is uploaded
 * relative to the statusText snapshot. The shared state is the ftpClient field, the running,
 * stopped and cancelled flags, the callback and a static 1 MB buffer; stopClient sets cancelled
 * and then hands a LogoutCommand to submit.
 */
package app.ftp;

import android.app.Application;
import android.content.Context;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;

import upload.dftp.FileUploadData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeUnit;

import app.media2.MediaCacheReader;

import ftpclient.FtpClient;
import ftpclient.FtpException;

import app.backup.util.ModuleWeightUtil;
import app.backup.util.PrioritySerialExecutor;

import app.backup.tasks.BackupCacheManager;
import app.backup.tasks.DftpFileInfo;

import app.resources.BackupAppManager;
import app.log.Logger2;
import app.device3.UploadParameter;
import app.util2.FtpRemotePathUtil;
import app.util3.FileUtils2;
import app.util3.IoUtils;
import app.util3.StorageUtils;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.media.CacheDirUtils;
import app.temperature.TemperatureControl;
import app.reconnect.ReconnectWaiter;
import dftp.DftpClientCallback;
import dftp.DftpClientEvent;
import dftp.DftpNotifyEvent;
import dftp.DftpUiCallback;

/**
 * FTP implementation of the transfer service. Every upload path ends in uploadFileItem, which
 * moves into the remote directory and then streams the file through openOutputStream and
 * transferData.
 */
public class FtpClientManager extends BaseTransferService implements DftpClientCallback {
    /**
     * The value getStatus returns on every call, whatever the connection state.
     */
    private static final int DFTP_RUNNING_STOPPED = 0;

    // 缓存空间大小：1M
    private static final int BUF_SIZE = 1024 * 1024;

    // 缓存读取后写入的间隔大小：512K
    private static final int INTERVAL = 512 * 1024;

    // 缓存空间大小，所有文件共用
    public static byte[] buffer = new byte[BUF_SIZE];

    private static final String LOG_TAG = "FtpClientManager";

    /**
     * Storage type passed to StorageUtils.getStoragePath when createOutputFolder builds the local
     * "packaged" folder.
     */
    private static final int STORE_FILE = 2;

    /**
     * Created on the first prepareFileTransfer call. lock() is then called on it before each file
     * is announced; it stays null if createTemperatureControl returns null.
     */
    public TemperatureControl authLock;

    // FTP连接客户端
    public FtpClient ftpClient = null;

    // 进度显示开关
    public boolean logProgress = false;

    // 用户是否主动取消
    public volatile boolean cancelled = false;
    /**
     * Set by markStopped and clearInstance and cleared by markStarted. The upload loops test it
     * together with cancelled to decide whether to report an FTP exit.
     */
    public volatile boolean stopped = false;
    /**
     * Single-worker executor for module uploads. executeLongAction rebuilds it when it is null or
     * shut down, and clearInstance shuts it down and nulls it.
     */
    public PrioritySerialExecutor longAction = null;
    /**
     * Working directory the server reported at login, or "" if none. UploadFilesCommand copies it
     * as the remote root that per-file directories are built under.
     */
    public String statusText = "";
    /**
     * Set to null by clearInstance, so every notify helper checks it for null while holding this
     * object's monitor.
     */
    public DftpUiCallback callback;

    /**
     * The flags start cleared and a fresh callback is created; ftpClient stays null until a login
     * installs one.
     */
    public FtpClientManager() {
        cancelled = false;
        stopped = false;
        callback = new DftpUiCallback();
    }

    /**
     * Teardown holds the monitor while it drops the config (so later logins fail), sets both stop
     * flags (so running loops exit), stops the executor and clears the listeners. The network
     * logout runs afterwards on its own thread, so the caller does not wait on server I/O.
     */
    public void clearInstance() {
        Logger2.info(LOG_TAG, "ftpClient clearInstance");
        synchronized (this) {
            context = null;
            cancelled = true;
            stopped = true;
            try {
                if (null != longAction) {
                    longAction.shutdownNow();
                    // The wait is capped at 100 ms, so an upload that is still running may outlive
                    // this call.
                    longAction.awaitTermination(100, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Logger2.error(LOG_TAG, "clearInstance error InterruptedException");
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "clearInstance fail");
            } finally {
                // Nulled in every case so the next executeLongAction builds a new executor instead
                // of using a shut-down one.
                longAction = null;
            }

            if (null != callback) {
                callback.clear();
                callback = null;
            }
        }
        if (isRunning()) {
            Thread logoutThread = new Thread(new LogoutCommand(), "outAccount");
            logoutThread.start();
        }
    }

    /**
     * deleteFile
     *
     * @param sFilePath parentPath
     * @param fileName filename
     * @return boolean
     */
    public final boolean deleteFile(String sFilePath, String fileName) {
        // Returns false on a null argument, a missing client, a server refusal or any exception.
        // The remote path is the two parts joined by the separator, so "/DCIM" and "a.jpg" become
        // "/DCIM/a.jpg".
        if (sFilePath == null || fileName == null) {
            Logger2.error(LOG_TAG, "parameter is null");
            return false;
        } else {
            try {
                String filepath = sFilePath + File.separator + fileName;
                if (Logger2.isDebugEnabled()) {
                    Logger2.debug(LOG_TAG, "deleteFile:", filepath);
                }
                // The UTF-8 bytes of the path are re-read as ISO-8859-1 characters. Each character
                // then maps to one byte, and a client that writes characters as single bytes sends
                // the original UTF-8 bytes. Every remote path in this class is encoded this way.
                if (ftpClient != null) {
                    // 删除文件
                    if (!ftpClient.deleteRemoteFile(new String(filepath.getBytes(StandardCharsets.UTF_8),
                            StandardCharsets.ISO_8859_1))) {
                        Logger2.warn(LOG_TAG, " Maybe not exist!");
                        return false;
                    } else {
                        if (Logger2.isDebugEnabled()) {
                            Logger2.info(LOG_TAG, "deleteFile success!");
                        }
                        return true;
                    }
                } else {
                    Logger2.error(LOG_TAG, "FtpClient is null.");
                    return false;
                }
            } catch (IOException e) {
                // 捕获IOException
                Logger2.error(LOG_TAG, "deleteFile IOException");
                return false;
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "deleteFile fail");
                return false;
            }
        }
    }

    /**
     * Passes isFinished through unless a close fails. A failed file close turns the result false
     * but the output stream is still closed; a failed stream close returns false at once.
     */
    public final boolean closeStreams(RandomAccessFile randomAccessFile, OutputStream outputStream,
        boolean isFinished) {
        boolean isLocalFinished = isFinished;
        if (null != randomAccessFile) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                Logger2.error(LOG_TAG, "randomAccessFile close IOException");
                isLocalFinished = false;
            }
        }
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger2.error(LOG_TAG, "outputStream close IOException");
                return false;
            }
        }
        return isLocalFinished;
    }

    /**
     * progress message
     *
     */
    public class ProgressTracker {
        /**
         * Local path of the file, passed through unchanged to every progress callback.
         */
        public String filePath;

        /**
         * Holds the same value as fileLength and is reported as the total in each progress
         * callback.
         */
        public long totalBytes;

        /**
         * One percent of the file length: 250,000 bytes gives a step of 2,500. A file shorter than
         * 100 bytes gets a step of 0, which transferData treats as reporting 100% on every chunk.
         */
        public long step;

        /**
         * Becomes the upload result: the NOOP outcome, then combined with the close outcome in
         * closeStreams.
         */
        public boolean finished;

        public long fileLength;

        public ProgressTracker(File fl) {
            filePath = fl.getPath();
            fileLength = fl.length();

            // 设置每步进度的量值为文件总长度的1%
            step = fileLength / 100L;
            totalBytes = fl.length();
            finished = false;
        }
    }

    /**
     * Copies the file in chunks of at most INTERVAL (512 KB) through the shared static buffer,
     * flushing after each write. It sends a progress callback when the whole-percent bucket
     * changes or the end is reached. For 1,000,000 bytes with step 10,000, the first chunk reaches
     * 524,288 (bucket 52) and the second 1,000,000 (bucket 100), so two callbacks fire.
     */
    public final void transferData(ProgressTracker progressTracker, RandomAccessFile randomAccessFile,
        OutputStream outputStream, String remoteName, String remotePart)
        throws IOException {
        // Uses the static buffer, which every instance and every file shares.
        int c = randomAccessFile.read(buffer, 0, INTERVAL);
        long nowProgress = 0L;
        long preProgress = 0L;
        // Cancellation is checked once per chunk. A cancelled copy returns normally, leaving a
        // partial remote file and no exception.
        while (c != -1 && !cancelled) {
            if (c != 0) {
                outputStream.write(buffer, 0, c);
                nowProgress += (long) c;
                outputStream.flush();
                if (progressTracker.step == 0L
                    || (nowProgress / progressTracker.step) != preProgress
                    || nowProgress == progressTracker.fileLength) {
                    preProgress = progressTracker.step == 0L ? 100L : nowProgress / progressTracker.step;
                    if (logProgress) {
                        Logger2.verbose(LOG_TAG, "file：", remoteName, " progress:" + preProgress
                            + "%,", (nowProgress / 1024L) + " KB");
                    }
                    notifyFileProgress(progressTracker.filePath, remoteName, remotePart, nowProgress,
                        progressTracker.totalBytes);
                }
                // 读取
                c = randomAccessFile.read(buffer, 0, INTERVAL);
                continue;
            }
            // 读到0字节时按单字节读写
            c = randomAccessFile.read();
            // A negative value is end of file. The single byte is counted, but no progress
            // callback fires for it until a later bulk chunk crosses a bucket.
            if (c < 0) {
                break;
            }
            nowProgress += 1L;
            outputStream.write(c);
            outputStream.flush();
        }
    }

    @Override
    public void release() {
        clearInstance();
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Synchronized so that two callers cannot build two executors. newFlag and priority only
     * matter when a new executor is created. If execute throws, the command is dropped and only a
     * log entry is written; no result callback is sent.
     */
    public final synchronized void executeLongAction(UploadFilesCommand command, int priority) {
        try {
            boolean newFlag = DataCache.getInstance().isNewPhoneSupportCloneCapable();
            if ((null == longAction) || (longAction.isShutdown())) {
                longAction = new PrioritySerialExecutor(1, priority, newFlag);
            }
            longAction.execute(command);
        } catch (IllegalArgumentException e1) {
            Logger2.error(LOG_TAG, "executeFtpLongAction fail, IllegalArgumentException");
        } catch (Exception e1) {
            Logger2.error(LOG_TAG, "executeFtpLongAction fail");
        }
    }

    /**
     * Reads the field under the monitor; the other methods in this class read ftpClient directly.
     */
    public final synchronized FtpClient getFtpClientSync() {
        return ftpClient;
    }

    /**
     * Needs a non-null ftpClient on entry. It sets file type 2 and passive mode, then opens the
     * store stream. The working directory is read first so it can be restored if the session must
     * be replaced.
     */
    public final OutputStream openOutputStream(String sFileNewName) throws IOException {
        ftpClient.setFileType(2);
        ftpClient.enterLocalPassiveMode();
        String workDir = ftpClient.printWorkingDirectory();
        Logger2.verbose(LOG_TAG, "[getOutputStream] WorkingDirectory:", workDir);

        OutputStream outputStream = ftpClient.storeFileStream(
            new String(sFileNewName.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        // A null stream causes one full logout and login, and the open is retried once. The result
        // can still be null, and callers treat null as failure.
        if (outputStream == null) {
            Logger2.debug(LOG_TAG, "OutputStream null.Code: ", ftpClient.getReplyCode() , ";", ftpClient.getReplyString());
            logout();
            loginClient();
            if (ftpClient != null) {
                // loginClient installs a new client object, so the working directory, transfer type
                // and passive mode are set on it again.
                if (workDir != null) {
                    ftpClient.changeWorkingDirectory(workDir);
                }
                ftpClient.setFileType(2);
                ftpClient.enterLocalPassiveMode();
                outputStream = ftpClient.storeFileStream(
                    new String(sFileNewName.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
            }
        }
        return outputStream;
    }

    /**
     * Returns true only when the copy ends without cancellation, the NOOP after the copy succeeds
     * and neither stream fails to close. A missing local file throws when the RandomAccessFile is
     * opened; that is caught here and gives false.
     */
    public final boolean uploadFileData(final String sFileNewName, File file, String remotePart, DftpFileInfo fileInfo) {
        if (ftpClient == null) {
            Logger2.error(LOG_TAG, "mFtpClient is null");
            return false;
        }
        ProgressTracker progressTracker = new ProgressTracker(file);
        RandomAccessFile randomAccessFile = null;
        OutputStream outputStream = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            outputStream = openOutputStream(sFileNewName);
            if (outputStream != null) {
                transferData(progressTracker, randomAccessFile, outputStream, sFileNewName, remotePart);
                // Only calls that pass a DftpFileInfo get this final progress callback that
                // reports the full length.
                if (fileInfo != null) {
                    notifyFileProgress(progressTracker.filePath, sFileNewName, remotePart,
                            progressTracker.totalBytes, progressTracker.totalBytes);
                }
                // Both streams are closed here and their variables nulled, so the closeStreams
                // call in finally only passes the NOOP result through.
                IoUtils.close(outputStream);
                IoUtils.close(randomAccessFile);
                // 已关闭，不再重复关闭
                outputStream = null;
                randomAccessFile = null;
            } else {
                Logger2.notice(LOG_TAG, "OutputStream Null. ", ftpClient.getReplyString());
                // The return value is already fixed at false when the finally block runs, so the
                // closeStreams call there only releases the file handle.
                return false;
            }

            if (!cancelled) {
                Logger2.info(LOG_TAG, "End and begin sendNoOp");
                Logger2.debug(LOG_TAG, "reply:", ftpClient.getReplyCode(), ",noop:", ftpClient.isAlive());
                // The outcome of a NOOP on the control connection becomes the upload result, so a
                // session that died during the copy reports failure.
                progressTracker.finished = ftpClient.sendNoop();
            } else {
                return false;
            }
        } catch (IOException e) {
            Logger2.error(LOG_TAG, "uploadFile error IOException");
        } catch (Exception e2) {
            Logger2.error(LOG_TAG, "uploadFile fail");
        } finally {
            progressTracker.finished =
                closeStreams(randomAccessFile, outputStream, progressTracker.finished);
        }
        return progressTracker.finished;
    }

    /**
     * login
     *
     * @return boolean
     */
    public final boolean loginClient() {
        // Reads the config once into a local variable, because clearInstance can null it
        // concurrently. Success is judged by whether the field is non-null afterwards. If creating
        // the client throws, that field keeps whatever value it held before this call.
        Logger2.info(LOG_TAG, "ftpClient login");
        ClientConfig clientConfig = context;
        if (clientConfig == null) {
            Logger2.error(LOG_TAG, "ftpClient login mContext is null");
            return false;
        }
        try {
            FtpClient ftpClient = clientConfig.newFtpClient();
            markStarted(ftpClient);
        } catch (IOException e) {
            Logger2.error(LOG_TAG, "server fail!");
        } catch (LoginException e) {
            Logger2.error(LOG_TAG, "server fail! LoginException");
        }
        if (getFtpClientSync() != null) {
            Logger2.info(LOG_TAG, "login ftp server success!");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getStatus() {
        // Constant 0, whatever the connection state.
        return DFTP_RUNNING_STOPPED;
    }

    /**
     * logout
     *
     * @return boolean
     */
    public final synchronized boolean logout() {
        // Returns true when there was no client, or when the client is still connected after
        // disconnect; otherwise false. The field is nulled only if the client was connected on
        // entry, so a client that is already disconnected stays installed.
        Logger2.info(LOG_TAG, "ftpClient logout");
        boolean parameterIsNull = false;
        if (ftpClient == null) {
            parameterIsNull = true;
        } else if (ftpClient.isConnected()) {
            try {
                ftpClient.logout();
            } catch (IOException e) {
                Logger2.error(LOG_TAG, "logout fail, IOException");
            } finally {
                // logout may leave the socket open, so disconnect is tried as well, even when
                // logout threw.
                if (ftpClient.isConnected()) {
                    try {
                        ftpClient.disconnect();
                    } catch (IOException e) {
                        Logger2.error(LOG_TAG, "logout disconnect fail, IOException");
                    }
                    parameterIsNull = ftpClient.isConnected();
                }
                ftpClient = null;
            }
        }
        return parameterIsNull;
    }

    @Override
    public void registerCallback(DftpNotifyEvent event) {
        synchronized (this) {
            if (null != callback) {
                callback.addListener(event);
            }
        }
    }

    @Override
    public void start(DftpClientEvent event) {
        // Only ClientConfig events start the client; any other event type is ignored.
        if (event != null && event instanceof ClientConfig) {
            startClient((ClientConfig) event);
        }
    }

    @Override
    public void stop() {
        stopClient();
    }

    @Override
    public void setListener(DftpNotifyEvent listener) {
        registerCallback(listener);
    }

    @Override
    public int getChannelType() {
        // Constant 2 for this transport.
        return 2;
    }

    @Override
    public void releaseResource() {
        release();
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isRunning() {
        // Besides answering, clears running when the connection is not ready, so later checks of
        // running also see the session as down.
        boolean isRunning;
        synchronized (this) {
            if (isConnectionReady()) {
                isRunning = true;
            } else {
                running = false;
                isRunning = false;
            }
        }
        Logger2.debug(LOG_TAG, "ftpClient isRunning:", running);
        return isRunning;
    }

    @Override
    public void uploadMultiFiles(String module, int moduleId, int mode, String extra, int priority, long size) {
        Logger2.debug(LOG_TAG, "uploadMultiFiles:", module);
        executeLongAction(new UploadFilesCommand(module, moduleId, mode, extra), priority);
    }

    @Override
    public void clearCallbacks() {
        synchronized (this) {
            if (null != callback) {
                callback.clear();
            }
        }
    }

    @Override
    public void uploadFile(String filePath, String newPart, String fileNewName, String moduleName) {
        new UploadFileCommand(filePath, newPart, fileNewName, moduleName).run();
    }

    @Override
    public void onError(int errorCode) {
    }

    /**
     * The config is stored under the monitor before the login is queued, so LoginCommand.run reads
     * it.
     */
    public void startClient(ClientConfig param) {
        Logger2.info(LOG_TAG, "ftpClient start");
        synchronized (this) {
            this.context = param;
        }
        submit(new LoginCommand());
    }

    /**
     * cancelled is set before the logout is queued, so an active copy stops at its next chunk
     * instead of writing while the session is torn down.
     */
    public void stopClient() {
        Logger2.info(LOG_TAG, "ftpClient stop");
        synchronized (this) {
            cancelled = true;
        }
        submit(new LogoutCommand());
    }

    public final void setStatusText(String statusText) {
        synchronized (this) {
            this.statusText = statusText;
        }
    }

    /**
     * Installs the client and clears both stop flags. Any earlier stop or cancel request is
     * forgotten, and upload loops that check cancelled resume.
     */
    public final void markStarted(FtpClient ftpClient) {
        Logger2.info(LOG_TAG, "ftpClient setStarted");
        synchronized (this) {
            this.ftpClient = ftpClient;
            this.stopped = false;
            this.running = true;
            this.cancelled = false;
        }
    }

    /**
     * Sets all three flags to their stopped state and reports stop result 1 to the listeners.
     */
    public final void markStopped() {
        Logger2.info(LOG_TAG, "ftpClient setStop");
        synchronized (this) {
            this.running = false;
            this.stopped = true;
            this.cancelled = true;
            if (callback != null) {
                callback.onStopResult(1, "[setStop]Succeed!");
            }
        }
    }

    private void notifyState(boolean connecting, int arg1) {
        synchronized (this) {
            if (null != callback) {
                callback.onState(connecting, arg1);
            }
        }
    }

    /**
     * Reports 1 with the status text when the client is connected and 2 otherwise, and sets
     * running to match. Nothing is reported, and running is left unchanged, once the callback has
     * been cleared.
     */
    public final void notifyStarted() {
        synchronized (this) {
            if (callback != null) {
                if (ftpClient != null && ftpClient.isConnected()) {
                    running = true;
                    callback.onStartResult(1, "[notifyStarted]Succeed!--" + statusText);
                } else {
                    callback.onStartResult(2,
                            "[notifyStarted]Error:,FTP not null but not connected!" + statusText);
                    running = false;
                }
            }
        }
    }

    /**
     * Setting cancelled makes pending upload loops give up after a failed start.
     */
    private void markStartError(int arg1, String errMsg) {
        synchronized (this) {
            cancelled = true;
            if (null != callback) {
                callback.onStartResult(arg1, errMsg);
            }
        }
    }

    private void notifyTransferItem(UploadParameter params) {
        synchronized (this) {
            if (null != callback) {
                callback.onTransferItem(params);
            }
        }
    }

    private void notifyFileProgress(String filePath, String fileName, String newPart, long nowProgress,
        long fileLength) {
        synchronized (this) {
            if (null != callback) {
                callback.onFileProgress(filePath, fileName, newPart, nowProgress, fileLength);
            }
        }
    }

    /**
     * lock() is called on the temperature control before the file is announced. The control is
     * created on first use; if creation returns null, the announcement still happens.
     */
    private void prepareFileTransfer(String filePath, String fileName, String tag) {
        if (authLock == null) {
            authLock = BackupAppManager.getInstance().createTemperatureControl();
        }
        if (authLock != null) {
            authLock.lock();
        }
        synchronized (this) {
            if (null != callback) {
                callback.onPrepareFile(filePath, fileName, tag);
            }
        }
    }

    private void notifyModuleInfo(String module, int fileCount) {
        synchronized (this) {
            if (null != callback) {
                callback.onModuleInfo(module, fileCount);
            }
        }
    }

    private void notifyResult(int arg1, String filePath, String tag) {
        synchronized (this) {
            if (null != callback) {
                callback.onResult(arg1, filePath, tag);
            }
        }
    }

    /**
     * The remote path becomes the working directory and the remote name the file name inside it.
     * newPart is only used as the label in progress callbacks. Returns false when the connect or
     * directory step fails or any of the three values is null.
     */
    public final boolean uploadFileItem(UploadParameter params, String newPart, DftpFileInfo fileInfo) {
        String filePath = params.getLocalFilePath();
        String localPart = params.getRemotePath();
        String fileNewName = params.getRemoteName();
        boolean connectResult = ensureConnectedWithDir(localPart);
        if (!connectResult) {
            return false;
        }
        boolean state;
        try {
            if (filePath != null && fileNewName != null && ftpClient != null) {
                File file = new File(filePath);
                Logger2.verbose(LOG_TAG, "send to newPhone filePath ", filePath, " size ", file.length(),
                        " begin");
                state = uploadFileData(fileNewName, file, newPart, fileInfo);
                Logger2.verbose(LOG_TAG, "send to newPhone filePath ", filePath, " size ", file.length(), " end");
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            Logger2.error(LOG_TAG, "uploadFile fail, IllegalArgumentException");
            state = false;
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "uploadFile fail");
            state = false;
        }
        return state;
    }

    /**
     * insureConnect
     *
     * @return boolean
     */
    public final boolean ensureConnection() {
        // A missing client gets one login. A client that fails the liveness probe, or whose probe
        // throws, is logged out and replaced. The result is the connection state, not whether a
        // new login succeeded.
        if (ftpClient == null) {
            loginClient();
            if (ftpClient == null) {
                return false;
            }
        }
        try {
            if (!ftpClient.isAlive()) {
                logout();
                loginClient();
            }
        } catch (IOException e1) {
            Logger2.error(LOG_TAG, "insure Connect");
            logout();
            if (!loginClient()) {
                Logger2.error(LOG_TAG, "UploadFileCommand Try Upload Single");
            }
        }
        return (ftpClient != null) && ftpClient.isConnected();
    }

    /**
     * 连接到服务器，并切换到指定工作目录 insureConnect
     *
     * @param workDir remote path
     * @return true/false
     */
    public final boolean ensureConnectedWithDir(String workDir) {
        Logger2.info(LOG_TAG, "ftpClient insureConnect with workDir");
        if (ftpClient == null) {
            loginClient();
        }
        if (ftpClient == null || workDir == null) {
            Logger2.error(LOG_TAG, "mFtpClient==NULL or workDir==NULL");
            return false;
        }
        // A dead session is replaced first; the directory is then changed on every call. A
        // missing directory is created and then entered.
        try {
            // 连接
            if (!ftpClient.isAlive()) {
                logout();
                loginClient();
            }
            if (ftpClient != null) {
                if (!ftpClient.changeWorkingDirectory(new String(workDir.getBytes(StandardCharsets.UTF_8),
                        StandardCharsets.ISO_8859_1))) {
                    makeDirs(workDir);
                    ftpClient.changeWorkingDirectory(new String(workDir.getBytes(StandardCharsets.UTF_8),
                            StandardCharsets.ISO_8859_1));
                }
            }
        } catch (IOException e1) {
            Logger2.error(LOG_TAG, "insureConnect fail, IOException");
            logout();
            if (!loginClient()) {
                Logger2.error(LOG_TAG, "insureConnect fail");
            }
        }
        // Reports only the connection state; a directory change that failed even after makeDirs
        // still returns true when connected.
        return (ftpClient != null) && ftpClient.isConnected();
    }

    /**
     * makeDir
     *
     * @param filePath path
     * @return boolean
     */
    public final boolean makeDirs(String filePath) {
        // Works recursively from the top down. Example for "/a/b/c" when only "/a" exists: the
        // change into "/a/b/c" fails, so it recurses to "/a/b", which fails and recurses to "/a",
        // which succeeds; it then creates "/a/b" and finally "/a/b/c". A successful probe changes
        // the server's working directory, so callers change directory again afterwards.
        if (filePath == null) {
            return false;
        }
        boolean canMakeDir = false;
        try {
            // 判断当前文件或文件夹是否存在
            if (ftpClient.changeWorkingDirectory(new String(filePath.getBytes(StandardCharsets.UTF_8),
                    StandardCharsets.ISO_8859_1))) {
                return true;
            }
            File file = new File(filePath);
            // When the parent step returns false, for example because getParent() gives null above
            // the root, this level returns true without calling makeDirectory.
            if (!makeDirs(file.getParent())) {
                return true;
            }
            canMakeDir =
                ftpClient.makeDirectory(new String(filePath.getBytes(StandardCharsets.UTF_8),
                        StandardCharsets.ISO_8859_1));
        } catch (IOException e1) {
            Logger2.error(LOG_TAG, "makeDir error IOException");
        }
        return canMakeDir;
    }

    /**
     * Liveness probe on the current client. A null client or an IOException from the probe gives
     * false.
     */
    public final boolean isLoggedIn() {
        boolean isLoggedIn = false;
        try {
            if (ftpClient != null) {
                isLoggedIn = ftpClient.isAlive();
            }
        } catch (IOException e1) {
            Logger2.error(LOG_TAG, "LoginCommand Login Error IOException");
        }
        return isLoggedIn;
    }

    /**
     * All four conditions must hold: the flag is set, and the client exists, is connected and is
     * authenticated.
     */
    public final boolean isConnectionReady() {
        return running && ftpClient != null && ftpClient.isConnected() && ftpClient.isAuthenticated();
    }

    public final class LoginCommand implements Runnable {
        /**
         * Builds and logs in a new client, then reads its working directory, asking a second time
         * if the first answer is null or empty. A value that is still null is stored as "". The
         * status text is set before markStarted, so the notifyStarted message includes it.
         */
        public final void login(ClientConfig clientConfig) {
            try {
                FtpClient aClient = clientConfig.newFtpClient();
                String desStr = aClient.printWorkingDirectory();
                if (desStr == null || "".equals(desStr)) {
                    desStr = aClient.printWorkingDirectory();
                }
                FtpClientManager.this.setStatusText(desStr == null ? "" : desStr);
                markStarted(aClient);
            } catch (IOException e) {
                int errcode;
                // ConnectException is a subclass of SocketException, so it must be tested first to
                // get 8 instead of 7. SocketTimeoutException is not a SocketException and gets 10.
                if (e instanceof ConnectException) {
                    errcode = 8;
                } else if (e instanceof SocketTimeoutException) {
                    errcode = 10;
                } else if ((e instanceof SocketException) || (e instanceof UnknownHostException)) {
                    errcode = 7;
                } else {
                    errcode = 2;
                }
                FtpClientManager.this.markStartError(errcode, "[LoginCommand]Error:" + e.getMessage());
                Logger2.error(LOG_TAG, "run() msg IOException");
                return;
            } catch (LoginException e) {
                FtpClientManager.this.markStartError(9,
                    "[LoginCommand] Error:" + e.getMessage());
                Logger2.error(LOG_TAG, "startFtpClient LoginException");
                return;
            }
            FtpClientManager.this.notifyStarted();
        }

        @Override
        public void run() {
            Logger2.info(LOG_TAG, "ftpClient LoginCommand");
            if (isRunning()) {
                if (isLoggedIn()) {
                    notifyState(true, 4);
                    return;
                } else {
                    running = false;
                    notifyState(false, 13);
                }
            }
            // Read once into a local variable, because clearInstance can set the field to null at
            // any time.
            ClientConfig clientConfig = context;
            if (clientConfig == null) {
                Logger2.error(LOG_TAG, "ftpClient login mContext is null");
                return;
            }
            login(clientConfig);
        }
    }

    public final class LogoutCommand implements Runnable {
        @Override
        public void run() {
            Logger2.info(LOG_TAG, "ftpClient LogoutCommand");
            FtpClientManager.this.logout();
            FtpClientManager.this.markStopped();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Logger2.error(LOG_TAG, "InterruptedException");
            }
        }
    }

    public final class UploadFileCommand implements Runnable {
        public String filePath;

        public String newPart;

        public String fileNewName;

        public String moduleName;

        public UploadFileCommand(String filePath, String newPart, String fileNewName, String moduleName) {
            this.filePath = filePath;
            this.newPart = newPart;
            this.fileNewName = fileNewName;
            this.moduleName = moduleName;
        }

        @Override
        public void run() {
            // Any earlier copy at the target is removed first, with newPart as the directory and
            // fileNewName as the name. A failed delete, for example because the file does not
            // exist, does not stop the upload.
            FtpClientManager.this.deleteFile(newPart, fileNewName);
            boolean state;
            int tryCount;
            int exceptionCount;
            try {
                UploadParameter params = this.buildUploadFileItem();
                // moduleName goes into uploadFileItem's newPart slot, so it becomes the label in
                // progress callbacks.
                state = FtpClientManager.this.uploadFileItem(params, moduleName, null);
                tryCount = 0;
                exceptionCount = 0;
            } catch (IllegalArgumentException e2) {
                handleUploadFileFailed(e2);
                return;
            } catch (Exception e) {
                handleUploadFileFailed(e);
                return;
            }
            // After the first attempt there are at most five retries. Each one waits for
            // reconnection, then 1 s, then reconnects, deletes and uploads again. On the sixth
            // pass tryCount reaches 6 and the loop breaks.
            while (!state && !FtpClientManager.this.cancelled) {
                Logger2.info(LOG_TAG, "wait reconnecting begin.");
                try {
                    ReconnectWaiter.waitForReconnect();
                } catch (InterruptedException e) {
                    Logger2.error(LOG_TAG, "InterruptedException");
                }
                tryCount++;
                if (tryCount > 5) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                    FtpClientManager.this.ensureConnection();
                    FtpClientManager.this.deleteFile(newPart, fileNewName);
                    UploadParameter params = buildUploadFileItem();
                    state = FtpClientManager.this.uploadFileItem(params, moduleName, null);
                } catch (InterruptedException e1) {
                    Logger2.error(LOG_TAG, "UploadFileCommand InterruptedException");
                } catch (Exception e) {
                    Logger2.error(LOG_TAG, "UploadFileCommand Exception");
                    if (e instanceof FtpException) {
                        exceptionCount++;
                    }
                }
            }
            // If five or more retries threw FtpException, the whole manager is cancelled and no
            // result callback is sent for this file.
            if (exceptionCount >= 5) {
                FtpClientManager.this.cancelled = true;
                return;
            }
            notifyUploadResult(state);
        }

        public final UploadParameter buildUploadFileItem() {
            UploadParameter params = new UploadParameter();
            params.setLocalFilePath(filePath);
            params.setRemotePath(newPart);
            params.setRemoteName(fileNewName);
            return params;
        }

        /**
         * Reports 1 on success and also clears cancelled; reports 2 on failure.
         */
        public final void notifyUploadResult(boolean fileUploadFlag) {
            if (fileUploadFlag) {
                FtpClientManager.this.cancelled = false;
                notifyResult(1, filePath, moduleName);
            } else {
                notifyResult(2, filePath, moduleName);
            }
        }

        /**
         * Maps the first attempt's exception to a result code: 12 for a missing local file, 13 for
         * FtpException, 2 for anything else.
         */
        public final void handleUploadFileFailed(Exception e) {
            int flag;
            if (e instanceof FileNotFoundException) {
                flag = 12;
            } else if (e instanceof FtpException) {
                flag = 13;
            } else {
                Logger2.info(LOG_TAG, "not care");
                flag = 2;
            }
            Logger2.info(LOG_TAG, "uploadFiles error");
            notifyResult(flag, filePath, moduleName);
        }
    }

    /**
     * Uploads every file of one module. Large files come from MediaCacheReader in batches, and
     * small-file packages from BackupCacheManager are sent between them and after them. Counts of
     * successes and failures and the finished flag go to listeners through notifyTransferItem.
     */
    public final class UploadFilesCommand implements Runnable, PrioritySerialExecutor.PriorityRunnable {
        public String module = null;

        public int moduleId;

        public int mode;

        public String extra;

        public int priority;

        public UploadFilesCommand(String module, int moduleId, int mode, String extra) {
            this.module = module;
            this.moduleId = moduleId;
            this.mode = mode;
            this.extra = extra;
            // Field initializers run before this body, so currentDir already holds statusText when
            // updateRootFlag trims it.
            updateRootFlag(FtpClientManager.this.statusText);
            // The executor orders queued commands by this module weight.
            this.priority = ModuleWeightUtil.getWeight(3, module);
        }

        @Override
        public int getPriority() {
            return this.priority;
        }

        /**
         * Remote root put in front of each file's parent directory unless isRootPath is set.
         */
        public String currentDir = FtpClientManager.this.statusText;

        /**
         * Last directory this command changed into; changeWorkingDir skips the server call when
         * the target is the same. It starts as the statusText snapshot.
         */
        public String preTempWorkDir = FtpClientManager.this.statusText;

        public boolean isRootPath = false;

        /**
         * Upper bound for the batch loop in run, chosen by selectTransferSize.
         */
        public long smallFileIndex = 0;

        /**
         * Copy of statusText taken in resetCounters; put in front of the parent when a retry
         * deletes a partial remote file.
         */
        public String outputStatus;

        // 上传成功个数统计
        public int succeedCount = 0;

        // 上传失败个数统计
        public int failCount = 0;

        public MediaCacheReader task;

        /**
         * Sum of getCount() over each small-file package sent, added whether or not the package
         * succeeded. Together with fileCounter it is compared with totalCount.
         */
        public long uploadedBytes = 0;

        /**
         * Number of files handled by processFile, whatever their outcome.
         */
        public long fileCounter = 0;

        // 所有任务是否完成
        public boolean finished = false;

        // 大文件总个数
        public int totalCount;

        @Override
        public void run() {
            // Order matters: the reader is needed by the checks, the counters must be reset before
            // the first report, and the module total is announced before any file goes out.
            Application application = BackupAppManager.getInstance().getApplication();
            task = new MediaCacheReader(application, module, false);
            if (!checkSdCard()) {
                return;
            }
            if (!checkParams()) {
                return;
            }
            resetCounters();
            try {
                // Moves the server to the separator root before any per-file directory changes; a
                // failure is only logged.
                ftpClient.changeWorkingDirectory(new String(File.separator.getBytes(StandardCharsets.UTF_8),
                        StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                Logger2.warn(LOG_TAG, "ChangeWorkingDirectory IOException");
            } catch (Exception e) {
                Logger2.warn(LOG_TAG, "ChangeWorkingDirectory fail");
            }
            createOutputFolder();
            // 输出到首页总的文件清单数量
            notifyModuleInfo(module, totalCount);
            // For small-file modules this can be the small-file count instead of the large-file
            // count.
            smallFileIndex = selectTransferSize(task);
            Logger2.debug(LOG_TAG, "Small File Index :", smallFileIndex);

            File batchFile = new File(CacheDirUtils.getCacheDir(application), CacheDirUtils.getCacheFileName(module));
            if (isMediaReady(batchFile)) {
                String filePath = FileUtils2.readText(batchFile);
                // Offsets the increments inside processFile, so the cached batch file does not
                // count toward the uploadedBytes + fileCounter == totalCount check, nor as a file
                // of the module sent (the new phone takes that count as the files it holds).
                --fileCounter;
                --succeedCount;
                processFile(filePath);
            }

            // Batches start at 0, 500, 1000 and so on while the start is at most the index; an
            // index of 1200 gives three batches of up to 500 paths each.
            for (int batchStart = 0; batchStart <= smallFileIndex; batchStart = batchStart + 500) {
                for (String filePath : task.getFileBatch(batchStart, 500L)) {
                    // Before each large file, any small-file packages that are ready are sent,
                    // stopping at "need_wait" or "EOF" so the large files keep moving.
                    if (BackupObject.isSupportSmallFileModule(module) && DataCache.getInstance().isDataTransferEnabled()) {
                        uploadSmallFilesOnce(application);
                    }
                    processFile(filePath);
                }
            }
            // After all large files, this loop waits for the remaining small-file packages until
            // "EOF".
            if (BackupObject.isSupportSmallFileModule(module)) {
                uploadSmallFilesLoop(application);
            }
            markModuleFinished(failCount);
            task.close();
        }

        /**
         * statusText is read under the manager's monitor, so the snapshot is not taken while
         * setStatusText is writing it.
         */
        public final void resetCounters() {
            outputStatus = null;
            synchronized (FtpClientManager.this) {
                outputStatus = FtpClientManager.this.statusText;
            }
            // totalCount counts every file, large and small, and is truncated to int.
            totalCount = (int) task.getLargeFileCount();
            succeedCount = 0;
            failCount = 0;
            uploadedBytes = 0;
            fileCounter = 0;
            finished = false;
        }

        /**
         * Modules without small-file support use the large-file count. Small-file modules use the
         * small-file count when the new phone's capacity info is missing or its system flag A is
         * set, and the large-file count otherwise.
         */
        public final long selectTransferSize(MediaCacheReader task) {
            Logger2.debug(LOG_TAG, "Module Type : ", module);
            if (!BackupObject.isSupportSmallFileModule(module)) {
                return task.getLargeFileCount();
            } else {
                CapacityInfo info = DataCache.getInstance().getNewPhoneCapacity();
                return ((info == null) || info.isSystemFlagA())
                        ? task.getSmallFileCount() : task.getLargeFileCount();
            }
        }

        /**
         * A media module whose new phone supports media database transfer and whose cached batch
         * file exists and is not empty.
         */
        public final boolean isMediaReady(File batchFile) {
            return BackupObject.isMediaModule(module)
                    && DataCache.getInstance().getNewPhoneCapacity() != null
                    && DataCache.getInstance().getNewPhoneCapacity().isSupportMediaDbFileTrans() && batchFile.exists()
                    && (batchFile.length() > 0L);
        }

        /**
         * Changes directory only when the target differs from the previous one, creating a missing
         * directory first. preTempWorkDir is updated whenever no exception occurs, even if the
         * second change failed; after an IOException it stays unchanged, so the next call tries
         * again.
         */
        public final void changeWorkingDir(String tempWorkDir) {
            if (!tempWorkDir.equals(preTempWorkDir)) {
                Logger2.info(LOG_TAG, "tempWorkDir not equal preTempWorkDir,change directory!");
                try {
                    if (ftpClient != null) {
                        if (!ftpClient.changeWorkingDirectory(new String(tempWorkDir.getBytes(StandardCharsets.UTF_8),
                                StandardCharsets.ISO_8859_1))) {
                            makeDirs(tempWorkDir);
                            ftpClient.changeWorkingDirectory(new String(tempWorkDir.getBytes(StandardCharsets.UTF_8),
                                    StandardCharsets.ISO_8859_1));
                        }
                    }
                    preTempWorkDir = tempWorkDir;
                } catch (FileNotFoundException e1) {
                    Logger2.error(LOG_TAG, "changeWorkingDirectory FileNotFoundException");
                } catch (IOException e1) {
                    Logger2.error(LOG_TAG, "changeWorkingDirectory IOException");
                }
            }
        }

        /**
         * The result seeds the retry counter in uploadItemWithRetry. A missing file gives 6, so
         * after the first reconnect wait the count reaches 7, which is over 5, and no retry is
         * made; any other error gives 0 and allows five retries.
         */
        public final int classifyTryError(Exception e) {
            int value = 0;
            if (e instanceof FileNotFoundException) {
                Logger2.error(LOG_TAG, "File not found Exception");
                value = 6;
            }
            Logger2.error(LOG_TAG, "Try Upload first fail!");
            return value;
        }

        /**
         * Cancels the whole module run only when the client is gone after the retries; otherwise
         * only this file fails.
         */
        public final void reportTryFailed(String localFilePath) {
            Logger2.errorWithArgs(LOG_TAG, "TryUpload:3Times Fail,localFilePath:", localFilePath);
            if (getFtpClientSync() == null) {
                cancelled = true;
                Logger2.error(LOG_TAG, "Try Upload Multi..getFtpClient Fail exit!");
            }
        }

        /**
         * "/" sets isRootPath. "/storage/" trims currentDir to "/storage". "/data" has no trailing
         * separator, so currentDir stays as it is.
         */
        public final void updateRootFlag(String filePath) {
            if (File.separator.equals(filePath)) {
                isRootPath = true;
            } else {
                if (filePath.endsWith(File.separator)) {
                    currentDir = filePath.substring(0, filePath.lastIndexOf(File.separator));
                }
                isRootPath = false;
            }
        }

        /**
         * Only the first storage root is checked. totalCount has not been set by resetCounters
         * yet, so the failure report carries that field's current value, 0 for a new command.
         */
        public final boolean checkSdCard() {
            if (null == StorageUtils.getStorageRoots(BackupAppManager.getInstance().getApplication())[0]) {
                UploadParameter params = new UploadParameter(2, "",
                    "", module, 0, totalCount, totalCount, true, mode, extra);
                notifyTransferItem(params);
                Logger2.error(LOG_TAG, "Cannot find sd card");
                return false;
            }
            return true;
        }

        public final boolean checkParams() {
            // A module with no files is reported as failed and finished, with all counts at
            // 0.
            if ((task.getLargeFileCount() <= 0)) {
                UploadParameter params = new UploadParameter(2, "",
                    "", module, 0, 0, 0, true, mode, extra);
                notifyTransferItem(params);

                Logger2.error(LOG_TAG, "Parameter wrong!");
                return false;
            }
            return true;
        }

        /**
         * Builds <storage path>/<module>/packaged locally. A failure to create it is only logged,
         * and the run continues.
         */
        public final void createOutputFolder() {
            String outputFolder = StorageUtils.getStoragePath(BackupAppManager.getInstance().getApplication(), STORE_FILE,
                DataCache.getInstance().isUseDataTrans())
                + File.separator + module + File.separator + "packaged";
            File outputFld = new File(outputFolder);
            Logger2.debug(LOG_TAG, "outputFolder : ", outputFolder);
            if ((!outputFld.exists()) && (!outputFld.mkdirs())) {
                Logger2.error(LOG_TAG, "outputFolder make fail");
            }
        }

        /**
         * "/DCIM/a.jpg" gives "/DCIM" and "/a.jpg" gives "/". A path with no separator gives -1,
         * the substring throws, and null is returned.
         */
        public final String getRemoteParent(String remotePath) {
            String parent;
            try {
                parent = File.separator;
                int lastNameIdx = remotePath.lastIndexOf(File.separator);

                // 当最后一个目录已经到达“/”的时候不需要再次截取
                if (lastNameIdx != 0) {
                    parent = remotePath.substring(0, remotePath.lastIndexOf(File.separator));
                }
            } catch (StringIndexOutOfBoundsException e2) {
                Logger2.error(LOG_TAG, "getRemoteLocation error,StringIndexOutOfBoundsException");
                parent = null;
            }
            return parent;
        }

        /**
         * Only moves the server into the target directory; the upload itself is done afterwards by
         * uploadWithStats.
         */
        public final void retryUpload(String localFilePath, String tempWorkDir) throws IOException {
            Logger2.verbose(LOG_TAG, "[UploadFilesCommand]:TryUpload: Retry ,localFilePath:", localFilePath);
            if (ftpClient != null) {
                ftpClient.changeWorkingDirectory(new String(tempWorkDir.getBytes(StandardCharsets.UTF_8),
                        StandardCharsets.ISO_8859_1));
            }
        }

        /**
         * With currentDir "/storage" and parent "/DCIM" the result is "/storage/DCIM"; at the root
         * it is just "/DCIM".
         */
        public final String resolveTempDir(String parent, String localFilePath) {
            String tempWorkDir = parent;
            if (!isRootPath) {
                tempWorkDir = currentDir + tempWorkDir;
            }
            Logger2.debug(LOG_TAG, "TryUpload=====:localFilePath:", localFilePath, ",tempWorkDir:", tempWorkDir,
                ",preTempWorkDir:", preTempWorkDir, ",isRootPath : ", isRootPath);
            return tempWorkDir;
        }

        /**
         * A path that cannot be mapped to a remote location counts as a failure and a handled
         * file. Otherwise the shared counter is incremented and the file is uploaded with retries;
         * then either an exit, a success or a failure is reported.
         */
        private void processFile(String filePath) {
            // FtpUploadData对象包括下面两个属性 remotePath 服务端上传目录，本地系统绝对路径
            FileUploadData uploadData =
                FtpRemotePathUtil.buildRemoteRequest(filePath, module, moduleId);
            if (null == uploadData) {
                Logger2.info(LOG_TAG, "FtpUploadData is null");
                notifyFileProgress("", "", module, 0, 0);
                failCount++;
                fileCounter++;
                if (uploadedBytes + fileCounter == totalCount) {
                    finished = true;
                }
                UploadParameter params =
                    new UploadParameter(2, "", "", module, succeedCount, failCount,
                        totalCount, finished, mode, extra);
                notifyTransferItem(params);
            } else {
                String relativePath = uploadData.getRelativePath();
                Logger2.debug(LOG_TAG, "send to newPhone relativePath:", FileUtils2.formatPath(relativePath));
                // Last path segment of the remote path; used only in the failure progress
                // callback.
                String fileName = relativePath.substring(relativePath.lastIndexOf(File.separator) + 1);
                DataCache.getInstance().incrementCounter();
                boolean uploadSucceed = uploadItem(uploadData, outputStatus);
                Logger2.debug(LOG_TAG, "uploadOneFile : ", uploadSucceed);
                fileCounter++;

                if (uploadedBytes + fileCounter == totalCount) {
                    finished = true;
                    Logger2.info(LOG_TAG, "item upload finished");
                }
                String localPath = uploadData.getLocalPath();
                // Checked after the upload. A stopped run reports an exit for this file instead of
                // its own outcome, and the success and failure counts are left unchanged.
                if (stopped || cancelled) {
                    reportFtpExit(relativePath, localPath);
                } else {
                    if (uploadSucceed) {
                        succeedCount++;
                        cancelled = false;
                        Logger2.debug(LOG_TAG, "Run:success;module:", module, ";fileSucceed:", succeedCount,
                            ";fileFail:",
                            failCount, ";total:", totalCount);
                        UploadParameter params =
                            new UploadParameter(1, localPath, relativePath, module,
                                succeedCount, failCount, totalCount, finished, mode, extra);
                        notifyTransferItem(params);
                    } else {
                        long totalFileSize = new File(localPath).length();
                        // A failure is reported as 100% progress, so listeners can move past this
                        // file.
                        notifyFileProgress(localPath, fileName, module, totalFileSize, totalFileSize);
                        failCount++;
                        UploadParameter params =
                            new UploadParameter(2, localPath, relativePath,
                                module, succeedCount, failCount, totalCount, finished, mode, extra);
                        notifyTransferItem(params);
                        Logger2.notice(LOG_TAG, "Run:fail;module:", module, ";fileSucceed:", succeedCount,
                            ";fileFail:", failCount);
                    }
                }
            }
        }

        /**
         * Tests only cancelled; stopped alone does not stop an upload before it begins.
         */
        public final boolean checkStopped() {
            boolean flag = cancelled;
            if (flag) {
                Logger2.info(LOG_TAG, "Stop uploading!");
            }
            return flag;
        }

        /**
         * The local path is the file to read, remotePart becomes the working directory, and the
         * module name is the progress label.
         */
        public final boolean uploadWithStats(DftpFileInfo fileInfo, String localPart, String fileNewName, String remotePart) {
            UploadParameter params = new UploadParameter();
            params.setLocalFilePath(localPart);
            params.setRemotePath(remotePart);
            params.setRemoteName(fileNewName);
            return uploadFileItem(params, module, fileInfo);
        }

        public final boolean uploadItem(FileUploadData uploadData, String outputStatus) {
            return uploadItemWithRetry(uploadData, outputStatus, null);
        }

        /**
         * First it locks the temperature control and announces the file, then checks for
         * cancellation and moves into the file's directory. After a failed first attempt there are
         * up to five retries, each after a reconnect wait and 5 s, reconnecting with the
         * directory, deleting the partial remote file and changing directory again. An interrupted
         * wait ends the retries at once.
         */
        public final boolean uploadItemWithRetry(FileUploadData uploadData, String outputStatus, DftpFileInfo fileInfo) {
            String relativePath = uploadData.getRelativePath();
            Logger2.verbose(LOG_TAG, "send to newPhone relativePath:", relativePath);
            String localPath = uploadData.getLocalPath();
            String fileName = relativePath.substring(relativePath.lastIndexOf(File.separator) + 1);
            String parent = getRemoteParent(relativePath);
            prepareFileTransfer(localPath, relativePath, module);
            if (checkStopped()) {
                return false;
            }
            String tempWorkDir = resolveTempDir(parent, localPath);
            changeWorkingDir(tempWorkDir);
            boolean state = false;
            int count = 0;
            try {
                state = uploadWithStats(fileInfo, localPath, fileName, tempWorkDir);
            } catch (InvalidParameterException e) {
                count = classifyTryError(e);
            } catch (Exception e) {
                count = classifyTryError(e);
            }
            while (!state && !cancelled) {
                try {
                    ReconnectWaiter.waitForReconnect();
                } catch (InterruptedException e) {
                    Logger2.verbose(LOG_TAG, "waitForReconnecting InterruptedException ", e.getMessage());
                    break;
                }
                count++;
                if (count > 5) {
                    reportTryFailed(localPath);
                    break;
                }
                try {
                    Thread.sleep(5000L);
                    ensureConnectedWithDir(tempWorkDir);
                    // The partial file is deleted under outputStatus + parent, while the upload
                    // itself uses the directory from resolveTempDir.
                    deleteFile(outputStatus + parent, fileName);
                    retryUpload(localPath, tempWorkDir);
                    state = uploadWithStats(fileInfo, localPath, fileName, tempWorkDir);
                } catch (FileNotFoundException e) {
                    Logger2.error(LOG_TAG, "UploadFilesCommand:File not found Exception");
                } catch (InterruptedException e) {
                    Logger2.error(LOG_TAG, "[UploadFilesCommand]:Try Upload Multi fail, InterruptedException");
                } catch (IOException e) {
                    Logger2.error(LOG_TAG, "[UploadFilesCommand]:Try Upload Multi fail IOException");
                } catch (Exception e) {
                    Logger2.error(LOG_TAG, "[UploadFilesCommand]:Try Upload Multi fail");
                }
            }
            return state;
        }

        /**
         * failCount grows by the package's file count, not by 1: a package with count 30 adds 30.
         * The package is reported as 100% done.
         */
        public final void onSmallFileFailed(DftpFileInfo fileInfo, String remoteName, String localPath) {
            long totalFileSize = fileInfo.getSize();
            notifyFileProgress(localPath, "", module, totalFileSize, totalFileSize);
            failCount = (int) (failCount + fileInfo.getCount());
            UploadParameter params =
                    new UploadParameter(2, localPath, remoteName, module,
                            succeedCount, failCount, totalCount, finished, mode, extra);
            notifyTransferItem(params);
            Logger2.notice(LOG_TAG, "Small File Run:fail;module:", module, ";fileSucceed:", succeedCount,
                    ";fileFail:", failCount);
        }

        /**
         * succeedCount grows by the package's file count. cancelled is also cleared, as for a
         * single file.
         */
        public final void onSmallFileSucceeded(DftpFileInfo fileInfo, String remoteName, String localPath) {
            succeedCount = (int) (succeedCount + fileInfo.getCount());
            cancelled = false;
            Logger2.debug("Small_File_Statistics", "Run:success;module:", module, ";fileSucceed:",
                    succeedCount, ";fileFail:", failCount, ";total:", totalCount);
            UploadParameter params =
                    new UploadParameter(1, localPath, remoteName, module, succeedCount,
                            failCount, totalCount, finished, mode, extra);
            notifyTransferItem(params);
            Logger2.debug("Small_File_Statistics", "Upload File end : ", fileInfo.getPath(), "|", System.currentTimeMillis());
        }

        /**
         * Result code 14, marked finished, with every file that has not succeeded counted as
         * failed: with 40 of 100 done, 60 are reported as failed.
         */
        public final void reportFtpExit(String remoteName, String localPath) {
            Logger2.debug(LOG_TAG, "Run:ftp exit;module:", module, ";fileSucceed:",
                    succeedCount, ";fileFail", failCount);
            UploadParameter params = new UploadParameter(14, localPath,
                    remoteName, module, succeedCount, totalCount - succeedCount, totalCount,
                    true, mode, extra);
            notifyTransferItem(params);
        }

        /**
         * Drains only the packages that are ready now, stopping at "EOF" or "need_wait" without
         * waiting. No DftpFileInfo is passed, so no final 100% callback is sent, and the shared
         * counter is not incremented here.
         */
        public final void uploadSmallFilesOnce(Context context) {
            while (true) {
                DftpFileInfo fileInfo = BackupCacheManager.getInstance(context).nextFile(context, module);
                if ("EOF".equals(fileInfo.getPath()) || "need_wait".equals(fileInfo.getPath())) {
                    break;
                }
                Logger2.debug(LOG_TAG, "now update small file , path is ", FileUtils2.formatPath(fileInfo.getPath()));
                // Remote path is /packaged/<module>/<name of the local package file>.
                String relativePath = File.separator + "packaged" + File.separator + module + File.separator
                        + fileInfo.getPath().substring(fileInfo.getPath().lastIndexOf(File.separator) + 1);
                Logger2.verbose(LOG_TAG, "send to newPhone relativePath:", relativePath);
                String localPath = fileInfo.getPath();
                boolean uploadSucceed = uploadItemWithRetry(new FileUploadData(relativePath, localPath), outputStatus, null);
                Logger2.verbose(LOG_TAG, "uploadOneFile : ", uploadSucceed);
                // Added whether or not the upload succeeded, so finished can still be reached
                // after failures.
                uploadedBytes = uploadedBytes + fileInfo.getCount();
                Logger2.debug("Small_File_Statistics", "File Upload Stat: ", uploadedBytes, "|", totalCount);
                if (uploadedBytes + fileCounter == totalCount) {
                    finished = true;
                    Logger2.debug(LOG_TAG, "[UploadFilesCommand]:Run:item upload finished-", finished);
                }
                // A stop ends the drain at once, and the rest of the run continues with the next
                // large file.
                if (stopped || cancelled) {
                    reportFtpExit(relativePath, localPath);
                    return;
                }
                if (uploadSucceed) {
                    onSmallFileSucceeded(fileInfo, relativePath, localPath);
                } else {
                    onSmallFileFailed(fileInfo, relativePath, localPath);
                }
            }
            Logger2.debug(LOG_TAG, "upload small file , big file unfinish ,efo, need_wait, then break, ", "go to upload big file");
        }

        /**
         * Runs after the large files: it polls every 100 ms while the cache answers "need_wait"
         * and stops at "EOF", on interruption, or on a stop.
         */
        public final void uploadSmallFilesLoop(Context context) {
            while (true) {
                DftpFileInfo fileInfo = BackupCacheManager.getInstance(context)
                        .nextFile(context, module);
                if ("EOF".equals(fileInfo.getPath())) {
                    Logger2.info(LOG_TAG, "upload small file , big file has finished ,efo, then break");
                    break;
                }
                if ("need_wait".equals(fileInfo.getPath())) {
                    Logger2.info(LOG_TAG, "upload small file ,big file has finished, need_wait,waiting...0.1s");
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        Logger2.error(LOG_TAG, "upload small file InterruptedException");
                        break;
                    }
                } else {
                    Logger2.debug(LOG_TAG, "now update small file , path is ",
                            FileUtils2.formatPath(fileInfo.getPath()));
                    String relativePath = File.separator + "packaged" + File.separator + module + File.separator
                            + fileInfo.getPath().substring(fileInfo.getPath().lastIndexOf(File.separator) + 1);
                    Logger2.verbose(LOG_TAG, "send to newPhone relativePath:", relativePath);
                    String localPath = fileInfo.getPath();
                    boolean uploadSucceed = uploadItemWithRetry(new FileUploadData(
                            relativePath, localPath), outputStatus, fileInfo);
                    Logger2.verbose(LOG_TAG, "uploadOneFile : ", uploadSucceed);
                    uploadedBytes = uploadedBytes + fileInfo.getCount();
                    // Unlike uploadSmallFilesOnce, this loop increments the shared counter for
                    // each package.
                    DataCache.getInstance().incrementCounter();
                    Logger2.debug("Small_File_Statistics", "File Upload Stat: ", uploadedBytes,
                            "|", totalCount);
                    if (uploadedBytes + fileCounter == totalCount) {
                        finished = true;
                        Logger2.debug(LOG_TAG, "Item upload finished-", finished);
                    }
                    if (stopped || cancelled) {
                        reportFtpExit(relativePath, localPath);
                        break;
                    }
                    if (uploadSucceed) {
                        onSmallFileSucceeded(fileInfo, relativePath, localPath);
                    } else {
                        onSmallFileFailed(fileInfo, relativePath, localPath);
                    }
                }
            }
        }

        /**
         * Sets the monitor's "isUploadOneModuleFinish" entry to true only when at least one file
         * failed; otherwise nothing is changed.
         */
        public final void markModuleFinished(int failCount) {
            if (failCount > 0) {
                if (!(Boolean) CloneProtDataDefine.getMonitor().get("isUploadOneModuleFinish")) {
                    CloneProtDataDefine.getMonitor().put("isUploadOneModuleFinish", true);
                }
            }
        }
    }
}
