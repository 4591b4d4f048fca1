/*
 * Drives TaskScheduler's thermal handling with a StopListener that records every limit it is
 * offered. The scheduler is a singleton, so tearDown removes the listener, detaches the screen and
 * sets the remaining time to Long.MAX_VALUE. That leaves the next test with no screen and no
 * end-of-transfer window.
 */
package app.sample;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.thermal.ThermalManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskSchedulerTest {
    /**
     * Limits in the order the scheduler offered them; the asserts read 0 as no limit.
     */
    private final List<Integer> limits = new ArrayList<>();

    private final StopListener sender = new StopListener() {
        @Override
        public boolean onSizeLimit(int limit) {
            limits.add(limit);
            return false;
        }
    };

    @After
    public void tearDown() {
        TaskScheduler.getInstance().removeListener(sender);
        TaskScheduler.getInstance().detach();
        TaskScheduler.getInstance().updateRemainTime(Long.MAX_VALUE);
    }

    /**
     * While a transfer screen is attached, a hot phone gets a rate limit that drops a tenth per
     * degree over the high mark (never below 2048 KB/s); no limit below the mark or in the last
     * minute; nothing at all without a screen.
     */
    @Test
    public void hotterPhonesGetLowerLimits() {
        TaskScheduler scheduler = TaskScheduler.getInstance();
        scheduler.addListener(sender);
        int high = ThermalManager.HIGH_TEMPERATURE;

        // No screen is attached yet, so even a reading over the mark offers nothing.
        scheduler.onThermalHigh(high + 1);
        assertTrue("no screen, no limit", limits.isEmpty());

        scheduler.attach(new Object());
        scheduler.onThermalHigh(high);
        scheduler.onThermalHigh(high + 2);
        scheduler.onThermalHigh(high + 30);
        scheduler.onThermalHigh(high - 1);
        scheduler.updateRemainTime(30000L);
        scheduler.onThermalHigh(high + 2);

        assertEquals(5, limits.size());
        // At the high mark the limit is the full 20480. Two degrees over takes two tenths, 2 ×
        // 2048, off it.
        assertEquals(20480, (int) limits.get(0));
        assertEquals(20480 - 2 * 2048, (int) limits.get(1));
        // Thirty degrees over would go below zero, so the 2048 floor applies.
        assertEquals(2048, (int) limits.get(2));
        assertEquals(0, (int) limits.get(3));
        // 30000 ms left is inside the last minute, so even two degrees over gives 0.
        assertEquals(0, (int) limits.get(4));
    }
}
