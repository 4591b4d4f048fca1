/*
 * The move runs in three ordered steps through the content resolver from AppContext. It inserts a
 * new entry described by name and relative folder, streams the bytes into the URI that insert
 * returns, then deletes the source. Every failure returns false with the source untouched, and a
 * failed copy also removes the half-written entry.
 */
package app.system;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.log.Logger2;
import appcontext.AppContext;

/**
 * Moves a file from an app folder into shared storage through the media store, which, unlike
 * File.renameTo, also works where direct file access to shared storage is limited: the file is
 * added to the store under its new folder and name, its bytes are copied, and the old file is
 * deleted.
 */
public final class MediaStoreRenamer {
    private static final String TAG = "MediaStoreRenamer";

    private MediaStoreRenamer() {
    }

    /**
     * @param src the file to move
     * @param dest where it goes; must lie in the shared storage
     * @return true when the file was moved
     */
    public static boolean rename(File src, File dest) {
        Context context = AppContext.getContext();
        String root = Environment.getExternalStorageDirectory().getPath() + File.separator;
        String destPath = dest.getPath();
        // The prefix check keeps the substring below inside destPath. A missing context or a
        // source that is not a regular file also stops here.
        if (context == null || !src.isFile() || !destPath.startsWith(root)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, dest.getName());
        // Drops the root and the name, keeping the folder with its trailing separator: with root
        // R/ and dest R/Download/a.txt the relative path is Download/.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                destPath.substring(root.length(), destPath.length() - dest.getName().length()));
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        if (uri == null) {
            Logger2.warn(TAG, "media store refused the file");
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("no output");
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger2.error(TAG, "copy into media store failed");
            resolver.delete(uri, null, null);
            return false;
        }
        // The copy already exists, so a source that cannot be deleted is only logged and the move
        // still counts as done.
        if (!src.delete()) {
            Logger2.warn(TAG, "old file not deleted");
        }
        return true;
    }
}
