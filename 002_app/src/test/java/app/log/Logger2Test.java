/*
 * Checks Logger2's static logging switches and helpers under Robolectric. What reached
 * android.util.Log is read back through ShadowLog, and what reached the file log is read from
 * disk. Debug mode and the file log are static state shared by every test. For that reason setUp
 * clears ShadowLog and turns debug off before each test, and tearDown turns both debug mode and
 * the file log off afterwards. LogLimiter reads the same debug switch, so its results also depend
 * on this reset.
 */
package app.log;

import android.app.Application;
import android.util.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Logger2Test {
    @Before
    public void setUp() {
        // Clearing first lets index-based checks such as get(1) count only this test's lines.
        ShadowLog.clear();
        Logger2.setDebugMode(false);
    }

    @After
    public void tearDown() {
        Logger2.setDebugMode(false);
        // Turning the file log off here keeps later tests from appending to clone.log.
        Logger2.setFileLogEnabled(false, null);
    }

    private static List<ShadowLog.LogItem> logsOf(String tag) {
        // Returns every entry for one tag in write order, so each test uses its own tag to avoid
        // seeing lines from other tests.
        return ShadowLog.getLogsForTag(tag);
    }

    /** Lines go to android.util.Log under the caller's tag, the parts joined into one message. */
    @Test
    public void infoLineIsWrittenThroughAndroidLogWithItsPartsJoined() {
        // Parts are concatenated with no separator: the int 3 and the long 5L become their decimal
        // text, so all spacing comes from the string parts.
        Logger2.info("CoreTag", "copied ", 3, " of ", 5L);
        List<ShadowLog.LogItem> items = logsOf("CoreTag");
        assertEquals(1, items.size());
        assertEquals(Log.INFO, items.get(0).type);
        assertEquals("copied 3 of 5", items.get(0).msg);

        Logger2.error("CoreTag", "failed");
        // Index 1, because the info line above is still entry 0 under the same tag.
        assertEquals(Log.ERROR, logsOf("CoreTag").get(1).type);
    }

    /** Debug and verbose lines are dropped until debug mode is on. */
    @Test
    public void debugLinesOnlyInDebugMode() {
        Logger2.debug("DebugTag", "hidden");
        Logger2.verbose("DebugTag", "hidden too");
        assertTrue(logsOf("DebugTag").isEmpty());

        Logger2.setDebugMode(true);
        assertTrue(Logger2.isDebugEnabled());
        Logger2.debug("DebugTag", "shown");
        assertEquals(1, logsOf("DebugTag").size());
        assertEquals(Log.DEBUG, logsOf("DebugTag").get(0).type);
    }

    /** With the file log on, every written line is also appended to logs/clone.log. */
    @Test
    public void fileLogAppendsWrittenLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logger2.setFileLogEnabled(true, app);
        Logger2.warn("FileTag", "disk ", "almost full");
        Logger2.debug("FileTag", "not written: debug is off");
        // Mirrors where the log lives: the external files directory when there is one, else the
        // internal files directory, then logs/clone.log below it.
        File base = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
        File log = new File(new File(base, "logs"), "clone.log");
        assertTrue(log.isFile());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("FileTag"));
        assertTrue(text.contains("disk almost full"));
        // The debug line was dropped before the file write, so the file gets the same filtering as
        // android.util.Log.
        assertFalse(text.contains("not written"));
    }

    /** Private values keep only their first and last character. */
    @Test
    public void anonymizeKeepsOnlyTheEnds() {
        // Eleven characters go in; the first and last are kept and the nine between become
        // asterisks.
        assertEquals("1*********9", Logger2.anonymize("13800000009"));
        // With only two characters both become asterisks, so very short values are hidden whole;
        // empty stays empty and null stays null.
        assertEquals("**", Logger2.anonymize("ab"));
        assertEquals("", Logger2.anonymize(""));
        assertNull(Logger2.anonymize(null));
        // The newline becomes a space, so one message stays on one log line.
        assertEquals("a b", Logger2.sanitize("a\nb"));
    }

    @Test
    public void sizesUseBinaryUnits() {
        // Below 1024 bytes the count is printed whole with B. Above that, 1536 / 1024 = 1.5 is
        // printed with two decimals as 1.50 KB, and each further unit divides by another 1024.
        assertEquals("512 B", Logger2.formatSize(512));
        assertEquals("1.50 KB", Logger2.formatSize(1536));
        assertEquals("2.00 MB", Logger2.formatSize(2L * 1024 * 1024));
        assertEquals("3.00 GB", Logger2.formatSize(3L * 1024 * 1024 * 1024));
    }

    /** Progress lines: first, every hundredth and last only, unless debug is on. */
    @Test
    public void limiterThinsOutProgressLines() {
        LogLimiter limiter = LogLimiter.getInstance();
        // Over a total of 500, item 1 passes as the first, 200 as a multiple of 100 and 500 as the
        // last; 2 and 499 are dropped.
        assertTrue(limiter.shouldLog(1, 500));
        assertFalse(limiter.shouldLog(2, 500));
        assertTrue(limiter.shouldLog(200, 500));
        assertFalse(limiter.shouldLog(499, 500));
        assertTrue(limiter.shouldLog(500, 500));
        Logger2.setDebugMode(true);
        // With debug mode on every progress line passes, so the same call for item 2 now returns
        // true.
        assertTrue(limiter.shouldLog(2, 500));
    }
}
