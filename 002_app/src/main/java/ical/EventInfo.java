/*
 * A mutable holder that is filled field by field while one VEVENT is read, then emptied by clear
 * before the next one, so one instance can be reused across events. Only lastDate is boxed, so it
 * alone can stay null when unset.
 */
package ical;

import java.util.ArrayList;
import java.util.List;

/**
 * One calendar event as read from a VEVENT, in the form it is inserted into the calendar provider.
 * Times are in milliseconds, reminders in minutes before the start.
 */
public class EventInfo {
    public long dtStart;

    public long dtEnd;

    public long completed;

    public boolean allDay;

    public String rrule;

    public String duration;

    public Long lastDate;

    /** "0" tentative, "1" confirmed, "2" cancelled or declined */
    public String status;

    public String due;

    public String location;

    public String description;

    public String summary;

    /** 0 solar, 1 lunar */
    public int calendarType;

    public String imageType;

    /** "1" when the event has reminders */
    public String hasAlarm;

    public List<String> reminders = new ArrayList<>();

    public String timezone;

    /** Forgets the previous event. */
    public void clear() {
        dtStart = 0L;
        dtEnd = 0L;
        completed = 0L;
        allDay = false;
        rrule = null;
        duration = null;
        lastDate = null;
        status = null;
        due = null;
        location = null;
        description = null;
        summary = null;
        calendarType = 0;
        imageType = null;
        hasAlarm = null;
        // A fresh list is assigned rather than clearing the old one, so a list handed out for the
        // previous event keeps its reminders.
        reminders = new ArrayList<>();
        timezone = null;
    }
}
