/*
 * Turns a path string into a File, passing null through instead of failing.
 */
package app.file;

import java.io.File;

/**
 * Paths as files.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The file of a path; null for no path. */
    public static File toFile(String path) {
        return path == null ? null : new File(path);
    }
}
