/*
 * Small file helpers built on java.io. copyFile streams one file over another after
 * ensureParentDirs makes the target's folder. fromPath and fromFile walk a path recursively into a
 * FileInfo that counts regular files and sums their lengths. Failures are logged and reported as
 * false or as zero counts rather than thrown.
 */
package app.util3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.log.Logger2;

/**
 * File copies, parent folders, and the file count and size of a path.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private static final int BUFFER_SIZE = 8192;

    private FileUtils() {
    }

    /**
     * Copies one file over the target, creating the target's folders. A missing source, a
     * folder as source or an I/O failure gives false.
     *
     * @param source the file to copy
     * @param target where the copy goes
     * @return true when the whole file was copied
     */
    public static boolean copyFile(File source, File target) {
        if (source == null || target == null || !source.isFile()) {
            Logger2.warn(TAG, "copyFile: no source file");
            return false;
        }
        // Must run before the output stream is opened, since FileOutputStream fails when the
        // target's folder is missing.
        if (!ensureParentDirs(target)) {
            return false;
        }
        // Opening the output stream truncates an existing target, so the copy replaces it rather
        // than appending; both streams close on every way out of the block.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // read returns -1 only at end of file, and each write passes only the bytes read, so a
            // last partial chunk of 100 bytes writes 100, not 8192.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Logger2.error(TAG, "copyFile failed: ", Logger2.sanitize(e.getMessage()));
            return false;
        }
    }

    /**
     * Makes the folder that will hold the file.
     *
     * @param file the file
     * @return true when the folder exists afterwards
     */
    public static boolean ensureParentDirs(File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // A bare file name has no parent and passes; an existing folder passes before mkdirs is
        // reached, since mkdirs returns false for a folder that already exists.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static FileInfo fromPath(String path) {
        return fromFile(new File(path));
    }

    /**
     * Counts the files below the path (the file itself when it is one) and adds up their sizes.
     * A missing path gives 0 files of size 0.
     *
     * @param file the file or folder
     * @return its count and size
     */
    public static FileInfo fromFile(File file) {
        FileInfo info = new FileInfo();
        info.add(file);
        return info;
    }

    /**
     * The number of files under a path and their total size in bytes.
     */
    public static class FileInfo {
        private int count;

        private long size;

        private void add(File file) {
            // Regular files are counted; anything else is treated as a folder and walked.
            if (file.isFile()) {
                count++;
                size += file.length();
                return;
            }
            File[] children = file.listFiles();
            // listFiles gives null for a path that is missing or cannot be listed, so such a path
            // adds nothing, and neither does an empty folder.
            if (children == null) {
                return;
            }
            for (File child : children) {
                add(child);
            }
        }

        public int getCount() {
            return count;
        }

        public long getSize() {
            return size;
        }
    }
}
