/*
 * Grows the schema as rows arrive: a table starts with only _id and gains a TEXT column for each
 * new key, so rows with different key sets share one table.
 */
package com.huawei.base.common.backup;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The store a backup module writes its rows into: one SQLite file with a table per kind of row
 * (e.g. "wifiConfig") and a TEXT column per value key. open() opens it, write() writes a row,
 * close() closes it; discard() discards the file when no row was kept, and finish() closes it
 * after a module's backup succeeded.
 */
public class BackupExecutor {
    private final String path;
    private SQLiteDatabase database = null;

    public BackupExecutor(String path) {
        this.path = path;
    }

    public void open() {
        if (database == null) {
            // Opens only once; a second open() keeps the same database.
            database = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
    }

    /**
     * Returns 1 when the row was stored and 2 when it was not.
     */
    public int write(String table, ContentValues values) {
        // open() must have run first, since database is used directly.
        database.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        for (String key : values.keySet()) {
            try {
                // An ALTER for a column the table already has fails, and the catch below skips it.
                database.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key + "\" TEXT");
            } catch (SQLException columnExists) {
                // the table already has this column
            }
        }
        // insert returns -1 when the row is not stored.
        return database.insert("\"" + table + "\"", null, values) == -1 ? 2 : 1;
    }

    public void close() {
        if (database != null) {
            database.close();
            // Reset to null so close() can repeat and open() can reopen.
            database = null;
        }
    }

    public void discard() {
        // Closed first so the file is not removed while open; deleteDatabase also removes its
        // journal files.
        close();
        SQLiteDatabase.deleteDatabase(new File(path));
    }

    public void finish() {
        close();
    }
}
