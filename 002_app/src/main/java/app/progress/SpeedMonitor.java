/*
 * Feeds the SpeedEstimator base with the receive session's speed. Each run reads the current rate
 * from SpeedCounter, records it in a six-slot sample history, and writes the weighted average back
 * to the session's mediaSpeed, which currentSpeed also reads.
 */
package app.progress;

import com.huawei.android.common.model.ProgressModule;

import java.util.concurrent.ConcurrentHashMap;

public class SpeedMonitor extends SpeedEstimator {
    public ReceiveProgressCalculator session;
    public double[] samples = new double[6];
    public int sampleCount = 0;

    public SpeedMonitor(ReceiveProgressCalculator session) {
        this.session = session;
        fillSamples();
    }

    @Override
    public double currentSpeed() {
        return session.mediaSpeed;
    }

    @Override
    public int sampleCount() {
        return sampleCount;
    }

    @Override
    public ConcurrentHashMap<String, ProgressModule> progressModules() {
        return session.getModules();
    }

    @Override
    public double[] speedHistory() {
        return samples;
    }

    @Override
    public ConcurrentHashMap<String, SpeedCalculator> speedCalMap() {
        // Returns a new empty map on every call, so no per-module speed calculators take part.
        return new ConcurrentHashMap<>(0);
    }

    @Override
    public void onSpeedUpdated(double speedValue) {
        session.mediaSpeed = speedValue;
    }

    @Override
    public void setSampleCount(int count) {
        sampleCount = count;
    }

    @Override
    public void run() {
        double speedBytesPerSec = SpeedCounter.getInstance().calcSpeed();
        // Zero or negative readings are dropped, which leaves both the history and mediaSpeed
        // unchanged.
        if (speedBytesPerSec <= 0.0) {
            return;
        }
        recordSample(speedBytesPerSec);
        double avgSpeed = weightedAverage();
        onSpeedUpdated(avgSpeed);
    }
}
