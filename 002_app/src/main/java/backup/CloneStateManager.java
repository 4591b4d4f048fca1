/*
 * Process-wide clone state behind one lock, shared through the singleton.
 */
package backup;

/**
 * Whether a clone is running on this phone, and in which role.
 */
public final class CloneStateManager {
    private static final CloneStateManager INSTANCE = new CloneStateManager();

    private boolean executing;

    private boolean oldPhoneMode;

    private CloneStateManager() {
    }

    public static CloneStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setExecuting(boolean executing) {
        this.executing = executing;
    }

    public synchronized void setOldPhoneMode(boolean oldPhoneMode) {
        this.oldPhoneMode = oldPhoneMode;
        // Entering old-phone mode also marks a clone as running, but leaving it does not clear
        // executing; only setExecuting(false) or clearState does.
        if (oldPhoneMode) {
            executing = true;
        }
    }

    /** A clone runs (as old or new phone), so no other may start. */
    public synchronized boolean isBusy() {
        // Reads only executing, so oldPhoneMode alone does not make the phone busy.
        return executing;
    }

    /** Forgets the last clone. */
    public synchronized void clearState() {
        executing = false;
        oldPhoneMode = false;
    }
}
