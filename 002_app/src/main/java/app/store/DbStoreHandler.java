/*
 * Stores records in an SQLite database whose tables grow to fit what is written. open closes any
 * earlier database and opens or creates the file. write first makes sure the table and a column
 * for every key exist, caching the known columns per table, and then inserts. Reads give null or
 * zero for a missing table instead of an SQL error. Every method is synchronized on the instance,
 * so calls from different threads run one at a time.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.log.Logger2;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A store kept in an SQLite file. Each module table is created by its first record, with a column
 * for each key; keys that come later add their columns.
 */
public class DbStoreHandler extends BackupSession {
    private static final String TAG = "DbStoreHandler";

    /**
     * Null whenever no file is open; every method checks it and then does nothing or returns an
     * empty result.
     */
    private SQLiteDatabase database;

    /** tables known to exist, with their columns */
    private final HashMap<String, Set<String>> tables = new HashMap<>();

    @Override
    public String getFileSuffix() {
        return ".db";
    }

    @Override
    public synchronized boolean open(String fullFileName) {
        // Closing first drops the earlier database and the column cache, so columns are read again
        // from the new file.
        close();
        if (fullFileName == null) {
            return false;
        }
        File file = new File(fullFileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger2.error(TAG, "open: cannot create folder");
            return false;
        }
        try {
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (SQLException e) {
            Logger2.error(TAG, "open: " + e.getMessage());
            database = null;
            return false;
        }
        // Bound through the backup path even when the file is being restored; a session folder set
        // by an earlier bind is kept.
        bindBackupFile(fullFileName);
        return true;
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            // A transaction still open here is ended without being marked successful, so its
            // records are rolled back.
            if (database.inTransaction()) {
                database.endTransaction();
            }
            database.close();
            database = null;
        }
        tables.clear();
    }

    @Override
    public synchronized void beginTransaction() {
        if (database != null) {
            database.beginTransaction();
        }
    }

    @Override
    public synchronized void endTransaction() {
        if (database != null && database.inTransaction()) {
            // Always marked successful, so what writeArray wrote is committed, even after a cancel
            // or an exception.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    @Override
    public synchronized int write(String tableName, ContentValues values) {
        // A record with no keys is refused, since it could neither create a table nor insert a
        // row.
        if (database == null || tableName == null || values == null || values.size() == 0) {
            return 0;
        }
        try {
            ensureColumns(tableName, values);
            // insert reports failure as -1, which becomes 0; an SQLException while adding columns
            // is caught below and also gives 0.
            return database.insert(quote(tableName), null, values) == -1 ? 0 : 1;
        } catch (SQLException e) {
            Logger2.error(TAG, "write: " + e.getMessage());
            return 0;
        }
    }

    private void ensureColumns(String tableName, ContentValues values) {
        Set<String> columns = tables.get(tableName);
        if (columns == null) {
            columns = readColumnNames(tableName);
            if (columns.isEmpty()) {
                // A first record {name="a", size=5L} written to t gives CREATE TABLE IF NOT EXISTS
                // "t" ("name" TEXT, "size" INTEGER).
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName)).append(" (");
                boolean first = true;
                for (Map.Entry<String, Object> entry : values.valueSet()) {
                    if (!first) {
                        sql.append(", ");
                    }
                    first = false;
                    sql.append(quote(entry.getKey())).append(columnType(entry.getValue()));
                    columns.add(entry.getKey());
                }
                database.execSQL(sql.append(')').toString());
            }
            // Cached only after the table exists, so a failed CREATE is tried again on the next
            // write.
            tables.put(tableName, columns);
        }
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            // A later record {name="b", note="x"} then adds "note" TEXT. A new column's type comes
            // from the first value seen for its key, and a null value gives TEXT.
            if (!columns.contains(entry.getKey())) {
                database.execSQL("ALTER TABLE " + quote(tableName) + " ADD COLUMN " + quote(entry.getKey())
                    + columnType(entry.getValue()));
                // Added to the cache only after ALTER succeeds, so a column that failed is tried
                // again next time.
                columns.add(entry.getKey());
            }
        }
    }

    private static String columnType(Object value) {
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte
            || value instanceof Boolean) {
            return " INTEGER";
        }
        if (value instanceof Float || value instanceof Double) {
            return " REAL";
        }
        if (value instanceof byte[]) {
            return " BLOB";
        }
        return " TEXT";
    }

    private static String quote(String name) {
        // Wraps a name in double quotes and doubles any quotes inside, so a"b becomes "a""b" and
        // names with spaces or keywords work as identifiers.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public synchronized Cursor query(String tableName, String[] columns, String whereCondition, String[] whereArgs,
        String orderByClause) {
        // A missing table gives null rather than an SQL error; a found cursor is returned open,
        // for the caller to close.
        if (database == null || readColumnNames(tableName).isEmpty()) {
            return null;
        }
        try {
            return database.query(quote(tableName), columns, whereCondition, whereArgs, null, null, orderByClause);
        } catch (SQLException e) {
            Logger2.error(TAG, "query: " + e.getMessage());
            return null;
        }
    }

    @Override
    public synchronized ContentValues[] queryDistinctValues(boolean distinct, String tableName, String[] columns,
        String whereClause, String[] whereArgs, String orderBy) {
        // Null, not an empty array, when the table is missing; an existing table with no rows
        // gives an empty array.
        if (database == null || readColumnNames(tableName).isEmpty()) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(distinct, quote(tableName), columns, whereClause, whereArgs, null, null, orderBy,
                null);
            ContentValues[] result = new ContentValues[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                // cursorRowToContentValues keeps BLOBs as bytes and everything else as text;
                // numbers are put back as numbers.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    int type = cursor.getType(i);
                    if (type == Cursor.FIELD_TYPE_INTEGER) {
                        // Integers always come back as Long, even if they were written as Integer,
                        // so a stored 5 is Long 5, not the text "5"; REAL values come back as
                        // Double.
                        values.put(cursor.getColumnName(i), cursor.getLong(i));
                    } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                        values.put(cursor.getColumnName(i), cursor.getDouble(i));
                    }
                }
                result[index++] = values;
            }
            return result;
        } catch (SQLException e) {
            Logger2.error(TAG, "queryValues: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public synchronized Set<String> readColumnNames(String tableName) {
        if (database == null || tableName == null) {
            return new LinkedHashSet<>();
        }
        Set<String> names = new LinkedHashSet<>();
        try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex));
            }
        } catch (SQLException e) {
            Logger2.error(TAG, "readColumnNames: " + e.getMessage());
        }
        // Returns a new mutable set on each call; ensureColumns keeps and extends the set it gets.
        return names;
    }

    @Override
    public synchronized int readTableCount(String tableName) {
        if (database == null || readColumnNames(tableName).isEmpty()) {
            return 0;
        }
        // queryNumEntries counts every row, and its long result is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(database, quote(tableName));
    }
}
