package com.huawei.android.backup.service.logic.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.test.core.app.ApplicationProvider;

import app.backup.TableProvider;
import app.store.DbStoreHandler;
import app.store.VFileStoreHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CalendarBackupTest {
    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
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
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, 30);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);

        DbStoreHandler store = new DbStoreHandler();
        String path = new File(context.getFilesDir(), "backup/calendar.db").getPath();
        store.open(path);
        assertEquals(1, new BackupCalendar().onBackup(context, store, null, null, "calendar"));
        store.close();

        // the new phone: an empty calendar
        Robolectric.setupContentProvider(TableProvider.class, CalendarContract.AUTHORITY);
        DbStoreHandler restore = new DbStoreHandler();
        restore.open(path);
        assertEquals(4, new BackupCalendar().onRestore(context, restore, null, null, "calendar"));
        restore.close();

        try (Cursor events = query(CalendarContract.Events.CONTENT_URI)) {
            assertTrue(events.moveToFirst());
            assertEquals("Dentist", events.getString(events.getColumnIndex(CalendarContract.Events.TITLE)));
            long newId = events.getLong(events.getColumnIndex(CalendarContract.Events._ID));
            try (Cursor reminders = query(CalendarContract.Reminders.CONTENT_URI)) {
                assertTrue(reminders.moveToFirst());
                assertEquals(newId, reminders.getLong(reminders.getColumnIndex(CalendarContract.Reminders.EVENT_ID)));
                assertEquals(30, reminders.getInt(reminders.getColumnIndex(CalendarContract.Reminders.MINUTES)));
            }
        }
    }

    @Test
    public void iosCalendarFileIsImportedWithItsAlarms() throws IOException {
        String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\n"
            + "DTSTART:20240105T090000Z\r\nDTEND:20240105T100000Z\r\n"
            + "SUMMARY;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Team=20meeting\r\n"
            + "STATUS:CONFIRMED\r\n"
            + "BEGIN:VALARM\r\nTRIGGER:-PT15M\r\nEND:VALARM\r\n"
            + "BEGIN:VALARM\r\nTRIGGER:-PT2H\r\nEND:VALARM\r\n"
            + "END:VEVENT\r\nEND:VCALENDAR\r\n";
        File file = new File(context.getFilesDir(), "ios/calendar.ics");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ics.getBytes(StandardCharsets.UTF_8));
        }
        VFileStoreHandler store = new VFileStoreHandler();
        store.bindRestoreFile(file.getPath());

        assertEquals(0, new BackupCalendarIOSImp().onRestore(context, store, null, null, "calendar"));

        try (Cursor events = query(CalendarContract.Events.CONTENT_URI)) {
            assertTrue(events.moveToFirst());
            assertEquals("Team meeting", events.getString(events.getColumnIndex("title")));
            assertEquals("1", events.getString(events.getColumnIndex("eventStatus")));
            assertEquals(1704445200000L, events.getLong(events.getColumnIndex("dtstart")));
        }
        try (Cursor reminders = query(CalendarContract.Reminders.CONTENT_URI)) {
            assertEquals(2, reminders.getCount());
            reminders.moveToFirst();
            assertEquals(15, reminders.getInt(reminders.getColumnIndex("minutes")));
            reminders.moveToNext();
            assertEquals(120, reminders.getInt(reminders.getColumnIndex("minutes")));
        }
    }
}
