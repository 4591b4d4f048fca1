/*
 * Copies calendar events and their reminders into a BackupSession store and inserts them back
 * through the calendar provider. Backup strips each event's local bookkeeping columns, tags the
 * event with its old id and tags each of its reminders with that same id. Restore inserts every
 * event into the lowest-id calendar and takes the new id from the returned uri. It then re-links
 * the reminders whose old_event_id matches. readRows turns any provider query into a list of
 * ContentValues and gives an empty list when the query fails.
 */
package com.huawei.android.backup.service.logic.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;

import app.backup.BaseBackupModule;
import app.log.Logger2;
import app.store.BackupSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar module: backs the phone's own calendar events (with their reminders) up into the
 * store, and inserts them into the calendar of the phone they are restored on.
 */
public class BackupCalendar extends BaseBackupModule {
    private static final String TAG = "BackupCalendar";

    /**
     * Backup and restore must use the same table names, or restore finds nothing to read.
     */
    static final String EVENTS_TABLE = "calendar_event";

    static final String REMINDERS_TABLE = "calendar_reminder";

    /** event columns that are this phone's own bookkeeping and are not carried over */
    private static final String[] LOCAL_COLUMNS = {
        CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events._SYNC_ID,
        CalendarContract.Events.DIRTY, CalendarContract.Events.DELETED
    };

    /** event columns joined in from the calendar or kept for sync adapters, which an insert refuses */
    private static final String[] JOINED_COLUMNS = {
        CalendarContract.Events.MUTATORS, CalendarContract.Events.CAN_PARTIALLY_UPDATE,
        CalendarContract.Events.ACCOUNT_NAME,
        CalendarContract.Events.ACCOUNT_TYPE, CalendarContract.Events.CALENDAR_COLOR,
        CalendarContract.Events.CALENDAR_COLOR_KEY, CalendarContract.Events.CALENDAR_DISPLAY_NAME,
        CalendarContract.Events.CALENDAR_ACCESS_LEVEL, CalendarContract.Events.VISIBLE,
        CalendarContract.Events.CALENDAR_TIME_ZONE, CalendarContract.Events.OWNER_ACCOUNT,
        CalendarContract.Events.CAN_ORGANIZER_RESPOND, CalendarContract.Events.CAN_MODIFY_TIME_ZONE,
        CalendarContract.Events.MAX_REMINDERS, CalendarContract.Events.ALLOWED_REMINDERS,
        CalendarContract.Events.ALLOWED_AVAILABILITY, CalendarContract.Events.ALLOWED_ATTENDEE_TYPES,
        CalendarContract.Events.IS_PRIMARY, CalendarContract.Events.SYNC_EVENTS,
        CalendarContract.Events.DISPLAY_COLOR,
        CalendarContract.Events.CAL_SYNC1, CalendarContract.Events.CAL_SYNC2, CalendarContract.Events.CAL_SYNC3,
        CalendarContract.Events.CAL_SYNC4, CalendarContract.Events.CAL_SYNC5, CalendarContract.Events.CAL_SYNC6,
        CalendarContract.Events.CAL_SYNC7, CalendarContract.Events.CAL_SYNC8, CalendarContract.Events.CAL_SYNC9,
        CalendarContract.Events.CAL_SYNC10,
        CalendarContract.Events.SYNC_DATA1, CalendarContract.Events.SYNC_DATA2, CalendarContract.Events.SYNC_DATA3,
        CalendarContract.Events.SYNC_DATA4, CalendarContract.Events.SYNC_DATA5, CalendarContract.Events.SYNC_DATA6,
        CalendarContract.Events.SYNC_DATA7, CalendarContract.Events.SYNC_DATA8, CalendarContract.Events.SYNC_DATA9,
        CalendarContract.Events.SYNC_DATA10
    };

    @Override
    public boolean isSupported(Context context, String assetsPath) {
        // Supported only when some provider resolves the calendar authority; a null context counts
        // as unsupported.
        return context != null && context.getPackageManager()
            .resolveContentProvider(CalendarContract.AUTHORITY, 0) != null;
    }

    /** The events that are not deleted: the count the data selection shows. */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, Long dataOffset, int backupSelect, String module) {
        // Reads every column of every live event only to count them; a failed query counts as 0.
        int count = readRows(context.getContentResolver(), CalendarContract.Events.CONTENT_URI,
            CalendarContract.Events.DELETED + " = 0").size();
        return buildItemTotalBundle(count, 0L, true, 0L);
    }

    /**
     * Writes every event that is not deleted, keyed by its old id, and its reminders.
     *
     * @return 1 when events were written, 2 when there were none or no store
     */
    @Override
    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object callbackData,
        String module) {
        // A missing store is reported the same way as an empty calendar (2).
        if (session == null) {
            return 2;
        }
        ContentResolver resolver = context.getContentResolver();
        List<ContentValues> events = readRows(resolver, CalendarContract.Events.CONTENT_URI,
            CalendarContract.Events.DELETED + " = 0");
        if (events.isEmpty()) {
            return 2;
        }
        int index = 0;
        for (ContentValues event : events) {
            // The old id is read before LOCAL_COLUMNS strips _ID; in the store it is the only link
            // between an event and its reminders.
            Long oldId = event.getAsLong(CalendarContract.Events._ID);
            for (String column : LOCAL_COLUMNS) {
                event.remove(column);
            }
            event.put("old_id", oldId);
            // Only a write result of 1 counts as success. Progress goes out per event as index of
            // total, e.g. 3 of 10.
            boolean ok = session.write(EVENTS_TABLE, event) == 1;
            sendMsg(ok ? MSG_BACKUP_SUCCESS : MSG_BACKUP_FAIL, ++index, events.size(), callback, callbackData);
            // Reminders are queried once per event by its old id. Their local _ID and EVENT_ID are
            // replaced by old_event_id, and their write results do not change the progress or the
            // return value.
            for (ContentValues reminder : readRows(resolver, CalendarContract.Reminders.CONTENT_URI,
                CalendarContract.Reminders.EVENT_ID + " = " + oldId)) {
                reminder.remove(CalendarContract.Reminders._ID);
                reminder.remove(CalendarContract.Reminders.EVENT_ID);
                reminder.put("old_event_id", oldId);
                session.write(REMINDERS_TABLE, reminder);
            }
        }
        // The record total is the number of events read, including any whose write failed.
        if (backupFileModuleInfo != null) {
            backupFileModuleInfo.setRecordTotal(events.size());
        }
        return 1;
    }

    /**
     * Inserts the stored events into this phone's first calendar, with their reminders.
     *
     * @return 4 when done, 5 when the store holds no events
     */
    @Override
    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object callbackData,
        String module) {
        // A missing store and an empty events table both give 5.
        ContentValues[] events = session == null ? null : session.readArray(EVENTS_TABLE);
        if (events == null || events.length == 0) {
            return 5;
        }
        // Reminders may be null; the events are then restored without any.
        ContentValues[] reminders = session.readArray(REMINDERS_TABLE);
        ContentResolver resolver = context.getContentResolver();
        // One calendar is chosen for all events, before the loop.
        long calendarId = getCalendarId(resolver);
        for (int i = 0; i < events.length; i++) {
            // Works on a copy, so removing keys leaves the stored array as it was.
            ContentValues event = new ContentValues(events[i]);
            Long oldId = event.getAsLong("old_id");
            event.remove("old_id");
            // Columns the provider refuses on insert are dropped. The old calendar id was already
            // stripped at backup, so this phone's id is put in its place.
            for (String column : JOINED_COLUMNS) {
                event.remove(column);
            }
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            Uri uri = null;
            try {
                // An insert that throws or returns null fails this event only; the loop goes on to
                // the next.
                uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            } catch (RuntimeException e) {
                Logger2.error(TAG, "insert event failed: " + e.getMessage());
            }
            if (uri == null) {
                sendMsg(MSG_RESTORE_FAIL, i + 1, events.length, callback, callbackData);
                continue;
            }
            // The new event id is the last path segment of the returned uri, e.g. a uri ending in
            // /events/57 gives 57.
            long newId = Long.parseLong(uri.getLastPathSegment());
            if (reminders != null) {
                for (ContentValues stored : reminders) {
                    // Every stored reminder is scanned for each event, so the cost is events times
                    // reminders; an event without an old id gets no reminders.
                    if (oldId != null && oldId.equals(stored.getAsLong("old_event_id"))) {
                        ContentValues reminder = new ContentValues(stored);
                        reminder.remove("old_event_id");
                        reminder.put(CalendarContract.Reminders.EVENT_ID, newId);
                        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                    }
                }
            }
            sendMsg(MSG_RESTORE_SUCCESS, i + 1, events.length, callback, callbackData);
        }
        return 4;
    }

    /**
     * Sorted by _ID, so the lowest calendar id wins. Falls back to 1 when there is no calendar or
     * the query throws.
     */
    private static long getCalendarId(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
            new String[] {CalendarContract.Calendars._ID}, null, null, CalendarContract.Calendars._ID)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "no calendars: " + e.getMessage());
        }
        return 1L;
    }

    private static List<ContentValues> readRows(ContentResolver resolver, Uri uri, String selection) {
        List<ContentValues> rows = new ArrayList<>();
        // A null projection reads all columns. A null cursor ends the loop at once, and a
        // RuntimeException keeps whatever rows were read before it, possibly none.
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.add(values);
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "query failed: " + e.getMessage());
        }
        return rows;
    }
}
