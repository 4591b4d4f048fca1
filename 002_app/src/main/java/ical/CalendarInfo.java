/*
 * Reads calendar-level properties from the root ICalendar component given at construction. Nothing
 * is cached, so each call scans the component again.
 */
package ical;

import java.util.List;
import java.util.TimeZone;

/**
 * Calendar-wide facts of a parsed calendar file: its format version and time zone.
 */
public class CalendarInfo {
    private final ICalendar.Component calendar;

    public CalendarInfo(ICalendar.Component calendar) {
        this.calendar = calendar;
    }

    /** The VERSION of the file ("2.0" for iCalendar, "1.0" for vCalendar), or null. */
    public String getVersion() {
        ICalendar.Property version = calendar.getFirstProperty("VERSION");
        return version == null ? null : version.getValue();
    }

    /**
     * The calendar's time zone: X-WR-TIMEZONE, else the TZID of its first VTIMEZONE, else this
     * phone's.
     */
    public String getTimeZone() {
        ICalendar.Property zone = calendar.getFirstProperty("X-WR-TIMEZONE");
        if (zone != null) {
            return zone.getValue();
        }
        List<ICalendar.Component> components = calendar.getComponents();
        if (components != null) {
            // Children are scanned in order. A VTIMEZONE without a TZID is passed over, and a
            // component of any other name is skipped even if it carries a TZID.
            for (ICalendar.Component component : components) {
                ICalendar.Property tzid = component.getFirstProperty("TZID");
                if ("VTIMEZONE".equals(component.getName()) && tzid != null) {
                    return tzid.getValue();
                }
            }
        }
        // With neither source, as in a file holding only VEVENTs, the phone's default zone ID is
        // returned.
        return TimeZone.getDefault().getID();
    }
}
