/*
 * Supplies the calendar parser for iOS imports. The same parser type is returned for any input,
 * including null, and the input's version is only logged.
 */
package com.huawei.android.backup.service.logic.calendar;

import app.log.Logger2;

import ical.CalendarInfo;
import ical.CalendarParser;

/**
 * IOS calendar parser factory class
 *
 */
public class IosCalendarFactory {
    private static final String TAG = "IosCalendarFactory";

    private static final String VERSION_CODE = "2.0";

    private IosCalendarFactory() {
    }

    /**
     * getCalendarParser
     *
     * @param input CalendarInfo
     * @return IosCalendarParser
     */
    public static CalendarParser getCalendarParser(CalendarInfo input) {
        Logger2.debug(TAG, "getCalendarParser version = ", input == null ? null : input.getVersion());
        return new IosCalendarParser();
    }
}
