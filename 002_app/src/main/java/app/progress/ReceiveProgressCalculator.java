/*
 * Estimates remaining time and percent progress for moving modules from one phone to another,
 * through both transfer and restore. The constructor sorts every module by type code and turns its
 * size into transfer and restore times. It uses speeds taken from the capability records of both
 * phones and the Wi-Fi link, sums the times per category, and splits 100 percent between
 * item-counted modules and size-counted app and media modules. Progress callbacks then advance the
 * transferred and restored counters and the per-module remaining times, and feed the registered
 * speed calculators: file progress, file completion, module restore, module reset and install
 * result. getEstimatedRemaining and getTransferTimeLeft recompute the category times under the
 * static LOCK and smooth the value shown. getCategoryStats reports counts and sizes per category,
 * and the interface methods at the end forward to these.
 */
package app.progress;

import android.util.LruCache;

import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.hotspot.WifiHotspotManager;
import app.log.LogConfig;
import app.log.Logger2;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfProgress;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.OneFileTransfedInfo;
import com.huawei.android.common.model.ProgressModule;
import device.wifi.ConnectDataCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import progress.ProgressCalculator;
import progress.TransInfoManager;

public final class ReceiveProgressCalculator implements ProgressCalculator, TransInfoManager {
    /**
     * Guards singleton creation and release, the remaining-time recalculation, and the installed
     * and system-data restored counters. Being static, it is shared by every instance, including
     * those built by create and calcRemainingTime.
     */
    public static final Object LOCK = new Object();
    /**
     * Shared instance handed out by getInstance; null until the first getInstance call and again
     * after clearInstance.
     */
    public static ReceiveProgressCalculator mReceiveProgressCalculator;
    /**
     * Chooses the restore-time model. SEND assumes 1000 items per second for item-counted modules
     * and no restore time for simple modules; RECEIVE assumes 70 items per second and 30 MB/s.
     */
    public TransferMode mTransferMode;
    /**
     * Start of the current one-minute window in which remaining times may not grow; static, so all
     * instances share one window.
     */
    public static long lastCheckTime = 0L;
    /**
     * Bytes reported for the current file by the last progress event, used to turn cumulative
     * per-file counts into deltas. It is a single value for all modules and is reset to 0 when a
     * file or module completes.
     */
    public volatile long mLastFileTransferred;
    /**
     * Completed item count last seen by restoreMedia. It is one cursor for all item-counted
     * modules, reset to 0 when a module finishes or when a lower count arrives.
     */
    public volatile long mAppProCur;
    /**
     * App-data bytes last reported by restoredApp for the app in progress, so each report adds
     * only its increase to mAppRestoredSize.
     */
    public volatile long mAppCur;
    // Items restored per millisecond.
    public double mDbRestoreSpeed = 0.07;
    // Speeds below are in bytes per millisecond.
    public double mTransferSpeed = 10485.76;

    /** The measured transfer speed, published by the send speed calculator. */
    public volatile double appSpeed;

    /** The measured restore speed, published by the receive speed calculator. */
    public volatile double dbSpeed;

    /** The measured media speed, published by the speed monitor. */
    public volatile double mediaSpeed;

    /** The weighted overall speed, published by the clock speed calculator. */
    public volatile double totalSpeed;
    /**
     * Bytes per millisecond for app-data restore: 31457.28 is 30 MB/s (30 × 1024 × 1024 / 1000).
     * updateRestoreTimes replaces it with 90 MB/s when the app restore rate is not 30.
     */
    public double mRestoreSpeed = 31457.28;
    public double mMediaRestoreSpeed = 31457.28;
    /**
     * Install speed of 8 MB/s in bytes per millisecond, applied to the share of app modules
     * outside their app data (real size minus app data).
     */
    public double mInstallSpeed = 8388.608;
    /**
     * Speed in bytes per millisecond that turns mSystemDataSize into mOpenFileTime.
     */
    public double mSpecialDataSpeed = 31457.28;
    public int mRefreshCount = 0;
    /**
     * Wall-clock time at which getEstimatedRemaining last accepted a new estimate or stepped the
     * shown value down by a minute.
     */
    public long mLastRefreshTime = 0;
    /**
     * Raw sum from the last accepted estimate. A new sum replaces the shown value only if it
     * differs from this by more than 1000 ms.
     */
    public long mLastRemainTime = 0;
    /**
     * Smoothed remaining time last produced by getEstimatedRemaining, before getLastTimestamp is
     * added.
     */
    public long mSaveRestTime = 0;
    /**
     * Estimated install time in milliseconds for the part of app modules outside their app data.
     */
    public volatile long mDbApkAppRestTime = 0;
    /**
     * Name of the last module whose whole real size updateSingleFileProgress added to
     * mTransferredSize; starts empty.
     */
    public String mLastDoingPkg = "";
    /**
     * Milliseconds left for transfer. It starts as the sum of module transfer times and is later
     * recomputed from untransferred bytes and mTransferSpeed.
     */
    public volatile long mRealTransRestTime = 0;
    /**
     * Milliseconds left for item-counted restore; the constructor's value is also kept in
     * mRealDbLogicRestTime as the progress base.
     */
    public volatile long mRealDbRestTime = 0;
    public volatile long mRealAppRestTime = 0;
    /**
     * Milliseconds left for system-data types, plus one minute added by addSpecailTimeCal per
     * module that BackupObject.isPrivacyCenterModule accepts and whose state is not 12.
     */
    public volatile long mOpenFileTime = 0;
    /**
     * Milliseconds left for restoring simple modules; only recomputed in RECEIVE mode.
     */
    public volatile long mRealMediaRestTime = 0;
    /**
     * Sum of every module's initial restore, transfer and install times in milliseconds.
     */
    public long mTotalRestoreTime = 0L;
    /**
     * Bytes to transfer; onFileTransferred swaps a completed module's planned size for its
     * transported size.
     */
    public long mTotalSize = 0L;
    public long mTransferredSize = 0L;
    /**
     * Item count of all item-counted modules; mRestoredDbSize counts the restored ones.
     */
    public long mTotalDbSize = 0L;
    public long mRestoredDbSize = 0L;
    /**
     * App-data bytes to restore; restoredApp corrects it when a module reports a different
     * app-data total.
     */
    public long mTotalRestoreAppSize = 0L;
    /**
     * Bytes of app modules outside their app data; lowered by updateAppDataSize when an install
     * does not happen.
     */
    public long mTotalInstallSize = 0L;
    /**
     * Real size of item-counted modules whose type BackupConstant marks as system data.
     */
    public long mSystemDataSize = 0L;
    /**
     * Bytes of simple modules, the base for recomputing mRealMediaRestTime.
     */
    public long mMediaRestoreSize = 0L;
    /**
     * This and the next two are the restored counterparts for system data, installs and app data;
     * getRestoreRemainingTime subtracts them from the totals above.
     */
    public long mSystemDataRestoredSize = 0L;
    public long mAppInstallRestoredSize = 0L;
    public long mAppRestoredSize = 0L;
    /**
     * Modules by logic name. Only modules whose type code matches a case in initAllProgressModules
     * are put here, so callbacks for any other name are ignored.
     */
    public ConcurrentHashMap<String, ProgressModule> mProgressModules = new ConcurrentHashMap();
    /**
     * Speed calculators by logic name for transfer; the next two maps hold app-restore and
     * item-counted restore calculators. Each is fed the current time and size on progress.
     */
    public ConcurrentHashMap<String, SpeedCalculator> mFileSpeedCalculators = new ConcurrentHashMap();
    public ConcurrentHashMap<String, SpeedCalculator> mAppCalculators = new ConcurrentHashMap();
    public ConcurrentHashMap<String, SpeedCalculator> mMediaCalculators = new ConcurrentHashMap();
    /**
     * Last progress event per file path for updateSdProgress, holding at most 20 paths. An evicted
     * path that is reported again is counted from zero.
     */
    public LruCache<String, OneFileTransfProgress> mLastFileTrans = new LruCache(20);
    /**
     * Real size of simple and app modules, read after initAppProModule adjusts it; the base for
     * calcAppAndMediaProgress.
     */
    public long mAppAndMediaBase = 0L;
    /**
     * Bytes counted as restored per simple or app module, summed by calcAppAndMediaProgress
     * despite the field name.
     */
    public HashMap<String, Long> mRestoredAppTimeMap = new HashMap();
    /**
     * Constructor value of mRealDbRestTime, kept as the base for calcDbProgress while
     * mRealDbRestTime keeps shrinking.
     */
    public long mRealDbLogicRestTime = 0L;
    /**
     * Full initial restore time per item-counted module, used by onModuleReset to mark a module
     * done.
     */
    public HashMap<String, Long> mRestoredModuleDbTimeMap = new HashMap();
    /**
     * Elapsed restore time per item-counted module, summed by calcDbProgress.
     */
    public HashMap<String, Long> mRestoredDbTimeMap = new HashMap();
    /**
     * Percent of overall progress given to item-counted modules; mAppAndMediaProcess holds the
     * rest of 100.
     */
    public int mDbTotalProcess = 0;
    public int mAppAndMediaProcess = 0;
    /**
     * Success count at the last report for which restoreMedia returned true; reset to 0 by
     * onModuleReset.
     */
    public int mLastProgress = 0;
    /**
     * The base speed in MB/s taken when the calculator was built.
     */
    private double mBaseSpeed = 0.0D;

    public enum TransferMode {
        SEND,
        RECEIVE;

        TransferMode() {
        }
    }

    /**
     * Opens a new one-minute window; getRestoreRemainingTime calls it on first use and each time a
     * growth was allowed.
     */
    public static void markCheckTime() {
        lastCheckTime = System.currentTimeMillis();
    }

    /**
     * Drops the shared instance so the next getInstance builds a fresh one; instances already
     * handed out keep working.
     */
    public static synchronized void clearInstance() {
        synchronized (LOCK) {
            Logger2.info("ReceiveProgressCalculator", "instance clear");
            mReceiveProgressCalculator = null;
        }
    }

    /**
     * Builds the shared instance on the first call only. Later calls return it unchanged and
     * ignore both arguments, until clearInstance runs.
     */
    public static ReceiveProgressCalculator getInstance(List<ProgressModule> modules, TransferMode transferMode) {
        synchronized (LOCK) {
            if (mReceiveProgressCalculator == null) {
                mReceiveProgressCalculator = new ReceiveProgressCalculator(modules, transferMode);
                Logger2.info("ReceiveProgressCalculator", "new instance created");
            }

            return mReceiveProgressCalculator;
        }
    }

    /**
     * With a null list every counter keeps its field default and mBaseSpeed stays 0. The order of
     * steps matters. getBaseSpeed may reset mTransferSpeed and scale the restore speeds before
     * modules are sized. updateRestoreTimes needs the totals summed by initAllProgressModules and
     * sets mRestoreSpeed afresh. addSpecailTimeCal adds to mOpenFileTime after updateRestoreTimes
     * has set it. initModuleRestoreProcessRatio needs every category time.
     */
    public ReceiveProgressCalculator(List<ProgressModule> progressModules, TransferMode transferMode) {
        if (progressModules != null) {
            double baseSpeed = this.getBaseSpeed();
            this.mBaseSpeed = baseSpeed;
            double restoreRate = this.getAppRestoreRate();
            this.mTransferMode = transferMode;
            this.initAllProgressModules(progressModules, transferMode, baseSpeed, restoreRate);
            this.updateRestoreTimes(restoreRate);
            this.addSpecailTimeCal(progressModules);
            this.initModuleRestoreProcessRatio();
        }
    }

    /**
     * A separate calculator for the modules, not the shared one.
     */
    public static ReceiveProgressCalculator create(List<ProgressModule> progressModules, TransferMode transferMode) {
        return new ReceiveProgressCalculator(progressModules, transferMode);
    }

    /**
     * Forwards to getEstimatedRemaining; passing true leaves out the app-data, install and
     * special-data times.
     */
    public long calculateRemainTime(boolean isSpecailModuleCal) {
        return getEstimatedRemaining(isSpecailModuleCal);
    }

    /**
     * Builds a throwaway calculator for the given modules and returns its estimate without
     * app-data, install and special-data times. It still shares the static check window and LOCK
     * with the singleton.
     */
    public static long calcRemainingTime(List<ProgressModule> progressModules, TransferMode transferMode) {
        ReceiveProgressCalculator receiveProgressCalculator = new ReceiveProgressCalculator(progressModules, transferMode);
        return receiveProgressCalculator.getEstimatedRemaining(true);
    }

    public long getTransferredSize() {
        return this.mTransferredSize;
    }

    /**
     * Sizes each non-null module by type code: seven codes go to initDbProModule, thirteen to
     * initSimpleModule and two to initAppProModule. Unknown codes get no times and are left out of
     * mProgressModules.
     */
    public final void initAllProgressModules(List<ProgressModule> progressModules, TransferMode transferMode, double baseSpeed, double restoreRate) {
        Iterator<ProgressModule> iterator = progressModules.iterator();

        while (iterator.hasNext()) {
            ProgressModule module = iterator.next();
            if (module != null) {
                int type = module.getType();
                long realSize = module.getRealSize();
                int total = module.getTotal();
                switch (type) {
                    case 500:
                    case 501:
                    case 502:
                    case 508:
                    case 521:
                    case 522:
                    case 523:
                        this.initDbProModule(transferMode, baseSpeed, module, realSize, total);
                        break;
                    case 503:
                    case 504:
                    case 505:
                    case 506:
                    case 511:
                    case 512:
                    case 513:
                    case 514:
                    case 515:
                    case 516:
                    case 517:
                    case 524:
                    case 525:
                        this.initSimpleModule(transferMode, baseSpeed, module, realSize);
                        // Simple and app modules share one progress base, mAppAndMediaBase.
                        this.mAppAndMediaBase = this.mAppAndMediaBase + module.getRealSize();
                        break;
                    case 507:
                    case 526:
                        this.initAppProModule(baseSpeed, restoreRate, module);
                        // Read after initAppProModule, so the base uses the size it set for the
                        // transfer.
                        this.mAppAndMediaBase = this.mAppAndMediaBase + module.getRealSize();
                }
            }
        }

    }

    /**
     * restoreRate comes from getAppRestoreRate, which gives 30 or 60, so 60 picks 94371.84 (90
     * MB/s in bytes per millisecond). Each time is bytes divided by bytes per millisecond, rounded
     * up: 31,457,280 app-data bytes at 31457.28 give 1000 ms.
     */
    public final void updateRestoreTimes(double restoreRate) {
        if (restoreRate != 30.0D) {
            this.mRestoreSpeed = 94371.84;
        } else {
            this.mRestoreSpeed = 31457.28;
        }

        this.mRealAppRestTime = (long) Math.ceil((double) this.mTotalRestoreAppSize / this.mRestoreSpeed);
        this.mDbApkAppRestTime = (long) Math.ceil((double) this.mTotalInstallSize / this.mInstallSpeed);
        this.mOpenFileTime = (long) Math.ceil((double) this.mSystemDataSize / this.mSpecialDataSpeed);
    }

    /**
     * Splits 100 percent by share of estimated time, truncated. With 2000 ms of item-counted
     * restore out of 8000 ms in all, mDbTotalProcess is 25 and mAppAndMediaProcess 75. With all
     * times zero the item-counted share stays 0 and app and media take 100.
     */
    public final void initModuleRestoreProcessRatio() {
        long totalTime = this.mRealAppRestTime + this.mRealMediaRestTime + this.mRealDbRestTime + this.mDbApkAppRestTime + this.mOpenFileTime;
        if (totalTime != 0L) {
            this.mDbTotalProcess = (int) ((double) this.mRealDbRestTime * 1.0D / (double) totalTime * 100.0D);
        }

        this.mAppAndMediaProcess = 100 - this.mDbTotalProcess;
        // Fixes the base for calcDbProgress before getRestoreRemainingTime starts shrinking
        // mRealDbRestTime.
        this.mRealDbLogicRestTime = this.mRealDbRestTime;
        Logger2.info("ReceiveProgressCalculator", "initModuleRestoreProcessRatio, dbTotalProcess ", this.mDbTotalProcess,
                ", appAndMediaProcess ", this.mAppAndMediaProcess, ", mRealAppRestTime ", this.mRealAppRestTime,
                ", mRealMediaRestTime, ", this.mRealMediaRestTime, ", mRealDbRestTime ", this.mRealDbRestTime,
                " mApkRestTime", this.mDbApkAppRestTime, " mOpenFileTime", this.mOpenFileTime);
    }

    /**
     * exeType 3 transfers the whole module and restores its app data. exeType 1 transfers real
     * size minus app data, and any other value transfers only the app data; both give 0 app-data
     * total. Times are MB × 1000 / rate in MB/s, rounded up. For exeType 3 with 100 MB real and 40
     * MB app data at rate 30 and base 10: restore is 1334 ms, transfer 10000 ms, and 60 MB joins
     * mTotalInstallSize.
     */
    public final void initAppProModule(double baseSpeed, double restoreRate, ProgressModule module) {
        int exeType = module.getAppExeType();
        long realSize;
        long appDataTotalSize;
        if (exeType == 3) {
            realSize = module.getRealSize();
            appDataTotalSize = module.getAppDataSize();
        } else {
            if (exeType == 1) {
                realSize = module.getRealSize() - module.getAppDataSize();
            } else {
                realSize = module.getAppDataSize();
            }

            appDataTotalSize = 0L;
        }

        module.setRealAppDataTotalSize(appDataTotalSize);
        module.setRealSize(realSize);
        long restoreTime = (long) Math.ceil((double) module.getAppDataSize() * 1000.0D / 1024.0D / 1024.0D / restoreRate);
        this.mTotalRestoreAppSize += module.getAppDataSize();
        // Uses the size just set by setRealSize, so the install share depends on exeType.
        this.mTotalInstallSize += module.getRealSize() - module.getAppDataSize();
        long transTime = (long) Math.ceil((double) realSize * 1000.0D / 1024.0D / 1024.0D / baseSpeed);
        module.setRestoreTime(restoreTime);
        module.setTotalRestoreTime(restoreTime);
        module.setTransTime(transTime);
        module.setTotalTransTime(transTime);
        module.setRestoreSize(module.getAppDataSize());
        module.setInstallTime(0L);
        this.mProgressModules.put(module.getLogicName(), module);
        this.mTotalRestoreTime += restoreTime + transTime + module.getInstallTime();
        this.mTotalSize += realSize;
        this.mRealTransRestTime += transTime;
    }

    /**
     * Simple modules take restore time only in RECEIVE mode, at a fixed 30 MB/s; SEND leaves it at
     * 0. In RECEIVE, 60 MB at base 30 gives 2000 ms restore and 2000 ms transfer.
     */
    public final void initSimpleModule(TransferMode transferMode, double baseSpeed, ProgressModule module, long realSize) {
        long restoreTime = 0L;
        if (transferMode == TransferMode.RECEIVE) {
            restoreTime = (long) Math.ceil((double) realSize * 1000.0D / 1024.0D / 1024.0D / 30.0D);
        }

        long transTime = (long) Math.ceil((double) realSize * 1000.0D / 1024.0D / 1024.0D / baseSpeed);
        module.setRestoreTime(restoreTime);
        module.setTotalRestoreTime(restoreTime);
        module.setTransTime(transTime);
        module.setTotalTransTime(transTime);
        this.mProgressModules.put(module.getLogicName(), module);
        this.mTotalRestoreTime += restoreTime + transTime;
        this.mTotalSize += module.getRealSize();
        this.mRealTransRestTime += transTime;
        this.mMediaRestoreSize += module.getRealSize();
        this.mRealMediaRestTime += restoreTime;
    }

    /**
     * A report that the module is complete swaps its planned size in mTotalSize for the bytes
     * actually sent: a module planned at 100 that sent 90 lowers mTotalSize by 10, so the percent
     * can reach 100. Its transfer time drops to 0. Incomplete reports and unknown names change
     * nothing.
     */
    public void onFileTransferred(OneFileTransfedInfo info) {
        if (info == null) {
            Logger2.info("ReceiveProgressCalculator", "fInfo == null");
        } else {
            String logicName = info.module;
            if (logicName == null) {
                Logger2.info("ReceiveProgressCalculator", "logicName == null");
            } else {
                ProgressModule pro = (ProgressModule) this.mProgressModules.get(logicName);
                if (pro != null) {
                    boolean isComplete = info.isModuleCompleted;
                    if (isComplete) {
                        Logger2.info("ReceiveProgressCalculator", String.format(Locale.ROOT, "one module transed %1$s, realsize: %2$s, transedSize: %3$s", pro.getLogicName(), pro.getRealSize(), pro.getTransportedSize()));
                        this.mTotalSize = this.mTotalSize - pro.getRealSize() + pro.getTransportedSize();
                        pro.setTransTime(0L);
                    }
                }

            }
        }
    }

    /**
     * Returns true when the caller should report progress; names not in mProgressModules give
     * false. Codes picked by isApkOrSd, and 523, go to restoreMedia. 507 updates the app-data
     * counters and returns true. Other codes count only if modileIsMedia accepts them.
     */
    public boolean onModuleRestored(ProgressModule progress) {
        if (progress != null && progress.getLogicName() != null) {
            String pkgName = progress.getLogicName();
            ProgressModule module = (ProgressModule) this.mProgressModules.get(pkgName);
            if (module == null) {
                return false;
            } else {
                int type = module.getType();
                if (!this.isApkOrSd(type) && type != 523) {
                    if (type == 507) {
                        this.restoredApp(progress, module);
                    } else {
                        if (!this.modileIsMedia(progress)) {
                            return false;
                        }

                        this.updateDb(progress);
                        // Scales the remaining restore time by the share of items left: 30 done of
                        // 40 leaves 0.25, so a 4000 ms total becomes 1000 ms.
                        double leftRate = (double) (module.getTotal() - module.getSuccess()) * 1.0D / (double) module.getTotal();
                        module.setRestoreTime((long) ((double) module.getTotalRestoreTime() * leftRate));
                        // Every tenth success returns true outright; between those, the answer
                        // follows isDataTransferAllowed.
                        if (module.getSuccess() % 10 == 0) {
                            return true;
                        }

                        if (!DataCache.getInstance().isDataTransferAllowed()) {
                            return false;
                        }
                    }

                    return true;
                } else {
                    return this.restoreMedia(progress, pkgName, module);
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Marks a known module finished. A name already in mRestoredAppTimeMap is set to its full real
     * size, and one already in mRestoredDbTimeMap to its full initial restore time, so both
     * progress sums count it whole. Names not yet present stay absent. Restore and install times
     * drop to 0.
     */
    public void onModuleReset(ProgressModule progress) {
        if (progress != null) {
            String pkgName = progress.getLogicName();
            if (pkgName != null) {
                ProgressModule module = (ProgressModule) this.mProgressModules.get(pkgName);
                if (module != null) {
                    if (this.mRestoredAppTimeMap.containsKey(progress.getLogicName())) {
                        this.mRestoredAppTimeMap.put(progress.getLogicName(), progress.getRealSize());
                    }

                    if (this.mRestoredDbTimeMap.containsKey(progress.getLogicName())) {
                        this.mRestoredDbTimeMap.put(progress.getLogicName(), this.mRestoredModuleDbTimeMap.get(progress.getLogicName()));
                    }

                    module.setRestoreTime(0L);
                    module.setInstallTime(0L);
                    if (module.getType() == 507) {
                        SpeedCalculator calculator = (SpeedCalculator) this.mAppCalculators.get(pkgName);
                        // For an app whose restore calculator reports zero size, the module's
                        // restore size is counted as restored here.
                        if (calculator != null && calculator.isSizeZero()) {
                            this.mAppRestoredSize += module.getRestoreSize();
                        }
                    }

                    // Lets restoreMedia's every-ten count restart with the next module.
                    this.mLastProgress = 0;
                    // System-data real size joins the restored total under LOCK, the lock
                    // getRestoreRemainingTime holds while reading it.
                    if (BackupConstant.isSystemDataType(progress.getType())) {
                        synchronized (LOCK) {
                            this.mSystemDataRestoredSize += progress.getRealSize();
                        }
                    }

                }
            }
        }
    }

    /**
     * Routes a file progress event by module type. Codes picked by isApkOrSd count one cumulative
     * file at a time; others are counted per path or as a stream. Afterwards the module's transfer
     * speed calculator gets the time and the transported total.
     */
    public void onFileProgress(OneFileTransfProgress progress) {
        if (progress == null) {
            return;
        }
        String logicName = progress.getFileModuleName();
        if (logicName == null) {
            return;
        }
        ProgressModule pro = this.mProgressModules.get(logicName);
        if (pro != null) {
            if (this.isApkOrSd(pro.getType())) {
                this.updateSingleFileProgress(pro, progress);
            } else {
                this.updateGeenralProgress(pro, progress);
            }

            SpeedCalculator calculator = (SpeedCalculator) this.mFileSpeedCalculators.get(logicName);
            if (calculator != null) {
                calculator.setCurrentTime(System.currentTimeMillis());
                calculator.setCurrentSize(pro.getTransportedSize());
            }
        }

    }

    /**
     * A report where transferred equals total ends the file: transfer time goes to 0, transported
     * is set to that byte count and the cursor clears. The module's whole real size is added to
     * mTransferredSize once, with mLastDoingPkg stopping a second add for the same name. Otherwise
     * only the increase is added to the module (last 300, now 800 adds 500), so for these types
     * mTransferredSize moves only when a file completes.
     */
    public final void updateSingleFileProgress(ProgressModule progress, OneFileTransfProgress oneFileTransfProgress) {
        long byteTransfered = oneFileTransfProgress.getByteTransferred();
        long byteTotal = oneFileTransfProgress.getByteTotal();
        if (byteTransfered == byteTotal) {
            progress.setTransTime(0L);
            progress.setTransportedSize(byteTransfered);
            this.mLastFileTransferred = 0L;
            if (!this.mLastDoingPkg.equals(progress.getLogicName())) {
                this.mTransferredSize += progress.getRealSize();
                this.mLastDoingPkg = progress.getLogicName();
            }
        } else {
            progress.setTransportedSize(progress.getTransportedSize() + (byteTransfered - this.mLastFileTransferred));
            this.mLastFileTransferred = byteTransfered;
            progress.setTransTime(this.calcTransferTime(progress));
        }

    }

    /**
     * Makes transferred equal total so the transfer percent reads 100; finish calls it.
     */
    public void resetTransferred() {
        this.mTransferredSize = this.mTotalSize;
    }

    /**
     * With isRestored true, the part outside app data is added to installed bytes under LOCK. With
     * false, it is removed from the install total, so an app that is not installed leaves no
     * install time.
     */
    public void updateAppDataSize(ProgressModule module, boolean isRestored) {
        if (module != null) {
            if (module.getLogicName() != null) {
                if (isRestored) {
                    synchronized (LOCK) {
                        this.mAppInstallRestoredSize += module.getRealSize() - module.getAppDataSize();
                    }
                } else {
                    this.mTotalInstallSize -= module.getRealSize() - module.getAppDataSize();
                }

            }
        }
    }

    /**
     * A reported app-data total that differs from the planned restore size moves
     * mTotalRestoreAppSize by the difference, then recomputes the restore time at the current app
     * restore rate.
     */
    public final void restoredApp(ProgressModule progress, ProgressModule module) {
        if (progress.getRealAppDataTotalSize() != module.getRestoreSize()) {
            this.mTotalRestoreAppSize += progress.getRealAppDataTotalSize() - module.getRestoreSize();
            module.setRestoreSize(progress.getRealAppDataTotalSize());
            module.setAppDataSize(progress.getRealAppDataTotalSize());
            long restoreTime = (long) Math.ceil((double) progress.getRealAppDataTotalSize() * 1000.0D / 1024.0D / 1024.0D / this.getAppRestoreRate());
            module.setTotalRestoreTime(restoreTime);
            module.setRestoreTime(restoreTime);
        }

        // Adds only the increase since the last report: going from 10 MB to 25 MB adds 15 MB.
        this.mAppRestoredSize += progress.getRealAppDataCurSize() - this.mAppCur;
        // Completion clears the cursor and sets restore time to 0; RECEIVE also drops the transfer
        // and install times.
        if (progress.getRealAppDataCurSize() == progress.getRealAppDataTotalSize()) {
            this.mAppRestoredSize = this.mAppRestoredSize - module.getRestoreSize() + progress.getRealAppDataCurSize();
            this.mAppCur = 0L;
            if (this.mTransferMode == TransferMode.RECEIVE) {
                module.setTransTime(0L);
                module.setInstallTime(0L);
            }

            module.setRestoreTime(0L);
        } else {
            this.mAppCur = progress.getRealAppDataCurSize();
            // Remaining restore time is the total minus the time for the bytes done: 15 MB done at
            // 30 MB/s is 500 ms, so a 1000 ms total leaves 500.
            long curRestoreTime = (long) Math.ceil((double) progress.getRealAppDataCurSize() * 1000.0D / 1024.0D / 1024.0D / this.getAppRestoreRate());
            module.setRestoreTime(module.getTotalRestoreTime() - curRestoreTime);
        }

        SpeedCalculator calculator = (SpeedCalculator) this.mAppCalculators.get(progress.getLogicName());
        if (calculator != null) {
            calculator.setCurrentTime(System.currentTimeMillis());
            calculator.setCurrentSize(progress.getRealAppDataCurSize());
        }

        // Records the whole real size on every report, so an app counts fully toward
        // calcAppAndMediaProgress from its first report.
        this.mRestoredAppTimeMap.put(progress.getLogicName(), progress.getRealSize());
    }

    /**
     * Treats getCompleted as an item count. A count below the cursor means a new module and
     * restarts the cursor. A count at or past the total, with the cursor at 0, means the module
     * was already closed and returns false.
     */
    public final boolean restoreMedia(ProgressModule progress, String pkgName, ProgressModule module) {
        long process = (long) progress.getCompleted();
        if (process - this.mAppProCur < 0L) {
            this.mAppProCur = 0L;
        }

        int total = module.getTotal();
        if (process >= (long) total && this.mAppProCur == 0L) {
            return false;
        } else {
            // Elapsed time is items × 1000 / rate, with 1000 items per second in SEND and 70 in
            // RECEIVE. 70 items in RECEIVE is 1000 ms, so a 2000 ms total leaves 1000.
            this.mRestoredDbSize += process - this.mAppProCur;
            long restoredTime = (long) Math.ceil((double) process * 1000.0D / (this.mTransferMode == TransferMode.SEND ? 1000.0D : 70.0D));
            this.mRestoredDbTimeMap.put(pkgName, restoredTime);
            if (process >= (long) total) {
                module.setRestoreTime(0L);
                this.mAppProCur = 0L;
            } else {
                this.mAppProCur = process;
                module.setRestoreTime(module.getTotalRestoreTime() - restoredTime);
            }

            SpeedCalculator calculator = (SpeedCalculator) this.mMediaCalculators.get(pkgName);
            if (calculator != null) {
                calculator.setCurrentTime(System.currentTimeMillis());
                calculator.setCurrentSize(process);
            } else {
                Logger2.warn("ReceiveProgressCalculator", " calculator == null. ", pkgName);
            }

            // Returns true once ten more successes have passed since the last true.
            if (progress.getSuccess() - this.mLastProgress >= 10) {
                this.mLastProgress = progress.getSuccess();
                return true;
            }

            return false;
        }
    }

    /**
     * Files a speed calculator under the map that matches the module's type code. The first one
     * per name is kept; unknown names and other codes are dropped.
     */
    public void registerCalculator(String pkg, SpeedCalculator c) {
        if (pkg != null) {
            if (c != null) {
                ProgressModule m = (ProgressModule) this.mProgressModules.get(pkg);
                if (m != null) {
                    int type = m.getType();
                    switch (type) {
                        case 500:
                        case 501:
                        case 502:
                        case 508:
                            this.mMediaCalculators.putIfAbsent(pkg, c);
                            return;
                        default:
                            break;
                        case 507:
                            this.mAppCalculators.putIfAbsent(pkg, c);
                            break;
                        case 521:
                        case 522:
                        case 523:
                            this.mMediaCalculators.putIfAbsent(pkg, c);
                    }

                }
            }
        }
    }

    /**
     * Item-counted modules restore at 1000 items per second in SEND and 70 in RECEIVE, so 140
     * items take 140 ms or 2000 ms. Transfer time is real size in MB × 1000 / base speed, rounded
     * up.
     */
    public final void initDbProModule(TransferMode transferMode, double baseSpeed, ProgressModule module, long realSize, int total) {
        long restoreTime;
        long transTime;
        if (transferMode == TransferMode.SEND) {
            restoreTime = (long) Math.ceil((double) total * 1000.0D / 1000.0D);
        } else {
            restoreTime = (long) Math.ceil((double) total * 1000.0D / 70.0D);
        }

        transTime = (long) Math.ceil((double) realSize * 1000.0D / 1024.0D / 1024.0D / baseSpeed);
        module.setRestoreTime(restoreTime);
        module.setTotalRestoreTime(restoreTime);
        module.setTransTime(transTime);
        module.setTotalTransTime(transTime);
        this.mProgressModules.put(module.getLogicName(), module);
        this.mTotalRestoreTime += restoreTime + transTime;
        this.mTotalSize += module.getRealSize();
        this.mTotalDbSize += (long) total;
        this.mRealDbRestTime += restoreTime;
        this.mRealTransRestTime += transTime;
        // Kept so onModuleReset can mark the module's full restore time as done.
        this.mRestoredModuleDbTimeMap.put(module.getLogicName(), restoreTime);
        // System-data real size also sets the special-data time in updateRestoreTimes.
        if (BackupConstant.isSystemDataType(module.getType())) {
            this.mSystemDataSize += module.getRealSize();
        }

    }

    /**
     * Turns item progress into bytes: 30 of 120 items in a 4 MB module records 1 MB. A zero total
     * records nothing.
     */
    public final void updateDb(ProgressModule module) {
        if (module.getTotal() != 0) {
            long realFinished = (long) ((double) module.getSuccess() / (double) module.getTotal() * (double) module.getRealSize());
            this.mRestoredAppTimeMap.put(module.getLogicName(), realFinished);
        }

    }

    public void increaseRefreshCount() {
        ++this.mRefreshCount;
    }

    /**
     * Replaces any calculator already under the name, unlike registerCalculator.
     */
    public void addFileCalculator(String fileModuleName, SpeedCalculator calculator) {
        this.mFileSpeedCalculators.put(fileModuleName, calculator);
    }

    /**
     * Events carrying a file path are counted per path; events without one are counted as a single
     * stream.
     */
    public final void updateGeenralProgress(ProgressModule pro, OneFileTransfProgress oneFileTransfProgress) {
        if (oneFileTransfProgress.getFilePath() != null) {
            this.updateSdProgress(pro, oneFileTransfProgress);
        } else {
            this.updateVirtualPro(pro, oneFileTransfProgress);
        }

    }

    /**
     * A count above the last report adds the difference (last 100, now 300 adds 200); a lower or
     * equal count is taken as a new file and added whole. Past real size, transported is clamped,
     * except for the name app in special clone mode, and mTransferredSize does not grow. The
     * cursor clears when the file or module completes.
     */
    public final void updateVirtualPro(ProgressModule pro, OneFileTransfProgress ofile) {
        long trans = ofile.getByteTransferred();
        long byteTotal = ofile.getByteTotal();
        long finished;
        if (trans > this.mLastFileTransferred) {
            finished = pro.getTransportedSize() + (trans - this.mLastFileTransferred);
        } else {
            finished = pro.getTransportedSize() + trans;
        }

        if (finished > pro.getRealSize()) {
            if (!DataCache.getInstance().isCloneModeSpecial() || !"app".equals(pro.getLogicName())) {
                finished = pro.getRealSize();
            }
        } else if (trans > this.mLastFileTransferred) {
            this.mTransferredSize += trans - this.mLastFileTransferred;
        } else {
            this.mTransferredSize += trans;
        }

        pro.setTransportedSize(finished);
        pro.setTransTime(this.calcTransferTime(pro));
        if (trans != byteTotal && pro.getRealSize() != pro.getTransportedSize()) {
            this.mLastFileTransferred = trans;
        } else {
            this.mLastFileTransferred = 0L;
        }

    }

    /**
     * Takes the delta against the last event cached for the same path, so repeated cumulative
     * reports of one file are counted once; a path not in the cache adds its full count. Past real
     * size, transported is clamped and mTransferredSize does not grow.
     */
    public final void updateSdProgress(ProgressModule pro, OneFileTransfProgress ofile) {
        long traned = ofile.getByteTransferred();
        if (this.mLastFileTrans.get(ofile.getFilePath()) != null) {
            traned -= ((OneFileTransfProgress) this.mLastFileTrans.get(ofile.getFilePath())).getByteTransferred();
        }

        this.mLastFileTrans.put(ofile.getFilePath(), ofile);
        long finished = pro.getTransportedSize() + traned;
        if (finished > pro.getRealSize()) {
            finished = pro.getRealSize();
        } else {
            this.mTransferredSize += traned;
        }

        pro.setTransportedSize(finished);
        pro.setTransTime(this.calcTransferTime(pro));
    }

    /**
     * Adds one minute to mOpenFileTime for each module that BackupObject.isPrivacyCenterModule
     * accepts and whose state is not 12. Each call adds again. getRestoreRemainingTime calls it on
     * every recalculation in RECEIVE mode, after mOpenFileTime has been recomputed.
     */
    public final void addSpecailTimeCal(Collection<ProgressModule> progressModules) {
        Iterator<ProgressModule> iterator = progressModules.iterator();

        while (true) {
            ProgressModule module;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                module = iterator.next();
            } while (!BackupObject.isPrivacyCenterModule(module.getLogicName()));

            if (module.getState() != 12) {
                this.mOpenFileTime += 60000L;
            }
        }
    }

    /**
     * Remaining time is the module's total transfer time minus the time its sent bytes would take
     * at the base speed taken when the calculator was built, the same speed that set the total
     * transfer time.
     */
    public final long calcTransferTime(ProgressModule pro) {
        if (pro.getRealSize() == pro.getTransportedSize()) {
            return 0L;
        }

        // 100 MB at base 10 gives a 10000 ms total; after 40 MB the spent time is 4000 ms, leaving
        // 6000.
        long cur = (long) Math.ceil((double) pro.getTransportedSize() * 1000.0D / 1024.0D / 1024.0D / this.mBaseSpeed);
        return pro.getTotalTransTime() - cur;
    }

    /**
     * Recomputes each category time as what is left divided by its speed: transfer, item-counted
     * restore, app-data restore, install and system data. In RECEIVE it then does simple modules,
     * whose done bytes are the restore sizes of modules BackupObject.isMediaModule accepts. Each
     * value passes through computeRestoreTime, which lets a time drop at once.
     */
    public final void getRestoreRemainingTime() {
        synchronized (LOCK) {
            if (lastCheckTime == 0L) {
                markCheckTime();
            }

            // Remaining times may only grow once per minute.
            boolean isNeedChange = System.currentTimeMillis() - lastCheckTime >= 60000L;
            long mediaCur = 0L;
            long transTime = this.mRealTransRestTime;
            long dbTime = this.mRealDbRestTime;
            long restoreTime = this.mRealAppRestTime;
            long installRestoreTime = this.mDbApkAppRestTime;
            long specialTime = this.mOpenFileTime;
            // Counts can overshoot their totals and make this negative; computeRestoreTime turns
            // that into 0.
            long remainSize = this.mTotalSize - this.mTransferredSize;
            this.mRealTransRestTime = this.computeRestoreTime(remainSize, this.mTransferSpeed, transTime, isNeedChange);
            remainSize = this.mTotalDbSize - this.mRestoredDbSize;
            this.mRealDbRestTime = this.computeRestoreTime(remainSize, this.mDbRestoreSpeed, dbTime, isNeedChange);
            remainSize = this.mTotalRestoreAppSize - this.mAppRestoredSize;
            this.mRealAppRestTime = this.computeRestoreTime(remainSize, this.mRestoreSpeed, restoreTime, isNeedChange);
            remainSize = this.mTotalInstallSize - this.mAppInstallRestoredSize;
            this.mDbApkAppRestTime = this.computeRestoreTime(remainSize, this.mInstallSpeed, installRestoreTime, isNeedChange);
            remainSize = this.mSystemDataSize - this.mSystemDataRestoredSize;
            this.mOpenFileTime = this.computeRestoreTime(remainSize, this.mSpecialDataSpeed, specialTime, isNeedChange);
            // Simple-module restore time is recalculated only in RECEIVE mode, matching
            // initSimpleModule, which gives it none in SEND.
            if (this.mTransferMode == TransferMode.RECEIVE) {
                Iterator<ProgressModule> iterator = this.mProgressModules.values().iterator();

                while (iterator.hasNext()) {
                    ProgressModule item = iterator.next();
                    if (BackupObject.isMediaModule(item.getLogicName())) {
                        mediaCur += item.getRestoreSize();
                    }
                }

                this.addSpecailTimeCal(this.mProgressModules.values());
                remainSize = this.mMediaRestoreSize - mediaCur;
                this.mRealMediaRestTime = this.computeRestoreTime(remainSize, this.mMediaRestoreSpeed, this.mRealMediaRestTime, isNeedChange);
            }

            // The window restarts only after a growth was allowed, so the next allowed growth
            // comes a minute after the last one.
            if (isNeedChange) {
                markCheckTime();
            }

        }
    }

    // Returns the new remaining time; a larger value is accepted only when a change is allowed, capped at +10%.
    public final long computeRestoreTime(long remain, double speed, long restTime, boolean isNeedChange) {
        if (remain <= 0L) {
            return 0L;
        } else {
            // 3,145,728 bytes left at 31457.28 bytes per millisecond is 100 ms. With 100 ms held,
            // a new 105 is taken when growth is allowed and 130 is capped at 110; without
            // permission, 100 stays.
            long newRestTime = (long) Math.ceil((double) remain / speed);
            if (newRestTime <= restTime) {
                return newRestTime;
            } else {
                if (isNeedChange) {
                    restTime = (long) Math.ceil((double) restTime * 1.1D);
                    if (newRestTime <= restTime) {
                        restTime = newRestTime;
                    }
                }

                return restTime;
            }
        }
    }

    /**
     * Starts from placeholder entries, adds every module's real size to SIZE and fills the
     * per-type entries. Codes 503 to 506 each write one fixed key, so a second module of the same
     * code replaces the first. Apps, code 508 and code 517 accumulate across modules. Other codes
     * count only toward SIZE.
     */
    public Map<String, String> getCategoryStats() {
        Map<String, String> categoryInfo = this.initBackupInfos();
        if (this.mProgressModules == null) {
            return categoryInfo;
        } else {
            ReceiveProgressCalculator.CategoryStats sizeStatics = new ReceiveProgressCalculator.CategoryStats();
            Iterator<ProgressModule> iterator = this.mProgressModules.values().iterator();

            while (iterator.hasNext()) {
                ProgressModule value = iterator.next();
                int type = value.getType();
                long realSize = value.getRealSize();
                sizeStatics.setTotalSize(sizeStatics.getTotalSize() + realSize);
                switch (type) {
                    case 500:
                    case 501:
                    case 502:
                    case 521:
                    case 522:
                    case 523:
                    case 524:
                    case 525:
                        // These codes are keyed by logic name, upper-cased in the default locale.
                        categoryInfo.put(value.getLogicName().toUpperCase(Locale.getDefault()), this.buildSpaceInfos(value.getTotal(), realSize));
                        break;
                    case 503:
                        categoryInfo.put("PIC", this.buildSpaceInfos(value.getTotal(), realSize));
                        break;
                    case 504:
                        categoryInfo.put("MUS", this.buildSpaceInfos(value.getTotal(), realSize));
                        break;
                    case 505:
                        categoryInfo.put("VED", this.buildSpaceInfos(value.getTotal(), realSize));
                        break;
                    case 506:
                        categoryInfo.put("DOC", this.buildSpaceInfos(value.getTotal(), realSize));
                        break;
                    case 507:
                        this.putAppTypeSpace(categoryInfo, sizeStatics, value, realSize);
                        break;
                    case 508:
                        this.putOtherSpaceInfos(categoryInfo, sizeStatics, realSize);
                        break;
                    case 517:
                        this.putWechatInfo(categoryInfo, sizeStatics, value, realSize);
                }
            }

            categoryInfo.put("SIZE", String.valueOf(sizeStatics.getTotalSize()));
            return categoryInfo;
        }
    }

    /**
     * One package name is counted under WECHAT with its item total. Every other app adds one to
     * the APP count and its size to the APP size; addAppCount assigns rather than adds, hence the
     * +1 here.
     */
    public final void putAppTypeSpace(Map<String, String> backupInfos, ReceiveProgressCalculator.CategoryStats spaceInto, ProgressModule value, long realSize) {
        if ("com.tencent.mm".equals(value.getLogicName())) {
            spaceInto.addWechatSize(realSize);
            spaceInto.addWechatCount(value.getTotal());
            backupInfos.put("WECHAT", this.buildSpaceInfos(spaceInto.getWechatCount(), spaceInto.getWechatSize()));
        } else {
            spaceInto.addAppCount(spaceInto.getAppCount() + 1);
            spaceInto.addAppSize(realSize);
            backupInfos.put("APP", this.buildSpaceInfos(spaceInto.getAppCount(), spaceInto.getAppSize()));
        }

    }

    /**
     * Adds to the same WECHAT totals as putAppTypeSpace, so both sources end in one entry.
     */
    public final void putWechatInfo(Map<String, String> backupInfos, ReceiveProgressCalculator.CategoryStats spaceInto, ProgressModule value, long realSize) {
        spaceInto.addWechatSize(realSize);
        spaceInto.addWechatCount(value.getTotal());
        backupInfos.put("WECHAT", this.buildSpaceInfos(spaceInto.getWechatCount(), spaceInto.getWechatSize()));
    }

    /**
     * Every key starts as an empty string, so the report lists categories that have no modules
     * too.
     */
    public final Map<String, String> initBackupInfos() {
        Map<String, String> backupInfos = new HashMap(30);
        backupInfos.put("DOC", "");
        backupInfos.put("MUS", "");
        backupInfos.put("VED", "");
        backupInfos.put("PIC", "");
        backupInfos.put("WECHAT", "");
        backupInfos.put("APP", "");
        backupInfos.put("OTHER", "");
        backupInfos.put("calendar".toUpperCase(Locale.ROOT), "");
        backupInfos.put("calllog".toUpperCase(Locale.ROOT), "");
        backupInfos.put("contact".toUpperCase(Locale.ROOT), "");
        backupInfos.put("sms".toUpperCase(Locale.ROOT), "");
        backupInfos.put("Memo".toUpperCase(Locale.ROOT), "");
        backupInfos.put("recorder".toUpperCase(Locale.ROOT), "");
        backupInfos.put("video_sd".toUpperCase(Locale.ROOT), "");
        backupInfos.put("photo_sd".toUpperCase(Locale.ROOT), "");
        backupInfos.put("audio_sd".toUpperCase(Locale.ROOT), "");
        backupInfos.put("doc_sd".toUpperCase(Locale.ROOT), "");
        backupInfos.put("chatSms".toUpperCase(Locale.ROOT), "");
        backupInfos.put("gallery".toUpperCase(Locale.ROOT), "");
        backupInfos.put("gallery_sd".toUpperCase(Locale.ROOT), "");
        backupInfos.put("photo".toUpperCase(Locale.ROOT), "");
        backupInfos.put("video".toUpperCase(Locale.ROOT), "");
        return backupInfos;
    }

    public final void putOtherSpaceInfos(Map<String, String> backupInfos, ReceiveProgressCalculator.CategoryStats spaceInto, long realSize) {
        spaceInto.setOtherCount(spaceInto.getOtherCount() + 1);
        spaceInto.addOtherSize(realSize);
        backupInfos.put("OTHER", this.buildSpaceInfos(spaceInto.getOtherCount(), spaceInto.getOtherSize()));
    }

    /**
     * Count 3 and size 1024 give MODULE_COUNT:3;MODULE_SIZE:1024.
     */
    public final String buildSpaceInfos(int count, long size) {
        StringBuilder spaceInfo = new StringBuilder();
        spaceInfo.append("MODULE_COUNT:").append(String.valueOf(count)).append(";").append("MODULE_SIZE:").append(String.valueOf(size));
        return spaceInfo.toString();
    }

    /**
     * Percent of bytes transferred, truncated: 250 of 1000 gives 25, and a zero total gives 0.
     */
    public int getTransferPercentage() {
        return this.mTotalSize != 0L ? (int) ((double) this.mTransferredSize * 1.0D / (double) this.mTotalSize * 100.0D) : 0;
    }

    public ConcurrentHashMap<String, ProgressModule> getModules() {
        return this.mProgressModules;
    }

    /**
     * Sums the elapsed restore times and scales by the constructor's time and the item-counted
     * share: 1000 ms done of 4000 with a share of 40 gives 10.
     */
    public final int calcDbProgress() {
        if (this.mRestoredDbTimeMap.isEmpty()) {
            return 0;
        } else {
            long curCompleted = 0L;

            long result;
            for (Iterator<Long> iterator = this.mRestoredDbTimeMap.values().iterator(); iterator.hasNext(); curCompleted += result) {
                result = iterator.next();
            }

            int progress = 0;
            if (this.mRealDbLogicRestTime != 0L) {
                progress = (int) ((double) curCompleted * 1.0D / (double) this.mRealDbLogicRestTime * (double) this.mDbTotalProcess);
            }

            Logger2.debug("ReceiveProgressCalculator", "db progress is " + progress);
            return progress;
        }
    }

    /**
     * Sums the bytes counted as restored and scales by mAppAndMediaBase and the app and media
     * share: 30 MB of 120 MB with a share of 60 gives 15.
     */
    public final int calcAppAndMediaProgress() {
        if (this.mRestoredAppTimeMap.isEmpty()) {
            return 0;
        } else {
            long curCompleted = 0L;

            long result;
            for (Iterator<Long> iterator = this.mRestoredAppTimeMap.values().iterator(); iterator.hasNext(); curCompleted += result) {
                result = iterator.next();
            }

            int progress = 0;
            if (this.mAppAndMediaBase != 0L) {
                progress = (int) ((double) curCompleted * 1.0D / (double) this.mAppAndMediaBase * (double) this.mAppAndMediaProcess);
            }

            Logger2.debug("ReceiveProgressCalculator", "app media progress is " + progress);
            return progress;
        }
    }

    /**
     * Returns 60 only when both capacity infos exist and both phones support DFTP (the faster
     * channel); otherwise 30.
     */
    public final double getAppRestoreRate() {
        CapacityInfo newPhoneCap = DataCache.getInstance().getNewPhoneCapacity();
        CapacityInfo oldPhoneCap = DataCache.getInstance().getOldPhoneCapacity();
        return newPhoneCap != null && oldPhoneCap != null && newPhoneCap.isSupportDftp() && oldPhoneCap.isSupportDftp() ? 60.0D : 30.0D;
    }

    // Returns the transfer rate in MB/s and updates the transfer speed in bytes per millisecond.
    public final double getBaseSpeed() {
        CapacityInfo newPhoneCap = DataCache.getInstance().getNewPhoneCapacity();
        CapacityInfo oldPhoneCap = DataCache.getInstance().getOldPhoneCapacity();
        double transferRate = 10.0D;
        // Without both capacity records the rate is 10 MB/s and mTransferSpeed keeps its value.
        // isMirrorEnabled returns 80 without looking at the link. Otherwise band 1 keeps 10,
        // isUseWifi160 gives 90, isSupportDftp on both gives 60, and anything else gives 30. Each
        // case sets mTransferSpeed to the same MB/s in bytes per millisecond.
        if (newPhoneCap != null && oldPhoneCap != null) {
            if (DataCache.getInstance().isMirrorEnabled()) {
                this.mTransferSpeed = 83886.08D;
                return 80.0D;
            } else {
                int band = ConnectDataCache.getInstance().getWifiBand();
                boolean isUse160 = ConnectDataCache.getInstance().isUseWifi160();
                if (band == 1) {
                    this.mTransferSpeed = 10485.76D;
                } else if (isUse160) {
                    this.mTransferSpeed = 94371.84D;
                    transferRate = 90.0D;
                } else if (newPhoneCap.isSupportDftp() && oldPhoneCap.isSupportDftp()) {
                    this.mTransferSpeed = 62914.56D;
                    transferRate = 60.0D;
                } else {
                    this.mTransferSpeed = 31457.28D;
                    transferRate = 30.0D;
                }

                // A nonzero link speed replaces the table value in the returned rate, while
                // mTransferSpeed keeps the table value.
                int linkspeed = WifiHotspotManager.getInstance().getConnectedLinkSpeed();
                if (linkspeed != 0) {
                    double realSpeed = this.adjustSpeed(linkspeed);
                    Logger2.info("ReceiveProgressCalculator", "realSpeed: ", realSpeed);
                    return realSpeed;
                } else {
                    Logger2.info("ReceiveProgressCalculator", "estimateSpeed: ", transferRate);
                    return transferRate;
                }
            }
        } else {
            Logger2.info("ReceiveProgressCalculator", "newPhone or oldPhone is null");
            return 10.0D;
        }
    }

    /**
     * The link speed is divided by 12 below 600 and by 16 from 600, so 480 gives 40 and 866 gives
     * 54.125. Below 444 the restore-side speeds are also scaled down, by 0.75 for restore, media,
     * install and special data.
     */
    public final double adjustSpeed(int linkspeed) {
        double baseRate;
        if (linkspeed < 444) {
            double valueLimit = 0.75D;
            this.mDbRestoreSpeed *= valueLimit;
            this.mRestoreSpeed *= valueLimit;
            this.mMediaRestoreSpeed *= valueLimit;
            this.mInstallSpeed *= valueLimit;
            this.mDbRestoreSpeed *= valueLimit;
            this.mSpecialDataSpeed *= valueLimit;
            baseRate = linkspeed < 600 ? (double) linkspeed / 12.0D : (double) linkspeed / 16.0D;
        } else {
            baseRate = linkspeed < 600 ? (double) linkspeed / 12.0D : (double) linkspeed / 16.0D;
        }

        return baseRate;
    }

    /**
     * Refreshes every category time, then returns only the transfer part.
     */
    public long getTransferTimeLeft() {
        synchronized (LOCK) {
            long allMoudleTransferTime = 0L;
            if (this.mProgressModules != null) {
                this.getRestoreRemainingTime();
                allMoudleTransferTime = this.mRealTransRestTime;
            }

            return allMoudleTransferTime;
        }
    }

    /**
     * Adds the transfer, item-counted and simple-module times, plus the app-data, install and
     * special-data times unless the flag is true, then smooths the result.
     */
    public long getEstimatedRemaining(boolean isSpecailModuleCal) {
        synchronized (LOCK) {
            long currentTime = System.currentTimeMillis();
            long returnTime = 0L;
            if (this.mProgressModules != null) {
                this.getRestoreRemainingTime();
                returnTime = this.mRealTransRestTime + this.mRealDbRestTime + this.mRealMediaRestTime;
                if (!isSpecailModuleCal) {
                    returnTime += this.mRealAppRestTime + this.mDbApkAppRestTime + this.mOpenFileTime;
                }

                if (LogConfig.getInstance().isDebugMode()) {
                    if (isSpecailModuleCal) {
                        Logger2.info("ReceiveProgressCalculator", String.format(Locale.ROOT, "mTotalSize %1$s, mTransferredSize %2$s, mTransferSpeed %3$s", this.mTotalSize, this.mTransferredSize, this.mTransferSpeed));
                    }

                    Logger2.info("ReceiveProgressCalculator", String.format(Locale.ROOT, "mTotalDBSize %1$s, mRestoredDBSize %2$s, mDbRestoreSpeed %3$s, mSystemData %4$s, restore %5$s", this.mTotalDbSize, this.mRestoredDbSize, this.mDbRestoreSpeed, this.mSystemDataSize, this.mSystemDataRestoredSize));
                    Logger2.info("ReceiveProgressCalculator", String.format(Locale.ROOT, "mTotalAppRestoreSize %1$s, mAppRestoredSize %2$s,mAppRestoreSpeed %3$s, mApkRestoredSize %4$s, mApkTotal %5$s", this.mTotalRestoreAppSize, this.mAppRestoredSize, this.mRestoreSpeed, this.mAppInstallRestoredSize, this.mTotalInstallSize));
                    Logger2.info("ReceiveProgressCalculator", String.format(Locale.ROOT, "getRemainingTime %1$s, %2$s, %3$s, %4$s, %5$s, %6$s, total = %7$s", this.mRealAppRestTime, this.mRealTransRestTime, this.mRealDbRestTime, this.mRealMediaRestTime, this.mDbApkAppRestTime, this.mOpenFileTime, returnTime));
                }
            }

            long moduleRestTime;
            long lastRemainTime = this.mLastRemainTime;
            // A sum more than 1000 ms from the last accepted one is shown at once and restarts the
            // minute timer. Otherwise, after a minute without change, the shown value drops by one
            // minute but not below 60000 ms: 200000 becomes 140000, and 50000 becomes 60000. In
            // between, the shown value holds.
            if (lastRemainTime != returnTime && Math.abs(lastRemainTime - returnTime) > 1000L) {
                this.mLastRemainTime = returnTime;
                this.mLastRefreshTime = currentTime;
                moduleRestTime = returnTime;
            } else if (currentTime - this.mLastRefreshTime >= 60000L) {
                Logger2.info("ReceiveProgressCalculator", "change restTime from ", returnTime, " to ", this.mSaveRestTime - 60000L);
                moduleRestTime = this.mSaveRestTime < 60000L ? 60000L : this.mSaveRestTime - 60000L;
                this.mLastRefreshTime = currentTime;
            } else {
                moduleRestTime = this.mSaveRestTime;
            }

            this.mSaveRestTime = moduleRestTime;
            // The returned value is the smoothed time plus getLastTimestamp from DataCache.
            moduleRestTime += DataCache.getInstance().getLastTimestamp();
            return moduleRestTime;
        }
    }

    public ConcurrentHashMap<String, SpeedCalculator> getRestoreCalculators() {
        return this.mAppCalculators;
    }

    public ConcurrentHashMap<String, SpeedCalculator> getMediaCalculators() {
        return this.mMediaCalculators;
    }

    public ConcurrentHashMap<String, SpeedCalculator> getFileCalculators() {
        return this.mFileSpeedCalculators;
    }

    /**
     * Truncated percent of bytes transferred, reached through getProgress(true) and
     * getSocketProgress.
     */
    public int getTransferredPercent() {
        return (int) ((double) this.mTransferredSize * 1.0D / (double) this.mTotalSize * 100.0D);
    }

    /**
     * Adds the item-counted and the app-and-media parts, whose shares total 100 after
     * initModuleRestoreProcessRatio.
     */
    public int getProgressPercent() {
        int dbPercent = this.calcDbProgress();
        int appPercent = this.calcAppAndMediaProgress();
        return dbPercent + appPercent;
    }

    /**
     * Accepts modules that BackupObject.isMediaModule accepts by logic name, and codes 524 and
     * 525.
     */
    public final boolean modileIsMedia(ProgressModule progress) {
        return BackupObject.isMediaModule(progress.getLogicName()) || progress.getType() == 524 || progress.getType() == 525;
    }

    /**
     * Code 523 is in the item-counted group of initAllProgressModules but not here, so
     * onModuleRestored checks it separately and onFileProgress treats it as a general module.
     */
    public final boolean isApkOrSd(int progressType) {
        switch (progressType) {
            case 500:
            case 501:
            case 502:
            case 508:
            case 521:
            case 522:
                return true;
            default:
                return false;
        }
    }

    /**
     * Running totals for one getCategoryStats call; a fresh instance per call keeps reports from
     * adding up.
     */
    public static class CategoryStats {
        public int otherCount;
        public long appSize;
        public long otherSize;
        public long wechatSize;
        public int appCount;
        public int wechatCount;
        public long totalSize;

        public CategoryStats() {
            this.appCount = 0;
            this.otherCount = 0;
            this.wechatCount = 0;
            this.appSize = 0L;
            this.otherSize = 0L;
            this.wechatSize = 0L;
            this.totalSize = 0L;
        }

        long getTotalSize() {
            return this.totalSize;
        }

        void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        int getOtherCount() {
            return this.otherCount;
        }

        void addOtherSize(long otherSize) {
            this.otherSize += otherSize;
        }

        long getOtherSize() {
            return this.otherSize;
        }

        void setOtherCount(int otherCount) {
            this.otherCount = otherCount;
        }

        long getWechatSize() {
            return this.wechatSize;
        }

        void addWechatSize(long wechatSize) {
            this.wechatSize += wechatSize;
        }

        int getWechatCount() {
            return this.wechatCount;
        }

        /**
         * Adds an item count to the running total.
         */
        void addWechatCount(int wechatSize) {
            this.wechatCount += wechatSize;
        }

        int getAppCount() {
            return this.appCount;
        }

        /**
         * Assigns rather than adds, unlike the other add methods, so callers pass the new count.
         */
        void addAppCount(int appCount) {
            this.appCount = appCount;
        }

        long getAppSize() {
            return this.appSize;
        }

        void addAppSize(long appSize) {
            this.appSize += appSize;
        }
    }

    // The receiving and sending screens name these values differently; each name below is one of
    // the values computed above.

    @Override
    public void resetModuleTimes(ProgressModule module) {
        // Both resetModuleTimes and finishModule end in onModuleReset.
        onModuleReset(module);
    }

    @Override
    public void addSpeedCalculator(String moduleName, SpeedCalculator calculator) {
        addFileCalculator(moduleName, calculator);
    }

    @Override
    public void putSpeedCalculator(String moduleName, SpeedCalculator calculator) {
        registerCalculator(moduleName, calculator);
    }

    @Override
    public Map<String, SpeedCalculator> getSpeedCalculators() {
        // Returns the transfer calculators; getSpeedMap returns the app-restore ones.
        return getFileCalculators();
    }

    @Override
    public Map<String, SpeedCalculator> getSpeedMap() {
        return getRestoreCalculators();
    }

    @Override
    public Map<String, ProgressModule> getModuleMap() {
        return getModules();
    }

    @Override
    public void onTransProgress(OneFileTransfProgress progress) {
        onFileProgress(progress);
    }

    @Override
    public void refreshTotals() {
        increaseRefreshCount();
    }

    @Override
    public void addReceivedInfo(OneFileTransfedInfo info) {
        onFileTransferred(info);
    }

    /**
     * All files arrived: the transfer part counts as done.
     */
    @Override
    public void finish() {
        resetTransferred();
    }

    @Override
    public boolean updateModule(ProgressModule module) {
        return onModuleRestored(module);
    }

    @Override
    public void finishModule(ProgressModule module) {
        onModuleReset(module);
    }

    @Override
    public void setInstallResult(ProgressModule module, boolean isInstalled) {
        // Passing true counts the install as done; false removes its time from the estimate.
        updateAppDataSize(module, isInstalled);
    }

    @Override
    public long calcRemainTime(boolean isSpecialModuleCal) {
        return getEstimatedRemaining(isSpecialModuleCal);
    }

    @Override
    public long getRemainTime() {
        return getTransferTimeLeft();
    }

    @Override
    public int getProgress() {
        return getProgressPercent();
    }

    @Override
    public int getProgress(boolean isTransferOnly) {
        // true gives the transferred-bytes percent; false gives the restore percent from both
        // shares.
        return isTransferOnly ? getTransferredPercent() : getProgressPercent();
    }

    @Override
    public int getSocketProgress() {
        return getTransferredPercent();
    }

    @Override
    public long getReceivedSize() {
        return getTransferredSize();
    }

    @Override
    public double getSpeed() {
        // Returns appSpeed as last written to it.
        return this.appSpeed;
    }

    @Override
    public Map<String, String> getReportData() {
        return getCategoryStats();
    }
}
