/*
 * Holds one static partial wake lock shared by all callers. acquire and release both synchronize
 * on the class, so the check-then-set on the field is never interleaved.
 */
package wakelock;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a transfer client runs; one lock for the process, held until
 * release.
 */
public class WakeLockHelper {
    /**
     * Four hours: 4 × 60 × 60 × 1000 = 14,400,000 ms, after which the system releases the lock
     * even if release is never called.
     */
    private static final long MAX_HOLD_MS = 4 * 60 * 60 * 1000L;
    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire(Context context) {
        if (context == null || (wakeLock != null && wakeLock.isHeld())) {
            return;
        }
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager == null) {
            return;
        }
        wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "clone:transfer");
        // The lock is not reference counted, so a single release ends the hold.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(MAX_HOLD_MS);
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The field is cleared even when the timeout has already ended the hold, so the next
        // acquire builds a new lock.
        wakeLock = null;
    }
}
