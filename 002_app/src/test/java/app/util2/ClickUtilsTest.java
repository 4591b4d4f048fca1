package app.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickUtilsTest {
    /**
     * A screen's handler and the one it hands the tap on to both check one tap, milliseconds
     * apart on both clocks, as on a device: both pass. A second tap within half a second is dropped.
     */
    @Test
    public void bothChecksOfOneTapPassASecondTapSoonAfterIsDropped() throws InterruptedException {
        assertFalse(ClickUtils.isFastClick());
        Thread.sleep(2);
        SystemClock.sleep(2);
        assertFalse(ClickUtils.isFastClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ClickUtils.isFastClick());
    }
}
