package com.huawei.android.backup.service.logic.calendar;

import app.log.Logger2;

import parser.CalendarParseInput;
import parser.CalendarParser;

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
     * @param input CalendarParseInput
     * @return IosCalendarParser
     */
    public static CalendarParser getCalendarParser(CalendarParseInput input) {
        // The version is only logged. For any input, including null, a new IosCalendarParser is
        // returned.
        Logger2.debug(TAG, "getCalendarParser version = ", input == null ? null : input.getVersion());
        return new IosCalendarParser();
    }
}
