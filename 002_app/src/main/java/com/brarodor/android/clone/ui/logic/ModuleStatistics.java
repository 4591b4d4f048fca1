/*
 * Counts the modules and apps in the sender's announcement and sums their bytes once, at
 * construction. addFinishedModule is called as each one finishes, and getCurrentRemainTime turns
 * the two into seconds left. The counter is guarded by the object's lock, while the totals are
 * final.
 */
package com.brarodor.android.clone.ui.logic;

import android.os.SystemClock;

import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;

/**
 * Progress of the receiving side over the modules the sender announced: how many are finished and
 * how long the rest will take, from the bytes left at the phone-to-phone rate and, once modules
 * finish, from the time they took.
 */
public class ModuleStatistics {
    private static final long BYTES_PER_SECOND = 4L * 1024 * 1024;

    private final int moduleCount;

    private final long totalBytes;

    private final long startTime = SystemClock.elapsedRealtime();

    private int finishedCount;

    public ModuleStatistics(CloneProtDataDefine.CloneDataInfo data) {
        int count = 0;
        long bytes = 0L;
        // Null data leaves both totals at 0, which makes every estimate 0.
        if (data != null) {
            for (CloneProtDataDefine.CloneDataItem item : data.modulesInfo) {
                count++;
                bytes += item.size;
            }
            for (CloneProtDataDefine.CloneDataAppItem app : data.appsInfo) {
                count++;
                bytes += app.getTotalSize();
            }
        }
        this.moduleCount = count;
        this.totalBytes = bytes;
    }

    public synchronized void addFinishedModule() {
        finishedCount++;
    }

    public synchronized int getFinishedCount() {
        return finishedCount;
    }

    /**
     * Seconds the whole transfer takes at the phone-to-phone rate.
     */
    public long getTotalRemainTime() {
        // Whole seconds, rounded down: 100 MiB gives 25, and anything under 4 MiB gives 0.
        return totalBytes / BYTES_PER_SECOND;
    }

    /**
     * Seconds left: the time per finished module so far times the modules left, or the byte
     * estimate for what is left before any module has finished.
     */
    public synchronized long getCurrentRemainTime() {
        // Clamped at 0 because finished modules can outnumber the announced ones.
        int left = Math.max(0, moduleCount - finishedCount);
        if (finishedCount == 0 || moduleCount == 0) {
            long elapsed = (SystemClock.elapsedRealtime() - startTime) / 1000L;
            return Math.max(0L, getTotalRemainTime() - elapsed);
        }
        // Example: 4 of 10 modules finished after 60 s gives 15 s each, times 6 left, so 90 s.
        long perModule = (SystemClock.elapsedRealtime() - startTime) / 1000L / finishedCount;
        return perModule * left;
    }
}
