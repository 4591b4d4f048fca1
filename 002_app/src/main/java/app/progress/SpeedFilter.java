/*
 * Smooths reported speeds by holding the last accepted speed for a while after a drop instead of
 * showing the lower value. filterSpeed accepts any rise, or any speed above FILTER_SPEED, at once.
 * On a drop, shouldFilter opens a time window, 5 s normally or 15 s for modules registered through
 * registerFilterModules. The old speed is returned until that window runs out.
 */
package app.progress;

import app.log.Logger;

import com.huawei.android.common.model.ProgressModule;

import java.util.HashMap;
import java.util.List;

/**
 * 速度过滤：速度下降时在一段时间内沿用上次的速度
 *
 */
public class SpeedFilter {
    private static final long MAX_FILTER_TIME = 5000; // milliseconds, 5s

    private static final long MAX_FILTER_TIME_BIG = 15000; // milliseconds, 15s

    private static final long FILTER_SPEED = 30000000;

    public long lastSpeed = 0;

    public long filterStartTime;
    public boolean filtering = false;
    public HashMap<String, Boolean> filterLogicNames = new HashMap<>();

    public long filterSpeed(long speed, ProgressModule module) {
        if (module == null) {
            return speed;
        }

        // An equal speed counts as a drop and goes to the filter.
        if (speed > FILTER_SPEED || speed > lastSpeed) {
            lastSpeed = speed;
            filtering = false;
            return speed;
        }

        if (shouldFilter(module.getLogicName())) {
            Logger.info("SpeedFilter", "filter speed,"
                + " before ", speed, ", after ", lastSpeed);
            return lastSpeed;
        }

        // Reached only after the window has expired: the lower speed is accepted and becomes the
        // new baseline, and the next drop opens a fresh window. Example: lastSpeed 800 and speed
        // 500 at 0 s returns 800; at 6 s with the 5 s window it returns 500.
        lastSpeed = speed;
        return speed;
    }

    public void registerFilterModules(List<ProgressModule> modules) {
        if (modules == null) {
            return;
        }

        for (ProgressModule module : modules) {
            if (module.getType() == 508) {
                filterLogicNames.put(module.getLogicName(), false);
            }
        }
    }

    public final boolean shouldFilter(String logicName) {
        long maxTime = MAX_FILTER_TIME;
        if (filterLogicNames.containsKey(logicName)) {
            maxTime = MAX_FILTER_TIME_BIG;
        }

        if (!filtering) {
            Logger.infoMessage("SpeedFilter", "speed filter start......");
            filtering = true;
            filterStartTime = System.currentTimeMillis();
            return true;
        }

        if (System.currentTimeMillis() - filterStartTime > maxTime) {
            Logger.infoMessage("SpeedFilter", "speed filter end......");
            filtering = false;
            return false;
        }
        return true;
    }

    public void markFiltered(String logicName) {
        if (filterLogicNames.containsKey(logicName)) {
            filterLogicNames.put(logicName, true);
        }
    }
}
