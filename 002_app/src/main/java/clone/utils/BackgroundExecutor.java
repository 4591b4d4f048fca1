/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread reached
 * through the holder's singleton.
 */
package clone.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程专用执行器
 */
public class BackgroundExecutor {
    public ExecutorService executor;

    public BackgroundExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static BackgroundExecutor getInstance() {
        return BackgroundExecutor.SingletonHolder.getInstance();
    }

    /**
     * Null tasks are ignored; the Future from submit is discarded, so a task's exception is not
     * reported here.
     */
    public synchronized void execute(Runnable runnable) {
        if (runnable == null || executor == null) {
            return;
        }
        executor.submit(runnable);
    }

    public static class SingletonHolder {
        public static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

        public static BackgroundExecutor getInstance() {
            return INSTANCE;
        }
    }
}
