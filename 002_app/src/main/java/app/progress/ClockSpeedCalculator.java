/*
 * Feeds the overall transfer speed into the SpeedEstimator machinery. Each run takes the rate
 * reported by AbsExecuteActivity and scales it. It records the result as a sample, smooths it with
 * the inherited weighted average and writes it to the shared ReceiveProgressCalculator's
 * totalSpeed, which currentSpeed reads back. The sample count and speed history are static, so
 * every instance of this class shares them.
 */
package app.progress;

import progress.ProgressCalculator;
import progress.TransInfoManager;
import com.huawei.android.clone.activity.receiver.AbsExecuteActivity;
import com.huawei.android.common.model.ProgressModule;

import java.util.concurrent.ConcurrentHashMap;

/**
 * CLOCK速度计算器
 *
 */
public class ClockSpeedCalculator extends SpeedEstimator {
    /**
     * Static, so setSampleCount on any instance changes the count seen by all of them.
     */
    public static int stage = 0;

    /**
     * 设置采样数
     *
     * @param stage 采样数
     */
    public static void updateStage(int stage) {
        ClockSpeedCalculator.stage = stage;
    }

    public static double[] speeds = new double[6];
    public ReceiveProgressCalculator manager;

    /**
     * 构造函数
     *
     */

    /**
     * For a screen that holds the calculator under the sending screen's name.
     */
    public ClockSpeedCalculator(ProgressCalculator calculator) {
        // The argument must really be a ReceiveProgressCalculator; otherwise the cast throws
        // ClassCastException, and the same holds for the TransInfoManager overload.
        this((ReceiveProgressCalculator) calculator);
    }

    /**
     * For a screen that holds the calculator under the receiving screen's name.
     */
    public ClockSpeedCalculator(TransInfoManager calculator) {
        this((ReceiveProgressCalculator) calculator);
    }

    public ClockSpeedCalculator(ReceiveProgressCalculator manager) {
        this.manager = manager;
        fillSamples();
    }

    /**
     * 计算整体速度
     */
    @Override
    public void run() {
        // 换算传输速度
        double speed = AbsExecuteActivity.getTransSpeed() * 1000.0 / 1048576.0;
        // The raw reading is multiplied by 1000 and divided by 1048576, so 2097152 becomes 2000. A
        // zero or negative result leaves totalSpeed and the sample history untouched, so one
        // stalled report does not drag the average down.
        if (speed <= 0) {
            return;
        }

        recordSample(speed);
        speed = weightedAverage();

        onSpeedUpdated(speed);
    }

    @Override
    public double currentSpeed() {
        return manager.totalSpeed;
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
        return manager.getFileCalculators();
    }

    @Override
    public void onSpeedUpdated(double speed) {
        manager.totalSpeed = speed;
    }

    @Override
    public void setSampleCount(int stage) {
        updateStage(stage);
    }
}
