/*
 * Computes a smoothed transfer speed each time it runs. It adds up the size and time deltas of
 * every calculator still marked for calculation, records their ratio in a fixed-length history,
 * and reports a weighted average through onSpeedUpdated. Subclasses supply the history array, the
 * sample counter and the maps.
 */
package app.progress;

import com.huawei.android.common.model.ProgressModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.log.Logger2;

public abstract class SpeedEstimator implements Runnable {
    // Weights applied from the newest speed sample to the oldest.
    public static double[] weights = new double[]{0.2d, 0.2d, 0.2d, 0.15d, 0.15d, 0.1d};

    public abstract double currentSpeed();

    public abstract ConcurrentHashMap<String, ProgressModule> progressModules();

    public abstract int sampleCount();

    public abstract void onSpeedUpdated(double d);

    public abstract void setSampleCount(int i);

    public abstract double[] speedHistory();

    public abstract ConcurrentHashMap<String, SpeedCalculator> speedCalMap();

    /**
     * history[i] is multiplied by weights[len - 1 - i], so with six entries the newest (last) gets
     * 0.2 and the oldest 0.1. The six weights sum to 1.0, so a history of six samples all equal to
     * 10 averages to 10.
     */
    public double weightedAverage() {
        double sum = 0.0d;
        int index = 0;
        double[] history = speedHistory();
        int len = history.length;
        while (index < len) {
            int next = index + 1;
            sum += history[index] * weights[len - next];
            index = next;
        }
        return sum;
    }

    public void fillSamples() {
        double[] history = speedHistory();
        int len = history.length;
        for (int i = 0; i < len; i++) {
            history[i] = currentSpeed();
        }
    }

    /**
     * Shifts every entry one place toward index 0, dropping the oldest, and writes the new sample
     * at the end.
     */
    public void pushSample(double speed) {
        int index = 0;
        double[] history = speedHistory();
        int len = history.length - 1;
        while (index < len) {
            int i = index + 1;
            history[index] = history[i];
            index = i;
        }
        history[len] = speed;
    }

    public void recordSample(double speed) {
        // A sample is taken at once unless the current speed is at least ten times larger. For
        // example, with a current speed of 100, a sample of 5 gives a ratio of 20 and only
        // increments the counter; rejected samples are discarded rather than kept.
        if (((double) currentSpeed()) / speed < ((double) 10)) {
            pushSample(speed);
            return;
        }
        // A sample far below the current speed is only taken every sixth time.
        int value = sampleCount() + 1;
        setSampleCount(value);
        if (value % 6 == 0) {
            pushSample(speed);
            setSampleCount(0);
        }
    }

    @Override
    public void run() {
        ConcurrentHashMap<String, SpeedCalculator> speedCalMap = speedCalMap();
        if (speedCalMap == null) {
            Logger2.error(getClass().getSimpleName(), " speedCalMap is null");
            return;
        }
        long sizeDelta = 0;
        long timeDelta = 0;
        ConcurrentHashMap<String, ProgressModule> progressModules = progressModules();
        for (Map.Entry<String, SpeedCalculator> entry : speedCalMap.entrySet()) {
            SpeedCalculator calculator = (SpeedCalculator) entry.getValue();
            String logicName = calculator.getLogicName();
            if (calculator.isNeedCalculate()) {
                sizeDelta += calculator.getSizeDelta();
                timeDelta += calculator.getTimeDelta();
                calculator.saveCurrentAsPrevious();
                ProgressModule module = (ProgressModule) progressModules.get(logicName);
                // A calculator stops contributing once its module reports a transTime of 0.
                if (module != null && module.getTransTime() == 0) {
                    calculator.setNeedCalculate(false);
                }
            }
        }
        // When nothing moved in this run, the history is unchanged, but onSpeedUpdated still
        // reports the same weighted average.
        if (sizeDelta > 0 && timeDelta > 0) {
            recordSample(((double) sizeDelta) / ((double) timeDelta));
        }
        onSpeedUpdated(weightedAverage());
    }
}
