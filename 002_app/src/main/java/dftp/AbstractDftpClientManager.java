/*
 * Uploads backup files over a DFTP connection and reports per-file and per-module progress to a UI
 * callback, leaving the actual send, connection state and shutdown to subclasses. Each file to
 * send is stored in uploadDataMap under its local path, with its size added to pendingBytes,
 * before startUploadTask hands it to startFileUpload or startMultiFileUpload. When a subclass
 * reports a result through processMultiFileUploadResult, the entry is removed, which can wake
 * producers waiting on mapLock, and the module counters and status are updated. If the connection
 * is down, reconnectDftp waits for an outside reconnect signal and, on success,
 * resendUnfinishedFiles sends every tracked and parked file again. A static CountDownLatch,
 * counted down by finished statuses and by stopTransfer, lets waitUploadModuleFinish block until a
 * module ends.
 */
package dftp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupUtils;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.resources.BackupAppManager;
import app.media.CacheDirUtils;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.util2.ClickUtils;
import app.quavalix.ChangeManager;
import app.quavalix.TimeoutFlagTask;
import app.backup.util.PrioritySerialExecutor;
import app.log.Logger;
import app.media2.MediaCacheReader;
import app.device3.UploadParameter;
import app.reconnect.ReconnectWaiter;
import app.backup.tasks.BackupCacheManager;
import app.backup.tasks.DftpFileInfo;
import app.transfer.TransferTaskRegistry;
import upload.dftp.FileUploadData;
import upload.dftp.UploadData;
import upload.dftp.UploadModule;
import app.util3.FileUtils2;
import app.util3.StorageUtils;

/**
 * abstract dftp connect
 */
public abstract class AbstractDftpClientManager implements DftpClientCallback {
    private static final String TAG = "AbstractDftpClientManager";

    /**
     * Byte limit on pendingBytes, 640 MiB (671,088,640 bytes). On a normal device, addUploadData
     * blocks when pendingBytes reaches this and more than 50 files are in flight. removeUploadData
     * wakes waiters once either measure is back under its limit.
     */
    private static final long LIMIT_MEMORY_OCCUPATION = 640 * 1024 * 1024L;

    /**
     * Limit on reconnect passes. time is incremented after each await and compared with '>', so
     * the 16th pass abandons the upload instead of checking the reconnect result.
     */
    private static final int MAXI_RETRY = 15;

    /**
     * Shared by all instances because it is static. A null latch makes notifyUploadStatus,
     * stopTransfer and waitUploadModuleFinish skip it. Replacing it through the setter leaves
     * threads already blocked on the old latch waiting on that latch.
     */
    public static CountDownLatch moduleUploadFinishLatch;

    /**
     * Running total of the sizes of the files in uploadDataMap. In this class it is changed only
     * while mapLock is held: added in addUploadData, subtracted in removeUploadData and zeroed in
     * restartExecutorPool.
     */
    public volatile long pendingBytes;

    /**
     * Guards changes to uploadDataMap and pendingBytes. It is also the monitor addUploadData waits
     * on, and removeUploadData, restartExecutorPool and the socket-close handler notify it so a
     * blocked producer can continue.
     */
    public final Object mapLock = new Object();

    // Module upload completed
    public boolean isModuleUploadDone = false;

    /**
     * Once stopTransfer sets this, processOneFile no longer sends files, waitModuleUploadLoop
     * exits, and handleUploadFail reports failures as an ftp exit instead of parking them for
     * resend.
     */
    public volatile boolean isTransferStopped = false;

    /**
     * One of the three conditions isReconnectNeeded checks. abandonUpload clears it so a given-up
     * reconnect does not start again.
     */
    public boolean isDftpRunningException = false;

    /**
     * Read and written through the socketBlockLock accessors. The socket-close handler sets it,
     * and a successful reconnect or abandonUpload clears it. The log in isReconnectNeeded reads
     * the field directly.
     */
    public boolean isSocketBlock = false;

    /**
     * uploadFile clears this before it runs its task.
     */
    public boolean isTaskRunning;

    public final Object socketBlockLock = new Object();

    /**
     * Guarded by reconnectLock. It is set after a failed reconnect pass or by restartDftp, and
     * waitForReconnect keeps waiting while it stays true.
     */
    public boolean isWaitingReconnect;

    public final Object reconnectLock = new Object();

    /**
     * Outcome of the latest reconnect, guarded by reconnectResultLock. Reconnect paths reset it to
     * false before waiting and then poll it.
     */
    public boolean reconnectResult;

    public final Object reconnectResultLock = new Object();

    /**
     * Held for the whole loop of reconnectDftp and restartDftp, so only one of them runs at a
     * time. Their timed waits release it so another thread can notify.
     */
    public final Object reconnectWaitLock = new Object();

    /**
     * Uploads that failed while the socket was blocked or the exception flag was set.
     * resendUnfinishedFiles moves them back into the map and sends them again. restartExecutorPool
     * drops them.
     */
    public List<UploadData> failedUploads = new ArrayList<>();

    /**
     * In-flight uploads keyed by local file path. A second upload of the same path replaces the
     * first entry.
     */
    public ConcurrentHashMap<String, UploadData> uploadDataMap = new ConcurrentHashMap<>();

    public ModuleUploadQueue moduleUploadQueue = new ModuleUploadQueue();

    /**
     * Told when each file is sent and when it finishes. releaseResource stops its timer.
     */
    public TransferLog fileTracker;

    /**
     * Runs pollingTask, which throttles intermediate progress callbacks. releaseResource cancels
     * it.
     */
    public Timer timer;

    // Completed but failed
    public List<String> resendPaths = new ArrayList<>();

    /**
     * Created on first use by executeCommand. shutdownExecutor stops it, and releaseResource also
     * sets it to null.
     */
    public PrioritySerialExecutor executor;

    public boolean enabled = true;

    /**
     * notifyFileProgress forwards an intermediate progress update only when tryConsume returns
     * true.
     */
    public TimeoutFlagTask pollingTask;

    public DftpUiCallback callback;

    /**
     * Registers a main-thread handler for event 40, starts the progress polling timer, creates the
     * transfer log, and registers this manager for upload-jam callbacks. Registration happens in
     * this constructor, before any subclass constructor body has run.
     */
    public AbstractDftpClientManager() {
        setSocketBlock(false);
        callback = new DftpUiCallback();
        Looper looper = BackupAppManager.getInstance().getApplication().getMainLooper();
        // Runs on the main looper. For event 40 it marks the socket as blocked and wakes every
        // thread waiting on mapLock, so a producer stuck in addUploadData goes on and
        // processOneFile sees the blocked socket.
        Handler socketCloseHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                Logger.i(TAG, "socketCloseHandler receive msgID = ", 40);
                if (msg.what == 40) {
                    // If a block or runtime exception is already flagged, a reconnect is already
                    // due, so the message is ignored.
                    if (isSocketBlock() || isDftpRunningException) {
                        Logger.e(TAG, "Socket is block or dftp running exception.");
                        return;
                    }

                    Logger.i(TAG, "socketCloseHandler reconnect start");
                    setSocketBlock(true);
                    synchronized (mapLock) {
                        Logger.i(TAG, "mapLock release");
                        mapLock.notifyAll();
                    }
                }
            }
        };
        ChangeManager.getInstance().register(40, socketCloseHandler);
        // Create a timer object
        timer = new Timer();
        pollingTask = new TimeoutFlagTask();
        // Run the task every 100 milliseconds after an initial delay of 100 milliseconds
        timer.schedule(pollingTask, 100, 100);
        fileTracker = new TransferLog();

        // Register for stuck callback
        TransferTaskRegistry.getInstance().registerCallback(this, new UploadJamHandler());
    }

    /**
     * Set this before a module upload starts so that finished statuses and stopTransfer can
     * release waitUploadModuleFinish.
     */
    public static void setModuleUploadFinishLatch(CountDownLatch moduleUploadFinishLatch) {
        AbstractDftpClientManager.moduleUploadFinishLatch = moduleUploadFinishLatch;
    }

    public static CountDownLatch getModuleUploadFinishLatch() {
        return moduleUploadFinishLatch;
    }

    /**
     * Static helpers used by the inner jam handler to reach this instance's executor and upload
     * queue.
     */
    public static PrioritySerialExecutor getExecutor(AbstractDftpClientManager adf) {
        return adf.executor;
    }

    public static void stopExecutor(AbstractDftpClientManager adf) {
        adf.shutdownExecutor();
    }

    public static void resetUploadQueue(AbstractDftpClientManager adf) {
        adf.clearUploadQueue();
    }

    /**
     * Fixed 1.5 s pause that stopAll places between closing the client and stopping the transfer
     * threads. An interrupt is logged and ends the pause early.
     */
    private void waitStopFinish() {
        Logger.i(TAG, "[DftpState] waitStopFinish 1.5s");
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            Logger.e(TAG, "waitStopFinish error");
        }
    }

    public boolean isSocketBlock() {
        synchronized (socketBlockLock) {
            return isSocketBlock;
        }
    }

    /**
     * False for null, empty, or paths that do not exist on disk.
     */
    public final boolean isValidFilePath(String localFilePath) {
        return localFilePath != null && localFilePath.length() != 0 && new File(localFilePath).exists();
    }

    public void notifyUploadStateChange(boolean state, int moduleCount) {
        if (callback != null) {
            callback.onUploadStateChanged(state, moduleCount);
        }
    }

    public void notifyUploadError(int errno, String errStr) {
        if (callback != null) {
            callback.onUploadError(errno, errStr);
        }
    }

    public void notifyDftpError(int errno, String errStr) {
        if (callback != null) {
            callback.onDftpError(errno, errStr);
        }
    }

    /**
     * Each finished parameter sets isModuleUploadDone and counts the latch down once. A latch
     * created with count N is therefore released by N finished reports, and stopTransfer calls
     * count too.
     */
    public void notifyUploadStatus(UploadParameter parameter) {
        if (parameter == null) {
            return;
        }

        if (parameter.isFinished()) {
            isModuleUploadDone = true;
            if (moduleUploadFinishLatch != null) {
                Logger.i(TAG, "module upload done, count down");

                moduleUploadFinishLatch.countDown();
            }
        }

        if (callback != null) {
            callback.onUploadStatus(parameter);
        }
    }

    /**
     * Final updates (bytesCopied equals fileSize) and zero-size files are always forwarded. An
     * intermediate update, such as 4 MB of a 10 MB file, is forwarded only when the polling task
     * grants a token, otherwise it is dropped.
     */
    public void notifyFileProgress(String localPath, String remotePath, String module, long bytesCopied,
            long fileSize) {
        if (bytesCopied == fileSize || fileSize == 0) {
            if (callback != null) {
                callback.onFileProgress(localPath, remotePath, module, bytesCopied, fileSize);
            }

            return;
        }

        if (pollingTask.tryConsume()) {
            if (callback != null) {
                callback.onFileProgress(localPath, remotePath, module, bytesCopied, fileSize);
            }
        }
    }

    public void notifyModuleFinished(String module, String newPhoneVersion, String oldPhoneVersion) {
        if (callback != null) {
            callback.onModuleFinished(module, newPhoneVersion, oldPhoneVersion);
        }
    }

    public void notifyModuleUploadStarted(String moduleInfo, int totalFileNum) {
        Logger.i(TAG, "notifyUploadOneModuleStarted, module:", moduleInfo, ",total file Num:", totalFileNum);
        if (callback != null) {
            callback.onModuleStarted(moduleInfo, totalFileNum);
        }
    }

    public void notifyModuleResult(int errno, String errStr, String sdPath) {
        if (callback != null) {
            callback.onModuleResult(errno, errStr, sdPath);
        }
    }

    /**
     * Maps error code 0 to module result 1 and any other code to 2. The sdPath argument is not
     * passed on, so an empty string is sent instead.
     */
    public void notifyFileUploadResult(int errorCode, String resStr, String sdPath) {
        if (errorCode == 0) {
            notifyModuleResult(1, resStr, "");
        } else {
            notifyModuleResult(2, resStr, "");
        }
    }

    /**
     * Handles a completion reported by the subclass. Unknown paths or entries without a module are
     * ignored. count starts at 1 for a tar entry and 0 otherwise. For task entries it is replaced
     * by the task's success count and added to the tar count, otherwise it is added to the
     * big-file count. For example, a non-task tar file adds 1 to bigFileCount. Paths already in
     * resendPaths are not counted again.
     */
    public void processMultiFileUploadResult(int errorCode, String localPath, String remotePath) {
        UploadData dftpUploadData = uploadDataMap.get(localPath);
        if (dftpUploadData == null) {
            Logger.e(TAG, "procMutilFileUploadResult dftpUploadData is null");
            return;
        }
        UploadModule curModule = dftpUploadData.getModuleInfo();
        if (curModule == null) {
            Logger.e(TAG, "procMutilFileUploadResult curModule is null");
            return;
        }
        long count = 0;
        if (dftpUploadData.getTarFile()) {
            count = 1;
        }

        // The entry is removed before results are reported, so producers waiting for map room can
        // be woken at this point.
        fileTracker.onFileFinished(localPath);
        removeUploadData(localPath);

        long fileSize;
        if (dftpUploadData.hasTask()) {
            DftpFileInfo dftpFileInfo = dftpUploadData.getTask();
            count = dftpFileInfo.getSuccessCount();
            fileSize = dftpFileInfo.getFileSize();
            // A resent file was already counted when its first attempt failed during a blocked
            // socket, so counting it again would push the module past its file count.
            if (!resendPaths.contains(localPath)) {
                curModule.setTarCount((int) (curModule.getTarCount() + count));
            } else {
                Logger.i(TAG, "resend fail file, no need to count again, path ", FileUtils2.toLogPath(localPath));
            }
        } else {
            fileSize = new File(localPath).length();
            if (!resendPaths.contains(localPath)) {
                curModule.setBigFileCount((int) (curModule.getBigFileCount() + count));
            } else {
                Logger.i(TAG, "resend fail file, no need to count again, path ", FileUtils2.toLogPath(localPath));
            }
        }

        Logger.i(TAG, "upload num ", curModule.getTarCount() + curModule.getBigFileCount(),
                ", localPath ", FileUtils2.toLogPath(localPath), " size: ", fileSize);
        // Marking the module finished before notifying ensures the status sent just below carries
        // the finished flag.
        markModuleCompleteIfDone(curModule);

        if (errorCode == 0) {
            handleUploadSuccess(localPath, remotePath, dftpUploadData, fileSize, count);
        } else {
            Logger.w(TAG, "uploadFile fail errorCode = ", errorCode);
            String[] info = {localPath, remotePath};
            handleUploadFail(info, dftpUploadData, curModule, fileSize, count);
        }
    }

    /**
     * Returns true when the file was handed on for sending. Invalid input or an empty remote
     * directory gives false. If the connection is down and the transfer is not stopped, the file
     * goes straight into the map, without the throttling wait, and is sent with every other
     * tracked file once reconnect succeeds.
     */
    public boolean processOneFile(UploadData uploadData) {
        if (uploadData == null) {
            Logger.e(TAG, "the dftpUploadData is null!");
            return false;
        }
        FileUploadData fileInfo = uploadData.getFileInfo();
        if (fileInfo == null) {
            Logger.e(TAG, "the uploadData is null!");
            return false;
        }
        String remotePath = fileInfo.getRemoteDir();
        String localFilePath = fileInfo.getLocalPath();

        if (!isValidFilePath(localFilePath) || remotePath == null || remotePath.length() == 0) {
            Logger.w(TAG, "file path invalid!");
            return false;
        }

        try {
            if (!isRunning() || isSocketBlock() || isDftpRunningException) {
                Logger.i(TAG, "sendFile reconnectDftp start");
                if (!isTransferStopped && reconnectDftp()) {
                    uploadDataMap.put(localFilePath, uploadData);
                    resendUnfinishedFiles();
                    return true;
                }
                Logger.w(TAG, "upload param error: isRunning=", isRunning(),
                        ",localFilePath=", FileUtils2.toLogPath(localFilePath));
                return false;
            }
            // Can block here until enough in-flight uploads finish.
            addUploadData(localFilePath, uploadData);
            // The file is recorded in the map before sending so that a fast completion finds its
            // entry in processMultiFileUploadResult.
            fileTracker.onFileSent(localFilePath);
            if (!isTransferStopped) {
                startUploadTask(uploadData);
                return true;
            }
            Logger.e(TAG, "cancel send file, stop processOneFile");
            return false;
        } catch (InvalidParameterException e) {
            Logger.e(TAG, "Try Upload first fail, InvalidParameterException");
            return false;
        } catch (Exception e) {
            Logger.e(TAG, "Try Upload first fail!");
            return false;
        }
    }

    /**
     * Sends every entry still in the map again. Each parked failed upload is then put back into
     * the map and sent, and the parked list is cleared. Parked entries with no file info are
     * skipped and dropped by that clear.
     */
    public final void resendUnfinishedFiles() {
        Logger.i(TAG, "Resend unfinished file.");
        if (uploadDataMap.size() > 0) {
            Set<Map.Entry<String, UploadData>> uds = uploadDataMap.entrySet();
            for (Map.Entry<String, UploadData> rud : uds) {
                Logger.i(TAG, "retry send file filepath = ", FileUtils2.toLogPath(rud.getKey()));
                startUploadTask(rud.getValue());
            }
        }

        if (failedUploads.size() > 0) {
            for (UploadData uploadData : failedUploads) {
                if (uploadData == null || uploadData.getFileInfo() == null) {
                    continue;
                }
                String filePath = uploadData.getFileInfo().getLocalPath();
                uploadDataMap.put(filePath, uploadData);
                Logger.i(TAG, "retry send fail file filepath = ", FileUtils2.toLogPath(filePath));

                startUploadTask(uploadData);
            }
            failedUploads.clear();
        }
    }

    /**
     * Clears both connection flags so isReconnectNeeded depends only on isRunning. Marking the
     * module done and stopping the transfer end waitModuleUploadLoop and release the finish latch.
     */
    public final void abandonUpload() {
        isDftpRunningException = false;
        stopTransfer();
        isModuleUploadDone = true;
        setSocketBlock(false);
    }

    /**
     * Returns true only after a pass in which the reconnect result turned true, and it then clears
     * the socket block. A failed pass stops the client and threads and sets the waiting flag for
     * the next pass. If the loop ends any other way, including when no reconnect was needed on
     * entry, error 4 is reported and false returned.
     */
    public final boolean reconnectDftp() {
        Logger.i(TAG, "reconnectDftp begin");
        setReconnectResult(false);
        int time = 0;
        synchronized (reconnectWaitLock) {
            while (isReconnectNeeded()) {
                try {
                    ReconnectWaiter.await();
                    time++;
                    if (time > MAXI_RETRY) {
                        Logger.warn(TAG, "reconnectDftp over maxTime = ", time);
                        abandonUpload();
                        break;
                    }
                    // Called while reconnectWaitLock is held, which waitForReconnect's wait()
                    // requires. A true result means the wait was interrupted.
                    if (waitForReconnect()) {
                        Logger.e(TAG, "interrupted, break");
                        break;
                    }
                    if (getReconnectResult()) {
                        Logger.i(TAG, "isDftpReConnectResult true");
                        setSocketBlock(false);
                        return true;
                    }
                    Logger.i(TAG, "isDftpReConnectResult false");
                    // The client is stopped fully before the next pass, and the waiting flag makes
                    // that pass wait for a new reconnect signal.
                    stopAll();
                    setWaitingReconnect(true);
                } catch (InterruptedException e) {
                    Logger.warn(TAG, "waitForReconnecting InterruptedException ", e.getMessage());
                    break;
                }
            }

            // else abandon Upload
            notifyDftpError(4, "dftp client reconnect fail!");
            Logger.i(TAG, "reconnectDftp fail");
            return false;
        }
    }

    public final boolean isReconnectNeeded() {
        Logger.i(TAG,
                " isDftpRunningException ",
                isDftpRunningException,
                ", isSocketBlock ",
                isSocketBlock,
                ", isRunning ",
                isRunning());
        // Any one of the three conditions means the connection must be rebuilt before sending.
        return (!isRunning() || isSocketBlock() || isDftpRunningException);
    }

    public final boolean isTransferStopped() {
        return isTransferStopped;
    }

    /**
     * The path must be in the map, as processMultiFileUploadResult checks before calling this.
     * Big-file entries subtract their task size and others subtract the file's current length on
     * disk. For example, 700 MiB pending with 30 entries still wakes waiters, because 30 is at
     * most 50.
     */
    public final void removeUploadData(String localFilePath) {
        synchronized (mapLock) {
            UploadData eachData = uploadDataMap.get(localFilePath);
            uploadDataMap.remove(localFilePath);
            if (eachData.isBigFile()) {
                pendingBytes -= eachData.getTask().getFileSize();
            } else {
                pendingBytes -= new File(localFilePath).length();
            }

            if (pendingBytes <= LIMIT_MEMORY_OCCUPATION || uploadDataMap.size() <= 50) {
                Logger.i(TAG, "map size: ", pendingBytes, " will recovery!");
                mapLock.notifyAll();
            }
        }
    }

    /**
     * Synchronized on this, the same monitor as the synchronized methods, so it cannot overlap
     * them.
     */
    public final void clearUploadQueue() {
        synchronized (this) {
            moduleUploadQueue.clear();
        }
    }

    /**
     * Drops every tracked and parked upload, zeroes pendingBytes, wakes producers blocked in
     * addUploadData, and restarts the executor's threads. Files that were in flight are not resent
     * by this.
     */
    public final synchronized void restartExecutorPool() {
        Logger.i(TAG, "[DftpState] restartExecutorPool");
        synchronized (mapLock) {
            failedUploads.clear();
            uploadDataMap.clear();
            pendingBytes = 0;
            mapLock.notifyAll();
        }
        PrioritySerialExecutor executor = this.executor;
        if (executor != null) {
            executor.restartThreadPool();
        }
    }

    /**
     * The caller must hold reconnectWaitLock. While the waiting flag stays set, it waits up to 1 s
     * at a time, and any wake, by notify or timeout, counts as a retry. After 3 retries it clears
     * the flag and sets the result to false. Returns true only when interrupted.
     */
    public final boolean waitForReconnect() {
        boolean interrupted = false;
        int retrys = 0;
        while (isWaitingReconnect()) {
            Logger.i(TAG, "wait reconnect");
            if (retrys >= 3) {
                setWaitingReconnect(false);
                setReconnectResult(false);
                break;
            }
            try {
                reconnectWaitLock.wait(1000L);
                retrys++;
            } catch (InterruptedException e) {
                Logger.e(TAG, "reconnectDftp error = " + e.getMessage());
                interrupted = true;
                break;
            }
        }
        return interrupted;
    }

    /**
     * Does not touch the map or pendingBytes. A big-file entry sends its task's file list, and
     * anything else is sent as a single file with type 1.
     */
    public final void startUploadTask(UploadData uploadData) {
        FileUploadData fileInfo = uploadData.getFileInfo();
        if (fileInfo == null) {
            Logger.e(TAG, "the uploadData is null!");
            return;
        }
        String remotePath = fileInfo.getRemoteDir();
        String localFilePath = fileInfo.getLocalPath();
        if (uploadData.isBigFile()) {
            startMultiFileUpload(uploadData.getTask().getFileList(), remotePath);
        } else {
            startFileUpload(localFilePath, remotePath, 1);
        }
    }

    public final boolean getReconnectResult() {
        synchronized (reconnectResultLock) {
            return reconnectResult;
        }
    }

    public boolean isWaitingReconnect() {
        synchronized (reconnectLock) {
            return isWaitingReconnect;
        }
    }

    public void setReconnectResult(boolean result) {
        synchronized (reconnectResultLock) {
            reconnectResult = result;
        }
    }

    public void setWaitingReconnect(boolean waiting) {
        synchronized (reconnectLock) {
            isWaitingReconnect = waiting;
        }
    }

    @Override
    public void init() {
    }

    /**
     * Under this instance's monitor it stops the transfer, clears the connection channel,
     * unregisters jam callbacks, releases the queue and discards the executor. It then releases
     * the callback and sets it to null, which makes every notify method a no-op from then on.
     * Finally it cancels the timer, stops the transfer log timer and clears resendPaths.
     */
    @Override
    public void releaseResource() {
        Logger.i(TAG, "releaseResource");
        synchronized (this) {
            // Set dftp closing flag
            stopTransfer();
            // Reset connection related information
            DftpClientConnectivityChannel.clearInstance();
            TransferTaskRegistry.getInstance().unregisterAll();
            if (moduleUploadQueue != null) {
                moduleUploadQueue.release();
            }

            shutdownExecutor();
            executor = null;
        }

        // Clear the callback of background task
        if (callback != null) {
            callback.release();
            callback = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (fileTracker != null) {
            fileTracker.stopTimer();
        }
        resendPaths.clear();
    }

    public void setSocketBlock(boolean socketBlock) {
        synchronized (socketBlockLock) {
            isSocketBlock = socketBlock;
        }
    }

    /**
     * Returns true after reporting the module as finished with error 2, which also counts the
     * finish latch down. With no files all counts are 0. With no first storage path, fail and
     * total both equal fileNum. WalletCard, or valid input, returns false so the caller goes on.
     */
    public boolean handleInvalidUpload(String module, int versionCode, String versionStr, Context context, int fileNum) {
        // WalletCard is not handled here
        if ("WalletCard".equals(module)) {
            return false;
        }

        if (fileNum <= 0) {
            UploadParameter uploadParameter = new UploadParameter();
            uploadParameter.setErrorCode(2);
            uploadParameter.setLocalFilePath("");
            uploadParameter.setRemotePath("");
            uploadParameter.setModuleName(module);
            uploadParameter.setSuccessCount(0);
            uploadParameter.setFailCount(0);
            uploadParameter.setTotalCount(0);
            uploadParameter.setFinished(true);
            uploadParameter.setVersionCode(versionCode);
            uploadParameter.setVersionName(versionStr);
            notifyUploadStatus(uploadParameter);
            Logger.w(TAG, "Parameter wrong, fileCount<=0!");
            return true;
        }
        String[] sdcardPaths = StorageUtils.getStoragePaths(context);
        if (sdcardPaths[0] == null) {
            UploadParameter uploadParameter = new UploadParameter();
            uploadParameter.setErrorCode(2);
            uploadParameter.setLocalFilePath("");
            uploadParameter.setRemotePath("");
            uploadParameter.setModuleName(module);
            uploadParameter.setSuccessCount(0);
            uploadParameter.setFailCount(fileNum);
            uploadParameter.setTotalCount(fileNum);
            uploadParameter.setFinished(true);
            uploadParameter.setVersionCode(versionCode);
            uploadParameter.setVersionName(versionStr);
            notifyUploadStatus(uploadParameter);
            Logger.w(TAG, "cannot find sd card");
            return true;
        }
        return false;
    }

    /**
     * On a slow device any in-flight file blocks the producer. Otherwise both limits must be
     * exceeded: 700 MiB pending with 51 files blocks, while 700 MiB with 50 files does not.
     */
    public final boolean shouldBlockUpload(int size) {
        if (ClickUtils.isSlowDevice()) {
            return size > 0;
        } else {
            return pendingBytes >= LIMIT_MEMORY_OCCUPATION && size > 50;
        }
    }

    /**
     * Add upload data to map cache
     *
     * @param filePath filePath
     * @param data data
     */
    public final void addUploadData(String filePath, UploadData data) {
        // needBreak limits this to at most one wait. After one wake-up, or an interrupt, the file
        // is added even if the limits are still exceeded, because size is not read again. The byte
        // total grows by the task size for big files and by the on-disk length otherwise.
        synchronized (mapLock) {
            int size = uploadDataMap.size();
            boolean needBreak = false;
            while (shouldBlockUpload(size) && !needBreak) {
                needBreak = true;
                try {
                    Logger.i(TAG, "map oversize: ", pendingBytes, ", uploading files: ", size, " start blocking.");
                    mapLock.wait();
                    decelerateUpload();
                    Logger.i(TAG, "map release success!");
                } catch (InterruptedException e) {
                    Logger.e(TAG, "InterruptedException blockUploadFile");
                }
            }

            uploadDataMap.put(filePath, data);
            if (data.isBigFile()) {
                pendingBytes += data.getTask().getFileSize();
            } else {
                pendingBytes += new File(filePath).length();
            }
        }
    }

    /**
     * Runs the upload on the calling thread. The target is remotePath and itemName joined
     * directly, so any separator must already end remotePath. The module argument is not used.
     */
    @Override
    public void uploadFile(String localPath, String remotePath, String itemName, String module) {
        isTaskRunning = false;
        // Execute each task sequentially
        UploadTask runnable = new UploadTask(localPath, remotePath, itemName);
        runnable.run();
    }

    public abstract void startFileUpload(String localPath, String remotePath, int fileType);

    public abstract void startMultiFileUpload(List<String> fileList, String remotePath);

    public final class UploadTask implements Runnable {
        public String localPath;
        public String remotePath;
        public String fileName;

        public UploadTask(String localPath, String remotePath, String fileName) {
            this.localPath = localPath;
            this.remotePath = remotePath;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // Type 1 is the same single-file type used by startUploadTask.
            startFileUpload(localPath, remotePath + fileName, 1);
        }
    }

    /**
     * User can monitor upload stuck status of specified module through this interface
     */
    public class UploadJamHandler implements TransferTaskRegistry.UploadJamCallback {
        public UploadJamHandler() {
        }

        /**
         * Pauses and shuts down the executor and stops the transfer. If more than one module is
         * blocked, error 5 ends the clone. Otherwise it clears this module's cache and the upload
         * queue and reports the module finished with error 2. For example, 10 files with 7
         * succeeded reports fail 3 and total 10.
         */
        @Override
        public void onUploadJam(UploadModule module) {
            if (module == null) {
                Logger.e(TAG, "onUploadJam module is null, return");
                return;
            }
            Logger.i(TAG, "[DftpState] onUploadJam ", module.getModuleName());

            // If any module stuck, stop dftp thread
            // Pause executor
            if (getExecutor(AbstractDftpClientManager.this) != null) {
                getExecutor(AbstractDftpClientManager.this).setPaused(true);
            }

            // Stop transfer
            stopTransfer();
            // Stop executor
            AbstractDftpClientManager.stopExecutor(AbstractDftpClientManager.this);

            if (TransferTaskRegistry.getInstance().getBlockedCount() > 1) {
                // Two or more modules are stuck (overall stuck), stop clone directly
                Logger.i(TAG, "[DftpState] more than one module upload block, stop clone");
                notifyDftpError(5, "dftp client reconnect fail!");
            } else {
                Application application = BackupAppManager.getInstance().getApplication();
                // Clear this module's cache and report progress
                BackupCacheManager.getInstance(application).clearModuleCache(application, module.getModuleName());
                resetUploadQueue(AbstractDftpClientManager.this);
                UploadParameter parameter = new UploadParameter(2,
                        "",
                        "",
                        module.getModuleName(),
                        module.getFileSucceed(),
                        module.getFileCount() - module.getFileSucceed(),
                        module.getFileCount(),
                        true,
                        module.getVersionCode(),
                        module.getVersionName());
                notifyUploadStatus(parameter);
            }
        }
    }

    /**
     * Also counts the finish latch down once so a thread in waitUploadModuleFinish can return.
     */
    public void stopTransfer() {
        Logger.i(TAG, "stop transfer");
        isTransferStopped = true;
        if (moduleUploadFinishLatch != null) {
            moduleUploadFinishLatch.countDown();
        }
    }

    public abstract boolean isRunning();

    public abstract void stopTransferThreads();

    public abstract void closeDftpClient();

    /**
     * Progress is reported as complete (fileSize of fileSize) so the UI counts the file as done.
     * count is added to the module's fail total, and the status uses the module's current finished
     * flag.
     */
    public final void handleUploadFailed(String localPath, String remotePath, UploadModule curModule, long fileSize,
            long count) {
        Logger.e(TAG, "upload fail localPath ", FileUtils2.toLogPath(localPath));

        String moduleName = curModule.getModuleName();
        notifyFileProgress(localPath, remotePath, moduleName, fileSize, fileSize);

        int fileFail = (int) (curModule.getFileFail() + count);
        curModule.setFileFail(fileFail);
        UploadParameter parameter = new UploadParameter();
        parameter.setErrorCode(2);
        parameter.setLocalFilePath(localPath);
        parameter.setRemotePath(remotePath);
        parameter.setModuleName(moduleName);
        parameter.setSuccessCount(curModule.getFileSucceed());
        parameter.setFailCount(fileFail);
        parameter.setTotalCount(curModule.getFileCount());
        parameter.setFinished(curModule.isFinished());
        parameter.setVersionCode(curModule.getVersionCode());
        parameter.setVersionName(curModule.getVersionName());
        notifyUploadStatus(parameter);

        Logger.i(TAG,
                "Run:fail;module:",
                moduleName,
                ";fileSucceed:",
                curModule.getFileSucceed(),
                ";fileFail:",
                fileFail);
    }

    /**
     * Adds count to the module's success total and reports it with error code 1, along with the
     * entry's extra count. The final progress update follows the status.
     */
    public final void handleUploadSuccess(String localPath, String remotePath, UploadData dftpUploadData, long fileSize,
            long count) {
        UploadModule curModule = dftpUploadData.getModuleInfo();
        int fileSucceed = (int) (curModule.getFileSucceed() + count);
        curModule.setFileSucceed(fileSucceed);
        String moduleName = curModule.getModuleName();
        UploadParameter parameter = new UploadParameter();
        parameter.setErrorCode(1);
        parameter.setLocalFilePath(localPath);
        parameter.setRemotePath(remotePath);
        parameter.setModuleName(moduleName);
        parameter.setSuccessCount(fileSucceed);
        parameter.setFailCount(curModule.getFileFail());
        parameter.setTotalCount(curModule.getFileCount());
        parameter.setFinished(curModule.isFinished());
        parameter.setVersionCode(curModule.getVersionCode());
        parameter.setVersionName(curModule.getVersionName());
        parameter.setExtraCount(dftpUploadData.getCount());
        notifyUploadStatus(parameter);
        notifyFileProgress(localPath, remotePath, moduleName, fileSize, fileSize);
    }

    /**
     * Adds a 100 ms pause after a throttling wake-up, but only when ClickUtils asks for it.
     */
    public final void decelerateUpload() {
        if (!ClickUtils.shouldDecelerate()) {
            return;
        }

        // Add delay operation in upload method
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Logger.e(TAG, "decelerate sleep InterruptedException");
        }
    }

    /**
     * Reports error 14 with the module marked finished and every file not yet succeeded counted as
     * failed. Through notifyUploadStatus this also counts the finish latch down.
     */
    public final void notifyFtpExit(String localPath, String remotePath, UploadModule curModule) {
        UploadParameter parameter = new UploadParameter();
        parameter.setErrorCode(14);
        parameter.setLocalFilePath(localPath);
        parameter.setRemotePath(remotePath);
        parameter.setModuleName(curModule.getModuleName());
        parameter.setSuccessCount(curModule.getFileSucceed());
        parameter.setFailCount(curModule.getFileCount() - curModule.getFileSucceed());
        parameter.setTotalCount(curModule.getFileCount());
        parameter.setFinished(true);
        parameter.setVersionCode(curModule.getVersionCode());
        parameter.setVersionName(curModule.getVersionName());
        notifyUploadStatus(parameter);

        Logger.e(TAG,
                "Run:ftpexit;module:",
                curModule.getModuleName(),
                ";fileSucceed:",
                curModule.getFileSucceed(),
                ";fileFail",
                curModule.getFileFail());
    }

    /**
     * Checks every 500 ms until the module is done or the transfer stops, reconnecting and
     * resending when the connection is down. An abandoned reconnect sets both exit flags, so the
     * loop ends. An interrupt ends it too.
     */
    public void waitModuleUploadLoop() {
        while (!isModuleUploadDone && !isTransferStopped) {
            if (!isRunning() || isSocketBlock() || isDftpRunningException) {
                Logger.i(TAG, "waitUploadModuleFinish reconnect start");
                boolean result = reconnectDftp();
                if (result) {
                    resendUnfinishedFiles();
                }
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Logger.e(TAG, "waitUploadModuleFinish error");
                break;
            }
        }
    }

    /**
     * A module is finished once its tar and big-file counts add up to its file count, for example
     * 3 + 2 of 5.
     */
    public void markModuleCompleteIfDone(UploadModule module) {
        if (module != null && module.getTarCount() + module.getBigFileCount() == module.getFileCount()) {
            module.setFinished(true);
        }
    }

    /**
     * Waits with no timeout, so it returns only when the latch reaches zero or the thread is
     * interrupted.
     */
    public void waitUploadModuleFinish() {
        Logger.i(TAG, "waitUploadModuleFinish start......");
        if (moduleUploadFinishLatch == null) {
            Logger.e(TAG, "moduleUploadFinishLatch is null");
            return;
        }

        try {
            moduleUploadFinishLatch.await();
        } catch (InterruptedException e) {
            Logger.e(TAG, "waitUploadModuleFinish InterruptedException");
        }
        Logger.i(TAG, "waitUploadModuleFinish end......");
    }

    /**
     * The order is close the client, pause 1.5 s, then stop threads. Reconnect paths call this
     * while holding reconnectWaitLock, so they keep that lock for at least the pause.
     */
    public final void stopAll() {
        closeDftpClient();
        waitStopFinish();
        stopTransferThreads();
    }

    /**
     * Waits at most 100 ms for tasks to end. The executor reference is kept, and only
     * releaseResource sets it to null.
     */
    public final synchronized void shutdownExecutor() {
        Logger.i(TAG, "[DftpState] shutdownExecutor");
        try {
            if (executor != null) {
                executor.shutdownNow();
                executor.awaitTermination(100, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Logger.e(TAG, "stop ThreadPool InterruptedException");
        } catch (Exception e) {
            Logger.e(TAG, "stop ThreadPool error");
        }
    }

    /**
     * Releases the callback but keeps the reference, unlike releaseResource, so notify calls still
     * reach it.
     */
    public void shutdownCallback() {
        if (callback != null) {
            callback.release();
        }
    }

    /**
     * Replaces the callback's listener, whereas setListener adds one.
     */
    public void setUiListener(DftpNotifyEvent listener) {
        if (callback != null) {
            callback.setListener(listener);
        }
    }

    /**
     * The event argument is not used.
     */
    @Override
    public void start(DftpClientEvent event) {
        stopTransferThreads();
    }

    @Override
    public void stop() {
        closeDftpClient();
    }

    @Override
    public void setListener(DftpNotifyEvent listener) {
        if (callback != null) {
            callback.addListener(listener);
        }
    }

    @Override
    public int getChannelType() {
        return 1;
    }

    @Override
    public void onError(int errorCode) {
        Logger.i(TAG, "[DftpState] onError");
        notifyDftpError(errorCode, "DFTP run error");
    }

    /**
     * The executor is created on the first call, with one thread and the priority of that call.
     * Later priority values are not used here. Any exception from creation or execute is logged
     * and dropped, so the runnable may not run.
     */
    public synchronized void executeCommand(PrioritySerialExecutor.PriorityRunnable runnable, int priority) {
        try {
            boolean cloneCapableNewPhone = DataCache.getInstance()
                    .isNewPhoneSupportCloneCapable();
            if (executor == null) {
                executor = new PrioritySerialExecutor(1, priority, cloneCapableNewPhone);
            }
            executor.execute(runnable);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "executeDftpCommand fail IllegalArgumentException");
        } catch (Exception e) {
            Logger.e(TAG, "executeDftpCommand error");
        }
    }

    /**
     * While holding reconnectWaitLock it stops everything, then waits up to three 1 s periods for
     * another thread to set the reconnect result to true. On success restartExecutorPool discards
     * all pending uploads, otherwise error 4 is reported.
     */
    public void restartDftp() {
        Logger.i(TAG, "[DftpState] restart");

        synchronized (reconnectWaitLock) {
            stopAll();
            setReconnectResult(false);
            setWaitingReconnect(true);
            int count = 0;
            while (!getReconnectResult()) {
                Logger.i(TAG, "[DftpState] wait reconnect");
                if (count >= 3) {
                    setReconnectResult(false);
                    break;
                }
                try {
                    reconnectWaitLock.wait(1000L);
                    count++;
                } catch (InterruptedException e) {
                    Logger.e(TAG, "[DftpState] forceRestartDftp InterruptedException");
                    break;
                }
            }
        }

        if (getReconnectResult()) {
            // successfullyReconnected
            Logger.i(TAG, "[DftpState] forceRestartDftp end, success");
            restartExecutorPool();
        } else {
            // abandon Upload
            notifyDftpError(4, "dftp client reconnect fail!");
            Logger.i(TAG, "[DftpState] forceRestartDftp end, fail");
        }
    }

    /**
     * Returns the cache file's text only for a media module when the new phone supports media DB
     * file transfer and the cache file exists and is not empty. Otherwise it returns null.
     */
    public String getMediaCachePath(Context context, String moduleName) {
        File file = new File(CacheDirUtils.getCacheDir(context), CacheDirUtils.getCacheFileName(moduleName));
        boolean hasCache = file.exists() && (file.length() > 0);

        if (BackupObject.isMediaModule(moduleName) && DataCache.getInstance()
                .getNewPhoneCapacity()
                .isSupportMediaDbFileTrans() && hasCache) {
            return FileUtils2.readText(file);
        }
        return null;
    }

    /**
     * info holds the local path and then the remote path. A stopped transfer reports an ftp exit.
     * During a connection fault the upload is parked and its path is recorded, so
     * resendUnfinishedFiles sends it again and processMultiFileUploadResult does not count it
     * twice. Any other failure is reported at once.
     */
    public final void handleUploadFail(String[] info, UploadData dftpUploadData, UploadModule curModule,
            long fileSize, long count) {
        String localPath = info[0];
        String remotePath = info[1];
        if (!isTransferStopped()) {
            if (isSocketBlock() || isDftpRunningException) {
                Logger.e(TAG, "isDftpRunningException = ", isDftpRunningException);
                // Records dftpUploadData because uploadDataMap may be cleared
                failedUploads.add(dftpUploadData);
                resendPaths.add(localPath);
            } else {
                handleUploadFailed(localPath, remotePath, curModule, fileSize, count);
            }
        } else {
            notifyFtpExit(localPath, remotePath, curModule);
        }
    }

    /**
     * With no reader the threshold is 0. Small-file and special modules get the media threshold,
     * unless the new phone's capacity is known and has system flag A unset, in which case they get
     * the default. Every other module gets the default.
     */
    public long getSmallFileThreshold(Context mContext, MediaCacheReader mediaCacheReader, String moduleName) {
        if (mediaCacheReader == null) {
            return 0;
        }
        Logger.i(TAG,
                "getSmallFileThresholdIndex for module: ",
                moduleName,
                ", isMediaModule:",
                BackupObject.isMediaModule(moduleName));
        if (BackupObject.isSupportSmallFileModule(moduleName) || BackupUtils.isSpecialModule(mContext, moduleName)) {
            CapacityInfo capacityInfo = DataCache.getInstance().getNewPhoneCapacity();
            if (capacityInfo != null && !capacityInfo.isSystemFlagA()) {
                return mediaCacheReader.getDefaultThreshold();
            }
            return mediaCacheReader.getMediaThreshold();
        }
        return mediaCacheReader.getDefaultThreshold();
    }
}
