/*
 * Asks the package manager, through backup-session tasks, to export or import a module's secondary
 * dex usage data at a path, and waits for the result. Each operation resets the flags, opens a
 * session with sessionCallback and submits a text command. If submission is accepted,
 * waitForTaskCompletion polls the flags that the callback sets, and the session is then closed.
 * All of this state lives in instance fields, so an instance should run one operation at a time.
 */
package app.clone;

import android.os.IBackupSessionCallback;
import android.text.TextUtils;

import app.log.Logger2;
import app.util3.FileUtils2;
import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.CryptoUtils;
import com.huawei.android.backup.service.logic.SessionUtils;

public class SecondaryDexCloneUtil {
    /**
     * Set by sessionCallback and read by waitForTaskCompletion; cleared at the start of each
     * backup or restore.
     */
    public boolean taskDone;
    public boolean taskFailed;
    public int sessionId;
    public int taskId;
    public String moduleName;
    public final IBackupSessionCallback sessionCallback = new IBackupSessionCallback.Stub() {
        @Override
        public void onTaskStatusChanged(int sId, int tId, int status, String result) {
            Logger2.i("SecondaryDexCloneUtil", "pms secondaryDex task status: ", status, ", module: ", moduleName);
            // Returns early only when both the session id and the task id differ; an event that
            // matches either id updates the flags.
            if (sessionId != sId && taskId != tId) {
                return;
            }

            // Status 0 marks the task done and status 2 or -1 marks it failed; any other status is
            // only logged.
            if (status == 0) {
                taskDone = true;
            }
            if (status == 2 || status == -1) {
                taskFailed = true;
            }
        }
    };

    public int backupSecondaryDex(String module, String path) {
        int result = -1;
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(path)) {
            return result;
        }
        taskDone = false;
        taskFailed = false;
        moduleName = module;
        // Empties the target path before the export writes into it.
        FileUtils2.clean(path);
        Logger2.i("SecondaryDexCloneUtil", "pms backup secondary dex begin: ", module);

        sessionId = PackageManagerEx.startBackupSession(sessionCallback);
        taskId = PackageManagerEx.executeBackupTask(sessionId, buildDexUsageCommand(module, true, path));
        // Waiting happens only for a task id that SessionUtils accepts; otherwise -1 is returned
        // once the session is closed.
        if (SessionUtils.isSuccess(taskId)) {
            result = 0;
        }

        if (result == 0) {
            result = waitForTaskCompletion();
        }

        CryptoUtils.closeSession(sessionId);
        return result;
    }

    /**
     * Sets the secondary dex filter of the package manager.
     *
     * @param enabled value of the secondary dex filter
     * @param module secondary dex backup module
     */
    public void setFilterSecondaryDex(boolean enabled, String module) {
        // Sends the filter command and closes the session at once, without waiting or checking the
        // task id.
        sessionId = PackageManagerEx.startBackupSession(sessionCallback);
        taskId = PackageManagerEx.executeBackupTask(sessionId, "set_filter secondary_dex=" + enabled);
        Logger2.i("SecondaryDexCloneUtil", "not filter secondary dex: ", module);
        CryptoUtils.closeSession(sessionId);
    }

    /**
     * Command text is the verb, the module and the path separated by spaces: export of module
     * "mod" to "/d" gives "dexusage export mod /d".
     */
    public final String buildDexUsageCommand(String module, boolean isExport, String path) {
        String arg = "dexusage import ";
        if (isExport) {
            arg = "dexusage export ";
        }
        return arg + module + " " + path;
    }

    public int restoreSecondaryDex(String module, String path) {
        int result = -1;
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(path)) {
            return result;
        }
        taskDone = false;
        taskFailed = false;
        moduleName = module;
        Logger2.i("SecondaryDexCloneUtil", "pms restore secondary dex begin: ", module);

        sessionId = PackageManagerEx.startBackupSession(sessionCallback);
        taskId = PackageManagerEx.executeBackupTask(sessionId, buildDexUsageCommand(module, false, path));
        if (SessionUtils.isSuccess(taskId)) {
            result = 0;
        }

        if (result == 0) {
            result = waitForTaskCompletion();
        }
        CryptoUtils.closeSession(sessionId);
        // The import path is cleaned after the session is closed, whatever the result.
        FileUtils2.clean(path);
        return result;
    }

    /**
     * Polls every 100 ms. Returns 0 when the task is done or the clone is aborted, and -1 on
     * failure or after more than 90 000 ms. An interrupt is logged and polling continues.
     */
    public final int waitForTaskCompletion() {
        int result = 0;
        long start = System.currentTimeMillis();
        while (!taskDone) {
            if (BackupObject.isAbort()) {
                Logger2.w("SecondaryDexCloneUtil", "abort clone");
                return result;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Logger2.e("SecondaryDexCloneUtil", "secondary dex task InterruptedException: ", moduleName);
            }
            // Timeout is checked before the failure flag. A failure reported at 250 ms is seen
            // after the third sleep, at about 300 ms, and gives -1.
            if (System.currentTimeMillis() - start > 90000L) {
                Logger2.warnWithArgs("SecondaryDexCloneUtil", "secondary dex task time out: ", moduleName);
                result = -1;
                break;
            } else if (taskFailed) {
                result = -1;
                break;
            }
        }
        return result;
    }
}
