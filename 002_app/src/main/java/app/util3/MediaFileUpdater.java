/*
 * Buffers media attributes per file path in an insertion-ordered map and writes them to an SQLite
 * table, one row per path, tagged with the module name. The constructor opens or creates the
 * database. putInfo and updateFiles add pending rows, flush writes them in one transaction, and
 * finish or close releases the database, while update deletes the module's rows and then closes.
 * If the database cannot be opened, the object still accepts rows, but every flush drops them. The
 * methods that change state are synchronized on the instance.
 */
package app.util3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.log.Logger2;
import app.media.CacheDirUtils;
import app.media2.MediaCacheReader;
import app.mediacache.MediaItemInfo;

/**
 * Writes the media information database (see CacheDirUtils.getInfoDbPath): for each file of a
 * module, when it was modified and taken, where, and its restore label, so the new phone can
 * give restored files their original attributes. Rows are kept in memory and written on flush.
 */
public class MediaFileUpdater {
    private static final String TAG = "MediaFileUpdater";

    private static final String TABLE = "media_info";

    private static final String[] CACHE_TABLES = {"normal_file", "small_file"};

    private final String moduleName;

    /**
     * Keyed by path, so a second putInfo for a file replaces the first; LinkedHashMap keeps the
     * order in which files were first added for the write.
     */
    private final Map<String, ContentValues> pending = new LinkedHashMap<>();

    /**
     * Null when opening failed, or after close or update; hasRow, flush, close and update check
     * for this.
     */
    private SQLiteDatabase database;

    public MediaFileUpdater(Context context, String moduleName) {
        this.moduleName = moduleName;
        File dbFile = new File(CacheDirUtils.getInfoDbPath(context));
        // A missing folder leaves database null; the instance stays usable but writes nothing.
        if (!FileUtils.ensureParentDirs(dbFile)) {
            Logger2.error(TAG, "no folder for the info database");
            return;
        }
        try {
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            // The path primary key is what lets flush replace a file's existing row; IF NOT EXISTS
            // keeps the rows of earlier runs.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (path TEXT PRIMARY KEY, module TEXT, "
                + "modified INTEGER, taken INTEGER, latitude REAL, longitude REAL, label TEXT)");
        } catch (SQLiteException e) {
            Logger2.error(TAG, "open info database failed");
            database = null;
        }
    }

    /**
     * Keeps the attributes of one file until the next flush.
     *
     * @param path the file
     * @param info its attributes
     */
    public synchronized void putInfo(String path, MediaItemInfo info) {
        // A new ContentValues is made per call, so later changes to info do not reach the pending
        // row.
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("module", moduleName);
        values.put("modified", info.getModifiedTime());
        values.put("taken", info.getTakenTime());
        values.put("latitude", info.getLatitude());
        values.put("longitude", info.getLongitude());
        values.put("label", info.getLabel());
        pending.put(path, values);
    }

    public void putMediaInfo(String path, MediaItemInfo info) {
        putInfo(path, info);
    }

    /**
     * Records the files that exist with their modified time, for files that have no row yet.
     *
     * @param paths the files
     */
    public synchronized void updateFiles(List<String> paths) {
        for (String path : paths) {
            File file = new File(path);
            // Three cases are skipped: a path that is not a regular file (missing or a folder),
            // one already pending, and one already in the database, so this method never
            // overwrites existing attributes.
            if (!file.isFile() || pending.containsKey(path) || hasRow(path)) {
                continue;
            }
            MediaItemInfo info = new MediaItemInfo();
            // Only the modified time comes from disk; the other columns take whatever a fresh
            // MediaItemInfo holds.
            info.setModifiedTime(file.lastModified());
            putInfo(path, info);
        }
        // The flush runs even when nothing was added, and it also writes rows that earlier putInfo
        // calls left pending.
        flush();
    }

    /**
     * Records the WeChat files that the module's cache lists (see MediaCacheReader).
     *
     * @param context any context
     */
    public void updateWeChatRecords(Context context) {
        MediaCacheReader reader = new MediaCacheReader(context, moduleName, false);
        try {
            // All paths the reader reports, from 0 up to its total count, are passed in one list.
            updateFiles(reader.getPaths(0, reader.getTotalCount()));
        } finally {
            // The reader is closed even when updateFiles throws.
            reader.close();
        }
    }

    /**
     * Not synchronized itself; it is only called from updateFiles, which already holds the lock.
     */
    private boolean hasRow(String path) {
        if (database == null) {
            return false;
        }
        try (Cursor cursor = database.query(TABLE, new String[]{"path"}, "path = ?", new String[]{path}, null, null, null)) {
            // moveToFirst is true when the query found a row; the cursor closes with the try.
            return cursor.moveToFirst();
        }
    }

    /**
     * Writes the kept rows in one transaction, replacing rows of the same file.
     */
    public synchronized void flush() {
        if (database == null || pending.isEmpty()) {
            // Without a database the pending rows are discarded, not held for later.
            pending.clear();
            return;
        }
        database.beginTransaction();
        try {
            for (ContentValues values : pending.values()) {
                // CONFLICT_REPLACE removes any row with the same path before inserting, so the
                // table keeps one row per file.
                database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this mark, endTransaction rolls back every row of this flush, which is what
            // happens after an SQLiteException.
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger2.error(TAG, "write info database failed");
        } finally {
            database.endTransaction();
            // pending is cleared whether the write succeeded or not, so the rows of a failed flush
            // are not retried.
            pending.clear();
        }
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            // Setting the field to null turns later flushes into discards and makes a second close
            // do nothing.
            database = null;
        }
    }

    public void finish() {
        // The order matters: closing first would set database to null, and flush would then drop
        // the rows.
        flush();
        close();
    }

    /**
     * The files a received media cache database lists, large and small.
     *
     * @param dbPath the cache database
     * @return the file paths, empty when the database cannot be read
     */
    public static List<String> loadFileList(String dbPath) {
        List<String> paths = new ArrayList<>();
        if (!new File(dbPath).isFile()) {
            return paths;
        }
        // Opened read-only; the database closes with the try.
        try (SQLiteDatabase cache = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)) {
            for (String table : CACHE_TABLES) {
                // Each table is read in its own try, so a missing table only skips that table's
                // paths.
                try (Cursor cursor = cache.query(table, new String[]{"filepath"}, null, null, null, null, null)) {
                    while (cursor.moveToNext()) {
                        // Paths come out table by table, normal_file before small_file; a path
                        // found in both tables appears twice.
                        paths.add(cursor.getString(0));
                    }
                } catch (SQLiteException e) {
                    Logger2.warn(TAG, "no table ", table);
                }
            }
        } catch (SQLiteException e) {
            Logger2.error(TAG, "read cache list failed");
        }
        return paths;
    }

    /**
     * Starts the module's info over: its rows are deleted (and kept rows dropped) so the next
     * update writes them afresh; the database is closed afterwards.
     *
     * @return the number of rows deleted
     */
    public synchronized int update() {
        pending.clear();
        int deleted = 0;
        if (database != null) {
            try {
                deleted = database.delete(TABLE, "module = ?", new String[]{moduleName});
                Logger2.info(TAG, "cleared media info of ", moduleName, ": ", deleted);
            } catch (SQLiteException e) {
                Logger2.error(TAG, "clear media info failed");
            }
        }
        // After this the updater has no database, so rows put later are dropped on flush.
        close();
        return deleted;
    }
}
