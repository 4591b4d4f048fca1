package app.backup.module;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;

import app.log.ConfigHelper;
import app.context.BackupServiceContext;
import app.media2.FileListUtils;
import app.media2.MediaCacheUpdater;
import app.media2.MediaFileEntry;
import app.util3.FileUtils;
import app.util3.FileUtils2;
import app.util3.RestoreLabelManager;
import app.log.Logger2;
import app.mediacache.CacheFileNamer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Media backup/restore base implementation.
 * Subclasses: DocumentSdBackup/PhotoBackup/PhotoSdBackup/RecordingsBackup
 */
public class MediaBackup extends BackupTask {

    /**
     * Restore media files, first from the inner directory, then from the external restore directory.
     *
     * @param params parameters for restore
     * @return result code
     */
    @Override
    public int restoreMedia(TaskParams params) {
        Logger2.infoJoined("BackupMediaImp", "restoreMediaFiles begin ", params.getTag());
        // Every exit returns 4, whether a check fails early or the restore completes.
        if (!checkRestoreParams(params)) {
            return 4;
        }
        // The module's received folder is passed as the task folder and the tag as the module name.
        // The cache is moved before any batch is restored, so per-batch cache deletion works on the
        // moved file.
        preprocessRestore(params.getContext(), params.getFileName(), params.getTag());
        moveMediaCache(params.getContext(), getRestorePath(params.getTag(), params.getFileName()), params.getTag());

        String backupPath = getRestorePath(params.getTag(), params.getFileName());
        if (TextUtils.isEmpty(backupPath)) {
            return 4;
        }

        Context context = params.getContext();

        // Resolve target path
        String thumbPath = resolveTargetPath(context, params.getType(), backupPath);
        if (TextUtils.isEmpty(thumbPath)) {
            return 4;
        }

        beforeRestoreFiles(params, backupPath, thumbPath);

        restoreInnerAndExternal(params, backupPath, thumbPath);

        afterRestoreFiles(backupPath, context, params.getTag());
        Logger2.info("BackupMediaImp", "restoreMediaFiles end");
        return 4;
    }

    /**
     * Inner files are restored first, then the external restore directory. Both passes share one
     * counter, so the total spans both.
     */
    public final void restoreInnerAndExternal(TaskParams params, String backupPath, String thumbPath) {
        AtomicInteger allRestoreNum = new AtomicInteger(0);
        Logger2.info("BackupMediaImp", "restore inner single file");
        scanAndRestore(params, backupPath, thumbPath, allRestoreNum);

        Logger2.info("BackupMediaImp", "restore external single file");
        String distributedNsDirPath = getRestoreDirPath(params.getTag());
        scanAndRestore(params, distributedNsDirPath, thumbPath, allRestoreNum);
    }

    public final void scanAndRestore(TaskParams params, String scanPath, String thumbPath, AtomicInteger allRestoreNum) {
        // The callback runs per batch of names found under scanPath. That same path is the prefix
        // used to build entries and to trim cached paths.
        FileBatchHandler handler = new FileBatchHandler(scanPath, (fileSet) -> {
            processRestoreSingleFile(params, scanPath, thumbPath, allRestoreNum, fileSet);
        });
        handler.start();
    }

    public final void processRestoreSingleFile(
            TaskParams params,
            String backupPath,
            String thumbPath,
            AtomicInteger allRestoreNum,
            Set<String> fileSet) {
        Logger2.info("BackupMediaImp", "processRestoreSingleFile fileSet size " + fileSet.size());
        Context context = params.getContext();
        String tag = params.getTag();

        // Build file entries.
        List<MediaFileEntry> fileList = FileListUtils.buildEntries(fileSet, backupPath, thumbPath);
        checkEntries(fileList);

        handleEntries(fileList);

        // Keep the running count of restored files.
        allRestoreNum.set(restoreEntries(params, fileList, allRestoreNum.get(), backupPath));
        // After each batch, recorded restored paths are removed from the media cache.
        deleteRestoredCache(context, tag, backupPath);
    }

    /**
     * Delete restored files from media cache.
     *
     * @param context    context
     * @param tag        Tag name of restore flow
     * @param backupPath prefix removed from each restored path
     */
    public void deleteRestoredCache(Context context, String tag, String backupPath) {
        // Nothing is recorded yet, so no cache updater is created.
        if (this.restoredPaths == null || this.restoredPaths.isEmpty()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        List<String> allCopyInternalPath = new ArrayList<>();
        MediaCacheUpdater mediaCacheManager = new MediaCacheUpdater(context, tag);
        for (String fullCopyInternalPath : this.restoredPaths) {
            // Paths outside backupPath are skipped, because trimming the prefix would produce a
            // wrong relative path.
            if (!fullCopyInternalPath.startsWith(backupPath)) {
                Logger2.error("BackupMediaImp", "invalid path");
                continue;
            }
            // Example: backupPath "/r/a" and path "/r/a/x.jpg" give "/x.jpg", appended to the
            // cache root path.
            String copyInternalPath = fullCopyInternalPath.substring(backupPath.length());
            allCopyInternalPath.add(mediaCacheManager.getRootPath() + copyInternalPath);
        }
        mediaCacheManager.deleteFilePaths(allCopyInternalPath, true);
        mediaCacheManager.release();
        Logger2.infoJoined(
                "BackupMediaImp",
                "deleteSuccessFileFromMediaCache, size ", this.restoredPaths.size(),
                ", cost time ", (System.currentTimeMillis() - startTime));
    }

    /**
     * Moves the media cache file of a media module from the restore task folder into the media cache directory.
     *
     * @param context       context
     * @param taskPath      restore task folder
     * @param restoredPath  module name of the restore flow
     */
    public final void moveMediaCache(Context context, String taskPath, String restoredPath) {
        // Only media modules have a cache file to move.
        if (!BackupObject.isMediaModule(restoredPath)) {
            return;
        }

        File restoredCacheFile = new File(taskPath, CacheFileNamer.getCacheName(restoredPath));
        if (!restoredCacheFile.exists()) {
            Logger2.error("BackupMediaImp", "media cache not exist");
            return;
        }

        // Target file in the cache directory
        File cacheDir =
                new File(
                        MediaCacheUpdater.getCacheDirPath(context),
                        CacheFileNamer.getCacheName(restoredPath));
        // An existing target is removed first. If that fails, the move is abandoned and the cache
        // stays in the task folder.
        if (cacheDir.exists() && !cacheDir.delete()) {
            Logger2.error("BackupMediaImp", "delete media cache error");
            return;
        }
        MediaCacheUpdater.deleteStaleCacheFiles(context);
        if (!FileUtils.ensureParentDirs(cacheDir)) {
            Logger2.error("BackupMediaImp", "mkdir error");
            return;
        }

        // Move cache file to cache directory
        if (!restoredCacheFile.renameTo(cacheDir)) {
            Logger2.error("BackupMediaImp", "rename media cache error");
            FileUtils2.deleteFile(restoredCacheFile);
        }
        RestoreLabelManager.setLabel2(context, cacheDir.getPath(), "S2");
    }

    /**
     * Result is storage path, restore directory name and tag joined by the file separator.
     */
    public final String getRestoreDirPath(String tag) {
        return ConfigHelper.getStoragePath(BackupServiceContext.getContext())
                + File.separator
                + BackupObject.getRestoreDirName()
                + File.separator
                + tag;
    }
}
