/*
 * Tests that a module backed by a content provider can be backed up into a DbStoreHandler file and
 * restored from it, using TableProvider in place of the app's provider. The first test gives the
 * provider an answer that names the notes table and an attachment, then inserts a note and backs
 * up "Memo". It then starts a fresh provider, deletes the attachment and restores from the same
 * database path. EndingProvider checks that records are read before backup_complete, and the last
 * test exercises the store on its own.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import app.backup.common.CommonModule;
import app.store.DbStoreHandler;

import com.huawei.android.backup.service.utils.BackupConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonModuleTest {
    /**
     * The "Memo" module URI must be exactly this authority with the content scheme, as the first
     * assertion checks.
     */
    private static final String AUTHORITY = "com.example.android.notepad.backup";

    private static final Uri NOTES = Uri.parse("content://" + AUTHORITY + "/notes");

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recordsAndFilesOfAProviderModuleComeBack() throws IOException {
        assertEquals("content://" + AUTHORITY, BackupConstant.getBackupModuleUris().get("Memo"));
        File attachment = new File(context.getFilesDir(), "notepad/pic.png");
        attachment.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(attachment)) {
            out.write("png");
        }
        // uri_list names the table whose rows the module backs up, and copyfile_path_list names
        // the files copied along with them.
        Bundle answer = new Bundle();
        answer.putStringArrayList("uri_list", new ArrayList<>(Arrays.asList(NOTES.toString())));
        answer.putStringArrayList("copyfile_path_list", new ArrayList<>(Arrays.asList(attachment.getPath())));
        TableProvider.answer(answer);
        // Registering the provider under the authority sends both the resolver's insert and the
        // module's queries to it.
        Robolectric.setupContentProvider(TableProvider.class, AUTHORITY);
        ContentValues note = new ContentValues();
        note.put("title", "groceries");
        context.getContentResolver().insert(NOTES, note);

        // Backup and restore use this one path, so onRestore reads exactly what onBackup wrote.
        String path = new File(context.getFilesDir(), "backup/Memo.db").getPath();
        DbStoreHandler store = new DbStoreHandler();
        store.open(path);
        assertEquals(1, new BaseBackupModule().onBackup(context, store, null, null, "Memo"));
        store.close();

        // the new phone: the app has no notes and the file is gone
        Robolectric.setupContentProvider(TableProvider.class, AUTHORITY);
        assertTrue(attachment.delete());
        DbStoreHandler restore = new DbStoreHandler();
        restore.open(path);
        // The checks below confirm the result: the note row and the deleted attachment must both
        // be back.
        assertEquals(4, new BaseBackupModule().onRestore(context, restore, null, null, "Memo"));
        restore.close();

        try (Cursor notes = context.getContentResolver().query(NOTES, null, null, null, null)) {
            assertTrue(notes.moveToFirst());
            assertEquals("groceries", notes.getString(notes.getColumnIndex("title")));
        }
        assertTrue(attachment.isFile());
    }

    /** A module's provider that ends its backup at backup_complete: it hands out no records after it. */
    public static class EndingProvider extends TableProvider {
        private boolean ended;

        /**
         * Once backup_complete has been called, every query answers null, so rows read after that
         * point would come back empty.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return ended ? null : super.query(uri, projection, selection, args, sort);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The |= keeps ended true once it is set, so a later call with another method does not
            // clear it.
            ended |= "backup_complete".equals(method);
            return super.call(method, arg, extras);
        }
    }

    @Test
    public void recordsAreStoredBeforeTheModuleHearsTheBackupIsComplete() {
        Bundle answer = new Bundle();
        answer.putStringArrayList("uri_list", new ArrayList<>(Arrays.asList(NOTES.toString())));
        TableProvider.answer(answer);
        Robolectric.setupContentProvider(EndingProvider.class, AUTHORITY);
        ContentValues note = new ContentValues();
        note.put("title", "groceries");
        context.getContentResolver().insert(NOTES, note);
        DbStoreHandler store = new DbStoreHandler();
        store.open(new File(context.getFilesDir(), "backup/Memo.db").getPath());
        // A count of 1 here, and one row in the store table, prove the rows were stored before the
        // module sent backup_complete; a read made afterwards would have found null.
        assertEquals(1, new BaseBackupModule().onBackup(context, store, null, null, "Memo"));
        // CommonModule.tableName turns the notes URI into the name of the store table that holds
        // its rows.
        assertEquals(1, store.readTableCount(CommonModule.tableName(NOTES.toString())));
        store.close();
    }

    @Test
    public void storeKeepsNumbersAndAddsColumnsOfLaterRecords() {
        DbStoreHandler store = new DbStoreHandler();
        store.open(new File(context.getFilesDir(), "store.db").getPath());
        ContentValues first = new ContentValues();
        first.put("name", "a");
        ContentValues second = new ContentValues();
        second.put("name", "b");
        // The second row has a column the first lacks, so the store must widen table t before
        // writing it.
        second.put("count", 42L);
        assertEquals(1, store.write("t", first));
        assertEquals(1, store.write("t", second));
        ContentValues[] rows = store.readArray("t");
        assertEquals(2, rows.length);
        // Reading the value back as a Long shows the number kept its type.
        assertEquals(Long.valueOf(42L), rows[1].getAsLong("count"));
        // A table that was never written counts as 0 rather than failing.
        assertEquals(0, store.readTableCount("missing"));
        store.close();
    }
}
