/*
 * Brings media store times to milliseconds and prefers the file system's own time when the file
 * gives one. normalizeTakenTime is a second name for normalizeTime.
 */
package fileutil;

import java.io.File;

/**
 * Times of media files as the media store and the file system give them.
 */
public final class FileTimeUtil {
    /** Before this instant (2001-09-09) a time is taken to be in seconds, not milliseconds. */
    private static final long MIN_MILLIS = 1000000000000L;

    private FileTimeUtil() {
    }

    /** A media store time in seconds or milliseconds, as milliseconds; 0 stays 0. */
    public static long normalizeTime(long time) {
        // Example: 1600000000 is below the threshold, so it is taken as seconds and becomes
        // 1600000000000. A value of 1600000000000 is returned unchanged, and a negative time
        // becomes 0.
        if (time > 0 && time < MIN_MILLIS) {
            return time * 1000L;
        }
        return Math.max(time, 0L);
    }

    public static long normalizeTakenTime(long takenTime) {
        return normalizeTime(takenTime);
    }

    /**
     * The file's own modification time in milliseconds; the store's date_modified (seconds or
     * milliseconds) when the file gives none.
     */
    public static long getModifiedTime(File file, long storeModified) {
        // File.lastModified returns 0 for a missing file, which also sends the result to the
        // store's time.
        long fileTime = file == null ? 0L : file.lastModified();
        return fileTime > 0 ? fileTime : normalizeTime(storeModified);
    }

    /** No regular, non-empty file stands at the path. */
    public static boolean isMissing(File file) {
        return file == null || !file.isFile() || file.length() <= 0;
    }
}
