/*
 * Makes a file-based store fit the BackupSession flow. open records the file name and makes sure
 * its folder exists, and every table call answers as if the store were empty.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A store that is one plain file in a foreign format (a vCard or iCalendar file), read and written
 * whole by its module through {@link #getPath()}. It keeps no records of its own, so the record
 * calls find nothing and store nothing.
 */
public class VFileStoreHandler extends BackupSession {
    @Override
    public String getFileSuffix() {
        return "";
    }

    @Override
    public boolean open(String fullFileName) {
        if (fullFileName == null) {
            return false;
        }
        bindBackupFile(fullFileName);
        File parent = new File(fullFileName).getParentFile();
        // True when the name has no folder part, the folder already exists, or mkdirs made it. It
        // is false only when the folder could not be made, and the name is bound either way.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    @Override
    public void close() {
    }

    @Override
    public int write(String tableName, ContentValues values) {
        return 0;
    }

    @Override
    public Cursor query(String tableName, String[] columns, String whereCondition, String[] whereArgs,
        String orderByClause) {
        // Callers must handle null here, unlike queryDistinctValues and readColumnNames, which
        // return empty results.
        return null;
    }

    @Override
    public ContentValues[] queryDistinctValues(boolean distinct, String tableName, String[] columns,
        String whereClause, String[] whereArgs, String orderBy) {
        return new ContentValues[0];
    }

    @Override
    public Set<String> readColumnNames(String tableName) {
        return new LinkedHashSet<>();
    }

    @Override
    public int readTableCount(String tableName) {
        return 0;
    }
}
