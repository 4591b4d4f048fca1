/*
 * SQLite-backed store handler whose files use the .db extension. close releases the open database,
 * removes the journal file next to the store path and drops the pending ContentValues; finalize
 * calls close as a fallback.
 */
package com.brarodor.android.clone.filebackup.store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.brarodor.android.clone.filebackup.logic.FileUtils;
import com.brarodor.android.clone.filebackup.utils.BackupLog;

public class SqlStoreHandler extends StoreHandler {
    /**
     * Pairs Java value classes with SQLite column type names; each name has a leading space so it
     * can be appended straight after a column name.
     */
    private static final SqlStoreHandler.ColumnType[] typeMappings = new SqlStoreHandler.ColumnType[]{new SqlStoreHandler.ColumnType(String.class, " TEXT"), new SqlStoreHandler.ColumnType(Long.class, " INTEGER"), new SqlStoreHandler.ColumnType(Integer.class, " INTEGER"), new SqlStoreHandler.ColumnType(Short.class, " INTEGER"), new SqlStoreHandler.ColumnType(Byte.class, " INTEGER"), new SqlStoreHandler.ColumnType(Boolean.class, " INTEGER"), new SqlStoreHandler.ColumnType(Float.class, " REAL"), new SqlStoreHandler.ColumnType(Double.class, " REAL"), new SqlStoreHandler.ColumnType(byte[].class, " BLOB")};
    private ContentValues values = null;
    private SQLiteDatabase database = null;
    private boolean initialized = false;

    public SqlStoreHandler() {
        this.extension = ".db";
    }

    /**
     * Each resource is nulled after release, so a repeated call, such as from finalize, skips the
     * database and values steps.
     */
    public synchronized void close() {
        BackupLog.logInfo("StoreHandlerSql", "disable:db is null=" + (this.database == null));
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }

        if (this.path != null) {
            // The journal name is the store path plus "-journal", so a path "p" gives "p-journal".
            FileUtils.delete(this.path + "-journal");
        }

        if (this.values != null) {
            this.values.clear();
            this.values = null;
        }

    }

    /**
     * Runs only if the garbage collector finalizes the object, so explicit close calls should not
     * rely on it.
     */
    @Override
    protected void finalize() {
        this.close();
    }

    private static class ColumnType {
        Class columnClass;
        String columnType;

        ColumnType(Class cl, String type) {
            this.columnClass = cl;
            this.columnType = type;
        }
    }
}
