/*
 * Keeps a SQLite table of migration records and manages the JSON report files that those rows
 * point to. Each record holds a start time, the old and new phone brands, and a report path. Every
 * database method opens the database with getWritableDatabase, logs any exception, and closes the
 * database in finally, so no connection stays open between calls. Rows are matched on the start
 * time stored as text, so lookups and deletes compare against String.valueOf of the long value.
 * Deleting a record or loading its history first resolves the report path through
 * getMigrateReportPath and then acts on that file.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.android.common.model.ProgressModule;

import app.log.ConfigHelper;
import app.log.Logger2;
import app.util3.FileUtils2;
import app.util3.IoUtils;
import app.util3.NumberParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MigrateReportDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME_MIGRATE = "migrate_report_history";
    private static final String COLUMN_START_TIME = "migrate_start_time";
    private static final String COLUMN_OLD_PHONE_BRAND = "old_phone_brand";
    private static final String COLUMN_NEW_PHONE_BRAND = "new_phone_brand";
    private static final String COLUMN_MIGRATE_REPORT_PATH = "migrate_report_path";
    private static final String COLUMN_MIGRATE_EXTRA_OLD_PHONE = "migrate_extra_old_phone";
    private static final String COLUMN_MIGRATE_EXTRA_NEW_PHONE = "migrate_extra_new_phone";
    private static final String DATABASE_NAME = "migrate_report.db";

    private static final String TAG = "MigrateReportDbHelper";

    /**
     * Schema version 1, and onUpgrade is empty, so raising this number would leave the existing
     * table unchanged.
     */
    public MigrateReportDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Builds the report location from the config root directory. For example, filePath "12345"
     * gives root + "/report/12345.json". It returns the builder rather than a String, so callers
     * call toString.
     */
    public static StringBuilder reportFilePath(Context context, String filePath) {
        return new StringBuilder().append(ConfigHelper.getRootDirectory(context))
                .append(File.separator).append("report").append(File.separator)
                .append(filePath).append(".json");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        if (null == db) {
            return;
        }

        // Every column is TEXT and there is no key or unique constraint, so several rows may share
        // one start time.
        db.execSQL("CREATE TABLE " + TABLE_NAME_MIGRATE + " (" + COLUMN_START_TIME + " TEXT," +
                COLUMN_OLD_PHONE_BRAND + " TEXT," + COLUMN_NEW_PHONE_BRAND + " TEXT," +
                COLUMN_MIGRATE_REPORT_PATH + " TEXT," + COLUMN_MIGRATE_EXTRA_OLD_PHONE + " TEXT," +
                COLUMN_MIGRATE_EXTRA_NEW_PHONE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveMigrateRecord(MigrationHistoryModule migrationHistoryInfo) {
        if (null == migrationHistoryInfo) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_START_TIME, migrationHistoryInfo.getStartTime());
        values.put(COLUMN_OLD_PHONE_BRAND, migrationHistoryInfo.getOldPhoneBrand());
        values.put(COLUMN_NEW_PHONE_BRAND, migrationHistoryInfo.getNewPhoneBrand());
        values.put(COLUMN_MIGRATE_REPORT_PATH, migrationHistoryInfo.getReportPath());
        // The two extra columns are always stored as empty strings here.
        values.put(COLUMN_MIGRATE_EXTRA_OLD_PHONE, "");
        values.put(COLUMN_MIGRATE_EXTRA_NEW_PHONE, "");

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.insert(TABLE_NAME_MIGRATE, null, values);
        } catch (SQLiteCantOpenDatabaseException e1) {
            Logger2.error(TAG, "saveMigrateRecord SQLite Cant Open Database");
        } catch (SQLiteException e2) {
            Logger2.error(TAG, "saveMigrateRecord SQLiteException");
        } catch (Exception e3) {
            Logger2.error(TAG, "saveMigrateRecord Exception");
        } finally {
            IoUtils.closeQuietly(db);
        }
    }

    public void deleteMigrateRecord(long migrateStartTime) {
        // The file is removed before the row is deleted. The result of deleteFile is only logged,
        // so the row delete still runs when the file removal returns false.
        boolean isSuccess = FileUtils2.deleteFile(getMigrateReportPath(migrateStartTime));
        Logger2.debug(TAG, "deleteMigrateRecord result is: ", isSuccess);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // Removes every row whose start time text equals the given value and logs how many
            // rows were removed.
            int result = db.delete(TABLE_NAME_MIGRATE, COLUMN_START_TIME + "=?", new String[]{String.valueOf(migrateStartTime)});
            Logger2.info(TAG, "deleteMigrateRecord result: ", result);
        } catch (SQLiteCantOpenDatabaseException e1) {
            Logger2.error(TAG, "deleteMigrateRecord SQLite Cant Open Database");
        } catch (SQLiteException e2) {
            Logger2.error(TAG, "deleteMigrateRecord SQLiteException");
        } catch (Exception e3) {
            Logger2.error(TAG, "deleteMigrateRecord Exception");
        } finally {
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Returns an empty list when the table has no rows and null on any exception, so callers have
     * to handle both cases.
     */
    public List<ContentValues> getMigrateRecordList() {
        List<ContentValues> migrateListInfo = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query(TABLE_NAME_MIGRATE,
                    new String[]{COLUMN_OLD_PHONE_BRAND, COLUMN_NEW_PHONE_BRAND,
                            COLUMN_START_TIME}, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String oldPhoneBrand = cursor.getString(cursor.getColumnIndex(COLUMN_OLD_PHONE_BRAND));
                    String newPhoneBrand = cursor.getString(cursor.getColumnIndex(COLUMN_NEW_PHONE_BRAND));
                    String getStartTime = cursor.getString(cursor.getColumnIndex(COLUMN_START_TIME));
                    ContentValues resultInfo = new ContentValues();
                    resultInfo.put(COLUMN_OLD_PHONE_BRAND, oldPhoneBrand);
                    resultInfo.put(COLUMN_NEW_PHONE_BRAND, newPhoneBrand);
                    // The start time is read back as text and converted to a long, so callers get
                    // the same key type that deleteMigrateRecord and getMigrateReportPath expect.
                    resultInfo.put(COLUMN_START_TIME, NumberParser.parseLong(getStartTime));
                    migrateListInfo.add(resultInfo);
                } while (cursor.moveToNext());
            } else {
                Logger2.warn(TAG, "getMigrateStartTime is null");
            }
        } catch (SQLiteCantOpenDatabaseException e1) {
            Logger2.error(TAG, "getMigrateRecordList SQLite Cant Open Database");
            return null;
        } catch (SQLiteException e2) {
            Logger2.error(TAG, "getMigrateRecordList SQLiteException");
            return null;
        } catch (Exception e3) {
            Logger2.error(TAG, "getMigrateRecordList Exception");
            return null;
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
        return migrateListInfo;
    }

    /**
     * Returns "" when no row matches and null when the database fails. When several rows share a
     * start time, the loop keeps overwriting reportPath, so the path from the last row the cursor
     * yields wins.
     */
    public final String getMigrateReportPath(long migrateStartTime) {
        String reportPath;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query(TABLE_NAME_MIGRATE,
                    new String[]{COLUMN_MIGRATE_REPORT_PATH}, COLUMN_START_TIME + "=?",
                    new String[]{String.valueOf(migrateStartTime)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    reportPath = cursor.getString(cursor.getColumnIndex(COLUMN_MIGRATE_REPORT_PATH));
                } while (cursor.moveToNext());
            } else {
                Logger2.warn(TAG, "getMigrateRecordLong is null");
                reportPath = "";
            }
        } catch (SQLiteCantOpenDatabaseException e1) {
            Logger2.error(TAG, "getMigrateReportPath SQLite Cant Open Database");
            return null;
        } catch (SQLiteException e2) {
            Logger2.error(TAG, "getMigrateReportPath SQLiteException");
            return null;
        } catch (Exception e3) {
            Logger2.error(TAG, "getMigrateReportPath Exception");
            return null;
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
        return reportPath;
    }

    /**
     * The path comes from the stored column, so it may differ from reportFilePath for the same
     * start time. The method returns null when the JSON cannot be parsed or when Gson produces no
     * object.
     */
    public MigrationHistoryModule getMigrationHistory(long migrateStartTime) {
        String migrateReportPath = getMigrateReportPath(migrateStartTime);
        String jsonContent = FileUtils2.readFile(migrateReportPath);
        MigrationHistoryModule migrationHistoryModule = null;
        try {
            Gson gson = new Gson();
            migrationHistoryModule = gson.fromJson(jsonContent, MigrationHistoryModule.class);
        } catch (JsonSyntaxException e) {
            Logger2.error(TAG, "MigrationHistoryModule error, parse json error");
        }
        return migrationHistoryModule;
    }

    // Writes the report content only into an already existing report file.
    public void exportReportJson(Context context, long migrateStartTime, String reportInfo) {
        // A start time of 0 is treated as missing, and the call does nothing.
        if (context == null || migrateStartTime == 0L || TextUtils.isEmpty(reportInfo)) {
            return;
        }

        // The target is built from the start time through reportFilePath, not from the path stored
        // in the table.
        StringBuilder reportDir = MigrateReportDbHelper.reportFilePath(context, String.valueOf(migrateStartTime));

        if (TextUtils.isEmpty(reportDir)) {
            return;
        }

        File reportFile = new File(reportDir.toString());
        if (!reportFile.exists()) {
            Logger2.error(TAG, "json file is not exists");
            return;
        }
        FileUtils2.writeFile(reportInfo, reportDir.toString());
    }

    /**
     * Parses a JSON array of ProgressModule objects. A syntax error leaves the initial empty list
     * in place, and a null from Gson is replaced by an empty list, so those two cases never return
     * null.
     */
    public List<ProgressModule> parseProgressModules(String progressModules) {
        List<ProgressModule> progressModuleList = new ArrayList<>(0);

        Gson gson = new Gson();
        try {
            progressModuleList = gson.fromJson(progressModules, (new app.reflect.TypeToken<List<ProgressModule>>() {
            }).getType());
        } catch (JsonSyntaxException e) {
            Logger2.error(TAG, "fail to get app list.");
        }
        if (progressModuleList == null) {
            progressModuleList = new ArrayList<>(0);
        }
        return progressModuleList;

    }
}
