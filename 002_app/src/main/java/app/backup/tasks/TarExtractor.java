/*
 * Reads entries from a TarReader one at a time and writes each one below the canonical form of the
 * target folder, creating folders as needed and counting the files written. Each entry path is
 * made canonical before the containment check, so names with .. or links that resolve outside the
 * folder are dropped. The count, package and user are logged at the end.
 */
package app.backup.tasks;

import app.clone.ExternalDataTask;
import app.log.Logger2;
import app.tar.TarReader;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unpacks a received tar into a folder. Entries that would land outside the folder are skipped.
 */
public final class TarExtractor {
    private static final String TAG = "TarExtractor";

    private TarExtractor() {
    }

    /**
     * @param overwrite replace files that are already there
     * @param task the external-data restore the tar belongs to, for its log
     * @return how many files were written
     */
    public static int extract(String folder, TarReader reader, boolean overwrite, ExternalDataTask task, int userId)
        throws IOException {
        // Resolving the root once means the later prefix test compares canonical paths on both
        // sides.
        File root = new File(folder).getCanonicalFile();
        int written = 0;
        TarArchiveEntry entry;
        while ((entry = reader.getNextTarEntry()) != null) {
            File target = new File(root, entry.getName()).getCanonicalFile();
            // The separator is appended so that a sibling folder fails the test: with root /d/x,
            // entry ../x2/a resolves to /d/x2/a, which starts with /d/x but not with /d/x/. An
            // entry that resolves to the root itself is also skipped.
            if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                Logger2.warn(TAG, "entry outside target skipped");
                continue;
            }
            if (entry.isDirectory()) {
                if (!target.exists() && !target.mkdirs()) {
                    throw new IOException("cannot create folder");
                }
                continue;
            }
            // An existing file is left untouched unless overwrite is set, and it does not add to
            // the count.
            if (target.exists() && !overwrite) {
                continue;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create folder");
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                // Copies the current entry's bytes until read returns zero or less.
                while ((len = reader.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            // Only regular files that were written are counted; folders and skipped entries are
            // not.
            written++;
        }
        Logger2.info(TAG, "extracted " + written + " files of " + (task == null ? "" : task.getPackageName())
            + " for user " + userId);
        return written;
    }
}
