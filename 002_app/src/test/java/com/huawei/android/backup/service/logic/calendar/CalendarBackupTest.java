/*
 * Backs one calendar event and its reminder up through BackupCalendar into a DbStoreHandler file,
 * replaces the calendar provider with an empty one, and restores from the same file. A store is
 * opened on the path before each run and closed after it. The check that matters is that the
 * restored reminder points at the event's id on the new phone.
 */
package com.huawei.android.backup.service.logic.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.RuntimeEnvironment;

import app.backup.TableProvider;
import app.store.DbStoreHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarBackupTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test starts with its own empty calendar provider.
        Robolectric.setupContentProvider(TableProvider.class, CalendarContract.AUTHORITY);
    }

    private Cursor query(Uri uri) {
        return context.getContentResolver().query(uri, null, null, null, null);
    }

    @Test
    public void eventAndReminderComeBackOnTheNewPhone() {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, "Dentist");
        event.put(CalendarContract.Events.DTSTART, 1700000000000L);
        event.put(CalendarContract.Events.DTEND, 1700003600000L);
        event.put(CalendarContract.Events.DELETED, 0);
        Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        ContentValues reminder = new ContentValues();
        // insert returns the new event's URI, and its last segment is the row id the reminder must
        // refer to.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, 30);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);

        DbStoreHandler store = new DbStoreHandler();
        String path = new File(context.getFilesDir(), "backup/calendar.db").getPath();
        store.open(path);
        assertEquals(1, new BackupCalendar().onBackup(context, store, null, null, "calendar"));
        // Closed before the restore opens the same file with a new handler.
        store.close();

        // the new phone: an empty calendar
        Robolectric.setupContentProvider(TableProvider.class, CalendarContract.AUTHORITY);
        DbStoreHandler restore = new DbStoreHandler();
        restore.open(path);
        // The test expects 1 from onBackup and 4 from onRestore.
        assertEquals(4, new BackupCalendar().onRestore(context, restore, null, null, "calendar"));
        restore.close();

        try (Cursor events = query(CalendarContract.Events.CONTENT_URI)) {
            assertTrue(events.moveToFirst());
            assertEquals("Dentist", events.getString(events.getColumnIndex(CalendarContract.Events.TITLE)));
            long newId = events.getLong(events.getColumnIndex(CalendarContract.Events._ID));
            try (Cursor reminders = query(CalendarContract.Reminders.CONTENT_URI)) {
                assertTrue(reminders.moveToFirst());
                // The restored event may get a different id, so the reminder must carry the new id
                // rather than the one it had at backup.
                assertEquals(newId, reminders.getLong(reminders.getColumnIndex(CalendarContract.Reminders.EVENT_ID)));
                assertEquals(30, reminders.getInt(reminders.getColumnIndex(CalendarContract.Reminders.MINUTES)));
            }
        }
    }
}
