/*
 * Runs one app-data backup or restore command in a package manager backup session and blocks the
 * caller until it ends. The setters fix the package and the restore form first. backup and restore
 * then build the command with SessionUtils and hand it to runTask. The volatile fields are shared
 * between two threads: the caller's thread polls them, and the callback's binder thread writes the
 * status.
 */
package com.huawei.android.backup.service.logic;

import android.content.Context;
import android.os.IBackupSessionCallback;

import com.huawei.android.app.PackageManagerEx;

import app.log.Logger2;

import java.io.File;

/**
 * Backs up and restores app data through a backup session of the package manager, which alone
 * may read and write another app's data: one session per call, one task in it, waited for until
 * the session reports the task done or failed.
 */
public class CryptoUtils {
    private static final String TAG = "CryptoUtils";

    /** longest wait for a task */
    private static final long TASK_TIMEOUT_MS = 10L * 60L * 1000L;

    private final Context context;

    private String packageName;

    private boolean tarFormat;

    private boolean splitTar;

    /**
     * Integer.MIN_VALUE means no report has come yet; runTask resets it before each task.
     */
    private volatile int taskStatus = Integer.MIN_VALUE;

    private volatile int currentTask = -1;

    private volatile int currentSession = -1;

    /**
     * Reports for any other session id are dropped, so a late report from an earlier session
     * cannot end the current wait.
     */
    private final IBackupSessionCallback callback = new IBackupSessionCallback.Stub() {
        @Override
        public void onTaskStatusChanged(int sessionId, int taskId, int status, String result) {
            if (sessionId == currentSession) {
                taskStatus = status;
            }
        }
    };

    public CryptoUtils(Context context) {
        this.context = context;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** The data goes as one tar (true) or as plain files (false). */
    public void setTarFormat(boolean tarFormat) {
        this.tarFormat = tarFormat;
    }

    /** The tar comes in slices. */
    public void setSplitTar(boolean splitTar) {
        this.splitTar = splitTar;
    }

    /** Ends a session. */
    public static void closeSession(int sessionId) {
        if (SessionUtils.isValidCode(sessionId) && !SessionUtils.isSuccess(PackageManagerEx.finishBackupSession(sessionId))) {
            Logger2.warn(TAG, "finish session failed: " + sessionId);
        }
    }

    /**
     * Packs a data folder of the app into "<path>/<package>.tar".
     *
     * @return 0 when done, -1 when the session refused or failed
     */
    public int backup(String path, int type, int userId) {
        String tarPath = new File(path, packageName + ".tar").getPath();
        return runTask(SessionUtils.buildBackupCommand(packageName, userId, tarPath));
    }

    /**
     * Unpacks the data found in dir (a tar, slices, or plain files) into the app.
     *
     * @return 0 when done, -1 when the session refused or failed
     */
    public int restore(String pkg, int userId, int type, String dir, String extra) {
        // With splitTar set, tarFormat is not passed on.
        String command = splitTar ? SessionUtils.buildSplitRestoreCommand(pkg, dir, userId, type)
            : SessionUtils.buildRestoreCommand(pkg, tarFormat, dir, userId, type);
        return runTask(command);
    }

    private int runTask(String command) {
        int sessionId = PackageManagerEx.startBackupSession(callback);
        if (!SessionUtils.isValidCode(sessionId)) {
            Logger2.error(TAG, "no backup session");
            return -1;
        }
        try {
            // The status is reset and the session id stored before the task starts, so a report
            // that arrives at once is matched rather than dropped.
            taskStatus = Integer.MIN_VALUE;
            currentSession = sessionId;
            currentTask = PackageManagerEx.executeBackupTask(sessionId, command);
            if (!SessionUtils.isTaskIdValid(currentTask)) {
                return -1;
            }
            long deadline = System.currentTimeMillis() + TASK_TIMEOUT_MS;
            // Waits while nothing is reported or the status is 1; any other status ends the wait,
            // and only 0 counts as success. Abort or the deadline gives -1, and the finally block
            // still closes the session.
            while (taskStatus == Integer.MIN_VALUE || taskStatus == 1) {
                if (BackupObject.isAbort() || System.currentTimeMillis() > deadline) {
                    return -1;
                }
                Thread.sleep(100L);
            }
            return taskStatus == 0 ? 0 : -1;
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which sleep cleared when it threw.
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            closeSession(sessionId);
        }
    }
}
