/*
 * Keeps the application Context in a static field that init sets and that getTempDir, cleanup and
 * checkSize read; the other helpers work on plain paths alone. Failures come back as false with a
 * log line, or as an IOException from createDirectories, and only checkSize reports to the client
 * callback.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.content.Context;
import android.os.Handler;

import com.brarodor.android.clone.filebackup.utils.BackupLog;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the backup service: the temp folder, path and free-space checks, and deletes.
 * init must run first (BackupLogicService.onCreate); the checks read the space of the app's files
 * folder.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    // Free space a restore module needs besides the archive: 10 MB.
    private static final long MINIMUM_SIZE = 10L * 1024 * 1024;
    /**
     * Null until init runs: getTempDir and checkSize need it set, while cleanup does nothing
     * without it.
     */
    private static Context context = null;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static File getTempDir() {
        File dir = new File(context.getCacheDir(), "backup_temp");
        // mkdirs returns false for a folder that already exists, so isDirectory is tested first; a
        // failure is only logged and the File is still returned.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            BackupLog.logError(TAG, "create temp dir fail: " + dir);
        }
        return dir;
    }

    /**
     * Removes what the backup left in the temp folder.
     */
    public static void cleanup() {
        if (context != null) {
            // deleteFile removes the temp folder itself after its contents; the next getTempDir
            // call makes it again.
            deleteFile(getTempDir());
        }
    }

    public static long minimumSize() {
        return MINIMUM_SIZE;
    }

    /**
     * The backup root must be a folder that exists or can be made, on a volume with the minimum
     * free space.
     */
    public static boolean canBackup(String path, Handler.Callback callback) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // mkdirs also makes missing parents, and isDirectory comes first because mkdirs is false
        // for a folder that is already there.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            BackupLog.logError(TAG, "backup path can not be created: " + path);
            return false;
        }
        // The folder is made before space is checked, so a failing space check still leaves it
        // behind.
        return checkSize(MINIMUM_SIZE, callback);
    }

    /**
     * True for a writable folder. A failure is only logged; the callers stop without a message.
     */
    public static boolean checkPath(String path, Handler.Callback callback) {
        File dir = path == null ? null : new File(path);
        // A null path, a missing path, a plain file and a read-only folder all fail alike.
        if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
            BackupLog.logError(TAG, "path is not a writable folder: " + path);
            return false;
        }
        return true;
    }

    /**
     * False, with code 13 (insufficient storage) to the callback, when less than size bytes are
     * free.
     */
    public static boolean checkSize(long size, Handler.Callback callback) {
        long free = context.getFilesDir().getUsableSpace();
        // Exactly size bytes free passes: with the 10 MB minimum, 10485760 free bytes returns true
        // and 10485759 does not.
        if (free < size) {
            BackupLog.logError(TAG, "insufficient storage, free: " + free + ", needed: " + size);
            BackupController.dispatchEmptyMessage(callback, 13);
            return false;
        }
        return true;
    }

    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            // A bare file name has no parent and needs no folder.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            // createNewFile is false when the file is already there, so isFile counts an existing
            // file as success; a folder of that name fails.
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            BackupLog.logError(TAG, "createFile fail: " + file, e);
            return false;
        }
    }

    public static void createDirectories(String[] paths) throws IOException {
        for (String path : paths) {
            File dir = new File(path);
            // Stops at the first folder that cannot be made; the ones made before it stay.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can not create folder " + path);
            }
        }
    }

    /**
     * Deletes one file or empty folder; true when it is gone.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        // A path that does not exist counts as deleted; File.delete fails on a folder that still
        // has entries, which deleteFile handles.
        return !file.exists() || file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Deletes a file or a whole folder tree; true when nothing of it is left.
     */
    public static boolean deleteFile(File file) {
        // listFiles gives null for a plain file and for a folder it cannot read; then only the
        // node itself is deleted.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete removes only empty folders; their results
                // are ignored, since the exists test below shows whether the whole tree went.
                deleteFile(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
