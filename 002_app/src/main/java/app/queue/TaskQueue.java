/*
 * A single-thread executor with one core thread that stays alive and an unbounded queue, so a
 * submit is never refused for lack of room.
 */
package app.queue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Tasks run one after another, in the order they were submitted, on one worker thread.
 */
public class TaskQueue extends ThreadPoolExecutor {
    public TaskQueue() {
        super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
