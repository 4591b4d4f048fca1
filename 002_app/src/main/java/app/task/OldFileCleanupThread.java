package app.task;

import java.io.File;

/**
 * Deletes, in the background, the files of a folder older than a given age.
 */
public class OldFileCleanupThread extends Thread {
    private final File folder;

    private final long maxAgeMillis;

    public OldFileCleanupThread(File folder, long maxAgeMillis) {
        super("OldFileCleanupThread");
        this.folder = folder;
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    public void run() {
        long cutoff = System.currentTimeMillis() - maxAgeMillis;
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.lastModified() < cutoff && !file.delete()) {
                file.deleteOnExit();
            }
        }
    }
}
