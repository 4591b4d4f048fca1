/*
 * Creates the SQLite database of app install sources: one table holding package name, sub source,
 * version and channel id per row.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of where the migrated apps were installed from (their market channel), which the
 * migration report reads.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "appInstallSourceInfo.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps a second run harmless; onUpgrade does nothing, so this layout is
        // fixed at version 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS appInstallSourceTable (_id INTEGER PRIMARY KEY, packageName TEXT, "
            + "subSource TEXT, version INTEGER, pkgChannelId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
