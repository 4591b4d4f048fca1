/*
 * Helpers for a receive session's save folder: a free-space check, creation of empty files, and
 * TransferSink, which at construction turns each item's path into a free name in the folder. The
 * sink's semaphore gains one permit per item, and its flag records whether every name could be
 * placed, until cancel clears it.
 */
package com.huawei.nearby.DTCP.session;

import com.huawei.nearby.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The files of a receive session in its save folder.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * True when the folder (made if missing) has room for size bytes.
     */
    public static boolean hasEnoughSpace(String savePath, long size) {
        File folder = new File(savePath);
        // The folder is made when missing; a plain file at that path makes mkdirs fail, and the
        // check then fails.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Logger.error(TAG, "Can not make the save folder");
            return false;
        }
        // Usable space counts only what this app may write, which can be less than the free space.
        return folder.getUsableSpace() >= size;
    }

    /**
     * Makes the empty file, and its folder when missing.
     */
    public static boolean createFile(File file) {
        File parent = file.getParentFile();
        // A bare file name has no parent, so no folder is made.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            // Returns false when the file already exists.
            return file.createNewFile();
        } catch (IOException e) {
            Logger.error(TAG, "Create file fail: " + e.getMessage());
            return false;
        }
    }

    /**
     * Places the items in the save folder: each takes its name there, and a name already taken gets
     * a number, "a.txt" then "a(1).txt". One permit of the sink's semaphore is given per placed
     * item.
     */
    public static TransferSink createTransferSink(String savePath, List<FileItem> items) {
        return new TransferSink(savePath, items);
    }

    public static class TransferSink {
        /**
         * Starts with no permits; the constructor releases one for each item, so a list of three
         * items leaves three permits.
         */
        private final Semaphore semaphore = new Semaphore(0);

        private volatile boolean nameCheckOk = true;

        TransferSink(String savePath, List<FileItem> items) {
            File folder = new File(savePath);
            for (FileItem item : items) {
                // Only the last name part of the item's path is kept, so "/x/y/a.txt" is placed as
                // "a.txt" in the save folder.
                File file = uniqueFile(folder, new File(item.getPath()).getName(), items);
                if (file == null) {
                    // An item whose name cannot be placed keeps its old path and clears the flag,
                    // yet its permit is still released below.
                    nameCheckOk = false;
                } else {
                    item.setPath(file.getPath());
                }
                semaphore.release();
            }
        }

        private static File uniqueFile(File folder, String name, List<FileItem> items) {
            // An empty path gives an empty name, which has no place.
            if (name.isEmpty()) {
                return null;
            }
            int dot = name.lastIndexOf('.');
            // Only a dot after the first character splits off an extension: "a.tar.gz" gives
            // "a.tar" and ".gz", while ".profile" stays whole and becomes ".profile(1)".
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            File file = new File(folder, name);
            // A candidate is taken only when no file exists there and no item in the batch already
            // has that path, so two items named report.pdf get report.pdf and report(1).pdf.
            for (int i = 1; file.exists() || isPlaced(file, items); i++) {
                file = new File(folder, base + "(" + i + ")" + ext);
            }
            return file;
        }

        private static boolean isPlaced(File file, List<FileItem> items) {
            for (FileItem item : items) {
                // The paths are compared as exact strings.
                if (file.getPath().equals(item.getPath())) {
                    return true;
                }
            }
            return false;
        }

        public Semaphore getSemaphore() {
            return semaphore;
        }

        public boolean isNameCheckOk() {
            return nameCheckOk;
        }

        /**
         * The transfer stopped: the placed names are given up, and no further item checks out.
         */
        public void cancel() {
            nameCheckOk = false;
        }
    }
}
