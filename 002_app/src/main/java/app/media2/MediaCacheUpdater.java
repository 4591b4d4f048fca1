package app.media2;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;

import app.log.Logger2;
import app.mediacache.CacheFileNamer;
import app.util3.FileUtils2;
import app.util3.IoUtils;

import java.io.File;
import java.util.List;

/**
 * Media file cache updater
 */
public class MediaCacheUpdater {
    /**
     * Stays null when the file is missing, empty or fails to open, so most instance methods check
     * it first and fall back to an empty or zero result.
     */
    public SQLiteDatabase database;

    public final String databasePath;

    /**
     * Starts as the empty string and is only replaced by loadRootPath, which runs inside
     * openDatabase.
     */
    public String rootPath = "";

    /**
     * Left null by the path-only constructor; computeRootPathFromFilePath reads it to choose the
     * cut depth.
     */
    public String storageKey;

    /**
     * Constructor with context and storage key
     *
     * @param context
     *     Application context
     * @param storageKey
     *     Storage identifier key
     */
    public MediaCacheUpdater(Context context, String storageKey) {
        // With session key "s", the path is filesDir + "/new/mediacache/s/" +
        // CacheFileNamer.toFileName(storageKey).
        this.databasePath = getCacheDirPath(context) + File.separator + CacheFileNamer.toFileName(storageKey);
        // Must be assigned before openDatabase, because opening can reach
        // computeRootPathFromFilePath, which reads storageKey.
        this.storageKey = storageKey;
        openDatabase();
    }

    /**
     * Delete stale cache files
     * Removes every entry next to the current session's cache directory except that directory
     *
     * @param context
     *     Application context
     */
    public static void deleteStaleCacheFiles(Context context) {
        File cacheDir = new File(getCacheDirPath(context));
        File parentDir = cacheDir.getParentFile();
        // With an empty session key the cache path ends at .../new/mediacache, so its parent would
        // be .../new and every entry there would be deleted; the early return prevents that.
        if (parentDir == null || TextUtils.isEmpty(getSessionKey(context))) {
            return;
        }

        File[] files = parentDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        // Entries are compared by bare name, so only the entry named exactly like the current
        // session survives; plain files next to it are deleted as well as folders.
        String selfKey = getSessionKey(context);
        for (File file : files) {
            if (!file.getName().equals(selfKey)) {
                FileUtils2.deleteFile(file);
            }
        }
    }

    /**
     * Returns the empty string when no session key has been stored yet.
     */
    public static String getSessionKey(Context context) {
        return context.getSharedPreferences("unfinishInfo", Context.MODE_PRIVATE)
            .getString("key_self_session", "");
    }

    public static String getCacheDirPath(Context context) {
        return context.getApplicationContext().getFilesDir() + "/new/mediacache/" + getSessionKey(context);
    }

    /**
     * List files in the current session's cache directory
     *
     * @param context
     *     Application context
     * @return Cache files, never null
     */
    public static File[] listCacheFiles(Context context) {
        // File.listFiles returns null when the folder does not exist or cannot be read; callers
        // get an empty array instead.
        File[] files = new File(getCacheDirPath(context)).listFiles();
        return files == null ? new File[0] : files;
    }

    public MediaCacheUpdater(String databasePath) {
        this.databasePath = databasePath;
        openDatabase();
    }

    /**
     * Release database resources
     */
    public void release() {
        IoUtils.closeQuietly(database);
    }

    /**
     * Batch delete file paths from database
     *
     * @param filePathList
     *     List of file paths to delete
     * @param isNormal
     *     Flag indicating if file is normal type
     */
    public void deleteFilePaths(List<String> filePathList, boolean isNormal) {
        if (database == null) {
            Logger2.error("MediaCacheUpdater", "deleteRows error, db is null");
            return;
        }
        try {
            // All deletes share one transaction: setTransactionSuccessful is reached only when
            // every row succeeded, so any exception makes endTransaction in the finally block roll
            // back the whole batch.
            database.beginTransaction();
            SQLiteStatement statement;
            // isNormal picks the table; the same compiled statement is then rebound for each path.
            if (isNormal) {
                statement = database.compileStatement("delete from normal_file where filepath = ?");
            } else {
                statement = database.compileStatement("delete from small_file where filepath = ?");
            }
            // A path with no matching row, or a duplicate already deleted, just affects zero rows;
            // a null path makes bindString throw IllegalArgumentException, which the general catch
            // logs before the rollback.
            for (String filePath : filePathList) {
                statement.bindString(1, filePath);
                statement.executeUpdateDelete();
            }
            database.setTransactionSuccessful();
        } catch (SQLException sqlException) {
            Logger2.error("MediaCacheUpdater", "deleteRows SQLException");
        } catch (Exception e) {
            Logger2.error("MediaCacheUpdater", "deleteRows Exception");
        } finally {
            try {
                database.endTransaction();
            } catch (SQLiteException sqlException) {
                Logger2.error("MediaCacheUpdater", "endTransaction error");
            }
        }
    }

    /**
     * Prefers normal_file and falls back to small_file only when the first lookup gives an empty
     * or null path; returns "" when both tables are empty.
     */
    public final String findAnyFilePath() {
        String filePath = queryFirstFilePath("normal_file");
        if (!TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        filePath = queryFirstFilePath("small_file");
        return filePath;
    }

    /**
     * The seventh query argument is orderBy, so "1" sorts by the first result column, filepath,
     * and the row returned is the lowest path in that order. This method expects an open database;
     * computeRootPathFromFilePath checks that before calling.
     */
    public final String queryFirstFilePath(String tableName) {
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, new String[]{"filepath"},
                null, null, null, null, "1");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("filepath"));
            }
            Logger2.warn("MediaCacheUpdater", "cursor is empty");
        } catch (SQLException sqlException) {
            Logger2.error("MediaCacheUpdater", "sql exception");
            return "";
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return "";
    }

    /**
     * Get root path
     *
     * @return Root path string
     */
    public String getRootPath() {
        return rootPath;
    }

    public final String queryRootPathFromExtra() {
        Logger2.info("MediaCacheUpdater", "getRootPathFormExtra");
        if (database == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            // Only the first matching row is read if the extra table holds several root_path
            // keywords.
            String sql = "select value from extra where keyword='root_path'";
            cursor = database.rawQuery(sql, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Logger2.error("MediaCacheUpdater", "getRootPathFormExtra cursor is null.");
                return "";
            }
            return cursor.getString(cursor.getColumnIndex("value"));
        } catch (SQLException sqlException) {
            Logger2.error("MediaCacheUpdater", "getRootPathFormExtra error");
            return "";
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    public final String computeRootPathFromFilePath() {
        Logger2.info("MediaCacheUpdater", "getRootPathFromFilePath");
        if (database == null) {
            return "";
        }
        String filePath = findAnyFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int rootPathPosition;
        // SD-card module keys cut at the 2nd separator and all others at the 3rd, as
        // FileUtils2.indexOfNth locates them; a position of -1 (too few separators) yields "".
        if (BackupObject.isSdCardModule(storageKey)) {
            rootPathPosition = FileUtils2.indexOfNth(filePath, File.separator, 2);
        } else {
            rootPathPosition = FileUtils2.indexOfNth(filePath, File.separator, 3);
        }
        if (rootPathPosition != -1) {
            return filePath.substring(0, rootPathPosition);
        }
        return "";
    }

    /**
     * Get total file count
     *
     * @return Total count of files in database
     */
    public long getTotalCount() {
        if (database == null) {
            return 0;
        }
        try {
            // queryNumEntries throws SQLiteException when a table is missing, and the catch turns
            // that into a total of 0 rather than a partial sum.
            return DatabaseUtils.queryNumEntries(database, "normal_file")
                + DatabaseUtils.queryNumEntries(database, "small_file");
        } catch (SQLiteException sqlException) {
            Logger2.error("MediaCacheUpdater", "getTotalNum error");
            return 0;
        }
    }

    public final void openDatabase() {
        File dbFile = new File(databasePath);
        // Only a non-empty regular file is opened; OPEN_READWRITE without the create flag never
        // makes a new database, so a missing file leaves database null.
        if (dbFile.isFile() && dbFile.length() > 0) {
            try {
                database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                // rootPath is resolved right after a successful open so getRootPath is ready
                // before any caller uses the object.
                loadRootPath();
            } catch (SQLException ex) {
                Logger2.error("MediaCacheUpdater", "open db exception happen");
            }
        } else {
            Logger2.error("MediaCacheUpdater", "init database error");
        }
    }

    public final void loadRootPath() {
        // An empty extra-table value sends the lookup to the file-path fallback, which may also
        // give "".
        rootPath = queryRootPathFromExtra();
        if (rootPath.isEmpty()) {
            rootPath = computeRootPathFromFilePath();
        }
    }

    /**
     * Same result as getTotalCount.
     */
    public long getCount() {
        return getTotalCount();
    }

    /**
     * Same effect as release; either may be used to close the database.
     */
    public void close() {
        release();
    }
}
