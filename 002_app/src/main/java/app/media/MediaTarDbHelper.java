/*
 * Creates the MediaTar.db SQLite database at version 1, holding one table, MediaTar, with an
 * integer _id primary key and the text columns moduleName and tarOver. The column and table names
 * are public constants and are also used to build the create statement; onUpgrade does nothing.
 */
package app.media;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaTarDbHelper extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "MediaTar.db";
    private final static int DB_VERSION = 1;


    public MediaTarDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // A null database makes creation a no-op.
        if (sQLiteDatabase == null) {
            return;
        }

        // "if not exists" lets the statement run again without failing when the table is already
        // there.
        final String creatMediaTar = "create table if not exists " + INDEX_TABLE_NAME + "(_id integer primary key, " +
                MODULE_NAME + " TEXT, " +
                TAR_OVER + " TEXT)";
        sQLiteDatabase.execSQL(creatMediaTar);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i1) {

    }


    public static final String INDEX_TABLE_NAME = "MediaTar";
    public static final String MODULE_NAME = "moduleName";
    public static final String TAR_OVER = "tarOver";
}
