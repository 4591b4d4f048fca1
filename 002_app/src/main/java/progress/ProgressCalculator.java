/*
 * Declares the sending-side progress calls. Speed calculators are added per module name, and file
 * progress and finished-file events come in. Percentage, transferred size and estimated remaining
 * time go out, the remaining time with a flag for special modules.
 */
package progress;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfProgress;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfedInfo;
import com.huawei.android.common.model.ProgressModule;

import app.progress.SpeedCalculator;

/**
 * The progress and remaining time of the old phone's sending, as the sending screen uses them;
 * ReceiveProgressCalculator computes them.
 */
public interface ProgressCalculator {
    void addFileCalculator(String moduleName, SpeedCalculator calculator);

    void registerCalculator(String moduleName, SpeedCalculator calculator);

    long getEstimatedRemaining(boolean isSpecialModuleCal);

    int getTransferPercentage();

    long getTransferredSize();

    void increaseRefreshCount();

    void onFileProgress(OneFileTransfProgress progress);

    void onFileTransferred(OneFileTransfedInfo info);

    boolean onModuleRestored(ProgressModule module);

    void resetModuleTimes(ProgressModule module);

    void resetTransferred();
}
