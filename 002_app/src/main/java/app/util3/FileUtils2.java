/*
 * Shared file and folder helpers for the clone. They cover creating and preparing folders with the
 * marker file from StorageUtils, recursive delete, clean and copy, UTF-8 reads and writes, PNG
 * export of drawables, and the log form of paths. Many public methods are aliases that forward to
 * a single implementation, so changing that target changes every alias. The working root comes
 * from setStorageRoot when one is set, else from StorageUtils, and initStorage and
 * onStorageChanged prepare the clone folders on each storage. Only createPath throws; other
 * failures come back as false, an empty result or a log message.
 */
package app.util3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.log.Logger2;
import appcontext.AppContext;

/**
 * File and folder work of the app: creating, deleting, reading and writing files, and showing
 * paths in the log. Paths in the log keep only the file name ("***" + "/name"), so no folder of
 * the user shows there. Failures are logged and reported through the return value.
 */
public final class FileUtils2 {
    private static final String TAG = "FileUtils2";

    /**
     * Prefix that stands in the log for every folder of a path.
     */
    private static final String HIDDEN_PARENT = "***";

    /**
     * Set by setStorageRoot and read by getRootPath; volatile, so a root set on one thread is seen
     * on the others. While it is null, the internal root is used.
     */
    private static volatile String storageRoot;

    private FileUtils2() {
    }

    public static boolean exists(String path) {
        // Both null and "" give false before any File is made.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isPathExist(String path) {
        return exists(path);
    }

    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // An existing folder counts as success, since mkdirs alone would return false for it; a
        // regular file at the path gives false, because it is not a folder and mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFile(File file) {
        try {
            // Any existing entry counts as success, a folder included; createNewFile is tried only
            // when nothing is there.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Logger2.error(TAG, "createFile failed: ", getLogPath(file));
            return false;
        }
    }

    /**
     * Joins the parts into one folder path and creates it, and the named file in it when a name is
     * given.
     *
     * @param parts the parts of the path, joined as they are
     * @param fileName a file to create in the folder, or null
     * @return the folder path, or the file path when a name was given
     * @throws IOException when the folder or the file cannot be created
     */
    public static String createPath(String[] parts, String fileName) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Parts are joined with no separator added, so the callers supply them: {"/sdcard",
            // "/clone"} makes "/sdcard/clone", while {"a", "b"} makes "ab".
            builder.append(part);
        }
        File dir = new File(builder.toString());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            // The message holds only the log form of the path, so the exception text shows no user
            // folder.
            throw new IOException("mkdirs failed: " + toLogPath(dir.getPath()));
        }
        if (fileName == null) {
            return dir.getPath();
        }
        File file = new File(dir, fileName);
        // An existing file is kept with its content; only a missing one is created, empty.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("create failed: " + toLogPath(file.getPath()));
        }
        return file.getPath();
    }

    /**
     * Creates the folder and puts the marker file into it that keeps the media scanner out.
     *
     * @param path the folder
     * @return true when the folder exists afterwards
     */
    public static boolean prepareDirectory(String path) {
        if (!createDir(path)) {
            Logger2.error(TAG, "prepareDirectory failed: ", toLogPath(path));
            return false;
        }
        // The result is that of the marker file, so a folder that exists but cannot take the
        // marker still gives false.
        return createFile(new File(path, StorageUtils.getMarkerFileName()));
    }

    /**
     * Replaces the file by a new empty one, creating its folder.
     *
     * @param file the file
     * @return true when the empty file exists afterwards
     */
    public static boolean prepareFile(File file) {
        // Any existing entry, file or folder, is removed first, so success always means a new
        // empty file; if any part of it cannot be deleted, the method stops with false.
        if (file.exists() && !delete(file)) {
            return false;
        }
        File parent = file.getParentFile();
        // A bare name has no parent and skips this step.
        if (parent != null && !createDir(parent.getPath())) {
            return false;
        }
        return createFile(file);
    }

    /**
     * Makes the clone folders ready: the one in the app's files and one on each mounted storage.
     *
     * @param context any context
     */
    public static void initStorage(Context context) {
        // The internal folder is prepared first, then one folder for each mounted storage through
        // onStorageChanged.
        prepareDirectory(StorageUtils.getInternalRootPath(context));
        onStorageChanged(context);
    }

    public static void prepareFiles(Context context) {
        initStorage(context);
    }

    /**
     * After a card was mounted or removed: makes the clone folder ready on each storage that is
     * mounted now.
     *
     * @param context any context
     */
    public static void onStorageChanged(Context context) {
        String[] roots = StorageUtils.getStorageRoots(context);
        // Each non-null slot of roots leads to its own clone root: slot 0 goes with 2 and slot 1
        // with 3 in the call to getCloneRootPath, and a null slot is skipped.
        if (roots[0] != null) {
            prepareDirectory(StorageUtils.getCloneRootPath(context, 2, false));
        }
        if (roots[1] != null) {
            prepareDirectory(StorageUtils.getCloneRootPath(context, 3, false));
        }
    }

    /**
     * Deletes a file, or a folder with all it holds. A missing file counts as deleted.
     *
     * @param file the file or folder
     * @return true when nothing is left
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean isDeleted = true;
        // Children go first because File.delete fails on a folder that still holds entries; a
        // plain file has no listing, which skips the loop.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The non-short-circuit &= keeps deleting the other children after one fails,
                // while remembering the failure.
                isDeleted &= delete(child);
            }
        }
        // If any child was left behind, this delete of the folder fails too, so one stuck file
        // makes the whole call false even though its siblings are gone.
        if (!file.delete()) {
            Logger2.warn(TAG, "delete failed: ", getLogPath(file));
            return false;
        }
        return isDeleted;
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        // Null or "" gives false here, unlike delete(File), where null gives true.
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean deleteDirectory(String path) {
        return deleteFile(path);
    }

    /**
     * Empties a folder and keeps the folder itself.
     *
     * @param path the folder
     * @return true when the folder is empty afterwards
     */
    public static boolean clean(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // A missing path or a plain file has no listing, so nothing is deleted and the result is
        // true.
        File[] children = new File(path).listFiles();
        boolean isCleaned = true;
        if (children != null) {
            for (File child : children) {
                isCleaned &= delete(child);
            }
        }
        return isCleaned;
    }

    /** Copies a file, or a folder with all that it holds. */
    public static boolean copyFile(String source, String target) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return false;
        }
        // listFiles gives null for a plain file, so that case goes to the single-file copy; it
        // also gives null for a missing or unreadable path, for which FileUtils.copyFile returns
        // false.
        File[] files = new File(source).listFiles();
        if (files == null) {
            return FileUtils.copyFile(new File(source), new File(target));
        }
        // The target folder is made before the children are copied; a failure here is remembered,
        // but the children are still tried.
        boolean copied = new File(target).isDirectory() || new File(target).mkdirs();
        for (File file : files) {
            // Each child keeps its name under the target, so copying "/a" to "/b" puts
            // "/a/x/y.txt" at "/b/x/y.txt".
            copied &= copyFile(file.getPath(), new File(target, file.getName()).getPath());
        }
        return copied;
    }

    /**
     * Free room at the path, checked against the amount needed.
     *
     * @param path a path on the storage
     * @param minSize bytes needed
     * @return true when more than minSize bytes are free
     */
    public static boolean hasEnoughSpace(String path, long minSize) {
        // The check is strictly greater: with minSize 100 and exactly 100 bytes free, the answer
        // is false.
        return StorageUtils.getPathAvailableSize(path) > minSize;
    }

    /**
     * Keeps the paths that name existing files, in their order.
     *
     * @param moduleName the module the paths belong to, for the log
     * @param paths the paths
     * @return the paths of existing files
     */
    public static List<String> filterPaths(String moduleName, List<String> paths) {
        List<String> result = new ArrayList<>(paths.size());
        for (String path : paths) {
            // Null and empty entries are dropped in the same way as missing files.
            if (exists(path)) {
                result.add(path);
            }
        }
        if (result.size() < paths.size()) {
            // Only the number dropped is logged, never the paths.
            Logger2.info(TAG, "filterPaths ", moduleName, " dropped ", paths.size() - result.size());
        }
        return result;
    }

    /**
     * The file name of a transferred file, in a list for the failure lists.
     *
     * @param moduleName the module
     * @param ftpPath the path the file was sent under
     * @return a list with the file name, or an empty list for an empty path
     */
    public static List<String> getModuleFileList(String moduleName, String ftpPath) {
        List<String> result = new ArrayList<>(1);
        if (!TextUtils.isEmpty(ftpPath)) {
            // The name is the text after the last separator, so "/photo/a.jpg" gives "a.jpg".
            result.add(getFileName(ftpPath));
        }
        return result;
    }

    /**
     * The path of a transferred file below its module folder: "/photo/DCIM/a.jpg" gives
     * "/DCIM/a.jpg". A path with no folder gives the path itself.
     *
     * @param moduleName the module
     * @param ftpPath the path the file was sent under
     * @return a list with the relative path, or an empty list for an empty path
     */
    public static List<String> getRelativePaths(String moduleName, String ftpPath) {
        List<String> result = new ArrayList<>(1);
        if (TextUtils.isEmpty(ftpPath)) {
            return result;
        }
        // The search starts at index 1 to skip a leading separator and find the end of the first
        // folder.
        int next = ftpPath.indexOf(File.separatorChar, 1);
        // "/photo" has no second separator and is kept whole, as is "photo/a.jpg", which does not
        // start with a separator.
        result.add(ftpPath.startsWith(File.separator) && next > 0 ? ftpPath.substring(next) : ftpPath);
        return result;
    }

    /**
     * The index of the separator that follows n earlier ones: with n 0 the first, with n 3 the
     * fourth ("/storage/emulated/0/DCIM" gives 19). -1 when there are not so many.
     *
     * @param text the text
     * @param separator what to look for
     * @param n how many occurrences to pass first
     * @return the index, or -1
     */
    public static int indexOfNth(String text, String separator, int n) {
        // Each later search starts just past the previous hit, so matches never overlap: in "aaaa"
        // with separator "aa" and n 1, the result is 2.
        int index = text.indexOf(separator);
        // The index >= 0 check ends the loop once a search fails; without it, the next search
        // would restart near the start and find an earlier separator again.
        for (int i = 0; i < n && index >= 0; i++) {
            index = text.indexOf(separator, index + separator.length());
        }
        return index;
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no separator, lastIndexOf gives -1 and the whole text is returned; a trailing
        // separator gives "".
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    public static String getCanonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            Logger2.warn(TAG, "getCanonicalPath failed");
            // The absolute path does not resolve ".", ".." or links, so it can differ from the
            // canonical path of the same file.
            return file.getAbsolutePath();
        }
    }

    public static String getFilePath(File file) {
        return getCanonicalPath(file);
    }

    /**
     * This overload gives the canonical path, while getSafePath(String) gives the log form; the
     * two overloads are not interchangeable.
     */
    public static String getSafePath(File file) {
        return getCanonicalPath(file);
    }

    /**
     * A MediaStore-like key of a folder: the hash of its lower-case path, as bucket ids are made.
     *
     * @param dir the folder
     * @return the key
     */
    public static String getDirectoryKey(File dir) {
        // Lower-casing with Locale.ROOT keeps the key independent of the device language, and
        // paths that differ only in case share a key; the hash is an int, so the key can start
        // with a minus sign.
        return String.valueOf(dir.getPath().toLowerCase(Locale.ROOT).hashCode());
    }

    /**
     * The folder the app keeps its working copies and lists in: the one set for the running
     * clone, else files/clone of the app.
     */
    public static String getRootPath() {
        // The volatile field is read once into a local, so the null check and the returned value
        // come from the same read.
        String root = storageRoot;
        return root != null ? root : StorageUtils.getInternalRootPath(AppContext.getContext());
    }

    public static void setStorageRoot(String root) {
        storageRoot = root;
    }

    public static String getAppListPath(String fileName) {
        // The name is appended to the current root after a separator, so the list path follows
        // setStorageRoot.
        return getRootPath() + File.separator + fileName;
    }

    /**
     * A path as the log shows it: its file name under "***".
     *
     * @param path the path
     * @return the path for the log
     */
    public static String toLogPath(String path) {
        if (path == null) {
            return "null";
        }
        return HIDDEN_PARENT + File.separator + getFileName(path);
    }

    public static String toDisplayPath(String path) {
        return toLogPath(path);
    }

    public static String formatPath(String path) {
        return toLogPath(path);
    }

    public static String formatPathForLog(String path) {
        return toLogPath(path);
    }

    public static String getSafePath(String path) {
        return toLogPath(path);
    }

    public static String getLogPath(String path) {
        return toLogPath(path);
    }

    public static String getLogPath(File file) {
        // Null gives the text "null" here rather than an exception.
        return file == null ? "null" : toLogPath(file.getPath());
    }

    public static String getPrintablePath(File file) {
        return getLogPath(file);
    }

    public static String getLogSafeName(String name) {
        return Logger2.anonymize(name);
    }

    public static byte[] readFile(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Logger2.error(TAG, "readFile failed: ", getLogPath(file));
            // A read failure gives an empty array, so readFile(String) returns "" for a missing
            // file, just as for an empty one.
            return new byte[0];
        }
    }

    /** The file's path: the senders read a module's media cache database under this name. */
    public static String readText(File file) {
        return file.getPath();
    }

    public static String readFile(String path) {
        // The bytes are decoded as UTF-8, and malformed sequences are replaced rather than
        // rejected.
        return new String(readFile(new File(path)), StandardCharsets.UTF_8);
    }

    /**
     * Replaces the file's content with the text, in UTF-8.
     *
     * @param content the text
     * @param path the file
     * @return true when written
     */
    public static boolean writeString(String content, String path) {
        File file = new File(path);
        if (!FileUtils.ensureParentDirs(file)) {
            return false;
        }
        // FileOutputStream truncates, so the old content is replaced, not appended to.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger2.error(TAG, "write failed: ", toLogPath(path));
            return false;
        }
    }

    public static boolean writeFile(String content, String path) {
        return writeString(content, path);
    }

    public static boolean writeLines(List<String> lines, String path) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            // Every line gets a trailing newline, the last one too: ["a", "b"] writes "a\nb\n",
            // and an empty list writes an empty file.
            builder.append(line).append('\n');
        }
        return writeString(builder.toString(), path);
    }

    /**
     * Draws the drawable into a PNG file, at its own size (1x1 for one that has none).
     *
     * @param drawable the image
     * @param file the PNG file
     * @return true when written
     */
    public static boolean saveDrawable(Drawable drawable, File file) {
        if (drawable == null || file == null || !FileUtils.ensureParentDirs(file)) {
            return false;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // A BitmapDrawable's own bitmap is saved as it is, at the bitmap's size, whatever
            // bounds the drawable has.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Intrinsic sizes are -1 for drawables that have none, such as a plain color; Math.max
            // turns those into 1.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds are set to the whole canvas so the drawable fills the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output; compress returns
            // false when the bitmap cannot be written.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger2.error(TAG, "saveDrawable failed: ", getLogPath(file));
            return false;
        }
    }
}
