/*
 * Checks the ICalendar parser and QuotedPrintableDecoder on small inputs: line unfolding, quoted
 * parameter values, mismatched BEGIN and END, soft line breaks and a broken escape.
 */
package com.huawei.android.backup.service.logic.calendar;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import ical.ICalendar;
import ical.QuotedPrintableDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IcalParsingTest {
    /**
     * Wraps the body in a calendar holding one event; every body line must end in CRLF.
     */
    private static ICalendar.Component firstEvent(String body) throws ICalendar.FormatException {
        return ICalendar.parseCalendar("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\n" + body + "END:VEVENT\r\nEND:VCALENDAR\r\n")
            .getComponents().get(0);
    }

    @Test
    public void contentLinesAreUnfoldedAndSplitIntoParameters() throws Exception {
        // The folded line goes on after CRLF and one space, which unfolding drops, leaving Main
        // Street; the quoted X-NOTE keeps its colon and semicolon instead of splitting there.
        ICalendar.Component event = firstEvent(
            "LOCATION;X-NOTE=\"a:b;c\";LANGUAGE=en:Main\r\n  Street\r\n");
        ICalendar.Property location = event.getFirstProperty("LOCATION");
        assertEquals("Main Street", location.getValue());
        assertEquals("a:b;c", location.getParameters("X-NOTE").get(0).value);
        assertEquals("en", location.getParameters("LANGUAGE").get(0).value);
    }

    @Test(expected = ICalendar.FormatException.class)
    public void unmatchedEndIsRejected() throws Exception {
        // The event is closed by END:VTODO, which does not match its BEGIN.
        ICalendar.parseCalendar("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nEND:VTODO\r\nEND:VCALENDAR\r\n");
    }

    @Test
    public void quotedPrintableDecodesBytesAndSoftBreaks() throws Exception {
        // The equals sign before CRLF is a soft break and vanishes; the two escaped bytes decode
        // as one UTF-8 character.
        byte[] encoded = "Caf=C3=A9 =\r\nau lait".getBytes(StandardCharsets.US_ASCII);
        assertEquals("Café au lait", QuotedPrintableDecoder.decode(encoded, "UTF-8"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void quotedPrintableRejectsABrokenEscape() throws Exception {
        // Z1 is not two hex digits.
        QuotedPrintableDecoder.decode("bad =Z1".getBytes(StandardCharsets.US_ASCII), "UTF-8");
    }
}
