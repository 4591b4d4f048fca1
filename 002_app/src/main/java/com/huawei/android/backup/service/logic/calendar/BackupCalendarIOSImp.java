/*
 * Restores calendar events from an iOS backup file by handing its path to an
 * IosCalendarImportProcessor, which reports progress and failures back through the
 * CalendarImportListener callbacks implemented here. onBackup returns 1 without doing any other
 * work. Support depends on backup being allowed and on a probe query of the events table
 * succeeding. onImportParsed stores the event and restore counts, and the failure callbacks later
 * send those stored counts with message code 5.
 */
package com.huawei.android.backup.service.logic.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler.Callback;
import android.provider.CalendarContract;

import app.log.ConfigHelper;
import app.log.Logger2;

import app.store.BackupSession;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.backup.service.cmcc.calendar.icalendar.CalendarImportListener;

import java.io.File;


public class BackupCalendarIOSImp extends BackupCalendar implements CalendarImportListener {
    private static final Uri CALENDER_EVENT_URI = CalendarContract.Events.CONTENT_URI;
    private static final String TAG = "BackupCalendarIOSImp";
    /**
     * Set from jobId in onImportParsed; it stays 0 until that callback runs.
     */
    private int restoreCount = 0;
    private int mEventCount = 0;

    /**
     * A probe only: it succeeds when the query for undeleted events organized by 'Phone' or 'PC
     * Sync' returns a cursor. The cursor is closed without reading rows, and an SQLiteException
     * yields false.
     */
    private boolean init(Context context) {
        Cursor calendarEventCursor = null;
        try {
            calendarEventCursor = ConfigHelper.query(context,
                    CALENDER_EVENT_URI,
                    null,
                    " (organizer is 'Phone' OR organizer is 'PC Sync') And deleted = 0 ",
                    null, null);
        } catch (SQLiteException e) {
            Logger2.error(TAG, "initAndCountTotal sql error");
            return false;
        } finally {
            if (calendarEventCursor != null) {
                calendarEventCursor.close();
            }
        }
        // The reference is still non-null after close(), so this reports whether the query
        // produced a cursor at all.
        return calendarEventCursor != null;
    }

    @Override
    public boolean isSupported(Context context, String assetsPath) {
        return BackupUtils.isAllowedBackup(context) && init(context);
    }

    @Override
    public int onBackup(Context context, BackupSession session, Callback callback, Object key, String processingModule) {
        return 1;
    }

    @Override
    public int onRestore(Context context, BackupSession session, Callback callback, Object key, String processingModule) {
        Logger2.info(TAG, "onRestore start!moduleName: " + processingModule);
        // A null session or a missing backup file both give result 2 before any import starts.
        if (session == null) {
            return 2;
        }
        File desFile = new File(session.getPath());

        if (!desFile.exists()) {
            return 2;
        }
        // The processor reads the backup file from its path.
        IosCalendarImportProcessor import1 = new IosCalendarImportProcessor(desFile.getPath(), context, this, callback, key);
        // 0 is returned whatever the import outcome; success or failure is reported through the
        // listener callbacks instead.
        import1.run();
        return 0;
    }

    @Override
    public void onImportFailed(Callback callback, Object key) {
        Logger2.info(TAG, "import fail");
        // Sends the counts saved by the last onImportParsed, or 0 and 0 if parsing never reported.
        sendMsg(5, mEventCount, restoreCount, callback, key);
    }

    @Override
    public void onImportFinished(Callback callback, Object key) {
        Logger2.info(TAG, "import finish");
    }

    @Override
    public void onImportParsed(Callback callback, Object key, int requestId, int jobId) {
        Logger2.info(TAG, "Enter onImportParsed() request= " + requestId + " jobId= " + jobId);
        // jobId becomes the restore count and requestId the event count; for example, requestId 10
        // and jobId 7 send message 3 with 10 and 7.
        this.restoreCount = jobId;
        this.mEventCount = requestId;
        // No progress message is sent when nothing was parsed, that is, when requestId is zero or
        // negative.
        if (requestId > 0) {
            sendMsg(3, mEventCount, restoreCount, callback, key);
        }
    }

    public void onImportStarted(Callback callback, Object key) {
        Logger2.info(TAG, "import start");
    }

    @Override
    public void onMemoryFullException(Callback callback, Object key) {
        Logger2.error(TAG, "memory full exception");
        sendMsg(5, mEventCount, restoreCount, callback, key);
    }

    @Override
    public void onSomeEventsImportFailed(Callback callback, Object key) {
        Logger2.error(TAG, "some events import fail");
        sendMsg(5, mEventCount, restoreCount, callback, key);
    }
}
