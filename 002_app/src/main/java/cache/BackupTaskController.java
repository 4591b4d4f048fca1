/*
 * Logs, then empties the process-wide backup task queue, so that a new clone's send begins with no
 * tasks left from before; call it before queuing the new run's tasks.
 */
package cache;

import android.content.Context;

import app.backup.tasks.BackupTaskQueue;
import app.log.Logger2;

/**
 * Starts a clone's send from no waiting tasks: resetTasks drops whatever an earlier run queued.
 */
public final class BackupTaskController {
    private BackupTaskController() {
    }

    public static void resetTasks(Context context) {
        Logger2.info("BackupTaskController", "reset tasks");
        BackupTaskQueue.getInstance().clear();
    }
}
