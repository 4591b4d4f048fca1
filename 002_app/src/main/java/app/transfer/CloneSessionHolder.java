/*
 * Keeps one process-wide ExecuteOperation for the current clone session, created on first request
 * and dropped by releaseInstance, with accessors that pass through to inherited getters.
 */
package app.transfer;

import app.backup.task.ExecuteOperation;

import com.huawei.android.common.model.ProgressModule;

import java.util.List;

public final class CloneSessionHolder extends ExecuteOperation
{
    public static final Object lock;
    public static CloneSessionHolder mCloneSession;
    
    static {
        lock = new Object();
    }
    
    /**
     * Creation and return happen under the same lock that releaseInstance takes.
     */
    public static CloneSessionHolder getInstance() {
        synchronized (CloneSessionHolder.lock) {
            if (CloneSessionHolder.mCloneSession == null) {
                CloneSessionHolder.mCloneSession = new CloneSessionHolder();
            }
            return CloneSessionHolder.mCloneSession;
        }
    }
    
    /**
     * The next getInstance call then builds a fresh session object.
     */
    public static void releaseInstance() {
        synchronized (CloneSessionHolder.lock) {
            CloneSessionHolder.mCloneSession = null;
        }
    }

    public List<ProgressModule> getModuleList() {
        return getModules();
    }

    public List<ProgressModule> getSessionModules() {
        return getModules();
    }

    public long getTotalSize() {
        return getTotalRealSize();
    }

    /**
     * The list header (SD-card note) is hidden unless an SD-card module is sent.
     */
    public boolean isHeaderHidden() {
        return !hasSdCardModule();
    }
}
