/*
 * One shared instance keeps a set of running task names and, once init has stored an application
 * context, a lazily made wake lock. The begin, add and end aliases all reduce to startModule and
 * endModule, and every method that touches the set or the lock is synchronized on the instance.
 * Only handleScreenOff takes the lock, and it is dropped when the set becomes empty.
 */
package app.task;

import android.content.Context;
import android.os.PowerManager;

import app.log.Logger2;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of the module tasks that are running (loading a module, querying a provider,
 * collecting shortcuts). While any runs, a screen turned off does not put the phone to sleep: a
 * partial wake lock is held until the last one ends.
 */
public final class ModuleTaskManager {
    private static final String TAG = "ModuleTaskManager";

    /** longest the phone is kept awake for one screen-off */
    private static final long WAKE_TIMEOUT_MS = 10L * 60L * 1000L;

    private static final ModuleTaskManager INSTANCE = new ModuleTaskManager();

    private final Set<String> running = new HashSet<>();

    private Context context;

    private PowerManager.WakeLock wakeLock;

    private ModuleTaskManager() {
    }

    public static ModuleTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void startModule(String name) {
        // Names form a set, so starting one name twice and ending it once already removes it.
        running.add(name);
    }

    public void beginTask(String name) {
        startModule(name);
    }

    public void addModule(String name) {
        startModule(name);
    }

    public synchronized void endModule(String name) {
        running.remove(name);
        // This runs even when the name was absent, so ending any task while nothing runs drops a
        // held lock.
        if (running.isEmpty()) {
            releaseWakeLock();
        }
    }

    public void endTask(String name) {
        endModule(name);
    }

    public void completeTask(String name) {
        endModule(name);
    }

    public void removeTask(String name) {
        endModule(name);
    }

    /** The screen went off: keep the phone awake while tasks are running. */
    public synchronized void handleScreenOff(String tag) {
        // Without init there is no context, and nothing is held.
        if (running.isEmpty() || context == null) {
            return;
        }
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (manager == null) {
                return;
            }
            // The lock is made once, so the tag of the first screen-off names it for good.
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag + ":" + TAG);
        }
        if (!wakeLock.isHeld()) {
            Logger2.info(TAG, "keep awake for " + running);
            wakeLock.acquire(WAKE_TIMEOUT_MS);
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
