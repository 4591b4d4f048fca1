/*
 * Declares the receiving-side progress calls. They cover speed calculators kept by module name,
 * per-file progress and received-file events, and per-module updates and install results. They
 * also cover reading back progress, received size, speed, remaining time and report data.
 */
package progress;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfProgress;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfedInfo;
import com.huawei.android.common.model.ProgressModule;

import java.util.Map;

import app.progress.ReceiveProgressCalculator;
import app.progress.SpeedCalculator;

/**
 * The progress, speed and remaining time of the new phone's receiving and restoring, as the
 * receiving screen uses them; the shared ReceiveProgressCalculator computes them.
 */
public interface TransInfoManager {
    /**
     * The only method with a body: it clears the shared ReceiveProgressCalculator through its
     * static clearInstance, so it is called on the interface and needs no instance.
     */
    static void reset() {
        ReceiveProgressCalculator.clearInstance();
    }

    void addSpeedCalculator(String moduleName, SpeedCalculator calculator);

    void putSpeedCalculator(String moduleName, SpeedCalculator calculator);

    Map<String, SpeedCalculator> getSpeedCalculators();

    Map<String, SpeedCalculator> getSpeedMap();

    Map<String, ProgressModule> getModuleMap();

    void onTransProgress(OneFileTransfProgress progress);

    void refreshTotals();

    void addReceivedInfo(OneFileTransfedInfo info);

    void finish();

    boolean updateModule(ProgressModule module);

    void finishModule(ProgressModule module);

    void setInstallResult(ProgressModule module, boolean isInstalled);

    long calcRemainTime(boolean isSpecialModuleCal);

    long getRemainTime();

    int getProgress();

    /**
     * Comes in two forms, with and without the transfer-only flag; which figure the plain form
     * gives is up to the implementing class.
     */
    int getProgress(boolean isTransferOnly);

    int getSocketProgress();

    long getReceivedSize();

    double getSpeed();

    Map<String, String> getReportData();
}
