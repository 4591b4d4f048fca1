/*
 * Keeps every table in one SQLite database that lives only as long as the provider instance, so
 * each new instance starts empty. query and insert create a missing table holding only _id, and
 * insert adds an untyped column for each new key before inserting. update and delete expect the
 * table to exist already.
 */
package app.backup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/**
 * Test stand-in for a system provider (calendar, contacts, media, a module's backup provider):
 * each uri path is a table of an in-memory database, created with the columns of the first row
 * inserted. call("backup_query") answers with the extras given to {@link #answer}.
 */
public class TableProvider extends ContentProvider {
    /**
     * Protected so that subclasses can create their own tables and views in onCreate after calling
     * super.
     */
    protected SQLiteDatabase db;

    /**
     * Static, so it is shared by all instances and survives the provider being recreated. It is
     * null until answer is called.
     */
    private static Bundle queryAnswer;

    public static void answer(Bundle bundle) {
        queryAnswer = bundle;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        // A trailing numeric id is dropped so that item uris reach their collection table, and
        // each non-alphanumeric character becomes an underscore. For example,
        // /external/audio/media/5 gives t_external_audio_media.
        String path = uri.getPath().replaceAll("/\\d+$", "");
        return "t" + path.replaceAll("[^A-Za-z0-9]", "_");
    }

    private boolean exists(String table) {
        // sqlite_master lists views as well as tables, so a view with this name also counts as
        // present.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] {table})) {
            return c.moveToFirst();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table = table(uri);
        if (!exists(table)) {
            // A query on an unknown table returns an empty cursor over _id instead of failing.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY)");
        }
        return db.query(table, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (!exists(table)) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY)");
        }
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            // Re-reads the table's columns for each key, so a column added on an earlier pass is
            // seen. Column 1 of table_info holds the column name.
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                boolean found = false;
                while (c.moveToNext()) {
                    found |= c.getString(1).equals(entry.getKey());
                }
                if (!found) {
                    // The column is added without a declared type, so each value keeps the storage
                    // class it was inserted with.
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + entry.getKey() + "\"");
                }
            }
        }
        // db.insert returns the new rowid, or -1 on failure, and that value is appended to the uri
        // as is.
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method gets an empty bundle, while backup_query gets whatever answer last
        // stored, possibly null.
        return "backup_query".equals(method) ? queryAnswer : new Bundle();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
