package app.transfer;

import app.backup.task.ExecuteOperation;

/**
 * Holds one shared instance.
 */
public final class CloneSessionHolder extends ExecuteOperation
{
    public static final Object lock;
    public static CloneSessionHolder mCloneSession;
    
    static {
        lock = new Object();
    }
    
    /**
     * Creation and release lock the same object, so they cannot interleave. After a release, the
     * next call creates a fresh instance.
     */
    public static CloneSessionHolder getInstance() {
        synchronized (CloneSessionHolder.lock) {
            if (CloneSessionHolder.mCloneSession == null) {
                CloneSessionHolder.mCloneSession = new CloneSessionHolder();
            }
            return CloneSessionHolder.mCloneSession;
        }
    }
    
    public static void releaseInstance() {
        synchronized (CloneSessionHolder.lock) {
            CloneSessionHolder.mCloneSession = null;
        }
    }
}
