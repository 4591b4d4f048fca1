/*
 * Modules enter by name through register, and callbacks by owner through registerCallback. The
 * first registerCallback starts one checker thread that runs check every five seconds after a
 * five-second delay. Each round compares a module's succeeded-plus-failed count with the last one
 * seen. unregisterAll clears both maps and stops the thread, and a later registerCallback starts a
 * new one.
 */
package app.transfer;

import app.log.Logger2;
import upload.dftp.UploadModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Modules being uploaded, watched for jams: a module whose counts of finished files do not change
 * for JAM_TIMEOUT_MS while it is not finished counts as blocked, and each registered callback hears
 * of it once.
 */
public final class TransferTaskRegistry {
    private static final String TAG = "TransferTaskRegistry";
    private static final long CHECK_PERIOD_MS = 5000;
    private static final long JAM_TIMEOUT_MS = 60000;
    private static final TransferTaskRegistry INSTANCE = new TransferTaskRegistry();

    /**
     * Told when a module's upload stops moving.
     */
    public interface UploadJamCallback {
        void onUploadJam(UploadModule module);
    }

    private static final class Progress {
        final UploadModule module;
        /**
         * -1 is never a real count, so the first round always records the count and starts the
         * clock.
         */
        int done = -1;
        long since;
        boolean blocked;

        Progress(UploadModule module) {
            this.module = module;
        }
    }

    private final Map<String, Progress> modules = new ConcurrentHashMap<>();
    /**
     * Keyed by owner, so registering again for the same owner replaces its callback.
     */
    private final Map<Object, UploadJamCallback> callbacks = new ConcurrentHashMap<>();
    private ScheduledExecutorService checker;

    private TransferTaskRegistry() {
    }

    public static TransferTaskRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(Object owner, UploadJamCallback callback) {
        callbacks.put(owner, callback);
        if (checker == null) {
            checker = Executors.newSingleThreadScheduledExecutor();
            checker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    check(System.currentTimeMillis());
                }
            }, CHECK_PERIOD_MS, CHECK_PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    public void register(UploadModule module) {
        if (module != null) {
            // Registering a name again replaces its progress and restarts the jam clock for it.
            modules.put(module.getModuleName(), new Progress(module));
        }
    }

    public void registerModule(UploadModule module) {
        register(module);
    }

    public void unregister(String moduleName) {
        if (moduleName != null) {
            modules.remove(moduleName);
        }
    }

    public void unregisterModule(String moduleName) {
        unregister(moduleName);
    }

    public synchronized void unregisterAll() {
        modules.clear();
        callbacks.clear();
        if (checker != null) {
            checker.shutdownNow();
            checker = null;
        }
    }

    public int getBlockedCount() {
        int count = 0;
        for (Progress progress : modules.values()) {
            if (progress.blocked) {
                count++;
            }
        }
        return count;
    }

    /**
     * One round of the jam check at time now.
     */
    void check(long now) {
        List<UploadModule> jammed = new ArrayList<>();
        for (Progress progress : modules.values()) {
            UploadModule module = progress.module;
            int done = module.getFileSucceed() + module.getFileFail();
            // A finished module or a changed count resets the clock and the blocked flag, so a
            // module that moves again can later be reported a second time.
            if (module.isFinished() || done != progress.done) {
                progress.done = done;
                progress.since = now;
                progress.blocked = false;
            } else if (!progress.blocked && now - progress.since >= JAM_TIMEOUT_MS) {
                progress.blocked = true;
                jammed.add(module);
            }
        }
        // Callbacks run only after every module's state for the round is set. An exception
        // escaping here ends all later rounds, because the scheduler does not run a repeating task
        // again once it throws.
        for (UploadModule module : jammed) {
            Logger2.info(TAG, "upload jam " + module.getModuleName());
            for (UploadJamCallback callback : callbacks.values()) {
                callback.onUploadJam(module);
            }
        }
    }
}
