/*
 * Converts one iCalendar VEVENT component into the fields of an EventInfo. parseEvent checks the
 * component, clears the target and fills its reminders from VALARM subcomponents through
 * addReminderInfo and addValidTime. It then flattens every property of the event and hands each
 * one to assignValueToEventInfo, which parses dates, maps status and calendar type, and sends
 * LOCATION, DESCRIPTION and SUMMARY through decodeParameters and decodeParameterValue. One Time
 * instance held in a field is reused by every date parse, and its zone is reset before each use.
 */
package com.huawei.android.backup.service.logic.calendar;

import android.text.TextUtils;
import android.text.format.Time;

import app.log.Logger2;

import java.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ical.CalendarParser;
import ical.CharsetConfig;
import ical.EventInfo;
import ical.ICalendar;
import ical.ParameterDecoder;
import ical.QuotedPrintableDecoder;

import app.util3.NumberParser;

public class IosCalendarParser implements CalendarParser {
    private static final String BASE_ENCODE = "BASE64";

    private static final String CANCELLED = "CANCELLED";

    /**
     * These three codes are what assignValueToEventInfo writes to info.status for the STATUS words
     * TENTATIVE (0), CONFIRMED (1) and CANCELLED or DECLINED (2).
     */
    private static final String CANCELLED_OR_DECLINED = "2";

    private static final String CHARSET_KEY = "CHARSET";

    private static final String COMPLETED = "COMPLETED";

    private static final String CONFIRMED = "CONFIRMED";

    private static final String CONFIRMED_STATUS = "1";

    private static final String DAY_FLAG = "D";

    private static final String DECLINED = "DECLINED";

    private static final String DESCRIPTION_TYPE = "DESCRIPTION";

    private static final String DTEND = "DTEND";

    private static final String DTSTART = "DTSTART";

    private static final String DUE = "DUE";

    private static final String ENCODING_KEY = "ENCODING";

    private static final String EVENTCALENDARTYPE = "EVENTCALENDARTYPE";

    private static final String EVENTIMAGETYPE = "EVENTIMAGETYPE";

    private static final String HOUR_FLAG = "H";

    /**
     * Charset name passed to ParameterDecoder.convert together with the property charset when a
     * text property has an empty encoding.
     */
    private static final String IOS_ENCODE = "ISO-8859-1";

    private static final String LOCATION_TYPE = "LOCATION";

    private static final String MINUTE_FLAG = "M";

    private static final String QUOTED_PRINTABLE = "QUOTED-PRINTABLE";

    private static final String RRULE = "RRULE";

    private static final String SHIFT_JIS = "SHIFT_JIS";

    private static final String SOLAR = "SOLAR";

    private static final String START_FLAG = "-PT";

    private static final String STATUS = "STATUS";

    private static final String SUMMARY_TYPE = "SUMMARY";

    private static final String TAG = "IosCalendarParser";

    private static final String TENTATIVE = "TENTATIVE";

    private static final String TENTATIVE_STATUS = "0";

    /**
     * Parsed by addValidTime like any other trigger, so it yields a reminder of "0" minutes, that
     * is, at the event start.
     */
    private static final String TRIGGER_ZERO_VALUE = "-PT0M";

    private static final String UTF_ENCODE = "UTF-8";

    private static final String VALID_FLAG = "1";

    private static final String VEVENT = "VEVENT";

    /**
     * Shared mutable Time used for every DTSTART, DTEND and COMPLETED parse, so a parse overwrites
     * what the previous one left in it.
     */
    private Time time = new Time();

    private void addReminderInfo(ICalendar.Component vComponent, EventInfo info) {
        Logger2.i(TAG, "addReminderInfo start");
        // With no subcomponents there can be no VALARM, so the method returns before creating
        // info.reminders.
        if (null == vComponent.getComponents() || 0 == vComponent.getComponents().size()) {
            return;
        }
        // The list must exist before addValidTime runs, because addValidTime adds to it without a
        // null check.
        info.reminders = new ArrayList<String>();
        for (ICalendar.Component tmpComponent : vComponent.getComponents()) {
            if (!"VALARM".equals(tmpComponent.getName())) {
                continue;
            }
            Set<String> vAlarmSet = tmpComponent.getPropertyNames();
            String tmpTrigger;
            String tmpValue;
            List<ICalendar.Property> propertyList = new ArrayList<ICalendar.Property>();
            // Properties are gathered name by name, so several TRIGGER or DESCRIPTION lines in one
            // alarm are all counted.
            for (String tmpStr : vAlarmSet) {
                List<ICalendar.Property> propertys = tmpComponent.getProperties(tmpStr);
                propertyList.addAll(propertys);
            }
            // The counts are per VALARM, so each alarm is judged on its own.
            int tmpDescriptionCount = 0;
            int tmpValarmCount = 0;
            for (ICalendar.Property propertyInfo : propertyList) {
                tmpTrigger = propertyInfo.getName();
                tmpValue = propertyInfo.getValue();
                if ("TRIGGER".equals(tmpTrigger)) {
                    addValidTime(info, tmpValue);
                    tmpValarmCount++;
                }
                if (DESCRIPTION_TYPE.equals(tmpTrigger)) {
                    tmpDescriptionCount++;
                }
            }
            // One description more than triggers: add a reminder at the event start
            if (tmpDescriptionCount == ++tmpValarmCount) {
                addValidTime(info, TRIGGER_ZERO_VALUE);
            }
        }
    }

    // Converts a trigger offset such as -PT15M, -PT1H or -P1D into minutes
    private void addValidTime(EventInfo info, String tmpValue) {
        String validTime;
        try {
            // Values shorter than four characters are skipped entirely: no flag is set and nothing
            // is added to the list.
            if (null != tmpValue && tmpValue.length() >= 4) {
                info.hasAlarm = VALID_FLAG;
                if (tmpValue.startsWith(START_FLAG)) {
                    if (tmpValue.endsWith(HOUR_FLAG)) {
                        // For "-PT1H" the digits between the three-character prefix and the final
                        // H are "1", giving "60" minutes.
                        validTime = String.valueOf(NumberParser.parseInt(tmpValue.substring(3, tmpValue.length() - 1)) * 60);
                    } else if (tmpValue.endsWith(MINUTE_FLAG)) {
                        // For "-PT15M" the substring from index 3 to the last character is "15",
                        // which is stored as is.
                        validTime = tmpValue.substring(3, tmpValue.length() - 1);
                    } else {
                        // An unknown unit clears hasAlarm and still adds a null entry, and a later
                        // valid trigger sets hasAlarm back to "1".
                        info.hasAlarm = null;
                        validTime = null;
                    }
                } else if (tmpValue.endsWith(DAY_FLAG)) {
                    // Day values have no T, so the digits start at index 2; "-P1D" gives 1 × 1440
                    // = "1440" minutes.
                    validTime = String.valueOf(NumberParser.parseInt(tmpValue.substring(2, tmpValue.length() - 1)) * 1440);
                } else {
                    info.hasAlarm = null;
                    validTime = null;
                }
                info.reminders.add(validTime);
            }
        } catch (NumberFormatException numberFormatException) {
            Logger2.e(TAG, "addValidTime NumberFormatException");
        }
    }

    private void assignValueToEventInfo(EventInfo info, String tmpType, String tmpValue, String encoding, String charset) {
        if (DTEND.equals(tmpType)) {
            // Time.parse switches the shared Time to UTC for values ending in Z, so the zone is
            // reset to the device zone before every parse to keep floating times local.
            time.timezone = Time.getCurrentTimezone();
            time.parse(tmpValue);
            // toMillis(false) takes the parsed fields as they are instead of ignoring the
            // daylight-saving flag.
            info.dtEnd = time.toMillis(false);
        } else if (DTSTART.equals(tmpType)) {
            time.timezone = Time.getCurrentTimezone();
            time.parse(tmpValue);
            info.dtStart = time.toMillis(false);
        } else if (COMPLETED.equals(tmpType)) {
            time.timezone = Time.getCurrentTimezone();
            time.parse(tmpValue);
            info.completed = time.toMillis(false);
        } else if (RRULE.equals(tmpType)) {
            info.rrule = tmpValue;
        } else if (STATUS.equals(tmpType)) {
            // Matching is case-insensitive, and any other word leaves info.status as it was and
            // only logs a warning.
            if (TENTATIVE.equalsIgnoreCase(tmpValue)) {
                info.status = TENTATIVE_STATUS;
            } else if (CONFIRMED.equalsIgnoreCase(tmpValue)) {
                info.status = CONFIRMED_STATUS;
            } else if (CANCELLED.equalsIgnoreCase(tmpValue) || DECLINED.equalsIgnoreCase(tmpValue)) {
                info.status = CANCELLED_OR_DECLINED;
            } else {
                Logger2.w(TAG, "invalid status");
            }
        } else if (DUE.equals(tmpType)) {
            info.due = tmpValue;
        } else if (LOCATION_TYPE.equals(tmpType)) {
            decodeParameters(tmpType, info, tmpValue, encoding, charset);
        } else if (DESCRIPTION_TYPE.equals(tmpType)) {
            decodeParameters(tmpType, info, tmpValue, encoding, charset);
        } else if (SUMMARY_TYPE.equals(tmpType)) {
            decodeParameters(tmpType, info, tmpValue, encoding, charset);
        } else if (EVENTCALENDARTYPE.equals(tmpType)) {
            // Only the exact, case-sensitive value SOLAR gives 0; every other value, null
            // included, gives 1.
            if (SOLAR.equals(tmpValue)) {
                info.calendarType = 0;
            } else {
                info.calendarType = 1;
            }
        } else if (EVENTIMAGETYPE.equals(tmpType)) {
            info.imageType = tmpValue;
        } else {
            Logger2.w(TAG, "invalid parameters");
        }
    }

    private String decodeParameterValue(String value, String encode, String charSet) {
        String resultStr = value;
        try {
            // For quoted-printable and Base64 the string is first turned back into bytes in the
            // given charset, then decoded and rebuilt with that same charset.
            if (QUOTED_PRINTABLE.equalsIgnoreCase(encode)) {
                resultStr = QuotedPrintableDecoder.decode(value.getBytes(charSet), charSet);
            } else if (BASE_ENCODE.equalsIgnoreCase(encode)) {
                byte[] inputBytes = value.getBytes(charSet);
                // The MIME decoder skips line breaks and other characters outside the Base64
                // alphabet, so folded Base64 text still decodes.
                resultStr = new String(Base64.getMimeDecoder().decode(inputBytes), charSet);
            } else {
                // Any other encoding, including the default UTF-8 and an empty one, only removes
                // line folding.
                resultStr = unfoldContentLineFolding(value);
            }
        } catch (UnsupportedEncodingException e) {
            Logger2.e(TAG, "UnsupportedEncodingException while charSet decoding ");
            // On an unknown charset or malformed input the undecoded value is returned, so the
            // field keeps the raw text instead of being left empty.
            resultStr = value;
        } catch (IllegalArgumentException e2) {
            Logger2.e(TAG, "illegal argument");
            resultStr = value;
        }
        return resultStr;
    }

    private void decodeParameters(String propertyName, EventInfo info, String value, String encoding, String charset) {
        // From parseEvent this branch is reached only when the ENCODING parameter is present but
        // empty, since a missing one defaults to UTF-8.
        if (TextUtils.isEmpty(encoding)) {
            String tmpValue = ParameterDecoder.convert(value, IOS_ENCODE, charset);
            if (LOCATION_TYPE.equals(propertyName)) {
                info.location = decodeParameterValue(tmpValue, encoding, charset);
            } else if (DESCRIPTION_TYPE.equals(propertyName)) {
                info.description = decodeParameterValue(tmpValue, encoding, charset);
            } else if (SUMMARY_TYPE.equals(propertyName)) {
                info.summary = decodeParameterValue(tmpValue, encoding, charset);
            } else {
                Logger2.w(TAG, "encoding is null : unknow propertyName");
            }
        } else if (LOCATION_TYPE.equals(propertyName)) {
            info.location = decodeParameterValue(value, encoding, charset);
        } else if (DESCRIPTION_TYPE.equals(propertyName)) {
            info.description = decodeParameterValue(value, encoding, charset);
        } else if (SUMMARY_TYPE.equals(propertyName)) {
            info.summary = decodeParameterValue(value, encoding, charset);
        } else {
            Logger2.w(TAG, "unknow propertyName");
        }
    }

    private String unfoldContentLineFolding(String str) {
        String returnStr = null;
        if (null != str) {
            // Removes a CRLF followed by a space or tab, so "Meet\r\n ing" becomes "Meeting";
            // replaceAll takes a regex, but none of these characters are special in one.
            returnStr = str.replaceAll("\r\n ", "");
            returnStr = returnStr.replaceAll("\r\n\t", "");
        }
        return returnStr;
    }

    @Override
    public boolean parseEvent(ICalendar.Component vEvent, EventInfo info, String phoneRegion) {
        Logger2.i(TAG, "parseEvent start");
        // A null or non-VEVENT input returns false before info.clear(), so the caller's EventInfo
        // is left untouched.
        if (null == info || null == vEvent) {
            return false;
        }
        if (!VEVENT.equals(vEvent.getName())) {
            return false;
        }
        info.clear();
        // Reminders are read before the plain properties, and the properties loop touches no
        // reminder field.
        addReminderInfo(vEvent, info);
        Set<String> vEventSet = vEvent.getPropertyNames();
        List<ICalendar.Property> propertyList = new ArrayList<ICalendar.Property>();
        for (String tmpStr : vEventSet) {
            List<ICalendar.Property> propertys = vEvent.getProperties(tmpStr);
            propertyList.addAll(propertys);
        }
        // Properties come out in the order the name set gives them, so when a name appears more
        // than once the last one processed wins.
        for (ICalendar.Property prop : propertyList) {
            String tmpType = prop.getName();
            String tmpValue = prop.getValue();
            String tmpEncoding = null;
            String tmpCharSet = null;
            if (LOCATION_TYPE.equals(tmpType) || DESCRIPTION_TYPE.equals(tmpType) || SUMMARY_TYPE.equals(tmpType)) {
                List<ICalendar.Parameter> encodingParams = prop.getParameters(ENCODING_KEY);
                // Only the first ENCODING and CHARSET parameters are read; a missing encoding
                // defaults to UTF-8, which decodeParameterValue treats as line unfolding only.
                tmpEncoding = encodingParams != null && encodingParams.size() > 0 ? encodingParams.get(0).value : UTF_ENCODE;
                List<ICalendar.Parameter> charsetParams = prop.getParameters(CHARSET_KEY);
                // A missing charset falls back to Shift_JIS when CharsetConfig.useShiftJis is set,
                // otherwise to UTF-8.
                tmpCharSet = charsetParams != null && charsetParams.size() > 0 ? charsetParams.get(0).value
                        : (CharsetConfig.useShiftJis ? SHIFT_JIS : UTF_ENCODE);
            }
            assignValueToEventInfo(info, tmpType, tmpValue, tmpEncoding, tmpCharSet);
            // The zone is set on every pass, so an event with no properties leaves info.timezone
            // as clear() left it.
            info.timezone = Time.getCurrentTimezone();
        }
        return true;
    }
}
