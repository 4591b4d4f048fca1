/*
 * Backs up an app's data through a package manager backup session that delivers the data as a
 * series of tar slices. A caller thread runs backupAppData, which opens one session for each
 * existing data path. It starts the first slice task on a private handler thread, then polls
 * shared atomic flags until the session reports success, failure, timeout or cancellation. Session
 * reports arrive on the binder stub and are passed as messages to that handler. The handler hands
 * each slice to SplitTarCallback and holds back further slice tasks until the consumer reports
 * sends through notifyOneSliceSendFinish. A timer keeps the session alive, and finishSession
 * closes it after each attempt.
 */
package com.huawei.android.backup.service.logic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBackupSessionCallback;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.backup.service.utils.BackupUtils;

import app.cleanup.BackupCleanupUtils;
import app.log.Logger2;
import app.user.UserIdUtils;
import app.util3.FileUtils2;
import app.util3.StoragePolicyUtils;
import app.util3.StorageUtils;
import app.util3.VersionUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class PmsSplitTarHelper {
    private static final String MODULE_NAME = "PmsSplitTarHelper, [SplitTar]";

    private static final int MSG_ONE_SLICE_SEND_FINISH = 2;

    private static final int MSG_ONE_SLICE_TAR_FINISH = 1;

    private static final int MSG_SPLIT_TAR_FINISH = 3;

    private static final int MSG_SPLIT_TAR_START = 4;

    /**
     * Set by releaseResource and checked by the wait loop and the path loops, which stop at their
     * next check; backupAppData and backupAllAppData reset it to false.
     */
    public AtomicBoolean backupCancelled;

    /**
     * Set on the handler thread when the session reports completion; it ends the worker's wait
     * loop in backupAppDataBySplitTar.
     */
    public AtomicBoolean backupSuccess;

    public SplitTarCallback callback;

    public SliceHandler handler;

    public HandlerThread handlerThread;

    public boolean isTwinApp;

    /**
     * True once the session reports a slice tagged as the last, after which the handler starts no
     * further slice tasks.
     */
    public AtomicBoolean lastSliceReceived;

    public String moduleName;

    public Timer pmsKeepAliveTimer;

    /**
     * Current session id, -1 before any session; SessionCallback matches reports against it and
     * KeepAliveTimerTask sends to it.
     */
    public int sessionId = -1;

    public IBackupSessionCallback sessionCallback;

    /**
     * Slices tarred but not yet reported sent, changed only on the handler thread. Above one, new
     * slice tasks wait and the timeout check is skipped.
     */
    public int sliceCount;

    /**
     * Time of the session start or of the latest matching session report; isTimeOut measures its
     * 90000 ms limit from here.
     */
    public long startTime;

    public String tarPath;

    public int taskId;

    /**
     * Set on an invalid task id, failure status codes, a timeout or a cancel. The wait loop
     * returns -1 when it sees it, and finishSession deletes the temp file whenever it is set.
     */
    public AtomicBoolean taskIdException;

    public int userId;

    public PmsSplitTarHelper() {
        this.taskId = -1;
        this.taskIdException = new AtomicBoolean(false);
        this.backupSuccess = new AtomicBoolean(false);
        this.lastSliceReceived = new AtomicBoolean(false);
        this.backupCancelled = new AtomicBoolean(false);
        this.startTime = 0;
        this.isTwinApp = false;
        this.sessionCallback = new SessionCallback();
        this.sliceCount = 0;
        Logger2.info(MODULE_NAME, "new PmsSplitTarHelper");
        // All slice messages run one at a time on this dedicated thread, so the bookkeeping in
        // SliceHandler is updated by a single thread.
        this.handlerThread = new HandlerThread(MODULE_NAME);
        this.handlerThread.start();
        this.handler = new SliceHandler(this.handlerThread.getLooper());
    }

    /**
     * A null callback is rejected with false. Otherwise the target is stored and the per-session
     * flags are cleared; backupCancelled and sliceCount are left as they are.
     */
    public final boolean prepareBackup(String packageName, int userId, SplitTarCallback callback) {
        Logger2.info(MODULE_NAME, "backupAppDataBySplitTar begin");
        if (callback == null) {
            Logger2.error(MODULE_NAME, "callBack is null");
            return false;
        }
        this.userId = userId;
        this.callback = callback;
        this.moduleName = packageName;
        this.lastSliceReceived.set(false);
        this.backupSuccess.set(false);
        this.taskIdException.set(false);
        return true;
    }

    /**
     * Example: "end" and "x|end" give true, while "x|1" and "x" give false. Only the text after
     * the first '|' is compared.
     */
    public final boolean isLastSliceTag(String appendData) {
        if ("end".equals(appendData)) {
            return true;
        }
        if (appendData == null) {
            Logger2.error(MODULE_NAME, "isLastSplitTar : appendData is null");
            return false;
        }
        // appendData has the form "<slice>|<flag>"
        int pos = appendData.indexOf('|');
        if (pos == -1) {
            return false;
        }
        return "end".equals(appendData.substring(pos + 1));
    }

    public final boolean hasMultipleSlices() {
        return this.sliceCount > 1;
    }

    /**
     * Keeps the text before the first '|': "x|end" becomes "x". A null, or a string without '|',
     * is returned unchanged.
     */
    public final String stripSliceSuffix(String str) {
        int pos = -1;
        if (str != null) {
            pos = str.indexOf('|');
        }
        return pos == -1 ? str : str.substring(0, pos);
    }

    /**
     * Used only to make log lines readable; unknown ids map to "ERROR".
     */
    public final String toMessageName(int messageId) {
        switch (messageId) {
            case MSG_ONE_SLICE_TAR_FINISH:
                return "MSG_ONE_SLICE_TAR_FINISH";
            case MSG_ONE_SLICE_SEND_FINISH:
                return "MSG_ONE_SLICE_SEND_FINISH";
            case MSG_SPLIT_TAR_FINISH:
                return "MSG_SPLIT_TAR_FINISH";
            case MSG_SPLIT_TAR_START:
                return "MSG_SPLIT_TAR_START";
            default:
                return "ERROR";
        }
    }

    /**
     * Runs on the handler thread to request the next slice from the session. An invalid task id
     * raises taskIdException, so the waiting worker returns -1 on its next pass.
     */
    public final void startSliceTask() {
        String cmd = SessionUtils.buildBackupCommand(this.moduleName, this.userId, this.tarPath);
        this.taskId = PackageManagerEx.executeBackupTask(this.sessionId, cmd);
        Logger2.infoArgs(MODULE_NAME, "prepareOneAppDataTarSlice task id ", Integer.valueOf(this.taskId), ", cmd ", cmd);
        if (!SessionUtils.isTaskIdValid(this.taskId)) {
            this.taskIdException.set(true);
        }
    }

    /**
     * Sleeps 100 ms per call, so the wait loop checks about ten times a second, and an interrupt
     * counts as a timeout. While more than one slice waits to be sent, the clock is ignored, since
     * the handler is then holding back new slice tasks.
     */
    public final boolean isTimeOut() {
        if (!sleepBriefly()) {
            return true;
        }
        if (hasMultipleSlices()) {
            return false;
        }
        long time = System.currentTimeMillis();
        // Example: with startTime at 1,000 and now at 92,000 the gap is 91,000 ms, above the
        // limit, so the wait loop returns -1.
        if (time - this.startTime > 90000) {
            Logger2.warn(MODULE_NAME, "waitPmsTimeout: Time = ", Long.valueOf(time - this.startTime));
            return true;
        }
        return false;
    }

    public final boolean sleepBriefly() {
        try {
            Thread.sleep(100);
            return true;
        } catch (InterruptedException e) {
            Logger2.error(MODULE_NAME, "PMS backup split tar Interrupted");
            return false;
        }
    }

    /**
     * Called after a slice handed to onSliceData has been sent. The field is copied to a local
     * first because releaseResource may null it from another thread.
     */
    public void notifyOneSliceSendFinish() {
        Logger2.info(MODULE_NAME, "notifyOneTarSliceSendFinish");
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_ONE_SLICE_SEND_FINISH);
        }
    }

    /**
     * Ends the handler thread once the messages already due are handled, and raises
     * backupCancelled so a running wait loop breaks and the path loops stop.
     */
    public synchronized void releaseResource() {
        Logger2.info(MODULE_NAME, "releaseResource");
        if (this.handlerThread != null) {
            this.handlerThread.quitSafely();
            this.handlerThread = null;
        }
        this.handler = null;
        this.backupCancelled.set(true);
    }

    public final int backupAllAppData(Context ctx, String packageName, int userId, SplitTarCallback callback) {
        Logger2.info(MODULE_NAME, "backupAllAppData begin");
        if (!prepareBackup(packageName, userId, callback)) {
            return -1;
        }
        BackupCleanupUtils.cleanup(ctx, packageName, userId);
        this.backupCancelled.set(false);
        // The internal data directory is backed up first; a failure there is only logged and does
        // not stop the external paths.
        int result = backupAppDataBySplitTar(packageName, "/data/data/" + packageName, userId, callback);
        if (result == -1) {
            Logger2.info(MODULE_NAME, "PMS backup file fail");
        }
        if (!VersionUtils.isApiROrAbove()) {
            Logger2.info(MODULE_NAME, "below Android R, no need to slice backup external data.");
            return result;
        }
        // Only sandbox paths under Android/data or Android/obb are sliced, and others are skipped.
        // result holds the outcome of the last path tried, so an earlier -1 can be replaced by 0.
        for (String storagePath : BackupUtils.getExternalDataPaths(ctx, this.moduleName, userId > 0)) {
            if (storagePath.contains("/Android/data/") || storagePath.contains("/Android/obb/")) {
                if (this.backupCancelled.get()) {
                    Logger2.info(MODULE_NAME, "backup is cancel");
                    break;
                }
                result = backupAppDataBySplitTar(packageName, storagePath, userId, callback);
                if (result == -1) {
                    Logger2.info(MODULE_NAME, "PMS backup file fail");
                }
            } else {
                Logger2.infoArgs(MODULE_NAME, "not external sandbox path, ignore. ", this.moduleName);
            }
        }
        Logger2.info(MODULE_NAME, "backupAllAppData end");
        return result;
    }

    /**
     * Runs backupAllAppData for each twin user id and returns the last user's result, or 0 when
     * there are no twin ids. A cancel stops the loop before the next user.
     */
    public final int backupTwinAppData(Context ctx, String packageName, SplitTarCallback callback) {
        Logger2.info(MODULE_NAME, "backupTwinAppData begin");
        int result = 0;
        for (int id : UserIdUtils.getTwinUserIds(ctx)) {
            if (this.backupCancelled.get()) {
                Logger2.info(MODULE_NAME, "backup is cancel");
                break;
            }
            result = backupAllAppData(ctx, packageName, id, callback);
            if (result == -1) {
                Logger2.info(MODULE_NAME, "PMS backup file fail");
            }
        }
        Logger2.info(MODULE_NAME, "backupTwinAppData end");
        return result;
    }

    /**
     * A failure to close the session is only logged.
     */
    public final void finishBackupSession(int sessionId) {
        int result = PackageManagerEx.finishBackupSession(sessionId);
        if (!SessionUtils.isValidCode(result)) {
            Logger2.warn(MODULE_NAME, "PackageManagerEx finishBackupSession fail, pes:", Integer.valueOf(result));
        }
    }

    public final void clearTempFile() {
        Logger2.info(MODULE_NAME, "clearTempFile");
        FileUtils2.deleteFile(SessionUtils.getTempPath(this.moduleName));
    }

    /**
     * Stops the keep-alive before closing, so no keepalive command is sent to a closed session.
     * The temp file is removed only when taskIdException is set.
     */
    public final void finishSession(int sessionId) {
        if (this.pmsKeepAliveTimer != null) {
            this.pmsKeepAliveTimer.cancel();
        }
        finishBackupSession(sessionId);
        if (this.taskIdException.get()) {
            clearTempFile();
        }
    }

    /**
     * The overall available space must exceed the minimum free space, and the cache directory's
     * parent must also have that much room. The log shifts the byte count right by 20 to show MB,
     * for example 524,288,000 >> 20 = 500.
     */
    public final boolean checkStorageAvailable(Context context) {
        long minSpace = StoragePolicyUtils.getMinimumFreeSpace();
        long availSpace = StorageUtils.getAvailableSpace(context);
        Logger2.infoArgs(MODULE_NAME, "[Storage] isStorageAvailable check, mAvailableSpaceSize = ", String.valueOf(availSpace >> 20), "MB");
        boolean isCacheAvailabel = FileUtils2.hasEnoughSpace(context.getCacheDir().getParent(), minSpace);
        if (availSpace <= minSpace || !isCacheAvailabel) {
            return false;
        }
        return true;
    }

    /**
     * Returns -2 when storage is short, otherwise the result of the normal or twin backup.
     * onBackupFinished is called after either path, whether it succeeded or not.
     */
    public int backupAppData(Context context, String packageName, boolean isTwinApp, SplitTarCallback callback) {
        Logger2.infoArgs(MODULE_NAME, "backupAppData begin, packageName ", packageName, ", isTwinApp ", Boolean.valueOf(isTwinApp));
        if (!checkStorageAvailable(context)) {
            Logger2.infoArgs(MODULE_NAME, "storage not enough, skip", packageName);
            return -2;
        }
        this.backupCancelled.set(false);
        this.isTwinApp = isTwinApp;
        int ret = isTwinApp ? backupTwinAppData(context, packageName, callback) : backupAllAppData(context, packageName, 0, callback);
        if (callback != null) {
            callback.onBackupFinished();
        }
        Logger2.info(MODULE_NAME, "backupAppData end");
        return ret;
    }

    /**
     * Returns 0 when tarPath does not exist, on success and on cancellation. It returns -1 on a
     * rejected callback, an invalid session, a timeout, a failure report or an exception.
     */
    public final int backupAppDataBySplitTar(String packageName, String tarPath, int userId, SplitTarCallback callback) {
        this.tarPath = tarPath;
        if (!FileUtils2.isPathExist(tarPath)) {
            return 0;
        }
        if (!prepareBackup(packageName, userId, callback)) {
            return -1;
        }
        int mSessionId = -1;
        try {
            // A session id recorded by an earlier run is closed before a new session is opened.
            int lastSession = BackupObject.getLastBackupSession();
            if (SessionUtils.isValidCode(lastSession)) {
                Logger2.infoArgs(MODULE_NAME, "finish last backupSession is : ", Integer.valueOf(lastSession));
                PackageManagerEx.finishBackupSession(lastSession);
            }
            mSessionId = PackageManagerEx.startBackupSession(this.sessionCallback);
            this.sessionId = mSessionId;
            Logger2.infoArgs(MODULE_NAME, "mSessionId is ", Integer.valueOf(mSessionId));
            // With an invalid id the finally block still calls finishSession on it.
            if (!SessionUtils.isValidCode(mSessionId)) {
                return -1;
            }
            BackupObject.setLastBackupSession(mSessionId);
            // The first slice task starts on the handler thread; later tasks are driven by session
            // reports.
            this.handler.sendEmptyMessage(MSG_SPLIT_TAR_START);
            // keep the PMS session alive while slices are produced
            this.pmsKeepAliveTimer = new Timer();
            // The first keepalive goes out after 5 s and then every 5 s until finishSession
            // cancels the timer.
            this.pmsKeepAliveTimer.schedule(new KeepAliveTimerTask(), 5000, 5000);
            this.startTime = System.currentTimeMillis();
            // Busy-waits on the flags, with each isTimeOut call supplying the 100 ms pause between
            // checks. The checks run in order: cancel, then timeout, then error.
            while (!this.backupSuccess.get()) {
                if (this.backupCancelled.get()) {
                    // A cancel sets the error flag so the temp file is deleted, but it leaves the
                    // loop and returns 0.
                    this.taskIdException.set(true);
                    Logger2.error(MODULE_NAME, "backup split is cancel");
                    break;
                } else if (isTimeOut()) {
                    this.taskIdException.set(true);
                    return -1;
                } else if (this.taskIdException.get()) {
                    Logger2.infoArgs(MODULE_NAME, "PMS Exception, mTaskIdException: ", this.taskIdException);
                    return -1;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the package manager calls, ends this path with -1;
            // the finally block still closes the session.
            Logger2.info(MODULE_NAME, "PMS Exception");
            return -1;
        } finally {
            finishSession(mSessionId);
        }
        Logger2.info(MODULE_NAME, "backupAppDataBySplitTar end");
        return 0;
    }

    /**
     * Runs all slice bookkeeping on handlerThread. isWaitingSend records that a slice task was
     * held back because two slices were waiting to be sent.
     */
    public class SliceHandler extends Handler {
        public boolean isWaitingSend = false;

        public SliceHandler(Looper looper) {
            super(looper);
        }

        public final void logSliceState() {
            Logger2.infoArgs(MODULE_NAME, "CurrentSliceSize is ", Integer.valueOf(sliceCount), ", isFinish ",
                    Boolean.valueOf(backupSuccess.get()));
        }

        /**
         * The bare "end" marker carries no slice data and is not passed on.
         */
        public final void sendSliceData(String data) {
            if ("end".equals(data)) {
                Logger2.info(MODULE_NAME, "Empty end flag, return");
                return;
            }
            callback.onSliceData(data);
        }

        @Override
        public void handleMessage(Message message) {
            Logger2.infoArgs(MODULE_NAME, "AppSplitTarHandler, msg what ", Integer.valueOf(message.what), ", code is ",
                    toMessageName(message.what));
            switch (message.what) {
                // Example: slice A arrives, the count becomes 1 and the next task starts. Slice B
                // arrives, the count becomes 2 and isWaitingSend is set. A's send finishes, the
                // count drops to 1 and the held task starts. At most two slices wait for the
                // consumer at once.
                case MSG_ONE_SLICE_TAR_FINISH: {
                    sliceCount++;
                    logSliceState();
                    Object obj = message.obj;
                    if (obj instanceof String) {
                        sendSliceData((String) obj);
                    }
                    // After the last slice no new task starts; completion comes from the session's
                    // status 0 report.
                    if (lastSliceReceived.get()) {
                        Logger2.info(MODULE_NAME, "task is finish, return");
                        return;
                    }
                    if (hasMultipleSlices()) {
                        Logger2.info(MODULE_NAME, "wait last slice send finish");
                        isWaitingSend = true;
                    } else {
                        startSliceTask();
                    }
                    break;
                }
                // The count is decremented even after the last slice so it stays balanced; then a
                // held-back task is started if there is one.
                case MSG_ONE_SLICE_SEND_FINISH:
                    sliceCount--;
                    logSliceState();
                    if (lastSliceReceived.get()) {
                        Logger2.info(MODULE_NAME, "task is finish, return");
                        return;
                    }
                    if (isWaitingSend) {
                        isWaitingSend = false;
                        startSliceTask();
                    }
                    break;
                // Success is marked before the finish data goes to the callback; the worker's wait
                // loop exits on its next check.
                case MSG_SPLIT_TAR_FINISH: {
                    String data = SessionUtils.buildFinishData(moduleName, userId, tarPath);
                    backupSuccess.set(true);
                    callback.onSliceData(data);
                    break;
                }
                case MSG_SPLIT_TAR_START:
                    startSliceTask();
                    break;
                default:
                    break;
            }
        }
    }

    public interface SplitTarCallback {
        void onBackupFinished();

        void onSliceData(String data);
    }

    /**
     * Only reports that match the current session or task are handled, and each one restarts the
     * timeout clock.
     */
    public class SessionCallback extends IBackupSessionCallback.Stub {
        public void onTaskStatusChanged(int conversationId, int currentTaskId, int statusCode, String appendData) {
            Logger2.debug(MODULE_NAME, "onTaskStatusChanged:conversationId = ", Integer.valueOf(sessionId), "/",
                    Integer.valueOf(conversationId), ",taskId = ", Integer.valueOf(taskId), "/",
                    Integer.valueOf(currentTaskId), ",statusCode = ", Integer.valueOf(statusCode), ",appendData = ",
                    appendData);
            if (conversationId == sessionId || currentTaskId == taskId) {
                startTime = System.currentTimeMillis();
                switch (statusCode) {
                    // Codes -1, 2 and 5 are treated as failures; the flag set here makes the wait
                    // loop return -1.
                    case -1:
                    case 2:
                    case 5:
                        Logger2.infoArgs(MODULE_NAME, "PMS Exception, statusCode: ", Integer.valueOf(statusCode));
                        taskIdException.set(true);
                        break;
                    case 0:
                        Logger2.infoArgs(MODULE_NAME, "PMS copy file success, statusCode: ", Integer.valueOf(statusCode));
                        handler.sendEmptyMessage(MSG_SPLIT_TAR_FINISH);
                        break;
                    case 1:
                        Logger2.infoArgs(MODULE_NAME, "PMS copy file begin, statusCode: ", Integer.valueOf(statusCode));
                        break;
                    case 3:
                        Logger2.debug(MODULE_NAME, "PMS stoped, statusCode: ", Integer.valueOf(statusCode),
                                ";appendData:", appendData);
                        break;
                    case 4: {
                        Logger2.infoArgs(MODULE_NAME, "PMS split tar statusCode: ", Integer.valueOf(statusCode),
                                " ,appendData ", appendData);
                        // Each slice report goes to the handler with its suffix removed, after
                        // recording whether this slice is the last.
                        String sliceName = stripSliceSuffix(appendData);
                        lastSliceReceived.set(isLastSliceTag(appendData));
                        Message message = Message.obtain(handler, MSG_ONE_SLICE_TAR_FINISH, sliceName);
                        handler.sendMessage(message);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sends a keepalive command to the current session; its result is only logged.
     */
    public class KeepAliveTimerTask extends TimerTask {
        @Override
        public void run() {
            Logger2.infoArgs(MODULE_NAME, "schedule keep pms session alive, result ",
                    Integer.valueOf(PackageManagerEx.executeBackupTask(sessionId, "keepalive")), ", moduleName ",
                    moduleName);
        }
    }
}
