/*
 * Wraps a writable SQLite database opened through the app's helper and adds rows to a single
 * table. The constructor opens the database and applies a default label to it. After close drops
 * the handle, inserts are skipped.
 */
package app.util3;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.db.DatabaseHelper;
import app.log.Logger2;

/**
 * AppInstallSourceDb class
 */
public class AppInstallSourceDb {
    /**
     * Null when opening failed or after close; insertRow checks it before each write.
     */
    public SQLiteDatabase database;

    /**
     * AppInstallSourceDb Constructor
     *
     * @param context app context
     */
    public AppInstallSourceDb(Context context) {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            // If this throws, the catch below only logs it and database stays null, so the object
            // still exists but inserts do nothing.
            database = dbHelper.getWritableDatabase();
            RestoreLabelManager.applyDefaultLabel(context, database);
        } catch (SQLiteCantOpenDatabaseException e) {
            Logger2.error("AppInstallInfoDbUtils", "AppInstallInfoDbUtils SQLite Cant Open Database");
        } catch (SQLiteException e) {
            Logger2.error("AppInstallInfoDbUtils", "AppInstallInfoDbUtils SQLiteException");
        } catch (Exception e) {
            Logger2.error("AppInstallInfoDbUtils", "AppInstallInfoDbUtils Exception");
        }
    }

    /**
     * function to delete database
     */
    public static void deleteDatabaseFile() {
        String dbPath = "/data/data/com.brarodor.android.clone/databases/appInstallSourceInfo.db";
        ConfigManager.deleteFile(dbPath);
    }

    /**
     * function to close database
     */
    public void close() {
        if (database != null) {
            database.close();
            // Clearing the field makes a second close a no-op and keeps inserts off a closed
            // handle.
            database = null;
        }
    }

    /**
     * function to insert one row
     *
     * @param contentValues ContentValues
     */
    public void insertRow(ContentValues contentValues) {
        if (contentValues == null) {
            return;
        }
        if (database == null) {
            Logger2.error("AppInstallInfoDbUtils", "insertOneRow db is null");
            return;
        }
        database.insert("appInstallSourceTable", null, contentValues);
    }
}
