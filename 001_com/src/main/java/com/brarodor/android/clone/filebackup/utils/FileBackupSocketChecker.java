/*
 * Reports whether the file backup local socket is reachable. It probes at most once per process,
 * running SocketProbeTask on a one-thread executor with a one-second wait, and caches the outcome
 * in socketState.
 */
package com.brarodor.android.clone.filebackup.utils;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FileBackupSocketChecker {

    private static int socketState = -1;
    private static Set knownSockets = null;
    private static Set pendingSockets = null;

    public static boolean isSocketAvailable() {
            // Only the unknown state -1 triggers a probe. A failed (0) or timed-out (-2) result is
            // cached too and never retried.
            if (-1 == socketState) {
                querySocket();
            }
        return (1 == socketState);
    }

    /*
     * 1 success(socket available), 0 failed(not available), -2 timeout, -1
     * default(unknown state)
     */
    private static void querySocket() {
        ExecutorService es = Executors.newFixedThreadPool(1);
        Future<Integer> task = null;
        SocketProbeTask sockTask = new SocketProbeTask();
        try {
            task = es.submit(sockTask);
            // A probe that fails inside the task returns 0 itself. Any non-timeout exception
            // thrown by get also ends as 0.
            socketState = (int) task.get(1000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            BackupLog.logError("BackupUtils", "querySocket FileBackup TimeOut!", e);
            socketState = -2;
        } catch (Exception e) {
            BackupLog.logError("BackupUtils", "FileBackup Socket is not exist!", e);
            socketState = 0;
        }
        es.shutdown();
    }
}
