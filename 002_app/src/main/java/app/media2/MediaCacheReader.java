/*
 * Each instance opens one SQLite file per module in the session's cache folder. addItem and
 * addFiles only buffer rows in memory, sorted by size into a small list and a normal list, and
 * commit swaps the buffered rows into the tables in one transaction. putValue, the exclude
 * methods, the counts, the sizes and the paged queries all work on committed rows only. After a
 * failed open or after close, database is null and every method does nothing or returns zero or
 * empty.
 */
package app.media2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.huawei.android.backup.service.logic.BackupObject;

import app.backup.tasks.RecordEntry;
import app.clone2.DataCache;
import app.log.Logger2;
import app.mediacache.CacheFileNamer;
import app.model.MediaItem;
import app.model.ModuleNode;
import app.util3.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The media cache database of one module: the files the module sends, split into large files
 * (table normal_file, sent one by one) and small files (table small_file, packed into tars), and
 * key/value facts about the module (table extra, e.g. root_path). Query helpers fill it, the
 * transfer reads it page by page, and {@link MediaCacheUpdater} removes what a restore consumed.
 */
public class MediaCacheReader {
    private static final String TAG = "MediaCacheReader";

    /** files below this size are small files when small files are split off */
    private static final long MEDIA_THRESHOLD = 1024L * 1024L;

    /** the small-file limit used when the new phone has no media flag */
    private static final long DEFAULT_THRESHOLD = 256L * 1024L;

    /**
     * filepath is the primary key, so a path appears at most once in each table; the label column
     * is declared but nothing here writes it.
     */
    private static final String COLUMNS = "(filepath TEXT PRIMARY KEY, size INTEGER, group_id TEXT, "
        + "taken_time INTEGER, duration INTEGER, label TEXT)";

    /**
     * Paths relative to the shared storage root that prepareWeChatRecords collects.
     */
    private static final String[] WECHAT_RECORD_DIRS = {
        "/tencent/MicroMsg/WeiXin", "/Android/data/com.tencent.mm/MicroMsg/Download"
    };

    private final String moduleName;

    /**
     * This is the final decision, after the module and the data-cache checks of the constructor.
     */
    private final boolean splitSmallFiles;

    /**
     * Null when the open failed or after close; every database method checks it first.
     */
    private SQLiteDatabase database;

    /**
     * Rows wait here until commit; rows that are never committed are lost with the object.
     */
    private final List<ContentValues> pendingSmall = new ArrayList<>();

    private final List<ContentValues> pendingNormal = new ArrayList<>();

    /**
     * Opens (creating if needed) the module's cache in the current session's cache folder. With
     * splitSmallFiles, the files under the media threshold of a module that packs small files into
     * tars (BackupObject.isSupportSmallFileModule) are kept apart as small files, while both phones
     * take such tars (DataCache.isDataTransferEnabled); otherwise every file is sent one by one.
     */
    public MediaCacheReader(Context context, String moduleName, boolean splitSmallFiles) {
        this.moduleName = moduleName;
        // Splitting needs all three conditions, so a caller's true is cancelled by either check.
        this.splitSmallFiles = splitSmallFiles && BackupObject.isSupportSmallFileModule(moduleName)
            && DataCache.getInstance().isDataTransferEnabled();
        File file = new File(CacheFileNamer.getCacheDir(context), CacheFileNamer.toFileName(moduleName));
        File parent = file.getParentFile();
        // If the folder cannot be made, database stays null and the object behaves as an empty
        // cache.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger2.error(TAG, "cannot create cache folder");
            return;
        }
        try {
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            // IF NOT EXISTS keeps the rows of an earlier session when the same file is opened
            // again.
            database.execSQL("CREATE TABLE IF NOT EXISTS normal_file " + COLUMNS);
            database.execSQL("CREATE TABLE IF NOT EXISTS small_file " + COLUMNS);
            database.execSQL("CREATE TABLE IF NOT EXISTS extra (keyword TEXT PRIMARY KEY, value TEXT)");
        } catch (SQLException e) {
            Logger2.error(TAG, "open cache failed: " + e.getMessage());
            database = null;
        }
    }

    /** Removes every media cache of the current session. */
    public static void deleteCache(Context context) {
        FileUtils2.delete(new File(CacheFileNamer.getCacheDir(context)));
    }

    public long getMediaThreshold() {
        return MEDIA_THRESHOLD;
    }

    public long getDefaultThreshold() {
        return DEFAULT_THRESHOLD;
    }

    /** Records a media file found by a query helper; kept until {@link #commit()}. */
    public synchronized void addItem(MediaItem item) {
        // A null item or a null path is ignored.
        if (item == null || item.getFilePath() == null) {
            return;
        }
        ContentValues values = row(item.getFilePath(), item.getSize());
        values.put("group_id", item.getGroupId());
        values.put("taken_time", item.getTakenTime());
        values.put("duration", item.getDuration());
        add(values);
    }

    /** Records files by path; missing files are left out. */
    public synchronized void addFiles(List<?> paths) {
        for (Object path : paths) {
            if (path == null) {
                continue;
            }
            File file = new File(path.toString());
            // Paths that are missing or that name folders are left out.
            if (file.isFile()) {
                ContentValues values = row(file.getPath(), file.length());
                // The group is the parent folder path, so excludeBucket with that folder path
                // drops these rows.
                values.put("group_id", file.getParent());
                add(values);
            }
        }
    }

    private static ContentValues row(String path, long size) {
        ContentValues values = new ContentValues();
        values.put("filepath", path);
        values.put("size", size);
        return values;
    }

    private void add(ContentValues values) {
        // row always sets size, so the unboxing cannot meet a null; the test is strict, so a 500
        // KB file goes to small_file when splitting, while a file of exactly 1048576 bytes goes to
        // normal_file.
        long size = values.getAsLong("size");
        if (splitSmallFiles && size < MEDIA_THRESHOLD) {
            pendingSmall.add(values);
        } else {
            pendingNormal.add(values);
        }
    }

    public synchronized void putValue(String key, String value) {
        if (database == null) {
            return;
        }
        // keyword is the primary key, so there is one value per key. With no files recorded,
        // root_path set to /a and then to /b keeps /b; with files recorded, the second call is
        // ignored and /a stays.
        ContentValues values = new ContentValues();
        values.put("keyword", key);
        values.put("value", value);
        // A list that names files keeps its facts: on the new phone, the count of its own photos
        // opens the list of what the old phone still sends, whose root is the old phone's.
        database.insertWithOnConflict("extra", null, values,
            getCount() > 0 ? SQLiteDatabase.CONFLICT_IGNORE : SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replaces the recorded files with those added since the cache was opened, in one transaction.
     * With none added (a query that only counts), the recorded files stay.
     */
    public synchronized void commit() {
        // Because && binds tighter than ||, this returns when there is no database or when both
        // buffers are empty.
        if (database == null || pendingNormal.isEmpty() && pendingSmall.isEmpty()) {
            return;
        }
        // The transaction makes the delete and the inserts one step, so if it is not marked
        // successful the old list stays.
        database.beginTransaction();
        try {
            // A commit replaces the tables rather than adding to them.
            database.delete("normal_file", null, null);
            database.delete("small_file", null, null);
            for (ContentValues values : pendingNormal) {
                // Duplicate paths among the buffered rows collapse to the last one added.
                database.insertWithOnConflict("normal_file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            for (ContentValues values : pendingSmall) {
                database.insertWithOnConflict("small_file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // The buffers are cleared, so a second commit with nothing new keeps the rows that were
        // just written.
        pendingNormal.clear();
        pendingSmall.clear();
    }

    /** Commits the added files and marks the list complete for the uploader. */
    public synchronized void startUpload() {
        // Committing first means the files are already recorded when the flag is written, so an
        // upload_ready row that exists already is kept, not replaced.
        commit();
        putValue("upload_ready", "true");
    }

    /** Records the WeChat voice and file folders of the shared storage. */
    public synchronized void prepareWeChatRecords(Context context) {
        String root = Environment.getExternalStorageDirectory().getPath();
        List<String> paths = new ArrayList<>();
        for (String dir : WECHAT_RECORD_DIRS) {
            paths.addAll(FileListUtils.collect(new File(root + dir)));
        }
        // The order matters: putValue runs before commit and sees only rows committed earlier, so
        // in a fresh cache root_path is replaced; when no files are found, commit keeps the old
        // rows.
        addFiles(paths);
        putValue("root_path", root);
        commit();
    }

    /** Drops every file of a group (album, folder or document kind). */
    public synchronized void excludeBucket(String groupId) {
        if (database == null || groupId == null) {
            return;
        }
        // Only committed rows are dropped; rows still buffered for the group are written by the
        // next commit.
        String[] args = {groupId};
        database.delete("normal_file", "group_id = ?", args);
        database.delete("small_file", "group_id = ?", args);
    }

    /**
     * Keeps, in each group (album, folder or document kind) the given paths belong to, only the
     * given paths; the other files of those groups are dropped.
     */
    public synchronized void excludeFiles(Set<String> keptPaths) {
        if (database == null || keptPaths == null || keptPaths.isEmpty()) {
            return;
        }
        // The first pass gathers the groups of the kept paths from both tables, and the second
        // pass deletes the rest. With 1.jpg kept in group A, which also holds 2.jpg and 3.jpg,
        // those two are dropped and other groups stay; a kept path that is not recorded adds no
        // group.
        Set<String> groups = new HashSet<>();
        for (String table : new String[] {"normal_file", "small_file"}) {
            for (String path : keptPaths) {
                try (Cursor cursor = database.query(table, new String[] {"group_id"}, "filepath = ?",
                    new String[] {path}, null, null, null)) {
                    // Rows with a null group_id add no group.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        groups.add(cursor.getString(0));
                    }
                }
            }
        }
        for (String table : new String[] {"normal_file", "small_file"}) {
            for (String group : groups) {
                try (Cursor cursor = database.query(table, new String[] {"filepath"}, "group_id = ?",
                    new String[] {group}, null, null, null)) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (!keptPaths.contains(path)) {
                            database.delete(table, "filepath = ?", new String[] {path});
                        }
                    }
                }
            }
        }
    }

    public synchronized long getCount(String table) {
        if (database == null) {
            return 0;
        }
        // This counts committed rows only; buffered rows are not included.
        return DatabaseUtils.queryNumEntries(database, table);
    }

    public long getCount() {
        return getCount("normal_file") + getCount("small_file");
    }

    public long getTotalCount() {
        return getCount();
    }

    public long getFileCount() {
        return getCount();
    }

    /** Every file the module sends, large and small: the count the uploader waits for. */
    public long getLargeFileCount() {
        return getCount();
    }

    public long getSmallFileCount() {
        return getCount("small_file");
    }

    /** Bytes of the files of a table. */
    public synchronized long getSize(String table) {
        if (database == null) {
            return 0;
        }
        // IFNULL turns the null sum of an empty table into 0. The table name is put into the SQL
        // as text, so it must be normal_file or small_file.
        return DatabaseUtils.longForQuery(database, "SELECT IFNULL(SUM(size), 0) FROM " + table, null);
    }

    public long getTotalSize() {
        return getSize("normal_file") + getSize("small_file");
    }

    /** A page of a table's files, in the order they were recorded. */
    public synchronized List<RecordEntry> query(int offset, long limit, String table) {
        List<RecordEntry> result = new ArrayList<>();
        if (database == null) {
            return result;
        }
        // rowid order is the order in which commit inserted the rows, so with offset 200 and limit
        // 100 the page holds rows 201 to 300. Deleting rows between pages shifts the later pages.
        try (Cursor cursor = database.rawQuery("SELECT filepath, size FROM " + table
            + " ORDER BY rowid LIMIT ? OFFSET ?", new String[] {String.valueOf(limit), String.valueOf(offset)})) {
            while (cursor.moveToNext()) {
                result.add(new RecordEntry(cursor.getString(0), cursor.getLong(1)));
            }
        }
        return result;
    }

    /**
     * The int limit widens to long for query.
     */
    public List<RecordEntry> queryPage(int offset, int limit, String table) {
        return query(offset, limit, table);
    }

    /** Paths of a page of the large files. */
    public List<String> getFileBatch(int offset, long limit) {
        List<String> paths = new ArrayList<>();
        // Only normal_file is read, so small files never appear in these paths.
        for (RecordEntry entry : query(offset, limit, "normal_file")) {
            paths.add(entry.getFilePath());
        }
        return paths;
    }

    public List<String> getLocalPathBatch(int offset, int limit) {
        return getFileBatch(offset, limit);
    }

    public List<String> getPaths(int offset, long limit) {
        return getFileBatch(offset, limit);
    }

    /** The recorded files of a node's group, as items to show. */
    public synchronized ArrayList<MediaItem> loadItems(ModuleNode node) {
        ArrayList<MediaItem> items = new ArrayList<>();
        if (database == null || node == null) {
            return items;
        }
        for (String table : new String[] {"normal_file", "small_file"}) {
            try (Cursor cursor = database.query(table, new String[] {"filepath", "taken_time", "duration"},
                "group_id = ?", new String[] {String.valueOf(node.getBucketId())}, null, null, "rowid")) {
                while (cursor.moveToNext()) {
                    MediaItem item = new MediaItem(node.getModuleType());
                    // Column 2 is the duration and column 1 is the taken time, following the
                    // projection above.
                    item.bindMediaFile(moduleName, new File(cursor.getString(0)), cursor.getLong(2));
                    item.setTakenTime(cursor.getLong(1));
                    item.setGroupId(node.getBucketId());
                    items.add(item);
                }
            }
        }
        return items;
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            // Setting the field to null makes later calls do nothing and makes a second close
            // harmless.
            database = null;
        }
    }
}
