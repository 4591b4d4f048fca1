/*
 * Imports iOS calendar files through BackupCalendarIOSImp, which reads an .ics file bound to a
 * VFileStoreHandler and inserts its events and alarms into the calendar provider, and tests
 * IosCalendarParser on single events. Each test gets a fresh TableProvider for the calendar
 * authority. The checks cover quoted-printable summaries, status codes, alarm triggers turned into
 * reminder minutes, and times with and without a UTC suffix under a fixed default time zone.
 */
package com.huawei.android.backup.service.logic.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import app.backup.TableProvider;
import app.store.VFileStoreHandler;

import ical.EventInfo;
import ical.ICalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IosCalendarImportTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TableProvider.class, CalendarContract.AUTHORITY);
    }

    private Cursor query(Uri uri) {
        return context.getContentResolver().query(uri, null, null, null, null);
    }

    /**
     * Wraps the body in one calendar with one event; every body line must end in CRLF.
     */
    private static ICalendar.Component firstEvent(String body) throws ICalendar.FormatException {
        return ICalendar.parseCalendar("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\n" + body + "END:VEVENT\r\nEND:VCALENDAR\r\n")
            .getComponents().get(0);
    }

    @Test
    public void iosCalendarFileIsImportedWithItsAlarms() throws IOException {
        // The summary is quoted-printable, where =20 is a space, and the two alarms fire 15
        // minutes and 2 hours before the start.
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
        // The store must be bound to the file before onRestore reads from it.
        store.bindRestoreFile(file.getPath());

        // The test expects 0 from this import.
        assertEquals(0, new BackupCalendarIOSImp().onRestore(context, store, null, null, "calendar"));

        try (Cursor events = query(CalendarContract.Events.CONTENT_URI)) {
            assertTrue(events.moveToFirst());
            assertEquals("Team meeting", events.getString(events.getColumnIndex("title")));
            // CONFIRMED becomes status code 1.
            assertEquals("1", events.getString(events.getColumnIndex("eventStatus")));
            // The start in epoch milliseconds; the Z suffix makes it UTC, so the default zone
            // plays no part.
            assertEquals(1704445200000L, events.getLong(events.getColumnIndex("dtstart")));
        }
        try (Cursor reminders = query(CalendarContract.Reminders.CONTENT_URI)) {
            // One reminder per alarm, in file order: 15 minutes, then 2 hours as 120.
            assertEquals(2, reminders.getCount());
            reminders.moveToFirst();
            assertEquals(15, reminders.getInt(reminders.getColumnIndex("minutes")));
            reminders.moveToNext();
            assertEquals(120, reminders.getInt(reminders.getColumnIndex("minutes")));
        }
    }

    @Test
    public void localTimesAfterAUtcEventStayLocal() throws IOException {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is global to the JVM, so it is saved first and put back in the finally
        // block.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // The first event is in UTC and the second has no Z, so the second's times must be
            // read in the default zone even though a UTC event came before it.
            String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\n"
                + "BEGIN:VEVENT\r\nDTSTART:20240105T090000Z\r\nDTEND:20240105T100000Z\r\nSUMMARY:Call\r\nEND:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nDTSTART:20240106T090000\r\nDTEND:20240106T100000\r\nSUMMARY:Lunch\r\nEND:VEVENT\r\n"
                + "END:VCALENDAR\r\n";
            File file = new File(context.getFilesDir(), "ios/local.ics");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(ics.getBytes(StandardCharsets.UTF_8));
            }
            VFileStoreHandler store = new VFileStoreHandler();
            store.bindRestoreFile(file.getPath());

            assertEquals(0, new BackupCalendarIOSImp().onRestore(context, store, null, null, "calendar"));

            try (Cursor events = query(CalendarContract.Events.CONTENT_URI)) {
                // Lunch is the last row inserted.
                assertTrue(events.moveToLast());
                assertEquals("Lunch", events.getString(events.getColumnIndex("title")));
                // 09:00 in Shanghai is 01:00 UTC
                assertEquals(1704502800000L, events.getLong(events.getColumnIndex("dtstart")));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void triggersBecomeMinutesAndStatusesCodes() throws Exception {
        EventInfo info = new EventInfo();
        boolean parsed = new IosCalendarParser().parseEvent(firstEvent("STATUS:cancelled\r\n"
            + "BEGIN:VALARM\r\nTRIGGER:-P1D\r\nEND:VALARM\r\n"
            + "BEGIN:VALARM\r\nTRIGGER:-PT45M\r\nEND:VALARM\r\n"
            + "BEGIN:VALARM\r\nTRIGGER:-PT1S\r\nEND:VALARM\r\n"), info, "CN");
        // -P1D gives 24 × 60 = 1440 minutes and -PT45M gives 45.
        assertTrue(parsed);
        // Lowercase cancelled still becomes code 2.
        assertEquals("2", info.status);
        // a unit other than H or M adds no minutes and clears the alarm flag
        assertEquals(Arrays.asList("1440", "45", null), info.reminders);
        assertNull(info.hasAlarm);
    }

    @Test
    public void onlyEventsAreParsed() throws Exception {
        // A VTODO parsed without a surrounding calendar is still a component, but parseEvent
        // rejects it.
        ICalendar.Component todo = ICalendar.parseCalendar("BEGIN:VTODO\r\nSUMMARY:x\r\nEND:VTODO\r\n");
        assertFalse(new IosCalendarParser().parseEvent(todo, new EventInfo(), "CN"));
    }
}
