/*
 * Static helpers for a shared background executor, file deletion and a scale value.
 * runInBackground creates the executor lazily under executorLock and reuses it until it is shut
 * down, so callers share one pool.
 */
package app.clone2;

import app.log.Logger2;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class FileHelper
{
    /**
     * Volatile so a thread that skips the lock still sees a fully built pool.
     */
    public static volatile ThreadPoolExecutor executor;

    public static final ReentrantLock executorLock = new ReentrantLock();

    public static float scale;

    public static void deleteFile(String filePath){
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            Logger2.error("FileHelper", "file delete fail");
        }
    }

    public static void runInBackground(Runnable runnable)
    {
        // Null tasks are dropped here instead of reaching execute, which would throw.
        if (runnable == null)
        {
            return;
        }
        ThreadPoolExecutor executorLocal = executor;
        if (executorLocal == null || executorLocal.isShutdown())
        {
            executorLock.lock();
            try
            {
                // Checked again under the lock so two threads that both saw no pool create only
                // one.
                if (executor == null || executor.isShutdown())
                {
                    // Core size 0 with an unbounded queue means one worker runs tasks in queue
                    // order and ends after 60 s idle.
                    executor = new ThreadPoolExecutor(0, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue()); // NOSONAR
                }
            }
            finally
            {
                executorLock.unlock();
            }
        }
        executor.execute(runnable);
    }

    public static float getScale()
    {
        return scale;
    }
}
