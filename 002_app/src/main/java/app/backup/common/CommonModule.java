/*
 * Connects one content provider's records to a backup store. tableName maps each record uri to a
 * store table. ModuleImp counts the uri's rows, copies them into that table on backup, inserts
 * them back on restore, and tells the provider about each phase through its call method.
 * ModuleCallback turns record progress into Handler messages. Each ModuleImp keeps the
 * "backup_query" answer, which supplies its attachment, file and sub-item lists.
 */
package app.backup.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.log.Logger2;
import app.store.BackupSession;

import java.util.ArrayList;

/**
 * A module whose data another app keeps and hands out through its own content provider: the
 * provider lists the module's record uris and files when asked "backup_query", and takes records
 * back through insert. One {@link ModuleImp} stands for one record uri.
 */
public final class CommonModule {
    /** Table, inside a backup store, that holds the records of a uri. */
    public static String tableName(String uri) {
        return uri.replaceFirst("^content://", "").replaceAll("[^A-Za-z0-9_]", "_");
    }

    private CommonModule() {
    }

    /**
     * Carries the progress of a common module to the caller's callback: message 0 for a record
     * backed up, 2 for one that failed, 3 for one restored, 5 for one that failed to restore.
     */
    public static class ModuleCallback {
        private final Handler.Callback callback;

        private final Object callbackData;

        public ModuleCallback(Handler.Callback callback, Object callbackData) {
            this.callback = callback;
            this.callbackData = callbackData;
        }

        public Handler.Callback getCallback() {
            return callback;
        }

        public Object getCallbackData() {
            return callbackData;
        }

        /**
         * handleMessage is called directly on the calling thread, so the handler runs before send
         * returns; without a callback nothing happens. arg1 is the 1-based position and arg2 the
         * total.
         */
        public void send(int what, int index, int total) {
            if (callback == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = index;
            msg.arg2 = total;
            msg.obj = callbackData;
            callback.handleMessage(msg);
        }
    }

    /**
     * One record uri of a common module, with what the provider said about it.
     */
    public static class ModuleImp {
        private static final String TAG = "CommonModuleImp";

        private final Context context;

        private final String uri;

        private final ModuleCallback callback;

        private final Bundle info;

        /**
         * Filled with the uri by a fully accepted restore and, through ModuleRestorer, with the
         * file paths put back.
         */
        private final ArrayList<String> restoreCompleteList = new ArrayList<>();

        /**
         * -1 means not yet counted. The first getTotalNum caches the count, so rows added later
         * are not seen by this instance.
         */
        private int totalNum = -1;

        /**
         * @param info what the provider answered to "backup_query" for the module (may be null)
         */
        public ModuleImp(Context context, String uri, Bundle info, ModuleCallback callback) {
            this.context = context;
            this.uri = uri;
            // An empty bundle stands in for a missing answer, so the list getters return empty
            // lists and getSubKeyTotalNum falls back to the record count.
            this.info = info == null ? new Bundle() : info;
            this.callback = callback;
        }

        public String getUri() {
            return uri;
        }

        private ArrayList<String> list(String key) {
            ArrayList<String> value = info.getStringArrayList(key);
            // A missing key gives a fresh empty list on each call, so adding to that list does not
            // change the info.
            return value == null ? new ArrayList<String>() : value;
        }

        /** Media files (photos, sounds) the records point to. */
        public ArrayList<String> getMediaAttachments() {
            return list("media_attachment_list");
        }

        /** Database files of the app that go along whole. */
        public ArrayList<String> getDbAttachments() {
            return list("db_attachment_list");
        }

        /** Other files of the app that go along whole. */
        public ArrayList<String> getFileList() {
            return list("copyfile_path_list");
        }

        /** How many settings keys (or other sub-items) the provider counts for the module. */
        public int getSubKeyTotalNum() {
            // The default argument is evaluated first, so the records are counted through
            // getTotalNum even when the provider gave the key.
            return info.getInt("child_module_num", getTotalNum());
        }

        /** Records behind the uri now. */
        public int getTotalNum() {
            if (totalNum < 0) {
                totalNum = 0;
                // A null cursor or a failed query leaves 0 cached, which then counts as no
                // records.
                try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
                    if (cursor != null) {
                        totalNum = cursor.getCount();
                    }
                } catch (RuntimeException e) {
                    Logger2.error(TAG, "count failed: " + e.getMessage());
                }
            }
            return totalNum;
        }

        /** Copies every record of the uri into the store; returns how many were stored. */
        public int backup(BackupSession session) {
            ArrayList<ContentValues> rows = new ArrayList<>();
            try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    // The row id is dropped so that inserting on restore lets the provider assign
                    // new ids.
                    values.remove("_id");
                    rows.add(values);
                }
            } catch (RuntimeException e) {
                Logger2.error(TAG, "backup query failed: " + e.getMessage());
                // A failed query writes nothing and counts 0 stored; a null cursor writes an empty
                // array.
                return 0;
            }
            Handler.Callback cb = callback == null ? null : callback.getCallback();
            Object data = callback == null ? null : callback.getCallbackData();
            // The store receives the raw Handler callback and its data, so any progress while
            // writing is reported by the store rather than through send.
            return session.writeArray(tableName(uri), rows.toArray(new ContentValues[0]), cb, data);
        }

        /**
         * Inserts the stored records of the uri back through its provider.
         *
         * @return false when the provider refused them
         */
        public boolean restore(BackupSession session) {
            ContentValues[] rows = session.readArray(tableName(uri));
            // No stored rows counts as success but leaves the uri out of the restore-complete
            // list.
            if (rows == null || rows.length == 0) {
                return true;
            }
            ContentResolver resolver = context.getContentResolver();
            boolean refused = false;
            try {
                for (int i = 0; i < rows.length; i++) {
                    rows[i].remove("_id");
                    boolean ok = resolver.insert(Uri.parse(uri), rows[i]) != null;
                    // A refused row does not stop the loop. Example: three rows with the second
                    // refused send 3, 5, 3 and end with false.
                    refused |= !ok;
                    if (callback != null) {
                        callback.send(ok ? 3 : 5, i + 1, rows.length);
                    }
                }
            } catch (RuntimeException e) {
                Logger2.error(TAG, "restore insert failed: " + e.getMessage());
                // Rows inserted before the exception stay in the provider.
                return false;
            }
            if (refused) {
                return false;
            }
            restoreCompleteList.add(uri);
            return true;
        }

        /** Uris and files restored so far. */
        public ArrayList<String> getRestoreCompleteList() {
            return restoreCompleteList;
        }

        /** Options the provider gave for its restore. */
        public Bundle getRestoreParam() {
            return info;
        }

        public void onRestoreComplete() {
            call("restore_complete");
        }

        public void doAfterRestore(Bundle extras) {
            call("restore_after", extras);
        }

        /** Tells the provider its backup is written. */
        public void onBackupComplete() {
            call("backup_complete");
        }

        private void call(String method) {
            call(method, null);
        }

        private void call(String method, Bundle extras) {
            try {
                // The uri goes as the call argument. A provider that throws is only logged, so
                // these notices never fail the backup or restore.
                context.getContentResolver().call(Uri.parse(uri), method, uri, extras);
            } catch (RuntimeException e) {
                Logger2.warn(TAG, method + " not answered: " + e.getMessage());
            }
        }
    }
}
