package ical;

/**
 * Turns a VEVENT of a calendar file into an event to insert.
 */
public interface CalendarParser {
    /**
     * @return false when the component is no event
     */
    boolean parseEvent(ICalendar.Component vEvent, EventInfo info, String phoneRegion);
}
