package app.clone2;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup.util.CloneUtil;
import app.log.Logger2;
import app.util3.FileOperator;
import app.util3.StorageUtils;

/**
 * Asynchronous file deletions
 */
public class DeleteThread extends Thread {
    public static final String TAG = "w4.e";

    public List<File> deleteFiles = new ArrayList<>();

    public Context context;

    public List<String> pathsToDelete = null;

    public boolean wholeDir = false;

    public boolean deleteOriginal = false;

    /**
     * Constructor
     *
     * @param context The context of application
     * @param paths The paths which will be deleted.
     */
    public DeleteThread(Context context, List<String> paths) {
        this(context, paths, false, false);
    }

    /**
     * Constructor
     *
     * @param context The context of application
     * @param paths The paths which will be deleted
     */
    public DeleteThread(Context context, List<String> paths, boolean wholeDir) {
        this(context, paths, wholeDir, false);
    }

    /**
     * Constructor
     *
     * @param context The context of application
     * @param paths The paths which will be deleted
     */
    public DeleteThread(Context context, List<String> paths, boolean wholeDir,
                        boolean deleteOriginal) {
        super.setName("DeleteThread");
        this.context = context;
        // The caller's list is kept by reference, and release() clears it after the run.
        pathsToDelete = paths;
        this.wholeDir = wholeDir;
        this.deleteOriginal = deleteOriginal;
    }

    @Override
    public void run() {
        if (pathsToDelete == null) {
            return;
        }

        // With wholeDir the roots themselves are collected. Otherwise only their direct children
        // are, and the roots stay unless deleteOriginal is set.
        collectFiles(pathsToDelete);
        if (deleteFiles.size() < 1) {
            notifyAndRelease();
            return;
        }

        for (File file : deleteFiles) {
            // The marker file is skipped only at the collected level. deleteRecursive does not
            // check for it, so a marker inside a subdirectory is deleted.
            if (file != null && file.getName().equals(StorageUtils.getMarkerFileName())) {
                continue;
            }
            if (!deleteRecursive(file)) {
                Logger2.w(TAG, "Fail when delete file");
            }
        }
        if (deleteOriginal) {
            // File.delete only removes an empty folder, so a root that still holds a skipped
            // marker stays and the failure is logged.
            deletePaths(pathsToDelete);
        }
        notifyAndRelease();
    }

    public final void deletePaths(List<String> folderPaths) {
        for (String folderPath : folderPaths) {
            File folder = new File(folderPath);
            if (folder.exists() && !folder.delete()) {
                Logger2.warn(TAG, folder.getPath(), " delete fail!");
            }
        }
    }

    public final void collectFiles(List<String> rootPaths) {
        for (String path : rootPaths) {
            File file = new File(path);
            if (wholeDir) {
                deleteFiles.add(file);
                continue;
            }
            File[] files = file.listFiles();
            if (files != null) {
                deleteFiles.addAll(Arrays.asList(files));
            }
        }
    }

    /**
     * Notify and resource releasing
     */
    public void notifyAndRelease() {
        // Notification happens only if something was collected. release() runs in every case.
        if (!deleteFiles.isEmpty()) {
            if (CloneUtil.isSupported()) {
                for (String path: pathsToDelete) {
                    FileOperator.deleteFile(context, path, true, false);
                }
            } else {
                // Notify system that external storage is mounted again
                sendMediaMountedBroadcast(context);
            }
        }
        release();
    }

    /**
     * Send ACTION_MEDIA_MOUNTED broadcast to the system.
     */
    public static void sendMediaMountedBroadcast(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_MOUNTED);
        intent.putExtra("filemanager.flag", true);
        context.sendBroadcast(intent);
    }

    /**
     * Internal resource releasing
     */
    public void release() {
        pathsToDelete.clear();
        pathsToDelete = null;
        deleteFiles.clear();
        deleteFiles = null;
        context = null;
    }

    /**
     * If the file is a folder, then recursively delete the directory
     *
     * @param file the file object to be deleted
     * @return returns true,delete succeeded;returns false,delete failed
     */
    public boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        File[] childFile = file.listFiles();
        if (childFile != null && childFile.length > 0) {
            for (File f : childFile) {
                deleteRecursive(f);
            }
        }
        return file.delete();
    }
}
