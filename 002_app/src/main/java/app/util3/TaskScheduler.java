/*
 * Sets up a ThreadPoolExecutor with a bounded LinkedBlockingQueue and a fixed keep-alive; it adds
 * no behavior beyond the constructor.
 */
package app.util3;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool for background jobs: core threads, up to a maximum when the queue of waiting jobs
 * is full. Threads above the core end after a minute without work.
 */
public class TaskScheduler extends ThreadPoolExecutor {
    private static final long KEEP_ALIVE_SECONDS = 60L;

    /**
     * @param coreSize threads kept
     * @param maxSize threads at most
     * @param queueSize jobs that may wait
     */
    public TaskScheduler(int coreSize, int maxSize, int queueSize) {
        // When every thread is busy and the queue is full, the default policy rejects the job with
        // RejectedExecutionException; a queueSize below 1 throws IllegalArgumentException.
        super(coreSize, maxSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(queueSize));
    }
}
