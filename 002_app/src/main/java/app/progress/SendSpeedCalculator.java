/*
 * Ties the inherited SpeedEstimator logic to the restore calculators of the shared
 * ReceiveProgressCalculator. It reads them through speedCalMap, and the smoothed speed goes into
 * appSpeed, which currentSpeed reads back. It has no run of its own, so the estimation step comes
 * from SpeedEstimator. The sample count and history are static and shared by all instances.
 */
package app.progress;

import progress.ProgressCalculator;
import progress.TransInfoManager;
import com.huawei.android.common.model.ProgressModule;

import java.util.concurrent.ConcurrentHashMap;

public class SendSpeedCalculator extends SpeedEstimator {

    public static int stage = 0;

    public static double[] speeds = new double[6];
    public ReceiveProgressCalculator manager;


    /**
     * For a screen that holds the calculator under the sending screen's name.
     */
    public SendSpeedCalculator(ProgressCalculator calculator) {
        // The argument must really be a ReceiveProgressCalculator; otherwise the cast throws
        // ClassCastException, and the same holds for the TransInfoManager overload.
        this((ReceiveProgressCalculator) calculator);
    }

    /**
     * For a screen that holds the calculator under the receiving screen's name.
     */
    public SendSpeedCalculator(TransInfoManager calculator) {
        this((ReceiveProgressCalculator) calculator);
    }

    public SendSpeedCalculator(ReceiveProgressCalculator manager) {
        this.manager = manager;
        fillSamples();
    }

    /**
     * Static, so the count changes for every instance at once; setSampleCount forwards here.
     */
    public static void updateStage(int stage) {
        SendSpeedCalculator.stage = stage;
    }

    @Override
    public double currentSpeed() {
        return manager.appSpeed;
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
        return manager.getRestoreCalculators();
    }

    @Override
    public void onSpeedUpdated(double speed) {
        manager.appSpeed = speed;
    }

    @Override
    public void setSampleCount(int stage) {
        updateStage(stage);
    }
}
