/*
 * Provides one shared scheduled executor for delayed work, backed by a single-thread pool whose
 * threads get sequential names from the nested factory; callers pass a runnable and a delay in
 * milliseconds to runDelayed.
 */
package app.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskScheduler {
    public static final ScheduledExecutorService executor;

    static {
        ScheduledThreadPoolExecutor sExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory());
        sExecutor.setKeepAliveTime(10, TimeUnit.SECONDS);
        // With core timeout allowed, the single worker exits after 10 idle seconds, and the next
        // task creates a new thread with the next number in its name.
        sExecutor.allowCoreThreadTimeOut(true);
        executor = sExecutor;
    }

    public static void runDelayed(Runnable runnable, long delay) {
        executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public static class NamedThreadFactory implements ThreadFactory {

        /**
         * Starts at 0, so the first thread is named "Core thread #0".
         */
        public final AtomicInteger threadCount = new AtomicInteger();

        public NamedThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Core thread #" + threadCount.getAndIncrement());
        }
    }
}
