/*
 * A lazily created singleton over one single-thread executor, so submitted tasks run one at a time
 * in submission order. getInstance is synchronized, and it makes a new instance, with a new
 * thread, once the old executor has been shut down.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A background thread for the screens' short checks, such as app availability. A shut-down
 * executor is replaced by getInstance.
 */
public final class TaskExecutor {
    private static TaskExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null || instance.isShutdown()) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
