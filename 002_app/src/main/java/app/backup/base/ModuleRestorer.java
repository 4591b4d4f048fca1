/*
 * Copies each listed file back from the module's files folder to its original absolute path,
 * sending one progress message per path; the folder is derived from the store file name and the
 * task tag.
 */
package app.backup.base;

import app.backup.BaseBackupModule;
import app.backup.common.CommonModule.ModuleCallback;
import app.backup.module.TaskParams;
import app.log.Logger2;
import app.util3.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Puts the files a common module backed up along with its records back where they were. The
 * copies lie in the module's files folder beside the store file; each restored path is added to
 * the module's restore-complete list and reported as message 3 (or 5 when it failed).
 */
public class ModuleRestorer {
    private static final String TAG = "ModuleRestorer";

    public void restoreFiles(TaskParams params, ArrayList<String> copyFilePathList, ArrayList<String> restoreCompleteList) {
        // With no list or no store file, nothing is copied and no message is sent.
        if (copyFilePathList == null || params.getFileName() == null) {
            return;
        }
        File folder = BaseBackupModule.getFilesFolder(params.getFileName(), params.getTag());
        int total = copyFilePathList.size();
        ModuleCallback callback = new ModuleCallback(params.getCallback(), params.getExtra());
        for (int i = 0; i < total; i++) {
            String path = copyFilePathList.get(i);
            File copy = new File(folder, path);
            // A copy missing from the store counts as a failure here.
            boolean restored = copy.isFile() && FileUtils.copyFile(copy, new File(path));
            if (restored) {
                if (restoreCompleteList != null) {
                    restoreCompleteList.add(path);
                }
            } else {
                Logger2.warn(TAG, "file not restored: " + new File(path).getName());
            }
            // Example: three paths with the second failing send 3 (1 of 3), 5 (2 of 3) and 3 (3 of
            // 3).
            callback.send(restored ? 3 : 5, i + 1, total);
        }
    }
}
