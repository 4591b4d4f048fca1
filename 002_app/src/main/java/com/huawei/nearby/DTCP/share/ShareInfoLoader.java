/*
 * Collects the files of one outgoing transfer into a FileShareInfo of name, Uri and size per file.
 * The caller sets either a path or Uris, then calls build, which takes the path when both are set.
 * cancel may come from another thread and stops build between files. openInputStream later opens
 * the content of each listed Uri, whether a file Uri or a content Uri.
 */
package com.huawei.nearby.DTCP.share;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.huawei.nearby.util.Logger;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.FileShareInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the share of a transfer from what the client hands over: a file path (a folder gives its
 * files) or content and file Uris. Each file is listed with its name and size.
 */
public class ShareInfoLoader {
    private static final String TAG = "ShareInfoLoader";

    private final Context context;

    private String path;

    private Uri[] uris;

    /**
     * Volatile so a cancel from another thread is seen by the loops in build; it is never reset,
     * so a cancelled loader stays cancelled.
     */
    private volatile boolean cancelled = false;

    public ShareInfoLoader(Context context) {
        this.context = context;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUris(Uri[] uris) {
        this.uris = uris;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The file share, or null when it was cancelled or no file could be read.
     */
    public BaseShareInfo build() {
        List<FileShareInfo.FileShareInfoItem> items = new ArrayList<>();
        if (path != null) {
            File file = new File(path);
            // A folder gives only its direct files, no subfolders; listFiles may return null,
            // which the loop guard treats as no files.
            File[] files = file.isDirectory() ? file.listFiles(File::isFile) : new File[] {file};
            for (int i = 0; files != null && i < files.length && !cancelled; i++) {
                // Skips a single path that does not exist or is not a plain file, which leaves the
                // list empty.
                if (files[i].isFile()) {
                    items.add(new FileShareInfo.FileShareInfoItem(files[i].getName(), Uri.fromFile(files[i]),
                        files[i].length()));
                }
            }
        } else if (uris != null) {
            for (int i = 0; i < uris.length && !cancelled; i++) {
                FileShareInfo.FileShareInfoItem item = loadItem(uris[i]);
                // Unlike the path branch, one unreadable Uri fails the whole share.
                if (item == null) {
                    return null;
                }
                items.add(item);
            }
        }
        // Also reached with an empty list when neither a path nor Uris were set.
        if (cancelled || items.isEmpty()) {
            Logger.error(TAG, "No file to share, cancelled:" + cancelled);
            return null;
        }
        return new FileShareInfo(items);
    }

    private FileShareInfo.FileShareInfoItem loadItem(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.isFile() ? new FileShareInfo.FileShareInfoItem(file.getName(), uri, file.length()) : null;
        }
        // The try block closes the cursor; columns 0 and 1 follow the projection's order, name
        // then size.
        try (Cursor cursor = context.getContentResolver().query(uri,
            new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                Logger.error(TAG, "Unknown file: " + uri);
                return null;
            }
            return new FileShareInfo.FileShareInfoItem(cursor.getString(0), uri, cursor.getLong(1));
        }
    }

    /**
     * The content of a shared file, or null when it cannot be opened.
     */
    public static FileInputStream openInputStream(ContentResolver resolver, Uri uri) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r");
            // The returned stream closes the descriptor when it is closed, so the caller owns both
            // through the stream.
            return descriptor == null ? null : new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "Open fail: " + e.getMessage());
            return null;
        }
    }
}
