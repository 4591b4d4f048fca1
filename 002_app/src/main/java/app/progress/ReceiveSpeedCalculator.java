/*
 * Computes the media-module speed for the shared ReceiveProgressCalculator. Each run sums the size
 * and time changes of every media SpeedCalculator that has moved since the last run and turns the
 * sums into one rate. It then smooths that rate with the inherited weighted average and stores it
 * in dbSpeed. The sample count and history are static and shared by all instances.
 */
package app.progress;

import progress.ProgressCalculator;
import progress.TransInfoManager;
import app.log.Logger;

import com.huawei.android.common.model.ProgressModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 直读库速度计算
 *
 */
public class ReceiveSpeedCalculator extends SpeedEstimator {
    public static int stage = 0;

    /**
     * 设置采样数
     *
     * @param stage 采样数
     */
    public static void updateStage(int stage) {
        ReceiveSpeedCalculator.stage = stage;
    }

    public static double[] speeds = new double[6];
    public ReceiveProgressCalculator manager;


    /**
     * For a screen that holds the calculator under the sending screen's name.
     */
    public ReceiveSpeedCalculator(ProgressCalculator calculator) {
        this((ReceiveProgressCalculator) calculator);
    }

    /**
     * For a screen that holds the calculator under the receiving screen's name.
     */
    public ReceiveSpeedCalculator(TransInfoManager calculator) {
        this((ReceiveProgressCalculator) calculator);
    }

    public ReceiveSpeedCalculator(ReceiveProgressCalculator manager) {
        this.manager = manager;
        fillSamples();
    }

    /**
     * 根据各计算器的大小差和时间差计算平均速度
     */
    @Override
    public void run() {
        ConcurrentHashMap<String, SpeedCalculator> appSpeedCals = speedCalMap();
        if (appSpeedCals == null) {
            // Without a map nothing is updated, and dbSpeed keeps its last value.
            Logger.error(getClass().getSimpleName(), " speedCalMap is null");
            return;
        }
        long sizeDelta = 0;
        long timeDelta = 0;

        for (Map.Entry<String, SpeedCalculator> entry : appSpeedCals.entrySet()) {
            SpeedCalculator sc = entry.getValue();
            // Skipped calculators keep their previous values, so their change is counted on a
            // later run once their time moves.
            if (!sc.isNeedCalculate()) {
                continue;
            }
            sizeDelta = sizeDelta + sc.getSizeDelta();
            timeDelta = timeDelta + sc.getTimeDelta();
            // Rolling current into previous right after reading means each change is counted only
            // once.
            sc.saveCurrentAsPrevious();
        }

        double speed = 0;
        // The rate is a ratio of the sums, not an average of rates: 4000 over 1000 plus 2000 over
        // 1000 gives 6000 / 2000 = 3.0. With no positive change no sample is recorded, but the
        // average is still recomputed and written.
        if (sizeDelta > 0 && timeDelta > 0) {
            speed = sizeDelta * 1.0 / timeDelta;
            recordSample(speed);
        }

        speed = weightedAverage();
        onSpeedUpdated(speed);
    }

    @Override
    public double currentSpeed() {
        return manager.dbSpeed;
    }

    @Override
    public int sampleCount() {
        return stage;
    }

    @Override
    public ConcurrentHashMap<String, ProgressModule> progressModules() {
        return manager.getModules();
    }

    @Override
    public double[] speedHistory() {
        return speeds;
    }

    @Override
    public ConcurrentHashMap<String, SpeedCalculator> speedCalMap() {
        return manager.getMediaCalculators();
    }

    @Override
    public void onSpeedUpdated(double speed) {
        manager.dbSpeed = speed;
    }

    @Override
    public void setSampleCount(int stage) {
        updateStage(stage);
    }

}
