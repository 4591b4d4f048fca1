/*
 * One pool, created when the class loads, runs up to four jobs at once over an unbounded queue.
 * Callers either hand work to execute or take the executor itself through getExecutor. Because the
 * queue never fills, extra jobs wait in the queue instead of being rejected or starting more
 * threads.
 */
package app.media2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared pool that runs the app's short background jobs (provider queries, app lookups).
 */
public final class ThreadPool {
    private static final int POOL_SIZE = 4;

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ThreadPoolExecutor executor;

    private ThreadPool() {
        executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Core threads that have been idle for 30 seconds end, so a pool with nothing to do holds
        // no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public static ExecutorService getExecutor() {
        return INSTANCE.executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
