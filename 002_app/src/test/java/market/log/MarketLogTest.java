/*
 * Runs MarketLog under Robolectric, where ShadowLog captures platform log calls. The return values
 * and the entries logged under the single market tag show which levels pass.
 */
package market.log;

import android.app.Application;
import android.util.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketLogTest {
    /** The market tag's platform level decides: debug off by default, info and errors on. */
    @Test
    public void levelsFollowThePlatformLevelOfTheMarketTag() {
        // ShadowLog keeps entries across tests, so it is cleared first to make the counts below
        // exact.
        ShadowLog.clear();
        // The debug call returns -1 when it is filtered out, and it adds no entry.
        assertEquals(-1, MarketLog.logDebug("Installer", "hidden"));
        assertTrue(MarketLog.logInfo("Installer", "installing") >= 0);
        assertTrue(MarketLog.logError("Installer", "failed") >= 0);
        assertEquals(2, ShadowLog.getLogsForTag("MarketInstallService").size());
        // The caller's tag and the message are joined as "tag:message" under the shared market
        // tag.
        assertEquals("Installer:installing", ShadowLog.getLogsForTag("MarketInstallService").get(0).msg);

        // Once DEBUG is loggable for the market tag, debug output passes, and the tag's entry
        // count rises from 2 to 3.
        ShadowLog.setLoggable("MarketInstallService", Log.DEBUG);
        assertTrue(MarketLog.logDebug("Installer", "now shown") >= 0);
        assertEquals(3, ShadowLog.getLogsForTag("MarketInstallService").size());
    }
}
