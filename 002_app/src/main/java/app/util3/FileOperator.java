/*
 * Keeps the media store in line with file changes. deleteFile can remove the path from disk, then
 * removes its media rows through the content resolver. sendRecorderBroadcast asks the platform
 * media scanner to index the recording folders of the storage. Both methods only log the outcome.
 */
package app.util3;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;

import app.log.Logger2;

/**
 * Keeps the media store in step with files the clone removes or adds.
 */
public final class FileOperator {
    private static final String TAG = "FileOperator";

    private FileOperator() {
    }

    /**
     * Removes the media store's rows of a deleted path.
     *
     * @param context any context
     * @param path the file or folder
     * @param isFolder whether the rows below the path go too
     * @param deleteFiles whether what is still on disk is deleted as well
     */
    public static void deleteFile(Context context, String path, boolean isFolder, boolean deleteFiles) {
        if (path == null) {
            return;
        }
        // The disk delete runs before the rows are removed, and its result is not checked, so the
        // rows go even when files remain.
        if (deleteFiles) {
            FileUtils2.deleteFile(path);
        }
        // For a folder the pattern also matches every path below it: for "/sdcard/A" the second
        // argument is "/sdcard/A/%", which matches "/sdcard/A/x.jpg" but not "/sdcard/AB".
        String selection = isFolder ? "_data = ? OR _data LIKE ?" : "_data = ?";
        String[] args = isFolder ? new String[]{path, path + File.separator + "%"} : new String[]{path};
        try {
            int rows = context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), selection, args);
            Logger2.info(TAG, "media rows removed: ", rows);
        } catch (SecurityException | IllegalArgumentException e) {
            Logger2.error(TAG, "media store refused the delete");
        }
    }

    /**
     * Has the media store scan the recordings folders, so the recorder shows restored
     * recordings.
     *
     * @param context any context
     */
    public static void sendRecorderBroadcast(Context context) {
        String root = StorageUtils.getStoragePath(context);
        // The folders are built by plain concatenation under the storage root; whether they exist
        // is not checked before the scan.
        String[] folders = {root + "/Sounds", root + "/Recordings", root + "/Music/Recordings"};
        // No MIME types and no callback are given, so the scan runs on its own and the caller
        // learns nothing of its result.
        MediaScannerConnection.scanFile(context.getApplicationContext(), folders, null, null);
    }
}
