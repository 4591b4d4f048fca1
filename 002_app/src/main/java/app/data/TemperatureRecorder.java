/*
 * Stores temperature and CPU load samples in a small SQLite database, capped at the newest 1000
 * rows by trimming after every insert.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.TimedCount;

/**
 * Keeps the phone's temperature and CPU load during a clone, the last 1000 samples, so a slow or
 * aborted clone can be put down to heat.
 */
public class TemperatureRecorder extends SQLiteOpenHelper {
    private static final int MAX_ROWS = 1000;

    public TemperatureRecorder(Context context) {
        // Version 1 with an empty onUpgrade, so the table keeps the layout that onCreate gave it.
        super(context, "temperature_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS temperature (_id INTEGER PRIMARY KEY, time INTEGER, "
            + "cpu_rate INTEGER, temperature INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds a sample (count: CPU load, level: temperature) and drops the oldest beyond the limit. */
    public void insert(TimedCount sample) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("time", sample.getTimestamp());
            values.put("cpu_rate", sample.getCount());
            values.put("temperature", sample.level);
            db.insert("temperature", null, values);
            // Keeps the 1000 highest _id values: after the 1001st sample, the row with the lowest
            // _id is deleted.
            db.execSQL("DELETE FROM temperature WHERE _id NOT IN (SELECT _id FROM temperature ORDER BY _id DESC LIMIT "
                + MAX_ROWS + ")");
        } finally {
            // The database is closed after each sample, so the next insert opens it again.
            db.close();
        }
    }
}
