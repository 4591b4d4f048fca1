/*
 * Builds the new metadata in a sibling file named base.dm.tmp, copying the old entries first and
 * the profile last. Only after that zip is closed is it swapped in for base.dm, so a failed write
 * leaves the old file as it was.
 */
package app.json2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.log.Logger2;

/**
 * Puts an app's compilation profile into its dex metadata file (a zip, base.dm), as the entry
 * "primary.prof", keeping the file's other entries. A missing base.dm is created with the
 * profile alone.
 */
public final class ProfileMerger {
    private static final String PROFILE_ENTRY = "primary.prof";

    private static final int BUFFER_SIZE = 8192;

    private ProfileMerger() {
    }

    /**
     * @param profile the profile file
     * @param dexMetadata the base.dm file
     * @return true when base.dm holds the profile afterwards
     */
    public static boolean merge(File profile, File dexMetadata) {
        if (profile == null || !profile.isFile() || dexMetadata == null) {
            return false;
        }
        File merged = new File(dexMetadata.getPath() + ".tmp");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(merged))) {
            if (dexMetadata.isFile()) {
                copyOtherEntries(dexMetadata, out);
            }
            out.putNextEntry(new ZipEntry(PROFILE_ENTRY));
            try (InputStream in = new FileInputStream(profile)) {
                copy(in, out);
            }
            out.closeEntry();
        } catch (IOException e) {
            Logger2.error("ProfileMerger", "merge failed");
            if (!merged.delete()) {
                Logger2.warn("ProfileMerger", "temporary file left");
            }
            return false;
        }
        // An existing base.dm is deleted first so the temporary file can take its name; when there
        // was none, only the rename decides the result.
        return (!dexMetadata.exists() || dexMetadata.delete()) && merged.renameTo(dexMetadata);
    }

    private static void copyOtherEntries(File zip, ZipOutputStream out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // An old primary.prof is skipped so the new profile is the only entry of that
                // name, since ZipOutputStream rejects duplicate entry names.
                if (entry.isDirectory() || PROFILE_ENTRY.equals(entry.getName())) {
                    continue;
                }
                // A fresh entry carrying only the name is used because the data is recompressed,
                // so the old entry's sizes and checksum must not carry over.
                out.putNextEntry(new ZipEntry(entry.getName()));
                copy(in, out);
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // On a ZipInputStream, read returns -1 at the end of the current entry, so this copies one
        // entry, not the rest of the archive.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
