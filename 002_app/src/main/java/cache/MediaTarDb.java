/*
 * Exposes one SQLite table, opened through MediaTarDbHelper, as a content provider so other
 * processes read and change it through CONTENT_URI. Every operation goes straight to that table
 * and never looks at the URI it is given, so any path under the authority reaches the same rows.
 * Selection, arguments and sort order pass through unchanged. onCreate only builds the helper; the
 * database itself is opened on the first query or write.
 */
package cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.media.MediaTarDbHelper;

/**
 * The media tar table (which module's media are packed, and whether packing is over) shared
 * between the clone's processes through this provider. Its manifest entry names the authority
 * of CONTENT_URI.
 */
public class MediaTarDb extends ContentProvider {
    private static final String AUTHORITY = "com.brarodor.android.clone.mediatar";

    /**
     * insert returns this URI with the new row id appended, so row 7 comes back as CONTENT_URI/7.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + MediaTarDbHelper.INDEX_TABLE_NAME);

    private MediaTarDbHelper helper;

    @Override
    public boolean onCreate() {
        helper = new MediaTarDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The readable database is opened on demand; groupBy and having are always null.
        return helper.getReadableDatabase().query(MediaTarDbHelper.INDEX_TABLE_NAME, projection, selection,
            selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(MediaTarDbHelper.INDEX_TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which is reported as a null URI.
        return id < 0 ? null : Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row of the table.
        return helper.getWritableDatabase().delete(MediaTarDbHelper.INDEX_TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = helper.getWritableDatabase();
        return database.update(MediaTarDbHelper.INDEX_TABLE_NAME, values, selection, selectionArgs);
    }
}
