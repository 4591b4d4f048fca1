/*
 * Reads a calendar text file at mFilePath, capped at MAX_SIZE bytes, parses it with ICalendar and
 * inserts each VEVENT component as a row in the Android calendar provider, adding reminder rows
 * when the event has an alarm. Control runs from run through runInternal and
 * importDataFromVcsFile. That method calls initData, and traversalUpdateVevent then calls
 * updateStatus and updateDatabase for each event. changStatus finally sets mStatus, which run
 * turns into a listener call. initData must run before the loop because it creates the shared
 * contentValues, eventInfo and parser fields that every event reuses. Listener calls report
 * progress, parse failures, insert errors and the outcome, each passing the constructor's callback
 * and callbackData.
 */
package com.huawei.android.backup.service.logic.calendar;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.huawei.backup.service.cmcc.calendar.icalendar.BaseImportProcessor;
import com.huawei.backup.service.cmcc.calendar.icalendar.CalendarImportListener;

import app.log.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.List;

import ical.CalendarInfo;
import ical.CalendarParser;
import ical.ConfigManager;
import ical.EventInfo;
import ical.ICalendar;

import app.util3.IoUtils;
import app.util3.NumberParser;

import org.apache.commons.compress.utils.BoundedInputStream;

public class IosCalendarImportProcessor extends BaseImportProcessor {
    private static final String ACCOUNT_TYPE = "com.android.huawei.phone";

    private static final String DEFAULT_NAME = "Phone";

    /**
     * Values of mStatus read by run: IMPORT_FINISH reports finished, IMPORT_SUCCESS (set on
     * cancellation) reports nothing, and any other value, IMPORT_FAIL included, reports failure.
     */
    private static final int IMPORT_FAIL = 0;

    private static final int IMPORT_FINISH = 1;

    private static final int IMPORT_SUCCESS = 2;

    /**
     * Limit passed to ConfigManager.truncate for the event description.
     */
    private static final int MAX_LENGTH = 5000;

    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes; the BoundedInputStream stops returning data past
     * this, so a larger file is parsed only up to that point.
     */
    private static final int MAX_SIZE = 500 * 1024 * 1024;

    private static final String TAG = "IosCalendarImportProcessor";

    private static final String UTF_ENCODE = "UTF-8";

    /**
     * Value of eventInfo.hasAlarm that makes updateDatabase insert reminder rows.
     */
    private static final String VALID_FLAG = "1";

    /**
     * Component name marking an event; components with any other name are skipped and not counted
     * by changStatus.
     */
    private static final String VEVENT = "VEVENT";

    /**
     * Passed back unchanged, together with callbackData, on every listener call.
     */
    Handler.Callback callback;

    Object callbackData;

    /**
     * Root component parsed from the whole file; calendarInfo is built from it.
     */
    ICalendar.Component component;

    /**
     * Children of the root component; the loop and changStatus index into this list.
     */
    List<ICalendar.Component> componentsList;

    ContentValues contentValues;

    EventInfo eventInfo;

    /**
     * Chosen by IosCalendarFactory from calendarInfo, and fills eventInfo from one component at a
     * time.
     */
    CalendarParser calendarParser;

    CalendarInfo calendarInfo;

    /**
     * Events inserted during the current import; initData resets it and changStatus compares it
     * with the VEVENT count.
     */
    private int eventCount;

    /**
     * Set when parseEvent returns false; reset at the start of each import and read after the
     * loop.
     */
    private boolean isSomeEventsFailed;

    public IosCalendarImportProcessor(final String filePath, final Context context,
                                      final CalendarImportListener listener, Handler.Callback callback,
                                      Object callbackData) {
        super(filePath, context, listener, callback, callbackData);
        this.callback = callback;
        this.callbackData = callbackData;
    }

    /**
     * Maps the current eventInfo onto provider column names. The calendar id is looked up again
     * for every event, and -1 is stored when no calendar matches.
     */
    private void addDataToContentValues() {
        int calendarId = getCalenderId(mContext, ACCOUNT_TYPE, DEFAULT_NAME);
        contentValues.put("calendar_id", calendarId);
        contentValues.put("accessLevel", 0);
        contentValues.put("hasExtendedProperties", 0);
        contentValues.put("selfAttendeeStatus", 1);
        contentValues.put("hasAttendeeData", 1);
        contentValues.put("dtstart", eventInfo.dtStart);
        if (eventInfo.allDay) {
            contentValues.put("allDay", 1);
        } else {
            contentValues.put("allDay", 0);
        }
        // Recurring events are stored with a duration instead of an end time
        if (!TextUtils.isEmpty(eventInfo.rrule)) {
            // Duration is derived from dtStart and dtEnd only when the parser supplied none;
            // recurring rows keep dtend and lastDate null.
            if (eventInfo.duration == null) {
                eventInfo.duration = ConfigManager.calculateDuration(eventInfo.dtStart, eventInfo.dtEnd);
            }
            contentValues.put("duration", eventInfo.duration);
            contentValues.put("dtend", (Long) null);
            contentValues.put("lastDate", (String) null);
        } else {
            // A single event keeps its explicit end and lastDate, with duration null.
            contentValues.put("dtend", eventInfo.dtEnd);
            contentValues.put("duration", (String) null);
            contentValues.put("lastDate", eventInfo.lastDate);
        }

        contentValues.put("eventLocation", eventInfo.location);
        contentValues.put("title", eventInfo.summary);
        contentValues.put("eventStatus", eventInfo.status);

        String description = ConfigManager.truncate(eventInfo.description, MAX_LENGTH);
        // When truncate returns null the column is left out; contentValues was cleared before this
        // event, so no earlier description remains.
        if (description != null) {
            contentValues.put("description", description);
        }
        contentValues.put("rrule", eventInfo.rrule);
        contentValues.put("eventTimezone", eventInfo.timezone);
        contentValues.put("hasAlarm", eventInfo.hasAlarm);
        contentValues.put("event_calendar_type", eventInfo.calendarType);
        contentValues.put("event_image_type", eventInfo.imageType);

    }

    /**
     * Builds a selection from whichever of accountType and accountName is non-null and returns
     * column 0 of the first matching row. With both constants it matches account_type and
     * account_name = 'Phone'. Both null, a thrown query, a null cursor or no row all give -1.
     */
    private int getCalenderId(Context context, String accountType, String accountName) {
        ContentResolver resolver = context.getContentResolver();
        String selection = null;
        Cursor cursor;
        if (accountName != null && accountType != null) {
            selection = "account_type" + '=' + "'" + accountType + "'" + " AND "
                    + "account_name" + '=' + "'" + accountName + "'";
        } else if (accountType != null) {
            selection = "account_type" + '=' + "'" + accountType + "'";
        } else if (accountName != null) {
            selection = "account_name" + '=' + "'" + accountName + "'";
        } else {
            Logger2.info(TAG, "invalid type");
        }
        if (null != selection) {
            try {
                // Null projection returns all columns, so getInt(0) reads the first column of the
                // Calendars table.
                cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, null, selection, null, null);
            } catch (IllegalStateException e) {
                Logger2.error(TAG, "getCalenderId IllegalStateException");
                return -1;
            } catch (SecurityException e) {
                Logger2.error(TAG, "Some permission error may happened!");
                return -1;
            } catch (IllegalArgumentException e) {
                Logger2.error(TAG, "queryBucketDataInternal IllegalArgument!");
                return -1;
            } catch (Exception e) {
                Logger2.error(TAG, "queryBucketDataInternal Exception!");
                return -1;
            }
            if (null == cursor) {
                return -1;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return -1;
            }
            int calendarId = cursor.getInt(0);
            cursor.close();
            return calendarId;
        }

        return -1;
    }

    /**
     * Reads the whole file into memory and parses it in one pass. Only FormatException,
     * IllegalArgumentException and IOException set IMPORT_FAIL; any other exception reaches run.
     * The four streams are closed in finally on every path.
     */
    private void importDataFromVcsFile(String vcsFile) {
        if (null == vcsFile) {
            Logger2.error(TAG, "importDataFromVcsFile : filePath is null");
            return;
        }
        Logger2.info(TAG, "start to importDataFromVcsFile");
        this.isSomeEventsFailed = false;
        BufferedReader bufferedReader = null;
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        BoundedInputStream bits = null;
        try {
            File file = new File(vcsFile);
            inputStream = new FileInputStream(file);
            // Limit how much of the file may be read
            bits = new BoundedInputStream(inputStream, MAX_SIZE);
            reader = new InputStreamReader(bits, UTF_ENCODE);
            bufferedReader = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String tempString = null;
            while ((tempString = bufferedReader.readLine()) != null) {
                // readLine strips line terminators, so a CRLF is appended to each line before the
                // text is parsed.
                builder.append(tempString).append("\r\n");
            }
            // Cancellation after reading sets IMPORT_SUCCESS, so run reports neither finished nor
            // failed.
            if (isCancelled()) {
                mStatus = IMPORT_SUCCESS;
                return;
            }
            initData(builder);
            if (componentsList == null) {
                mStatus = IMPORT_FAIL;
                return;
            }
            // Counts every child component, not only VEVENTs, so progress totals include non-event
            // components.
            int eventLength = componentsList.size();
            onImportParsedCallback(eventLength);
            traversalUpdateVevent(eventLength);
            onEventsImportFailCallback();
            // A cancel seen here skips changStatus, so no finished-or-failed status is computed.
            if (isCancelled()) {
                return;
            }
            changStatus(eventLength);
        } catch (ICalendar.FormatException e) {
            Logger2.info(TAG, "importDataFromVcsFile fail");
            mStatus = IMPORT_FAIL;
        } catch (IllegalArgumentException e) {
            Logger2.info(TAG, "importDataFromVcsFile fail");
            mStatus = IMPORT_FAIL;
        } catch (IOException e) {
            Logger2.info(TAG, "importDataFromVcsFile fail");
            mStatus = IMPORT_FAIL;
        } finally {
            IoUtils.close(bufferedReader);
            IoUtils.close(reader);
            IoUtils.close(bits);
            IoUtils.close(inputStream);
        }
    }

    /**
     * Parsing throws FormatException on malformed text before any field is replaced. Each import
     * gets fresh ContentValues, EventInfo and a zero eventCount.
     */
    private void initData(StringBuilder builder) throws ICalendar.FormatException {
        component = ICalendar.parseCalendar(builder.toString());
        componentsList = component.getComponents();
        calendarInfo = new CalendarInfo(component);
        calendarParser = IosCalendarFactory.getCalendarParser(calendarInfo);
        contentValues = new ContentValues();
        eventInfo = new EventInfo();
        eventCount = 0;
    }

    @SuppressLint("MissingPermission")
    private void insertRemainders(ContentResolver resolver, List<String> remaindersTimeList, int eventId) {
        Logger2.info(TAG, "start to insertRemainders");
        ContentValues[] values = new ContentValues[remaindersTimeList.size()];
        int index = 0;
        Logger2.infoArgs(TAG, "remaindersTimeList.size() = ", remaindersTimeList.size());
        for (String time : remaindersTimeList) {
            if (index >= 0 && index < values.length) {
                values[index] = new ContentValues();
                values[index].put("minutes", parseInt(time));
                values[index].put("method", 1);
                values[index].put("event_id", eventId);
            }
            index++;
        }
        try {
            resolver.bulkInsert(CalendarContract.Reminders.CONTENT_URI, values);
        } catch (SQLiteException e) {
            Logger2.error(TAG, "Calendar bulkInsert SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "Calendar bulkInsert IllegalArgumentException");
        } catch (Exception e) {
            Logger2.error(TAG, "Calendar bulkInsert fail.");
        }
    }

    private void onEventsImportFailCallback() {

        // Runs once after the whole loop, so at most one partial-failure report is sent per
        // import.
        if (mListener != null && isSomeEventsFailed) {
            Logger2.warn(TAG, "someEventsFailed");
            mListener.onSomeEventsImportFailed(callback, callbackData);
        }

    }

    private void onImportParsedCallback(int eventLength) {
        if (mListener != null) {
            Logger2.infoArgs(TAG, "importDataFromVCSFile() calling onImportParsed(), total: ", eventLength);
            // Initial progress report: 0 done out of all components.
            mListener.onImportParsed(callback, callbackData, 0, eventLength);
        }
    }

    /**
     * An unparsable string yields 0 rather than failing the reminder.
     */
    private int parseInt(String time) {
        int minutes = 0;
        try {
            minutes = NumberParser.parse(time);
        } catch (NumberFormatException e) {
            Logger2.error(TAG, "parseInt fail");
        }
        return minutes;
    }

    @SuppressLint("NewApi")
    private void runInternal() {
        // Decomposed characters in the path are recomposed into NFC form before the File is
        // opened.
        String str = Normalizer.normalize(mFilePath, Normalizer.Form.NFC);
        importDataFromVcsFile(str);
    }

    /**
     * Handles VEVENT components in file order and checks for cancel before each one. Index is the
     * position among all components, so progress can skip numbers around non-event components.
     */
    private void traversalUpdateVevent(int eventLength) throws ICalendar.FormatException {
        ICalendar.Component componentTemp;
        for (int index = 0; index < eventLength; index++) {
            // Cleared for every component, so columns set for one event never carry into the next.
            contentValues.clear();
            componentTemp = componentsList.get(index);
            if (VEVENT.equals(componentTemp.getName())) {
                if (isCancelled()) {
                    mStatus = IMPORT_SUCCESS;
                    return;
                }
                updateStatus(eventLength, index, componentTemp);

            }
        }
    }

    @SuppressLint("MissingPermission")
    private boolean updateDatabase() {
        addDataToContentValues();
        ContentResolver resolver = mContext.getContentResolver();
        Uri data = null;
        Logger2.info(TAG, "start to updateDatabase");
        try {
            data = resolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onMemoryFullException(callback, callbackData);
            }
            Logger2.error(TAG, "start to updateDatabase IllegalStateException");
            return false;
        } catch (SQLiteFullException e) {
            if (mListener != null) {
                mListener.onMemoryFullException(callback, callbackData);
            }
            Logger2.error(TAG, "start to updateDatabase SQLiteFullException");
            return false;
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onMemoryFullException(callback, callbackData);
            }
            Logger2.error(TAG, "start to updateDatabase Exception");
            return false;
        }
        if (data == null) {
            return false;
        }
        int eventId = 0;
        try {
            String lastPathSegment = data.getLastPathSegment();
            // With no path segment there is no id, so the event counts as inserted without
            // reminders.
            if (lastPathSegment == null) {
                return true;
            }
            eventId = NumberParser.parse(lastPathSegment);
        } catch (NumberFormatException e) {
            Logger2.error(TAG, "invalid eventId, not need insertRemainders");
            contentValues.clear();
            return true;
        }
        Logger2.infoArgs(TAG, "eventId = ", eventId, ", eventInfo.hasAlarm = ", eventInfo.hasAlarm);

        if (VALID_FLAG.equals(eventInfo.hasAlarm)) {
            insertRemainders(resolver, eventInfo.reminders, eventId);
        }
        contentValues.clear();
        return true;


    }

    /**
     * A failed parse sets isSomeEventsFailed. A failed insert doesn't, but it leaves eventCount
     * short, so changStatus still gives IMPORT_FAIL. For example, a VEVENT inserted at index 3 of
     * 5 components reports progress 4 of 5.
     */
    private void updateStatus(int eventLength, int index, ICalendar.Component componentTemp) throws ICalendar.FormatException {
        if (calendarParser.parseEvent(componentTemp, eventInfo, calendarInfo.getTimeZone())) {
            boolean flag = updateDatabase();
            Logger2.infoArgs(TAG, "update db result is : ", flag, ", index is: ", index);
            if (flag) {
                if (mListener != null) {
                    mListener.onImportParsed(callback, callbackData, index + 1, eventLength);
                }
                eventCount = eventCount + 1;
            }
        } else {
            isSomeEventsFailed = true;
        }
    }

    @Override
    public void run() {
        runInternal();
        // mIsDone is written while holding this object's lock, before any listener call.
        synchronized (this) {
            mIsDone = true;
        }
        if (mListener != null) {

            switch (mStatus) {
                case IMPORT_FINISH:
                    mListener.onImportFinished(callback, callbackData);
                    break;
                case IMPORT_SUCCESS:
                    Logger2.debug(TAG, "unknow status");
                    break;
                default:
                    mListener.onImportFailed(callback, callbackData);
            }
        }
    }

    private void changStatus(int eventLength) {
        // Finished only when every VEVENT sub-component led to an inserted event. For example, 10
        // VEVENT components with 9 inserts gives IMPORT_FAIL.
        int veventTotal = 0;
        // A VEVENT whose parse failed still counts toward the total, so one bad event makes the
        // whole import fail.
        for (int index = 0; index < eventLength; index++) {
            if (VEVENT.equals(componentsList.get(index).getName())) {
                veventTotal++;
            }
        }
        if (veventTotal == eventCount) {
            mStatus = IMPORT_FINISH;
        } else {
            mStatus = IMPORT_FAIL;
        }
    }

}
