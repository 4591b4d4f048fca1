/*
 * Backup lists a media category's files from the media store into the module's media cache, then
 * reports progress once for each cached file; backupMedia adds a bucket scan after a successful
 * listing. Restore runs as a fixed sequence in restoreMedia: it checks the parameters, resets
 * restoredPaths, finds the receive folder and the storage root, and creates the target. It then
 * builds entries from the received files, drops unsafe names, marks the entries that differ and
 * copies them. Last, it deletes the receive folder, but only when every file in it was restored.
 * restoredPaths is the state that links restoreEntries to afterRestoreFiles, so preprocessRestore
 * must run first in each pass.
 */
package app.backup.module;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.backup.BaseBackupModule;
import app.context.BackupServiceContext;
import app.log.Logger2;
import app.media2.FileListUtils;
import app.media2.MediaCacheReader;
import app.media2.MediaFileEntry;
import app.media2.MediaFileManager;
import app.util3.FileUtils;
import app.util3.FileUtils2;
import app.util3.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Backup and restore of the files of a media module (photos, audio, videos, documents, other
 * files). Backup lists the module's files from the media store into the module's media cache,
 * which the transfer then sends; restore moves the received files from the receive folder to the
 * same place on this phone and has the media store scan them.
 */
public class BackupTask extends BaseBackupModule {
    private static final String TAG = "BackupTask";

    /** received files moved to their target by the running restore */
    public List<String> restoredPaths;

    /** the folder the restore's files were received in (the engine's backup path and account) */
    public String receivedFolder;

    /** the module name of a media data type */
    public static String getModuleName(int dataType) {
        // Codes outside the listed ones fall back to "other", including the 511 used by onBackup
        // and the 516 used by NormalFileSdBackup; for example 513 gives "audio_sd".
        switch (dataType) {
            case 503:
                return "photo";
            case 504:
                return "audio";
            case 505:
                return "video";
            case 506:
                return "doc";
            case 512:
                return "photo_sd";
            case 513:
                return "audio_sd";
            case 514:
                return "video_sd";
            case 515:
                return "doc_sd";
            default:
                return "other";
        }
    }

    private String moduleOf(int dataType) {
        // The module's own name takes precedence when it is not empty; the name derived from the
        // type is used only when none is set. For example, with no name set and type 505, the
        // cache used is "video".
        return TextUtils.isEmpty(getModuleName()) ? getModuleName(dataType) : getModuleName();
    }

    /**
     * Lists the module's files into its media cache, unless the data selection has already listed
     * there the files chosen, which then stand; reports each file of the cache as message 0.
     *
     * @return 1 when files were listed, 2 when there were none
     */
    public int backupFiles(BackupRequest request) {
        Context context = request.context;
        String module = moduleOf(request.dataType);
        // A type without its own content URI falls back to the whole external files table,
        // narrowed only by the selection built for the type.
        Uri uri = MediaFileManager.getContentUriByCategory(request.dataType);
        if (uri == null) {
            uri = MediaStore.Files.getContentUri("external");
        }
        String selection = MediaFileManager.createSelectionByCategory(request.dataType, context);
        List<String> paths = new ArrayList<>();
        // Only the _data column is read, sorted by path; rows whose path is null or is no longer a
        // regular file are skipped, so stale media-store rows never reach the list.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, selection, null,
            "_data")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // A failing query is only logged and then treated like an empty result, which leads to
            // the return of 2 below.
            Logger2.error(TAG, "media query failed: " + e.getMessage());
        }
        // With nothing found, the cache is never opened, so whatever an earlier listing left in it
        // stays unchanged.
        if (paths.isEmpty()) {
            return 2;
        }
        MediaCacheReader cache = new MediaCacheReader(context, module, true);
        int count;
        try {
            // A non-empty cache means the selection screen already listed the files the user
            // picked; adding the full query result on top would send unchosen files, so the cache
            // is filled only when empty.
            if (cache.getCount() == 0) {
                cache.addFiles(paths);
            }
            // Location 3 takes the SD card root and any other value takes internal storage (2); a
            // null root leaves root_path unset.
            String root = StorageUtils.getStoragePath(context, request.location == 3 ? 3 : 2);
            if (root != null) {
                cache.putValue("root_path", root);
            }
            // The commit comes before the count is read so the count includes what was just added;
            // close runs in finally even when adding or committing throws.
            cache.commit();
            count = (int) cache.getCount();
        } finally {
            cache.close();
        }
        // One message per cached file, numbered from 1: with 3 files the callback sees (1,3),
        // (2,3), (3,3). The count comes from the cache and not from the query, so a preselected
        // cache of 2 files out of 10 found reports 2.
        for (int i = 0; i < count; i++) {
            sendMsg(MSG_BACKUP_SUCCESS, i + 1, count, request.callback, request.owner);
        }
        if (backupFileModuleInfo != null) {
            backupFileModuleInfo.setRecordTotal(count);
        }
        return 1;
    }

    /** Lists the files as {@link #backupFiles} does and keeps when and where each was taken. */
    public int backupMedia(BackupRequest request) {
        // The bucket scan runs only after a successful listing; when no files were found (2),
        // nothing is scanned.
        int result = backupFiles(request);
        if (result == 1) {
            MediaFileManager.scanBucketsByType(request.context, moduleOf(request.dataType), request.dataType,
                request.location == 3);
        }
        return result;
    }

    public boolean checkRestoreParams(TaskParams params) {
        // A missing context or an empty tag makes restoreMedia return 4 at once.
        return params != null && params.getContext() != null && !TextUtils.isEmpty(params.getTag());
    }

    /** Starts a restore with no file restored yet. */
    public void preprocessRestore(Context context, String taskFolder, String tag) {
        // A fresh list per pass, so afterRestoreFiles judges only the files this pass handled.
        restoredPaths = new ArrayList<>();
    }

    /**
     * The folder the files of a module are received in: [received folder | files/clone]/[task
     * folder/]module.
     */
    public String getRestorePath(String tag, String taskFolder) {
        // Without the service context there is no folder, and restoreMedia stops with 4.
        Context context = BackupServiceContext.getContext();
        if (context == null) {
            return null;
        }
        // Example: with receivedFolder null, task folder "v1" and tag "doc", the result is <files
        // dir>/clone/v1/doc; an empty task folder drops the middle level.
        File root = receivedFolder != null ? new File(receivedFolder) : new File(context.getFilesDir(), "clone");
        if (!TextUtils.isEmpty(taskFolder)) {
            root = new File(root, taskFolder);
        }
        return new File(root, tag).getPath();
    }

    /** The storage root files are restored to: 2 the internal storage, 3 the SD card. */
    public String resolveTargetPath(Context context, int location, String backupPath) {
        // Any location other than 3, including 0 or an unknown value, resolves to internal
        // storage.
        return StorageUtils.getStoragePath(context, location == 3 ? 3 : 2);
    }

    public void beforeRestoreFiles(TaskParams params, String backupPath, String targetPath) {
        File target = new File(targetPath);
        // A failure to create the target is only logged, and the restore goes on.
        if (!target.exists() && !target.mkdirs()) {
            Logger2.error(TAG, "cannot create restore target");
        }
    }

    /** Drops entries whose name could lead out of the target folder. */
    public void checkEntries(List<MediaFileEntry> entries) {
        // Removal goes through the iterator so the list can change while it is walked. An entry is
        // dropped when its name is empty, is exactly "..", or its target path contains "/../"; for
        // example "a/../../x" is dropped.
        Iterator<MediaFileEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            MediaFileEntry entry = iterator.next();
            String target = entry.getFullPath();
            if (TextUtils.isEmpty(entry.getFileName()) || target.contains("/../") || entry.getFileName().equals("..")) {
                iterator.remove();
            }
        }
    }

    /** Marks for restore the entries whose target is not already there with the same size. */
    public void handleEntries(List<MediaFileEntry> entries) {
        // The entry id is the received file's path. An entry stays unselected only when the target
        // is a regular file of exactly the source's length. For example, a 2048-byte received
        // photo over a 2048-byte file is not copied, but over a 1000-byte file it is copied again.
        for (MediaFileEntry entry : entries) {
            File target = new File(entry.getFullPath());
            File source = new File(entry.getId());
            entry.setSelected(!(target.isFile() && target.length() == source.length()));
        }
    }

    /**
     * Copies the marked entries to their targets, reports each as message 3 and has the media
     * store scan them. The received files stay until the module is restored whole: a module
     * restored while its files arrive counts those of its earlier passes again (already there).
     *
     * @return the running number of restored files
     */
    public int restoreEntries(TaskParams params, List<MediaFileEntry> entries, int restoredCount, String backupPath) {
        // Counting continues from the caller's number, so several calls yield one running
        // sequence.
        int count = restoredCount;
        List<String> scanned = new ArrayList<>();
        for (MediaFileEntry entry : entries) {
            // On abort the loop stops, but the files restored so far are still passed to the scan
            // below.
            if (isAbort()) {
                break;
            }
            File source = new File(entry.getId());
            File target = new File(entry.getFullPath());
            // Unselected entries skip the copy yet still count as restored, and are recorded and
            // scanned. A failed copy sends a failure with the current count and is left out of
            // restoredPaths, so its received file keeps the receive folder in place.
            if (entry.isSelected() && !FileUtils.copyFile(source, target)) {
                sendMsg(MSG_RESTORE_FAIL, count, 0, params.getCallback(), params.getExtra());
                continue;
            }
            if (restoredPaths != null) {
                // afterRestoreFiles compares the receive folder against these received-file paths.
                restoredPaths.add(source.getPath());
            }
            scanned.add(target.getPath());
            count++;
            sendMsg(MSG_RESTORE_SUCCESS, count, 0, params.getCallback(), params.getExtra());
        }
        if (!scanned.isEmpty()) {
            // All targets go to the media scanner in one request, and only when something was
            // restored.
            MediaScannerConnection.scanFile(params.getContext(), scanned.toArray(new String[0]), null, null);
        }
        return count;
    }

    /**
     * Removes the receive folder once each file in it is restored, unless files arrived while it
     * restored or still arrive (".hwtmp"): the module restores again once they are in.
     */
    public void afterRestoreFiles(String backupPath, Context context, String tag) {
        // Any received file that is missing from restoredPaths keeps the whole folder: one that
        // failed to copy, one dropped by checkEntries, or one that arrived later.
        if (!hasUnrestored(new File(backupPath))) {
            FileUtils2.delete(new File(backupPath));
        }
        if (backupFileModuleInfo != null && restoredPaths != null) {
            // The total counts every recorded file, including those already present with the same
            // size.
            backupFileModuleInfo.setRecordTotal(restoredPaths.size());
        }
    }

    private boolean hasUnrestored(File folder) {
        File[] files = folder.listFiles();
        // listFiles returns null for a missing or unreadable folder, which is treated as empty, so
        // a folder that is gone counts as fully restored.
        for (File file : files == null ? new File[0] : files) {
            // Subfolders are searched recursively. A file counts as unrestored when restoredPaths
            // is null or lacks the path FileUtils2.getFilePath gives for it; the lookup succeeds
            // only when that form equals the source.getPath() recorded by restoreEntries.
            if (file.isDirectory() ? hasUnrestored(file)
                    : restoredPaths == null || !restoredPaths.contains(FileUtils2.getFilePath(file))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restores the received files of the module in one pass.
     *
     * @return 4 when done
     */
    public int restoreMedia(TaskParams params) {
        // Every exit returns 4, so the result does not tell success from an early stop; progress
        // and failures travel only through the messages.
        if (!checkRestoreParams(params)) {
            return 4;
        }
        // This must come first: it resets restoredPaths, which restoreEntries fills and
        // afterRestoreFiles reads.
        preprocessRestore(params.getContext(), params.getFileName(), params.getTag());
        String backupPath = getRestorePath(params.getTag(), params.getFileName());
        if (TextUtils.isEmpty(backupPath)) {
            return 4;
        }
        String targetPath = resolveTargetPath(params.getContext(), params.getType(), backupPath);
        if (TextUtils.isEmpty(targetPath)) {
            return 4;
        }
        beforeRestoreFiles(params, backupPath, targetPath);
        // Entries pair each received file under backupPath with its place under targetPath. Unsafe
        // names must be dropped before entries are marked and copied, so the order of the next
        // three calls matters.
        List<MediaFileEntry> entries = FileListUtils.buildEntries(FileListUtils.collect(new File(backupPath)),
            backupPath, targetPath);
        checkEntries(entries);
        handleEntries(entries);
        // The pass starts counting at 0 and does not use the returned count.
        restoreEntries(params, entries, 0, backupPath);
        afterRestoreFiles(backupPath, params.getContext(), params.getTag());
        return 4;
    }

    @Override
    public int onBackup(Context context, app.store.BackupSession session, Handler.Callback callback, Object owner,
        String module) {
        // The module name is set before the request is built, so moduleOf uses it; type 511 maps
        // to no named module, and location 2 selects internal storage.
        setModuleName(module);
        BackupRequest request = new BackupRequest(context, session, callback, owner, module);
        request.setTypeAndLocation(511, 2);
        return backupFiles(request);
    }
}
