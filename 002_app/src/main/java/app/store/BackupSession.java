/*
 * Base of a module's record store: it holds the store's path and session state and defines the
 * record operations. A subclass supplies open, close, write, the distinct query, column reading
 * and counting, and the base builds the rest on these. writeArray loops over write inside the
 * transaction hooks, and readArray, readArrayWhere and queryValues each pass down to
 * queryDistinctValues without distinct. Binding a file sets the session folder the first time
 * only.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * One module's backup store: the file a module writes its records into on backup and reads them
 * from on restore, with the session folder that holds the module's loose files. Subclasses keep
 * the records (a database, or a plain file); decorators wrap another store.
 */
public abstract class BackupSession {
    /** name the module gave the store */
    protected String name;

    /** the store file */
    protected String filePath;

    /** the folder of the session: the store file's folder */
    protected String sessionPath;

    /** the first storage the session's files were written to */
    protected String primaryPath;

    /** backup version the session restores from */
    protected String versionId;

    /** id of the transfer session */
    protected String sessionId;

    /** where a restore reports its results */
    protected String resultPath;

    /**
     * A cancelled backup or restore stops every loop that reads or writes a store.
     */
    public static boolean isCancelled() {
        // writeArray reads this before each record, so an abort takes effect between two records
        // rather than after a whole table.
        return BackupObject.isAbort();
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name the module gave the store, else the store file. */
    public String getFileName() {
        // When no name was set, this returns the full store path, not just the file name.
        return name != null ? name : filePath;
    }

    /** Creates the store file and its folders; an existing file is kept. */
    public void createFile(File file) throws IOException {
        File parent = file.getParentFile();
        // Fails only when the folder is missing and cannot be made; an existing folder is used as
        // it is.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // A false from createNewFile is reported as an IOException.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
    }

    /** Binds the store to the file a backup writes. */
    public void bindBackupFile(String path) {
        bindFile(path);
    }

    /** Binds the store to the file a restore reads. */
    public void bindRestoreFile(String path) {
        bindFile(path);
    }

    private void bindFile(String path) {
        this.filePath = path;
        // Only the first bound path sets the session folder; later binds change filePath alone.
        // getSessionPath and getParentPath can then differ: binding /a/m.db and then /b/m.db gives
        // session /a and parent /b.
        if (sessionPath == null && path != null) {
            sessionPath = new File(path).getParent();
        }
    }

    public String getPath() {
        return filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSessionPath() {
        return sessionPath;
    }

    public String getPrimaryPath() {
        return primaryPath;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getResultPath() {
        return resultPath;
    }

    /** The folder of the store file. */
    public String getParentPath() {
        return filePath == null ? null : new File(filePath).getParent();
    }

    /** The store file's name, without folders. */
    public String getStoreFileName() {
        return filePath == null ? null : new File(filePath).getName();
    }

    /** Extension of the files this kind of store writes, e.g. ".db". */
    public abstract String getFileSuffix();

    /** Opens (creating if needed) the store at the path; the path is bound to the store. */
    public abstract boolean open(String fullFileName);

    public abstract void close();

    /** Closes the store and removes its file. */
    public void delete() {
        close();
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && !file.delete()) {
                // When the file cannot be removed now, deleteOnExit schedules it for when the
                // virtual machine exits.
                file.deleteOnExit();
            }
        }
    }

    /**
     * Empty by default: a store without transactions writes each record on its own, and writeArray
     * still calls both hooks.
     */
    public void beginTransaction() {
    }

    public void endTransaction() {
    }

    /** Writes one record; 1 when it was stored, 0 when not. */
    public abstract int write(String tableName, ContentValues values);

    /** Writes one record, creating its table's missing columns first; 1 when stored, 0 when not. */
    public int writeValues(String tableName, ContentValues values) {
        // Here it only calls write; in DbStoreHandler, write itself adds the missing columns.
        return write(tableName, values);
    }

    /**
     * Writes the records in one transaction; progress messages 0 (one stored) and 2 (one failed)
     * go to the callback with the running index and the total. Returns how many were stored.
     */
    public int writeArray(String tableName, ContentValues[] valueArray, Handler.Callback callback, Object callbackData) {
        // A null array returns 0 without starting a transaction; an empty array starts and ends
        // one and returns 0.
        if (valueArray == null) {
            return 0;
        }
        int stored = 0;
        beginTransaction();
        try {
            for (int i = 0; i < valueArray.length; i++) {
                // Checked before each record, so a cancel leaves the remaining records unwritten
                // and unreported; what was already stored is still counted and the transaction
                // still ended.
                if (isCancelled()) {
                    break;
                }
                boolean ok = write(tableName, valueArray[i]) == 1;
                if (ok) {
                    stored++;
                }
                if (callback != null) {
                    android.os.Message msg = android.os.Message.obtain();
                    // Three records where the second fails give messages (0, 1, 3), (2, 2, 3) and
                    // (0, 3, 3) as (what, arg1, arg2), and the method returns 2.
                    msg.what = ok ? 0 : 2;
                    msg.arg1 = i + 1;
                    msg.arg2 = valueArray.length;
                    msg.obj = callbackData;
                    callback.handleMessage(msg);
                }
            }
        } finally {
            // In finally, so a write that throws still ends the transaction and the store is not
            // left inside one.
            endTransaction();
        }
        return stored;
    }

    public abstract Cursor query(String tableName, String[] columns, String whereCondition, String[] whereArgs,
        String orderByClause);

    public ContentValues[] readArray(String tableName) {
        // Null columns, condition and order read every row and column of the table.
        return readArrayWhere(tableName, null, null, null, null);
    }

    public ContentValues[] readArrayWhere(String tableName, String[] columns, String whereCondition,
        String[] whereArgs, String orderByClause) {
        return queryValues(tableName, columns, whereCondition, whereArgs, orderByClause);
    }

    public ContentValues[] queryValues(String tableName, String[] columns, String whereClause, String[] whereArgs,
        String orderBy) {
        // A subclass that implements queryDistinctValues thereby serves all three read methods
        // above.
        return queryDistinctValues(false, tableName, columns, whereClause, whereArgs, orderBy);
    }

    public abstract ContentValues[] queryDistinctValues(boolean distinct, String tableName, String[] columns,
        String whereClause, String[] whereArgs, String orderBy);

    /** The column names of a table; empty when the table is missing. */
    public abstract Set<String> readColumnNames(String tableName);

    /** The number of records in a table; 0 when the table is missing. */
    public abstract int readTableCount(String tableName);
}
