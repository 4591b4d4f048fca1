/*
 * Keeps a copy of the media cache directory and of the media info database for each transfer
 * session under files/bak, so a resumed transfer can start from the last session's caches.
 * saveLastCacheDb and recoverLastCacheDb take the last session from BreakpointManager and do
 * nothing when it is empty. Saving copies the live files into backups named after the session.
 * Recovering copies them back, then moves each file from FileSenderManager's receive directory
 * over the restored caches. clear deletes the whole backup directory; init runs
 * recoverLastCacheDb.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.clone.connect.socket.file.FileSenderManager;

import app.log.Logger2;
import app.media.CacheDirUtils;
import app.mediacache.CacheFileNamer;
import app.resources.BackupAppManager;
import app.transfer.BreakpointManager;
import app.util3.FileUtils2;

import java.io.File;

/**
 * 断点相关辅助类
 *
 */
public class BreakTransHelper {
    private static final String TAG = "BreakTransHelper";

    private static final String BACKUP_DIR = "bak";
    private static final String MEDIA_CACHE_DB_DIR_HEAD = "mediacache_";
    private static final String MEDIA_INFO_DB_DIR_HEAD = "mediainfo_";

    /**
     * 把上次的Cache文件保存下来
     */
    public static void saveLastCacheDb() {
        Logger2.info(TAG, "saveLastCacheDb");
        // The session name keys the backups. Example: session "s1" maps to
        // <filesDir>/bak/mediacache_s1 and <filesDir>/bak/mediainfo_s1.
        String session = BreakpointManager.getInstance().getLastSession();
        if (TextUtils.isEmpty(session)) {
            return;
        }
        Context context = BackupAppManager.getInstance().getApplication();
        saveMediaCacheDb(context, session);
        saveMediaInfoDb(context, session);
    }

    /**
     * 把上次的Cache文件恢复
     */
    public static void recoverLastCacheDb() {
        Logger2.info(TAG, "recoverLastCacheDb");
        String session = BreakpointManager.getInstance().getLastSession();
        if (TextUtils.isEmpty(session)) {
            return;
        }
        Context context = BackupAppManager.getInstance().getApplication();
        recoverMediaCacheDb(context, session);
        recoverMediaInfoDb(context, session);
    }

    /**
     * 删除备份目录
     */
    public static void deleteCacheBakDir() {
        Logger2.info(TAG, "deleteCacheBakDir");
        // Removes the backups of every session at once, not only the last one.
        FileUtils2.deleteFile(getBackupDir(BackupAppManager.getInstance().getApplication()));
    }

    public static void recoverMediaInfoDb(Context context, String session) {
        String originFile = CacheDirUtils.getInfoDbPath(context);
        String toFile = getMediaInfoDbPath(context, session);
        // The arguments are in the reverse order from saveMediaInfoDb, so the backup is copied
        // over the live database.
        FileUtils2.copyFile(toFile, originFile);
    }

    public static void saveMediaInfoDb(Context context, String session) {
        String originFile = CacheDirUtils.getInfoDbPath(context);
        String toFile = getMediaInfoDbPath(context, session);
        // An existing backup is never overwritten, so the first save for a session is kept and
        // later saves for it do nothing.
        if (new File(toFile).exists()) {
            Logger2.warn(TAG, "media info db already saved");
        } else {
            FileUtils2.copyFile(originFile, toFile);
            Logger2.info(TAG, "saveMediaInfoDb success");
        }
    }

    public static void recoverMediaCacheDb(Context context, String session) {
        String originFile = CacheFileNamer.getCacheDbDir(context);
        String toFile = getMediaCacheDbPath(context, session);
        FileUtils2.copyFile(toFile, originFile);
        // After the restore, each received file replaces the cache file of the same name in the
        // cache directory.
        File file = new File(FileSenderManager.getInstance().getReceiveDir());
        File[] files = file.listFiles();
        // listFiles gives null when the receive directory is missing or is not a directory;
        // nothing is moved then.
        if (files == null) {
            return;
        }
        for (File receiveFile : files) {
            Logger2.infoParts(TAG, "replace with receive cache db ", receiveFile.getName());
            File origin = new File(originFile, receiveFile.getName());
            // The old file is deleted first so the received copy can take its name. Failures here
            // and on rename are only logged, and the loop goes on with the next file.
            if (origin.exists() && !origin.delete()) {
                Logger2.warn(TAG, "delete error");
            }
            if (!receiveFile.renameTo(origin)) {
                Logger2.warn(TAG, "rename error");
            }
        }
    }

    public static void saveMediaCacheDb(Context context, String session) {
        String originFile = CacheFileNamer.getCacheDbDir(context);
        // Files that are not media caches are pruned before copying, so the backup holds only
        // media cache files.
        deleteOtherMediaCaches(originFile);
        String toFile = getMediaCacheDbPath(context, session);
        if (new File(toFile).exists()) {
            Logger2.warn(TAG, "media cache db already saved");
        } else {
            FileUtils2.copyFile(originFile, toFile);
            Logger2.info(TAG, "saveMediaCacheDb success");
        }
    }

    public static String getMediaCacheDbPath(Context context, String session) {
        return getBackupDir(context) + File.separator + MEDIA_CACHE_DB_DIR_HEAD + session;
    }

    public static String getMediaInfoDbPath(Context context, String session) {
        return getBackupDir(context) + File.separator + MEDIA_INFO_DB_DIR_HEAD + session;
    }

    public static String getBackupDir(Context context) {
        return context.getFilesDir() + File.separator + BACKUP_DIR;
    }

    public static void deleteOtherMediaCaches(String dirPath) {
        File dir = new File(dirPath);
        File[] caches = dir.listFiles();
        if (caches == null || caches.length == 0) {
            return;
        }
        for (File cache : caches) {
            if (!isMediaCacheFile(cache.getName())) {
                if (!cache.delete()) {
                    Logger2.error(TAG, "deleteOtherMediaCacheDb error");
                }
            }
        }
    }

    public static boolean isMediaCacheFile(String fileName) {
        // split takes a regex, so the dot matches any character, and trailing empty parts are
        // dropped. Example: "X_Cache.db" gives "X", which BackupObject.isMediaModule then checks.
        // A name without the suffix is passed whole. The name "_Cache.db" alone gives an empty
        // array and false.
        String[] parts = fileName.split("_Cache.db");
        if (parts.length == 0) {
            return false;
        }
        String module = parts[0];
        return BackupObject.isMediaModule(module);
    }

    /**
     * Drops the saved caches of earlier sessions.
     */
    public static void clear() {
        deleteCacheBakDir();
    }

    /**
     * Before a break-point resume: the caches of the last session come back, with the new
     * phone's lists of what it still lacks in their place.
     */
    public static void init() {
        recoverLastCacheDb();
    }
}
