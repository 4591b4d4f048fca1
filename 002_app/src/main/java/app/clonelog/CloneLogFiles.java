/*
 * Lists the plain files in the app's private log folder so they can be sent; getDir names the
 * folder and getLogFiles reads it.
 */
package app.clonelog;

import android.content.Context;

import app.resources.BackupAppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The clone's log files, which the "CloneLogs" module sends to the new phone.
 */
public final class CloneLogFiles {
    private CloneLogFiles() {
    }

    /** The folder the clone writes its logs to. */
    public static String getDir(Context context) {
        return new File(context.getFilesDir(), "log").getPath();
    }

    /** Paths of the log files now there. */
    public static List<String> getLogFiles() {
        List<String> paths = new ArrayList<>();
        Context context = BackupAppManager.getInstance().getApplication();
        // No application or no folder gives an empty list; subfolders are skipped and not
        // searched.
        File[] files = context == null ? null : new File(getDir(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }
}
