/*
 * Callback interface for the progress and outcome of a calendar file import.
 */
package com.huawei.backup.service.cmcc.calendar.icalendar;

import android.os.Handler;

/**
 * Hears how a calendar file import goes; each call carries the caller's callback and its data.
 */
public interface CalendarImportListener {
    /** requestId events of jobId are imported so far. */
    void onImportParsed(Handler.Callback callback, Object callbackData, int requestId, int jobId);

    void onImportFinished(Handler.Callback callback, Object callbackData);

    void onImportFailed(Handler.Callback callback, Object callbackData);

    void onSomeEventsImportFailed(Handler.Callback callback, Object callbackData);

    /** The calendar store is full. */
    void onMemoryFullException(Handler.Callback callback, Object callbackData);
}
