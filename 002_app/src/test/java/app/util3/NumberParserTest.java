/*
 * Exercises NumberParser's lenient parsers, which return zero on bad or null text, its strict
 * parse, which throws, and parseVersion.
 */
package app.util3;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberParserTest {
    /** Text from messages and settings: blanks ignored, bad or missing text gives 0. */
    @Test
    public void badTextGivesZeroInsteadOfThrowing() {
        // Surrounding blanks are trimmed, but trailing junk such as % fails the whole value and
        // gives 0.
        assertEquals(42, NumberParser.parseInt(" 42 "));
        assertEquals(0, NumberParser.parseInt("42%"));
        assertEquals(0, NumberParser.parseInt(null));
        // The radix overload reads the text in base 16.
        assertEquals(255, NumberParser.parseInt("ff", 16));
        // 5000000000 is beyond int range, so it needs parseLong.
        assertEquals(5000000000L, NumberParser.parseLong("5000000000"));
        assertEquals(0L, NumberParser.parseLong("x"));
        // A comma decimal separator is not accepted, so 1,5 gives 0 rather than 1.5.
        assertEquals(0f, NumberParser.parseFloat("1,5"), 0f);
    }

    @Test
    public void parseThrowsLikeIntegerParseInt() {
        assertEquals(7, NumberParser.parse(" 7"));
        try {
            NumberParser.parse("seven");
            fail("bad text must throw");
        } catch (NumberFormatException expected) {
            // the strict variant keeps Integer.parseInt's contract
        }
    }

    /** Versions compare by major.minor only. */
    @Test
    public void versionKeepsMajorAndMinor() {
        assertEquals(1.2f, NumberParser.parseVersion("1.2.3"), 0.0001f);
        assertEquals(3f, NumberParser.parseVersion("3"), 0f);
        // A leading letter makes the version unparseable, so it falls back to 0.
        assertEquals(0f, NumberParser.parseVersion("v1.2"), 0f);
    }
}
