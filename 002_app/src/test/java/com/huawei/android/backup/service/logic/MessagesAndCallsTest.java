/*
 * Backs one module up through BackupBranch from a TableProvider holding a single row, replaces the
 * provider with an empty one, restores the module from the same folder and reads the restored rows
 * back. roundTrip does this for any module, authority and table, and each test checks that its
 * row's fields survive. The cursor it returns is open and on its first row, and callers close it.
 */
package com.huawei.android.backup.service.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

import app.backup.TableProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Messages and the call log as the engine backs them up and restores them by module name: the
 * records of the phone's provider go into the module's store and come back on a phone without them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagesAndCallsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * The backup root under the app's files; backup and restore must use the same path and folder
     * name.
     */
    private final String path = new File(context.getFilesDir(), "clone").getPath();

    /** Backs the module up from the row, empties the provider and restores; the restored rows. */
    private Cursor roundTrip(String module, String authority, Uri table, ContentValues row) {
        Robolectric.setupContentProvider(TableProvider.class, authority);
        context.getContentResolver().insert(table, row);
        BackupBranch branch = new BackupBranch(context);
        // The test expects 1 from a backup and 4 from a restore.
        assertEquals(1, branch.backupModule(path, "20240101", module, null));

        // the new phone: its provider has none
        Robolectric.setupContentProvider(TableProvider.class, authority);
        assertEquals(4, branch.restoreModule(path, "20240101", module, null));
        // There is no selection, so every row of the table comes back, and moveToFirst fails the
        // test if none does.
        Cursor rows = context.getContentResolver().query(table, null, null, null, null);
        assertTrue(rows.moveToFirst());
        return rows;
    }

    @Test
    public void messageComesBackOnTheNewPhone() {
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "+4930123");
        sms.put(Telephony.Sms.BODY, "see you at 8");
        sms.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        // The module name and the provider authority are both sms here.
        try (Cursor rows = roundTrip("sms", "sms", Telephony.Sms.CONTENT_URI, sms)) {
            assertEquals("see you at 8", rows.getString(rows.getColumnIndex(Telephony.Sms.BODY)));
            assertEquals("+4930123", rows.getString(rows.getColumnIndex(Telephony.Sms.ADDRESS)));
        }
    }

    @Test
    public void callComesBackOnTheNewPhone() {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+4930456");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        call.put(CallLog.Calls.DATE, 1700000000000L);
        // The call log module is called calllog, and its table lives under CallLog.AUTHORITY.
        try (Cursor rows = roundTrip("calllog", CallLog.AUTHORITY, CallLog.Calls.CONTENT_URI, call)) {
            assertEquals("+4930456", rows.getString(rows.getColumnIndex(CallLog.Calls.NUMBER)));
            assertEquals(CallLog.Calls.MISSED_TYPE, rows.getInt(rows.getColumnIndex(CallLog.Calls.TYPE)));
        }
    }
}
