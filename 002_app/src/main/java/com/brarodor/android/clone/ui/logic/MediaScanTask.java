/*
 * Scans the media store on whatever thread runs it and stores the lists in AppInfoManager. run
 * first registers that thread under the task type, so AppInfoManager.cancelTask can interrupt it,
 * and it always unregisters the thread at the end. scanFiles turns the rows of one media table
 * into MediaFileItem objects for each requested kind. Pictures then pass through
 * scanPictureFolders, which groups them by folder. Results are stored only after every scan has
 * ended and the thread is still not interrupted, and the handler is told last.
 */
package com.brarodor.android.clone.ui.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import appcontext.AppContext;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.MediaFileItem;
import com.brarodor.android.clone.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds this phone's media in the media store, off the main thread, and keeps the result in
 * AppInfoManager: 105 picture folders (each with its pictures), 110 videos, 109 audio, 112
 * documents, 3202 all of these. When done the handler gets a message whose what is the task's
 * type. A scan interrupted through AppInfoManager.cancelTask stores and reports nothing.
 */
public class MediaScanTask implements Runnable {
    private static final String TAG = "MediaScanTask";

    /**
     * Sent as the selection arguments of the document query, one per ? placeholder; a file whose
     * MIME type is not among them is not listed.
     */
    private static final String[] DOC_MIME_TYPES = {"application/pdf", "application/msword",
        "application/vnd.ms-excel", "application/vnd.ms-powerpoint", "text/plain",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    private final int type;

    private final Handler handler;

    public MediaScanTask(int type, Handler handler) {
        this.type = type;
        this.handler = handler;
    }

    @Override
    public void run() {
        AppInfoManager manager = AppInfoManager.getInstance();
        manager.registerTask(type, Thread.currentThread());
        try {
            Context context = AppContext.getContext();
            // Without an application context nothing is scanned, stored or reported, but the
            // finally block still unregisters the task.
            if (context == null) {
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            ArrayList<AppListItem> pictures = null, videos = null, audio = null, docs = null;
            // Type 3202 passes all four tests, so one run fills every list; a type not listed here
            // runs no query but, if not interrupted, still gets its message.
            if (type == 105 || type == 3202) {
                pictures = scanPictureFolders(resolver);
            }
            if (type == 110 || type == 3202) {
                videos = scanFiles(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, 110,
                        R.drawable.ic_list_video);
            }
            if (type == 109 || type == 3202) {
                audio = scanFiles(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, 109,
                        R.drawable.ic_list_music);
            }
            if (type == 112 || type == 3202) {
                docs = scanFiles(resolver, MediaStore.Files.getContentUri("external"), DOC_MIME_TYPES,
                        112, R.drawable.ic_list_doc);
            }
            // Checked once after all scans: an interrupted scanFiles returns a partial list, and
            // this keeps such lists from replacing what the manager already holds.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // A null list means that kind was not requested; an empty list (no rows or no
            // permission) is stored and clears the old one.
            if (pictures != null) {
                manager.setPictureFolders(pictures);
            }
            if (videos != null) {
                manager.setVideoItems(videos);
            }
            if (audio != null) {
                manager.setAudioItems(audio);
            }
            if (docs != null) {
                manager.setDocItems(docs);
            }
            // Checked again because an interrupt can arrive while the lists are being stored; the
            // message carries no data, so the screen reads the lists from the manager.
            if (!Thread.currentThread().isInterrupted() && handler != null) {
                handler.sendEmptyMessage(type);
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "media scan failed: ", e.getMessage());
        } finally {
            manager.unregisterTask(type);
        }
    }

    /**
     * Groups the pictures by the directory in their path, keeping the order in which each
     * directory first appears in the query result. Example: /s/DCIM/a.jpg (2 bytes) and
     * /s/DCIM/b.jpg (3 bytes) make one folder named DCIM with path /s/DCIM, count 2 and size 5,
     * whose filePath and mediaId are those of a.jpg.
     */
    private ArrayList<AppListItem> scanPictureFolders(ContentResolver resolver) {
        ArrayList<AppListItem> files = scanFiles(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, 105,
                R.drawable.ic_list_pic);
        Map<String, MediaFileItem> folders = new LinkedHashMap<>();
        for (AppListItem item : files) {
            MediaFileItem file = (MediaFileItem) item;
            File parent = new File(file.getPath()).getParentFile();
            // A bare file name has no parent; such files go together under the path "/", which is
            // also that folder's shown name.
            String folderPath = parent == null ? "/" : parent.getPath();
            MediaFileItem folder = folders.get(folderPath);
            if (folder == null) {
                // count starts at 0 and grows by one per picture below; the first picture gives
                // the folder its filePath and mediaId.
                folder = new MediaFileItem(parent == null ? folderPath : parent.getName(), 0, "picture",
                        R.drawable.ic_list_pic);
                folder.path = folderPath;
                folder.filePath = file.getPath();
                folder.mediaId = file.mediaId;
                folder.type = 105;
                folders.put(folderPath, folder);
            }
            folder.getChildren().add(file);
            folder.count++;
            folder.size += file.size;
        }
        return new ArrayList<AppListItem>(folders.values());
    }

    /**
     * Reads the id, data path, display name and size of every row of uri, in the provider's
     * default order. It makes one MediaFileItem per row, with count 1, the key from keyOf and the
     * given type and icon.
     */
    private ArrayList<AppListItem> scanFiles(ContentResolver resolver, Uri uri, String[] mimeTypes, int itemType,
            int iconRes) {
        ArrayList<AppListItem> items = new ArrayList<>();
        // The cursor reads below take columns by index, so this order (0 id, 1 path, 2 name, 3
        // size) must stay as it is.
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        String selection = null;
        // Builds "mime_type IN (?,?,...)" with one ? per type, so DOC_MIME_TYPES gives 8
        // placeholders; the types themselves go as selection arguments.
        if (mimeTypes != null) {
            StringBuilder where = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE).append(" IN (");
            for (int i = 0; i < mimeTypes.length; i++) {
                where.append(i == 0 ? "?" : ",?");
            }
            selection = where.append(')').toString();
        }
        try (Cursor cursor = resolver.query(uri, projection, selection, mimeTypes, null)) {
            // A null cursor yields an empty list; an interrupt ends the loop early and returns the
            // rows read so far.
            while (cursor != null && cursor.moveToNext() && !Thread.currentThread().isInterrupted()) {
                String path = cursor.getString(1);
                // Rows without a path are skipped, since the path becomes the item's path, its
                // filePath and its folder key.
                if (path == null) {
                    continue;
                }
                String name = cursor.getString(2);
                // When the display name is null, the last part of the path is used instead.
                MediaFileItem item = new MediaFileItem(name != null ? name : new File(path).getName(), 1,
                        keyOf(itemType), iconRes);
                item.mediaId = cursor.getLong(0);
                item.path = path;
                item.filePath = path;
                item.size = cursor.getLong(3);
                item.type = itemType;
                items.add(item);
            }
        } catch (SecurityException e) {
            Logger.warn(TAG, "no permission to read media");
        }
        return items;
    }

    /**
     * 112 and any type not listed map to "document".
     */
    private static String keyOf(int itemType) {
        switch (itemType) {
            case 105:
                return "picture";
            case 109:
                return "audio";
            case 110:
                return "video";
            default:
                return "document";
        }
    }
}
