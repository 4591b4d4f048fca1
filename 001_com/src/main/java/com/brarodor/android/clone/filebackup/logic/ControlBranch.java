/*
 * Runs the per-module loops for a BackupController.BackupCommand. executeTask checks free space
 * and the target path, then handles each named module in turn. For each one it creates a
 * BackupObject by reflection, runs its runModuleTask with a relay callback and reports progress
 * codes around it. runTaskForced instead hands each name to BackupController.runBackup. Both
 * methods confine the work to a directory under command.type, reset BackupObject's static flags
 * first, and end early when BackupController.isRunning() or BackupObject.isAborted() returns true.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.os.Handler;

import com.brarodor.android.clone.filebackup.logic.backup.AppBackupTask;
import com.brarodor.android.clone.filebackup.utils.BackupConstant;
import com.brarodor.android.clone.filebackup.utils.BackupLog;

import java.io.File;
import java.io.IOException;

public class ControlBranch extends ControlBase {
    public void runTaskForced(BackupController.BackupCommand command, boolean forced) {
        // The target is appended to the type directory as a string, and isWithinBase rejects
        // targets that resolve outside it. Example: type /data/b with target ../x gives
        // /data/b/../x, which resolves to /data/x, lacks the prefix /data/b/ and is refused.
        String rootPath = command.type + File.separator + command.target;
        if (!isWithinBase(String.valueOf(command.type), rootPath)) {
            BackupLog.logError("ControlBranch", "invalid target path: " + command.target);
            return;
        }
        // The current path is set only after the check passes, so a rejected target leaves the
        // previous path in place.
        FileHelper.setCurrentPath(rootPath);
        BackupObject.resetFlags();
        BackupObject.resetAbort();
        for (String currentLogicName : command.files) {
            // The path is rechecked before each module, so a failed check ends the loop without
            // sending code 4.
            if (!FileUtils.checkPath(command.type, command.callback)) {
                return;
            }
            // When the loop stops here, the partial output under rootPath is deleted. A failed
            // delete is only logged, and the method still returns without code 4.
            if (BackupController.isRunning() || BackupObject.isAborted()) {
                try {
                    boolean is_ok = FileUtils.deleteFile(rootPath);
                    if (!is_ok) {
                        BackupLog.logError("ControlBranch", "user abort backup, delete file fail: " + rootPath);
                    }
                } catch (Exception e) {
                    BackupLog.logError("ControlBranch", "user abort backup, delete file fail: ", e);
                }
                return;
            } else {
                BackupController.runBackup(command.context, rootPath, command.target, currentLogicName, command.callback);
            }
        }
        // Code 4 is sent only after every name has been processed.
        BackupController.dispatchObjectMessage(command.callback, 4, null);
    }

    public void executeTask(BackupController.BackupCommand command) {
        // If this size check fails, the failure is only logged: checkPath is skipped and no
        // completion code 5 is sent.
        if (!FileUtils.checkSize(1, command.callback)) {
            BackupLog.logError("ControlBranch", "fileName=" + command.target + ",data size is small");
        } else if (FileUtils.checkPath(command.type, command.callback)) {
            File targetFile = new File(command.type, command.target);
            // Builds the path with File(parent, child) but applies the same containment test as
            // runTaskForced.
            if (!isWithinBase(String.valueOf(command.type), targetFile.getPath())) {
                BackupLog.logError("ControlBranch", "invalid target path: " + command.target);
                return;
            }
            // Unlike runTaskForced, this stores the absolute path.
            FileHelper.setCurrentPath(targetFile.getAbsolutePath());
            BackupObject.resetFlags();
            BackupObject.resetAbort();
            int i = 0;
            while (i < command.files.length) {
                // Both size checks repeat before every module, and either failing ends the loop
                // without code 5.
                if (FileUtils.checkSize(1, command.callback) && FileUtils.checkSize(FileUtils.minimumSize(), command.callback)) {
                    // Each module is announced with code 29 and closed with code 3, whether or not
                    // its object could be created.
                    BackupController.dispatchObjectMessage(command.callback, 29, command.files[i]);
                    BackupObject object = createBackupObject(command.files[i], command.callback);
                    if (object == null) {
                        BackupController.dispatchObjectMessage(command.callback, 3, command.files[i]);
                    } else {
                        // The relay callback tags the module's messages with its name; null is
                        // passed for both the store handler and the extra object.
                        int ret = object.runModuleTask(command.context, null, new BackupController.MessageRelayCallback(command.callback, command.files[i]), null);
                        // 17 signals insufficient storage
                        if (17 == ret) {
                            BackupLog.logError("ControlBranch", "Storage insufficient! Module : " + command.files[i]);
                            BackupController.dispatchObjectMessage(command.callback, 13, command.files[i]);
                        }
                        // Code 3 is still sent after a storage failure (code 13), and the loop
                        // then moves on to the next module.
                        BackupController.dispatchObjectMessage(command.callback, 3, command.files[i]);
                        // Checked only after a module returns, so a module already running is not
                        // interrupted here; leaving at this point skips completion code 5.
                        if (BackupController.isRunning() || BackupObject.isAborted()) {
                            return;
                        }
                    }
                    i++;
                } else {
                    return;
                }
            }
            BackupController.dispatchEmptyMessage(command.callback, 5);
        }
    }

    private static boolean isWithinBase(String base, String path) {
        try {
            // Canonical paths resolve .. and symbolic links. The trailing separator stops /a/b
            // from matching a sibling such as /a/bc, and it also means a path equal to the base
            // itself fails.
            String basePath = new File(base + File.separator).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            BackupLog.logError("ControlBranch", "resolve path fail: ", e);
            return false;
        }
    }

    protected BackupObject createBackupObject(String logicName, Handler.Callback msgCallback) {
        // Names missing from the registry fall back to AppBackupTask, so any name yields an object
        // unless reflection fails.
        String className = (String) BackupConstant.pendingRegistry.get(logicName);
        if (className == null) {
            className = AppBackupTask.class.getName();
        }
        BackupObject object = null;
        try {
            Class<?> backupClass = Class.forName(className);
            if (backupClass != null) {
                // newInstance needs an accessible no-argument constructor. Any exception,
                // including a class that is not a BackupObject, is logged and leaves object null.
                object = (BackupObject) backupClass.newInstance();
            }
        } catch (Exception e) {
            BackupLog.logError("ControlBranch", "", e);
        }
        if (object == null) {
            // A failure is reported as code 14 with the module name, and executeTask then sends
            // code 3 for that module as well.
            BackupController.dispatchObjectMessage(msgCallback, 14, logicName);
        } else {
            object.initModule(logicName);
        }
        return object;
    }
}
