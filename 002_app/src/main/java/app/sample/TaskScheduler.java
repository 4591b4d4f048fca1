/*
 * One process-wide instance links a transfer screen to the thermal monitor and turns its readings
 * into rate limits. attach sets the screen and registers with ThermalManager. Each
 * high-temperature reading goes through limitFor and is passed to every listener's dispatch.
 * detach clears the screen and unregisters, and updateRemainTime feeds the estimate that lifts the
 * limit near the end.
 */
package app.sample;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger2;
import app.thermal.ThermalManager;

/**
 * The transfer throttle. While a transfer screen is attached it watches the phone's temperature;
 * when the phone runs hot it hands a rate limit to the registered senders and receivers
 * (StopListener), the hotter the lower. With less than a minute of transfer left no limit is
 * set.
 */
public final class TaskScheduler implements ThermalManager.ThermalListener {
    /** Rate limit in KB/s at the high mark; each further degree takes a tenth off. */
    private static final int BASE_LIMIT = 20480;

    private static final int MIN_LIMIT = 2048;

    private static final long SHORT_REMAIN_MILLIS = 60000L;

    private static final String TAG = "TaskScheduler";

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    /**
     * Copy-on-write, so onThermalHigh can iterate while senders register or leave on other
     * threads.
     */
    private final List<StopListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null means no screen is attached, and onThermalHigh then does nothing.
     */
    private volatile Object screen;

    /**
     * Starts at the largest long, so the end-of-transfer exemption never applies before the first
     * update.
     */
    private volatile long remainTime = Long.MAX_VALUE;

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void addListener(StopListener listener) {
        // A null or an already present listener is ignored, so each listener gets one notice per
        // reading.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void register(StopListener listener) {
        addListener(listener);
    }

    public void schedule(StopListener listener) {
        addListener(listener);
    }

    public void removeListener(StopListener listener) {
        listeners.remove(listener);
    }

    public void unregister(StopListener listener) {
        removeListener(listener);
    }

    public void cancel(StopListener listener) {
        removeListener(listener);
    }

    /**
     * A transfer screen opened: the temperature is watched from now on.
     *
     * @param transferScreen the screen
     */
    public void attach(Object transferScreen) {
        screen = transferScreen;
        ThermalManager.getInstance().registerListener(this);
    }

    public void register(Object transferScreen) {
        attach(transferScreen);
    }

    /**
     * The transfer screen closed: the temperature is no longer watched for it.
     */
    public void detach() {
        screen = null;
        ThermalManager.getInstance().unregisterListener(this);
    }

    public void unregister() {
        detach();
    }

    public void updateRemainTime(long millis) {
        remainTime = millis;
    }

    /**
     * The limit for a temperature: none below the high mark or near the end of the transfer.
     *
     * @param temperature degrees Celsius
     * @return KB/s, or 0 for no limit
     */
    private int limitFor(int temperature) {
        if (temperature < ThermalManager.HIGH_TEMPERATURE || remainTime < SHORT_REMAIN_MILLIS) {
            return 0;
        }
        int over = temperature - ThermalManager.HIGH_TEMPERATURE;
        // The limit drops in integer steps of BASE_LIMIT / 10 = 2048. At the high mark it is
        // 20480, five degrees over gives 20480 - 5 * 2048 = 10240, and from nine degrees over it
        // holds at the floor of 2048.
        return Math.max(MIN_LIMIT, BASE_LIMIT - over * (BASE_LIMIT / 10));
    }

    @Override
    public void onThermalHigh(int temperature) {
        if (screen == null) {
            return;
        }
        int limit = limitFor(temperature);
        Logger2.info(TAG, "rate limit ", limit, " at ", temperature);
        for (StopListener listener : listeners) {
            // A limit of 0 is still sent, telling each listener that no limit applies.
            listener.dispatch(limit);
        }
    }
}
